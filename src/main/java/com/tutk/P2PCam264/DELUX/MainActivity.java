/*
 * Runs the home screen of a camera client: it signs the user in, fetches the account's cameras
 * from a cloud API (or, when that returns nothing, from a per-account file), opens a peer-to-peer
 * session to each and shows their channels as pages in a ViewPager sized by the chosen grid mode.
 * Device state lives in static lists shared with other screens: CameraList and DeviceList are
 * filled in pairs whose entries share a UUID, and mChannelList holds database channel rows
 * filtered to loaded devices. Camera callbacks become Handler messages that update connection
 * status, run a single reconnect thread and store channel names and counts. Downloading, parsing
 * devices, reading channels and then calling updateView must happen in that order, and onDestroy
 * saves the device list, disconnects every camera and ends the process.
 */
package com.tutk.P2PCam264.DELUX;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import talvevik.DatabaseManager;
import talvevik.HttpGetTool;
import talvevik.ThreadTPNS;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.P2PCam264.DELUX.about.AboutActivity;
import com.tutk.P2PCam264.DELUX.account.AccountInfoActivity;
import com.tutk.P2PCam264.DELUX.account.LoginActivity;
import com.tutk.P2PCam264.DELUX.account.VSaaS_JSON_API;
import com.tutk.P2PCam264.DELUX.devicelist.DeviceListActivity;
import com.tutk.P2PCam264.DELUX.favorites.ChooseChannelActivity;
import com.tutk.P2PCam264.DELUX.favorites.ChooseViewActivity;
import com.tutk.P2PCam264.DELUX.favorites.FavoriteActivity;
import com.tutk.P2PCam264.DELUX.notification.NotificationActivity;
import com.tutk.P2PCam264.DELUX.playback.EventSettingActivity;
import com.tutk.P2PCam264.object.CameraAllChannel;
import com.tutk.P2PCam264.object.ChannelInfo;
import com.tutk.P2PCam264.object.ChannelName;
import com.tutk.P2PCam264.object.DeviceInfo;
import com.tutk.P2PCam264.object.MyCamera;
import com.tutk.P2PCam264.receiver.BaseFragmentActivity;
import com.tutk.customized.command.CustomCommand;
import com.tutk.dialog.CustomedProgressDialog;
import com.tutk.utils.SPUtil;
import com.tutk.widget.CirclePageIndicator;
import com.wwm.nightowlx.R;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import push.MyFirebaseMessagingService;

/**
 * The activity is both the click listener for all its buttons and the IOTC listener registered on
 * each camera it creates, so every camera event arrives in the receive callbacks near the end of
 * the class.
 */
public class  MainActivity extends BaseFragmentActivity implements View.OnClickListener,IRegisterIOTCListener {
	private static final String TAG = MainActivity.class.getSimpleName();

	public static final int CAMERA_MAX_LIMITS					= 12;
	public static final int CLEAR_ALL							= -1;
	/**
	 * Suffix of the private file holding the offline device list; saveDevicesLocal and
	 * loadDevicesLocal both build the file name as account + "_" + this value, so the two stay
	 * matched per account.
	 */
	public static final String DEVICE_INFO						= "device_info";
	public static final int MODE_EVENT							= 0;
	public static final int MODE_GALLERY						= 1;

	// Request Code
	public static final int REQUEST_CODE_CAMERA_ADD				= 0;
	/**
	 * onActivityResult branches on these, but some of its tests compare the result code rather
	 * than the request code, so a child screen returning one of these numbers as its result also
	 * triggers the matching branch.
	 */
	public static final int REQUEST_CODE_CAMERA_VIEW			= 1;
	public static final int REQUEST_CODE_CAMERA_EDIT			= 2;
	public static final int REQUEST_CODE_LIVE					= 3;
	public static final int REQUEST_CODE_EVENT					= 4;
	public static final int REQUEST_CODE_ALERT					= 5;
	public static final int REQUEST_CODE_CAMERA_EDIT_DELETE_OK	= 6;

	public static final int REQUEST_CODE_LOGIN					= 7;
	public static final int REQUEST_CODE_ACCOUNT				= 8;
	public static final int REQUEST_CODE_CHOOSE					= 9;
	public static final int REQUEST_CODE_FAVORITE				= 10;

	// Result Code
	public static final int RESULT_CODE_CHOOSE					= 11;
	/**
	 * Result codes read back from child screens: RESULT_CODE_CHOOSE makes onActivityResult reload
	 * channels from the database before rebuilding, and RESULT_CODE_QUIT from the login screen
	 * finishes this activity.
	 */
	public static final int RESULT_CODE_EDIT					= 12;
	public static final int RESULT_CODE_QUIT					= 13;
	public static final int RESULT_CODE_WIFI					= 14;

	/**
	 * REQUEST_CODE_ABOUT is also the request code of the guide screen opened after the first
	 * login, and onActivityResult has no branch keyed on it.
	 */
	public static final int REQUEST_CODE_NOTIFY					= 15;
	public static final int REQUEST_CODE_ABOUT					= 16;

	/**
	 * Each value is both the number of channels per page in showChannelView and the integer stored
	 * under the "index" preference that loadPreferences maps back to a MyMode; for example the
	 * four-grid button stores 4, which reloads as VIEW_4 with four channels per page.
	 */
	public final int COUNT_VIEW_1	= 1;
	public final int COUNT_VIEW_2	= 2;
	public final int COUNT_VIEW_4	= 4;
	public final int COUNT_VIEW_6	= 6;
	public final int COUNT_VIEW_8	= 8;
	public final int COUNT_VIEW_9	= 9;
	public final int COUNT_VIEW_16	= 16;
	public final int DEFAULT_VIEW	= 1;


	/**
	 * Only VIEW_1, VIEW_2, VIEW_4, VIEW_6 and VIEW_9 have buttons on this screen; here VIEW_8 and
	 * VIEW_16 are set only by loadPreferences from a stored "index" of 8 or 16.
	 */
	public enum MyMode {
	    VIEW_1,
	    VIEW_2,
	    VIEW_4,
	    VIEW_6,
	    VIEW_8,
	    VIEW_9,
	    VIEW_16
	}

	private ImageView			starImage;
	private ImageButton			snapButton;
	private ImageButton			videoButton;
	private ImageButton 		liveButton;
	private ImageButton 		eventsButton;
	private ImageButton 		alertsButton;
	private ImageButton 		addButton;
	private ImageButton 		addDeviceButton;

	private RelativeLayout 		saveLayout;
	private RelativeLayout 		addLayout;
	private LinearLayout 		deviceLayout;
	private LinearLayout 		nonDeviceLayout;
	private RelativeLayout 		liveLayout;
	private RelativeLayout 		eventLayout;
	private RelativeLayout 		alertLayout;

	private LinearLayout 		viewsLayout;
	private ImageButton 		views1Button;
	private ImageButton 		views2Button;
	private ImageButton 		views4Button;
	private ImageButton 		views6Button;
	private ImageButton 		views9Button;
	private ImageButton			menuButton;

	private DrawerLayout 		drawerLayout;
	private Button				closeButton;
	private Button				deviceButton;
	private Button				viewButton;
	private Button				favorButton;
	private Button				accountButton;
	private Button				aboutButton;

	private TextView 			favoriteNameText;

    /**
     * Rewritten by loadPreferences on every updateView, so a mode change only sticks if the
     * "index" preference is written first, as applyViewMode does.
     */
    public MyMode mMode = MyMode.VIEW_1;
    /**
     * The page size to persist for the mode; each grid button and updateViewIcons overwrite it, so
     * its initial 4 is replaced before applyViewMode can store it.
     */
    private int viewIndex = 4;

	/**
	 * Filled from resources in checkLoginState; getGMTOffset reads it statically, so it stays null
	 * until that method has run at least once.
	 */
	public static String[] arrTimezone								= null;
	public static int nShowMessageCount								= 0;
	/**
	 * Live sessions, one per loaded device; each camera is added next to a DeviceInfo built with
	 * its UUID, and the handler finds both by that UUID.
	 */
	public static List<MyCamera> CameraList							= new ArrayList<MyCamera>();
    /**
     * One CameraAllChannel per loaded device UID; the channel-name reply case in the handler finds
     * its entry by UID and refills its name list.
     */
    public static ArrayList<CameraAllChannel> AllChannelArrayList	= new ArrayList<>();
	/**
	 * Synchronized wrapper; check_mapping_list copies it on a background thread while the main
	 * thread may clear or add devices.
	 */
	public static List<DeviceInfo> DeviceList						= Collections.synchronizedList(new ArrayList<DeviceInfo>());
    /**
     * UIDs that were in the device table before the last server refresh; parseJSONToDevice drops
     * each UID the server still returns and check_remove_list unmaps whatever is left. Example:
     * the table holds A and B, the server returns B, so only A is unmapped.
     */
    private static ArrayList<String> pendingUnmapUids 				= new ArrayList<>();
	public static boolean mStartShowWithoutIOCtrl					= false;
	/**
	 * Channel rows whose device is in DeviceList, rebuilt by getChannelInfo and split into pages
	 * by showChannelView according to each row's monitor index.
	 */
	public static ArrayList<ChannelInfo> mChannelList				= new ArrayList<>();

	/**
	 * Set only in checkLoginState; getChannelInfo tolerates null, while getUIDFromDatabase and
	 * parseJSONToDevice use it directly.
	 */
	public DatabaseManager manager;
	public String email;
	public String password;
	/**
	 * Created in checkLoginState; openLoading and closeLoading check it for null before touching
	 * the dialog.
	 */
	public CustomedProgressDialog loading = null;

	private SharedPreferences channelPrefs;
	private SharedPreferences loginPrefs;

	/**
	 * Loaded from the "first" preference (default true) by loadPreferences; while true, updateView
	 * shows the empty layout instead of channel pages.
	 */
	private boolean firstRun = true;
	private boolean initialized = false;
	private ArrayList<Boolean> channelSelections = new ArrayList<Boolean>();

	/**
	 * Holds the page most recently built by showChannelView; each new page replaces it.
	 */
	private MyFragment currentFragment		= null;
	private ViewPager channelPager;
	public MainActivity.ChannelPagerAdapter mAdapter;
	private CirclePageIndicator pageIndicator;
	/**
	 * Backing list of ChannelPagerAdapter; showChannelView clears and refills it, and takeSnapshot
	 * indexes it with currentPageIndex.
	 */
	private ArrayList<MyFragment> pageFragments = new ArrayList<MyFragment>();
	/**
	 * Changed only by onPageSelected and not reset when showChannelView rebuilds the pages, which
	 * is why takeSnapshot compares it with the list size before use.
	 */
	private int currentPageIndex			= 0;

	/**
	 * At most one reconnect runs at a time across all cameras: the disconnect and timeout cases
	 * start one only while this is null, and the connected case stops it and clears the field.
	 */
	private ReconnectThread reconnectThread = null;

	/**
	 * Set just before a ReconnectThread starts; the thread waits until more than 5000 ms have
	 * passed since this moment.
	 */
	public long startTime					= 0;

    /**
     * Builds the views first, then either opens the live view for a tapped notification or runs
     * the sign-in check that leads to the device download. The notification path skips
     * checkLoginState, so manager, loading, loginPrefs and arrTimezone are not set by this call.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Paired with MyCamera.uninit in exitApp and run before any camera is created by the steps
        // below.
        MyCamera.init(this);

        initViews();
		initDrawerViews();

    	Bundle bundle = getIntent().getExtras();

		// Only an "action" extra equal to "notification", compared without case, opens the live
		// view directly.
		if(bundle != null && "notification".equalsIgnoreCase(bundle.getString("action"))) {
			Log.i(TAG, "onCreate action=" + bundle.getString("action"));
			openLiveView(getIntent().getExtras());
		}else{
			checkLoginState();
		}

		// channelPrefs is already set when checkLoginState ran; this check covers the notification
		// path.
		if(channelPrefs == null){
			channelPrefs = getSharedPreferences("channelinfo pref", Context.MODE_PRIVATE);
		}
		boolean isFav = channelPrefs.getBoolean("fav", false);
		// With a favorite active its saved grid size replaces "index", so the next loadPreferences
		// opens in the favorite's mode; onDestroy resets "index" to 1 only when no favorite is
		// set.
		if(isFav){
			int modeIndex = channelPrefs.getInt("fav_index", 1);
			Log.i(TAG, "[onCreate]-isFav = " + isFav + ", modeIndex = " + modeIndex);
			channelPrefs.edit().putInt("index", modeIndex).apply();
		}
    }

	/**
	 * Handles a new intent for the running activity. The "logout" flag defaults to true when never
	 * written, and while it is true the login screen opens instead of any notification target.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.i(TAG, "onNewIntent" );

		boolean isLogout = (Boolean) SPUtil.get(this, "logout", true);
		Log.i(TAG, "isLogout = " + isLogout );

		if(isLogout){
			openLoginActivity(false);
		}else{
			Bundle bundle = intent.getExtras();
			Log.i(TAG, "[onNewIntent]-bundle = " + bundle );
			if(bundle != null && "notification".equalsIgnoreCase(bundle.getString("action"))) {
				Log.i(TAG, "onNewIntent action=" + bundle.getString("action"));
				openLiveView(bundle);
			}
		}
	}

    /**
     * Prepares the loader, database helper, timezone list and preference files, then either asks
     * for login or starts the device download. Login is required when the stored email or password
     * is missing, or when the boolean stored under the email itself is true. Example: a saved
     * email whose flag is true opens the login screen even though a password is stored.
     */
    private void checkLoginState(){
    	loading = new CustomedProgressDialog(MainActivity.this);
		manager = new DatabaseManager(this);
    	arrTimezone = getResources().getStringArray(R.array.arr_timezone);
		channelPrefs = getSharedPreferences("channelinfo pref", Context.MODE_PRIVATE);
		loginPrefs = getSharedPreferences("Login Email", Context.MODE_PRIVATE);

		email = loginPrefs.getString("email", null);
		password = loginPrefs.getString("password", null);

		boolean reset = false;
		if(!TextUtils.isEmpty(email)){
			reset = loginPrefs.getBoolean(email, false);
		}
		Log.i(TAG, "email=" + email + ", hasPassword=" + (password != null) + ", reset=" + reset);

		if(email == null || password == null || reset){
			openLoginActivity(false);
		}else{
			startDeviceDownload();
		}
    }

    /**
     * Shows the guide with back disabled under REQUEST_CODE_ABOUT, so its result is not handled by
     * request code.
     */
    private void openGuideActivity(){
    	Intent intent = new Intent(this, GuideActivity.class);
    	Bundle mExtras = new Bundle();
    	mExtras.putBoolean("allowBack", false);
		intent.putExtras(mExtras);
    	startActivityForResult(intent, REQUEST_CODE_ABOUT);
    }

    /**
     * Passes the current credentials under "email" and "passWord"; isSecondary is true only when
     * DeviceGetTask got code -1 from the server. The result returns under REQUEST_CODE_LOGIN,
     * where "email" and "password" are read back.
     */
    private void openLoginActivity(boolean isSecondary){
    	Bundle mExtras = new Bundle();
    	mExtras.putBoolean("login", isSecondary);
		mExtras.putString("email", email);
		mExtras.putString("passWord", password);
    	Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtras(mExtras);
    	startActivityForResult(intent, REQUEST_CODE_LOGIN);
    }

    /**
     * Opens the live screen for the camera named in a push notification's extras, connecting a
     * temporary camera when nothing is loaded yet.
     */
    private void openLiveView(Bundle bundle){
		String device_name = bundle.getString("name", "");
		String device_uid = bundle.getString("dev_uid", "");
		String view_acc = bundle.getString("view_acc", "");
		String view_pwd = bundle.getString("view_pwd", "");
		String event = bundle.getString("event", "");
		Log.i(TAG, "[toLiveView]-event = " + event);
		// The first two characters of the event string give the channel when the string is longer
		// than two characters: "05..." gives 5, while "05" alone leaves 0. Leading characters that
		// are not an integer make Integer.valueOf throw.
		int channel_index = 0;
		if(event.length() > 2){
			channel_index = Integer.valueOf(event.substring(0, 2));
		}
		DeviceInfo tempDevice = null;
		// With no devices loaded, as on a cold start from a notification, a temporary camera is
		// built from the extras, connected and queried, and added to both lists so the handler and
		// the live screen can find it by UUID.
		if(CameraList.size() == 0 && DeviceList.size() == 0){
			MyCamera camera = new MyCamera(device_name, device_uid, view_acc, view_pwd);
			tempDevice = new DeviceInfo(0, camera.getUUID(), device_name, device_uid, "admin", view_pwd, "", 3, 0,null, 0, false, false);
			camera.registerIOTCListener(MainActivity.this);
			camera.connect(device_uid);
			camera.start(0, "admin", view_pwd);
			camera.sendIOCtrl(0, 808,
					AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
			camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ,
					AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
			camera.sendIOCtrl(0, 810,
					AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
			CameraList.add(camera);
			DeviceList.add(tempDevice);
		}else{
			// Otherwise the device must already be loaded; UIDs are compared without case, and an
			// unknown UID ends the method without opening anything.
			for (DeviceInfo device : DeviceList) {
				if(device != null && device.UID.equalsIgnoreCase(device_uid)) {
					tempDevice = device;
					break;
				}
			}
			if (tempDevice == null) {
				// the alert's camera is not among the devices loaded
				return;
			}
		}

		// The live screen receives the stored device's identity and credentials rather than the
		// notification's, except for push_device_name, which keeps the notification's name.
		Bundle bundle_camera = new Bundle();
		bundle_camera.putString("dev_uid", tempDevice.UID);
		bundle_camera.putString("dev_uuid", tempDevice.UUID);
		bundle_camera.putString("dev_nickname", tempDevice.NickName);
		bundle_camera.putString("conn_status", tempDevice.Status);
		bundle_camera.putString("view_acc", tempDevice.View_Account);
		bundle_camera.putString("view_pwd", tempDevice.View_Password);
		bundle_camera.putInt("camera_channel", channel_index);
		bundle_camera.putBoolean("mOpenMore", false);
		bundle_camera.putString("push_device_name", device_name);
		Intent intent = new Intent();
		intent.putExtras(bundle_camera);
		intent.setClass(MainActivity.this, LiveViewActivity.class);
		startActivityForResult(intent, REQUEST_CODE_CAMERA_VIEW);
	}

    /**
     * Its result is handled by the RESULT_CODE_CHOOSE or REQUEST_CODE_CHOOSE branches of
     * onActivityResult.
     */
    private void openChooseChannel(){
    	Intent intent = new Intent();
    	intent.setClass(this, ChooseChannelActivity.class);
		startActivityForResult(intent, REQUEST_CODE_CHOOSE);
    }

	/**
	 * Tells the device list which entry matches the name shown in the title bar, with pos left at
	 * 0 when no nickname matches; action is "add" from the add button and empty from the drawer.
	 */
	private void openDeviceList(String action){
		Bundle bundle = new Bundle();
		bundle.putString("type", action);

		int pos = 0;
		for (int i = 0; i< DeviceList.size();i++){
			DeviceInfo device = DeviceList.get(i);
			if(favoriteNameText.getText().equals(device.NickName)){
				pos = i;
				break;
			}
		}
		bundle.putInt("pos", pos);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(MainActivity.this, DeviceListActivity.class);
		startActivityForResult(intent, REQUEST_CODE_CAMERA_ADD);
	}

    /**
     * Order matters: saveDevicesLocal reads CameraList before disconnectAllCameras empties it, and
     * exitApp then kills the process, so nothing after it runs.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
		// channelPrefs is set on every path before this point, by onCreate at the latest.
		boolean isFav = channelPrefs.getBoolean("fav", false);
		if(!isFav){
			getSharedPreferences("channelinfo pref", Context.MODE_PRIVATE).edit().putInt("index", 1).apply();
		}
        Log.e(TAG, "[onDestroy]" + isFav);
		saveDevicesLocal(email);
		disconnectAllCameras();
		exitApp();
    }

	/**
	 * Single dispatcher for the buttons and layouts wired in initViews and initDrawerViews; ids
	 * without a case here, such as the video and live buttons, do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_exit:
				finish();
				break;
			case R.id.bar_snap:
				Log.i("AAA", "indexPage = " + currentPageIndex );
				// Saving snapshots needs storage permission; when it is missing the request goes
				// out with code 102 and onRequestPermissionsResult retries the snapshot once it is
				// granted.
				if(getPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 102)){
					takeSnapshot();
				}
				break;
			case R.id.btn_events:
			case R.id.eventLayout:
				toEventActivity();
				break;
			case R.id.btn_alerts:
			case R.id.alertLayout:
				openNotificationActivity();
				break;
			case R.id.bar_btn:
				drawerLayout.openDrawer(Gravity.START);
				break;
			case R.id.btn_close:
				drawerLayout.closeDrawer(Gravity.START);
				break;
			case R.id.btn_add:
			case R.id.addLayout:
				openChooseChannel();
				break;
			case R.id.btn_add_dev:
				openDeviceList("add");
				break;
			case R.id.btn_device:
				drawerLayout.closeDrawer(Gravity.START);
				openDeviceList("");
				break;
			// Each grid button sets mode and page size together; applyViewMode then stores the
			// size and rebuilds, and updateView reads the mode back from that stored size.
			case R.id.ib_views_1:
				mMode = MyMode.VIEW_1;
				viewIndex = COUNT_VIEW_1;
				applyViewMode();
				break;
			case R.id.ib_views_2:
				mMode = MyMode.VIEW_2;
				viewIndex = COUNT_VIEW_2;
				applyViewMode();
				break;
			case R.id.ib_views_4:
				mMode = MyMode.VIEW_4;
				viewIndex = COUNT_VIEW_4;
				applyViewMode();
				break;
			case R.id.ib_views_6:
				mMode = MyMode.VIEW_6;
				viewIndex = COUNT_VIEW_6;
				applyViewMode();
				break;
			case R.id.ib_views_9:
				mMode = MyMode.VIEW_9;
				viewIndex = COUNT_VIEW_9;
				applyViewMode();
				break;
			// The chooser receives the mode name, for example "VIEW_4", and its result returns
			// under REQUEST_CODE_CHOOSE.
			case R.id.btn_view:
				drawerLayout.closeDrawer(Gravity.START);
				Intent intent = new Intent(MainActivity.this, ChooseViewActivity.class);
	    		Bundle mExtras = new Bundle();
				mExtras.putString("mode", mMode.toString());
		    	intent.putExtras(mExtras);
		    	startActivityForResult(intent, REQUEST_CODE_CHOOSE);
				break;
			case R.id.btn_favor:
				drawerLayout.closeDrawer(Gravity.START);
				Intent favorIntent = new Intent(MainActivity.this, FavoriteActivity.class);
				startActivityForResult(favorIntent, REQUEST_CODE_FAVORITE);
				break;
			case R.id.btn_account:
				drawerLayout.closeDrawer(Gravity.START);
				Intent accountIntent = new Intent(MainActivity.this, AccountInfoActivity.class);
				startActivityForResult(accountIntent, REQUEST_CODE_ACCOUNT);
				break;

			case R.id.btn_about:
				drawerLayout.closeDrawer(Gravity.START);
				Intent aboutIntent = new Intent(MainActivity.this, AboutActivity.class);
				startActivityForResult(aboutIntent, REQUEST_CODE_ABOUT);
				break;
		}
	}

	/**
	 * Snapshots every channel on the visible page; a true result from the page sends message 98,
	 * which shows the saved hint for 1.5 s. With no page at currentPageIndex, for example before
	 * any page was built, a toast is shown instead.
	 */
	private void takeSnapshot(){
		if(currentPageIndex < pageFragments.size()){
			if(pageFragments.get(currentPageIndex).snapShotAllChannel()){
				handler.sendEmptyMessage(98);
			}
		}else{
			Toast.makeText(MainActivity.this, getResources().getText(R.string.tips_snapshot_before), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns true only when the permission is already granted; otherwise it starts the system
	 * request and returns false, leaving the follow-up to onRequestPermissionsResult. context must
	 * be an Activity, since it is cast for the request.
	 */
	public static boolean getPermission(Context context, String permission, int RequestPermissionCode) {
		boolean result = true;
		if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, RequestPermissionCode);
			result = false;
		}
		return result;
	}

	/**
	 * Only request code 102 is handled; an empty grantResults array, which Android delivers when
	 * the request is interrupted, is ignored.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if(grantResults.length > 0){
			switch (requestCode) {
				case 102:
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						takeSnapshot();
					}
					break;
			}
		}
	}

	/**
	 * Stores viewIndex as "index" before updateView, because updateView calls loadPreferences,
	 * which would otherwise restore the previously stored mode.
	 */
	private void applyViewMode(){
		Log.i(TAG, "[chooseViews]-VIEW_MODE_INDEX = " + viewIndex + ", mode = " + mMode.toString());
		getSharedPreferences("channelinfo pref", Context.MODE_PRIVATE).edit().putInt("index", viewIndex).apply();
		updateView();
	}


	/**
	 * Rebuilds the pager pages for the current mode. Each channel goes to bucket
	 * floor(monitorIndex / N) with N the page size; in VIEW_4, monitor index 5 lands in bucket 1
	 * because it is not below 4 but is below 8. Page 0 is always built, and page k is built when
	 * bucket k-1 is exactly full or any later bucket holds a channel, so a full last page is
	 * followed by an empty one.
	 */
	public void showChannelView(){
		// the pages replaced here stop listening to the shared cameras
		for (MyFragment page : pageFragments) {
			for (MyCamera camera : CameraList) {
				camera.unregisterIOTCListener(page);
			}
		}
		pageFragments.clear();

		switch (mMode) {
			case VIEW_1:
				ArrayList<ChannelInfo> arrayList0 = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList1 = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList2 = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList3 = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList4 = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList5 = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList6 = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList7 = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList8 = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList9 = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList10 = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList11 = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList12 = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList13 = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList14 = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList15 = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList16 = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList17 = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList18 = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList19 = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList20 = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList21 = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList22 = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList23 = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList24 = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList25 = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList26 = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList27 = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList28 = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList29 = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList30 = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList31 = new ArrayList<>();
				// Channels with a monitor index of 32 or more have no bucket in this mode and are
				// left out; negative indexes fall into bucket 0.
				for (ChannelInfo channelInfo : mChannelList){
					if(channelInfo.getMonitorIndex() < COUNT_VIEW_1 * 1){
						arrayList0.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_1 * 2){
						arrayList1.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_1 * 3){
						arrayList2.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_1 * 4){
						arrayList3.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_1 * 5){
						arrayList4.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_1 * 6){
						arrayList5.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_1 * 7){
						arrayList6.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_1 * 8){
						arrayList7.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_1 * 9){
						arrayList8.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_1 * 10){
						arrayList9.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_1 * 11){
						arrayList10.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_1 * 12){
						arrayList11.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_1 * 13){
						arrayList12.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_1 * 14){
						arrayList13.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_1 * 15){
						arrayList14.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_1 * 16){
						arrayList15.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_1 * 17){
						arrayList16.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_1 * 18){
						arrayList17.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_1 * 19){
						arrayList18.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_1 * 20){
						arrayList19.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_1 * 21){
						arrayList20.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_1 * 22){
						arrayList21.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_1 * 23){
						arrayList22.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_1 * 24){
						arrayList23.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_1 * 25){
						arrayList24.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_1 * 26){
						arrayList25.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_1 * 27){
						arrayList26.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_1 * 28){
						arrayList27.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_1 * 29){
						arrayList28.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_1 * 30){
						arrayList29.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_1 * 31){
						arrayList30.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_1 * 32){
						arrayList31.add(channelInfo);
					}
				}

				// The add area shows only when the first page is exactly full; a bucket holding
				// more than N channels, as when two channels share monitor 0, counts as not full.
				if(arrayList0.size() == 1){
					addLayout.setVisibility(View.VISIBLE);
				}else{
					addLayout.setVisibility(View.GONE);
				}
				// After the list come the page number, the page size three times, then a number
				// and a flag that differ by mode: 1 and true here and in VIEW_2, 2 and true in
				// VIEW_4, 3 and false in VIEW_6, 4 and false in VIEW_8, 3 and true in VIEW_9, 4
				// and true in VIEW_16.
				currentFragment = MyFragment.newInstance(arrayList0, 0, COUNT_VIEW_1, COUNT_VIEW_1, COUNT_VIEW_1, 1, true);
				pageFragments.add(currentFragment);

				// Page 1 exists if page 0 is exactly full or any of buckets 1 to 31 holds a
				// channel, and each later test drops one more bucket from the sum. Example:
				// channels at monitors 0 and 3 give pages 0 to 4, where pages 1 and 2 are empty
				// gaps, page 3 holds the channel and page 4 is empty because page 3 is full.
				if(arrayList0.size() == 1 || arrayList1.size() + arrayList2.size() + arrayList3.size() + arrayList4.size() + arrayList5.size() + arrayList6.size() + arrayList7.size() + arrayList8.size() + arrayList9.size()
						+ arrayList10.size() + arrayList11.size() + arrayList12.size() + arrayList13.size() + arrayList14.size() + arrayList15.size() + arrayList16.size() + arrayList17.size() + arrayList18.size() + arrayList19.size()
						+ arrayList20.size() + arrayList21.size() + arrayList22.size() + arrayList23.size() + arrayList24.size() + arrayList25.size() + arrayList26.size() + arrayList27.size() + arrayList28.size() + arrayList29.size()
						+ arrayList30.size() + arrayList31.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList1, 1, COUNT_VIEW_1, COUNT_VIEW_1, COUNT_VIEW_1, 1, true);
					pageFragments.add(currentFragment);
				}
				if(arrayList1.size() == 1 || arrayList2.size() + arrayList3.size() + arrayList4.size() + arrayList5.size() + arrayList6.size() + arrayList7.size() + arrayList8.size() + arrayList9.size()
						+ arrayList10.size() + arrayList11.size() + arrayList12.size() + arrayList13.size() + arrayList14.size() + arrayList15.size() + arrayList16.size() + arrayList17.size() + arrayList18.size() + arrayList19.size()
						+ arrayList20.size() + arrayList21.size() + arrayList22.size() + arrayList23.size() + arrayList24.size() + arrayList25.size() + arrayList26.size() + arrayList27.size() + arrayList28.size() + arrayList29.size()
						+ arrayList30.size() + arrayList31.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList2, 2, COUNT_VIEW_1, COUNT_VIEW_1, COUNT_VIEW_1, 1, true);
					pageFragments.add(currentFragment);
				}
				if(arrayList2.size() == 1 || arrayList3.size() + arrayList4.size() + arrayList5.size() + arrayList6.size() + arrayList7.size() + arrayList8.size() + arrayList9.size()
						+ arrayList10.size() + arrayList11.size() + arrayList12.size() + arrayList13.size() + arrayList14.size() + arrayList15.size() + arrayList16.size() + arrayList17.size() + arrayList18.size() + arrayList19.size()
						+ arrayList20.size() + arrayList21.size() + arrayList22.size() + arrayList23.size() + arrayList24.size() + arrayList25.size() + arrayList26.size() + arrayList27.size() + arrayList28.size() + arrayList29.size()
						+ arrayList30.size() + arrayList31.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList3, 3, COUNT_VIEW_1, COUNT_VIEW_1, COUNT_VIEW_1, 1, true);
					pageFragments.add(currentFragment);
				}
				if(arrayList3.size() == 1 || arrayList4.size() + arrayList5.size() + arrayList6.size() + arrayList7.size() + arrayList8.size() + arrayList9.size()
						+ arrayList10.size() + arrayList11.size() + arrayList12.size() + arrayList13.size() + arrayList14.size() + arrayList15.size() + arrayList16.size() + arrayList17.size() + arrayList18.size() + arrayList19.size()
						+ arrayList20.size() + arrayList21.size() + arrayList22.size() + arrayList23.size() + arrayList24.size() + arrayList25.size() + arrayList26.size() + arrayList27.size() + arrayList28.size() + arrayList29.size()
						+ arrayList30.size() + arrayList31.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList4, 4, COUNT_VIEW_1, COUNT_VIEW_1, COUNT_VIEW_1, 1, true);
					pageFragments.add(currentFragment);
				}
				if(arrayList4.size() == 1 || arrayList5.size() + arrayList6.size() + arrayList7.size() + arrayList8.size() + arrayList9.size() + arrayList10.size() + arrayList11.size() + arrayList12.size() + arrayList13.size() + arrayList14.size()
						+ arrayList15.size() + arrayList16.size() + arrayList17.size() + arrayList18.size() + arrayList19.size()
						+ arrayList20.size() + arrayList21.size() + arrayList22.size() + arrayList23.size() + arrayList24.size() + arrayList25.size() + arrayList26.size() + arrayList27.size() + arrayList28.size() + arrayList29.size()
						+ arrayList30.size() + arrayList31.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList5, 5, COUNT_VIEW_1, COUNT_VIEW_1, COUNT_VIEW_1, 1, true);
					pageFragments.add(currentFragment);
				}
				if(arrayList5.size() == 1 || arrayList6.size() + arrayList7.size() + arrayList8.size() + arrayList9.size() + arrayList10.size() + arrayList11.size() + arrayList12.size() + arrayList13.size() + arrayList14.size()
						+ arrayList15.size() + arrayList16.size() + arrayList17.size() + arrayList18.size() + arrayList19.size()
						+ arrayList20.size() + arrayList21.size() + arrayList22.size() + arrayList23.size() + arrayList24.size() + arrayList25.size() + arrayList26.size() + arrayList27.size() + arrayList28.size() + arrayList29.size()
						+ arrayList30.size() + arrayList31.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList6, 6, COUNT_VIEW_1, COUNT_VIEW_1, COUNT_VIEW_1, 1, true);
					pageFragments.add(currentFragment);
				}
				if(arrayList6.size() == 1 || arrayList7.size() + arrayList8.size() + arrayList9.size() + arrayList10.size() + arrayList11.size() + arrayList12.size() + arrayList13.size() + arrayList14.size()
						+ arrayList15.size() + arrayList16.size() + arrayList17.size() + arrayList18.size() + arrayList19.size()
						+ arrayList20.size() + arrayList21.size() + arrayList22.size() + arrayList23.size() + arrayList24.size() + arrayList25.size() + arrayList26.size() + arrayList27.size() + arrayList28.size() + arrayList29.size()
						+ arrayList30.size() + arrayList31.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList7, 7, COUNT_VIEW_1, COUNT_VIEW_1, COUNT_VIEW_1, 1, true);
					pageFragments.add(currentFragment);
				}
				if(arrayList7.size() == 1 || arrayList8.size() + arrayList9.size() + arrayList10.size() + arrayList11.size() + arrayList12.size() + arrayList13.size() + arrayList14.size()
						+ arrayList15.size() + arrayList16.size() + arrayList17.size() + arrayList18.size() + arrayList19.size()
						+ arrayList20.size() + arrayList21.size() + arrayList22.size() + arrayList23.size() + arrayList24.size() + arrayList25.size() + arrayList26.size() + arrayList27.size() + arrayList28.size() + arrayList29.size()
						+ arrayList30.size() + arrayList31.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList8, 8, COUNT_VIEW_1, COUNT_VIEW_1, COUNT_VIEW_1, 1, true);
					pageFragments.add(currentFragment);
				}
				if(arrayList8.size() == 1 || arrayList9.size() + arrayList10.size() + arrayList11.size() + arrayList12.size() + arrayList13.size() + arrayList14.size()
						+ arrayList15.size() + arrayList16.size() + arrayList17.size() + arrayList18.size() + arrayList19.size()
						+ arrayList20.size() + arrayList21.size() + arrayList22.size() + arrayList23.size() + arrayList24.size() + arrayList25.size() + arrayList26.size() + arrayList27.size() + arrayList28.size() + arrayList29.size()
						+ arrayList30.size() + arrayList31.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList9, 9, COUNT_VIEW_1, COUNT_VIEW_1, COUNT_VIEW_1, 1, true);
					pageFragments.add(currentFragment);
				}
				if(arrayList9.size() == 1 || arrayList10.size() + arrayList11.size() + arrayList12.size() + arrayList13.size() + arrayList14.size()
						+ arrayList15.size() + arrayList16.size() + arrayList17.size() + arrayList18.size() + arrayList19.size()
						+ arrayList20.size() + arrayList21.size() + arrayList22.size() + arrayList23.size() + arrayList24.size() + arrayList25.size() + arrayList26.size() + arrayList27.size() + arrayList28.size() + arrayList29.size()
						+ arrayList30.size() + arrayList31.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList10, 10, COUNT_VIEW_1, COUNT_VIEW_1, COUNT_VIEW_1, 1, true);
					pageFragments.add(currentFragment);
				}
				if(arrayList10.size() == 1 || arrayList11.size() + arrayList12.size() + arrayList13.size() + arrayList14.size()
						+ arrayList15.size() + arrayList16.size() + arrayList17.size() + arrayList18.size() + arrayList19.size()
						+ arrayList20.size() + arrayList21.size() + arrayList22.size() + arrayList23.size() + arrayList24.size() + arrayList25.size() + arrayList26.size() + arrayList27.size() + arrayList28.size() + arrayList29.size()
						+ arrayList30.size() + arrayList31.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList11, 11, COUNT_VIEW_1, COUNT_VIEW_1, COUNT_VIEW_1, 1, true);
					pageFragments.add(currentFragment);
				}
				if(arrayList11.size() == 1 || arrayList12.size() + arrayList13.size() + arrayList14.size()
						+ arrayList15.size() + arrayList16.size() + arrayList17.size() + arrayList18.size() + arrayList19.size()
						+ arrayList20.size() + arrayList21.size() + arrayList22.size() + arrayList23.size() + arrayList24.size() + arrayList25.size() + arrayList26.size() + arrayList27.size() + arrayList28.size() + arrayList29.size()
						+ arrayList30.size() + arrayList31.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList12, 12, COUNT_VIEW_1, COUNT_VIEW_1, COUNT_VIEW_1, 1, true);
					pageFragments.add(currentFragment);
				}
				if(arrayList12.size() == 1 || arrayList13.size() + arrayList14.size() + arrayList15.size() + arrayList16.size() + arrayList17.size() + arrayList18.size() + arrayList19.size()
						+ arrayList20.size() + arrayList21.size() + arrayList22.size() + arrayList23.size() + arrayList24.size() + arrayList25.size() + arrayList26.size() + arrayList27.size() + arrayList28.size() + arrayList29.size()
						+ arrayList30.size() + arrayList31.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList13, 13, COUNT_VIEW_1, COUNT_VIEW_1, COUNT_VIEW_1, 1, true);
					pageFragments.add(currentFragment);
				}
				if(arrayList13.size() == 1 || arrayList14.size() + arrayList15.size() + arrayList16.size() + arrayList17.size() + arrayList18.size() + arrayList19.size()
						+ arrayList20.size() + arrayList21.size() + arrayList22.size() + arrayList23.size() + arrayList24.size() + arrayList25.size() + arrayList26.size() + arrayList27.size() + arrayList28.size() + arrayList29.size()
						+ arrayList30.size() + arrayList31.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList14, 14, COUNT_VIEW_1, COUNT_VIEW_1, COUNT_VIEW_1, 1, true);
					pageFragments.add(currentFragment);
				}
				if(arrayList14.size() == 1 || arrayList15.size() + arrayList16.size() + arrayList17.size() + arrayList18.size() + arrayList19.size()
						+ arrayList20.size() + arrayList21.size() + arrayList22.size() + arrayList23.size() + arrayList24.size() + arrayList25.size() + arrayList26.size() + arrayList27.size() + arrayList28.size() + arrayList29.size()
						+ arrayList30.size() + arrayList31.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList15, 15, COUNT_VIEW_1, COUNT_VIEW_1, COUNT_VIEW_1, 1, true);
					pageFragments.add(currentFragment);
				}
				if(arrayList15.size() == 1 || arrayList16.size() + arrayList17.size() + arrayList18.size() + arrayList19.size()
						+ arrayList20.size() + arrayList21.size() + arrayList22.size() + arrayList23.size() + arrayList24.size() + arrayList25.size() + arrayList26.size() + arrayList27.size() + arrayList28.size() + arrayList29.size()
						+ arrayList30.size() + arrayList31.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList16, 16, COUNT_VIEW_1, COUNT_VIEW_1, COUNT_VIEW_1, 1, true);
					pageFragments.add(currentFragment);
				}
				if(arrayList16.size() == 1 || arrayList17.size() + arrayList18.size() + arrayList19.size()
						+ arrayList20.size() + arrayList21.size() + arrayList22.size() + arrayList23.size() + arrayList24.size() + arrayList25.size() + arrayList26.size() + arrayList27.size() + arrayList28.size() + arrayList29.size()
						+ arrayList30.size() + arrayList31.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList17, 17, COUNT_VIEW_1, COUNT_VIEW_1, COUNT_VIEW_1, 1, true);
					pageFragments.add(currentFragment);
				}
				if(arrayList17.size() == 1 || arrayList18.size() + arrayList19.size()
						+ arrayList20.size() + arrayList21.size() + arrayList22.size() + arrayList23.size() + arrayList24.size() + arrayList25.size() + arrayList26.size() + arrayList27.size() + arrayList28.size() + arrayList29.size()
						+ arrayList30.size() + arrayList31.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList18, 18, COUNT_VIEW_1, COUNT_VIEW_1, COUNT_VIEW_1, 1, true);
					pageFragments.add(currentFragment);
				}
				if(arrayList18.size() == 1 || arrayList19.size() + arrayList20.size() + arrayList21.size() + arrayList22.size() + arrayList23.size() + arrayList24.size() + arrayList25.size() + arrayList26.size() + arrayList27.size() + arrayList28.size() + arrayList29.size()
						+ arrayList30.size() + arrayList31.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList19, 19, COUNT_VIEW_1, COUNT_VIEW_1, COUNT_VIEW_1, 1, true);
					pageFragments.add(currentFragment);
				}
				if(arrayList19.size() == 1 || arrayList20.size() + arrayList21.size() + arrayList22.size() + arrayList23.size() + arrayList24.size() + arrayList25.size() + arrayList26.size() + arrayList27.size() + arrayList28.size() + arrayList29.size()
						+ arrayList30.size() + arrayList31.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList20, 20, COUNT_VIEW_1, COUNT_VIEW_1, COUNT_VIEW_1, 1, true);
					pageFragments.add(currentFragment);
				}
				if(arrayList20.size() == 1 || arrayList21.size() + arrayList22.size() + arrayList23.size() + arrayList24.size() + arrayList25.size() + arrayList26.size() + arrayList27.size() + arrayList28.size() + arrayList29.size()
						+ arrayList30.size() + arrayList31.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList21, 21, COUNT_VIEW_1, COUNT_VIEW_1, COUNT_VIEW_1, 1, true);
					pageFragments.add(currentFragment);
				}
				if(arrayList21.size() == 1 || arrayList22.size() + arrayList23.size() + arrayList24.size() + arrayList25.size() + arrayList26.size() + arrayList27.size() + arrayList28.size() + arrayList29.size()
						+ arrayList30.size() + arrayList31.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList22, 22, COUNT_VIEW_1, COUNT_VIEW_1, COUNT_VIEW_1, 1, true);
					pageFragments.add(currentFragment);
				}
				if(arrayList22.size() == 1 || arrayList23.size() + arrayList24.size() + arrayList25.size() + arrayList26.size() + arrayList27.size() + arrayList28.size() + arrayList29.size()
						+ arrayList30.size() + arrayList31.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList23, 23, COUNT_VIEW_1, COUNT_VIEW_1, COUNT_VIEW_1, 1, true);
					pageFragments.add(currentFragment);
				}
				if(arrayList23.size() == 1 || arrayList24.size() + arrayList25.size() + arrayList26.size() + arrayList27.size() + arrayList28.size() + arrayList29.size()
						+ arrayList30.size() + arrayList31.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList24, 24, COUNT_VIEW_1, COUNT_VIEW_1, COUNT_VIEW_1, 1, true);
					pageFragments.add(currentFragment);
				}
				if(arrayList24.size() == 1 || arrayList25.size() + arrayList26.size() + arrayList27.size() + arrayList28.size() + arrayList29.size()
						+ arrayList30.size() + arrayList31.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList25, 25, COUNT_VIEW_1, COUNT_VIEW_1, COUNT_VIEW_1, 1, true);
					pageFragments.add(currentFragment);
				}
				if(arrayList25.size() == 1 || arrayList26.size() + arrayList27.size() + arrayList28.size() + arrayList29.size()
						+ arrayList30.size() + arrayList31.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList26, 26, COUNT_VIEW_1, COUNT_VIEW_1, COUNT_VIEW_1, 1, true);
					pageFragments.add(currentFragment);
				}
				if(arrayList26.size() == 1 || arrayList27.size() + arrayList28.size() + arrayList29.size()
						+ arrayList30.size() + arrayList31.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList27, 27, COUNT_VIEW_1, COUNT_VIEW_1, COUNT_VIEW_1, 1, true);
					pageFragments.add(currentFragment);
				}
				if(arrayList27.size() == 1 || arrayList28.size() + arrayList29.size()
						+ arrayList30.size() + arrayList31.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList28, 28, COUNT_VIEW_1, COUNT_VIEW_1, COUNT_VIEW_1, 1, true);
					pageFragments.add(currentFragment);
				}
				if(arrayList28.size() == 1 || arrayList29.size()
						+ arrayList30.size() + arrayList31.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList29, 29, COUNT_VIEW_1, COUNT_VIEW_1, COUNT_VIEW_1, 1, true);
					pageFragments.add(currentFragment);
				}
				if(arrayList29.size() == 1 || arrayList30.size()
						+ arrayList31.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList30, 30, COUNT_VIEW_1, COUNT_VIEW_1, COUNT_VIEW_1, 1, true);
					pageFragments.add(currentFragment);
				}
				if(arrayList30.size() == 1 || arrayList31.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList31, 31, COUNT_VIEW_1, COUNT_VIEW_1, COUNT_VIEW_1, 1, true);
					pageFragments.add(currentFragment);
				}
				break;

			// Same scheme with two channels per page and 16 buckets, covering monitor indexes 0 to
			// 31; index 5 is not below 2 or 4 but is below 6, so it goes to bucket 2.
			case VIEW_2:
				ArrayList<ChannelInfo> arrayList0Two = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList1Two = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList2Two = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList3Two = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList4Two = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList5Two = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList6Two = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList7Two = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList8Two = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList9Two = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList10Two = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList11Two = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList12Two = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList13Two = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList14Two = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList15Two = new ArrayList<>();

				for (ChannelInfo channelInfo : mChannelList){
					if(channelInfo.getMonitorIndex() < COUNT_VIEW_2 * 1){
						arrayList0Two.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_2 * 2){
						arrayList1Two.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_2 * 3){
						arrayList2Two.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_2 * 4){
						arrayList3Two.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_2 * 5){
						arrayList4Two.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_2 * 6){
						arrayList5Two.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_2 * 7){
						arrayList6Two.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_2 * 8){
						arrayList7Two.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_2 * 9){
						arrayList8Two.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_2 * 10){
						arrayList9Two.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_2 * 11){
						arrayList10Two.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_2 * 12){
						arrayList11Two.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_2 * 13){
						arrayList12Two.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_2 * 14){
						arrayList13Two.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_2 * 15){
						arrayList14Two.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_2 * 16){
						arrayList15Two.add(channelInfo);
					}
				}

				if(arrayList0Two.size() == 2){
					addLayout.setVisibility(View.VISIBLE);
				}else{
					addLayout.setVisibility(View.GONE);
				}
				currentFragment = MyFragment.newInstance(arrayList0Two, 0, COUNT_VIEW_2, COUNT_VIEW_2, COUNT_VIEW_2, 1, true);
				pageFragments.add(currentFragment);

				if(arrayList0Two.size() == 2 || arrayList1Two.size() + arrayList2Two.size() + arrayList3Two.size() + arrayList4Two.size()
						+ arrayList5Two.size() + arrayList6Two.size()+ arrayList7Two.size()+ arrayList8Two.size()+ arrayList9Two.size()+ arrayList10Two.size()
						+ arrayList11Two.size()+ arrayList12Two.size()+ arrayList13Two.size() + arrayList14Two.size() + arrayList15Two.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList1Two, 1, COUNT_VIEW_2, COUNT_VIEW_2, COUNT_VIEW_2, 1, true);
					pageFragments.add(currentFragment);
				}
				if(arrayList1Two.size() == 2 || arrayList2Two.size() + arrayList3Two.size() + arrayList4Two.size()
						+ arrayList5Two.size() + arrayList6Two.size()+ arrayList7Two.size()+ arrayList8Two.size()+ arrayList9Two.size()+ arrayList10Two.size()
						+ arrayList11Two.size()+ arrayList12Two.size()+ arrayList13Two.size() + arrayList14Two.size() + arrayList15Two.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList2Two, 2, COUNT_VIEW_2, COUNT_VIEW_2, COUNT_VIEW_2, 1, true);
					pageFragments.add(currentFragment);
				}
				if(arrayList2Two.size() == 2 || arrayList3Two.size() + arrayList4Two.size()
						+ arrayList5Two.size() + arrayList6Two.size()+ arrayList7Two.size()+ arrayList8Two.size()+ arrayList9Two.size()+ arrayList10Two.size()
						+ arrayList11Two.size()+ arrayList12Two.size()+ arrayList13Two.size() + arrayList14Two.size() + arrayList15Two.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList3Two, 3, COUNT_VIEW_2, COUNT_VIEW_2, COUNT_VIEW_2, 1, true);
					pageFragments.add(currentFragment);
				}
				if(arrayList3Two.size() == 2 || arrayList4Two.size()
						+ arrayList5Two.size() + arrayList6Two.size()+ arrayList7Two.size()+ arrayList8Two.size()+ arrayList9Two.size()+ arrayList10Two.size()
						+ arrayList11Two.size()+ arrayList12Two.size()+ arrayList13Two.size() + arrayList14Two.size() + arrayList15Two.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList4Two, 4, COUNT_VIEW_2, COUNT_VIEW_2, COUNT_VIEW_2, 1, true);
					pageFragments.add(currentFragment);
				}
				if(arrayList4Two.size() == 2 || arrayList5Two.size()+ arrayList6Two.size()+ arrayList7Two.size()+ arrayList8Two.size()+ arrayList9Two.size()+ arrayList10Two.size()
						+ arrayList11Two.size()+ arrayList12Two.size()+ arrayList13Two.size() + arrayList14Two.size() + arrayList15Two.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList5Two, 5, COUNT_VIEW_2, COUNT_VIEW_2, COUNT_VIEW_2, 1, true);
					pageFragments.add(currentFragment);
				}
				if(arrayList5Two.size() == 2 ||arrayList6Two.size()+ arrayList7Two.size()+ arrayList8Two.size()+ arrayList9Two.size()+ arrayList10Two.size()
						+ arrayList11Two.size()+ arrayList12Two.size()+ arrayList13Two.size() + arrayList14Two.size() + arrayList15Two.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList6Two, 6, COUNT_VIEW_2, COUNT_VIEW_2, COUNT_VIEW_2, 1, true);
					pageFragments.add(currentFragment);
				}
				if(arrayList6Two.size() == 2 || arrayList7Two.size()+ arrayList8Two.size()+ arrayList9Two.size()+ arrayList10Two.size()
						+ arrayList11Two.size()+ arrayList12Two.size()+ arrayList13Two.size() + arrayList14Two.size() + arrayList15Two.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList7Two, 7, COUNT_VIEW_2, COUNT_VIEW_2, COUNT_VIEW_2, 1, true);
					pageFragments.add(currentFragment);
				}
				if(arrayList7Two.size() == 2 || arrayList8Two.size()+ arrayList9Two.size()+ arrayList10Two.size()
						+ arrayList11Two.size()+ arrayList12Two.size()+ arrayList13Two.size() + arrayList14Two.size() + arrayList15Two.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList8Two, 8, COUNT_VIEW_2, COUNT_VIEW_2, COUNT_VIEW_2, 1, true);
					pageFragments.add(currentFragment);
				}
				if(arrayList8Two.size() == 2 || arrayList9Two.size()+ arrayList10Two.size()
						+ arrayList11Two.size()+ arrayList12Two.size()+ arrayList13Two.size() + arrayList14Two.size() + arrayList15Two.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList9Two, 9, COUNT_VIEW_2, COUNT_VIEW_2, COUNT_VIEW_2, 1, true);
					pageFragments.add(currentFragment);
				}
				if(arrayList9Two.size() == 2 || arrayList10Two.size()
						+ arrayList11Two.size()+ arrayList12Two.size()+ arrayList13Two.size() + arrayList14Two.size() + arrayList15Two.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList10Two, 10, COUNT_VIEW_2, COUNT_VIEW_2, COUNT_VIEW_2, 1, true);
					pageFragments.add(currentFragment);
				}
				if(arrayList10Two.size() == 2 || arrayList11Two.size()+ arrayList12Two.size()+ arrayList13Two.size() + arrayList14Two.size() + arrayList15Two.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList11Two, 11, COUNT_VIEW_2, COUNT_VIEW_2, COUNT_VIEW_2, 1, true);
					pageFragments.add(currentFragment);
				}
				if(arrayList11Two.size() == 2 || arrayList12Two.size()+ arrayList13Two.size() + arrayList14Two.size() + arrayList15Two.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList12Two, 12, COUNT_VIEW_2, COUNT_VIEW_2, COUNT_VIEW_2, 1, true);
					pageFragments.add(currentFragment);
				}
				if(arrayList12Two.size() == 2 || arrayList13Two.size() + arrayList14Two.size() + arrayList15Two.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList13Two, 13, COUNT_VIEW_2, COUNT_VIEW_2, COUNT_VIEW_2, 1, true);
					pageFragments.add(currentFragment);
				}
				if(arrayList13Two.size() == 2 || arrayList14Two.size() + arrayList15Two.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList14Two, 14, COUNT_VIEW_2, COUNT_VIEW_2, COUNT_VIEW_2, 1, true);
					pageFragments.add(currentFragment);
				}
				if(arrayList14Two.size() == 2 || arrayList15Two.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList15Two, 15, COUNT_VIEW_2, COUNT_VIEW_2, COUNT_VIEW_2, 1, true);
					pageFragments.add(currentFragment);
				}

				break;

			// Eight buckets of four channels cover monitor indexes 0 to 31, and pages are added by
			// the same full-or-later-channels rule.
			case VIEW_4:
				ArrayList<ChannelInfo> arrayList0Four = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList1Four = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList2Four = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList3Four = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList4Four = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList5Four = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList6Four = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList7Four = new ArrayList<>();
				for (ChannelInfo channelInfo : mChannelList){
					if(channelInfo.getMonitorIndex() < COUNT_VIEW_4 * 1){
						arrayList0Four.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_4 * 2){
						arrayList1Four.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_4 * 3){
						arrayList2Four.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_4 * 4){
						arrayList3Four.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_4 * 5){
						arrayList4Four.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_4 * 6){
						arrayList5Four.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_4 * 7){
						arrayList6Four.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_4 * 8){
						arrayList7Four.add(channelInfo);
					}
				}

				if(arrayList0Four.size() == 4){
					addLayout.setVisibility(View.VISIBLE);
				}else{
					addLayout.setVisibility(View.GONE);
				}
				currentFragment = MyFragment.newInstance(arrayList0Four, 0, COUNT_VIEW_4, COUNT_VIEW_4, COUNT_VIEW_4, 2, true);
				pageFragments.add(currentFragment);

				if(arrayList0Four.size() == 4 || arrayList1Four.size() + arrayList2Four.size() + arrayList3Four.size() + arrayList4Four.size()
						+ arrayList5Four.size() + arrayList6Four.size()+ arrayList7Four.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList1Four, 1, COUNT_VIEW_4, COUNT_VIEW_4, COUNT_VIEW_4, 2, true);
					pageFragments.add(currentFragment);
				}
				if(arrayList1Four.size() == 4 || arrayList2Four.size() + arrayList3Four.size() + arrayList4Four.size()
						+ arrayList5Four.size() + arrayList6Four.size()+ arrayList7Four.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList2Four, 2, COUNT_VIEW_4, COUNT_VIEW_4, COUNT_VIEW_4, 2, true);
					pageFragments.add(currentFragment);
				}
				if(arrayList2Four.size() == 4 || arrayList3Four.size() + arrayList4Four.size()
						+ arrayList5Four.size() + arrayList6Four.size()+ arrayList7Four.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList3Four, 3, COUNT_VIEW_4, COUNT_VIEW_4, COUNT_VIEW_4, 2, true);
					pageFragments.add(currentFragment);
				}
				if(arrayList3Four.size() == 4 || arrayList4Four.size()
						+ arrayList5Four.size() + arrayList6Four.size()+ arrayList7Four.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList4Four, 4, COUNT_VIEW_4, COUNT_VIEW_4, COUNT_VIEW_4, 2, true);
					pageFragments.add(currentFragment);
				}
				if(arrayList4Four.size() == 4 || arrayList5Four.size()+ arrayList6Four.size()+ arrayList7Four.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList5Four, 5, COUNT_VIEW_4, COUNT_VIEW_4, COUNT_VIEW_4, 2, true);
					pageFragments.add(currentFragment);
				}
				if(arrayList5Four.size() == 4 ||arrayList6Four.size()+ arrayList7Four.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList6Four, 6, COUNT_VIEW_4, COUNT_VIEW_4, COUNT_VIEW_4, 2, true);
					pageFragments.add(currentFragment);
				}
				if(arrayList6Four.size() == 4 || arrayList7Four.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList7Four, 7, COUNT_VIEW_4, COUNT_VIEW_4, COUNT_VIEW_4, 2, true);
					pageFragments.add(currentFragment);
				}

				break;

			// Six buckets of six cover monitor indexes 0 to 35; index 13 is not below 6 or 12 but
			// is below 18, so it goes to bucket 2.
			case VIEW_6:
				ArrayList<ChannelInfo> arrayList0Six = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList1Six = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList2Six = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList3Six = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList4Six = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList5Six = new ArrayList<>();
				for (ChannelInfo channelInfo : mChannelList){
					if(channelInfo.getMonitorIndex() < COUNT_VIEW_6 * 1){
						arrayList0Six.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_6 * 2){
						arrayList1Six.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_6 * 3){
						arrayList2Six.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_6 * 4){
						arrayList3Six.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_6 * 5){
						arrayList4Six.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_6 * 6){
						arrayList5Six.add(channelInfo);
					}
				}

				if(arrayList0Six.size() == 6){
					addLayout.setVisibility(View.VISIBLE);
				}else{
					addLayout.setVisibility(View.GONE);
				}
				currentFragment = null;
				currentFragment = MyFragment.newInstance(arrayList0Six, 0, COUNT_VIEW_6, COUNT_VIEW_6, COUNT_VIEW_6, 3, false);
				pageFragments.add(currentFragment);

				if(arrayList0Six.size() == 6 || arrayList1Six.size() + arrayList2Six.size() + arrayList3Six.size() + arrayList4Six.size() + arrayList5Six.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList1Six, 1, COUNT_VIEW_6, COUNT_VIEW_6, COUNT_VIEW_6, 3, false);
					pageFragments.add(currentFragment);
				}
				if(arrayList1Six.size() == 6 || arrayList2Six.size() + arrayList3Six.size() + arrayList4Six.size() + arrayList5Six.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList2Six, 2, COUNT_VIEW_6, COUNT_VIEW_6, COUNT_VIEW_6, 3, false);
					pageFragments.add(currentFragment);
				}
				if(arrayList2Six.size() == 6 || arrayList3Six.size() + arrayList4Six.size() + arrayList5Six.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList3Six, 3, COUNT_VIEW_6, COUNT_VIEW_6, COUNT_VIEW_6, 3, false);
					pageFragments.add(currentFragment);
				}
				if(arrayList3Six.size() == 6 || arrayList4Six.size() + arrayList5Six.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList4Six, 4, COUNT_VIEW_6, COUNT_VIEW_6, COUNT_VIEW_6, 3, false);
					pageFragments.add(currentFragment);
				}
				if(arrayList4Six.size() == 6 || arrayList5Six.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList5Six, 5, COUNT_VIEW_6, COUNT_VIEW_6, COUNT_VIEW_6, 3, false);
					pageFragments.add(currentFragment);
				}

				break;

			// Four buckets of eight cover monitor indexes 0 to 31.
			case VIEW_8:
				ArrayList<ChannelInfo> arrayList0Eight = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList1Eight = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList2Eight = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList3Eight = new ArrayList<>();
				for (ChannelInfo channelInfo : mChannelList){
					if(channelInfo.getMonitorIndex() < COUNT_VIEW_8 * 1){
						arrayList0Eight.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_8 * 2){
						arrayList1Eight.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_8 * 3){
						arrayList2Eight.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_8 * 4){
						arrayList3Eight.add(channelInfo);
					}
				}

				if(arrayList0Eight.size() == 8){
					addLayout.setVisibility(View.VISIBLE);
				}else{
					addLayout.setVisibility(View.GONE);
				}
				currentFragment = null;
				currentFragment = MyFragment.newInstance(arrayList0Eight, 0, COUNT_VIEW_8, COUNT_VIEW_8, COUNT_VIEW_8, 4, false);
				pageFragments.add(currentFragment);

				if(arrayList0Eight.size() == 8 || arrayList1Eight.size() + arrayList2Eight.size() + arrayList3Eight.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList1Eight, 1, COUNT_VIEW_8, COUNT_VIEW_8, COUNT_VIEW_8, 4, false);
					pageFragments.add(currentFragment);
				}
				if(arrayList1Eight.size() == 8 || arrayList2Eight.size() + arrayList3Eight.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList2Eight, 2, COUNT_VIEW_8, COUNT_VIEW_8, COUNT_VIEW_8, 4, false);
					pageFragments.add(currentFragment);
				}
				if(arrayList2Eight.size() == 8 || arrayList3Eight.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList3Eight, 3, COUNT_VIEW_8, COUNT_VIEW_8, COUNT_VIEW_8, 4, false);
					pageFragments.add(currentFragment);
				}

				break;

			// Four buckets of nine cover monitor indexes 0 to 35.
			case VIEW_9:
				ArrayList<ChannelInfo> arrayList0Nine = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList1Nine = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList2Nine = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList3Nine = new ArrayList<>();
				for (ChannelInfo channelInfo : mChannelList){
					if(channelInfo.getMonitorIndex() < COUNT_VIEW_9 * 1){
						arrayList0Nine.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_9 * 2){
						arrayList1Nine.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_9 * 3){
						arrayList2Nine.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_9 * 4){
						arrayList3Nine.add(channelInfo);
					}
				}

				if(arrayList0Nine.size() == 9){
					addLayout.setVisibility(View.VISIBLE);
				}else{
					addLayout.setVisibility(View.GONE);
				}
				currentFragment = null;
				currentFragment = MyFragment.newInstance(arrayList0Nine, 0, COUNT_VIEW_9, COUNT_VIEW_9, COUNT_VIEW_9, 3, true);
				pageFragments.add(currentFragment);

				if(arrayList0Nine.size() == 9 || arrayList1Nine.size() + arrayList2Nine.size() + arrayList3Nine.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList1Nine, 1, COUNT_VIEW_9, COUNT_VIEW_9, COUNT_VIEW_9, 3, true);
					pageFragments.add(currentFragment);
				}
				if(arrayList1Nine.size() == 9 || arrayList2Nine.size() + arrayList3Nine.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList2Nine, 2, COUNT_VIEW_9, COUNT_VIEW_9, COUNT_VIEW_9, 3, true);
					pageFragments.add(currentFragment);
				}
				if(arrayList2Nine.size() == 9 || arrayList3Nine.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList3Nine, 3, COUNT_VIEW_9, COUNT_VIEW_9, COUNT_VIEW_9, 3, true);
					pageFragments.add(currentFragment);
				}

				break;

			// Two buckets of sixteen cover monitor indexes 0 to 31; page 1 appears when page 0 is
			// full or any index from 16 to 31 is used.
			case VIEW_16:
				ArrayList<ChannelInfo> arrayList0full = new ArrayList<>();
				ArrayList<ChannelInfo> arrayList1full = new ArrayList<>();
				for (ChannelInfo channelInfo : mChannelList){
					if(channelInfo.getMonitorIndex() < COUNT_VIEW_16 * 1){
						arrayList0full.add(channelInfo);
					}else if(channelInfo.getMonitorIndex() < COUNT_VIEW_16 * 2){
						arrayList1full.add(channelInfo);
					}
				}

				if(arrayList0full.size() == 16){
					addLayout.setVisibility(View.VISIBLE);
				}else{
					addLayout.setVisibility(View.GONE);
				}
				currentFragment = null;
				currentFragment = MyFragment.newInstance(arrayList0full, 0, COUNT_VIEW_16, COUNT_VIEW_16, COUNT_VIEW_16, 4, true);
				pageFragments.add(currentFragment);

				if(arrayList0full.size() == 16 || arrayList1full.size() > 0){
					currentFragment = null;
					currentFragment = MyFragment.newInstance(arrayList1full, 1, COUNT_VIEW_16, COUNT_VIEW_16, COUNT_VIEW_16, 4, true);
					pageFragments.add(currentFragment);
				}

				break;
		}
		Log.i("AAA", "size=" + pageFragments.size() );
		// Because getItemPosition returns POSITION_NONE, this makes the pager rebuild every page
		// from the refilled pageFragments instead of keeping old ones.
		mAdapter.notifyDataSetChanged();
		channelPager.setCurrentItem(0);
		// The indicator is bound only when there is more than one page, and the adapter is set as
		// its page-change listener, which is what updates currentPageIndex.
		if(pageFragments.size() > 1){
			pageIndicator.setViewPager(channelPager);
			pageIndicator.setOnPageChangeListener(mAdapter);
			pageIndicator.setVisibility(View.VISIBLE);
		}else{
			pageIndicator.setVisibility(View.GONE);
		}
	}


	/**
	 * Finds and wires the main screen views and starts with the empty layout visible; channel
	 * pages are added later by showChannelView.
	 */
	private void initViews(){
		starImage = (ImageView) findViewById(R.id.starView);
		favoriteNameText = (TextView)findViewById(R.id.txt_favorite);
		snapButton = (ImageButton)findViewById(R.id.bar_snap);
		snapButton.setOnClickListener(this);
		videoButton = (ImageButton)findViewById(R.id.bar_video);
		videoButton.setOnClickListener(this);
		liveButton = (ImageButton)findViewById(R.id.btn_live);
		liveButton.setOnClickListener(this);
		eventsButton = (ImageButton)findViewById(R.id.btn_events);
		eventsButton.setOnClickListener(this);
		alertsButton = (ImageButton)findViewById(R.id.btn_alerts);
		alertsButton.setOnClickListener(this);
		addButton = (ImageButton)findViewById(R.id.btn_add);
		addButton.setOnClickListener(this);

		addDeviceButton = (ImageButton) findViewById(R.id.btn_add_dev);
		addDeviceButton.setOnClickListener(this);

		saveLayout = (RelativeLayout) findViewById(R.id.layout_save);
		addLayout = (RelativeLayout) findViewById(R.id.addLayout);
		addLayout.setOnClickListener(this);
		deviceLayout = (LinearLayout) findViewById(R.id.devLayout);
		deviceLayout.setOnClickListener(this);
		nonDeviceLayout = (LinearLayout) findViewById(R.id.nonDevLayout);
		nonDeviceLayout.setOnClickListener(this);
		liveLayout = (RelativeLayout) findViewById(R.id.liveLayout);
		liveLayout.setOnClickListener(this);
		eventLayout = (RelativeLayout) findViewById(R.id.eventLayout);
		eventLayout.setOnClickListener(this);
		alertLayout = (RelativeLayout) findViewById(R.id.alertLayout);
		alertLayout.setOnClickListener(this);

		viewsLayout = (LinearLayout) findViewById(R.id.layout_views);
		views1Button = (ImageButton) findViewById(R.id.ib_views_1);
		views2Button = (ImageButton) findViewById(R.id.ib_views_2);
		views4Button = (ImageButton) findViewById(R.id.ib_views_4);
		views6Button = (ImageButton) findViewById(R.id.ib_views_6);
		views9Button = (ImageButton) findViewById(R.id.ib_views_9);

		Log.e(TAG, "-- nonDevLayout show 1--");
		// The empty layout stays until updateView finds the "first" preference false.
		nonDeviceLayout.setVisibility(View.VISIBLE);
		deviceLayout.setVisibility(View.GONE);
		viewsLayout.setVisibility(View.GONE);
		views1Button.setOnClickListener(this);
		views2Button.setOnClickListener(this);
		views4Button.setOnClickListener(this);
		views6Button.setOnClickListener(this);
		views9Button.setOnClickListener(this);

		channelPager = (ViewPager) findViewById(R.id.channelviewpager);
		pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);

		// The adapter reads pageFragments directly, so it holds no pages until showChannelView
		// fills that list; since the list is still empty here, the indicator below is hidden.
		mAdapter = new MainActivity.ChannelPagerAdapter(getSupportFragmentManager());
		channelPager.setAdapter(mAdapter);
		channelPager.setCurrentItem(0);

		// Stores the pager height under "vp_height" after every layout pass, so the latest value
		// can be read back through SPUtil.
		channelPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int height = channelPager.getHeight();
				SPUtil.put(MainActivity.this, "vp_height", height);
			}
		});

		if(pageFragments.size() > 1){
			pageIndicator.setViewPager(channelPager);
			pageIndicator.setOnPageChangeListener(mAdapter);
			pageIndicator.setVisibility(View.VISIBLE);
		}else{
			pageIndicator.setVisibility(View.GONE);
		}
	}

	/**
	 * Wires the menu button that opens the drawer and each drawer button to onClick.
	 */
	private void initDrawerViews(){
		menuButton = (ImageButton)findViewById(R.id.bar_btn);
		menuButton.setOnClickListener(this);
		drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
		closeButton = (Button)findViewById(R.id.btn_close);
		closeButton.setOnClickListener(this);
		deviceButton = (Button)findViewById(R.id.btn_device);
		deviceButton.setOnClickListener(this);
		viewButton = (Button)findViewById(R.id.btn_view);
		viewButton.setOnClickListener(this);
		favorButton = (Button)findViewById(R.id.btn_favor);
		favorButton.setOnClickListener(this);
		accountButton = (Button)findViewById(R.id.btn_account);
		accountButton.setOnClickListener(this);
		aboutButton = (Button)findViewById(R.id.btn_about);
		aboutButton.setOnClickListener(this);
	}

	/**
	 * Registers for push on a new thread: it needs Google Play services, reads the Firebase token,
	 * keeps it in DatabaseManager.s_GCM_token, sends it with device details to the TPNS server and
	 * then maps or unmaps cameras. Nothing is sent when the token is empty or null.
	 */
	private void registerPushToken() {
		//Make sure google play is available.
		if (!isGooglePlayAvailable()) {
			return;
		}
		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();

				String googleToken = FirebaseInstanceId.getInstance().getToken();
				Log.i(TAG, "Google Fcm Token = " + googleToken );
				if(!TextUtils.isEmpty(googleToken)){
					DatabaseManager.s_GCM_token = googleToken;
					new HttpGetTool(MainActivity.this, MyFirebaseMessagingService.class.getName()).execute(ThreadTPNS.baseUrl()+"/tpns/apns.php/tpns?cmd=client&os=android&appid=YOUR_APP_ID&udid="+DatabaseManager.uid_Produce(MainActivity.this)+"&token="+DatabaseManager.s_GCM_token+"&lang="+DatabaseManager.get_language()+"&dev=0&osver="+DatabaseManager.get_osver()+"&appver="+DatabaseManager.get_appver(MainActivity.this)+"&model="+DatabaseManager.get_model());
					// Called on this background thread after the registration request is handed to
					// HttpGetTool, which is why check_mapping_list copies DeviceList before
					// iterating it.
					check_mapping_list(MainActivity.this);
				}
			}
		};
		thread.start();
	}

	/**
	 * True only for ConnectionResult.SUCCESS; other states, such as an update being required,
	 * count as unavailable.
	 */
	private boolean isGooglePlayAvailable() {
		GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
		Log.i(TAG, "resultCode:" + resultCode);
		return (resultCode == ConnectionResult.SUCCESS);
	}

	/**
	 * Branches are tested in order and only the first match runs, so the RESULT_CODE_CHOOSE test,
	 * which ignores the request code, takes precedence over all the others.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(TAG, "[onActivityResult]-requestCode = " + requestCode + ", resultCode = " + resultCode);

		if(resultCode == RESULT_CODE_CHOOSE){
			Log.i("testlog", "--testlog onActivityResult--" );
			getChannelInfo();
			updateView();
		}else if(requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK){
			updateView();
		}else if(requestCode == REQUEST_CODE_FAVORITE){
			loadPreferences();
		}else if(requestCode == REQUEST_CODE_LOGIN){

			// On success the returned credentials replace the fields and the download starts; the
			// guide appears only on the first login, and its flag is written with commit so it is
			// stored before the method goes on.
			switch (resultCode){
				case RESULT_OK:
					Bundle b = data.getExtras();
					email = b.getString("email", null);
					password = b.getString("password", null);
					startDeviceDownload();

					if(loginPrefs.getBoolean("isFirstLogin", true)){
						openGuideActivity();
						loginPrefs.edit().putBoolean("isFirstLogin", false).commit();
					}

					break;
				case RESULT_CODE_QUIT:
					finish();
					break;
			}
		}else if(requestCode == REQUEST_CODE_ACCOUNT){

			switch (resultCode){
				// Logout: devices are unmapped first, while DeviceList is still filled, since
				// disconnectAllCameras empties it below. Notification settings, both tables,
				// channel and search preferences and the stored credentials are then wiped before
				// the login screen opens; table deletion errors are ignored.
				case RESULT_OK:
					unmapAllDevices(MainActivity.this);

					//clear notification preferences
					getSharedPreferences("Notification_" + MainActivity.this.email, Context.MODE_PRIVATE).edit().clear().commit();

					try{
						manager.deleteTableChannel();
						manager.deleteTableDevice();
					} catch (Exception e){

					}
					channelPrefs.edit().clear().apply();
					getSharedPreferences("search_data", Context.MODE_PRIVATE).edit().clear().apply();
					SharedPreferences.Editor editor = loginPrefs.edit();
					editor.putString("email", null);
					editor.putString("password", null).apply();
					Log.e(TAG, "-- nonDevLayout show 2--");
					nonDeviceLayout.setVisibility(View.VISIBLE);
					deviceLayout.setVisibility(View.GONE);
					pageIndicator.setVisibility(View.GONE);

					disconnectAllCameras();
					MainActivity.this.openLoginActivity(false);
					break;
			}
		}else if(resultCode == REQUEST_CODE_ALERT){
			openNotificationActivity();
		}else if(resultCode == REQUEST_CODE_EVENT){
			toEventActivity();
		}else if(requestCode == REQUEST_CODE_CAMERA_ADD){
			// 0 is Activity.RESULT_CANCELED; when the device list closes with it, only the title
			// name is refreshed from the "name" preference.
			if(resultCode == 0) {
				if(channelPrefs == null){
					channelPrefs = getSharedPreferences("channelinfo pref", Context.MODE_PRIVATE);
				}
				String name = channelPrefs.getString("name", getString(R.string.txt_device_name));
				Log.e(TAG, "Device Name 1 = " + name);
				favoriteNameText.setText(name);
			}
		}else if(requestCode == REQUEST_CODE_NOTIFY && resultCode == RESULT_OK){
			// After the notification screen returns OK, every session is dropped and the whole
			// sign-in and download path runs again.
			for(MyCamera camera : CameraList){
				camera.disconnect();
				camera.unregisterIOTCListener(this);
			}
			CameraList.clear();
			DeviceList.clear();
			checkLoginState();
		}
	}

	/**
	 * Closes and unregisters every session and empties the three shared device lists, so screens
	 * reading them afterwards see no devices.
	 */
	private void disconnectAllCameras(){
		for(MyCamera camera : CameraList){
			camera.disconnect();
			camera.unregisterIOTCListener(this);
		}
		CameraList.clear();
		DeviceList.clear();
		AllChannelArrayList.clear();
	}

	/**
	 * Releases the camera library and kills this process, so static lists, threads and pending
	 * messages end with it.
	 */
	private void exitApp(){
		MyCamera.uninit();
		Log.i("AAA", "killProcess" );
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Back finishes the activity, which through onDestroy ends the process, and is reported as not
	 * handled; other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled;

		switch(keyCode){
			case KeyEvent.KEYCODE_BACK:
				finish();
				handled = false;
				break;
			default:
				handled = super.onKeyDown(keyCode, event);
				break;
		}

		return handled;
	}

	/**
	 * Reloads preferences, then shows the channel pages or, while the "first" preference is still
	 * true, the empty layout. Either way it closes the loading dialog and asks every camera for
	 * its time zone.
	 */
	private void updateView() {
		Log.i("testlog", "--testlog updateView--" );
		loadPreferences();
		if (!firstRun) {
			nonDeviceLayout.setVisibility(View.GONE);
			Animation inAnimation = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
			deviceLayout.startAnimation(inAnimation);
			deviceLayout.setVisibility(View.VISIBLE);
			viewsLayout.setVisibility(View.VISIBLE);

			// showChannelView uses the mode just loaded, and updateViewIcons then highlights the
			// matching button.
			showChannelView();

			updateViewIcons();

			Log.i(TAG, "[updateView 1]" );
		}else {
			Log.e(TAG, "-- nonDevLayout show 3--");
			nonDeviceLayout.setVisibility(View.VISIBLE);
			deviceLayout.setVisibility(View.GONE);
			viewsLayout.setVisibility(View.GONE);
			pageIndicator.setVisibility(View.GONE);

			Log.i(TAG, "[updateView 2]" );
		}

		closeLoading();

		Log.i(TAG, "Send time zone req size = " + CameraList.size());
		for(MyCamera camera : CameraList){
			Log.i(TAG, "Send time zone req command");
			camera.sendIOCtrl(0, CustomCommand.IOTYPE_USER_IPCAM_GET_NVR_TIMEZONE_REQ, CustomCommand.SMsgAVIoctrlGetNVRTIMEZONEReq.parseContent());
		}
	}

	/**
	 * Applies the saved title name, star and grid mode. An "index" other than 1, 2, 4, 6, 8, 9 or
	 * 16 leaves mMode unchanged, and the star shows as set for a favorite or when the name equals
	 * the temporary-view string.
	 */
	private void loadPreferences(){
		if(channelPrefs == null){
			channelPrefs = getSharedPreferences("channelinfo pref", Context.MODE_PRIVATE);
		}
 		String name = channelPrefs.getString("name", getString(R.string.txt_device_name));
 		boolean isFav = channelPrefs.getBoolean("fav", false);
		int modeIndex = channelPrefs.getInt("index", 1);
		firstRun = channelPrefs.getBoolean("first", true);

 		Log.e(TAG, "Device Name 2 = " + name);
    	favoriteNameText.setText(name);

		if(isFav){
			starImage.setBackgroundResource(R.drawable.btn_nav_star_h);
		} else {
			starImage.setBackgroundResource(R.drawable.btn_nav_star_n);
		}

		if(getString(R.string.txt_temporary).equals(name)){
			starImage.setBackgroundResource(R.drawable.btn_nav_star_h);
		}

		Log.e("testlog", "--modeIndex--" + modeIndex );

		switch (modeIndex) {
			case COUNT_VIEW_1:
				mMode = MyMode.VIEW_1;
				break;
			case COUNT_VIEW_2:
				mMode = MyMode.VIEW_2;
				break;
			case COUNT_VIEW_4:
				mMode = MyMode.VIEW_4;
				break;
			case COUNT_VIEW_6:
				mMode = MyMode.VIEW_6;
				break;
			case COUNT_VIEW_8:
				mMode = MyMode.VIEW_8;
				break;
			case COUNT_VIEW_9:
				mMode = MyMode.VIEW_9;
				break;
			case COUNT_VIEW_16:
				mMode = MyMode.VIEW_16;
				break;
			default:
				break;
		}
    }

    /**
     * Resets all five grid icons, then highlights the current mode's and syncs viewIndex with it;
     * VIEW_8 and VIEW_16 have no icon, so none is highlighted and viewIndex keeps its value.
     */
    private void updateViewIcons(){
    	String modeStr = mMode.toString();
    	Log.i(TAG, "[setViews]-mode toString = " + modeStr);

		views1Button.setImageResource(R.drawable.views_1_n);
		views2Button.setImageResource(R.drawable.views_2_n);
		views4Button.setImageResource(R.drawable.views_4_n);
		views6Button.setImageResource(R.drawable.views_6_n);
		views9Button.setImageResource(R.drawable.views_9_n);
		if ("VIEW_1".equals(modeStr)) {
			viewIndex = COUNT_VIEW_1;
			views1Button.setImageResource(R.drawable.views_1_h);
			Log.i(TAG, "设置图片-1");
		} else if ("VIEW_2".equals(modeStr)) {
			viewIndex = COUNT_VIEW_2;
			views2Button.setImageResource(R.drawable.views_2_h);
			Log.i(TAG, "设置图片-2");
		} else if ("VIEW_4".equals(modeStr)) {
			viewIndex = COUNT_VIEW_4;
			views4Button.setImageResource(R.drawable.views_4_h);
			Log.i(TAG, "设置图片-4");
		} else if ("VIEW_6".equals(modeStr)) {
			viewIndex = COUNT_VIEW_6;
			views6Button.setImageResource(R.drawable.views_6_h);
			Log.i(TAG, "设置图片-6");
		} else if ("VIEW_9".equals(modeStr)) {
			viewIndex = COUNT_VIEW_9;
			views9Button.setImageResource(R.drawable.views_9_h);
			Log.i(TAG, "设置图片-9");
		} else {
			Log.i(TAG, "设置图片-null");
		}
    }

	/**
	 * Rebuilds mChannelList from the channel table, keeping only rows whose device UID matches one
	 * in DeviceList without case and marking each as selected. It must run after DeviceList is
	 * filled, or every row is dropped; with no database helper the list is only emptied.
	 */
	public void getChannelInfo(){
		Log.i("testlog", "[getChannelInfo]--manager = " + manager );

		mChannelList.clear();

		if(manager != null){

			SQLiteDatabase db = manager.getReadableDatabase();
			Cursor cursor = db.query("channel", new String[] { "_id", "dev_uid", "channel_name", "channel_index", "channel_monitor" },
			null, null, null, null, null);

			while(cursor.moveToNext()){
				long _id = cursor.getLong(cursor.getColumnIndex("_id"));
				String dev_uid = cursor.getString(cursor.getColumnIndex("dev_uid"));
				String channel_name = cursor.getString(cursor.getColumnIndex("channel_name"));
				int channel_index = cursor.getInt(cursor.getColumnIndex("channel_index"));
				int channel_monitor = cursor.getInt(cursor.getColumnIndex("channel_monitor"));

				boolean validDevice = false;
				for (DeviceInfo device: DeviceList){
					if(device.UID.equalsIgnoreCase(dev_uid)){
						validDevice = true;
						break;
					}
				}

				if(validDevice){
					ChannelInfo info = new ChannelInfo(_id, dev_uid, channel_name, channel_index, channel_monitor);
					info.select = true;
					mChannelList.add(info);
				}
			}

			cursor.close();
			db.close();
		}
	}

	/**
	 * Serves pageFragments to the pager and, as the indicator's listener, tracks the selected page
	 * in currentPageIndex.
	 */
	private class ChannelPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

		private int cachedCount 	= 0;

		public ChannelPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
	    public Fragment getItem(int position) {
			return pageFragments.get(position);
	    }

		@Override
		public int getCount() {
			return pageFragments.size();
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			cachedCount = getCount();
		}

		/**
		 * POSITION_NONE makes the pager discard and recreate every page on notifyDataSetChanged,
		 * so a rebuilt pageFragments list always shows.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		/**
		 * FragmentPagerAdapter reattaches a fragment already registered under its generated tag
		 * for this position; removing that fragment first makes super call getItem and show the
		 * new page.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			removeExistingFragment(container, position);
			return super.instantiateItem(container, position);
		}

		private void removeExistingFragment(ViewGroup container, int position){
			FragmentManager fragman = getSupportFragmentManager();
			Fragment fragment = fragman.findFragmentByTag(getFragmentTag(container.getId(), position));
			if (fragment != null) {
				FragmentTransaction ft = fragman.beginTransaction();
				ft.remove(fragment);
				ft.commit();
				// Applies the removal immediately, before super looks up the same tag.
				fragman.executePendingTransactions();
			}
		}

		/**
		 * Calls FragmentPagerAdapter's private makeFragmentName by reflection to get the tag it
		 * gives each page. The method is static, so the receiver passed to invoke is ignored; on
		 * any reflection failure the error is logged and the initial empty tag is returned.
		 */
		private String getFragmentTag(int viewId, long id) {
			String tag = "";
			try {
				Method m = FragmentPagerAdapter.class.getDeclaredMethod("makeFragmentName", int.class, long.class);
				m.setAccessible(true);
				tag = (String) m.invoke(MainActivity.this, viewId, id);
			} catch (Exception e) {
				Log.e(TAG, "[getFragmentTag]-" + e.getMessage());
				e.printStackTrace();
			}
			return tag;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			Log.i("AAA", "onPageScrolled: position=" + position);
		}

		/**
		 * This is the only page callback with an effect; the other two only log.
		 */
		@Override
		public void onPageSelected(int position) {
			currentPageIndex = position;
			Log.i("AAA", "onPageSelected: position=" + position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			Log.i("AAA", "onPageScrollStateChanged: position=" + state);
		}
	}

	/**
	 * Copies every dev_uid from the device table into pendingUnmapUids, then empties the table so
	 * parseJSONToDevice can re-add the server's devices and leave only vanished UIDs pending. It
	 * must run before parsing starts.
	 */
	public void getUIDFromDatabase(){
		pendingUnmapUids.clear();

		SQLiteDatabase db = manager.getReadableDatabase();
		Cursor cursor = db.query("device", new String[] { "dev_uid" },
				null, null, null, null, null);

		// The loop runs cursor.getCount times, so an empty table adds nothing, yet the table is
		// still cleared below.
		if (cursor != null) {
			cursor.moveToFirst();

			for (int i = 0; i < cursor.getCount(); i++) {
				String uid = cursor.getString(0);
				Log.i("AAA", "data: uid=" + uid);
				pendingUnmapUids.add(uid);
				cursor.moveToNext();
			}
			cursor.close();
		}
		db.close();

		manager.deleteTableDevice();
	}

	/**
	 * Starts a map thread for each device whose allowMapping is set (the loaders read it from
	 * notification preferences, true when unset), then unmaps the pending UIDs.
	 */
	public static void check_mapping_list(Context context){
		// runs on a background thread: iterate a copy, the main thread may change the list meanwhile
		for (DeviceInfo device : new ArrayList<DeviceInfo>(DeviceList)) {
			if(device.allowMapping) {
				new ThreadTPNS(context, device.UID, ThreadTPNS.MODE_MAP).start();
			}
		}

		check_remove_list(context);
	}

	/**
	 * Iterates a copy of pendingUnmapUids and leaves the list unchanged, so the UIDs stay pending
	 * until getUIDFromDatabase clears it on the next refresh.
	 */
	public static void check_remove_list(Context context){
		for (String uid: new ArrayList<String>(pendingUnmapUids)){
			Log.i(TAG, "unmapping: uid=" + uid );
			new ThreadTPNS(context, uid, ThreadTPNS.MODE_UNMAP).start();
		}
	}

	/**
	 * Unmaps every loaded device regardless of allowMapping; the logout branch calls it before the
	 * lists are emptied.
	 */
	private void unmapAllDevices(Context context){
		for (DeviceInfo device : DeviceList) {
			Log.i(TAG, "unmappingDevice:" + device.UID);
			new ThreadTPNS(context, device.UID, ThreadTPNS.MODE_UNMAP).start();
		}
	}

	/**
	 * Maps an event type code to its label; code 0 means all events in search lists and full-time
	 * recording elsewhere. Codes not listed, such as 7 to 15, return null, so callers must handle
	 * null.
	 */
	public static final String getEventType(Context context, int eventType, boolean isSearch){
		String result = null;
		switch (eventType) {
			case 0:
				result = isSearch ? context.getString(R.string.evttype_all)
						: context.getText(R.string.evttype_fulltime_recording).toString();
				break;
			case 1:
				result = context.getText(R.string.evttype_motion_detection).toString();
				break;
			case 2:
				result = context.getText(R.string.evttype_video_lost).toString();
				break;
			case 3:
				result = context.getText(R.string.evttype_io_alarm).toString();
				break;
			case 4:
				result = context.getText(R.string.evttype_motion_pass).toString();
				break;
			case 5:
				result = context.getText(R.string.evttype_video_resume).toString();
				break;
			case 6:
				result = context.getText(R.string.evttype_io_alarm_pass).toString();
				break;
			case 16:
				result = context.getText(R.string.evttype_expt_reboot).toString();
				break;
			case 17:
				result = context.getText(R.string.evttype_sd_fault).toString();
				break;
			default:
				break;
		}
		return result;
	}

	/**
	 * Looks up a nickname with a new DatabaseManager, so it does not need this activity's manager;
	 * with several matching rows the last one read wins, and no match gives an empty name.
	 */
	public String getNameByUid(Context context, String uid){
		SQLiteDatabase db = new DatabaseManager(context).getReadableDatabase();
		Cursor cursor = db.query("device", new String[] { "dev_nickname" }, "dev_uid = ?", new String[] { String.valueOf(uid) },
				null, null, null);
		String name = "";
		if (cursor != null) {
			while (cursor.moveToNext()) {
				name = cursor.getString(0);
			}
			cursor.close();
		}
		db.close();
		return name;
	}

	/**
	 * Returning RESULT_OK under REQUEST_CODE_NOTIFY makes onActivityResult reconnect everything.
	 */
	private void openNotificationActivity() {
        startActivityForResult(new Intent(this, NotificationActivity.class), REQUEST_CODE_NOTIFY);
        Log.i(TAG, "跳转到通知");
	}

	/**
	 * Its result arrives under REQUEST_CODE_EVENT.
	 */
	public void toEventActivity(){
		startActivityForResult(new Intent(this, EventSettingActivity.class), REQUEST_CODE_EVENT);
		Log.i(TAG, "跳转到事件");
	}

	/**
	 * Fetches the account's devices in doInBackground; onPreExecute and onPostExecute run on the
	 * main thread, so list rebuilding and view updates happen there.
	 */
	class DeviceGetTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... values) {
			// String.valueOf turns a null email or password into the text "null".
			String result = VSaaS_JSON_API.DevicecAPI_Get(String.valueOf(values[0]), String.valueOf(values[1]));
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i("Zed", "deviceGetTask: result length=" + (result == null ? 0 : result.length()));
			// A null or empty reply counts as offline and falls back to the local file; any other
			// reply goes on to the refresh, and a code other than 200 or -1 keeps the current
			// lists unchanged.
			if (null != result && !"".equals(result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if(jsonObject.has("code")){
						int value = jsonObject.getInt("code");
						if(value==200){
							// Pending unmaps are taken from the table before the lists are cleared
							// and the server's devices are written back.
							getUIDFromDatabase();

							CameraList.clear();
							DeviceList.clear();
							AllChannelArrayList.clear();

							// getJSONArray throws rather than returning null when "my" is missing,
							// so that case reaches the catch and then the refresh below with empty
							// lists.
							JSONArray jsonArray = jsonObject.getJSONArray("my");
							if (jsonArray != null) {
								parseJSONToDevice(jsonArray, 0);
							}

						}else if(value == -1){
							// Code -1 sends the user to login with isSecondary set and skips the
							// refresh.
							openLoginActivity(true);
							return;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Channels are read only after DeviceList is rebuilt, because getChannelInfo
				// filters by it.
				getChannelInfo();
				updateView();
				registerPushToken();
			} else {
				closeLoading();
				loadDevicesLocal(email);
			}
		}

		@Override
		protected void onPreExecute() {
			openLoading();
		}
	}

	/**
	 * Offline path: rebuilds the device lists from the JSON array that saveDevicesLocal wrote for
	 * this account, connecting each camera as parseJSONToDevice does but without touching the
	 * database. A missing file or bad JSON stops the loop, devices read before that stay, and the
	 * refresh at the end still runs.
	 */
	private void loadDevicesLocal(String account){
		CameraList.clear();
		DeviceList.clear();
		AllChannelArrayList.clear();

		// Per-account notification preferences give each device's allowMapping, true when unset.
		SharedPreferences pref = getSharedPreferences("Notification_" + account, Context.MODE_PRIVATE);
		String s_name = "";
		String s_uid = "";
		String s_password = "";
		String s_account = "";

		// The file is read in 1024-byte chunks into memory and decoded as UTF-8 in one piece, so a
		// multi-byte character split across chunks is still decoded correctly.
		byte[] buffer = new byte[1024];
		int len = 0;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			FileInputStream fis = openFileInput(account + "_" + DEVICE_INFO);
			while((len=fis.read(buffer)) != -1){
				bos.write(buffer, 0, len);
			}

			byte[] array = bos.toByteArray();
			String result = new String(array, "UTF-8");

			bos.close();
			fis.close();

			JSONArray jsonArray = new JSONArray(result);
			Log.i("Zed", " getDeviceForLocal count == " + jsonArray.length() );

			for(int index = 0; index < jsonArray.length(); index ++){
				JSONObject object = jsonArray.getJSONObject(index);
				s_name = object.getString("name");
				s_uid = object.getString("uid");
				s_password = object.getString("password");
				s_account = object.getString("account");

				// The camera gets the stored account, while the DeviceInfo records "admin" as its
				// view account, which ReconnectThread later uses.
				MyCamera camera = new MyCamera(s_name, s_uid, s_account, s_password);
				DeviceInfo tempDevice = new DeviceInfo(0, camera.getUUID(), s_name, s_uid, "admin",
						s_password, "", 3, 0, null, 0, false, false);
				tempDevice.allowMapping = pref.getBoolean(s_uid, true);
				DeviceList.add(tempDevice);
				camera.registerIOTCListener(this);
				camera.connect(s_uid);
				camera.start(0, "admin", s_password);
				camera.sendIOCtrl(0, 808,
						AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
				camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ,
						AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
				camera.sendIOCtrl(0, 810,
						AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
				// Unlike openLiveView, this path also asks for channel names, whose reply fills
				// this device's CameraAllChannel.
				camera.sendIOCtrl(0, CustomCommand.IOTYPE_USER_IPCAM_GET_CHANNEL_NAME_REQ,
						CustomCommand.SMsgAVIoctrlGetChannelNameReq.parseContent());

				CameraList.add(camera);

				// 某一台IPCAM的多通道数据组, 结构体
				CameraAllChannel cameraAllChannel = new CameraAllChannel(s_uid);
				AllChannelArrayList.add(cameraAllChannel);
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch (IOException e){
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		getChannelInfo();
		updateView();
		registerPushToken();
	}

	/**
	 * Writes CameraList as a JSON array of name, uid, password and account to a private
	 * per-account file, replacing the old one; two cameras give an array of two objects. It reads
	 * CameraList, so it must run before the list is cleared, and a null account gives the file
	 * prefix "null".
	 */
	private void saveDevicesLocal(String account){
		try {
			JSONArray jsonArray = new JSONArray();
			for(int index = 0; index< CameraList.size(); index ++){
				MyCamera device = CameraList.get(index);
				JSONObject object = new JSONObject();
				object.put("name", device.getName());
				object.put("uid", device.getUID());
				object.put("password", device.getPassword());
				object.put("account", device.getAcc());
				jsonArray.put(object);
			}
			String result = jsonArray.toString();
			FileOutputStream fos = openFileOutput(account + "_" + DEVICE_INFO, Context.MODE_PRIVATE);
			fos.write(result.getBytes("UTF-8"));
			fos.close();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The only place DeviceGetTask starts; email and password must be set first, as
	 * checkLoginState and the login result do.
	 */
	private void startDeviceDownload(){
		Log.i(TAG, "[initDownLoad]-email = " + email);
		new DeviceGetTask().execute(email, password);
	}


	/**
	 * For each server entry, creates the camera and a DeviceInfo with the same UUID, connects and
	 * queries it, adds both to the shared lists with a channel-name holder, clears the UID from
	 * pendingUnmapUids and writes a device row. A bad entry is skipped alone because the try sits
	 * inside the loop, and type is stored in each DeviceInfo.
	 */
	public void parseJSONToDevice(JSONArray jsonArray, int type) {
		SharedPreferences pref = getSharedPreferences("Notification_" + email, Context.MODE_PRIVATE);

		for(int index = 0; index < jsonArray.length(); index ++){
			try {
				JSONObject object = jsonArray.getJSONObject(index);

				String name = object.getString("name");
				String uid = object.getString("uid");
				String account = object.getString("account");
				String password = object.getString("password");

				MyCamera camera = new MyCamera(name, uid, account, password);
				DeviceInfo tempDevice = new DeviceInfo(0, camera.getUUID(), name, uid, "admin",
						password, "", 3, 0, null, type, false, false);
				tempDevice.allowMapping = pref.getBoolean(uid, true);
				DeviceList.add(tempDevice);
				// Registration comes before connect so this camera's session events reach the
				// handler; start opens channel 0 with "admin" and the device password before the
				// requests are queued.
				camera.registerIOTCListener(this);
				camera.connect(uid);
				camera.start(0, "admin", password);
				camera.sendIOCtrl(0, 808,
						AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
				camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ,
						AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
				camera.sendIOCtrl(0, 810,
						AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
				camera.sendIOCtrl(0, CustomCommand.IOTYPE_USER_IPCAM_GET_CHANNEL_NAME_REQ,
						CustomCommand.SMsgAVIoctrlGetChannelNameReq.parseContent());

				CameraList.add(camera);

				// 某一台IPCAM的多通道数据组, 结构体
				CameraAllChannel cameraAllChannel = new CameraAllChannel(uid);
				AllChannelArrayList.add(cameraAllChannel);

				// The removal inside the for-each loop is followed by break, so the iterator is
				// not used after the list changes and no ConcurrentModificationException arises.
				for(String unmapId : pendingUnmapUids) {
					if(uid.equalsIgnoreCase(unmapId)) {
						pendingUnmapUids.remove(unmapId);
						break;
					}
				}

				// The returned row id is kept as DBID; because getUIDFromDatabase emptied the
				// table, rows are rebuilt from the server on each successful download.
				tempDevice.DBID = manager.addDevice(name, uid, "", "", "admin", password, 3, 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {

	}

	/**
	 * Session results are posted with the result code as msg.what plus the camera UUID, so the
	 * handler's switch treats them as connection states.
	 */
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
		Message msg = handler.obtainMessage();
		msg.what = resultCode;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * Channel results use the same what values as session results, so a channel result code runs
	 * the same status case in the handler.
	 */
	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
		bundle.putInt("sessionChannel", avChannel);
		Message msg = handler.obtainMessage();
		msg.what = resultCode;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * Device replies are posted with their command type as msg.what and the payload under "data";
	 * the handler acts on 809 and the channel-name reply.
	 */
	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
		bundle.putInt("sessionChannel", avChannel);
		bundle.putByteArray("data", data);
		Message msg = handler.obtainMessage();
		msg.what = avIOCtrlMsgType;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf, boolean isIframe, int codecId) {

	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, int frameWidth, int frameHeight, boolean isIframe) {

	}

	@Override
	public void retStartChannel(Camera camera, int avChannel, int result) {

	}

	@Override
	public void retStartListen(Camera camera, int avChannel,Boolean result) {

	}

	@Override
	public void debugSessionInfo(Camera camera, int resultCode) {

	}

	@Override
	public void debugChannelInfo(Camera camera, int avChannel, int resultCode) {

	}

	@Override
	public void debugIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, int dataSize, byte[] data) {

	}

	/**
	 * True if any network from getAllNetworkInfo is CONNECTED; a missing ConnectivityManager or an
	 * empty list gives false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		} else {
			NetworkInfo[] aNetWorkInfo = cm.getAllNetworkInfo();
			if (aNetWorkInfo != null && aNetWorkInfo.length > 0) {
				for (int i = 0; i < aNetWorkInfo.length; i++) {
					if (aNetWorkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Posts to the handler so callers on any thread reach the dialog on the main thread; it shows
	 * the wait dialog only if it exists and is not already showing, and swallows errors.
	 */
	public void openLoading(){
		if(handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						if (loading != null) {
							if (loading.isShowing() == false) {
								loading.setMessage(MainActivity.this.getString(R.string.txt_wait));
								loading.setCanceledOnTouchOutside(false);
								loading.show();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Mirror of openLoading; it does nothing when the dialog is null or already hidden.
	 */
	public void closeLoading(){
		if(handler != null){
			handler.post(new Runnable() {

				@Override
				public void run() {
					try{
						if(loading != null){
							if(loading.isShowing()){
								loading.dismiss();
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Created with the no-argument constructor while the activity is constructed, so it runs on
	 * the main thread. Each message looks up the DeviceInfo and MyCamera whose UUID matches the
	 * "requestDevice" extra; messages without that extra, such as 98, find neither.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			Bundle resultData = msg.getData();
			String requestDevice = resultData.getString("requestDevice");
			byte[] data = resultData.getByteArray("data");

			DeviceInfo tempDevice = null;
			for (DeviceInfo device : DeviceList) {
				if(device.UUID.equalsIgnoreCase(requestDevice)) {
					tempDevice = device;
					break;
				}
			}

			MyCamera myCamera = null;
			for (MyCamera camera : CameraList) {
				if(camera.getUUID().equalsIgnoreCase(requestDevice)) {
					myCamera = camera;
					break;
				}
			}

			switch (msg.what) {
				case 1: // connecting
					// Marks the device as connecting only while its session is not up, so a late
					// connecting event does not overwrite a live status.
					if(myCamera != null && !myCamera.isSessionConnected() && tempDevice != null){
						tempDevice.Status = getText(R.string.connstus_connecting).toString();
						tempDevice.Online = false;
					}
					break;
				case 2: { // connected
					if (myCamera != null && myCamera.isSessionConnected()) {
						if (tempDevice != null) {
							tempDevice.Status = getText(R.string.connstus_connected).toString();

							tempDevice.Online = true;
							// A successful connect ends any running reconnect and counts it in
							// connect_count, which the retry limits below also read.
							if(reconnectThread!=null){
								reconnectThread.finished = true;
								reconnectThread.interrupt();
								reconnectThread = null;
								tempDevice.connect_count++;
							}
						}
						myCamera.sendIOCtrl(0, 808,
								AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
					}
				}
				break;
				case 3: { // disconnected
					if (tempDevice != null) {
						tempDevice.Status = getText(R.string.connstus_disconnect).toString();
						tempDevice.Online = false;

						// Retries only while connect_count is below 3 and no other reconnect runs:
						// a device at count 2 retries once more and then stays disconnected. The
						// session is closed here either way, and the thread reconnects after its
						// wait.
						if (tempDevice.connect_count < 3 && reconnectThread == null) {
							startTime = System.currentTimeMillis();
							reconnectThread = new ReconnectThread(myCamera, tempDevice);
							reconnectThread.start();
							tempDevice.connect_count++;
						}
					}
					if (myCamera != null) {
						myCamera.disconnect();
					}
				}
				break;
				case 4: // unknown device
					if(tempDevice != null){
						tempDevice.Status = getText(R.string.connstus_disconnect).toString();
						tempDevice.Online = false;
					}
					break;
				case 5: { // wrong password
					if (tempDevice != null) {
						tempDevice.Status = getText(R.string.connstus_disconnect).toString();
						tempDevice.Online = false;
					}
					if (myCamera != null) {
						// The session is closed a second later through a new Handler, which binds
						// to the main thread since this runs there.
						final MyCamera cameraToDisconnect = myCamera;
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								cameraToDisconnect.disconnect();
							}
						}, 1000);
					}
				}
					break;
				case 6: { // timeout
					if (tempDevice != null) {
						tempDevice.Status = getText(R.string.connstus_disconnect).toString();
						tempDevice.Online = false;

						// Timeouts allow retries up to a count of 5, one reconnect at a time
						// across all devices; at 5 or more the session is closed instead.
						if (tempDevice.connect_count < 5) {
							if (reconnectThread == null) {
								startTime = System.currentTimeMillis();
								reconnectThread = new ReconnectThread(myCamera, tempDevice);
								reconnectThread.start();
								tempDevice.connect_count++;
								Log.i("AAA", "Main: connect_count=" + tempDevice.connect_count);
							}
						} else if (tempDevice.connect_count >= 5) {
							myCamera.disconnect();
							Log.i("AAA", "Main: disconnect " + tempDevice.connect_count);
						}
					}
				}
					break;
				case 8: // connect failed
					if(tempDevice != null){
						tempDevice.Status = getText(R.string.connstus_disconnect).toString();
						tempDevice.Online = false;
					}
					break;
				case 98: { // snapshot saved: show the hint briefly
					saveLayout.setVisibility(View.VISIBLE);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							saveLayout.setVisibility(View.GONE);
						}
					}, 1500);
					break;
				}
				case 809: { // channel count reply
					if(tempDevice != null && myCamera != null){
						// Reads an int from the first four bytes of the reply with
						// Packet.byteArrayToInt_Little.
						tempDevice.channel_count = Packet.byteArrayToInt_Little(data, 0);
					}
					break;
				}
				case CustomCommand.IOTYPE_USER_IPCAM_GET_CHANNEL_NAME_RESP: { // channel name reply
					// Entries are matched by UID, while the lookups at the top of handleMessage
					// use the UUID.
					for (int i = 0; i < AllChannelArrayList.size(); i++) {
						if(myCamera != null && AllChannelArrayList.get(i).devUid.equals(myCamera.getUID()))
						{
							ArrayList<ChannelName> list = AllChannelArrayList.get(i).mChannelNameList;
							list.clear();
							// 一个sOneChannelName通道数据的结构体长度为28
							int sOneChannelNameLen = 28;
							// Record j's channel byte is at 4 + 28j and its name fills bytes 8 +
							// 28j to 31 + 28j, decoded with the default charset and trimmed, which
							// also strips trailing zero bytes. Example: 60 bytes give (60 - 4) /
							// 28 = 2 records, the second with its channel at 32 and its name at 36
							// to 59; bytes beyond whole records are ignored.
							int len = data.length;
							int count = (len - 4) / sOneChannelNameLen;
							Log.i("TAG", count + ", 0x5b=======device===========" + tempDevice.NickName);

							for (int j = 0; j < count; j++) {
								//avChannel
								byte channel = (data[4 + j * sOneChannelNameLen]);
								//名字
								byte[] channelName = new byte[24];
								System.arraycopy(data, 8 + j * sOneChannelNameLen, channelName, 0, 24);
								String thisChannelName = new String(channelName).trim();

								list.add(new ChannelName(channel, thisChannelName));

								Log.i("TAG", "0x5b======thisChannelName============" + thisChannelName);
							}
							break;
						}
					}

					break;
				}
			}


			// After any message for a known device with a camera, its Mode is refreshed from the
			// session.
			if(tempDevice != null && myCamera != null) {
				tempDevice.Mode = myCamera.getSessionMode();
			}
		}
	};

	/**
	 * Polls the clock until more than 5000 ms have passed since startTime, then reconnects once
	 * with the device's view account and password, sends the three setup requests and stops.
	 * Setting finished from the handler ends the wait early. Example: started at time t, it
	 * reconnects on its first check after t + 5000.
	 */
	class ReconnectThread extends Thread{
		/**
		 * Starts true, but the constructor clears it, so each new thread runs its loop.
		 */
		boolean finished = true;
		Camera camera = null;
		DeviceInfo device = null;

		public ReconnectThread(Camera camera, DeviceInfo device){
			this.finished = false;
			this.camera = camera;
			this.device = device;
		}

		public void run() {
			while(!finished){
				long current = System.currentTimeMillis();
				if(current - startTime > 5000){
					camera.disconnect();
					camera.connect(device.UID);
					camera.start(0, device.View_Account, device.View_Password);

					camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ,
							AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
					camera.sendIOCtrl(0, 808,
							AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
					camera.sendIOCtrl(0, 810,
							AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
					finished = true;

				}
			}
		}
	}

	/**
	 * Returns, in milliseconds, the entry's offset minus the phone's standard offset. Character 3
	 * of arrTimezone[timezone] is the sign, characters 4 and 5 the hours, and the text from index
	 * 7 the minutes. Example: sign '+', hours "08", minutes "00" and a phone raw offset of 3600000
	 * give 28800000 - 3600000 = 25200000. An index outside the array gives 0, and arrTimezone must
	 * have been loaded by checkLoginState.
	 */
	public static long getGMTOffset(int timezone)
	{
		long TimeOffset = 0;
		if(timezone >= 0 && timezone < arrTimezone.length){

			int nHour = Integer.parseInt(arrTimezone[timezone].substring(4, 6));
			int nMinute = Integer.parseInt(arrTimezone[timezone].substring(7));
			TimeZone tz = TimeZone.getDefault();
			// getRawOffset leaves out daylight saving, so the result does not change with the
			// season.
			long time_offStandard = TimeZone.getDefault().getRawOffset();
			long time_offReal=0;
			char operate=arrTimezone[timezone].charAt(3);

			Log.i("318","手机 GMT: "+time_offStandard+"  getID: "+tz.getID());

			if (operate=='-')
			{
				time_offReal = -60*1000*(nHour*60 + nMinute);
			}else{
				time_offReal = 60*1000*(nHour*60 + nMinute);
			}

			TimeOffset =  time_offReal-time_offStandard;

		}

		return TimeOffset;
	}
}
