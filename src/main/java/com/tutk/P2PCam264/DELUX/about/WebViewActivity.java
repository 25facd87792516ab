package com.tutk.P2PCam264.DELUX.about;

import android.os.Bundle;
import android.webkit.WebView;

import com.tutk.P2PCam264.receiver.BaseActivity;
import com.wwm.nightowlx.R;

/**
 * Help page in a WebView, opened from the About page and the device-login help button; the page
 * is built into the app (no caller passes a URL).
 */
public class WebViewActivity extends BaseActivity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		webView = (WebView) findViewById(R.id.webview_help);
		// The page is the scr_help_html string resource. With no base URL, nothing in it resolves
		// against a site.
		webView.loadDataWithBaseURL(null, getString(R.string.scr_help_html), "text/html", "utf-8", null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the WebView when the screen goes away.
		webView.destroy();
	}
}
