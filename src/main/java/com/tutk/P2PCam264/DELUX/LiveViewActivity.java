/*
 * Shows the live video of one camera channel and lets the user listen to device audio, hold a
 * button to talk, take snapshots, record MP4 clips of up to three minutes, switch stream quality,
 * set brightness and contrast and toggle the image mode. Camera callbacks become Messages for
 * mEventHandler, whose switch on the message code updates connection text, channel names, levels
 * and stream state, and rebuilds the layout when the channel connects. setupPortraitLayout and
 * setupLandscapeLayout rebuild the views on create, rotation, connect and decoder fallback,
 * restoring button states from the shared flags mIsListening, mIsSpeaking and mIsRecording.
 * updateVideoLayout then sizes the monitor once both the frame size and a measured layout height
 * are known, and its first such run starts audio once. onResume registers the listener and starts
 * the stream, onPause undoes both, and actions that need a runtime permission continue in
 * onRequestPermissionsResult.
 */
package com.tutk.P2PCam264.DELUX;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.CameraListener;
import com.tutk.IOTC.IMonitor;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.MediaCodecListener;
import com.tutk.IOTC.MonitorClickListener;
import com.tutk.IOTC.NewMediaCodecMonitor;
import com.tutk.IOTC.St_SInfo;
import com.tutk.P2PCam264.DELUX.playback.EventSettingActivity;
import com.tutk.P2PCam264.object.ChannelName;
import com.tutk.P2PCam264.object.DeviceInfo;
import com.tutk.P2PCam264.object.MyCamera;
import com.tutk.P2PCam264.receiver.BaseActivity;
import com.tutk.customized.command.CustomCommand;
import com.tutk.dialog.CustomedProgressDialog;
import com.tutk.dialog.CustomedStartRecordProgressDialog;
import com.tutk.utils.DensityUtil;
import com.wwm.nightowlx.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The activity is its own camera, IOTC, media-codec and monitor-click listener, so the camera
 * object and the monitor views call straight back into the methods below; ViewFactory only
 * supplies plain TextViews.
 */
public class LiveViewActivity extends BaseActivity implements ViewSwitcher.ViewFactory, CameraListener, IRegisterIOTCListener, MediaCodecListener, MonitorClickListener {
    /**
     * Inserted before ".jpg" to name the still frame saved beside each recording, so a recording
     * at ".../CH1/name.mp4" gets ".../CH1/nameSNAP.jpg".
     */
    public static final String RECORDING_SNAP = "SNAP";

    private LayoutInflater inflater = null;
    private RelativeLayout mToolbarLayout;
    private RelativeLayout mTalkLayout;
    private LinearLayout mMoreSettingLayout;
    private RelativeLayout mSoftMonitorLayout;
    private RelativeLayout mHardMonitorLayout;
    private RelativeLayout mChannelNameLayout;

    private ImageButton mSnapshotButton;
    private ImageButton mRecordButton;
    private ImageButton mSpeakerButton;
    private ImageButton mPlaybackButton;
    private ImageButton mStreamingButton;
    private ImageButton mMoreButton;
    private ImageButton mTalkButton;

    private RelativeLayout mRecordingLayout;
    private TextView mRecordingText;
    private TextView mChannelNameText;

    private RelativeLayout mSaveLayout;
    private ImageView mSaveIcon;
    private TextView mSaveText;
    /**
     * Stream quality chooser, created anew each time the streaming button opens it;
     * dismissStreamingPopup closes it and clears mIsStreaming together.
     */
    private PopupWindow mStreamingPopup;
    private ImageButton mRotateButton;
    private ImageButton mInverseButton;

    /**
     * Brightness and contrast seek bars exist only in the portrait layout, so they stay null until
     * setupPortraitLayout has run at least once.
     */
    private SeekBar mBrightSk;
    private SeekBar mContrastSk;
    /**
     * Three portrait labels that set mTalkDelayTime to 0, 1000 or 2000 ms when tapped.
     */
    private TextView mTxtTest1;
    private TextView mTxtTest2;
    private TextView mTxtTest3;
    /**
     * Dialog shown while a background thread asks the camera to start recording; closed with a
     * delay by dismissStartRecordLoading.
     */
    public CustomedStartRecordProgressDialog mStartRecordLoading;

    private TextView mTextTitle;
    private TextView mTxtName;
    private ImageView mSetFavorite;

    /**
     * UID of the device; it selects the entries in MainActivity's camera and device lists and is
     * also the top folder name for snapshots and recordings.
     */
    private String mDevUID;
    private String mDevUUID;
    private String mChannelName;

    /**
     * Width and height last written to the monitor's layout params, copied after each sizing pass.
     */
    private int mWidth;
    private int mHeight;
    private final int mRotationNone = 0;
    private final int mRotationUpright = 1;
    private final int mRotationClockwise90 = 2;
    private final int mRotationClockwise180 = 3;
    private final int PRESET_VIDEO_WIDTH = 720;
    private final int PRESET_VIDEO_HEIGHT = 1280;
    /**
     * Measured height of the monitor container, set only by the portrait setup's measure poll;
     * while it is 0 updateVideoLayout returns without doing anything.
     */
    private int mLayoutHeight;
    /**
     * Decoded frame size from the frame callbacks; both start at 0 and a change in either one
     * triggers updateVideoLayout.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    private final boolean ZOOMABLE = true;
    private final boolean DEBUG_DRAWCANVAS = false;

    /**
     * Only the monitor matching mIsSoftDecode is looked up by each layout setup; the other keeps
     * whatever it held before and may be null.
     */
    private IMonitor mSoftMonitor = null;
    private IMonitor mHardMonitor = null;
    /**
     * Null when no camera in MainActivity.CameraList matches mDevUID; the event handler and most
     * toolbar actions call it without a null check.
     */
    private MyCamera mCamera = null;
    private DeviceInfo mDeviceInfo = null;

    private int mPreviousChannel = -1;
    private int mChoseChannel = -1;
    /**
     * Status text set by the event handler for codes 1 to 5 and 8.
     */
    private String mConnStatus = null;
    private String mDeviceName;
    /**
     * Read from the "fav" key of the "channelinfo pref" file and used only to choose the star icon
     * in portrait.
     */
    private boolean mIsFavorite;
    /**
     * Paths built by takeSnapshot and startRecording and read later by the completion paths that
     * register the files with the media store.
     */
    private String mSnapshotPath = null;
    private String mRecordingPath = null;
    /**
     * Device levels in the range 1 to 5, or -1 until a device reply or a seek bar change sets
     * them; setBrightnessLevel and setContrastLevel show -1 as progress 0.
     */
    private int mBrightLevel = -1;
    private int mContrastLevel = -1;
    /**
     * State of the inverse button; sent with message type 880 and read back from reply 883.
     */
    private boolean mIsImageMode = false;
    /**
     * 0 or 1 as chosen in the popup or read from the stream-quality reply; 0 highlights the HD
     * row, anything else the SD row.
     */
    private int mStreamQuality = 0;

    /**
     * Landscape toolbar visibility, toggled by taps on the monitor in OnClick.
     */
    private boolean mIsToolbarVisible = true;
    /**
     * Whether device audio should be playing; stopTalking, the speaker toggle and recording read
     * it to decide whether listening is resumed.
     */
    private boolean mIsListening = false;
    private boolean mIsRecording = false;
    /**
     * Selects the soft monitor and soft decoding in startShow; it starts true and only Unavailable
     * assigns it, always to true.
     */
    private boolean mIsSoftDecode = true;
    private boolean mActive = false;
    /**
     * True while the quality popup is shown, so the streaming button closes it instead of opening
     * a second one.
     */
    private boolean mIsStreaming = false;
    public CustomedProgressDialog loading = null;

    private SharedPreferences mSettings;
    private boolean mOpenMore;
    private Context mContext;
    private Resources mResources;

    /**
     * Which way the video was fitted by updateVideoLayout; zoomSurface reads it to compute the
     * container padding.
     */
    private enum ViewMode {
        PORTRAIT, LANDSCAPE_ROW_MAJOR, LANDSCAPE_COL_MAJOR
    }

    private ViewMode mViewMode = ViewMode.PORTRAIT;
    /**
     * Set by startTalking and cleared by the speaker toggle, resetTalkState and rotation; the
     * speaker button uses it to decide between turning audio off and on.
     */
    private boolean mIsSpeaking = false;
    /**
     * Whether the portrait more-settings panel is closed; the more button flips it and onPause,
     * rotation and OnClick reset it to true.
     */
    private boolean mIsMoreSettingHidden = true;

    /**
     * Non-null while a recording timer thread is running; OnSnapshotComplete skips its banner and
     * media-store insert while it is set.
     */
    private RecordingTimer mTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the launch extras, binds to the shared camera and device entries, reconnects if
        // needed, then builds the layout for the current orientation.
        super.onCreate(savedInstanceState);
        mContext = this;
        mActive = true;
        Log.i("LiveView", " onCreate ");

        mResources = getResources();
        loading = new CustomedProgressDialog(this);
        mStartRecordLoading = new CustomedStartRecordProgressDialog(this);
        inflater = getLayoutInflater();

        // Extras must carry "dev_uid": it is dereferenced with equalsIgnoreCase below, which
        // throws on null.
        Bundle bundle = this.getIntent().getExtras();
        mDevUID = bundle.getString("dev_uid");
        mDevUUID = bundle.getString("dev_uuid");
        mConnStatus = bundle.getString("conn_status");
        // Bundle.getInt returns 0 when "camera_channel" is absent, so channel 0 is the default.
        mCurrChannel = bundle.getInt("camera_channel");
        mPreviousChannel = bundle.getInt("camera_channel");
        mOpenMore = bundle.getBoolean("mOpenMore");
        String name = bundle.getString("push_device_name");
        Log.i("LiveViewActivity","PushDeviceName = " + name  + ", mOpenMore = " + mOpenMore);
        SharedPreferences settings = getSharedPreferences("channelinfo pref", MODE_PRIVATE);
        // A name from a push alert wins; otherwise the stored "name" preference is used, and the
        // string resource when that is missing too.
        if(TextUtils.isEmpty(name)) {
            name = settings.getString("name", getString(R.string.txt_device_name));
        }
        mDeviceName = name;
        mIsFavorite = settings.getBoolean("fav", false);
        
        // Both lookups compare UIDs case-insensitively, take the first match and leave the field
        // null when nothing matches.
        for(MyCamera camera : MainActivity.CameraList) {
            if(mDevUID.equalsIgnoreCase(camera.getUID())) {
                mCamera = camera;
                break;
            }
        }

        for(DeviceInfo deviceInfo : MainActivity.DeviceList) {
            if (mDevUID.equalsIgnoreCase(deviceInfo.UID)) {
                mDeviceInfo = deviceInfo;
                break;
            }
        }

        if(mCamera != null) {
            // Listeners are registered before any connect so that status and IOCtrl replies reach
            // this activity's handler.
            mCamera.registerIOTCListener(this);
            mCamera.SetCameraListener(this);
            Log.i("LiveViewActivity","isSessionConnected = " + mCamera.isSessionConnected() + ", isChannelConnected = " + mCamera.isChannelConnected(0));
            // Reconnects only when the session or channel 0 is down; start needs mDeviceInfo, so a
            // camera without a device entry fails here. The four requests go over channel 0 with
            // the payload builders shown.
            if (!mCamera.isSessionConnected() || !mCamera.isChannelConnected(0)) {
                mCamera.connect(mDevUID);
                mCamera.start(0, mDeviceInfo.View_Account, mDeviceInfo.View_Password);

                mCamera.sendIOCtrl(0, 808, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
                mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
                mCamera.sendIOCtrl(0, 810, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
                mCamera.sendIOCtrl(0, 928, AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());
            }
            // Sent in every case, with the current channel in the payload, unlike the
            // argument-less request in the reconnect block.
            mCamera.sendIOCtrl(0, 810, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent(mCurrChannel));
        }
        // runOnUiThread runs its action at once when called on the UI thread, so the layout exists
        // before onResume attaches the monitor.
        Configuration config = mResources.getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setupPortraitLayout(mIsSoftDecode);
                }
            });
        } else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setupLandscapeLayout(mIsSoftDecode);
                }
            });
        }
        // Initial channel name from the device nickname; a channel-name reply from the device
        // replaces it later.
        mChannelName = getNickName();
        // Arms the one-time audio start that handler code 20 performs after the first sized video
        // frame.
        mIsAudioInit = true;
    }

    private boolean isPortrait() {
        // Anything other than portrait, including an undefined orientation, counts as not
        // portrait.
        Configuration config = mResources.getConfiguration();
        return (config.orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onResume() {
        // Registers the listener again, logs the channel in if needed and starts the stream before
        // reattaching the monitor for the current decode mode.
        super.onResume();

        if (mCamera != null) {
            mCamera.registerIOTCListener(this);
            // As the grid does: a channel opened from a push alert (not on the grid) is not logged in yet.
            if (!mCamera.isChannelConnected(mCurrChannel)) {
                mCamera.start(mCurrChannel, mDeviceInfo.View_Account, mDeviceInfo.View_Password);
            }
            mCamera.startShow(mCurrChannel, true, mIsSoftDecode, false);
            // Two requests, types 1542 and 1538, both built with the contrast payload for the
            // current channel; replies arrive as handler codes such as 1539 and 1543.
            mCamera.sendIOCtrl(0, 1542, AVIOCTRLDEFs.SMsgAVIoctrlGetContrastReq.parseContent(mCurrChannel));
            mCamera.sendIOCtrl(0, 1538, AVIOCTRLDEFs.SMsgAVIoctrlGetContrastReq.parseContent(mCurrChannel));
        }

        // The monitor for the current mode was assigned by the layout setup in onCreate; the other
        // monitor may still be null.
        if (mIsSoftDecode) {
            mSoftMonitor.attachCamera(mCamera, mCurrChannel);
        } else {
            mHardMonitor.attachCamera(mCamera, mCurrChannel);
        }
    }

    @Override
    protected void onPause() {
        // Returns the UI to an idle state first, then stops camera activity and detaches both
        // monitors so no frames are drawn while paused.
        super.onPause();

        Log.i("LiveView", "onPause");
        mActive = false;
        // The more panel and button are reset to closed even though the views stay in place, so a
        // resumed screen starts with the panel shut.
        mIsMoreSettingHidden = true;
        resetTalkState();
        dismissStreamingPopup();
        if (mMoreSettingLayout != null) {
            mMoreSettingLayout.setVisibility(View.INVISIBLE);
        }

        if (mMoreButton != null) {
            mMoreButton.setBackgroundResource(R.drawable.btn_lv_settings_n);
        }
        // 0 matches none of the six toolbar buttons, whose generated ids are nonzero, so all of
        // them are enabled.
        setControlsEnabled(0, true);
        // The listener is always removed (onResume adds it again). Audio, the stream and any
        // recording are stopped only if the channel is still connected.
        if (mCamera != null) {
            mCamera.unregisterIOTCListener(this);
        }
        if (mCamera != null && mCamera.isChannelConnected(mCurrChannel)) {
            mCamera.stopSpeaking(mCurrChannel);
            mCamera.stopListening(mCurrChannel);
            mIsListening = false;
            mCamera.stopShow(mCurrChannel);

            // A running recording is closed here and its timer stopped, and the record button and
            // landscape controls are reset so the next screen is not left in recording state.
            if (mIsRecording) {
                mCamera.stopRecording();
                if (mTimer != null) {
                    mTimer.stopTimer();
                    mTimer = null;
                }
                mRecordingLayout.setVisibility(View.GONE);
                if (isPortrait()) {
                    mRecordButton.setBackgroundResource(R.drawable.btn_lv_record_n);
                } else {
                    mRecordButton.setBackgroundResource(R.drawable.btn_lv_record_landscape_n);
                    mSpeakerButton.setVisibility(View.VISIBLE);
                    mTalkButton.setVisibility(View.VISIBLE);
                    mSnapshotButton.setVisibility(View.VISIBLE);
                }
                mIsRecording = false;
            }
        }

        if (mSoftMonitor != null) {
            mSoftMonitor.deattachCamera();
        }
        if (mHardMonitor != null) {
            mHardMonitor.deattachCamera();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("LiveView","onDestroy");
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        Log.i("LiveView", "onConfigurationChanged");
        dismissStreamingPopup();
        resetTalkState();

        if (mSoftMonitor != null) {
            mSoftMonitor.deattachCamera();
        }

        if (mHardMonitor != null) {
            mHardMonitor.deattachCamera();
        }

        // After a rotation the more panel counts as closed; the portrait setup reopens it only
        // when mOpenMore is set.
        mIsMoreSettingHidden = true;
        mIsSpeaking = false;
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setupLandscapeLayout(mIsSoftDecode);
        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setupPortraitLayout(mIsSoftDecode);
        }

        if(mChannelNameText != null) {
            mChannelNameText.setText(mChannelName);
        }
        if (mTxtName != null) {
            mTxtName.setText(mChannelName);
        }
        updateVideoLayout();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == 5) {// exit app
            setResult(5);
            finish();
        } else if (requestCode == MainActivity.REQUEST_CODE_EVENT && resultCode == RESULT_OK) {
            setResult(0);
            finish();
        } else if (requestCode == 2) {// from  camera info activity
            // The title is refreshed from the device nickname; result 6 forwards the child's
            // extras in a result of 6 and closes this screen.
            mTextTitle.setText(mDeviceInfo.NickName);
            switch (resultCode) {
                case 6:
                    Bundle bundle = intent.getExtras();
                    Intent toIntent = new Intent();
                    toIntent.putExtras(bundle);
                    setResult(6, toIntent);
                    LiveViewActivity.this.finish();
                    break;
            }
        } else if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = intent.getExtras();
                mChannelName = bundle.getString("channel_name");
                mChannelNameText.setText(mChannelName);
                mTxtName.setText(mChannelName);
                mCamera.sendIOCtrl(0, CustomCommand.IOTYPE_USER_IPCAM_SET_CHANNEL_NAME_REQ, CustomCommand.SMsgAVIoctrlSetChannelNameReq.parseContent(mCurrChannel, mChannelName));
            }
        }
    }

    /**
     * False until the end of onCreate; handler code 20 clears it after starting audio, so later
     * relayouts do not start audio again.
     */
    private boolean mIsAudioInit = false;

    @SuppressWarnings("deprecation")
    private void setupLandscapeLayout(boolean bEnableSoft) {
        setContentView(R.layout.live_view_landscape);

        mToolbarLayout = (RelativeLayout) findViewById(R.id.toolbar_layout);
        mSoftMonitorLayout = (RelativeLayout) findViewById(R.id.softMonitorLayout);
        mHardMonitorLayout = (RelativeLayout) findViewById(R.id.hardMonitorLayout);
        mRecordingLayout = (RelativeLayout) findViewById(R.id.layoutRecording);

        mSpeakerButton = (ImageButton) findViewById(R.id.button_speaker);
        mTalkButton = (ImageButton) findViewById(R.id.button_talk);
        mSnapshotButton = (ImageButton) findViewById(R.id.button_snapshot);
        mRecordButton = (ImageButton) findViewById(R.id.button_recording);
        mRecordingText = (TextView) findViewById(R.id.tvRecording);

        mTalkButton.setOnTouchListener(mTalkTouchListener);
        mSpeakerButton.setOnClickListener(mToolBarClickListener);
        mRecordButton.setOnClickListener(mToolBarClickListener);
        mSnapshotButton.setOnClickListener(mToolBarClickListener);

        // Landscape starts with the toolbar hidden; a tap on the monitor (OnClick) shows it.
        mToolbarLayout.setVisibility(View.GONE);
        mIsToolbarVisible = false;

        mSaveLayout = (RelativeLayout) findViewById(R.id.layout_save);
        mSaveIcon = (ImageView) findViewById(R.id.iv_lv_save);
        mSaveText = (TextView) findViewById(R.id.tv_lv_save);

        Log.i("LiveViewActivity", "[setupViewInLandscapeLayout]-mIsListening = " + mIsListening + ", mIsRecording = " + mIsRecording);
        // Buttons are rebuilt from the activity's flags, so a recording in progress hides speaker,
        // talk and snapshot after rotation as well.
        if (mIsRecording) {
            mRecordingLayout.setVisibility(View.VISIBLE);
            mRecordButton.setBackgroundResource(R.drawable.btn_lv_record_landscape_h);
            mSpeakerButton.setVisibility(View.INVISIBLE);
            mTalkButton.setVisibility(View.INVISIBLE);
            mSnapshotButton.setVisibility(View.INVISIBLE);
        } else {
            mRecordingLayout.setVisibility(View.GONE);
            mRecordButton.setBackgroundResource(R.drawable.btn_lv_record_landscape_n);
            mSpeakerButton.setVisibility(View.VISIBLE);
            mTalkButton.setVisibility(View.VISIBLE);
            mSnapshotButton.setVisibility(View.VISIBLE);
        }

        // The talk button is only visible while device audio is on; this runs after the recording
        // block and can show the talk button again while recording.
        if (mIsListening) {
            mSpeakerButton.setBackgroundResource(R.drawable.btn_lv_sound_landscape_n);
            mTalkButton.setVisibility(View.VISIBLE);
        } else {
            mSpeakerButton.setBackgroundResource(R.drawable.btn_lv_sound_landscape_h);
            mTalkButton.setVisibility(View.INVISIBLE);
        }

        if (!bEnableSoft) {// HW
            // Hardware path: the TextureView fills the display at once and this activity receives
            // decoder events such as frame sizes and Unavailable.
            mHardMonitor = (IMonitor) findViewById(R.id.hardMonitor);
            mHardMonitor.setMaxZoom(3.f);
            mHardMonitor.enableDither(mCamera.mEnableDither);
            mHardMonitor.attachCamera(mCamera, mCurrChannel);

            mSoftMonitorLayout.setVisibility(View.GONE);
            mHardMonitorLayout.setVisibility(View.VISIBLE);

            mHardMonitor.SetOnMonitorClickListener(this);
            mHardMonitor.cleanFrameQueue();
            mHardMonitor.setMediaCodecListener(this);

            Display defDisplay = this.getWindowManager().getDefaultDisplay();
            Point outSize = new Point();
            defDisplay.getSize(outSize);
            int screenWidth = outSize.x;
            int screenHeight = outSize.y;

            TextureView surfaceView = (TextureView) mHardMonitor;
            surfaceView.getLayoutParams().width = screenWidth;
            surfaceView.getLayoutParams().height = screenHeight;
            mHeight = surfaceView.getLayoutParams().height;
            mWidth = surfaceView.getLayoutParams().width;
            surfaceView.setLayoutParams(surfaceView.getLayoutParams());
        } else {// SW
            // Software path: size is left to updateVideoLayout, which fits the view to the video
            // aspect ratio.
            mSoftMonitor = (IMonitor) findViewById(R.id.softMonitor);
            mSoftMonitor.setMaxZoom(3.f);
            mSoftMonitor.enableDither(mCamera.mEnableDither);
            mSoftMonitor.setMonitorBackgroundColor(Color.WHITE);
            mSoftMonitor.attachCamera(mCamera, mCurrChannel);
            mSoftMonitor.SetOnMonitorClickListener(this);

            mSoftMonitorLayout.setVisibility(View.VISIBLE);
            mHardMonitorLayout.setVisibility(View.GONE);
        }
        // Returns at once unless a frame size and a measured layout height are both known.
        updateVideoLayout();

        // Asks for the video mode (type 882), channel names and stream quality; replies reach
        // mEventHandler as 883 and the custom response codes.
        requestDeviceStatus();
    }

    private void setupPortraitLayout(boolean bEnableSoft) {
        // Builds the portrait screen with title, favourite star, adjustment panel and full
        // toolbar, then restores listening and recording state and sizes the monitor once the
        // container is measured.
        setContentView(R.layout.live_view_portrait);

        mTextTitle = (TextView) findViewById(R.id.bar_text);
        mTxtName = (TextView) findViewById(R.id.txt_name);
        mSetFavorite = (ImageView) findViewById(R.id.starView);

        mTextTitle.setText(mDeviceName);
        mTextTitle.setTextColor(mResources.getColor(R.color.white));
        mTxtName.setText(getNickName());
        Log.i("LiveViewActivity","DeviceName = " + mDeviceName + ", ChannelName = " + getNickName());
        if (mIsFavorite) {
            mSetFavorite.setBackgroundResource(R.drawable.star_active_lv_header);
        } else {
            mSetFavorite.setBackgroundResource(R.drawable.star_lv_header);
        }

        ImageButton backBtn = (ImageButton) findViewById(R.id.ib_liveview_close);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPage();
            }
        });

        mRotateButton = (ImageButton) findViewById(R.id.btn_rotate);
        mRotateButton.setOnClickListener(mToolBarClickListener);

        mInverseButton = (ImageButton) findViewById(R.id.btn_inverse);
        mInverseButton.setOnClickListener(mToolBarClickListener);

        mBrightSk = (SeekBar) findViewById(R.id.seekBar_bright);
        mBrightSk.setOnSeekBarChangeListener(mSeekBarChangeListener);
        mContrastSk = (SeekBar) findViewById(R.id.seekBar_contrast);
        mContrastSk.setOnSeekBarChangeListener(mSeekBarChangeListener);

        mTxtTest1 = (TextView) findViewById(R.id.tv_test_1);
        mTxtTest2 = (TextView) findViewById(R.id.tv_test_2);
        mTxtTest3 = (TextView) findViewById(R.id.tv_test_3);
        mTxtTest1.setOnClickListener(mToolBarClickListener);
        mTxtTest2.setOnClickListener(mToolBarClickListener);
        mTxtTest3.setOnClickListener(mToolBarClickListener);

        // Seek bars are set from the last known device levels; a level of -1 shows as progress 0.
        setContrastLevel(mContrastLevel);
        setBrightnessLevel(mBrightLevel);

        // Only the on state is applied here; the off image is set when the user toggles the
        // button.
        if (mIsImageMode) {
            mInverseButton.setBackgroundResource(R.drawable.btn_swich_big_on);
        }

        mToolbarLayout = (RelativeLayout) findViewById(R.id.layoutToolBar);
        mTalkLayout = (RelativeLayout) findViewById(R.id.layout_talk);

        mTalkLayout.setVisibility(View.VISIBLE);
        Log.i("testlog","--show 2--");
        mRecordingLayout = (RelativeLayout) findViewById(R.id.layoutRecording);

        mSoftMonitorLayout = (RelativeLayout) findViewById(R.id.softMonitorLayout);
        mHardMonitorLayout = (RelativeLayout) findViewById(R.id.hardMonitorLayout);
        mMoreSettingLayout = (LinearLayout) findViewById(R.id.more_setting_layout);

        mChannelNameLayout = (RelativeLayout) findViewById(R.id.channel_name_layout);
        mChannelNameText = (TextView) findViewById(R.id.channel_name);
        mChannelNameLayout.setOnClickListener(mChannelNameClickListener);
        mChannelNameText.setText(getNickName());

        mSpeakerButton = (ImageButton) findViewById(R.id.button_speaker);
        mRecordButton = (ImageButton) findViewById(R.id.button_recording);
        mSnapshotButton = (ImageButton) findViewById(R.id.button_snapshot);
        mPlaybackButton = (ImageButton) findViewById(R.id.button_playback);
        mMoreButton = (ImageButton) findViewById(R.id.button_more);
        mStreamingButton = (ImageButton) findViewById(R.id.button_streaming);
        mTalkButton = (ImageButton) findViewById(R.id.button_talk);

        mTalkButton.setOnTouchListener(mTalkTouchListener);
        mSpeakerButton.setOnClickListener(mToolBarClickListener);
        mRecordButton.setOnClickListener(mToolBarClickListener);
        mSnapshotButton.setOnClickListener(mToolBarClickListener);
        mPlaybackButton.setOnClickListener(mToolBarClickListener);
        mMoreButton.setOnClickListener(mToolBarClickListener);
        mStreamingButton.setOnClickListener(mToolBarClickListener);

        mRecordingText = (TextView) findViewById(R.id.tvRecording);

        mSaveLayout = (RelativeLayout) findViewById(R.id.layout_save);
        mSaveIcon = (ImageView) findViewById(R.id.iv_lv_save);
        mSaveText = (TextView) findViewById(R.id.tv_lv_save);

        // When mOpenMore came in the extras, every portrait setup opens the more panel and hides
        // the talk area in its place.
        if (mOpenMore) {
            mMoreSettingLayout.setVisibility(View.VISIBLE);
            mMoreButton.setBackgroundResource(R.drawable.btn_lv_settings_h);
            mIsMoreSettingHidden = false;
            hideTalkLayout();
        } else {
            mMoreSettingLayout.setVisibility(View.INVISIBLE);
            mMoreButton.setBackgroundResource(R.drawable.btn_lv_settings_n);
            showTalkLayout();
        }

        Log.i("LiveViewActivity", "[setupViewInPortraitLayout]-mIsListening = " + mIsListening + ", mIsRecording = " + mIsRecording);
        // While recording, every toolbar button except record is disabled, so the only action left
        // is stopping.
        if (mIsRecording) {
            mRecordingLayout.setVisibility(View.VISIBLE);
            mRecordButton.setBackgroundResource(R.drawable.btn_lv_record_h);
            setControlsEnabled(mRecordButton.getId(), false);
        } else {
            mRecordingLayout.setVisibility(View.GONE);
            mRecordButton.setBackgroundResource(R.drawable.btn_lv_record_n);
            setControlsEnabled(mRecordButton.getId(), true);
        }

        // The speaker stays enabled in both states; its icon and the talk button follow
        // mIsListening.
        if (mIsListening) {
            setControlsEnabled(mSpeakerButton.getId(), true);
            mSpeakerButton.setBackgroundResource(R.drawable.btn_lv_sound_n);
            enableTalkButton();
        } else {
            setControlsEnabled(mSpeakerButton.getId(), true);
            mSpeakerButton.setBackgroundResource(R.drawable.btn_lv_sound_off);
            disableTalkButton();
        }

        if (!bEnableSoft) {//HW
            mHardMonitor = (IMonitor) findViewById(R.id.hardMonitor);
            mHardMonitor.setMaxZoom(3.f);
            mHardMonitor.enableDither(mCamera.mEnableDither);
            mHardMonitor.attachCamera(mCamera, mCurrChannel);

            mSoftMonitorLayout.setVisibility(View.GONE);
            mHardMonitorLayout.setVisibility(View.VISIBLE);

            mHardMonitor.cleanFrameQueue();
            mHardMonitor.setMediaCodecListener(this);

            Display defDisplay = this.getWindowManager().getDefaultDisplay();
            Point outSize = new Point();
            defDisplay.getSize(outSize);
            int screenWidth = outSize.x;
            int screenHeight = outSize.y;

            final TextureView surfaceView = (TextureView) mHardMonitor;
            // Only the width can be set now; the height must wait until the container has been
            // measured.
            surfaceView.getLayoutParams().width = screenWidth;
            // Wait until the monitor layout has been measured
            mEventHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Reposts itself every 200 ms until the container has a height; storing it in
                    // mLayoutHeight is what lets updateVideoLayout proceed.
                    if (mHardMonitorLayout.getMeasuredHeight() == 0) {
                        mEventHandler.postDelayed(this, 200);
                    } else {
                        mLayoutHeight = mHardMonitorLayout.getMeasuredHeight();
                        surfaceView.getLayoutParams().height = mHardMonitorLayout.getMeasuredHeight();

                        mHeight = surfaceView.getLayoutParams().height;
                        mWidth = surfaceView.getLayoutParams().width;
                        surfaceView.setLayoutParams(surfaceView.getLayoutParams());
                        updateVideoLayout();
                    }
                }
            });
        } else {// SW
            mSoftMonitor = (IMonitor) findViewById(R.id.softMonitor);
            mSoftMonitor.SetOnMonitorClickListener(this);
            mSoftMonitor.setMaxZoom(3.f);
            mSoftMonitor.enableDither(mCamera.mEnableDither);
            mSoftMonitor.setMonitorBackgroundColor(Color.WHITE);
            mSoftMonitor.attachCamera(mCamera, mCurrChannel);

            mSoftMonitorLayout.setVisibility(View.VISIBLE);
            mHardMonitorLayout.setVisibility(View.GONE);

            Display defDisplay = this.getWindowManager().getDefaultDisplay();
            Point outSize = new Point();
            defDisplay.getSize(outSize);
            int screenWidth = outSize.x;
            int screenHeight = outSize.y;

            // The soft monitor is also cast to TextureView and given the same measure-then-size
            // treatment as the hardware one.
            final TextureView surfaceView = (TextureView) mSoftMonitor;
            surfaceView.getLayoutParams().width = screenWidth;

            mEventHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mSoftMonitorLayout.getMeasuredHeight() == 0) {
                        mEventHandler.postDelayed(this, 200);
                    } else {
                        mLayoutHeight = mSoftMonitorLayout.getMeasuredHeight();
                        surfaceView.getLayoutParams().height = mSoftMonitorLayout.getMeasuredHeight();
                        mHeight = surfaceView.getLayoutParams().height;
                        mWidth = surfaceView.getLayoutParams().width;

                        surfaceView.setLayoutParams(surfaceView.getLayoutParams());
                        updateVideoLayout();
                    }
                }
            });
        }

        // Sent on every portrait setup, so a rotation also refreshes video mode, names and quality
        // from the device.
        requestDeviceStatus();
    }

    /**
     * Checks free space and codec, prepares the folder and file name, switches the UI to
     * recording, then starts the camera recording on a background thread.
     */
    private void startRecording() {
        // Only warns: with 300 MB or less free the toast is shown and recording still goes ahead;
        // for example 390 MB free shows no toast.
        if (getFreeSpaceMb() <= 300) {
            Toast.makeText(mContext, R.string.recording_tips_size, Toast.LENGTH_SHORT).show();
        }

        // Only H.264 (78) and codec 80 streams can be recorded
        if (mCamera.getVideoCodecId(mCurrChannel) != 78
                && mCamera.getVideoCodecId(mCurrChannel) != 80) {
            Toast.makeText(mContext, R.string.recording_tips_format,
                    Toast.LENGTH_SHORT).show();
        } else {
            // The UI switches to recording before the camera confirms; the failure branch below
            // undoes these steps.
            setControlsEnabled(mRecordButton.getId(), false);
            disableTalkButton();

            mIsRecording = true;
            // Audio is re-applied with the current listening flag and any speaking is stopped
            // before the file is opened.
            mCamera.startListening(mCurrChannel, mIsListening);
            mCamera.stopSpeaking(mCurrChannel);

            // Files go to <external storage>/<UID>/CH<channel+1>, so channel 0 uses folder CH1;
            // mkdir results are not checked and a SecurityException is swallowed.
            File dirFile = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/" + mDevUID);

            if (!dirFile.exists())
            {
                try {
                    //按照指定的路径创建文件夹
                    dirFile.mkdir();
                } catch (SecurityException se) {
                }
            }

            File channelFile = new File(dirFile.getAbsolutePath() + "/CH"
                    + (mCurrChannel + 1));

            if (!channelFile.exists())
            {
                try {
                    //按照指定的路径创建文件夹
                    channelFile.mkdir();
                } catch (SecurityException se) {
                }
            }

            // The file name comes from the current time, e.g. a start at 09:05:07 ends in
            // "_090507.mp4".
            mRecordingPath = channelFile.getAbsoluteFile() + "/"
                    + getVideoFileNameWithTime();

            showStartRecordLoading(getString(R.string.preparing_recording));
            // The camera call may block, so it runs off the UI thread; success reaches UIhandler
            // as message 0, which starts the timer and recording UI.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean flag = mCamera.startRecording(mRecordingPath, true, mCurrChannel);
                    Log.i("LiveViewActivity","startRecording flag = " + flag + ", mSelectedChannel = " + mCurrChannel);
                    if(flag) {
                        UIhandler.sendEmptyMessage(0);
                        // A still frame is saved next to the video with ".mp4" replaced by
                        // "SNAP.jpg".
                        mCamera.setSnapshot(LiveViewActivity.this, mCurrChannel, mRecordingPath.replace(".mp4", RECORDING_SNAP + ".jpg"));
                    } else {
                        // The camera could not start: the dialog closes and the screen leaves
                        // recording state.
                        UIhandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissStartRecordLoading(0);
                                mIsRecording = false;
                                setControlsEnabled(mRecordButton.getId(), true);
                                enableTalkButton();
                            }
                        });
                    }
                }
            }).start();
        }
    }

    private void startTalking() {
        // Turns device audio on: both flags are set, audio starts for the current channel and the
        // speaker icon shows the on state. The microphone is only opened while the talk button is
        // held.
        mIsListening = true;
        mIsSpeaking = true;
        // The talk area is shown only when the more panel was not opened from the extras.
        if (mTalkLayout != null && !mOpenMore) {
            mTalkLayout.setVisibility(View.VISIBLE);
            Log.i("testlog","--show 3--");
        }
        mCamera.startListening(mCurrChannel, mIsListening);
        Log.i("LiveViewActivity", "[startCameraSpeaking]-mSelectedChannel = " + mCurrChannel + ", mIsListening = " + mIsListening);

        if (isPortrait()) {
            mSpeakerButton.setBackgroundResource(R.drawable.btn_lv_sound_n);
        } else {
            mSpeakerButton.setBackgroundResource(R.drawable.btn_lv_sound_landscape_n);
            mTalkButton.setVisibility(View.VISIBLE);
        }
        enableTalkButton();
    }

    private void takeSnapshot() {
        // Device audio is turned off before the snapshot; the user has to turn it back on
        // afterwards.
        stopTalking();
        // Nothing happens, and nothing is shown, unless the channel is connected and external
        // storage is mounted; completion arrives in OnSnapshotComplete.
        if (mCamera != null && mCamera.isChannelConnected(mCurrChannel) && isSdCardMounted()) {
            File dirFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + mDevUID);

            if (!dirFile.exists()) {
                try {
                    dirFile.mkdir();//按照指定的路径创建文件夹
                } catch (SecurityException se) {
                }
            }

            File channelFile = new File(dirFile.getAbsolutePath() + "/CH" + (mCurrChannel + 1));

            if (!channelFile.exists()) {
                try {
                    channelFile.mkdir();//按照指定的路径创建文件夹
                } catch (SecurityException se) {
                }
            }

            // Snapshots share the folder layout of recordings; two snapshots taken within the same
            // second get the same name.
            mSnapshotPath = channelFile.getAbsoluteFile() + "/" + getFileNameWithTime();

            if (mCamera != null) {
                mCamera.setSnapshot(mContext, mCurrChannel, mSnapshotPath);
            }
        }
    }

    private void stopTalking() {
        // Camera calls are made only if audio was on, but the flag is cleared in either case.
        if (mIsListening) {
            mCamera.stopSpeaking(mCurrChannel);
            mCamera.stopListening(mCurrChannel);
        }
        mIsListening = false;
    }

    public static String getFileNameWithTime() {
        // Builds yyyyMMdd_HHmmss.jpg from the local time, padding each field below 10 with a
        // leading zero.
        Calendar calendar = Calendar.getInstance();
        int iYear = calendar.get(Calendar.YEAR);
        // Calendar months start at 0, hence +1; March gives 3, padded to "03".
        int iMonth = calendar.get(Calendar.MONTH) + 1;
        int iDay = calendar.get(Calendar.DAY_OF_MONTH);
        int iHour = calendar.get(Calendar.HOUR_OF_DAY);
        int iMinute = calendar.get(Calendar.MINUTE);
        int iSecond = calendar.get(Calendar.SECOND);
        int iMsec = calendar.get(Calendar.MILLISECOND);

        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append(iYear);
        if (iMonth < 10) {
            strBuffer.append('0');
        }
        strBuffer.append(iMonth);

        if (iDay < 10) {
            strBuffer.append('0');
        }
        strBuffer.append(iDay);

        strBuffer.append('_');

        if (iHour < 10) {
            strBuffer.append('0');
        }
        strBuffer.append(iHour);

        if (iMinute < 10) {
            strBuffer.append('0');
        }
        strBuffer.append(iMinute);

        if (iSecond < 10) {
            strBuffer.append('0');
        }
        strBuffer.append(iSecond).append(".jpg");

        return strBuffer.toString();
    }

    public static String getVideoFileNameWithTime() {
        // Same zero-padded yyyyMMdd_HHmmss pattern as getFileNameWithTime, ending in ".mp4".
        Calendar calendar = Calendar.getInstance();
        int iYear = calendar.get(Calendar.YEAR);
        int iMonth = calendar.get(Calendar.MONTH) + 1;
        int iDay = calendar.get(Calendar.DAY_OF_MONTH);
        int iHour = calendar.get(Calendar.HOUR_OF_DAY);
        int iMinute = calendar.get(Calendar.MINUTE);
        int iSecond = calendar.get(Calendar.SECOND);
        int iMsec = calendar.get(Calendar.MILLISECOND);
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append(iYear);
        if (iMonth < 10) {
            strBuffer.append('0');
        }
        strBuffer.append(iMonth);
        if (iDay < 10) {
            strBuffer.append('0');
        }
        strBuffer.append(iDay);
        strBuffer.append('_');

        if (iHour < 10) {
            strBuffer.append('0');
        }
        strBuffer.append(iHour);

        if (iMinute < 10) {
            strBuffer.append('0');
        }
        strBuffer.append(iMinute);

        if (iSecond < 10) {
            strBuffer.append('0');
        }
        strBuffer.append(iSecond).append(".mp4");
        return strBuffer.toString();
    }

    private static boolean isSdCardMounted() {
        // True only for MEDIA_MOUNTED; read-only and other states count as not mounted.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    private void exitPage() {
        // Closing is shared by the back key, the close button and a double tap on the monitor.
        finish();
    }

    private void requestDeviceStatus() {
        // All three requests travel on IOCtrl channel 0 and carry the shown channel inside the
        // payload; the custom builders take it as a char.
        if (mCamera != null) {
            mCamera.sendIOCtrl(0, 882, AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq.parseContent(mCurrChannel));
            mCamera.sendIOCtrl(0, CustomCommand.IOTYPE_USER_IPCAM_GET_CHANNEL_NAME_REQ, CustomCommand.SMsgAVIoctrlGetChannelNameReq.parseContent());
            mCamera.sendIOCtrl(0, CustomCommand.IOTYPE_USER_IPCAM_GET_VIDEO_STREAM_REQ, CustomCommand.SMsgAVIoctrlGetVideoStreamReq.parseContent((char) mCurrChannel));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and the key is still passed on to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exitPage();
                break;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, int nWidth, int nHeight, boolean isIFrame) {
        // Ignores frames from other cameras or channels; only a change in frame size triggers
        // relayout.
        if (mCamera == camera && avChannel == mCurrChannel) {
            if (nWidth != mVideoWidth || nHeight != mVideoHeight) {
                mVideoWidth = nWidth;
                mVideoHeight = nHeight;
                updateVideoLayout();
            }
        }
    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
        // Posts code 99 for the current channel; the handler has no case for 99, so only its
        // common session check runs.
        if (mCamera == camera && avChannel == mCurrChannel) {
            Bundle bd = new Bundle();
            bd.putInt("avChannel", avChannel);
            Message msg = mEventHandler.obtainMessage();
            msg.what = 99;
            msg.setData(bd);
            mEventHandler.sendMessage(msg);
        }
    }

    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
        // The result code becomes the message code, so channel status shares the handler's switch
        // with IOCtrl reply types and local codes.
        if (mCamera == camera && avChannel == mCurrChannel) {
            Bundle bd = new Bundle();
            bd.putInt("avChannel", avChannel);
            Message msg = mEventHandler.obtainMessage();
            msg.what = resultCode;
            msg.setData(bd);
            mEventHandler.sendMessage(msg);
        }
    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
        // No channel is put in the bundle, so the handler reads avChannel as 0 for session
        // messages.
        if (mCamera == camera) {
            Bundle bd = new Bundle();
            Message msg = mEventHandler.obtainMessage();
            msg.what = resultCode;
            msg.setData(bd);
            mEventHandler.sendMessage(msg);
        }
    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
        // Replies from any channel are forwarded; each handler case decides whether the channel
        // matters.
        if (mCamera == camera) {
            Bundle bd = new Bundle();
            bd.putInt("avChannel", avChannel);
            bd.putByteArray("data", data);
            Message msg = mEventHandler.obtainMessage();
            msg.what = avIOCtrlMsgType;
            msg.setData(bd);
            mEventHandler.sendMessage(msg);
        }
    }

    @Override
    public void retStartChannel(Camera camera, int avChannel, int result) {
    }

    @Override
    public void retStartListen(Camera camera, int avChannel, Boolean result) {
    }

    @Override
    public void debugSessionInfo(Camera camera, int msg) {
    }

    @Override
    public void debugChannelInfo(Camera camera, int avChannel, int msg) {
    }

    @Override
    public void debugIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, int msgBodyLen, byte[] data) {
    }

    /**
     * The channel being shown: show, audio, recording and monitors use it directly, while IOCtrl
     * requests go over channel 0 with this index in their payload.
     */
    private int mCurrChannel = 0;

    private String getNickName() {
        // Returns an empty string when no device entry matched the UID.
        if (mDeviceInfo != null) {
            return mDeviceInfo.NickName;
        }
        return "";
    }

    private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Log.i("AAA", "onStopTrackingTouch: pro=" + seekBar.getProgress());
            if (mResources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (seekBar.getProgress() < 4) {
                    seekBar.setProgress(4);
                } else if (seekBar.getProgress() > 96) {
                    seekBar.setProgress(96);
                }
            } else {
                if (seekBar.getProgress() < 5) {
                    seekBar.setProgress(5);
                } else if (seekBar.getProgress() > 95) {
                    seekBar.setProgress(95);
                }
            }

            switch (seekBar.getId()) {
                case R.id.seekBar_bright:
                    sendBrightness(seekBar.getProgress());
                    break;
                case R.id.seekBar_contrast:
                    sendContrast(seekBar.getProgress());
                    break;
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
    };

    private View.OnClickListener mChannelNameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent it = new Intent(LiveViewActivity.this, ChangeChannelNameActivity.class);
            Bundle bd = new Bundle();
            bd.putString("channel_name", mChannelNameText.getText() + "");
            bd.putString("dev_uid", mDevUID);
            bd.putInt("camera_channel", mCurrChannel);
            it.putExtras(bd);
            startActivityForResult(it, 1);
            LiveViewActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        }
    };

    private View.OnTouchListener mTalkTouchListener = new View.OnTouchListener() {
        // Push-to-talk. Pressing stops device audio playback and starts speaking. Releasing stops
        // speaking after the chosen talk delay (mTalkDelayTime) and resumes listening only if
        // mIsListening is set.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Log.i("LiveViewActivity", " TalkTouchListener ACTION_DOWN");
                    if (mCamera != null) {
                        // Device audio is paused while talking and is resumed only if it was on
                        // before.
                        if (mIsListening) {
                            mCamera.stopListening(mCurrChannel);
                        }
                        mCamera.startSpeaking(mCurrChannel);
                        if (isPortrait()) {
                            mTalkButton.setBackgroundResource(R.drawable.btn_lv_mic_h);
                        } else {
                            mTalkButton.setBackgroundResource(R.drawable.btn_lv_mic_landscape_h);
                            mSpeakerButton.setVisibility(View.INVISIBLE);
                            mSnapshotButton.setVisibility(View.INVISIBLE);
                            mRecordButton.setVisibility(View.INVISIBLE);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    Log.i("LiveViewActivity", "TalkTouchListener ACTION_UP--" + mTalkDelayTime);
                    // Removing the listener makes further presses do nothing until the delayed
                    // task restores it, so a new press cannot overlap a pending stop.
                    mTalkButton.setOnTouchListener(null);
                    mEventHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mTalkButton.setOnTouchListener(mTalkTouchListener);
                            if (mCamera != null) {
                                mCamera.stopSpeaking(mCurrChannel);
                                if (mIsListening) {
                                    mCamera.startListening(mCurrChannel, mIsListening);
                                }
                                if (isPortrait()) {
                                    mTalkButton.setBackgroundResource(R.drawable.btn_lv_mic_n);
                                } else {
                                    mTalkButton.setBackgroundResource(R.drawable.btn_lv_mic_landscape_n);
                                    mSpeakerButton.setVisibility(View.VISIBLE);
                                    mSnapshotButton.setVisibility(View.VISIBLE);
                                    mRecordButton.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }, mTalkDelayTime);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    Log.i("LiveViewActivity", " TalkTouchListener ACTION_CANCEL");
                    break;
            }
            // Every event is consumed so the button receives the whole press, including the up
            // event.
            return true;
        }
    };

    private View.OnClickListener mToolBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_speaker:
                    Log.i("LiveViewActivity", "[ToolBarClick]-button_speaker, mEditListen = " + mIsSpeaking);
                    // mIsSpeaking acts as the audio on/off state here: when set, audio is turned
                    // off and talk disabled; otherwise the microphone permission is checked (code
                    // 101) and startTalking runs.
                    if (mIsSpeaking) {
                        mIsListening = false;
                        mCamera.stopListening(mCurrChannel);
                        if (isPortrait()) {
                            mSpeakerButton.setBackgroundResource(R.drawable.btn_lv_sound_off);
                        } else {
                            mSpeakerButton.setBackgroundResource(R.drawable.btn_lv_sound_landscape_h);
                            mTalkButton.setVisibility(View.INVISIBLE);
                        }
                        disableTalkButton();
                        mIsSpeaking = false;
                    } else {
                        startTalkWithPermission();
                    }
                    break;
                case R.id.button_recording:
                    if (mIsRecording) {
                        // Message 0 shows the "video saved" banner; the remaining steps reset
                        // buttons and camera audio.
                        mEventHandler.sendEmptyMessage(0);
                        setControlsEnabled(mRecordButton.getId(), true);

                        enableTalkButton();
                        mRecordingLayout.setVisibility(View.GONE);

                        if (isPortrait()) {
                            mRecordButton.setBackgroundResource(R.drawable.btn_lv_record_n);
                        } else {
                            mRecordButton.setBackgroundResource(R.drawable.btn_lv_record_landscape_n);
                            mSpeakerButton.setVisibility(View.VISIBLE);
                            mSnapshotButton.setVisibility(View.VISIBLE);

                            if (mIsListening) {
                                mTalkButton.setVisibility(View.VISIBLE);
                            } else {
                                mTalkButton.setVisibility(View.INVISIBLE);
                            }
                        }

                        // Audio is stopped before the recording is closed and then resumed if it
                        // was on.
                        mCamera.stopListening(mCurrChannel);
                        mCamera.stopSpeaking(mCurrChannel);
                        mCamera.stopRecording();
                        if (mIsListening) {
                            mCamera.startListening(mCurrChannel, mIsListening);
                        }
                        if (mTimer != null) {
                            mTimer.stopTimer();
                            mTimer = null;
                        }
                        mIsRecording = false;

                        // Waits 1000 ms before closing the dialog, in case it is still showing.
                        dismissStartRecordLoading(1 * 1000);
                        insertVideoToMediaStore(mRecordingPath);
                    } else {
                        // Permission request code 100; if the permission is not yet granted,
                        // recording starts from onRequestPermissionsResult once it is.
                        if (getPermission(LiveViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 100)) {
                            startRecording();
                        }
                    }
                    break;
                case R.id.button_snapshot:
                    // Permission request code 102; a granted result continues in
                    // onRequestPermissionsResult.
                    if (getPermission(LiveViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 102)) {
                        Log.i("LiveViewActivity", "有拍照权限");
                        takeSnapshot();
                    }else{
                        Log.e("LiveViewActivity", "没有拍照权限");
                    }
                    break;
                case R.id.button_playback:
                    // Opens the event list for this channel as REQUEST_CODE_EVENT; an OK result
                    // closes live view in onActivityResult.
                    if (mDeviceInfo != null && mCamera != null) {
                        Bundle bd = new Bundle();
                        bd.putString("dev_uid", mDevUID);
                        bd.putInt("camera_channel", mCurrChannel);
                        bd.putString("from", "live");
                        bd.putBoolean("is_search", true);

                        Intent intent = new Intent(LiveViewActivity.this, EventSettingActivity.class);
                        intent.putExtras(bd);
                        startActivityForResult(intent, MainActivity.REQUEST_CODE_EVENT);

                        // In landscape, portrait is requested 200 ms after launching the event
                        // screen.
                        if ((mResources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
                            mEventHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                        }
                                    });
                                }
                            }, 200);
                        }
                    }
                    break;
                case R.id.button_streaming:
                    Log.i("LiveViewActivity", "[streaming]-mIsStreaming = " + mIsStreaming);
                    if (mIsStreaming) {
                        dismissStreamingPopup();
                    } else {
                        mIsStreaming = true;
                        // Every other toolbar button is disabled while the popup is open;
                        // dismissStreamingPopup enables them again.
                        setControlsEnabled(R.id.button_streaming, false);

                        View popupView = inflater.inflate(R.layout.view_streaming_popuwindow, null);

                        RelativeLayout hd_layout_sp = (RelativeLayout) popupView.findViewById(R.id.layout_hd_streaming);
                        final TextView hd_text_sp = (TextView) popupView.findViewById(R.id.text_hd);
                        RelativeLayout sd_layout_sp = (RelativeLayout) popupView.findViewById(R.id.layout_sd_streaming);
                        final TextView sd_text_sp = (TextView) popupView.findViewById(R.id.text_sd);

                        // The current quality is highlighted orange when the popup opens.
                        if (mStreamQuality == 0) {
                            hd_text_sp.setTextColor(getResources().getColor(R.color.color_orange));
                            sd_text_sp.setTextColor(getResources().getColor(R.color.black));
                        } else {
                            hd_text_sp.setTextColor(getResources().getColor(R.color.black));
                            sd_text_sp.setTextColor(getResources().getColor(R.color.color_orange));
                        }

                        hd_layout_sp.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hd_text_sp.setTextColor(getResources().getColor(R.color.color_orange));
                                sd_text_sp.setTextColor(getResources().getColor(R.color.black));
                                mStreamQuality = 0;
                                // The reply arrives as SET_VIDEO_STREAM_RESP, where the handler
                                // shows a result toast and restarts the stream.
                                mCamera.sendIOCtrl(0, CustomCommand.IOTYPE_USER_IPCAM_SET_VIDEO_STREAM_REQ, CustomCommand.SMsgAVIoctrlSetVideoStreamReq.parseContent((char) mCurrChannel, (char) mStreamQuality));
                                dismissStreamingPopup();
                            }
                        });

                        sd_layout_sp.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hd_text_sp.setTextColor(getResources().getColor(R.color.black));
                                sd_text_sp.setTextColor(getResources().getColor(R.color.color_orange));
                                mStreamQuality = 1;
                                mCamera.sendIOCtrl(0, CustomCommand.IOTYPE_USER_IPCAM_SET_VIDEO_STREAM_REQ, CustomCommand.SMsgAVIoctrlSetVideoStreamReq.parseContent((char) mCurrChannel, (char) mStreamQuality));
                                dismissStreamingPopup();
                            }
                        });

                        // The popup is created focusable and then set not focusable before it is
                        // shown.
                        mStreamingPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

                        mStreamingPopup.setBackgroundDrawable(new BitmapDrawable());
                        mStreamingPopup.setOutsideTouchable(false);
                        mStreamingPopup.setFocusable(false);

                        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                        int popupWidth = popupView.getMeasuredWidth(); //  点击弹窗位置 需要X，Y偏移
                        int popupHeight = popupView.getMeasuredHeight();

                        int[] location = new int[2];

                        // Portrait centres the popup above the button: with the button at x 500
                        // and width 100, a popup 200 wide and a 50 px left margin, x is 500 + 50 -
                        // 100 - 50 = 400, and y is the button top minus popup height minus the top
                        // margin.
                        if (mResources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            int marginTop = DensityUtil.dp2px(LiveViewActivity.this, 20);
                            int marginLeft = DensityUtil.dp2px(LiveViewActivity.this, 25);

                            v.getLocationOnScreen(location); //获取view(点击的btn)在屏幕中的位置
                            mStreamingPopup.showAtLocation(v, Gravity.NO_GRAVITY, location[0] +
                                    v.getWidth() / 2 - popupWidth / 2 - marginLeft, location[1] - popupHeight - marginTop);
                            mStreamingButton.setBackgroundResource(R.drawable.btn_lv_quality_n);
                        } else {
                            // Landscape hides the bottom arrow, shows the right arrow and drops
                            // the popup below and to the left of the button.
                            ImageView imageView_bottom = (ImageView) popupView.findViewById(R.id.imageView_bottom);
                            ImageView imageView_right = (ImageView) popupView.findViewById(R.id.imageView_right);

                            imageView_bottom.setVisibility(View.GONE);
                            imageView_right.setVisibility(View.VISIBLE);

                            int marginLeft = mResources.getDimensionPixelSize(R.dimen.margin_left_land);
                            int marginBottom = mResources.getDimensionPixelSize(R.dimen.margin_top_land);
                            mStreamingPopup.showAsDropDown(v, -marginLeft, -marginBottom / 2);
                            mStreamingButton.setBackgroundResource(R.drawable.btn_lv_quality_n);
                        }
                    }
                    break;
                case R.id.button_more:
                    // While the panel is hidden the next press opens it. The more button stays
                    // enabled while the panel is open so it can close it again.
                    if (mIsMoreSettingHidden) {
                        mIsMoreSettingHidden = false;
                        mMoreSettingLayout.setVisibility(View.VISIBLE);
                        setControlsEnabled(R.id.button_more, false);
                        mMoreButton.setBackgroundResource(R.drawable.btn_lv_settings_h);

                        hideTalkLayout();
                    } else {
                        mIsMoreSettingHidden = true;
                        mMoreSettingLayout.setVisibility(View.INVISIBLE);
                        setControlsEnabled(R.id.button_more, true);
                        mMoreButton.setBackgroundResource(R.drawable.btn_lv_settings_n);

                        showTalkLayout();
                    }
                    break;
                case R.id.btn_rotate:
                    // Requests the opposite orientation; the resulting rebuild runs in
                    // onConfigurationChanged.
                    if (mResources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    break;
                case R.id.btn_inverse:
                    if (mIsImageMode == false) {
                        mIsImageMode = true;
                        mInverseButton.setBackgroundResource(R.drawable.btn_swich_big_on);
                    } else {
                        mIsImageMode = false;
                        mInverseButton.setBackgroundResource(R.drawable.btn_swich_big_off);
                    }
                    // The new state is sent at once as 1 or 0 on message type 880.
                    mCamera.sendIOCtrl(0, 880,
                            AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(mCurrChannel, (byte) (mIsImageMode ? 1 : 0)));
                    break;
                // These labels only change how long the microphone stays open after the talk
                // button is released.
                case R.id.tv_test_1:
                    Toast.makeText(LiveViewActivity.this, "0s", Toast.LENGTH_SHORT).show();
                    mTalkDelayTime = 0;
                    break;
                case R.id.tv_test_2:
                    Toast.makeText(LiveViewActivity.this, "1s", Toast.LENGTH_SHORT).show();
                    mTalkDelayTime = 1000;
                    break;
                case R.id.tv_test_3:
                    Toast.makeText(LiveViewActivity.this, "2s", Toast.LENGTH_SHORT).show();
                    mTalkDelayTime = 2000;
                    break;
            }
        }
    };

    private Handler mEventHandler = new Handler() {
        // Handles camera status codes, IOCtrl reply types and local codes (0, 20, 98) in one
        // switch on the UI thread.
        @Override
        public void handleMessage(Message msg) {
            Bundle bd = msg.getData();
            int nAvChannel = bd.getInt("avChannel");
            byte[] data = bd.getByteArray("data");
            St_SInfo sessionInfo = new St_SInfo();

            // Runs for every message and reads mCamera's session id, so mCamera must not be null
            // when any message arrives.
            IOTCAPIs.IOTC_Session_Check(mCamera.getMSID(), sessionInfo);

            switch (msg.what) {
                case 0: // recording saved
                    mSaveLayout.setVisibility(View.VISIBLE);
                    mSaveIcon.setImageResource(R.drawable.ic_lv_middle_record);
                    mSaveText.setText(getString(R.string.txt_save_video_tips));
                    mEventHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mSaveLayout.setVisibility(View.GONE);
                        }
                    }, 1500);
                    break;
                case 1: // connecting
                    // The text is set to connecting only if the session or the current channel is
                    // still down.
                    if (!mCamera.isSessionConnected() || !mCamera.isChannelConnected(mCurrChannel)) {
                        mConnStatus = getText(R.string.connstus_connecting).toString();
                    }
                    break;
                case 2: // connected
                    // Checking the channel in the message guards against status for another
                    // channel; on connect the stream starts and the layout is rebuilt.
                    if (mCamera.isSessionConnected() && nAvChannel == mCurrChannel
                            && mCamera.isChannelConnected(mCurrChannel)) {
                        mConnStatus = getText(R.string.connstus_connected).toString();
                        mCamera.startShow(mCurrChannel, true, mIsSoftDecode, false);
                        Configuration config = mResources.getConfiguration();
                        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            setupLandscapeLayout(mIsSoftDecode);
                        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                            setupPortraitLayout(mIsSoftDecode);
                        }
                    }
                    break;
                case 3:
                    mConnStatus = getText(R.string.connstus_disconnect).toString();
                    break;
                case 4:
                    mConnStatus = getText(R.string.connstus_unknown_device).toString();
                    break;
                case 5:
                    mConnStatus = getText(R.string.connstus_wrong_password).toString();
                    break;
                case 6: // reconnect after a timeout
                    // Disconnects, detaches both monitors, then 2000 ms later reconnects and
                    // repeats the start-up requests, adding type 1542 for the current channel.
                    if (mCamera != null) {
                        mCamera.disconnect();
                        if (mSoftMonitor != null) {
                            mSoftMonitor.deattachCamera();
                        }
                        if (mHardMonitor != null) {
                            mHardMonitor.deattachCamera();
                        }
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mCamera.connect(mDevUID);
                                mCamera.start(0, mDeviceInfo.View_Account, mDeviceInfo.View_Password);
                                mCamera.sendIOCtrl(0, 808, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
                                mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
                                mCamera.sendIOCtrl(0, 810, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
                                mCamera.sendIOCtrl(0, 928, AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());
                                mCamera.sendIOCtrl(0, 1542, AVIOCTRLDEFs.SMsgAVIoctrlGetContrastReq.parseContent(mCurrChannel));
                            }
                        }, 2000);
                    }
                    break;
                case 8:
                    mConnStatus = getText(R.string.connstus_connection_failed).toString();
                    break;
                case 20: // video shown: start audio once
                    // Sent by each updateVideoLayout that finds a frame size and layout height;
                    // the flag limits the audio start to the first one.
                    if(mIsAudioInit) {
                        mIsAudioInit = false;
                        startTalkWithPermission();
                        Log.e("LiveViewActivity", "--startAudio--" );
                    }
                    break;
                case 98: // snapshot saved
                    mSaveLayout.setVisibility(View.VISIBLE);
                    mSaveIcon.setImageResource(R.drawable.ic_lv_middle_snapshot);
                    mSaveText.setText(getString(R.string.txt_save_image_tips));
                    mEventHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mSaveLayout.setVisibility(View.GONE);
                        }
                    }, 1500);
                    break;
                case 883: // video mode response
                    // Only byte 4 is read; a nonzero value turns the button on, while a zero value
                    // changes only the flag.
                    mIsImageMode = data[4] != 0;
                    if (mIsImageMode) {
                        mInverseButton.setBackgroundResource(R.drawable.btn_swich_big_on);
                    }
                    break;
                case CustomCommand.IOTYPE_USER_IPCAM_GET_CHANNEL_NAME_RESP: { // channel name list, 28 bytes per entry
                    // After a 4-byte header, each 28-byte entry holds the channel index at its
                    // first byte and a 24-byte name 4 bytes later. A 60-byte reply gives (60 - 4)
                    // / 28 = 2 entries, the second at offset 32 with its name at 36 to 59.
                    int channelCount = data[0];
                    int entryCount = (data.length - 4) / 28;

                    for (int i = 0; i < entryCount; i++) {
                        int index = data[28 * i + 4];
                        if(index == mCurrChannel) {
                            byte[] nameData = new byte[24];
                            System.arraycopy(data, 28 * i + 4 + 4, nameData, 0, 24);
                            mChannelName = (new String(nameData)).trim();
                            if(mChannelNameText != null) {
                                mChannelNameText.setText(mChannelName);
                            }
                            if (mTxtName != null) {
                                mTxtName.setText(mChannelName);
                            }
                            break;
                        }
                    }
                    break;
                }
                case CustomCommand.IOTYPE_USER_IPCAM_SET_CHANNEL_NAME_RESP: { // channel name set
                    // Updates the cached name for this channel in MainActivity's list for this
                    // UID, using the name the user just entered.
                    for (int i = 0; i < MainActivity.AllChannelArrayList.size(); i++) {
                        if (mDevUID.equals(MainActivity.AllChannelArrayList.get(i).devUid)) {
                            ArrayList<ChannelName> tmpList = MainActivity.AllChannelArrayList.get(i).mChannelNameList;
                            for (int j = 0; j < tmpList.size(); j++) {
                                if (tmpList.get(j).channelIndex == mCurrChannel) {
                                    tmpList.get(j).channelName = mChannelName;
                                }
                            }
                            break;
                        }
                    }
                    break;
                }
                case CustomCommand.IOTYPE_USER_IPCAM_GET_VIDEO_STREAM_RESP: // current video stream quality
                    // Byte 1 of the reply becomes the quality the popup highlights.
                    mStreamQuality = data[1];
                    break;
                case CustomCommand.IOTYPE_USER_IPCAM_SET_VIDEO_STREAM_RESP: // video stream quality set
                    // Byte 0 equal to 0 counts as success; either way the stream is restarted.
                    if (data[0] == 0) {
                        Toast.makeText(mContext, getString(R.string.txt_streaming_success), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, getString(R.string.txt_streaming_fail), Toast.LENGTH_SHORT).show();
                    }
                    Log.i("LiveViewActivity", "--choose channel--" + mCurrChannel);
                    mCamera.stopShow(mCurrChannel);
                    if (mSoftMonitor != null) {
                        mSoftMonitor.deattachCamera();
                    }
                    if (mHardMonitor != null) {
                        mHardMonitor.deattachCamera();
                    }
                    // After 1000 ms the stream restarts with soft decoding requested and the
                    // monitor for the current mode is attached again.
                    mEventHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mCamera.startShow(mCurrChannel, true, true, false);
                            if (mIsSoftDecode) {
                                mSoftMonitor.attachCamera(mCamera, mCurrChannel);
                            } else {
                                mHardMonitor.attachCamera(mCamera, mCurrChannel);
                            }
                        }
                    }, 1000);
                    break;
                case 1539: // brightness level
                    // Only levels 1 to 5 are accepted, and the seek bar is moved to match.
                    if (data[4] > 0 && data[4] < 6) {
                        mBrightLevel = data[4];
                        setBrightnessLevel(mBrightLevel);
                    }
                    break;
                case 1543: // contrast level
                    if (data[4] > 0 && data[4] < 6) {
                        mContrastLevel = data[4];
                        setContrastLevel(mContrastLevel);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Delay in ms between releasing the talk button and stopping the microphone; 0 until one of
     * the delay labels is tapped.
     */
    private int mTalkDelayTime = 0;

    @Override
    public View makeView() {
        return new TextView(this);
    }

    @Override
    public void OnClick() {
        Log.i("LiveViewActivity", " ---OnClick--- ");
        if (mResources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return;
        }

        runOnUiThread(new Runnable() {
            @SuppressWarnings("deprecation")
            @Override
            public void run() {
                // Hiding also closes the more panel and the quality popup and enables every
                // toolbar button again.
                if (mIsToolbarVisible) {
                    mIsToolbarVisible = false;

                    if (mToolbarLayout != null) {
                        mToolbarLayout.setVisibility(View.GONE);
                        // Only the portrait layout has the more panel and button.
                        if (mMoreSettingLayout != null) {
                            mMoreSettingLayout.setVisibility(View.GONE);
                        }
                        if (mMoreButton != null) {
                            mMoreButton.setBackgroundResource(R.drawable.btn_lv_settings_n);
                        }
                        mIsMoreSettingHidden = true;
                    }

                    if (mStreamingPopup != null && mStreamingPopup.isShowing()) {
                        mStreamingPopup.dismiss();
                        mIsStreaming = false;
                    }

                    setControlsEnabled(0, true);
                } else {
                    mIsToolbarVisible = true;
                    if (mToolbarLayout != null) {
                        mToolbarLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onDoubleClick() {
        Log.i("LiveViewActivity", " ---onDoubleClick--- ");
        exitPage();
    }

    @Override
    public void OnSnapshotComplete() {
        if (!isFinishing() && mTimer == null) {
            insertImageToMediaStore(mSnapshotPath);

            Log.i("AAA", "Scanned " + mSnapshotPath);

            Message msg = mEventHandler.obtainMessage();
            msg.what = 98;
            mEventHandler.sendMessage(msg);
        }
    }

    private void insertImageToMediaStore(String fileName) {
        // Registers the file path with the media store so the image appears in gallery apps.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private void insertVideoToMediaStore(String fileName) {
        // Same as the image insert, for MP4 recordings when recording stops.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, fileName);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    private long getFreeSpaceMb() {
        // Available bytes in whole MB, rounded down: 100000 free blocks of 4096 bytes give
        // 409600000 / 1024 / 1024 = 390.
        File baseDir = Environment.getExternalStorageDirectory();

        Log.i("path", " path == "+baseDir.getPath());
        StatFs stat = new StatFs(baseDir.getPath());
        long blockSize = stat.getBlockSizeLong();
        long freeSize = (stat.getAvailableBlocksLong() * blockSize / 1024 / 1024);//MB

        return freeSize;
    }

    private void updateVideoLayout() {
        // Fits the monitor to the display and the video aspect ratio; the orientation is taken
        // from the display size, not the configuration. It also sends code 20 for the one-time
        // audio start.
        if (mVideoHeight == 0 || mVideoWidth == 0 || mLayoutHeight == 0)
            return;

        mEventHandler.sendEmptyMessage(20);

        Display defDisplay = this.getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        defDisplay.getSize(outSize);
        int screenWidth = outSize.x;
        int screenHeight = outSize.y;
        TextureView surfaceView;
        if (mIsSoftDecode) {
            surfaceView = (TextureView) mSoftMonitor;
        } else {//hard
            surfaceView = (TextureView) mHardMonitor;
            if (mHardMonitor != null) {
                mHardMonitor.callSurfaceChange();
            }
        }

        if (surfaceView != null && mHardMonitorLayout != null && mSoftMonitorLayout != null) {
            // Portrait (or a square display): the surface and its container are given the full
            // display size.
            if (screenHeight >= screenWidth) { // Portrait
                mViewMode = ViewMode.PORTRAIT;
                surfaceView.getLayoutParams().width = screenWidth;
                surfaceView.getLayoutParams().height = screenHeight;

                Log.i("LiveView", " surfaceView.getLayoutParams().height == " + surfaceView.getLayoutParams().height);

                if (mIsSoftDecode) {
                    mSoftMonitorLayout.getLayoutParams().width = surfaceView.getLayoutParams().width;
                    mSoftMonitorLayout.getLayoutParams().height = surfaceView.getLayoutParams().height;
                } else {
                    mHardMonitorLayout.getLayoutParams().width = surfaceView.getLayoutParams().width;
                    mHardMonitorLayout.getLayoutParams().height = surfaceView.getLayoutParams().height;
                }
            } else { // Landscape
                Log.i("Pallas", " landscape mode ");
                Log.i("Pallas", " surfaceView.getLayoutParams().width == " + surfaceView.getLayoutParams().width);
                Log.i("Pallas", " screenWidth == " + screenWidth);
                // The width still in the layout params decides the fit: if it is no wider than the
                // display the video fills the width, otherwise the height.
                if (surfaceView.getLayoutParams().width <= screenWidth) { // Landscape -> Col-major
                    mViewMode = ViewMode.LANDSCAPE_COL_MAJOR;
                    if (mIsSoftDecode) {
                        surfaceView.getLayoutParams().width = screenWidth;
                        // 使用videosize 计算videoheight的像素
                        surfaceView.getLayoutParams().height = (int) ((float) (screenWidth * mVideoHeight) / mVideoWidth);
                        final int videoViewHeight = surfaceView.getLayoutParams().height;

                        mEventHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                int pad_h = 0;
                                int resourceId = mResources.getIdentifier("status_bar_height", "dimen", "android");
                                if (resourceId > 0) {
                                    pad_h = mResources.getDimensionPixelSize(resourceId);
                                }
                                // Centres vertically below the status bar by top padding on the
                                // hardware container: (display height - status bar - video height)
                                // / 2.
                                mHardMonitorLayout.setPadding(0, (screenHeight - pad_h - videoViewHeight) / 2, 0, 0);
                            }
                        });

                    } else {//hardDecode
                        surfaceView.getLayoutParams().width = screenWidth;
                        surfaceView.getLayoutParams().height = screenHeight;
                    }
                } else { // Landscape -> Row major
                    mViewMode = ViewMode.LANDSCAPE_ROW_MAJOR;
                    if (mIsSoftDecode) {
                        surfaceView.getLayoutParams().height = screenHeight;
                        // 使用videosize 计算videowidth的像素
                        surfaceView.getLayoutParams().width = (int) ((float) (screenHeight * mVideoWidth) / mVideoHeight);
                        final int videoViewWidth = surfaceView.getLayoutParams().width;

                        mEventHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                int pad_h = 0;
                                int resourceId = mResources.getIdentifier("status_bar_height", "dimen", "android");
                                if (resourceId > 0) {
                                    pad_h = mResources.getDimensionPixelSize(resourceId);
                                }
                                mHardMonitorLayout.setPadding((screenWidth - videoViewWidth) / 2, 0, 0, 0);
                            }
                        });
                    } else { // mIsHardDecode

                        surfaceView.getLayoutParams().width = screenWidth;
                        surfaceView.getLayoutParams().height = screenHeight;
                    }
                }
            }

            // The sizes are stored before the new params are applied on the UI thread.
            mHeight = surfaceView.getLayoutParams().height;
            mWidth = surfaceView.getLayoutParams().width;
            final TextureView finalSurfaceView = surfaceView;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finalSurfaceView.setLayoutParams(finalSurfaceView.getLayoutParams());
                }
            });
        }
    }

    /**
     * Timer thread that shows elapsed recording time as minutes:seconds and ends the recording
     * after three minutes.
     */
    private class RecordingTimer extends Thread {
        String time_string;
        long now = 0;
        long old_time = 0;
        long total = 0;
        public boolean isRun = false;
        Time time = new Time();

        public void stopTimer() {
            isRun = false;
        }

        @Override
        public void run() {
            isRun = true;
            // Loops continuously, reading the clock, until isRun is cleared by stopTimer or the
            // three-minute stop.
            while (isRun) {
                now = System.currentTimeMillis();

                // Counts only gaps of 1000 to 1999 ms; the first pass, where old_time is 0, and
                // any gap of 2000 ms or more add nothing, so the display starts at 00:00.
                if (now - old_time >= 1000) {
                    if (now - old_time >= 2000) {
                        total += 0;
                    } else {
                        total += now - old_time;
                    }
                    time.set(total);
                    // Time.set treats total as milliseconds; formatting with %M:%S shows, for
                    // example, 65000 ms as 01:05.
                    time_string = time.format("%M:%S");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRecordingText.setText(time_string);

                            // stop automatically after three minutes
                            if (total >= (3 * 60 * 1000l) && mIsRecording) {
                                setControlsEnabled(mRecordButton.getId(), true);

                                mRecordingLayout.setVisibility(View.GONE);
                                if (isPortrait()) {
                                    mRecordButton.setBackgroundResource(R.drawable.btn_lv_record_n);
                                } else {
                                    mRecordButton.setBackgroundResource(R.drawable.btn_lv_record_landscape_n);
                                    mSpeakerButton.setVisibility(View.VISIBLE);
                                    mTalkButton.setVisibility(View.VISIBLE);
                                    mSnapshotButton.setVisibility(View.VISIBLE);
                                }
                                mCamera.stopListening(mCurrChannel);
                                mCamera.stopSpeaking(mCurrChannel);
                                mCamera.stopRecording();
                                if (mIsListening) {
                                    mCamera.startListening(mCurrChannel, mIsListening);
                                }
                                enableTalkButton();
                                mIsRecording = false;
                                isRun = false;
                                mTimer = null;
                                insertVideoToMediaStore(mRecordingPath);
                                mEventHandler.sendEmptyMessage(0);
                            }
                        }
                    });
                    // The tick reference moves forward only when a tick has been handled.
                    old_time = now;
                }
            }
        }
    }

    private Handler UIhandler = new Handler() {
        // Runs for any message; message 0 from startRecording's thread is the only sender. It
        // closes the dialog after 700 ms, shows the recording UI and starts a new timer.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissStartRecordLoading(700);
            mRecordingLayout.setVisibility(View.VISIBLE);
            if (isPortrait()) {
                mRecordButton.setBackgroundResource(R.drawable.btn_lv_record_h);
            } else {
                mRecordButton.setBackgroundResource(R.drawable.btn_lv_record_landscape_h);
                mSpeakerButton.setVisibility(View.INVISIBLE);
                mTalkButton.setVisibility(View.INVISIBLE);
                mSnapshotButton.setVisibility(View.INVISIBLE);
            }
            mTimer = new RecordingTimer();
            mTimer.start();
        }
    };

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf, boolean isIframe, int codecId) {

        if (mHardMonitor != null && mHardMonitor.getClass().equals(NewMediaCodecMonitor.class)) {
            if (mVideoWidth != ((NewMediaCodecMonitor) mHardMonitor).getVideoWidth()
                    || mVideoHeight != ((NewMediaCodecMonitor) mHardMonitor).getVideoHeight()) {
                mVideoWidth = ((NewMediaCodecMonitor) mHardMonitor).getVideoWidth();
                mVideoHeight = ((NewMediaCodecMonitor) mHardMonitor).getVideoHeight();
                updateVideoLayout();
            }
        }
    }

    @Override
    public void Unavailable() {
        if (!mIsSoftDecode) {
            mIsSoftDecode = true;
            // The setting is saved only when mSettings is non-null.
            if (mSettings != null) {
                mSettings.edit().putBoolean("unavailable", mIsSoftDecode).commit();
            }
            if (mSoftMonitor != null) {
                mSoftMonitor.deattachCamera();
            }
            if (mHardMonitor != null) {
                mHardMonitor.deattachCamera();
            }

            Configuration config = mResources.getConfiguration();

            if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mCamera != null) {
                            mCamera.stopShow(mCurrChannel);

                            mEventHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mCamera.startShow(mCurrChannel, true, true, false);
                                    setupPortraitLayout(true);
                                }
                            }, 1000);
                        }
                    }
                });
            } else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mCamera != null) {
                            mCamera.stopShow(mCurrChannel);

                            mEventHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mCamera.startShow(mCurrChannel, true, true, false);
                                    setupLandscapeLayout(true);
                                }
                            }, 1000);
                        }
                    }
                });
            }
        }

    }

    @Override
    public void monitorIsReady() {
    }

    @Override
    public void zoomSurface(float zoom) {
        Display defDisplay = this.getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        defDisplay.getSize(outSize);
        final int screenWidth = outSize.x;
        final int screenHeight = outSize.y;
        runOnUiThread(new Runnable() {

            @SuppressWarnings("deprecation")
            @Override
            public void run() {
                // The hardware monitor's params must be LinearLayout.LayoutParams or this cast
                // throws.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ((TextureView) mHardMonitor)
                        .getLayoutParams();
                int left = 0;
                int top = 0;
                if (mViewMode == ViewMode.LANDSCAPE_COL_MAJOR) {
                    int pad_h = 0;
                    int resourceId = mResources.getIdentifier("status_bar_height", "dimen",
                            "android");
                    if (resourceId > 0) {
                        pad_h = mResources.getDimensionPixelSize(resourceId);
                    }
                    // Column-major centres vertically: display 1080, status bar 60 and video 900
                    // give top (1080 - 60 - 900) / 2 = 60, and a negative result becomes 0.
                    top = (screenHeight - pad_h - params.height) / 2;
                    if (top < 0)
                        top = 0;
                    left = 0;

                } else if (mViewMode == ViewMode.LANDSCAPE_ROW_MAJOR) {
                    // Row-major centres horizontally: width 1440 on a 1920 display gives left 240;
                    // a surface wider than the display gets no padding.
                    left = (screenWidth - params.width) / 2;
                    if (left < 0) {
                        left = 0;
                        top = 0;
                    } else {
                        top = 0;
                    }
                } else {// PORTRAIT
                    left = 0;
                    top = 0;
                }
                mHardMonitorLayout.setPadding(left, top, 0, 0);
            }
        });

    }

    public static boolean getPermission(Context context, String permissionName, int permissionId) {
        // Returns true only when the permission is already granted; otherwise it starts the system
        // request and returns false, and the action continues in onRequestPermissionsResult with
        // the same request code.
        boolean isPreGranted =
                ContextCompat.checkSelfPermission(context, permissionName) == PackageManager.PERMISSION_GRANTED;
        if (!isPreGranted) {
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{permissionName},
                    permissionId);
        }
        return isPreGranted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (grantResults.length > 0) {
            switch (requestCode) {
                case 100:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        startRecording();
                    }
                    break;
                case 101:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Log.e("LiveViewActivity", "--startCameraSpeaking 1--" );
                        startTalking();
                    }
                    break;
                case 102:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        takeSnapshot();
                    }
                    break;
            }
        }
    }

    private void showStartRecordLoading(final String msg) {
        // Posted to UIhandler, so it can be called from any thread; an already showing dialog is
        // left as it is.
        if (UIhandler != null) {
            UIhandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mStartRecordLoading != null && !mStartRecordLoading.isShowing()) {
                            mStartRecordLoading.setMessage(msg);
                            mStartRecordLoading.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void dismissStartRecordLoading(long delay) {
        // Closes the dialog after the given delay in ms, if it is showing then; exceptions are
        // only printed.
        if (UIhandler != null) {
            UIhandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mStartRecordLoading != null && mStartRecordLoading.isShowing()) {
                            mStartRecordLoading.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, delay);

        }
    }

    private void setControlsEnabled(int viewId, boolean enabled) {
        // Sets enabled on each of the six toolbar buttons except the one whose id equals viewId;
        // the talk button is handled separately by enableTalkButton and disableTalkButton.
        if (mSnapshotButton != null && mSnapshotButton.getId() != viewId) {
            mSnapshotButton.setEnabled(enabled);
        }
        if (mRecordButton != null && mRecordButton.getId() != viewId) {
            mRecordButton.setEnabled(enabled);
        }
        if (mSpeakerButton != null && mSpeakerButton.getId() != viewId) {
            mSpeakerButton.setEnabled(enabled);
        }
        if (mPlaybackButton != null && mPlaybackButton.getId() != viewId) {
            mPlaybackButton.setEnabled(enabled);
        }
        if (mStreamingButton != null && mStreamingButton.getId() != viewId) {
            mStreamingButton.setEnabled(enabled);
        }
        if (mMoreButton != null && mMoreButton.getId() != viewId) {
            mMoreButton.setEnabled(enabled);
        }
    }

    private void resetTalkState() {
        // Does nothing until a portrait layout has set mTalkLayout; then it shows the talk area,
        // shows the disabled mic icon in portrait and clears mIsSpeaking without touching camera
        // audio.
        Log.e("LiveViewActivity", "[hideListenWindow]");
        if (mTalkLayout != null) {
            mTalkLayout.setVisibility(View.VISIBLE);
            Log.i("testlog","--show 4--");
            if (isPortrait()) {
                mTalkButton.setBackgroundResource(R.drawable.btn_lv_mic_d);
            }

            mIsSpeaking = false;
        }
    }

    private void dismissStreamingPopup() {
        // Acts only when the popup is showing: it closes it, clears mIsStreaming, restores the
        // button image and enables the other buttons.
        if (mStreamingPopup != null && mStreamingPopup.isShowing()) {
            mStreamingPopup.dismiss();
            mIsStreaming = false;

            mStreamingButton.setBackgroundResource(R.drawable.btn_lv_quality_h);
            setControlsEnabled(R.id.button_streaming, true);
        }
    }

    private void startTalkWithPermission() {
        // Permission request code 101; without the permission, audio starts later in
        // onRequestPermissionsResult.
        if (getPermission(this, Manifest.permission.RECORD_AUDIO, 101)) {
            Log.e("LiveViewActivity", "--startCameraSpeaking 2--" );
            startTalking();
        }
    }

    private void disableTalkButton() {
        // Only the portrait talk button is disabled; in landscape its visibility is what changes.
        if (isPortrait()) {
            mTalkButton.setBackgroundResource(R.drawable.btn_lv_mic_d);
            mTalkButton.setEnabled(false);
        }
    }

    private void enableTalkButton() {
        // The talk button is enabled only in portrait and only while device audio is on.
        if (isPortrait() && mIsListening) {
            mTalkButton.setBackgroundResource(R.drawable.btn_lv_mic_n);
            mTalkButton.setEnabled(true);
        }
    }

    private void hideTalkLayout() {
        // mTalkLayout is set only by the portrait setup, so these two helpers need that layout to
        // exist.
        mTalkLayout.setVisibility(View.INVISIBLE);
    }

    private void showTalkLayout() {
        mTalkLayout.setVisibility(View.VISIBLE);
        Log.i("testlog","--show 1--");
    }

    private int brightIndex = 0;
    private static final int minIndex = 0;
    private static final int maxIndex = 20;

    private void sendBrightness(int progress) {
        // Progress maps to a descending level: 0-24 gives 5, 25-49 gives 4, 50-74 gives 3, 75-89
        // gives 2, 90 and up give 1; e.g. 60 gives 3.
        if (progress < 25 ) {
            brightIndex = 5;
        } else if (progress < 50) {
            brightIndex = 4;
        } else if (progress < 75) {
            brightIndex = 3;
        } else if (progress < 90) {
            brightIndex = 2;
        } else {
            brightIndex = 1;
        }

        // Nothing is sent when the level did not change; a new level goes out as type 1540 for the
        // current channel.
        if (mBrightLevel != brightIndex) {
            mBrightLevel = brightIndex;
            Log.i("AAA", "sendBrightness: "+ mBrightLevel);
            if (mCamera != null) {
                mCamera.sendIOCtrl(0, 1540, AVIOCTRLDEFs.SMsgAVIoctrlSetBrightReq.parseContent(mCurrChannel, (byte) mBrightLevel));
            }
        }
    }

    private int contrastIndex = 0;

    private void sendContrast(int progress) {
        // Same bands as sendBrightness; a new level goes out as type 1544.
        if (progress < 25) {
            contrastIndex = 5;
        } else if (progress < 50) {
            contrastIndex = 4;
        } else if (progress < 75) {
            contrastIndex = 3;
        } else if (progress < 90) {
            contrastIndex = 2;
        } else {
            contrastIndex = 1;
        }

        if (mContrastLevel != contrastIndex) {
            mContrastLevel = contrastIndex;
            Log.i("AAA", "sendContrast: " +mContrastLevel);
            if (mCamera != null) {
                mCamera.sendIOCtrl(0, 1544, AVIOCTRLDEFs.SMsgAVIoctrSetContrastReq.parseContent(mCurrChannel, (byte) mContrastLevel));
            }
        }
    }

    private void setBrightnessLevel(int level) {
        // Inverse of sendBrightness's bands: levels 1 to 5 become progress 100, 75, 50, 25, 0, and
        // each maps back to the same level (75 falls in the 75-89 band, giving 2). Any other
        // level, such as -1, gives 0.
        int progress = 0;
        switch (level) {
            case 1:
                progress = 100;
                break;
            case 2:
                progress = 75;
                break;
            case 3:
                progress = 50;
                break;
            case 4:
                progress = 25;
                break;
            case 5:
                progress = 0;
                break;
        }
        if (mBrightSk != null) {
            mBrightSk.setProgress(progress);
        }
    }

    private void setContrastLevel(int level) {
        // Same mapping as setBrightnessLevel, applied to the contrast seek bar when it exists.
        int progress = 0;
        switch (level) {
            case 1:
                progress = 100;
                break;
            case 2:
                progress = 75;
                break;
            case 3:
                progress = 50;
                break;
            case 4:
                progress = 25;
                break;
            case 5:
                progress = 0;
                break;
        }
        if (mContrastSk != null) {
            mContrastSk.setProgress(progress);
        }
    }

}
