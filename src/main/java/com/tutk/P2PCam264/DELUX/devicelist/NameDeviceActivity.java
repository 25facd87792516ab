/*
 * Asks for a device name, checks it, and forwards it with the incoming extras to
 * DeviceLoginActivity. A name must be non-empty after trimming, no longer than 24 bytes, and
 * different from every NickName in MainActivity.DeviceList. A successful result from the login
 * screen is passed back to this screen's caller and closes this screen too, while the close button
 * reports RESULT_CANCELED.
 */
package com.tutk.P2PCam264.DELUX.devicelist;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.tutk.P2PCam264.DELUX.MainActivity;
import com.tutk.P2PCam264.object.DeviceInfo;
import com.tutk.P2PCam264.receiver.BaseActivity;
import com.tutk.dialog.CustomedAlertDialog;
import com.wwm.nightowlx.R;

/*
    确认设备名界面
 */


public class NameDeviceActivity extends BaseActivity implements View.OnClickListener {
	private EditText nameInput;  //名字输入框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_name_device);

		((ImageView) findViewById(R.id.iv_name_close)).setOnClickListener(this);  //返回按钮
		((ImageView) findViewById(R.id.iv_name_done)).setOnClickListener(this);  //确认按钮
		nameInput = (EditText) findViewById(R.id.edt_name);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_name_close:  //关闭按钮
				setResult(RESULT_CANCELED);
				finish();
				break;

			case R.id.iv_name_done:  //确认按钮
				String name = nameInput.getText().toString().trim();

				if (TextUtils.isEmpty(name)) {
					showAlert(getString(R.string.txt_none_name)); //设备名为空
					return;

				} else if (name.getBytes().length>24) {
					showAlert(getString(R.string.txt_pls_name_too_long)); //设备名字太长
					return;
				}

				//设备名字唯一
				boolean duplicateName = false;
				for (DeviceInfo device : MainActivity.DeviceList) {
					// Exact, case-sensitive match, so "Cam" and "cam" count as different names.
					if (name.equals(device.NickName)) {
						duplicateName = true;
						break;
					}
				}
				if (duplicateName) {
					showAlert(getString(R.string.txt_deive_name_dulip)); //设备名重复
					return;
				}

				// Reuses the extras from the previous screen (uid and type) and adds the name, so
				// DeviceLoginActivity receives all three.
				Bundle bundle = getIntent().getExtras();
				bundle.putString("name", name);
				Intent intent = new Intent(NameDeviceActivity.this, DeviceLoginActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				break;

			default:
				break;
		}
	}

	private void showAlert(String msg) {
		CustomedAlertDialog alertDialog = new CustomedAlertDialog(NameDeviceActivity.this, null,
				msg,
				getString(R.string.ok));
		alertDialog.show();
		alertDialog.setOnDialogButtonClickListener(new CustomedAlertDialog.OnDialogButtonClickLister() {
			@Override
			public void okClick(DialogInterface dialog) {
				dialog.dismiss();
			}

			@Override
			public void cancelClick(DialogInterface dialog) {
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only success is passed up; a cancel from the login screen keeps this screen open for
		// another try.
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			Intent i = new Intent();
			i.putExtras(bundle);
			setResult(RESULT_OK, i);
			finish();
		}
	}

}
