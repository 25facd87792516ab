/*
 * Plays back one recorded camera event. It reads the device, channel, event type and time from the
 * launching intent, finds the matching camera in MainActivity.CameraList and sends it a
 * playback-start IO control request. Camera callbacks turn replies into Messages for the handler,
 * and the start reply gives the playback channel that the camera is started, shown and listened on
 * and that the monitor is attached to. mediaState moves among idle, opening, playing and paused,
 * driven by the play/pause button, onPause/onResume, a five-second start timeout and stop or end
 * replies. Each orientation change rebuilds the layout, and adjustVideoLayout and zoomSurface size
 * and pad the hardware monitor view.
 */
package com.tutk.P2PCam264.DELUX.playback;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IMonitor;
import com.tutk.IOTC.IRegisterDownloadListener;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.MediaCodecListener;
import com.tutk.IOTC.NewMediaCodecMonitor;
import com.tutk.IOTC.Packet;
import com.tutk.P2PCam264.DELUX.MainActivity;
import com.tutk.P2PCam264.object.MyCamera;
import com.tutk.P2PCam264.receiver.BaseSherlockActivity;
import com.tutk.customized.command.CustomCommand;
import com.wwm.nightowlx.R;

/**
 * Registered with the matched camera as IOTC and download listener in onCreate and unregistered in
 * onDestroy; the monitor gets it as MediaCodecListener each time it is attached to the playback
 * channel.
 */
public class PlaybackActivity extends BaseSherlockActivity implements
		IRegisterDownloadListener, IRegisterIOTCListener, MediaCodecListener {

	private final boolean flagTrue = true;
	private final boolean flagFalse = false;

	private SharedPreferences mPreferences;
	/**
	 * Set by adjustVideoLayout and read by zoomSurface to decide whether to centre the monitor
	 * vertically, horizontally or within monitorHeight.
	 */
	private LayoutMode mLayoutMode = LayoutMode.PORTRAIT;

	private RelativeLayout mSoftMonitorLayout, mHardMonitorLayout;// 显示监视器界面布局
	private IMonitor monitor = null;
	private String viewAccount, viewPassword;
	/**
	 * monitorHeight is the measured height of the hardware monitor layout in portrait; while it is
	 * 0, adjustVideoLayout does nothing.
	 */
	private int cameraChannel, monitorHeight;
	private MyCamera camera = null;// 摄像头控制类
	private String deviceUuid, deviceName;

	private ImageButton playPauseButton;
	private TextView eventTypeView, eventTimeView, resolutionView,
			frameRateView, bitRateView, frameCountView,
			incompleteFrameCountView, dayTimeView, minuteTimeView;
	/**
	 * downloadState is reset to -1 on each start request from the button and latched to 1 by
	 * downloadFlag; at play end, 1 shortens the cleanup delay from 5000 to 3000 ms.
	 */
	private int eventType, downloadState = -1;
	/**
	 * Built from the "event_time2" bytes and serialized back into every playback request and into
	 * the result returned by exitPlayback.
	 */
	private AVIOCTRLDEFs.STimeDay eventTime;
	private StringBuffer eventTimeText;
	private String eventUuid;

	/**
	 * Values of mediaState; only STATE_PLAYING and STATE_PAUSED let the button toggle, and any
	 * other state makes it send a new start request.
	 */
	private final int STATE_IDLE = 0;
	private final int STATE_PLAYING = 1;
	private final int STATE_PAUSED = 2;
	private final int STATE_OPENING = 3;
	/** Token of the pending start timeout; a new start request replaces the earlier timeout. */
	private final Object openingTimeout = new Object();

	/**
	 * playbackChannel is -1 while no playback channel is open; it is taken from the result field
	 * of a start reply. videoWidth and videoHeight start at 0, which keeps adjustVideoLayout from
	 * resizing until a frame size is known.
	 */
	private int playbackChannel = -1, videoWidth, videoHeight, mediaState = 0;
	/**
	 * listeningEnabled is passed to startListening. useSoftMonitor picks which monitor view is
	 * shown and makes adjustVideoLayout return early when true. manualPause stops onResume from
	 * resuming a stream the user paused.
	 */
	private boolean listeningEnabled = true, useSoftMonitor = false,
			manualPause = false;
	private ProgressBar progressBar;// 缓冲进度条

	/* Layout */
	private enum LayoutMode {
		/**
		 * PORTRAIT is used when the screen is at least as tall as wide. LANDSCAPE_COL_MAJOR fits
		 * the video to the screen width and centres it vertically. LANDSCAPE_ROW_MAJOR fits it to
		 * the screen height and centres it horizontally.
		 */
		PORTRAIT, LANDSCAPE_ROW_MAJOR, LANDSCAPE_COL_MAJOR
	}

	/**
	 * These are filled only on the non-notification launch path and feed the day and time labels
	 * of the portrait layout; eventMonthName is turned from a month number into a month name.
	 */
	String eventMonthName = "", eventDay = "", eventHour = "", eventMinute = "",
			eventSecond = "", eventAmPm = "AM", eventTypeName = "";
	int eventTypeCode = 0;
	/**
	 * Reads the launch extras, finds and registers with the camera, builds the layout for the
	 * current orientation, and then, if a camera matched, requests playback and arms the start
	 * timeout.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {// 初始化
		super.onCreate(savedInstanceState);

		// This layout is replaced by the setup method chosen below; it also gives the activity a
		// content view before anything else runs.
		setContentView(R.layout.playback_portrait);

		eventTimeText = new StringBuffer();

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Notification launches read keys with defaults and take the device name from "name" and
		// the suffix from "event_am". eventType defaults to 1, eventUuid stays null, and the
		// month/day fields keep their empty defaults.
		if ("notification".equalsIgnoreCase(intent.getAction())) {
			deviceUuid = extras.getString("dev_uuid", "");
			deviceName = extras.getString("name", "");
			cameraChannel = extras.getInt("camera_channel");
			viewAccount = extras.getString("view_acc", "");
			viewPassword = extras.getString("view_pwd", "");

			eventType = extras.getInt("event_type", 1);
			eventTimeText
					.append(extras.getString("event_year", "")).append("/")
					.append(extras.getString("event_month", "")).append("/")
					.append(extras.getString("event_day", ""))
					.append(" ")
					.append(extras.getString("event_hour", ""))
					.append(":")
					.append(extras.getString("event_minute", ""))
					.append(" ")
					.append(extras.getString("event_am", ""));
			eventTime = new AVIOCTRLDEFs.STimeDay(extras.getByteArray("event_time2"));

		} else {
			// Every value here is guarded against missing extras: strings fall back to "", the
			// channel and type to -1, and eventUuid and eventTime to null.
			deviceUuid = extras != null ? extras.getString("dev_uuid") : "";
			deviceName = extras != null ? extras.getString("dev_nickname")
					: "";
			cameraChannel = extras != null ? extras
					.getInt("camera_channel") : -1;
			viewAccount = extras != null ? extras.getString("view_acc") : "";
			viewPassword = extras != null ? extras
					.getString("view_pwd") : "";
			eventType = extras != null ? extras.getInt("event_type")
					: -1;
			eventUuid = extras != null ? extras.getString("event_uuid")
					: null;

			eventTimeText
					.append(extras != null ? extras
							.getString("event_year") : "")
					.append("/")
					.append(extras != null ? extras
							.getString("event_month") : "")
					.append("/")
					.append(extras != null ? extras
							.getString("event_day") : "")
					.append(" ")
					.append(extras != null ? extras
							.getString("event_hour") : "")
					.append(":")
					.append(extras != null ? extras
							.getString("event_minute") : "")
					.append(" ")
					.append(extras != null ? extras
							.getString("event_frame") : "");
			eventTime = extras != null ? new AVIOCTRLDEFs.STimeDay(
					extras.getByteArray("event_time2")) : null;

			if (extras != null) {
				eventMonthName = extras.getString("event_month");
				eventDay = extras.getString("event_day");
				eventHour = extras.getString("event_hour");
				eventMinute = extras.getString("event_minute");
				eventSecond = extras.getString("event_second");
				eventAmPm = extras.getString("event_frame");
				eventTypeCode = extras.getInt("event_type");
				eventTypeName = MainActivity.getEventType(PlaybackActivity.this, eventTypeCode, false);
				
				String[] monthArray = getResources().getStringArray(R.array.months);
				// Converts the month number to the localized name, e.g. "3" gives index 2, the
				// third entry of R.array.months. A non-numeric value throws NumberFormatException,
				// and one outside 1..array length throws ArrayIndexOutOfBoundsException.
				eventMonthName = monthArray[Integer.valueOf(eventMonthName)-1];	
			}
		}

		// Takes the first camera whose UUID matches ignoring case; if none matches, camera stays
		// null and no playback request is sent below.
		for (MyCamera mCamera : MainActivity.CameraList) {
			if (deviceUuid.equalsIgnoreCase(mCamera.getUUID())) {
				camera = mCamera;
				camera.registerIOTCListener(this);
				camera.setRegisterDownloadListener(this);
				camera.resetEventCount();
				break;
			}
		}

		// Set unconditionally, so the soft-decode monitor view is chosen for the first layout.
		useSoftMonitor = true;

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			setupPortraitLayout(useSoftMonitor);
		else
			setupLandscapeLayout(useSoftMonitor);

		// The start request carries the recording channel, event type and event time; its reply
		// comes back through receiveIOCtrlData as message type 795.
		if (camera != null) {
			/* Start an online playback session. */
			camera.sendIOCtrl(
					Camera.DEFAULT_AV_CHANNEL,
					794,
					CustomCommand.SMsgAVIoctrlPlayRecord.parseContent(
							cameraChannel,
							AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_START,
							eventType, eventTime.toByteArray(), 0));

			mediaState = STATE_OPENING;

			// After 5000 ms of uptime, if no channel has arrived and the state is still opening,
			// this reverts to idle, shows a timeout toast and restores the play icon. Posting with
			// the openingTimeout token lets the play button cancel it.
			handler.postAtTime(new Runnable() {

				@Override
				public void run() {
					if (playbackChannel < 0 && mediaState == STATE_OPENING) {

						mediaState = STATE_IDLE;

						Toast.makeText(
								PlaybackActivity.this,
								getText(R.string.tips_play_record_timeout),
								Toast.LENGTH_SHORT).show();

						if (playPauseButton != null) {
							playPauseButton
									.setBackgroundResource(R.drawable.btn_playback_play_play);
						}
					}

				}
			}, openingTimeout, SystemClock.uptimeMillis() + 5000);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters only the listeners; the playback channel itself is stopped in exitPlayback
		// or by stop/end replies.
		if (camera != null) {
			camera.unregisterIOTCListener(this);
			camera.unregisterDownloadListener(this);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();

		Log.i(TAG, "[onPause]-mMediaState = " + mediaState);

		// Only a playing stream is paused on leaving the foreground. The same PAUSE command is
		// used to resume in onResume and in the button handler, and mediaState records which of
		// the two it meant.
		if (mediaState == STATE_PLAYING && camera != null) {
			camera.sendIOCtrl(
					Camera.DEFAULT_AV_CHANNEL,
					794,
					CustomCommand.SMsgAVIoctrlPlayRecord.parseContent(
							cameraChannel,
							AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_PAUSE,
							eventType, eventTime.toByteArray(), 0));

			mediaState = STATE_PAUSED;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.i(TAG, "[onResume]-mMediaState = " + mediaState + ", manualPause = "
				+ manualPause);

		// Resumes only a stream paused by onPause; when the user paused it with the button,
		// manualPause is true and it stays paused.
		if (mediaState == STATE_PAUSED && manualPause == false && camera != null) {
			camera.sendIOCtrl(
					Camera.DEFAULT_AV_CHANNEL,
					794,
					CustomCommand.SMsgAVIoctrlPlayRecord.parseContent(
							cameraChannel,
							AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_PAUSE,
							eventType, eventTime.toByteArray(), 0));

			mediaState = STATE_PLAYING;
			Log.i(TAG, "继续播放");
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Detaching first matters because the setup methods replace the view tree and attach the
		// new monitor view again when a channel is open.
		if (monitor != null)
			monitor.deattachCamera();

		// Reads the activity's current configuration instead of newConfig; orientations other than
		// landscape or portrait leave the old views in place with the monitor detached.
		Configuration config = getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (useSoftMonitor)
				setupLandscapeLayout(true);

			else
				setupLandscapeLayout(false);

		} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (useSoftMonitor)
				setupPortraitLayout(true);

			else
				setupPortraitLayout(false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		// exitPlayback finishes the activity, and the key still goes on to the default handling
		// below.
		case KeyEvent.KEYCODE_BACK:
			exitPlayback();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Rebuilds the portrait view tree, so every view field is looked up again. It refreshes the
	 * labels and button icon from the current state and reattaches the monitor if a playback
	 * channel is open.
	 */
	private void setupPortraitLayout(final boolean flagSoftDecode) {
		android.util.Log.i(TAG, "setupViewInPortraitLayout");

		// Keeps the screen on while the playback screen is shown.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.playback_portrait);
		getActionBar().hide();
		ImageView img_close = (ImageView) findViewById(R.id.iv_online_play_close);
		img_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exitPlayback();
			}
		});

		eventTypeView = (TextView) findViewById(R.id.txtEventType);
		eventTimeView = (TextView) findViewById(R.id.txtEventTime);
		resolutionView = (TextView) findViewById(R.id.txtResolution);
		frameRateView = (TextView) findViewById(R.id.txtFrameRate);
		bitRateView = (TextView) findViewById(R.id.txtBitRate);
		frameCountView = (TextView) findViewById(R.id.txtFrameCount);
		incompleteFrameCountView = (TextView) findViewById(R.id.txtIncompleteFrameCount);

		playPauseButton = (ImageButton) findViewById(R.id.imgBtn_play_pause);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		dayTimeView = (TextView) findViewById(R.id.tv_online_time_day);
		minuteTimeView = (TextView) findViewById(R.id.tv_online_time_min);

		// For example, eventMonthName "March" and eventDay "5" give "March 5", and the second line
		// reads the event type name followed by " at 10:04:33 PM".
		String day = eventMonthName+" "+eventDay;
		String minute = eventTypeName+" at "+eventHour+":"+eventMinute+":"+eventSecond+" "+eventAmPm;
		
		
		dayTimeView.setText(day);// 月份 日期
		minuteTimeView.setText(minute);// 时间
		
		playPauseButton.setOnClickListener(playPauseListener);

		// The button shows the play icon in every state except playing, including opening and
		// paused.
		if (mediaState != STATE_PLAYING) {

			playPauseButton
					.setBackgroundResource(R.drawable.btn_playback_play_play);
			Log.i("testlog", "暂停状态");
		} else {
			playPauseButton
					.setBackgroundResource(R.drawable.btn_playback_play_pause);
			Log.i("testlog", "播放状态");
		}

		eventTypeView.setText(MainActivity.getEventType(this, eventType, false));
		eventTimeView.setText(eventTimeText);

		mSoftMonitorLayout = (RelativeLayout) findViewById(R.id.layoutSoftMonitor);
		mHardMonitorLayout = (RelativeLayout) findViewById(R.id.layoutHardMonitor);

		if (flagSoftDecode) {
			mSoftMonitorLayout.setVisibility(View.VISIBLE);
			mHardMonitorLayout.setVisibility(View.GONE);
			monitor = (IMonitor) findViewById(R.id.softMonitor);

		} else {
			mSoftMonitorLayout.setVisibility(View.GONE);
			mHardMonitorLayout.setVisibility(View.VISIBLE);
			monitor = (IMonitor) findViewById(R.id.hardMonitor);

			Display disp = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			disp.getSize(size);
			final int screenWidth = size.x, screenHeight = size.y;
			final TextureView monitorView = (TextureView) monitor;
			monitorView.getLayoutParams().width = screenWidth;

			// Waits for layout: polls every 200 ms until the hardware monitor layout has a
			// measured height, then stores it as monitorHeight, stretches the texture view to it
			// and fits the video.
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (mHardMonitorLayout.getMeasuredHeight() == 0)
						handler.postDelayed(this, 200);

					else {
						monitorHeight = mHardMonitorLayout.getMeasuredHeight();
						monitorView.getLayoutParams().height = mHardMonitorLayout
								.getMeasuredHeight();
						monitorView.setLayoutParams(monitorView
								.getLayoutParams());

						adjustVideoLayout();
					}
				}
			});
		}

		// Reattaches only when a playback channel is open, e.g. after a rotation mid-playback;
		// before the start reply arrives, the handler does the first attach.
		if (playbackChannel >= 0) {
			monitor.enableDither(camera.mEnableDither);
			monitor.attachCamera(camera, playbackChannel);
			monitor.setMediaCodecListener(this);
		}
	}

	/**
	 * Rebuilds the landscape view tree, which has no statistics labels, and picks the soft or
	 * hardware monitor view the same way as the portrait setup.
	 */
	private void setupLandscapeLayout(boolean flagSoftDecode) {
		android.util.Log.i(TAG, "setupViewInLandscapeLayout");

		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.playback_landscape);
		getActionBar().hide();

		// Nulling these makes the frame-info handler skip label updates while in landscape.
		eventTypeView = null;
		eventTimeView = null;
		resolutionView = null;
		frameRateView = null;
		bitRateView = null;
		frameCountView = null;
		incompleteFrameCountView = null;

		mSoftMonitorLayout = (RelativeLayout) findViewById(R.id.layoutSoftMonitor);
		mHardMonitorLayout = (RelativeLayout) findViewById(R.id.layoutHardMonitor);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		if (flagSoftDecode) {
			mSoftMonitorLayout.setVisibility(View.VISIBLE);
			mHardMonitorLayout.setVisibility(View.GONE);
			monitor = (IMonitor) findViewById(R.id.softMonitor);

		} else {
			mSoftMonitorLayout.setVisibility(View.GONE);
			mHardMonitorLayout.setVisibility(View.VISIBLE);
			monitor = (IMonitor) findViewById(R.id.hardMonitor);
		}

		if (playbackChannel >= 0) {
			monitor.enableDither(camera.mEnableDither);
			monitor.attachCamera(camera, playbackChannel);
			monitor.setMediaCodecListener(this);
		}
	}

	/**
	 * Detaches the monitor before stopping the channel, then asks the device to stop playback and
	 * marks the channel closed, so a later stop or end reply has no channel left to stop.
	 */
	private void exitPlayback() {
		if (monitor != null)
			monitor.deattachCamera();

		if (camera != null)
			if (playbackChannel >= 0) {
				camera.stop(playbackChannel);
				camera.sendIOCtrl(
						Camera.DEFAULT_AV_CHANNEL,
						794,
						CustomCommand.SMsgAVIoctrlPlayRecord.parseContent(
								cameraChannel,
								AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_STOP,
								eventType, eventTime.toByteArray(), 0));

				playbackChannel = -1;
			}

		// Returns the event's type, time bytes and uuid to the caller with RESULT_OK, which needs
		// eventTime to be non-null.
		Bundle bundle = new Bundle();
		bundle.putInt("event_type", eventType);
		bundle.putByteArray("event_time2", eventTime.toByteArray());
		bundle.putString("event_uuid", eventUuid);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * manualPause is set when the click pauses a playing stream and cleared when it resumes or
	 * starts playback.
	 */
	private View.OnClickListener playPauseListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// True only when this click pauses a playing stream; a resume or a new start clears
			// it.
			manualPause = STATE_PLAYING == mediaState;

			Log.i(TAG,
					" mMediaState 状态 === " + mediaState + ", manualPause = "
							+ manualPause);
			if (null != camera) {
				// While playing or paused, a single PAUSE command toggles the device, and the
				// local state and icon flip to match.
				if (STATE_PAUSED == mediaState || STATE_PLAYING == mediaState) {

					camera.sendIOCtrl(
							Camera.DEFAULT_AV_CHANNEL,
							794,
							CustomCommand.SMsgAVIoctrlPlayRecord.parseContent(
									cameraChannel,
									AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_PAUSE,
									eventType, eventTime.toByteArray(), 0));

					if (STATE_PAUSED == mediaState) {
						mediaState = STATE_PLAYING;

						if (null != playPauseButton) {
							playPauseButton
									.setBackgroundResource(R.drawable.btn_playback_play_pause);
						}
					} else {
						mediaState = STATE_PAUSED;

						if (null != playPauseButton) {
							playPauseButton
									.setBackgroundResource(R.drawable.btn_playback_play_play);
						}
					}

				} else {
					camera.sendIOCtrl(
							Camera.DEFAULT_AV_CHANNEL,
							794,
							CustomCommand.SMsgAVIoctrlPlayRecord.parseContent(
									cameraChannel,
									AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_START,
									eventType, eventTime.toByteArray(), 0));
					mediaState = STATE_OPENING;// 播放状态切换至 缓冲状态
					downloadState = -1;

					handler.removeCallbacksAndMessages(openingTimeout);
					handler.postAtTime(new Runnable() {

						@Override
						public void run() {
							if (playbackChannel < 0
									&& mediaState == STATE_OPENING) {
								mediaState = STATE_IDLE;

								Toast.makeText(
										PlaybackActivity.this,
										getText(R.string.tips_play_record_timeout),
										Toast.LENGTH_SHORT).show();

								if (playPauseButton != null) {
									playPauseButton
											.setBackgroundResource(R.drawable.btn_playback_play_play);
								}
							}
						}
					}, openingTimeout, SystemClock.uptimeMillis() + 5000);
				}
			}
		}
	};

	@Override
	public void download(int messageId) {

	}

	/**
	 * Once the flag has been 1 it stays 1 until a new start request resets downloadState to -1;
	 * before that, each new flag overwrites the old one.
	 */
	@Override
	public void downloadFlag(int flag) {
		if (downloadState != 1) {
			downloadState = flag;
		}
	}

	/**
	 * Only frames from this camera on the playback channel count, and the layout is refit only
	 * when the frame size differs from the last one seen.
	 */
	@Override
	public void receiveFrameData(Camera camera, int avChannel,
			int frameWidth, int frameHeight, boolean isIframe) {
		if (this.camera == camera && avChannel == playbackChannel) {
			if ((frameWidth != videoWidth || frameHeight != videoHeight)) {
				videoWidth = frameWidth;
				videoHeight = frameHeight;
				adjustVideoLayout();
			}
		}

	}

	@Override
	public void receiveSessionInfo(Camera camera,
			int resultCode) {

	}

	@Override
	public void receiveChannelInfo(Camera camera,
			int avChannel, int resultCode) {
	}

	/**
	 * Passes the statistics to the handler as message 99, so the label updates run in
	 * handleMessage.
	 */
	@Override
	public void receiveFrameInfo(Camera camera, int avChannel,
			long bitRate, int frameRate, int onlineNum, int frameCount,
			int incompleteFrameCount) {

		if (this.camera == camera && avChannel == playbackChannel) {
			Bundle bd = new Bundle();
			bd.putInt("sessionChannel", avChannel);
			bd.putInt("videoFPS", frameRate);
			bd.putLong("videoBPS", bitRate);
			bd.putInt("frameCount", frameCount);
			bd.putInt("inCompleteFrameCount", incompleteFrameCount);

			Message msg = handler.obtainMessage();
			msg.what = 99;
			msg.setData(bd);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Forwards every IO control reply from this camera with its message type as msg.what, whatever
	 * the channel, so playback replies reach the 795 case below.
	 */
	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel,
			int avIOCtrlMsgType, byte[] data) {
		if (this.camera == camera) {
			Bundle bd = new Bundle();
			bd.putInt("sessionChannel", avChannel);
			bd.putByteArray("data", data);

			Message msg = new Message();
			msg.what = avIOCtrlMsgType;
			msg.setData(bd);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void retStartChannel(Camera camera, int avChannel, int resultCode) {
	}

	@Override
	public void retStartListen(Camera camera, int avChannel, Boolean isSuccess) {
	}

	@Override
	public void debugSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void debugChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	@Override
	public void debugIOCtrlData(Camera camera, int avChannel,
			int avIOCtrlMsgType, int length, byte[] data) {
	}

	/**
	 * Created as a field with the no-argument constructor, so it uses the looper of the thread
	 * that constructs the activity; it also runs the start timeouts and the layout runnables.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			Bundle bd = msg.getData();
			// data is null for message 99, which carries only statistics.
			byte[] data = bd.getByteArray("data");

			switch (msg.what) {
			case 99:// frame info update
				int videoFPS = bd.getInt("videoFPS");
				long videoBPS = bd.getLong("videoBPS");
				int frameCount = bd.getInt("frameCount");
				int inCompleteFrameCount = bd
						.getInt("inCompleteFrameCount");

				if (resolutionView != null)
					resolutionView.setText(String.valueOf(videoWidth) + "x"
							+ String.valueOf(videoHeight));

				if (frameRateView != null)
					frameRateView.setText(String.valueOf(videoFPS));

				if (bitRateView != null)
					bitRateView.setText(String.valueOf(videoBPS) + "Kb");

				if (frameCountView != null)
					frameCountView.setText(String.valueOf(frameCount));

				if (incompleteFrameCountView != null)
					incompleteFrameCountView.setText(String
							.valueOf(inCompleteFrameCount));

				break;

			case 795:// playback control response
				// The reply holds the command at offset 0 and the result at offset 4, both
				// little-endian ints, so it must be at least 8 bytes long.
				int command = Packet.byteArrayToInt_Little(data, 0);
				int result = Packet.byteArrayToInt_Little(data, 4);

				// When the reply is longer than 12 bytes and byte 12 is 1, playback is abandoned:
				// the state goes idle, a toast is shown and the command is never examined.
				if (data.length > 12 && data[12] == 1) {
					if (playPauseButton != null) {
						playPauseButton
								.setBackgroundResource(R.drawable.btn_playback_play_play);
					}

					mediaState = STATE_IDLE;
					Toast.makeText(PlaybackActivity.this,
							getText(R.string.tips_play_record_another),
							Toast.LENGTH_SHORT).show();
					return;
				}

				switch (command) {
				case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_START:
					Log.i(TAG, " AVIOCTRL_RECORD_PLAY_START   result == "
							+ result);
					// Start replies that arrive while not opening are ignored, e.g. a late reply
					// after the timeout has already set the state to idle.
					if (mediaState == STATE_OPENING) {// 缓冲状态
						Log.i(TAG,
								" AVIOCTRL_RECORD_PLAY_START   MEDIA_STATE_OPENING");
						// Channel numbers from DEFAULT_AV_CHANNEL to 63 are accepted. Any other
						// result, such as a negative value, only shows a failure toast and leaves
						// the state opening, so the pending timeout then turns it idle.
						if (result >= Camera.DEFAULT_AV_CHANNEL
								&& result <= 63) {

							playbackChannel = result;
							mediaState = STATE_PLAYING;//修改状态 转入播放状态
							if (null != camera) {
								// The channel is started, shown and listened on before the monitor
								// is attached to it.
								camera.start(playbackChannel, viewAccount, viewPassword);
								camera.startShow(playbackChannel, false,
										useSoftMonitor, false);
								camera.startListening(playbackChannel,
										listeningEnabled);
								monitor.enableDither(camera.mEnableDither);
								monitor.attachCamera(camera, playbackChannel);
								monitor.setMediaCodecListener(PlaybackActivity.this);
								Log.i(TAG, "playbackChannel = " + playbackChannel);
							}

							if (playPauseButton != null) {
								playPauseButton
										.setBackgroundResource(R.drawable.btn_playback_play_pause);

							}
						} else {// 回放失败
							Toast.makeText(PlaybackActivity.this,
									getText(R.string.tips_play_record_failed),
									Toast.LENGTH_SHORT).show();
						}
					}
					break;

				// Pause replies change nothing; mediaState was already updated when the request
				// was sent.
				case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_PAUSE:
					Log.i(TAG, " AVIOCTRL_RECORD_PLAY_PAUSE   mPlaybackChannel == "+playbackChannel);
					break;

				case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_STOP:
					Log.i("0x31", "AVIOCTRL_RECORD_PLAY_STOP");
					// The device ended playback: the channel is stopped locally and the state
					// reset, with no request sent back.
					if (playbackChannel >= 0) {
						if (camera != null) {
							camera.stop(playbackChannel);
							if (monitor != null)
								monitor.deattachCamera();
						}
					}

					playbackChannel = -1;
					mediaState = STATE_IDLE;

					if (playPauseButton != null) {
						playPauseButton
								.setBackgroundResource(R.drawable.btn_playback_play_play);
					}
					break;

				case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_END:
					Log.i(TAG, "AVIOCTRL_RECORD_PLAY_END mDowanloadFlag == "
							+ downloadState);
					// Cleanup waits 3000 ms if download flag 1 was seen and 5000 ms otherwise. It
					// then stops the channel, sends a stop request, shows the end toast unless the
					// activity is finishing, zeroes the rate labels and resets the state.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (playbackChannel >= 0) {
								if (camera != null) {
									camera.stop(playbackChannel);
									if (monitor != null)
										monitor.deattachCamera();

									camera.sendIOCtrl(
											Camera.DEFAULT_AV_CHANNEL,
											794,
											CustomCommand.SMsgAVIoctrlPlayRecord
													.parseContent(
															cameraChannel,
															AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_STOP,
															eventType,
															eventTime
																	.toByteArray(),
															0));
								}
							}

							if (!isFinishing()) {
								Toast.makeText(
										PlaybackActivity.this,
										getText(R.string.tips_play_record_end),
										Toast.LENGTH_LONG).show();
							}

							if (frameRateView != null)
								frameRateView.setText("0");
							if (bitRateView != null)
								bitRateView.setText("0Kb");

							playbackChannel = -1;
							mediaState = STATE_IDLE;

							if (playPauseButton != null) {
								playPauseButton
										.setBackgroundResource(R.drawable.btn_playback_play_play);
							}
						}
					}, downloadState == 1 ? 3000 : 5000);

					break;
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Fits the hardware texture view to the video aspect ratio. It returns early until the width,
	 * height and monitorHeight are all known, and whenever the soft monitor is in use.
	 */
	private void adjustVideoLayout() {
		if (videoHeight == 0 || videoWidth == 0 || monitorHeight == 0)
			return;

		if (true == useSoftMonitor)// 软解码不适配
			return;

		Display disp = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		disp.getSize(size);
		final int screenWidth = size.x, screenHeight = size.y;
		final TextureView monitorView = (TextureView) monitor;
		if (monitor != null) {
			monitor.callSurfaceChange();
		}

		if (monitorView == null || mHardMonitorLayout == null)
			return;

		// Portrait: for example, a 1080-wide screen and 1280x720 video give height 1080*720/1280 =
		// 607, capped at monitorHeight.
		if (screenHeight >= screenWidth) {
			mLayoutMode = LayoutMode.PORTRAIT;
			monitorView.getLayoutParams().width = screenWidth;
			monitorView.getLayoutParams().height = (int) ((float) (screenWidth
					* videoHeight) / videoWidth);

			if (monitorHeight < monitorView.getLayoutParams().height)
				monitorView.getLayoutParams().height = monitorHeight;

			if (useSoftMonitor) {
				mSoftMonitorLayout.getLayoutParams().width = monitorView
						.getLayoutParams().width;
				mSoftMonitorLayout.getLayoutParams().height = monitorView
						.getLayoutParams().height;

			} else {
				mHardMonitorLayout.getLayoutParams().width = monitorView
						.getLayoutParams().width;
				mHardMonitorLayout.getLayoutParams().height = monitorView
						.getLayoutParams().height;
			}

		} else {
			// Landscape: while the view's current width is wider than the screen, the video is
			// fitted to the width. For example, a 1920x1080 screen and 1280x720 video give height
			// 1080, and the top padding (screenHeight - status bar - 1080)/2 centres it below the
			// status bar.
			if (monitorView.getLayoutParams().width > screenWidth) {
				mLayoutMode = LayoutMode.LANDSCAPE_COL_MAJOR;

				if (!useSoftMonitor) {
					monitorView.getLayoutParams().width = screenWidth;
					monitorView.getLayoutParams().height = (int) ((float) (screenWidth
							* videoHeight) / videoWidth);
					final int paddingHeight = monitorView.getLayoutParams().height;

					handler.post(new Runnable() {

						@Override
						public void run() {
							int statusBarHeight = 0;
							int resourceId = getResources()
									.getIdentifier(
											"status_bar_height",
											"dimen",
											"android");
							if (resourceId > 0)
								statusBarHeight = getResources()
										.getDimensionPixelSize(resourceId);

							mHardMonitorLayout
									.setPadding(
											0,
											(screenHeight - statusBarHeight - paddingHeight)
													/ 2, 0, 0);
						}
					});

				} else {
					monitorView.getLayoutParams().width = screenWidth;
					monitorView.getLayoutParams().height = screenHeight;
				}

			} else {
				// Otherwise the video is fitted to the height. For example, a 1920x1080 screen and
				// 640x480 video give width 1080*640/480 = 1440, and a left padding of
				// (1920-1440)/2 = 240.
				mLayoutMode = LayoutMode.LANDSCAPE_ROW_MAJOR;
				if (!useSoftMonitor) {
					monitorView.getLayoutParams().height = screenHeight;
					monitorView.getLayoutParams().width = (int) ((float) (screenHeight
							* videoWidth) / videoHeight);
					final int paddingWidth = monitorView.getLayoutParams().width;

					handler.post(new Runnable() {

						@Override
						public void run() {
							int statusBarHeight = 0;
							int resourceId = getResources()
									.getIdentifier(
											"status_bar_height",
											"dimen",
											"android");
							if (resourceId > 0)
								statusBarHeight = getResources()
										.getDimensionPixelSize(resourceId);

							mHardMonitorLayout.setPadding(
									(screenWidth - paddingWidth) / 2,
									0, 0, 0);
						}
					});

				} else {
					monitorView.getLayoutParams().width = screenWidth;
					monitorView.getLayoutParams().height = screenHeight;
				}
			}
		}

		// The layout params changed above take effect only once setLayoutParams is called again,
		// which is done on the UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				monitorView.setLayoutParams(monitorView.getLayoutParams());
			}
		});
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel,
			byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf,
			boolean isIframe, int codecId) {

		// Only an exact NewMediaCodecMonitor is checked, since getClass().equals leaves out
		// subclasses. Its decoded size replaces the stored one and refits the layout when it
		// differs.
		if (monitor != null
				&& monitor.getClass().equals(NewMediaCodecMonitor.class)) {
			if (videoWidth != ((NewMediaCodecMonitor) monitor).getVideoWidth()
					|| videoHeight != ((NewMediaCodecMonitor) monitor)
							.getVideoHeight()) {
				videoWidth = ((NewMediaCodecMonitor) monitor).getVideoWidth();
				videoHeight = ((NewMediaCodecMonitor) monitor).getVideoHeight();
				adjustVideoLayout();
			}
		}
	}

	/**
	 * Switches to soft decoding only once. It detaches the monitor, stops showing the channel, and
	 * 1000 ms later shows it again with soft decoding and rebuilds the layout for the current
	 * orientation.
	 */
	@Override
	public void Unavailable() {
		if (!useSoftMonitor) {
			useSoftMonitor = true;
			if (mPreferences != null) {
				mPreferences.edit().putBoolean("unavailable", useSoftMonitor)
						.commit();
			}
			if (monitor != null)
				monitor.deattachCamera();
			Configuration config = getResources().getConfiguration();
			if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
				this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (null != camera) {
							camera.stopShow(playbackChannel);
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									camera.startShow(playbackChannel, true,
											true, false);
									setupPortraitLayout(true);
								}
							}, 1000);
						}
					}
				});
			} else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (null != camera) {
							camera.stopShow(playbackChannel);
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {

									camera.startShow(playbackChannel, true,
											true, false);
									setupLandscapeLayout(true);
								}
							}, 1000);
						}
					}
				});
			}
		}
	}

	/**
	 * Hides the buffering spinner on the UI thread once the monitor reports it is ready.
	 */
	@Override
	public void monitorIsReady() {
		if (progressBar != null) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					progressBar.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Re-centres the monitor inside mHardMonitorLayout from its current layout params, by
	 * mLayoutMode. The cast requires the monitor to be a TextureView inside a LinearLayout.
	 */
	@Override
	public void zoomSurface(float ratio) {
		Display disp = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		disp.getSize(size);
		final int screenWidth = size.x, screenHeight = size.y;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) ((TextureView) monitor)
						.getLayoutParams();

				int paddingX = 0, paddingY = 0;
				if (mLayoutMode == LayoutMode.LANDSCAPE_COL_MAJOR) {
					int statusBarHeight = 0;
					int resourceId = getResources().getIdentifier(
							"status_bar_height", "dimen", "android");
					if (resourceId > 0)
						statusBarHeight = getResources()
								.getDimensionPixelSize(resourceId);
					// Column-major landscape centres vertically below the status bar; a view
					// taller than the space clamps the padding to 0.
					paddingY = (screenHeight - statusBarHeight - para.height) / 2;

					if (paddingY < 0)
						paddingY = 0;

				} else if (mLayoutMode == LayoutMode.LANDSCAPE_ROW_MAJOR) {
					paddingX = (screenWidth - para.width) / 2;
					if (paddingX < 0)
						paddingX = 0;

				} else {
					// Portrait centres within monitorHeight; for example, 800 and a 607-high view
					// give (800-607)/2 = 96.
					paddingY = (monitorHeight - para.height) / 2;
					if (paddingY < 0)
						paddingY = 0;

				}

				mHardMonitorLayout.setPadding(paddingX, paddingY, 0, 0);
			}
		});
	}
}
