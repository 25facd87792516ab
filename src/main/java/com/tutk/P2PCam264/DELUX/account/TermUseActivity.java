/*
 * Shows the remote terms page in a WebView and reports the user's choice. The right button returns
 * RESULT_OK, the left returns RESULT_CANCELED, and the back icon closes without setting a result.
 * The "name" extra decides whether the tips bar is shown: FROM_TERMS hides it, while any other
 * value or a missing extra shows it. The back key steps through the page history before it leaves
 * the screen.
 */
package com.tutk.P2PCam264.DELUX.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tutk.P2PCam264.receiver.BaseActivity;
import com.tutk.dialog.CustomedProgressDialog;
import com.wwm.nightowlx.R;

public class TermUseActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Values of the "name" extra; FROM_NEW_ACCOUNT is also the default when the extra is missing.
	 */
	public static final int FROM_NEW_ACCOUNT = 0;
	public static final int FROM_TERMS = 1;

	private final String termsUrl = "http://eula.vendor.example";
	private LinearLayout tipsLayout;
	private WebView webView; 
	
	private Handler handler = new Handler();
	private CustomedProgressDialog loading = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_term_use);		
		
		webView = (WebView)findViewById(R.id.webview);
		webView.loadUrl(termsUrl);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setLoadWithOverviewMode(true);		
		// Loading the URL here and returning true keeps followed links inside this WebView instead
		// of handing them to another app.
		webView.setWebViewClient(new WebViewClient(){  
	        @Override  
	        public boolean shouldOverrideUrlLoading(WebView view, String url)  
	        {  
	            webView.loadUrl(url);  
	            return true;  
	        }  
	    });
		
		((Button)findViewById(R.id.btn_left)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_right)).setOnClickListener(this);
		
		tipsLayout = (LinearLayout)findViewById(R.id.layout_tips);

		((ImageView)findViewById(R.id.iv_terms_back)).setOnClickListener(this);

		int i = this.getIntent().getIntExtra("name", FROM_NEW_ACCOUNT);
		Log.i("TermUseActivity", "i = " + i);
		if(FROM_TERMS == i) {
			tipsLayout.setVisibility(View.GONE);
		} else {
			tipsLayout.setVisibility(View.VISIBLE);
		}
	}
	
	public void openLoading() {
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						if (loading != null && !loading.isShowing()) {
							loading.setMessage(getString(R.string.txt_wait));
							loading.show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	public void closeLoading() {
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						if(loading != null && loading.isShowing()) {
							loading.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btn_left:
				setResult(Activity.RESULT_CANCELED);
				finish();
				break;
			case R.id.btn_right:
				setResult(Activity.RESULT_OK);
				finish();
				break;
			case R.id.iv_terms_back:
				// With no setResult, the caller receives RESULT_CANCELED, Android's default
				// result.
				finish();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back moves back one page and consumes the key while the WebView has history; only
			// with no page left does it close the screen.
			if (webView.canGoBack()) {
				webView.goBack();
				res = true;
				break;
			}
			// come down to default and call super
		default:
			res = super.onKeyDown(keyCode, event);
			break;
		}		
		return res;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is destroyed after super.onDestroy, releasing its resources along with the
		// screen.
		webView.destroy();
	}
}
