/*
 * OTP check screen that shows the mobile number stored in the session. Submit sends the typed code
 * with the user id as otp_verify. Resend asks the server for a new code for that mobile number.
 * Both replies go to OnCallBackSuccess and are told apart by action. A verified code replaces this
 * screen with PersonalDetailActivity.
 */
package com.obrania.cabmaster.activity;

import android.os.Bundle;
import android.view.View;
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

import org.json.JSONObject;

public class VerifyMobileActivity extends AppCompatActivity implements View.OnClickListener, OnCallBackListener
{
    private EditText edt_otp;
    private TextView tv_mobile;
    private TextView tv_resend;
    private TextView tv_submit;
    private Communication communication;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_mobile);

        communication = new Communication(this, this);

        ImageView iv_splash = findViewById(R.id.iv_splash);
        Glide.with(VerifyMobileActivity.this).load(R.raw.splash_gif).into(iv_splash);

        initUI();
    }

    private void initUI()
    {
        edt_otp = findViewById(R.id.edt_otp);
        tv_resend = findViewById(R.id.tv_resend);
        tv_submit = findViewById(R.id.tv_submit);
        tv_mobile = findViewById(R.id.tv_mobile);

        tv_mobile.setText(SessionManager.getLoginMobile());

        tv_submit.setOnClickListener(this);
        tv_resend.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.tv_resend:

                getResendOTP();

                break;

            case R.id.tv_submit:

                // Only emptiness is checked. The code's length and format are left to the server.
                if (edt_otp.getText().toString().trim().isEmpty())
                {
                    Toast.makeText(VerifyMobileActivity.this, "Enter OTP", Toast.LENGTH_SHORT).show();
                } else
                {
                    getOTPVerify();
                }
                break;
        }
    }

    private void getOTPVerify()
    {
        if (communication.isNetworkConnected())
        {
            HashMap<String, String> params = new HashMap<>();
            params.put("action", "otp_verify");
            // The user id must already be in the session from the earlier login step. Resend, by
            // contrast, sends the mobile number.
            params.put("user_id", SessionManager.getUserID());
            params.put("otp", edt_otp.getText().toString().trim());

            communication.callPOST(params);
        } else
        {
            Toast.makeText(VerifyMobileActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    private void getResendOTP()
    {
        if (communication.isNetworkConnected())
        {
            HashMap<String, String> params = new HashMap<>();
            params.put("action", "resend_user_otp");
            params.put("mobile", SessionManager.getLoginMobile());

            communication.callPOST(params);
        } else
        {
            Toast.makeText(VerifyMobileActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void OnCallBackSuccess(String action, JSONObject response)
    {
        try
        {
            // Every action other than otp_verify is treated as the resend reply.
            if (action.equalsIgnoreCase("otp_verify"))
            {
                // A false status, such as a wrong OTP, leaves the user on this screen with the
                // server message.
                if (response.getBoolean("status"))
                {
                    GoTo.startWithFinish(VerifyMobileActivity.this, PersonalDetailActivity.class);
                } else
                {
                    Toast.makeText(VerifyMobileActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
                }
            } else
            {
                // A resend shows the server message only when it succeeds, and a failed resend is
                // silent.
                if (response.getBoolean("status"))
                {
                    Toast.makeText(VerifyMobileActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e)
        {
            // Parse errors are only printed, so the user stays on this screen.
            e.printStackTrace();
        }
    }

    /**
     * Network failures for either request are ignored, with no message shown.
     */
    @Override
    public void OnCallBackError(String action, String message)
    {

    }
}
