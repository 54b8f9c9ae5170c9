/*
 * Gives every Robolectric test class a fresh ApiServer and helpers to drive the app against it.
 * startServer points cabmaster.api.url at the server before any test runs, which matters because
 * Communication reads that property when it is constructed. Communication delivers replies on the
 * main looper, which under Robolectric runs only when idled, so waitFor, waitForRequests and
 * settle idle it while they wait. The other helpers seed users, start screens, read views and walk
 * through the photo crop flow.
 */
package com.obrania.cabmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obrania.cabmaster.helpers.SessionManager;
import com.obrania.cabmaster.retrofit.Communication;
import com.obrania.cabmaster.retrofit.interfaces.OnCallBackListener;
import com.obrania.cabmaster.retrofit.models.PART;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/**
 * Runs each test class against its own stand-in API server on 127.0.0.1, with the app's
 * cabmaster.api.url setting pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Shared by every test in a class, so users and request counts build up across tests; the test
     * classes use a different mobile number for each test.
     */
    protected static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ApiServer(0, "1.0", "18001234567");
        // server.url() ends in a slash: post appends api to it, and Communication uses it as a
        // Retrofit base URL.
        System.setProperty("cabmaster.api.url", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Idles the main looper, where the replies arrive, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs the pending main-looper tasks, which include the Retrofit callbacks that
            // Communication posts.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so a condition that already holds
            // returns after a single idle with no sleep, and MainActivityTest uses waitFor(() ->
            // true) to idle once. After ten seconds of wall time this assert fails the test.
            assertTrue("timed out", System.currentTimeMillis() < end);
            sleep(10);
        }
    }

    /** Waits until the server has had count requests in all, then until every reply has arrived. */
    protected static void waitForRequests(int count) {
        // requestCount is cumulative since the server started, so count is a running total, not an
        // increment; settle then catches any requests that the replies set off.
        waitFor(() -> server.requestCount() >= count);
        settle();
    }

    /** Idles the main looper until the server has had no new request for half a second. */
    protected static void settle() {
        // Starting at -1 forces at least one pass, and the loop ends once a 500 ms sleep sees no
        // new request. If successive checks read 3, then 4, then 4, the body runs twice and the
        // wait is about one second.
        int count = -1;
        while (count != server.requestCount()) {
            count = server.requestCount();
            sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    protected static void waitForToast(String text) {
        // Only the latest toast is compared, so a matching toast that is followed by a different
        // one never satisfies the wait.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Posts to the stand-in server directly, as another device or a test setup would. */
    protected static JSONObject post(String... keysAndValues) throws Exception {
        // Arguments alternate key, value; an odd count throws ArrayIndexOutOfBoundsException.
        // Values are URL-encoded as UTF-8 and keys are not, and a null value makes URLEncoder
        // throw.
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "api").openConnection();
        // Writing a body makes HttpURLConnection send POST instead of GET.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws for a status of 400 or above, so an error reply fails the calling
        // test.
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /**
     * A user who has logged in and saved personal details with a photo (sent through the app's
     * Communication), with the session saved as the app does.
     */
    protected static String signUp(String mobile, String fullname, String gender) throws Exception {
        // The login goes straight to the server; only the details request goes through the app's
        // code.
        String id = String.valueOf(post("action", "user_login", "mobile", mobile).getInt("user_id"));
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "add_personal_details");
        params.put("user_id", id);
        params.put("fullname", fullname);
        params.put("email", "rider@example.com");
        params.put("age", "31");
        params.put("gender", gender);
        List<String> replies = new ArrayList<>();
        // Going through Communication exercises the multipart path with a real file part, and any
        // error reply becomes an AssertionError.
        new Communication(RuntimeEnvironment.getApplication(), new OnCallBackListener() {
            @Override
            public void OnCallBackSuccess(String action, JSONObject response) {
                replies.add(action);
            }

            @Override
            public void OnCallBackError(String action, String message) {
                throw new AssertionError(message);
            }
        }).callPOST(params, new PART("profile_image", photo));
        waitFor(() -> !replies.isEmpty());
        // The session is saved only after the details were accepted, so screens started later see
        // a logged-in user.
        SessionManager.saveLoginMobile(mobile);
        SessionManager.saveUserID(id);
        SessionManager.setLogged(true);
        return id;
    }

    /** Starts the screen and lets its first requests be answered. */
    protected static <T extends Activity> T start(Class<T> cls) {
        // setup takes the screen through create, start and resume until it is visible; settle then
        // lets the requests it made on start be answered.
        T activity = Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)).setup().get();
        settle();
        return activity;
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static Fragment fragmentIn(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.ll_container);
    }

    /** The resource that an ImageView's drawable was made from, or 0. */
    protected static int drawableOf(ImageView view) {
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Taps the screen's iv_edit and goes through the crop stand-in as a user would: the system
     * picker is answered with a 40x30 image, and the square crop shows in iv_profile.
     */
    protected static void pickPhoto(Activity screen) throws Exception {
        screen.findViewById(R.id.iv_edit).performClick();
        // The tap must start the crop screen for a result, using CropImage's request code.
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // Once set up, the cropper asks the system picker for content.
        ShadowActivity.IntentForResult pick = shadowOf(cropper).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

        File image = new File(screen.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(cropper).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // The cropper's result intent is handed back to the screen, as the crop library would
        // deliver it.
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());

        ImageView profile = screen.findViewById(R.id.iv_profile);
        // The picked 40x30 image shows only after an asynchronous load; equal sides show that it
        // was cropped square.
        waitFor(() -> profile.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) profile.getDrawable()).getBitmap();
        assertEquals(shown.getWidth(), shown.getHeight());
    }
}
