package com.obrania.cabmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.obrania.cabmaster.activity.MainActivity;
import com.obrania.cabmaster.activity.PersonalDetailActivity;
import com.obrania.cabmaster.helpers.SessionManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PersonalDetailTest extends AppTestBase {

    private static void fill(PersonalDetailActivity activity, String name, String email, String age) {
        ((TextView) activity.findViewById(R.id.edit_full_name)).setText(name);
        ((TextView) activity.findViewById(R.id.edit_email)).setText(email);
        ((TextView) activity.findViewById(R.id.edit_age)).setText(age);
        activity.findViewById(R.id.ll_submit).performClick();
    }

    @Test
    public void returningUserIsFilledAndSavingLogsIn() throws Exception {
        String id = signUp("9876500003", "Asha Rao", "1");
        SessionManager.setLogged(false);
        PersonalDetailActivity activity = start(PersonalDetailActivity.class);
        waitFor(() -> "Asha Rao".equals(text(activity, R.id.edit_full_name)));
        assertEquals("rider@example.com", text(activity, R.id.edit_email));
        assertEquals("31", text(activity, R.id.edit_age));
        assertEquals(R.drawable.ic_female_selected, drawableOf(activity.findViewById(R.id.iv_female)));

        activity.findViewById(R.id.iv_male).performClick();
        assertEquals(R.drawable.ic_male_selected, drawableOf(activity.findViewById(R.id.iv_male)));
        fill(activity, "Asha R", "asha@example.com", "32");
        waitFor(activity::isFinishing);

        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(SessionManager.isLogged());
        JSONObject profile = post("action", "profile_view", "user_id", id).getJSONObject("data");
        assertEquals("Asha R", profile.getString("fullname"));
        assertEquals("Male", profile.getString("gender"));
    }

    @Test
    public void checksRunInOrderAndSendNothing() throws Exception {
        SessionManager.saveUserID(post("action", "user_login", "mobile", "9876500004").getString("user_id"));
        PersonalDetailActivity activity = start(PersonalDetailActivity.class);
        int before = server.requestCount();

        fill(activity, " ", "a@example.com", "30");
        assertEquals("Please Enter FullName", ShadowToast.getTextOfLatestToast());
        fill(activity, "Ravi", " ", "30");
        assertEquals("Please Enter Email", ShadowToast.getTextOfLatestToast());
        fill(activity, "Ravi", "ravi@", "30");
        assertEquals("Enter Valid Email", ShadowToast.getTextOfLatestToast());
        fill(activity, "Ravi", "ravi@example.com", " ");
        assertEquals("Enter Age", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.requestCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pickedPhotoShowsAndIsUploaded() throws Exception {
        String id = post("action", "user_login", "mobile", "9876500005").getString("user_id");
        SessionManager.saveUserID(id);
        PersonalDetailActivity activity = start(PersonalDetailActivity.class);
        pickPhoto(activity);

        fill(activity, "Ravi", "ravi@example.com", "30");
        waitFor(activity::isFinishing);
        assertFalse(post("action", "profile_view", "user_id", id).getJSONObject("data").getString("profile").isEmpty());
    }
}
