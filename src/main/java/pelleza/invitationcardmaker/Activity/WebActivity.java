/*
 * Creates a WebView in code as the whole screen and loads the privacy link from AppConfig into it.
 */
package pelleza.invitationcardmaker.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import helpers.AppConfig;

/**
 * Shows the privacy policy page.
 */
public class WebActivity extends AppCompatActivity {
    WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        // Keeps the links of the page inside this screen.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // The address is read when the screen opens, so a change to AppConfig.privacyLink applies
        // from the next opening.
        webView.loadUrl(AppConfig.privacyLink);
    }
}
