/*
 * Shows an animated splash for two seconds, then replaces itself with MainActivity if the session
 * is marked logged in, or with LoginActivity if not. The delayed task is posted in onResume and
 * removed in onPause. Leaving and returning therefore restarts the full two-second wait, and the
 * screen never moves on while paused.
 */
package com.obrania.cabmaster.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.obrania.cabmaster.R;
import com.obrania.cabmaster.helpers.GoTo;
import com.obrania.cabmaster.helpers.SessionManager;

public class SplashActivity extends AppCompatActivity
{
    /**
     * Delay in milliseconds, which is 2000.
     */
    private static final long SPLASH_TIME = 2 * 1000;
    private Runnable runnable;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        ImageView iv_splash = findViewById(R.id.iv_splash);
        Glide.with(SplashActivity.this).load(R.raw.splash_gif).into(iv_splash);

        handler = new Handler();
        runnable = new Runnable()
        {
            @Override
            public void run()
            {
                // The logged flag is set by PersonalDetailActivity after a successful details
                // save.
                if (SessionManager.isLogged())
                {
                    Log.e("Vendor id::::", SessionManager.getUserID());

                    GoTo.startWithFinish(SplashActivity.this, MainActivity.class);
                } else
                {
                    GoTo.startWithFinish(SplashActivity.this, LoginActivity.class);
                }
            }
        };
    }

    @Override
    protected void onPause()
    {
        handler.removeCallbacks(runnable);
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        handler.postDelayed(runnable, SPLASH_TIME);
        super.onResume();
    }
}
