/*
 * Shows a promotional web page under the shared top bar. onCreate reads the "url" extra and then
 * calls initWebView, which attaches a progress wheel and a web view to the layout. The wheel
 * tracks loading progress, and the web view stays hidden until the page reaches 100 percent. Links
 * followed inside the page load in the same view.
 */
package com.fendetra.shaking.activity.recommend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fendetra.shaking.R;
import com.fendetra.shaking.activity.TopBarBaseActivity;
import com.garrilix.androidprogresslibrary.ProgressWheel;

public class HomeBannerWebviewActivity extends TopBarBaseActivity {

    /**
     * Taken from the "url" intent extra; it stays null when the activity starts without an intent.
     */
    private String webUrl;
    private ProgressWheel loadProgress;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            webUrl = intent.getStringExtra("url");
        }
        initWebView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_banner_webview;
    }

    @Override
    protected String getViewTitle() {
        return "推广";
    }

    private void initWebView() {
        loadProgress = (ProgressWheel) findViewById(R.id.home_banner_load_progress);
        webView = (WebView) findViewById(R.id.home_banner_webview);
        // Kept hidden while loading so the wheel is the only thing shown until progress reaches
        // 100.
        webView.setVisibility(View.GONE);
        // A color value of 0 is fully transparent, so the layout behind shows through the page's
        // empty areas.
        webView.setBackgroundColor(0);
        // show the loading progress wheel until the page is complete, then show the webView
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Progress 0 leaves the wheel untouched; for example, progress 45 sets the wheel
                // to 162 degrees and its text to "45%".
                if (progress == 100) {
                    loadProgress.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                } else if (progress > 0) {
                    // map the percentage onto the wheel's 360 degrees
                    loadProgress
                            .setProgress((int) ((360 * progress * 1.0) / 100));
                    loadProgress.setText(progress + "%");
                }
            }
        });

        // webView handle web http request load
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Clears the old page before the new URL starts; returning true tells WebView the
                // navigation was handled here.
                webView.clearView();
                // load new pages inside this webView instead of an external browser
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
            }

        });
        webView.loadUrl(webUrl);
    }

}
