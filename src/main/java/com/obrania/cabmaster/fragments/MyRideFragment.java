/*
 * Lists the signed-in user's rides and lets each one be cancelled. The fragment owns the list that
 * MyRideDataAdapter reads: it fetches rows with a dashboard_data post, rebuilds the list in place
 * when the reply arrives, and then notifies the adapter. A cancel tap posts user_cancel_ride for
 * that row's id, and a true status triggers a fresh fetch of the whole list. The share-ride view
 * switches the container to AddRideFragment and flips the bottom-menu highlight.
 */
package com.obrania.cabmaster.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrania.cabmaster.R;
import com.obrania.cabmaster.activity.MainActivity;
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

public class MyRideFragment extends Fragment implements OnCallBackListener {
    private Communication communication;
    private TextView tv_share_ride;
    private LinearLayout ll_no_data;
    private RecyclerView recycler_view;
    /**
     * Shared by reference with the adapter; it is cleared and refilled rather than replaced, so
     * the adapter keeps seeing the same object.
     */
    private List<MyRideDataModel> list = new ArrayList<>();
    private MyRideDataAdapter adapter;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_my_ride,container,false);
        // initUI runs before any request, so the adapter exists by the time a reply fills the
        // list.
        initUI(root);
        communication = new Communication(getActivity(),this);
        // onResume fetches as well, so coming back to this screen also refreshes the rows.
        getDashBoard();

        tv_share_ride.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddRideFragment addRideFragment = new AddRideFragment();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.ll_container, addRideFragment);
                transaction.commit();
                // These swap the bottom-bar highlight to the add-ride tab, the reverse of what
                // AddRideFragment does after a successful post.
                MainActivity.iv_menu2.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu2_deactive));
                MainActivity.iv_menu4.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu4_active));
                MainActivity.iv_menu2.setBackgroundColor(Color.parseColor("#FFD159"));
                MainActivity.iv_menu4.setBackgroundColor(Color.parseColor("#FFC942"));
            }
        });
        return root;

    }

    private void initUI(View root) {
        tv_share_ride = root.findViewById(R.id.tv_share_ride);
        ll_no_data = root.findViewById(R.id.ll_no_data);
        recycler_view = root.findViewById(R.id.recycler_view);

        recycler_view.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets the same list object and sends cancel taps back here by position.
        adapter = new MyRideDataAdapter(getActivity(), list, new MyRideDataAdapter.onClickListener() {
            @Override
            public void onCancelClick(int pos) {
                rideCancel(pos);
            }
        });
        recycler_view.setAdapter(adapter);
    }

    /**
     * pos indexes the list the adapter shows. The row's id field, not its request_id, names the
     * ride in the cancel request.
     */
    private void rideCancel(int pos) {
        if (communication.isNetworkConnected()){
            HashMap<String,String> map = new HashMap<>();
            map.put("action","user_cancel_ride");
            map.put("ride_id",list.get(pos).getId());
            communication.callPOST(map);
        }else{
            Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called for the first load, on every resume, and after a cancel succeeds.
     */
    private void getDashBoard() {
        if (communication.isNetworkConnected()){
            HashMap<String,String> map = new HashMap<>();
            map.put("action","dashboard_data");
            map.put("user_id",SessionManager.getUserID());
            communication.callPOST(map);
        }else{
            Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void OnCallBackSuccess(String action, JSONObject jsonObject) {
        try{
            // Any action other than dashboard_data is taken to be the cancel reply; when its status
            // is true, the list is fetched again instead of removing the row locally.
            if(action.equalsIgnoreCase("dashboard_data")){
                if (jsonObject.getBoolean("status")){
                    // The rides sit under ridedata, and is_ride says whether there is a data array
                    // to read.
                    JSONObject ride_data = jsonObject.getJSONObject("ridedata");
                    if(ride_data.getBoolean("is_ride")){
                        recycler_view.setVisibility(View.VISIBLE);
                        ll_no_data.setVisibility(View.GONE);
                        // Cleared just before refilling, so a new fetch replaces the rows instead
                        // of adding to them.
                        list.clear();
                        JSONArray data_array = ride_data.getJSONArray("data");
                        for(int i=0;i<data_array.length();i++){
                            MyRideDataModel model = new MyRideDataModel();
                            JSONObject object = data_array.getJSONObject(i);

                            model.setId(object.getString("id"));
                            model.setRequest_id(object.getString("request_id"));
                            model.setUser_id(object.getString("user_id"));
                            model.setFrom_place(object.getString("from_place"));
                            model.setTo_place(object.getString("to_place"));
                            model.setRide_time(object.getString("ride_time"));
                            model.setRide_date(object.getString("ride_date"));
                            model.setApprox_budget(object.getString("approx_budget"));
                            model.setDescription(object.getString("description"));
                            model.setCar_type(object.getString("car_type"));
                            model.setTotal_male(object.getString("total_male"));
                            model.setTotal_female(object.getString("total_female"));
                            model.setIs_complete(object.getString("is_complete"));
                            list.add(model);
                        }
                        // A single full refresh after the loop covers any change in the number of
                        // rows.
                        adapter.notifyDataSetChanged();
                    }else{
                        // With no rides, the empty-state layout is shown instead of the list.
                        ll_no_data.setVisibility(View.VISIBLE);
                        recycler_view.setVisibility(View.GONE);
                    }
                }
            }else{
                if(jsonObject.getBoolean("status")){
                    getDashBoard();
                }
            }
        }catch (Exception e){
            // JSON errors, such as a missing key, are printed and not shown to the user.
            e.printStackTrace();
        }
    }

    @Override
    public void OnCallBackError(String action, String message) {

    }
    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView when the fragment first appears, and again each time it becomes
        // visible.
        getDashBoard();
    }
}
