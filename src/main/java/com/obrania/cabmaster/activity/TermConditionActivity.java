/*
 * Shows a back button and a WebView that loads the policy page when the screen is created.
 */
package com.obrania.cabmaster.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.obrania.cabmaster.R;

public class TermConditionActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_term_condition);

        ImageView iv_back = findViewById(R.id.iv_back);

        WebView web_view = findViewById(R.id.webView);

        iv_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The back icon does the same as the system back action and closes this screen.
                onBackPressed();
            }
        });

        // Loaded over HTTPS. No WebViewClient is set, so link handling is left to the WebView
        // defaults.
        web_view.loadUrl("https://taxiapp.example/privacy-policy");
    }
}
