package com.tutk.P2PCam264.DELUX.devicelist;

import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.tutk.P2PCam264.receiver.BaseActivity;
import com.tutk.dialog.CustomedAlertDialog;
import com.tutk.dialog.CustomedManualSetupDialog;
import com.wwm.nightowlx.R;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Head of the add-device chain: reads the UID from the camera's QR code with the phone camera
 * (preview frames decoded with zxing) or lets the user type it (ManualSetupActivity), hands it on
 * as "SCAN_RESULT" + "type" like ManualSetupActivity does, and relays the chain's RESULT_OK extras
 * to DeviceListActivity.
 */
public class qr_codeActivity extends BaseActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback, View.OnClickListener {

	/** The open phone camera, null while paused; package-visible so tests can feed it frames. */
	Camera camera;
	/**
	 * Read once per camera open. Frames are decoded with this size, so it must match the preview
	 * frames.
	 */
	private Camera.Size previewSize;
	private SurfaceHolder holder;
	/** Set once a code was read, so later frames are ignored until scanning resumes. */
	private boolean handled = false;
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_code);

		((SurfaceView) findViewById(R.id.sv_qr_preview)).getHolder().addCallback(this);
		findViewById(R.id.btn_qr_manual).setOnClickListener(this);

		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
		reader.setHints(hints);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared on every resume so scanning starts again after returning from a child screen.
		handled = false;
		openCamera();
	}

	@Override
	protected void onPause() {
		releaseCamera();
		super.onPause();
	}

	private void openCamera() {
		// Prevents opening twice, since Camera.open fails while this app still holds the camera.
		if (camera != null)
			return;
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			Log.e(TAG, "Camera.open failed: " + e);
		}
		if (camera == null) {
			Toast.makeText(this, R.string.scr_camera_unavailable, Toast.LENGTH_LONG).show();
			return;
		}
		previewSize = camera.getParameters().getPreviewSize();
		// Turns only the on-screen preview. The frames given to onPreviewFrame keep the sensor's
		// orientation.
		camera.setDisplayOrientation(90);
		startPreview();
	}

	/** (Re)starts the preview, on the surface once it exists. */
	private void startPreview() {
		try {
			// Stopped first because the display can't be set while the preview runs. stopPreview
			// does nothing when the preview is not running.
			camera.stopPreview();
			// Before surfaceCreated the holder is null and the preview runs without a display.
			// surfaceCreated restarts it with one.
			if (holder != null)
				camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (IOException e) {
			Log.e(TAG, "setPreviewDisplay failed: " + e);
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			// The callback is removed before release so no frame arrives for a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		holder = surfaceHolder;
		if (camera != null)
			startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		holder = null;
	}

	/**
	 * Decodes each NV21 preview frame on the thread that opened the camera (the UI thread); a QR
	 * only reader keeps that short.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// previewSize stays null until a camera has opened.
		if (handled || previewSize == null)
			return;
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width,
				previewSize.height, 0, 0, previewSize.width, previewSize.height, false);
		String text;
		try {
			text = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return;
		} finally {
			// Clears the decoder state after every frame, whether or not a code was found.
			reader.reset();
		}
		// Set before handleCode so frames arriving while a dialog is up are ignored. resumeScan
		// clears it again.
		handled = true;
		handleCode(text.trim());
	}

	/** Same UID rules as ManualSetupActivity: 22 chars ending "01" may take smart Wi-Fi setup. */
	private void handleCode(final String code) {
		Log.i(TAG, "scanned: " + code);
		// For example, a 22-character code ending "01" offers smart Wi-Fi setup or a plain add.
		// Codes of other lengths, except 20, are rejected.
		if (code.length() == 22 && code.endsWith("01")) {
			CustomedManualSetupDialog dialog = new CustomedManualSetupDialog(this,
					getString(R.string.manual_setup_smart_config), getString(R.string.manual_setup_add));
			dialog.setOnDialogTextClickListener(new CustomedManualSetupDialog.OnDialogTexClickLister() {
				@Override
				public void up_Click(DialogInterface dialog) {
					// Both choices pass type 0.
					openNext(ConfigWifiActivity.class, code, 0);
					dialog.dismiss();
				}

				@Override
				public void below_Click(DialogInterface dialog) {
					openNext(NameDeviceActivity.class, code, 0);
					dialog.dismiss();
				}
			});
			// Any dismissal clears handled, so scanning resumes.
			dialog.setOnDismissListener(resumeScan);
			dialog.show();
		} else if (code.length() == 20 || code.length() == 22) {
			// Type 0 only for 22 characters ending "00". Every 20-character code and other
			// 22-character endings get type 1.
			openNext(NameDeviceActivity.class, code, code.endsWith("00") && code.length() == 22 ? 0 : 1);
		} else {
			CustomedAlertDialog dialog = new CustomedAlertDialog(this, null,
					getString(R.string.txt_uid_err), getString(R.string.ok));
			dialog.setOnDialogButtonClickListener(new CustomedAlertDialog.OnDialogButtonClickLister() {
				@Override
				public void okClick(DialogInterface dialog) {
					dialog.dismiss();
				}

				@Override
				public void cancelClick(DialogInterface dialog) {
				}
			});
			dialog.setOnDismissListener(resumeScan);
			dialog.show();
		}
	}

	private final DialogInterface.OnDismissListener resumeScan = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			handled = false;
		}
	};

	private void openNext(Class<?> next, String code, int type) {
		// The camera is released before the child starts, and onResume reopens it on return.
		releaseCamera();
		Intent intent = new Intent(this, next);
		intent.putExtra("SCAN_RESULT", code);
		intent.putExtra("type", type);
		// Request code 0 for every child. onActivityResult looks only at the result code.
		startActivityForResult(intent, 0);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_qr_manual) {
			// Set so no frame can start a dialog while this screen is being left.
			handled = true;
			releaseCamera();
			startActivityForResult(new Intent(this, ManualSetupActivity.class), 0);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	}

	/** A child's RESULT_OK (the added device) goes back to DeviceListActivity unchanged. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			Intent intent = new Intent();
			// Copies all extras, so DeviceListActivity gets the same keys the child set.
			intent.putExtras(data);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
