/*
 * Shows a web page in a WebView, applying the app's locale before the layout is set, with the page
 * address taken from the "url" extra of the launching intent.
 */
package com.lge.lgevcharger;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.lge.lgevcharger.utils.Util;

/**
 * Shows the open-source notice given by the "url" extra.
 */
public class ChargerOpenSourceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setLocale(getApplication(), this);
        setContentView(R.layout.activity_opensource);

        WebView webView = findViewById(R.id.webViewPolicy);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
