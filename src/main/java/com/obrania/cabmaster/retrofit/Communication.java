/*
 * Sends API requests over HTTP and reports each outcome to one listener. Each instance builds its
 * own Retrofit service on the shared OkHttpClient and reads the base URL from cabmaster.api.url at
 * construction, so changing the property affects only instances built afterwards. Both callPOST
 * overloads drop null values and hand the call to enqueue. A 2xx reply whose body is a JSON object
 * goes to OnCallBackSuccess, and anything else goes to OnCallBackError, each tagged with the
 * request's action. Replies are posted to the main looper, so the listener runs on the main
 * thread.
 */
package com.obrania.cabmaster.retrofit;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.obrania.cabmaster.retrofit.interfaces.OnCallBackListener;
import com.obrania.cabmaster.retrofit.models.PART;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends every request as one POST to the API, the "action" field naming it, and hands the JSON
 * reply, or an error, to the listener on the main thread.
 */
public class Communication {

    /**
     * The API server; the system property cabmaster.api.url points runs and tests elsewhere.
     */
    private static final String BASE_URL = "https://taxiapp.example/";

    /**
     * One HTTP client, with its connection pool and threads, for every screen's Communication.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Context context;
    private final OnCallBackListener listener;
    private final ApiService apiService;

    /**
     * Both methods post to api relative to the base URL, so that URL must end in a slash, which
     * Retrofit's builder also requires.
     */
    interface ApiService {
        @FormUrlEncoded
        @POST("api")
        Call<ResponseBody> post(@FieldMap Map<String, String> fields);

        @Multipart
        @POST("api")
        Call<ResponseBody> post(@PartMap Map<String, RequestBody> fields, @Part MultipartBody.Part file);
    }

    public Communication(Context context, OnCallBackListener listener) {
        this.context = context;
        this.listener = listener;
        // Every Retrofit callback runs through this Handler; under Robolectric it only runs when a
        // test idles the main looper.
        final Handler handler = new Handler(Looper.getMainLooper());
        apiService = new Retrofit.Builder()
                .baseUrl(System.getProperty("cabmaster.api.url", BASE_URL))
                .client(CLIENT)
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable runnable) {
                        handler.post(runnable);
                    }
                })
                .build()
                .create(ApiService.class);
    }

    /**
     * Neither callPOST overload calls this, so callers check it first; no active network gives
     * false.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Sends the map as a form.
     */
    public void callPOST(HashMap<String, String> params) {
        // The action is read from the caller's map, so a null action still reaches the listener as
        // null even though the field itself is dropped.
        enqueue(params.get("action"), apiService.post(withoutNulls(params)));
    }

    /**
     * Sends the map's fields and the file as one multipart request.
     */
    public void callPOST(HashMap<String, String> params, PART part) {
        HashMap<String, RequestBody> fields = new HashMap<>();
        for (Map.Entry<String, String> entry : withoutNulls(params).entrySet()) {
            fields.put(entry.getKey(), RequestBody.create(MediaType.parse("text/plain"), entry.getValue()));
        }
        MultipartBody.Part file = MultipartBody.Part.createFormData(part.getName(), part.getFile().getName(),
                RequestBody.create(MediaType.parse("image/*"), part.getFile()));
        enqueue(params.get("action"), apiService.post(fields, file));
    }

    /**
     * A field whose value is null is left out of the request rather than stopping it.
     */
    private static HashMap<String, String> withoutNulls(HashMap<String, String> params) {
        // Builds a new map, so the caller's map keeps its null entries.
        HashMap<String, String> fields = new HashMap<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                fields.put(entry.getKey(), entry.getValue());
            }
        }
        return fields;
    }

    private void enqueue(final String action, Call<ResponseBody> call) {
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only codes 200 to 299 are parsed; a 404, for example, reaches the listener as
                // the message HTTP 404.
                if (!response.isSuccessful()) {
                    listener.OnCallBackError(action, "HTTP " + response.code());
                    return;
                }
                JSONObject json;
                try {
                    // A body that is a JSON array or plain text fails here with JSONException and
                    // is reported as an error.
                    json = new JSONObject(response.body().string());
                } catch (IOException | JSONException e) {
                    listener.OnCallBackError(action, e.getMessage());
                    return;
                }
                listener.OnCallBackSuccess(action, json);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Transport failures, such as a refused connection, arrive here without any HTTP
                // code.
                listener.OnCallBackError(action, t.getMessage());
            }
        });
    }
}
