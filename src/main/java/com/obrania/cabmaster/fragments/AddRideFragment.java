/*
 * Collects a new ride request in a form, checks it, and posts it through Communication with action
 * add_ride. The date and time fields open pickers that write formatted text back into those
 * fields. The done button runs the checks in a fixed order and reports only the first failure. A
 * reply with a true status clears the form, puts MyRideFragment in the shared ll_container, and
 * swaps which bottom-menu icon is highlighted on MainActivity, the reverse of the switch
 * MyRideFragment makes when its share-ride view is tapped.
 */
package com.obrania.cabmaster.fragments;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.obrania.cabmaster.R;
import com.obrania.cabmaster.activity.MainActivity;
import com.obrania.cabmaster.helpers.SessionManager;
import com.obrania.cabmaster.retrofit.Communication;
import com.obrania.cabmaster.retrofit.interfaces.OnCallBackListener;
import com.google.android.material.textfield.TextInputEditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class AddRideFragment extends Fragment implements OnCallBackListener, View.OnClickListener {
    private Communication communication;
    /**
     * These are reset to today each time the date field is tapped, so the picker opens on the
     * current date.
     */
    private int mYear, mMonth, mDay;
    /**
     * Set to the picked date in onDateSet; the text in edt_date, not this calendar, is what gets
     * posted.
     */
    private Calendar calendar;
    private TextInputEditText edt_from,edt_to,edt_time,edt_date,edt_budget,edt_description;
    private EditText edt_no_male,edt_no_female;
    private Spinner spinner;
    private TextView txt_done;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_add_ride,container,false);
        // This fragment is passed as the callback target, so replies to the post arrive in
        // OnCallBackSuccess.
        communication = new Communication(getActivity(),this);
        initUI(root);
        return root;

    }

    /**
     * Reached only after every check in onClick passes. With no network it shows a toast and sends
     * nothing. Every value is posted as the raw field text.
     */
    private void addRide() {
        if (communication.isNetworkConnected()){
            HashMap<String,String> map = new HashMap<>();
            map.put("action","add_ride");
            // The user id comes from the stored session, not from the form.
            map.put("user_id", SessionManager.getUserID());
            map.put("to_place",edt_to.getText().toString());
            map.put("from_place",edt_from.getText().toString());
            map.put("ride_date",edt_date.getText().toString());
            map.put("ride_time",edt_time.getText().toString());
            map.put("budget",edt_budget.getText().toString());
            map.put("description",edt_description.getText().toString());
            map.put("total_male",edt_no_male.getText().toString());
            map.put("total_female",edt_no_female.getText().toString());
            // for_family is the spinner's index as a string. It is never 0 here, because the only
            // caller rejects position 0; index 2, for example, is sent as "2".
            map.put("for_family",String.valueOf(spinner.getSelectedItemPosition()));
            Log.e("for_family:::",String.valueOf(spinner.getSelectedItemPosition()));
            communication.callPOST(map);
        }else{
            Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    private void initUI(View root) {
        edt_from = root.findViewById(R.id.edt_from);
        edt_to = root.findViewById(R.id.edt_to);
        edt_time = root.findViewById(R.id.edt_time);
        edt_date = root.findViewById(R.id.edt_date);
        edt_budget = root.findViewById(R.id.edt_budget);
        edt_description = root.findViewById(R.id.edt_description);
        edt_no_male = root.findViewById(R.id.edt_no_male);
        edt_no_female = root.findViewById(R.id.edt_no_female);
        spinner = root.findViewById(R.id.spinner);
        txt_done = root.findViewById(R.id.txt_done);

        edt_date.setOnClickListener(this);
        edt_time.setOnClickListener(this);
        // Only these three views handle clicks, and onClick tells them apart by id.
        txt_done.setOnClickListener(this);
    }



    @Override
    public void OnCallBackSuccess(String action, JSONObject jsonObject) {
        try{
            // A false status leaves the form filled so it can be submitted again. A missing key
            // throws, and the exception is only printed.
            if(jsonObject.getBoolean("status")){
                Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                edt_from.setText("");
                edt_to.setText("");
                edt_time.setText("");
                edt_date.setText("");
                edt_budget.setText("");
                edt_description.setText("");
                edt_no_male.setText("");
                edt_no_female.setText("");
                // Index 0 is the unselected state that the done check rejects.
                spinner.setSelection(0);

                // After a successful post the screen moves to the user's ride list, which fetches
                // its rows when it is created.
                MyRideFragment myRideFragment = new MyRideFragment();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.ll_container, myRideFragment);
                transaction.commit();
                // MainActivity's static menu image views are changed directly so the bottom bar
                // marks the ride-list tab active. MyRideFragment's share-ride handler makes the
                // opposite swap with the same two colors.
                MainActivity.iv_menu2.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu2_active));
                MainActivity.iv_menu4.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu4_deactive));
                MainActivity.iv_menu2.setBackgroundColor(Color.parseColor("#FFC942"));
                MainActivity.iv_menu4.setBackgroundColor(Color.parseColor("#FFD159"));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void OnCallBackError(String action, String message) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.edt_date:
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                calendar = Calendar.getInstance();
                                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                calendar.set(Calendar.MONTH, monthOfYear);
                                calendar.set(Calendar.YEAR, year);

                                // Calendar months are 0-based, so 1 is added. Picking day 5 of the
                                // third month gives "5-3-" followed by the year, with no zero
                                // padding.
                                edt_date.setText(dayOfMonth + "-"
                                        + (monthOfYear + 1) + "-" + year);
                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
                break;
            case R.id.edt_time:
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);

                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                        Calendar datetime = Calendar.getInstance();
                        datetime.set(Calendar.HOUR_OF_DAY, selectedHour);
                        datetime.set(Calendar.MINUTE, selectedMinute);
                        // Locale.US keeps the AM/PM marker in English; picking 14:05 gives "02:05
                        // PM".
                        String formattedTime = new SimpleDateFormat("hh:mm a", Locale.US).format(datetime.getTime());
                        edt_time.setText(formattedTime);

                    }
                }, hour, minute,false);
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();
                break;
            case R.id.txt_done:
                // The checks run in this order and stop at the first failure, with one toast each.
                // Text is trimmed first, so a field holding only spaces counts as empty.
                if(edt_from.getText().toString().trim().isEmpty()){
                    Toast.makeText(getActivity(), "Enter Start Ride", Toast.LENGTH_SHORT).show();
                }else if(edt_to.getText().toString().trim().isEmpty()){
                    Toast.makeText(getActivity(), "Enter End Ride", Toast.LENGTH_SHORT).show();
                }else if(edt_date.getText().toString().trim().isEmpty()){
                    Toast.makeText(getActivity(), "Enter Date", Toast.LENGTH_SHORT).show();
                }else if(edt_time.getText().toString().trim().isEmpty()){
                    Toast.makeText(getActivity(), "Enter Time", Toast.LENGTH_SHORT).show();
                }else if(edt_budget.getText().toString().trim().isEmpty()){
                    Toast.makeText(getActivity(), "Enter Budget", Toast.LENGTH_SHORT).show();
                }else if(spinner.getSelectedItemPosition() == 0){
                    Toast.makeText(getActivity(), "Select Options", Toast.LENGTH_SHORT).show();
                }else if(edt_no_male.getText().toString().trim().isEmpty()){
                    Toast.makeText(getActivity(), "Enter Number of male", Toast.LENGTH_SHORT).show();
                }else if(edt_no_female.getText().toString().trim().isEmpty()){
                    Toast.makeText(getActivity(), "Enter Number of female", Toast.LENGTH_SHORT).show();
                }else{
                    addRide();
                }

                break;
        }
    }
}
