/*
 * Stand-in for the wetc.mylibrary helper library (not served): shows the privacy policy at the
 * "privacy_url" extra in a WebView.
 */
package wetc.mylibrary.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class PrivacyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("privacy_url"));
    }
}
