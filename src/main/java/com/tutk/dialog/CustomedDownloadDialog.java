/*
 * Shows a centered download progress dialog that cannot be closed by touching outside it. The
 * caller updates it through setTotalDownload and updateDownload, which put localized labels in
 * front of the values. The four-argument constructor loads the vertical progress layout instead
 * and looks up neither text view. The update methods write to the views found by the
 * three-argument constructor.
 */
package com.tutk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.wwm.nightowlx.R;

public class CustomedDownloadDialog extends Dialog {
	private TextView totalText, updateText;

	public CustomedDownloadDialog(Context context) {
		this(context, R.style.CustomProgressDialog, false);
	}

	public CustomedDownloadDialog(Context context, boolean cancelable) {
		this(context, R.style.CustomProgressDialog, cancelable);
	}

	public CustomedDownloadDialog(Context context, int style, boolean cancelable) {
		super(context, style);
		setContentView(R.layout.view_download_dialog);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		setCanceledOnTouchOutside(false);
		totalText = (TextView) findViewById(R.id.tv_total);
		// The total line starts hidden, while the percentage line is visible from the start.
		totalText.setVisibility(View.GONE);
		updateText = (TextView) findViewById(R.id.tv_update);
	}

	public CustomedDownloadDialog(Context context, int style, boolean cancelable, boolean vertical) {
		super(context, style);
		setContentView(R.layout.view_progressdialog_vertical);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		setCanceledOnTouchOutside(false);
	}

	public void setTotalDownload(String msg) {
		// Puts the localized txt_total label directly in front of the given text, with no
		// separator added.
		totalText.setText(getContext().getString(R.string.txt_total) + msg);
	}

	public void updateDownload(int count) {
		// Builds the label followed by the count and a percent sign; for example, a count of 42
		// gives the txt_download string followed by "42%". The value is not clamped to 0–100.
		updateText.setText(getContext().getString(R.string.txt_download) + count + "%");
	}

	@Override
	public void show() {
		if (this.getContext() == null)
			return;

		if (((Activity) ((ContextThemeWrapper) getContext()).getBaseContext()).isFinishing() == false)
			super.show();
	}
}
