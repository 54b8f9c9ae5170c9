/*
 * Drives LoginActivity through its views: tryLogin fills in the number, sets the terms box and
 * taps login. A rejected attempt is recognised by its toast and by the server's request count
 * staying where it was before the screen started. The successful attempt is recognised by the
 * screen finishing, the next screen and the saved session. The last test opens the terms page and
 * closes it.
 */
package com.obrania.cabmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.obrania.cabmaster.activity.LoginActivity;
import com.obrania.cabmaster.activity.TermConditionActivity;
import com.obrania.cabmaster.activity.VerifyMobileActivity;
import com.obrania.cabmaster.helpers.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    /**
     * Both fields are set on each attempt, so one attempt's state never carries into the next.
     */
    private static void tryLogin(LoginActivity activity, String mobile, boolean terms) {
        ((EditText) activity.findViewById(R.id.edt_mobile)).setText(mobile);
        ((CheckBox) activity.findViewById(R.id.cb_terms)).setChecked(terms);
        activity.findViewById(R.id.tv_login).performClick();
    }

    @Test
    public void validNumberLogsInAndOpensVerification() throws Exception {
        LoginActivity activity = start(LoginActivity.class);
        tryLogin(activity, "9876500001", true);
        waitFor(activity::isFinishing);

        assertEquals(VerifyMobileActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertEquals("9876500001", SessionManager.getLoginMobile());
        // Posting user_login again for the same number returns the id the app saved, so the server
        // gives one number one id.
        assertEquals(post("action", "user_login", "mobile", "9876500001").getString("user_id"), SessionManager.getUserID());
    }

    @Test
    public void checksRunInOrderAndSendNothing() {
        // Read before start, so any request made while the screen starts would also fail the final
        // assert.
        int before = server.requestCount();
        LoginActivity activity = start(LoginActivity.class);
        // A blank number counts as empty.
        tryLogin(activity, " ", true);
        assertEquals("Enter Mobile Number", ShadowToast.getTextOfLatestToast());
        // Ten digits starting with 5 are rejected as invalid.
        tryLogin(activity, "5876500001", true);
        assertEquals("Enter Valid Mobile Number", ShadowToast.getTextOfLatestToast());
        // The next expected toast has the same text as the last one, so the reset makes sure a new
        // toast was shown.
        ShadowToast.reset();
        // The number is checked before the terms box: with both wrong, the number message wins.
        tryLogin(activity, "98765", false);
        assertEquals("Enter Valid Mobile Number", ShadowToast.getTextOfLatestToast());
        tryLogin(activity, "9876500001", false);
        assertEquals("Please check terms and condition", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.requestCount());
    }

    @Test
    public void withoutNetworkToastsAndSendsNothing() {
        int before = server.requestCount();
        LoginActivity activity = start(LoginActivity.class);
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, isNetworkConnected returns false.
        shadowOf(manager).setActiveNetworkInfo(null);
        tryLogin(activity, "9876500001", true);
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.requestCount());
    }

    @Test
    public void termsOpenTheirPageAndBackCloses() {
        LoginActivity activity = start(LoginActivity.class);
        activity.findViewById(R.id.tv_term_condition).performClick();
        Intent intent = nextStarted(activity);
        assertEquals(TermConditionActivity.class.getName(), intent.getComponent().getClassName());

        TermConditionActivity terms = Robolectric.buildActivity(TermConditionActivity.class, intent).setup().get();
        WebView webView = terms.findViewById(R.id.webView);
        // The page comes from the host of Communication's default base URL, not from
        // cabmaster.api.url.
        assertEquals("https://taxiapp.example/privacy-policy", shadowOf(webView).getLastLoadedUrl());
        terms.findViewById(R.id.iv_back).performClick();
        assertTrue(terms.isFinishing());
    }
}
