package com.obrania.cabmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrania.cabmaster.activity.MainActivity;
import com.obrania.cabmaster.fragments.AddRideFragment;
import com.obrania.cabmaster.fragments.MyRideFragment;
import com.obrania.cabmaster.fragments.ShareRideDataFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

public class RidesTest extends AppTestBase {

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static MainActivity openTab(int tab) {
        MainActivity activity = start(MainActivity.class);
        activity.findViewById(tab).performClick();
        settle();
        return activity;
    }

    private static JSONArray ridesOf(String userId) throws Exception {
        return post("action", "dashboard_data", "user_id", userId).getJSONObject("ridedata").getJSONArray("data");
    }

    private static String addRide(String userId) throws Exception {
        post("action", "add_ride", "user_id", userId, "from_place", "Airport", "to_place", "Old Town",
                "ride_date", "24-12-2026", "ride_time", "02:05 PM", "budget", "500", "description", "Two bags",
                "total_male", "1", "total_female", "2", "for_family", "1");
        return ridesOf(userId).getJSONObject(0).getString("request_id");
    }

    @Test
    public void driversRidesListAndInterestMarksTheRow() throws Exception {
        signUp("9876500020", "Dev", "0");
        MainActivity activity = start(MainActivity.class);
        RecyclerView list = fragmentIn(activity).getView().findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        View row = row(list, 1);
        assertEquals("DR502", text(row, R.id.tv_request_id));
        assertEquals("Family", text(row, R.id.tv_taxi_family));
        assertEquals("Taxi", text(row(list, 0), R.id.tv_taxi_family));
        assertEquals(R.drawable.rect_round_grey, shadowOf(row.findViewById(R.id.tv_interested).getBackground()).getCreatedFromResId());

        row.performClick();
        waitFor(() -> shadowOf(row(list, 1).findViewById(R.id.tv_interested).getBackground()).getCreatedFromResId()
                == R.drawable.rect_round_light_blue);
        assertEquals(R.drawable.rect_round_grey,
                shadowOf(row(list, 0).findViewById(R.id.tv_interested).getBackground()).getCreatedFromResId());
    }

    @Test
    public void postingARideShowsMyRides() throws Exception {
        String id = signUp("9876500021", "Isha", "1");
        MainActivity activity = openTab(R.id.iv_menu4);
        View form = fragmentIn(activity).getView();
        ((TextView) form.findViewById(R.id.edt_from)).setText("Airport");
        ((TextView) form.findViewById(R.id.edt_to)).setText("Old Town");
        form.findViewById(R.id.edt_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2026, 11, 24);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(form, R.id.edt_date).equals("24-12-2026"));
        form.findViewById(R.id.edt_time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(14, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(form, R.id.edt_time).equals("02:05 PM"));
        ((TextView) form.findViewById(R.id.edt_budget)).setText("500");
        ((Spinner) form.findViewById(R.id.spinner)).setSelection(2);
        ((TextView) form.findViewById(R.id.edt_no_male)).setText("1");
        ((TextView) form.findViewById(R.id.edt_no_female)).setText("2");
        form.findViewById(R.id.txt_done).performClick();

        waitForToast("Ride request added");
        waitFor(() -> fragmentIn(activity) instanceof MyRideFragment);
        assertEquals("", text(form, R.id.edt_from));
        assertEquals(R.drawable.ic_menu2_active, drawableOf(activity.findViewById(R.id.iv_menu2)));
        assertEquals(R.drawable.ic_menu4_deactive, drawableOf(activity.findViewById(R.id.iv_menu4)));
        JSONObject ride = ridesOf(id).getJSONObject(0);
        assertEquals("Family", ride.getString("car_type"));
        assertEquals("24-12-2026", ride.getString("ride_date"));
        assertEquals("02:05 PM", ride.getString("ride_time"));
        assertEquals("Old Town", ride.getString("to_place"));
    }

    @Test
    public void addRideChecksRunInOrderAndSendNothing() throws Exception {
        signUp("9876500022", "Om", "0");
        MainActivity activity = openTab(R.id.iv_menu4);
        int before = server.requestCount();
        View form = fragmentIn(activity).getView();
        int[] fields = {R.id.edt_from, R.id.edt_to, R.id.edt_date, R.id.edt_time, R.id.edt_budget, R.id.spinner,
                R.id.edt_no_male, R.id.edt_no_female};
        String[] toasts = {"Enter Start Ride", "Enter End Ride", "Enter Date", "Enter Time", "Enter Budget",
                "Select Options", "Enter Number of male", "Enter Number of female"};
        for (int i = 0; i < fields.length; i++) {
            form.findViewById(R.id.txt_done).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            if (fields[i] == R.id.spinner) {
                ((Spinner) form.findViewById(R.id.spinner)).setSelection(1);
            } else {
                ((TextView) form.findViewById(fields[i])).setText("1");
            }
        }
        assertEquals(before, server.requestCount());
    }

    @Test
    public void myRidesListAndOpenTheAddForm() throws Exception {
        String requestId = addRide(signUp("9876500023", "Anu", "1"));
        MainActivity activity = openTab(R.id.iv_menu2);
        RecyclerView list = fragmentIn(activity).getView().findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(requestId, text(row(list, 0), R.id.tv_request_id));
        assertEquals("PENDING", text(row(list, 0), R.id.tv_pending));
        assertEquals("Taxi", text(row(list, 0), R.id.tv_taxi_family));

        fragmentIn(activity).getView().findViewById(R.id.tv_share_ride).performClick();
        waitFor(() -> fragmentIn(activity) instanceof AddRideFragment);
        assertEquals(R.drawable.ic_menu4_active, drawableOf(activity.findViewById(R.id.iv_menu4)));
        assertEquals(R.drawable.ic_menu2_deactive, drawableOf(activity.findViewById(R.id.iv_menu2)));
    }

    @Test
    public void cancelRemovesTheRideAndShowsNoData() throws Exception {
        String id = signUp("9876500024", "Raj", "0");
        addRide(id);
        MainActivity activity = openTab(R.id.iv_menu2);
        View page = fragmentIn(activity).getView();
        RecyclerView list = page.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        row(list, 0).findViewById(R.id.tv_cancel).performClick();
        waitFor(() -> page.findViewById(R.id.ll_no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(0, ridesOf(id).length());
    }

    @Test
    public void dashboardRidesShowInAHostContainer() throws Exception {
        String requestId = addRide(signUp("9876500025", "Tara", "1"));
        MainActivity activity = start(MainActivity.class);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.ll_container, new ShareRideDataFragment()).commitNow();
        RecyclerView list = (RecyclerView) fragmentIn(activity).getView();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        View row = row(list, 0);
        assertEquals(requestId, text(row, R.id.tv_request_id));
        assertEquals("24-12-2026", text(row, R.id.tv_date));
        assertEquals("Airport", text(row, R.id.tv_from_place));
    }
}
