/*
 * Shows rides offered by drivers and lets the user mark interest in one. The list is loaded by a
 * user_get_driver_rides request on view creation and again on each onResume. Tapping a row posts a
 * user_intrested_ride request; when any request other than the list load succeeds,
 * OnCallBackSuccess reloads the list so the rows reflect the change. An empty result swaps the
 * RecyclerView for a no-data panel.
 */
package com.obrania.cabmaster.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrania.cabmaster.R;
import com.obrania.cabmaster.adapter.ShareRideDataAdapter;
import com.obrania.cabmaster.helpers.SessionManager;
import com.obrania.cabmaster.model.ShareRideDataModel;
import com.obrania.cabmaster.retrofit.Communication;
import com.obrania.cabmaster.retrofit.interfaces.OnCallBackListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareRideFragment extends Fragment implements OnCallBackListener {

    private Communication communication;
    private TextView tv_share_ride;
    private RecyclerView recycler_view;
    /**
     * Cleared and refilled in place; the click handler reads it by adapter position, so it has to
     * match the rows on screen.
     */
    private List<ShareRideDataModel> list = new ArrayList<>();
    private ShareRideDataAdapter adapter;
    private LinearLayout ll_no_data;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share_ride, container, false);
        // initUI runs before the Communication object exists; this works because the click handler
        // reads the communication field only when a row is tapped, by which time it is set.
        initUI(view);
        communication = new Communication(getActivity(), this);
        userGetDriverRides();
        return view;
    }

    private void userGetDriverRides() {
        HashMap<String, String> map = new HashMap<>();
        map.put("action", "user_get_driver_rides");
        map.put("user_id", SessionManager.getUserID());
        communication.callPOST(map);
    }

    private void initUI(View view) {
        ll_no_data = view.findViewById(R.id.ll_no_data);
        recycler_view = view.findViewById(R.id.recycler_view);
        recycler_view.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ShareRideDataAdapter(getActivity(), list, new ShareRideDataAdapter.onItemClickListener() {
            @Override
            public void onItemClick(int position) {
                HashMap<String, String> map = new HashMap<>();
                map.put("action", "user_intrested_ride");
                map.put("user_id", SessionManager.getUserID());
                // The ride_id parameter takes the model's id field, not its ride_id field.
                map.put("ride_id", list.get(position).getId());
                communication.callPOST(map);
            }
        });
        recycler_view.setAdapter(adapter);
    }

    /**
     * A false status changes nothing, for either action. The action name picks the branch: only
     * user_get_driver_rides replaces the list, and that match ignores case.
     */
    @Override
    public void OnCallBackSuccess(String action, JSONObject response) {
        try {
            if (response.getBoolean("status")) {
                if (action.equalsIgnoreCase("user_get_driver_rides")) {
                    list.clear();
                    // Each entry must carry all ten fields read below; a missing one throws,
                    // leaving the list partly filled and the adapter not notified, since the
                    // exception skips the rest of this block.
                    JSONArray jsonArray = response.getJSONArray("user_details");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ShareRideDataModel model = new ShareRideDataModel();
                        JSONObject driverData = jsonArray.getJSONObject(i);
                        model.setId(driverData.getString("id"));
                        model.setIntrested(driverData.getString("intrested"));
                        model.setRide_id(driverData.getString("ride_id"));
                        model.setFrom_place(driverData.getString("from_place"));
                        model.setTo_place(driverData.getString("to_place"));
                        model.setBudget(driverData.getString("budget"));
                        model.setDescription(driverData.getString("description"));
                        model.setIs_taxi(driverData.getString("is_taxi"));
                        model.setRide_time(driverData.getString("ride_time"));
                        model.setRide_date(driverData.getString("ride_date"));
                        list.add(model);
                    }
                    adapter.notifyDataSetChanged();
                    // When the adapter reports zero items the no-data panel is shown and the list
                    // hidden, otherwise the reverse, so both views are set on every successful
                    // load.
                    if (adapter.getItemCount() == 0) {
                        ll_no_data.setVisibility(View.VISIBLE);
                        recycler_view.setVisibility(View.GONE);
                    } else {
                        ll_no_data.setVisibility(View.GONE);
                        recycler_view.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Any other successful action (e.g. marking interest) reloads the list
                    userGetDriverRides();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnCallBackError(String action, String error) {

    }

    /**
     * Reloads each time the fragment resumes, which includes the first display right after
     * onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();
        userGetDriverRides();
    }
}
