/*
 * Checks the main screen against the class's ApiServer. The dashboard shows the signed-up user's
 * name and photo and calls the server's support number. A server built with a different version
 * string brings up an update dialog that leads to the store, and each tab swaps the fragment, the
 * title and the icons. Each test signs up its own number because the class shares one server.
 */
package com.obrania.cabmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrania.cabmaster.activity.MainActivity;
import com.obrania.cabmaster.fragments.AddRideFragment;
import com.obrania.cabmaster.fragments.MyRideFragment;
import com.obrania.cabmaster.fragments.ProfileFragment;
import com.obrania.cabmaster.fragments.ShareRideFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import apiserver.ApiServer;

public class MainActivityTest extends AppTestBase {

    @Test
    public void dashboardShowsUserAndCallsSupport() throws Exception {
        signUp("9876500010", "Meera Nair", "1");
        // Granted up front; the test expects the tap to start ACTION_CALL with no permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        MainActivity activity = start(MainActivity.class);
        TextView name = activity.findViewById(R.id.tv_user_name);
        assertEquals("Meera Nair", name.getText().toString());
        ImageView photo = activity.findViewById(R.id.iv_profile);
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
        // With the class server's version string, no dialog appears.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        activity.findViewById(R.id.iv_call).performClick();
        Intent call = nextStarted(activity);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number is the one startServer gave the ApiServer.
        assertEquals("tel:18001234567", call.getDataString());
    }

    @Test
    public void otherServerVersionAsksForUpdate() throws Exception {
        ApiServer newer = new ApiServer(0, "2.0", "18001234567");
        // The finally block restores the property and stops this server even if an assertion
        // fails, so later tests reach the class server again.
        try {
            System.setProperty("cabmaster.api.url", newer.url());
            MainActivity activity = start(MainActivity.class);
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(activity::isFinishing);
            Intent store = nextStarted(activity);
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            // The store page is the listing for the app's own package.
            assertEquals("https://play.google.com/store/apps/details?id=com.obrania.cabmaster", store.getDataString());
        } finally {
            System.setProperty("cabmaster.api.url", server.url());
            newer.stop();
        }
    }

    @Test
    public void tabsSwapFragmentTitleAndActiveIcon() throws Exception {
        signUp("9876500011", "Kiran", "0");
        MainActivity activity = start(MainActivity.class);
        assertTrue(fragmentIn(activity) instanceof ShareRideFragment);
        int[] tabs = {R.id.iv_menu1, R.id.iv_menu2, R.id.iv_menu3, R.id.iv_menu4};
        int[] active = {R.drawable.ic_menu1_active, R.drawable.ic_menu2_active, R.drawable.ic_menu3_active,
                R.drawable.ic_menu4_active};
        Class<?>[] fragments = {ShareRideFragment.class, MyRideFragment.class, ProfileFragment.class,
                AddRideFragment.class};
        String[] titles = {"Home", "My Ride", "Profile Details", "Add Ride Request"};
        // Walking down from the last tab means the first click leaves the default Home tab and the
        // final click returns to it.
        for (int tab = 3; tab >= 0; tab--) {
            activity.findViewById(tabs[tab]).performClick();
            // Idles the main looper once, so pending fragment transactions run.
            waitFor(() -> true);
            assertTrue(fragments[tab].isInstance(fragmentIn(activity)));
            assertEquals(titles[tab], ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
            for (int other = 0; other < 4; other++) {
                ImageView icon = activity.findViewById(tabs[other]);
                // Only the clicked tab shows its active drawable.
                assertEquals(other == tab, drawableOf(icon) == active[other]);
                // The background colour follows the same rule: one colour for the clicked tab and
                // another for the rest.
                assertEquals(other == tab ? 0xFFFFC942 : 0xFFFFD159, ((ColorDrawable) icon.getBackground()).getColor());
            }
        }
    }
}
