/*
 * Shows the installed version name after the scr_version label and sends the two buttons to their
 * pages: terms to TermUseActivity with FROM_TERMS under "name", help to WebViewActivity. Nothing
 * is returned to the caller.
 */
package com.tutk.P2PCam264.DELUX.about;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tutk.P2PCam264.DELUX.account.TermUseActivity;
import com.tutk.P2PCam264.receiver.BaseActivity;
import com.wwm.nightowlx.R;

/**
 * About page: shows the app version and opens the terms of use (read only) and the help page.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		// Stays empty if the package lookup fails, so the label then ends with the label text and
		// a trailing space.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		((TextView) findViewById(R.id.tv_about_version)).setText(getString(R.string.scr_version) + " " + version);

		findViewById(R.id.btn_about_terms).setOnClickListener(this);
		findViewById(R.id.btn_about_help).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the two ids registered in onCreate reach here; any other view falls through to
		// default.
		switch (v.getId()) {
			case R.id.btn_about_terms:
				Intent intent = new Intent(this, TermUseActivity.class);
				intent.putExtra("name", TermUseActivity.FROM_TERMS);
				startActivity(intent);
				break;
			case R.id.btn_about_help:
				startActivity(new Intent(this, WebViewActivity.class));
				break;
			default:
				break;
		}
	}
}
