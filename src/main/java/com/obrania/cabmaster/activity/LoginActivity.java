/*
 * Login screen that shows a splash image, checks the mobile number and the terms checkbox, and
 * then posts a "user_login" request with the device's ANDROID_ID and model. On a reply with a true
 * status, it stores the submitted mobile and the returned user_id in SessionManager and moves on
 * to VerifyMobileActivity through GoTo. A false status, a JSON error or a server error leaves the
 * screen unchanged with no message. The mobile field carries the submitted number from
 * getUserLogin to the reply handler.
 */
package com.obrania.cabmaster.activity;

import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.obrania.cabmaster.R;
import com.obrania.cabmaster.helpers.GoTo;
import com.obrania.cabmaster.helpers.SessionManager;
import com.obrania.cabmaster.retrofit.Communication;
import com.obrania.cabmaster.retrofit.interfaces.OnCallBackListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements OnCallBackListener {

    private TextView tv_term_condition, tv_login;
    private EditText edt_mobile;
    private CheckBox cb_terms;
    private Communication communication;
    /**
     * Set only in getUserLogin and read in OnCallBackSuccess. It is null until the first request
     * is sent.
     */
    private String mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        communication = new Communication(this, this);

        ImageView imageView = findViewById(R.id.iv_splash);
        Glide.with(this).load(R.raw.splash_gif).into(imageView);

        initUI();

    }

    private void initUI() {

        tv_term_condition = findViewById(R.id.tv_term_condition);
        cb_terms = findViewById(R.id.cb_terms);
        tv_login = findViewById(R.id.tv_login);
        edt_mobile = findViewById(R.id.edt_mobile);

        tv_term_condition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the terms screen with GoTo.start. This screen stays behind it.
                GoTo.start(LoginActivity.this, TermConditionActivity.class);
            }
        });

        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: not empty, first digit 6 to 9, exactly 10 characters
                // after trimming, then terms accepted.
                if (edt_mobile.getText().toString().trim().isEmpty()) {
                    Toast.makeText(LoginActivity.this, "Enter Mobile Number", Toast.LENGTH_SHORT).show();
                } else if (!edt_mobile.getText().toString().trim().startsWith("6") &&
                        !edt_mobile.getText().toString().trim().startsWith("7") &&
                        !edt_mobile.getText().toString().trim().startsWith("8") &&
                        !edt_mobile.getText().toString().trim().startsWith("9")) {
                    Toast.makeText(LoginActivity.this, "Enter Valid Mobile Number", Toast.LENGTH_SHORT).show();
                } else if (edt_mobile.getText().toString().trim().length() != 10) {
                    Toast.makeText(LoginActivity.this, "Enter Valid Mobile Number", Toast.LENGTH_SHORT).show();
                } else if (!cb_terms.isChecked()) {
                    Toast.makeText(LoginActivity.this, "Please check terms and condition", Toast.LENGTH_SHORT).show();
                } else {
                    getUserLogin();
                }
            }
        });
    }

    private void getUserLogin() {

        if (communication.isNetworkConnected()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("action", "user_login");
            // The trimmed number is captured here, when the request is sent, and not when the
            // reply arrives.
            mobile = edt_mobile.getText().toString().trim();
            params.put("mobile", mobile);
            // ANDROID_ID and Build.MODEL are sent with each login request to identify the device.
            params.put("device_id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
            params.put("model_name", Build.MODEL);
            params.put("token", "1sd321ad23s1a23d115");
            // The reply arrives in OnCallBackSuccess. With no network, no request is made and only
            // a toast is shown.
            communication.callPOST(params);
        } else {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void OnCallBackSuccess(String action, JSONObject jsonObject) {
        try {

            // On a false status nothing is saved and the user stays on this screen without any
            // message.
            if (jsonObject.getBoolean("status")) {

                // The number saved is the one that was sent, even if the field was edited since.
                SessionManager.saveLoginMobile(mobile);
                // user_id must be an int. If it is missing or not numeric, a JSONException is
                // thrown after the mobile has already been saved, so no user ID is stored and
                // there is no navigation.
                SessionManager.saveUserID(String.valueOf(jsonObject.getInt("user_id")));

                // Control goes to VerifyMobileActivity only after both values are saved.
                GoTo.startWithFinish(LoginActivity.this, VerifyMobileActivity.class);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnCallBackError(String action, String message) {

    }
}
