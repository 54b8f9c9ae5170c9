/*
 * Lists the user's rides from a dashboard_data request in a RecyclerView. onCreateView sets up the
 * list view and adapter, then creates the Communication object and posts the request with the
 * stored user ID. OnCallBackSuccess turns each entry of the reply's ridedata.data array into a
 * MyRideDataModel, refills the list and tells the adapter to redraw. The request is sent once per
 * view creation, with no refresh on resume.
 */
package com.obrania.cabmaster.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrania.cabmaster.R;
import com.obrania.cabmaster.adapter.MyRideDataAdapter;
import com.obrania.cabmaster.helpers.SessionManager;
import com.obrania.cabmaster.model.MyRideDataModel;
import com.obrania.cabmaster.retrofit.Communication;
import com.obrania.cabmaster.retrofit.interfaces.OnCallBackListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareRideDataFragment extends Fragment implements OnCallBackListener {

    private RecyclerView recycler_view;
    /**
     * Built once and only cleared and refilled, never reassigned, so the object handed to the
     * adapter in initUI stays the one being updated.
     */
    private List<MyRideDataModel> list = new ArrayList<>();
    private MyRideDataAdapter adapter;
    private Communication communication;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shar_ride_data, container, false);
        initUI(view);
        // Created after initUI but before getDashBoard, which needs it to send the request.
        communication = new Communication(getActivity(), this);
        getDashBoard();
        return view;
    }

    private void getDashBoard() {
        HashMap<String, String> map = new HashMap<>();
        map.put("action", "dashboard_data");
        map.put("user_id", SessionManager.getUserID());
        communication.callPOST(map);
    }

    private void initUI(View view) {
        recycler_view = view.findViewById(R.id.recycler_view);
        recycler_view.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new MyRideDataAdapter(getActivity(), list, new MyRideDataAdapter.onClickListener() {
            @Override
            public void onCancelClick(int position) {

            }
        });
        recycler_view.setAdapter(adapter);
    }

    /**
     * Acts only on a true status. The list is cleared before parsing, and every one of the
     * thirteen fields is read with getString, so one missing key aborts the loop: for example, if
     * the third entry lacks car_type, the list keeps the first two entries and
     * notifyDataSetChanged is skipped, so the adapter is not told of the change.
     */
    @Override
    public void OnCallBackSuccess(String action, JSONObject response) {
        try {
            if (response.getBoolean("status")) {
                JSONObject ridedata = response.getJSONObject("ridedata");
                list.clear();
                JSONArray jsonArray = ridedata.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    MyRideDataModel model = new MyRideDataModel();
                    JSONObject data = jsonArray.getJSONObject(i);
                    model.setId(data.getString("id"));
                    model.setRequest_id(data.getString("request_id"));
                    model.setUser_id(data.getString("user_id"));
                    model.setFrom_place(data.getString("from_place"));
                    model.setTo_place(data.getString("to_place"));
                    model.setRide_time(data.getString("ride_time"));
                    model.setRide_date(data.getString("ride_date"));
                    model.setApprox_budget(data.getString("approx_budget"));
                    model.setDescription(data.getString("description"));
                    model.setCar_type(data.getString("car_type"));
                    model.setTotal_male(data.getString("total_male"));
                    model.setTotal_female(data.getString("total_female"));
                    model.setIs_complete(data.getString("is_complete"));
                    list.add(model);
                }
                // Redraws every row at once, since the whole list was rebuilt.
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnCallBackError(String action, String error) {

    }
}
