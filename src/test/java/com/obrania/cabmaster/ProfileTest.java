package com.obrania.cabmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrania.cabmaster.activity.EditProfileActivity;
import com.obrania.cabmaster.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTestBase {

    private static void update(EditProfileActivity activity, String name, String email, String age) {
        ((TextView) activity.findViewById(R.id.edt_full_name)).setText(name);
        ((TextView) activity.findViewById(R.id.edt_email)).setText(email);
        ((TextView) activity.findViewById(R.id.edt_age)).setText(age);
        activity.findViewById(R.id.tv_update).performClick();
    }

    private static JSONObject profileOf(String id) throws Exception {
        return post("action", "profile_view", "user_id", id).getJSONObject("data");
    }

    @Test
    public void profileTabShowsUserEditsAndReloadsOnReturn() throws Exception {
        String id = signUp("9876500030", "Neha Das", "1");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.iv_menu3).performClick();
        settle();
        View page = fragmentIn(activity).getView();
        assertEquals("Neha Das", text(page, R.id.tv_user_name));
        assertEquals("9876500030", text(page, R.id.tv_mobile));
        assertEquals("rider@example.com", text(page, R.id.tv_email));
        assertEquals("31", text(page, R.id.tv_age));
        assertEquals("Female", text(page, R.id.tv_gender));
        assertEquals(R.drawable.ic_female_selected, drawableOf(page.findViewById(R.id.iv_gender)));
        ImageView photo = page.findViewById(R.id.iv_profil);
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);

        page.findViewById(R.id.ll_edit).performClick();
        Intent edit = nextStarted(activity);
        assertEquals(EditProfileActivity.class.getName(), edit.getComponent().getClassName());
        post("action", "add_personal_details", "user_id", id, "fullname", "Neha D", "email", "neha@example.com",
                "age", "32", "gender", "0");
        controller.pause().resume();
        waitFor(() -> text(page, R.id.tv_user_name).equals("Neha D"));
        assertEquals("Male", text(page, R.id.tv_gender));
        assertEquals(R.drawable.ic_male_selected, drawableOf(page.findViewById(R.id.iv_gender)));
    }

    @Test
    public void editProfileFillsAndUpdates() throws Exception {
        String id = signUp("9876500031", "Sam Roy", "0");
        EditProfileActivity activity = start(EditProfileActivity.class);
        waitFor(() -> text(activity, R.id.edt_full_name).equals("Sam Roy"));
        assertEquals("Sam Roy", text(activity, R.id.tv_user_name));
        assertEquals("rider@example.com", text(activity, R.id.edt_email));
        assertEquals(R.drawable.ic_male_selected, drawableOf(activity.findViewById(R.id.iv_male)));

        activity.findViewById(R.id.iv_female).performClick();
        assertEquals(R.drawable.ic_female_selected, drawableOf(activity.findViewById(R.id.iv_female)));
        assertEquals(R.drawable.ic_male_not_selected, drawableOf(activity.findViewById(R.id.iv_male)));
        update(activity, "Sam R", "sam@example.com", "40");
        waitForToast("Update Success");
        assertTrue(activity.isFinishing());
        JSONObject profile = profileOf(id);
        assertEquals("Sam R", profile.getString("fullname"));
        assertEquals("Female", profile.getString("gender"));
        assertEquals("40", profile.getString("age"));
    }

    @Test
    public void editProfileChecksRunInOrderAndBackCloses() throws Exception {
        signUp("9876500032", "Lia", "1");
        EditProfileActivity activity = start(EditProfileActivity.class);
        int before = server.requestCount();
        update(activity, " ", "lia@example.com", "22");
        assertEquals("Enter Full Name", ShadowToast.getTextOfLatestToast());
        update(activity, "Lia", " ", "22");
        assertEquals("Enter Email", ShadowToast.getTextOfLatestToast());
        update(activity, "Lia", "lia@example.com", " ");
        assertEquals("Enter Age", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.requestCount());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.ll_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editProfilePhotoIsUploaded() throws Exception {
        String id = signUp("9876500033", "Zoe", "1");
        EditProfileActivity activity = start(EditProfileActivity.class);
        waitFor(() -> text(activity, R.id.edt_full_name).equals("Zoe"));
        pickPhoto(activity);
        activity.findViewById(R.id.tv_update).performClick();
        waitForToast("Update Success");
        assertFalse(profileOf(id).getString("profile").isEmpty());
    }
}
