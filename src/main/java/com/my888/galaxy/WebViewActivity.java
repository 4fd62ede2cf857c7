/*
 * Shows a web page in a WebView, with the address and the tip line taken from the starting
 * intent's "URL" and "runtips" extras. The back button only finishes the screen.
 */
package com.my888.galaxy;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class WebViewActivity extends AppCompatActivity {

    TextView tv_runtips;
    WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        tv_runtips = (TextView) findViewById(R.id.tv_runtips);
        webview = (WebView) findViewById(R.id.webview);

        Bundle bundle = getIntent().getExtras();
        tv_runtips.setSelected(true);
        tv_runtips.setText(bundle.getString("runtips"));

        // Followed links open in this view, not in an outside browser.
        webview.setWebViewClient(new WebViewClient());
        // Loads after the client is set, so links followed from the first page already stay in
        // this view.
        webview.loadUrl(bundle.getString("URL"));
    }

    public void btn_backOnClick(View v) {
        finish();
    }
}
