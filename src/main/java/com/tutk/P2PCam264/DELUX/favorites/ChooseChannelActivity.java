/*
 * Lets the user pick which camera channels to show, across every camera in
 * MainActivity.CameraList, either as a plain selection or as a named favorite saved on the server.
 * buildChannelLists fills channelLists with one ChannelInfo per channel, restoring earlier choices
 * from MainActivity.mChannelList. The two adapters draw those same objects, and
 * ChannelClickListener flips their select flags in place. On Done, onClick checks that between 1
 * and 16 channels are chosen, then either saves at once through saveChannelInfo or opens
 * NameFavoriteActivity or ChooseViewActivity. Their results return through onActivityResult, which
 * builds JSON and posts it with CreateFavoriteTask. Position i in channelLists, CameraList and
 * DeviceList must refer to the same camera.
 */
package com.tutk.P2PCam264.DELUX.favorites;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import talvevik.DatabaseManager;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.P2PCam264.DELUX.MainActivity;
import com.tutk.P2PCam264.DELUX.account.VSaaS_JSON_API;
import com.tutk.P2PCam264.object.ChannelInfo;
import com.tutk.P2PCam264.object.ChannelName;
import com.tutk.P2PCam264.object.DeviceInfo;
import com.tutk.P2PCam264.object.FavoriteInfo;
import com.tutk.P2PCam264.object.MyCamera;
import com.tutk.P2PCam264.receiver.BaseActivity;
import com.tutk.dialog.CustomedAlertDialog;
import com.tutk.dialog.CustomedAlertDialog.OnDialogButtonClickLister;
import com.tutk.dialog.CustomedProgressDialog;
import com.wwm.nightowlx.R;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Listens for the close and done image buttons, which onCreate registers with this activity.
 */
public class ChooseChannelActivity extends BaseActivity implements
		OnClickListener {

	private final String TAG = "ChooseChannelActivity";

	private ListView deviceListView;
	private DeviceAdapter deviceAdapter;
	/**
	 * Request codes for the two child activities; onActivityResult tells the returning flows apart
	 * by them.
	 */
	private int requestNameFavorite = 10;
	private int requestChooseView = 1;

	/**
	 * The key is the camera's position in MainActivity.CameraList, and the value holds its
	 * channels. Every loop reads keys 0 to size-1 with get(i), so keys must be contiguous from 0;
	 * buildChannelLists keeps that true.
	 */
	private HashMap<Integer, List<ChannelInfo>> channelLists = new HashMap<Integer, List<ChannelInfo>>();
	private String favoriteName;

	/**
	 * Stored under "fav" in the channel preferences by saveChannelInfo; only onActivityResult sets
	 * it true, before a favorite is created.
	 */
	private boolean isFavorite = false;
	private String favoriteFileContent = null;
	/**
	 * 0 runs the direct-save flow in onClick; any other value sends the user on to
	 * ChooseViewActivity.
	 */
	private int type = 0;

	public CustomedProgressDialog loading = null;
	public Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_choosechannel);

		ImageView btnClose = (ImageView) findViewById(R.id.iv_choosechannel_close);
		btnClose.setOnClickListener(this);
		ImageView btnDone = (ImageView) findViewById(R.id.iv_choosechannel_done);
		btnDone.setOnClickListener(this);

		loading = new CustomedProgressDialog(ChooseChannelActivity.this);

		// Must run before the adapter is created, because both adapters read channelLists from
		// their first getView.
		buildChannelLists();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// getInt returns 0 when the extra is absent, so a plain launch takes the type 0 flow.
			type = bundle.getInt("type");
			favoriteName = bundle.getString("name");
		}
		deviceListView = (ListView) findViewById(R.id.list_device);
		deviceAdapter = new DeviceAdapter(this);
		deviceListView.setAdapter(deviceAdapter);
	}

	/**
	 * Rebuilds channelLists from scratch, one list per camera. A camera for which getDeviceType(0)
	 * is false uses its named channels, or else its supported streams. Any other camera, and every
	 * camera when AllChannelArrayList is empty, gets one entry at channel 0.
	 */
	private void buildChannelLists() {
		channelLists.clear();
		for (int i = 0; i < MainActivity.CameraList.size(); i++) {
			MyCamera camera = MainActivity.CameraList.get(i);
			List<ChannelInfo> list = new ArrayList<ChannelInfo>();
			boolean bCh = camera.getDeviceType(0);
			// AllChannelArrayList is read at index i, so once it is non-empty it must hold an
			// entry for every camera position that reaches this branch.
			if (bCh == false && MainActivity.AllChannelArrayList.size() > 0) {
				int j = 0;

				ArrayList<ChannelName> mChannelNameList = MainActivity.AllChannelArrayList
						.get(i).mChannelNameList;
				if (mChannelNameList.size() > 0) {
					// j moves in step with m, so it always equals m here.
					for (int m = 0; m < mChannelNameList.size(); m++, j++) {
						ChannelInfo item = new ChannelInfo(camera.getUID(),
								camera.getPassword(),
								camera.getName(),
								mChannelNameList.get(m).channelIndex,
								mChannelNameList.get(m).channelName, j, false);
						// Copies the select flag from the last saved selection, matching on UID
						// and channel index, so the user's earlier choices show up as ticked
						// again.
						for (ChannelInfo info : MainActivity.mChannelList) {
							if (info.getUID().equals(item.getUID())) {
								if (info.getChannelIndex() == item
										.getChannelIndex()) {
									item.select = info.select;
									break;
								}
							}
						}
						list.add(item);

					}
				} else {
					// Fallback with no channel names: each stream gets a one-based label, so
					// stream channel 0 becomes "channel 1" and channel 2 becomes "channel 3".
					AVIOCTRLDEFs.SStreamDef[] streaminfo = camera
							.getSupportedStream();

					for (int m = 0; m < streaminfo.length; m++) {
						ChannelInfo item = new ChannelInfo(camera.getUID(),
								camera.getPassword(), camera.getName(),
								streaminfo[m].channel, "channel "
										+ (streaminfo[m].channel + 1),
								streaminfo[m].channel, false);
						for (ChannelInfo info : MainActivity.mChannelList) {
							if (info.getUID().equals(item.getUID())) {
								if (info.getChannelIndex() == item
										.getChannelIndex()) {
									item.select = info.select;
									break;
								}
							}
						}

						list.add(item);
					}
				}
			} else {
				// Single entry at channel index 0, labelled with the generic camera string,
				// restoring its select flag the same way as above.
				ChannelInfo item = new ChannelInfo(camera.getUID(),
						camera.getPassword(), camera.getName(), 0,
						getString(R.string.txt_ipcam), 0, false);
				for (ChannelInfo info : MainActivity.mChannelList) {
					if (info.getUID().equals(item.getUID()) && info.getChannelIndex() == item.getChannelIndex()) {
						item.select = info.select;
						break;
					}
				}
				list.add(item);
			}
			// Stored under i so the key matches the row position used by DeviceAdapter.
			channelLists.put(i, list);
		}
	}

	/**
	 * Shared by both adapters. Device rows fill nameText, selectImage and channelGrid, while
	 * channel cells fill nameText, selectButton and itemLayout.
	 */
	private final class ChannelViewHolder {
		public RelativeLayout itemLayout;
		public GridView channelGrid;
		public TextView nameText;

		public ImageButton selectButton;
		public ImageView selectImage;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_choosechannel_close:
			finish();
			break;
		case R.id.iv_choosechannel_done:
			// Stays true unless some channel of some camera is selected. An empty selection shows
			// a tip and leaves the activity open.
			boolean nullSelect = true;
			for (int i = 0; i < channelLists.size(); i++) {
				List<ChannelInfo> list = channelLists.get(i);
				for (ChannelInfo channelInfo : list) {
					if (channelInfo.select == true) {
						nullSelect = false;
						// This only leaves the inner loop; the outer loop goes on, but the result
						// can no longer change.
						break;
					}
				}
			}
			if (nullSelect) {
				CustomedAlertDialog dialog = new CustomedAlertDialog(
						ChooseChannelActivity.this, null,
						getString(R.string.tips_camera_channel),
						getString(R.string.ok));
				dialog.show();
				dialog.setOnDialogButtonClickListener(new OnDialogButtonClickLister() {

					@Override
					public void okClick(DialogInterface dialog) {
						dialog.dismiss();
					}

					@Override
					public void cancelClick(DialogInterface dialog) {
					}
				});
				return;
			}

			// Counts every selected channel across all cameras. For example, two cameras with 9
			// channels each, all selected, give 18, which is over 16 and is rejected.
			int chSelect = 0;
			for (int i = 0; i < channelLists.size(); i++) {
				List<ChannelInfo> list = channelLists.get(i);
				for (ChannelInfo channelInfo : list) {
					if (channelInfo.select == true) {
						chSelect++;
					}
				}
			}
			if (chSelect > 16) {
				CustomedAlertDialog dialog = new CustomedAlertDialog(
						ChooseChannelActivity.this, null,
						getString(R.string.tips_camera_count),
						getString(R.string.ok));
				dialog.show();
				dialog.setOnDialogButtonClickListener(new OnDialogButtonClickLister() {

					@Override
					public void okClick(DialogInterface dialog) {
						dialog.dismiss();
					}

					@Override
					public void cancelClick(DialogInterface dialog) {
					}
				});
				return;
			}

			Log.i(TAG, "Type = " + type);
			// Counts cameras, not channels: the break below stops after each camera's first
			// selected channel, and the outer loop stops once a second camera is found.
			// favoriteName ends up as the nickname of the last camera counted.
			if (type == 0) {
				chSelect = 0;
				for (int i = 0; i < channelLists.size(); i++) {
					List<ChannelInfo> list = channelLists.get(i);
					for (ChannelInfo channelInfo : list) {
						if (channelInfo.select == true) {
							chSelect++;
							favoriteName = channelInfo.NickName;
							break;
						}
					}
					Log.i(TAG, "chSelect 1 = " + chSelect);
					if (chSelect > 1)
						break;
				}
				Log.i(TAG, "chSelect 2 = " + chSelect);
				// With two or more cameras, OK opens NameFavoriteActivity to name a favorite.
				// Cancel saves a temporary selection with favId 0 and closes.
				if (chSelect > 1) {
					// create dialog
					CustomedAlertDialog dialog = new CustomedAlertDialog(
							ChooseChannelActivity.this, null,
							getString(R.string.txt_add_fav),
							getString(R.string.cancel), getString(R.string.ok));
					dialog.show();
					dialog.setOnDialogButtonClickListener(new OnDialogButtonClickLister() {

						@Override
						public void okClick(DialogInterface dialog) {
							dialog.dismiss();
							Intent intent = new Intent(
									ChooseChannelActivity.this,
									NameFavoriteActivity.class);
							startActivityForResult(intent, requestNameFavorite);
							overridePendingTransition(R.anim.push_right_in,
									R.anim.push_left_out);
						}

						@Override
						public void cancelClick(DialogInterface dialog) {
							dialog.dismiss();
							isFavorite = false;
							favoriteName = getString(R.string.txt_temporary);
							saveChannelInfo(0);
							setResult(MainActivity.RESULT_CODE_CHOOSE);
							finish();
						}
					});
				} else {
					// With one camera selected, it is saved directly under that camera's nickname
					// and is not a favorite.
					saveChannelInfo(0);
					setResult(MainActivity.RESULT_CODE_CHOOSE);
					finish();
				}
			} else {
				// The non-zero type flow hands the current name to ChooseViewActivity, whose
				// result comes back under requestChooseView.
				Bundle bundle = new Bundle();
				bundle.putInt("type", 1);
				bundle.putString("name", favoriteName);
				Intent intent = new Intent(ChooseChannelActivity.this,
						ChooseViewActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, requestChooseView);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Persists the current selection. It writes the name, favorite flag and favId to preferences,
	 * then replaces the channel table and MainActivity.mChannelList with the selected channels in
	 * camera-then-channel order. favId is 0 for selections that are not favorites.
	 */
	private void saveChannelInfo(int favId) {
		Log.i("testlog", "[updateChannelInfo]--name = " + favoriteName
				+ ", isFva = " + isFavorite + ", favId = " + favId);
		SharedPreferences channelinfopref = this.getSharedPreferences(
				"channelinfo pref", MODE_PRIVATE);
		Editor edit = channelinfopref.edit();
		edit.putBoolean("first", false);
		edit.putString("name", favoriteName);
		edit.putBoolean("fav", isFavorite);
		edit.putInt("favId", favId);
		edit.apply();

		DatabaseManager manager = new DatabaseManager(this);
		// The table is emptied first so it holds only this selection, never leftovers from the
		// previous one.
		manager.deleteTableChannel();
		// Clearing is safe here because buildChannelLists already copied the old flags. The
		// objects added below are the same instances held in channelLists.
		MainActivity.mChannelList.clear();
		// Monitor indexes count up from 0 in the same order that buildFavoriteJson uses. For
		// example, camera 0 channel 1 and camera 1 channel 0 become monitors 0 and 1.
		int mi = 0;
		for (int i = 0; i < channelLists.size(); i++) {
			List<ChannelInfo> list = channelLists.get(i);
			for (ChannelInfo channelInfo : list) {
				if (channelInfo.select == true) {
					manager.addChannel(channelInfo.getUID(), channelInfo.getChannelName(), channelInfo.getChannelIndex(), mi);
					channelInfo.setMonitorIndex(mi);
					MainActivity.mChannelList.add(channelInfo);
					mi++;
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(TAG, "[onActivityResult]-requestCode = " + requestCode);
		if (requestCode == requestNameFavorite
				&& resultCode == Activity.RESULT_OK) {
			// Assumes a RESULT_OK reply always carries an Intent with extras.
			Bundle extras = data.getExtras();
			String name = extras.getString("name", "");
			// Naming a favorite fixes view mode 1, while the choose-view flow takes the mode from
			// the "index" extra.
			int viewMode = 1;
			isFavorite = true;
			favoriteName = name;

			Log.i(TAG, "---1---" + viewMode);
			String fav = buildFavoriteJson(name, viewMode);
			String email = this.getSharedPreferences("Login Email",
					Context.MODE_PRIVATE).getString("email", null);
			// CreateFavoriteTask reads these by position: email, name, view mode as a string, and
			// the JSON body. email is null if no login email is stored.
			new CreateFavoriteTask().execute(new String[] { email, name, Integer.toString(viewMode), fav });

		} else if (requestCode == requestChooseView
				&& resultCode == Activity.RESULT_OK) {
			Bundle extras = data.getExtras();
			String name = extras.getString("name", "");
			int viewMode = extras.getInt("index");
			isFavorite = true;
			favoriteName = name;

			Log.i(TAG, "---3---" + viewMode);
			SharedPreferences channelinfopref = this.getSharedPreferences("channelinfo pref", MODE_PRIVATE);
			// The view index is stored before the server call, so it stays even if creation fails.
			channelinfopref.edit().putInt("fav_index", viewMode).apply();
			String fav = buildFavoriteJson(name, viewMode);
			String email = this.getSharedPreferences("Login Email",
					Context.MODE_PRIVATE).getString("email", null);
			new CreateFavoriteTask().execute(new String[] { email, name, Integer.toString(viewMode), fav });
		}
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground runs on a worker
	 * thread. The network call therefore never blocks the UI, and the result handling may touch
	 * views.
	 */
	private class CreateFavoriteTask extends AsyncTask {
		/**
		 * These shadow the activity's fields. createFavorite sets them in the background, and
		 * handleCreateResult reads them after the call returns.
		 */
		private String favoriteName;
		private int viewMode;

		@Override
		protected void onPreExecute() {
			openLoading();
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return createFavorite((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleCreateResult((String) result);
		}

		protected String createFavorite(String... params) {
			favoriteName = String.valueOf(params[1]);
			// Safe to parse, because the caller built this value with Integer.toString.
			viewMode = Integer.parseInt(params[2]);
			return VSaaS_JSON_API.FavoriteAPI_Create(String.valueOf(params[0]),
					String.valueOf(params[1]), String.valueOf(params[2]),
					params[3]);
		}

		protected void handleCreateResult(String res) {
			closeLoading();

			// Stays 0 when the reply is null, is not JSON, has no "code", has a code other than
			// 200, or lacks "favId" (getInt then throws and is caught).
			int favId = 0;
			Log.i(TAG, "CreateFavTask: res=" + res);
			if (res != null) {
				try {
					JSONObject jobj = new JSONObject(res);
					if (jobj.has("code")) {
						if (jobj.getInt("code") == 200) {
							favId = jobj.getInt("favId");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// the server did not create it: nothing is kept, and Done can be tapped again
			if (favId == 0) {
				Toast.makeText(ChooseChannelActivity.this, R.string.txt_network_error, Toast.LENGTH_SHORT).show();
				return;
			}

			// Built from the current select flags in the same order as the JSON that was sent, so
			// the local favorite matches the server copy.
			FavoriteInfo info = new FavoriteInfo(favoriteName, viewMode);
			for (int i = 0; i < channelLists.size(); i++) {
				List<ChannelInfo> list = channelLists.get(i);
				for (ChannelInfo channelInfo : list) {
					if (channelInfo.select == true) {
						info.channelInfo.add(channelInfo);
					}
				}
			}
			FavoriteActivity.mFavoriteList.add(info);

			// Saving with the server's favId records in preferences which favorite is now active.
			saveChannelInfo(favId);
			setResult(MainActivity.RESULT_CODE_CHOOSE);
			finish();
		}
	}

	/**
	 * One row per entry in MainActivity.DeviceList. The same position indexes CameraList and
	 * channelLists, so all three must stay parallel.
	 */
	private class DeviceAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Context context;

		public DeviceAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public int getCount() {
			return MainActivity.DeviceList.size();
		}

		@Override
		public Object getItem(int position) {
			return MainActivity.DeviceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is built on every call and convertView is ignored, so each refresh gets
			// fresh views and listeners.
			View mView = null;
			final DeviceInfo info = MainActivity.DeviceList.get(position);
			MyCamera camera = MainActivity.CameraList.get(position);
			if (info != null && camera != null) {
				mView = new RelativeLayout(context);
				ChannelViewHolder mHolder = new ChannelViewHolder();
				View mDevView = inflater.inflate(R.layout.view_chooselitem,
						null);
				mDevView.setPadding(8, 8, 8, 8);
				((ViewGroup) mView).addView(mDevView);
				mHolder.nameText = (TextView) mView.findViewById(R.id.btn_dev);
				mHolder.selectImage = (ImageView) mView
						.findViewById(R.id.iv_select);
				mHolder.channelGrid = (GridView) mView
						.findViewById(R.id.chGridview);

				if (mHolder != null) {
					mHolder.nameText.setText(info.NickName);

					// The switch shows on when any channel of the camera is selected. That state
					// goes to the mode 0 listener, so a tap clears all channels if any is on and
					// selects all otherwise.
					boolean selected = false;
					List<ChannelInfo> list = channelLists.get(position);
					for (ChannelInfo channelInfo : list) {
						if (channelInfo.select == true) {
							selected = true;
							mHolder.selectImage
									.setBackgroundResource(R.drawable.btn_switch_on);
							break;
						}
					}
					if (!selected) {
						mHolder.selectImage
								.setBackgroundResource(R.drawable.btn_switch_off);
					}
					mHolder.selectImage
							.setOnClickListener(new ChannelClickListener(0,
									position, mHolder.selectImage, selected));

					// Each row gets its own grid adapter, bound to this camera's position.
					ChannelAdapter adapter = new ChannelAdapter(
							ChooseChannelActivity.this, position);
					mHolder.channelGrid.setAdapter(adapter);
				}
			}
			return mView;
		}

	}

	public class ChannelAdapter extends BaseAdapter {

		private int deviceIndex;
		private LayoutInflater inflater;

		public ChannelAdapter(Context context, int position) {
			inflater = LayoutInflater.from(context);
			this.deviceIndex = position;
		}

		@Override
		public int getCount() {
			// Cell count is the number of channels built for this camera.
			return channelLists.get(deviceIndex).size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View mView = null;
			final ChannelInfo info = channelLists.get(deviceIndex)
					.get(position);
			if (info != null) {
				ChannelViewHolder mHolder = null;
				// Recycled cells keep their holder in the view tag, so findViewById runs only when
				// a cell is first inflated.
				if (convertView == null) {
					mHolder = new ChannelViewHolder();
					convertView = inflater.inflate(R.layout.view_channelitem,
							null);
					mHolder.nameText = (TextView) convertView
							.findViewById(R.id.btn_dev);
					mHolder.selectButton = (ImageButton) convertView
							.findViewById(R.id.btn_select);
					mHolder.itemLayout = (RelativeLayout) convertView
							.findViewById(R.id.itemLayout);
					convertView.setTag(mHolder);
				} else {
					mHolder = (ChannelViewHolder) convertView.getTag();
				}
				mView = convertView;
				if (mHolder != null) {
					mHolder.nameText.setText(info.ChannelName);

					Log.i(TAG, "[ChannelAdapter]--ChannelSelect = "
							+ info.select + ", ChannelName = "
							+ info.ChannelName + ", Position = " + deviceIndex);
					// Both branches keep the button visible; only the drawable shows the state.
					if (info.select) {
						mHolder.selectButton.setVisibility(View.VISIBLE);
						mHolder.selectButton
								.setBackgroundResource(R.drawable.btn_select_h);
					} else {
						mHolder.selectButton.setVisibility(View.VISIBLE);
						mHolder.selectButton
								.setBackgroundResource(R.drawable.btn_select_n);
					}
					// Clicking anywhere in the cell toggles this channel through the mode 1
					// listener.
					mHolder.itemLayout.setOnClickListener(new ChannelClickListener(
							1, deviceIndex, position, mHolder.selectButton));
				}
			}
			return mView;
		}

	}

	// mode 0 toggles every channel of a device, mode 1 toggles a single channel
	private class ChannelClickListener implements OnClickListener {

		int mode;
		int deviceIndex;
		int channelIndex;
		boolean selected;
		ImageButton selectButton;
		ImageView switchImage;

		/**
		 * Mode 1 form: it needs the channel position and the button to restyle at once.
		 */
		private ChannelClickListener(int mode, int devIndex,
				int chIndex, ImageButton sButton) {
			this.mode = mode;
			this.deviceIndex = devIndex;
			this.channelIndex = chIndex;
			this.selectButton = sButton;
		}

		/**
		 * Mode 0 form: selected is the row state captured when the row was drawn.
		 */
		private ChannelClickListener(int mode, int devIndex, ImageView sButton,
				boolean sel) {
			this.mode = mode;
			this.deviceIndex = devIndex;
			this.switchImage = sButton;
			this.selected = sel;
		}

		@Override
		public void onClick(View v) {
			switch (mode) {
			case 0:
				// Because notifyDataSetChanged below rebuilds the rows with new listeners, the
				// next tap sees the updated state rather than this stale copy.
				if (selected == true) {
					List<ChannelInfo> list = channelLists.get(deviceIndex);
					Iterator it = list.iterator();
					while (it.hasNext()) {
						ChannelInfo channelInfo = (ChannelInfo) it.next();
						channelInfo.select = false;
					}
				} else {
					List<ChannelInfo> list = channelLists.get(deviceIndex);
					Iterator it = list.iterator();
					while (it.hasNext()) {
						ChannelInfo channelInfo = (ChannelInfo) it.next();
						channelInfo.select = true;
					}
				}
				break;
			case 1:
				// Updates the model and the button straight away, then the refresh below redraws
				// the device's switch.
				if (channelLists.get(deviceIndex).get(channelIndex).select == true) {
					channelLists.get(deviceIndex).get(channelIndex).select = false;
					selectButton.setVisibility(View.VISIBLE);
					selectButton.setBackgroundResource(R.drawable.btn_select_n);

					Log.i(TAG, "[OnClickSelect]-select no");
				} else {
					channelLists.get(deviceIndex).get(channelIndex).select = true;
					selectButton.setVisibility(View.VISIBLE);
					selectButton.setBackgroundResource(R.drawable.btn_select_h);
					Log.i(TAG, "[OnClickSelect]-select yes");
				}
				break;
			}
			if (deviceAdapter != null)
				deviceAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Encodes the favorite as an object holding favName, viewMode and a channelInfo array. Each
	 * entry carries uid, devName, a fixed account "admin", password, channel and a monitorIndex
	 * counted from 0 in the same order as saveChannelInfo. A JSONException is only logged.
	 */
	private String buildFavoriteJson(String name, int viewmode) {
		JSONStringer jsonStringer = new JSONStringer();
		try {
			jsonStringer.object().key("favName").value(name).key("viewMode")
					.value(viewmode);
			jsonStringer.key("channelInfo").array();

			int mi = 0;
			for (int i = 0; i < channelLists.size(); i++) {
				List<ChannelInfo> list = channelLists.get(i);
				for (ChannelInfo channelInfo : list) {
					if (channelInfo.select == true) {
						jsonStringer.object().key("uid")
								.value(channelInfo.getUID()).key("devName")
								.value(channelInfo.NickName).key("account")
								.value("admin").key("password")
								.value(channelInfo.Password).key("channel")
								.value(channelInfo.getChannelIndex())
								.key("monitorIndex").value(mi).endObject();
						mi++;
					}
				}
			}

			jsonStringer.endArray().endObject();
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		return jsonStringer.toString();
	}

	/**
	 * Reads the whole favorites file in 1024-byte chunks into favoriteFileContent, decoded as
	 * UTF-8. If the file is missing or reading fails, the field keeps its previous value.
	 */
	public void readFavoriteFile() {
		FileInputStream inputStream = null;
		int length = 1024;
		byte[] temp = new byte[length];
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int len;
		try {
			inputStream = openFileInput(FavoriteActivity.FAVORITE_NAME);
			while ((len = inputStream.read(temp)) != -1) {
				bos.write(temp, 0, len);
			}
			favoriteFileContent = new String(bos.toByteArray(), "UTF-8");
			bos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Replaces the favorites file with content encoded as UTF-8, because MODE_PRIVATE truncates an
	 * existing file. Errors are only logged.
	 */
	public void saveFavortieFile(String content) {
		FileOutputStream outputStream = null;
		try {
			outputStream = openFileOutput(
					FavoriteActivity.FAVORITE_NAME, Context.MODE_PRIVATE);
			outputStream.write(content.getBytes("UTF-8"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Posting to the handler lets this be called from any thread. The dialog is shown only if it
	 * is not already showing, so repeat calls do not stack.
	 */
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

	/**
	 * Also posted to the handler, so it can run after the caller has already called finish. Errors
	 * from dismissing are caught and logged.
	 */
	public void closeLoading() {
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						if (loading != null && loading.isShowing()) {
							loading.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
}
