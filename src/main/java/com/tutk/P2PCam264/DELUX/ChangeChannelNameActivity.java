/*
 * Edits a channel name. The current name arrives in the channel_name extra and the user edits it.
 * The done button returns the trimmed name under the same key with RESULT_OK, while close leaves
 * without setting a result.
 */
package com.tutk.P2PCam264.DELUX;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.tutk.P2PCam264.receiver.BaseActivity;
import com.tutk.dialog.CustomedAlertDialog;
import com.wwm.nightowlx.R;

public class ChangeChannelNameActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText nameInput;

	private String channelName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_name_channel);

		((ImageView) findViewById(R.id.iv_channel_close))
				.setOnClickListener(this);

		((ImageView) findViewById(R.id.iv_channel_done))
				.setOnClickListener(this);

		nameInput = (EditText) findViewById(R.id.edt_name);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Without extras, channelName stays null and the field starts empty.
			channelName = bundle.getString("channel_name");
		}

		nameInput.setText(channelName);
	}

	private void showAlert(String message) {
		CustomedAlertDialog dialog = new CustomedAlertDialog(this, null, message, getString(R.string.ok));
        dialog.show();

        // The OK button only dismisses the dialog, so the user stays on this screen to correct the
        // name.
        dialog.setOnDialogButtonClickListener(new CustomedAlertDialog.OnDialogButtonClickLister() {

			@Override
			public void cancelClick(DialogInterface dialog) {
			}

			@Override
			public void okClick(DialogInterface dialog) {

				dialog.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Finishing without setResult gives the caller RESULT_CANCELED.
		case R.id.iv_channel_close:
			finish();
			break;
		case R.id.iv_channel_done:
			String nameText = nameInput.getText().toString().trim();
			if(TextUtils.isEmpty(nameText)) {
				showAlert(getString(R.string.txt_pls_setname));
				return;
			}
			else if(nameText.getBytes().length > 24) {
				showAlert(getString(R.string.txt_pls_name_too_long));
				return;
			}

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("channel_name", nameText);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();

			break;
		}

	}

}
