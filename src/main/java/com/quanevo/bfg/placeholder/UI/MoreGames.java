/*
 * Activity that fills the screen with a WebView loading BuildConfig.MORE_GAMES_URL.
 */
package com.quanevo.bfg.placeholder.UI;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quanevo.cc5.BuildConfig;

/** The maker's games page. Links open inside it; back closes it. */
public class MoreGames extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // With a plain WebViewClient the WebView loads followed links itself instead of handing
        // them to another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(BuildConfig.MORE_GAMES_URL);
    }
}
