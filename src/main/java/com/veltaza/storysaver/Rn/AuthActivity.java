/*
 * Signs the user in inside a WebView with JavaScript on. The cookie check runs after every
 * finished page, not just the first, because signing in takes more than one page load. The cookies
 * are always read for the site root, so cookies set from any path of the site are included.
 */
package com.veltaza.storysaver.Rn;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veltaza.storysaver.R;
import com.veltaza.storysaver.main_class.LoginActivity;

/**
 * Shows the service's own login page. Once a loaded page leaves a sessionid among the site's
 * cookies, the whole cookie string is kept in cookie for LoginActivity.
 */
public class AuthActivity extends AppCompatActivity {
    private static final String SITE_URL = "https://www.instagram.com/";
    /**
     * Static, so LoginActivity can read it without an intent extra. It stays null until a page
     * load finds a session cookie.
     */
    public static String cookie;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String cookies = CookieManager.getInstance().getCookie(SITE_URL);
                // This is a plain substring test on the joined cookie string. A null result, seen
                // before the site has set any cookie, leaves the page open.
                if (cookies != null && cookies.contains("sessionid")) {
                    cookie = cookies;
                    startActivity(new Intent(AuthActivity.this, LoginActivity.class));
                    // Closing this screen keeps Back on the next screen from returning to the web
                    // login.
                    finish();
                }
            }
        });
        webView.loadUrl(SITE_URL + "accounts/login/");
    }
}
