package com.obrania.cabmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.EditText;
import android.widget.TextView;

import com.obrania.cabmaster.activity.PersonalDetailActivity;
import com.obrania.cabmaster.activity.VerifyMobileActivity;
import com.obrania.cabmaster.helpers.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class VerifyMobileTest extends AppTestBase {

    private static final String MOBILE = "9876500002";
    private VerifyMobileActivity activity;

    @Before
    public void loginAndOpen() throws Exception {
        SessionManager.saveUserID(post("action", "user_login", "mobile", MOBILE).getString("user_id"));
        SessionManager.saveLoginMobile(MOBILE);
        activity = start(VerifyMobileActivity.class);
    }

    private void submit(String otp) {
        ((EditText) activity.findViewById(R.id.edt_otp)).setText(otp);
        activity.findViewById(R.id.tv_submit).performClick();
    }

    @Test
    public void rightCodeOpensPersonalDetails() {
        assertEquals(MOBILE, ((TextView) activity.findViewById(R.id.tv_mobile)).getText().toString());
        submit(server.otp(MOBILE));
        waitFor(activity::isFinishing);
        assertEquals(PersonalDetailActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void emptyOrWrongCodeStays() {
        int before = server.requestCount();
        submit(" ");
        assertEquals("Enter OTP", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.requestCount());

        String right = server.otp(MOBILE);
        submit(right.equals("000000") ? "111111" : "000000");
        waitForRequests(before + 1);
        assertFalse(activity.isFinishing());
        assertNull(nextStarted(activity));
    }

    @Test
    public void resendToastsAndOnlyTheNewCodeVerifies() {
        int before = server.requestCount();
        String old = server.otp(MOBILE);
        activity.findViewById(R.id.tv_resend).performClick();
        waitForToast("OTP sent again to " + MOBILE);
        String fresh = server.otp(MOBILE);

        if (!old.equals(fresh)) {
            submit(old);
            waitForRequests(before + 2);
            assertFalse(activity.isFinishing());
        }
        submit(fresh);
        waitFor(activity::isFinishing);
        assertEquals(PersonalDetailActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }
}
