/*
 * Displays the address passed in the URL extra inside a WebView with JavaScript on, and sends a
 * Referer header with the first load and with every link followed. A progress view shows until the
 * first page finishes.
 */
package ir.garlania.aygh.Activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import ir.garlania.aygh.R;
import ir.garlania.aygh.Utility.StaticConfig;

import java.util.Map;

public class WebBrowserActivity extends AppCompatActivity {

    /**
     * Intent extra key the caller sets to the address to open.
     */
    public static final String URL = "URL";

    private WebView webView;
    private View progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(StaticConfig.isGuestUser ? R.style.GuestTheme : R.style.AppTheme);
        setContentView(R.layout.activity_web_browser);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        String url = getIntent().getStringExtra(URL);

        progress = findViewById(R.id.progress);
        progress.setVisibility(View.VISIBLE);
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            // Reloads each followed link in this WebView with the same header; returning true
            // tells the WebView not to load the link itself, so the request goes out once, with
            // the header.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Map<String, String> extraHeaders = new java.util.HashMap<>();
                extraHeaders.put("Referer", "https://shop.example");
                view.loadUrl(url, extraHeaders);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every finished load, but progress is shown only in onCreate, so later
                // navigations show no spinner.
                progress.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }
        });
        Map<String, String> extraHeaders = new java.util.HashMap<>();
        extraHeaders.put("Referer", "https://shop.example");

        webView.loadUrl(url, extraHeaders);
    }


    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Frees the WebView's resources when the screen closes.
        webView.destroy();
    }
}
