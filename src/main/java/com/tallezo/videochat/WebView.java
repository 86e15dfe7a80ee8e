/*
 * Shows a web page inside the app. The launching intent must carry a Bundle under "passing url"
 * whose urlToVisit is loaded with JavaScript enabled, and UrlLoadingClient keeps every followed
 * link in this same view.
 */
package com.tallezo.videochat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.virtualgirlfriendvideocalltextsimulator.R;

public class WebView extends AppCompatActivity {

    android.webkit.WebView webView;
    String url;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        webView = findViewById(R.id.webView);
        Intent i = getIntent();
        Bundle passUrl = i.getBundleExtra("passing url");
        url = passUrl.getString("urlToVisit");
        String titleToShow = passUrl.getString("titleToShow");

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.setWebViewClient(new UrlLoadingClient());
        webView.loadUrl(url);


    }

    class UrlLoadingClient extends WebViewClient
    {

        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {

            // Loading the URL here and returning true keeps navigation inside this WebView instead
            // of handing links to another app.
            view.loadUrl(url);
            return true;
        }
    }
}
