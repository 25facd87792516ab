/*
 * Reads a device serial number typed by the user and routes it to the next setup screen by its
 * length and suffix. An empty entry, or one that fits neither rule, gets an alert. A 22-character
 * value ending in "01" gets a choice between ConfigWifiActivity and NameDeviceActivity, each
 * started with type 0. A 20-character value goes straight to NameDeviceActivity with type 1. Each
 * next screen is started for a result with request code 0, and a successful result is copied back
 * to this activity's caller before it finishes, so the chain of screens closes together on
 * success.
 */
package com.tutk.P2PCam264.DELUX.devicelist;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.tutk.P2PCam264.receiver.BaseActivity;
import com.tutk.dialog.CustomedAlertDialog;
import com.tutk.dialog.CustomedManualSetupDialog;
import com.wwm.nightowlx.R;

/*
  手动添加界面
 */


public class ManualSetupActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the typed serial; it is read only when the confirm button is pressed.
     */
    private EditText serialNumberEdit;  //序列号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setupmanuall);

        ((ImageView) findViewById(R.id.iv_manual_close)).setOnClickListener(this);  //返回
        ((ImageView) findViewById(R.id.iv_manual_done)).setOnClickListener(this);  //确认

        serialNumberEdit = (EditText) findViewById(R.id.edt_serial_number);  //设备序列号


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_manual_close:  //关闭按钮
                finish();
                break;

            case R.id.iv_manual_done:  //确认按钮

                // Trimmed so surrounding spaces do not count toward the length checks below; " ABC
                // " is measured as 3 characters.
                final String uid = serialNumberEdit.getText().toString().trim();
                // After the trim, an entry made only of spaces is also empty and gets this alert.
                if (TextUtils.isEmpty(uid)) {
                    CustomedAlertDialog alertDialog = new CustomedAlertDialog(ManualSetupActivity.this, null,
                            getString(R.string.tips_dev_uid_character),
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
                else {
                    // Checked before the 20-character branch. A 22-character entry that does not
                    // end in "01" skips both branches and reaches the error alert.
                    if (uid.length() == 22 && uid.endsWith("01")) {
                        // Two-choice dialog; up_Click opens Wi-Fi configuration and below_Click
                        // goes straight to naming, both carrying the same uid and type.
                        CustomedManualSetupDialog mCustomedSmartConfigDialog = new CustomedManualSetupDialog(ManualSetupActivity.this,

                                getResources().getString(R.string.manual_setup_smart_config), getResources().getString(R.string.manual_setup_add));
                        mCustomedSmartConfigDialog.setOnDialogTextClickListener(new CustomedManualSetupDialog.OnDialogTexClickLister() {
                            @Override
                            public void up_Click(DialogInterface dialog) {  //智能连接
                                // uid is final so these listener callbacks can capture it after
                                // onClick returns.
                                Bundle bundle = new Bundle();
                                bundle.putInt("type", 0);
                                bundle.putString("uid", uid);
                                Intent intent = new Intent(ManualSetupActivity.this, ConfigWifiActivity.class);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 0);  //启动一个Activity
                                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                                // The dialog is dismissed only after the next screen has been
                                // started.
                                dialog.dismiss();  //关闭显示对话框
                            }

                            @Override
                            public void below_Click(DialogInterface dialog) {  //无需智能连接
                                Bundle bundle = new Bundle();
                                bundle.putInt("type", 0);
                                bundle.putString("uid", uid);
                                Intent intent = new Intent(ManualSetupActivity.this, NameDeviceActivity.class);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 0);
                                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                                dialog.dismiss();
                            }
                        });
                        mCustomedSmartConfigDialog.show();
                    }
                    else if (uid.length() == 20) {
                        // A 20-character entry gets no choice dialog; type 1 tells the next screen
                        // which kind of entry this is.
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 1);
                        bundle.putString("uid", uid);
                        Intent intent = new Intent(ManualSetupActivity.this, NameDeviceActivity.class);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 0);
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    }
                    else {
                        // Reached for any length other than 20 or 22, and for 22-character entries
                        // not ending in "01".
                        CustomedAlertDialog alertDialog = new CustomedAlertDialog(ManualSetupActivity.this, null,
                                getString(R.string.txt_uid_err),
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
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is passed up; a cancel from the next screen leaves this screen open so
        // the serial can be edited. The extras are copied into a new Intent, so the caller
        // receives the same data the next screen returned.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            Intent i = new Intent();
            i.putExtras(bundle);
            setResult(RESULT_OK, i);
            finish();
        }
    }

}
