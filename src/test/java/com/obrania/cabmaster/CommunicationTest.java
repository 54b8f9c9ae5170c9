/*
 * Checks how Communication sorts replies between the two listener methods and how it treats null
 * field values. send sets cabmaster.api.url before building a Communication, because the URL is
 * read in the constructor. It then waits for one more reply and points the property back at the
 * class server.
 */
package com.obrania.cabmaster;

import static org.junit.Assert.assertEquals;

import com.obrania.cabmaster.retrofit.Communication;
import com.obrania.cabmaster.retrofit.interfaces.OnCallBackListener;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import apiserver.ApiServer;

public class CommunicationTest extends AppTestBase {

    /**
     * Each entry reads the action plus its status, or the action plus error, in arrival order.
     */
    private final List<String> replies = new ArrayList<>();

    private final OnCallBackListener listener = new OnCallBackListener() {
        @Override
        public void OnCallBackSuccess(String action, JSONObject response) {
            replies.add(action + " " + response.optBoolean("status"));
        }

        @Override
        public void OnCallBackError(String action, String message) {
            replies.add(action + " error");
        }
    };

    private void send(String baseUrl, String... keysAndValues) {
        System.setProperty("cabmaster.api.url", baseUrl);
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        new Communication(RuntimeEnvironment.getApplication(), listener).callPOST(params);
        // Taking the size after callPOST is safe, because replies only arrive when waitFor idles
        // the main looper.
        int count = replies.size();
        waitFor(() -> replies.size() > count);
        System.setProperty("cabmaster.api.url", server.url());
    }

    @Test
    public void httpErrorsAndFailuresGoToOnCallBackError() throws Exception {
        // A base URL under images/ sends the request to a path the server is expected to refuse,
        // which gives a non-success status.
        send(server.url() + "images/", "action", "contact_us");
        ApiServer stopped = new ApiServer(0, "1.0", "1");
        // A stopped server refuses the connection, so this reply comes from onFailure.
        stopped.stop();
        send(stopped.url(), "action", "contact_us");
        // A status of false inside a successful HTTP reply still goes to OnCallBackSuccess.
        send(server.url(), "action", "otp_verify", "user_id", "404", "otp", "1");
        assertEquals(List.of("contact_us error", "contact_us error", "otp_verify false"), replies);
    }

    @Test
    public void nullValuesAreLeftOutAndTheRequestGoesOn() throws Exception {
        String id = signUp("9876500040", "Ved", "0");
        send(server.url(), "action", "add_personal_details", "user_id", id, "fullname", "Ved S",
                "email", "ved@example.com", "age", "50", "gender", null);
        assertEquals(List.of("add_personal_details true"), replies);
        assertEquals("Male", post("action", "profile_view", "user_id", id).getJSONObject("data").getString("gender"));
    }
}
