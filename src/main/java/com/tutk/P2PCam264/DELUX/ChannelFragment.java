/*
 * Shows one page of a multi-camera grid of up to 16 slots, each binding a Monitor view to a
 * channel of a shared camera. From a slot the user can open live view or event search, toggle
 * audio, remove the channel, snapshot all connected slots, or drag one slot onto another to swap
 * them. The constructor fills parallel per-slot arrays from MainActivity's global camera and
 * device lists. onCreateView inflates a layout sized to the slot count, onResume binds the views
 * and starts video, onPause stops every show, and onDestroy unregisters the page from the cameras.
 * Swaps and removals update both the slot arrays and the database rows keyed by the page-wide
 * monitor index, pageIndex * viewCount + slot.
 */
package com.tutk.P2PCam264.DELUX;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnDragListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import talvevik.DatabaseManager;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Monitor;
import com.tutk.P2PCam264.DELUX.account.VSaaS_JSON_API;
import com.tutk.P2PCam264.DELUX.favorites.ChooseChannelActivity;
import com.tutk.P2PCam264.DELUX.playback.EventSettingActivity;
import com.tutk.P2PCam264.object.ChannelInfo;
import com.tutk.P2PCam264.object.DeviceInfo;
import com.tutk.P2PCam264.object.MyCamera;
import com.tutk.dialog.CustomedAlertDialog;
import com.tutk.dialog.CustomedProgressDialog;
import com.wwm.nightowlx.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class ChannelFragment extends Fragment implements OnClickListener,
		OnLongClickListener, IRegisterIOTCListener {
	private final String logTag = getClass().getSimpleName();
	private final int defaultMonitorCount = 10;
	/**
	 * Upper bound on slots per page; every per-slot array and id table below has this length, so
	 * viewCount must not exceed it.
	 */
	private final int maxMonitorCount = 16;
	/**
	 * Number of slots on this page; it chooses the layout in inflateMonitorLayout and the
	 * rectangle scheme in initMonitorRects, and it sets how many slots every loop visits.
	 */
	private int viewCount = 0;
	/**
	 * Zero-based page number; with viewCount it maps a slot to the page-wide monitor index, so on
	 * page 2 of 4-slot pages slot 1 is index 9.
	 */
	private int pageIndex = 0;
	/**
	 * Slot last opened in live view, or -1 for none; stopMonitor stops that slot differently and
	 * then resets this to -1.
	 */
	private int selectedIndex = -1;	
	/**
	 * Base folder of snapshot paths, set to the external storage root by the constructor for each
	 * channel it places.
	 */
	private String snapshotDir = null;

	/**
	 * View arrays indexed by slot, looked up again by bindMonitorViews on each resume.
	 */
	private TextView[] channelNameViews = new TextView[maxMonitorCount];
	private TextView[] gcmCountViews = new TextView[maxMonitorCount];
	private Monitor[] monitors = new Monitor[maxMonitorCount];
	/**
	 * Entry i of cameras, devices, channels and channelIndices all belong to slot i of this page;
	 * swapMonitors exchanges the four together to keep them aligned.
	 */
	private MyCamera[] cameras = new MyCamera[maxMonitorCount];
	private DeviceInfo[] devices = new DeviceInfo[maxMonitorCount];
	private ChannelInfo[] channels = new ChannelInfo[maxMonitorCount];
	/**
	 * Camera channel shown in each slot, copied from ChannelInfo.ChannelIndex so it travels with
	 * the other slot data on a swap.
	 */
	private int[] channelIndices = new int[maxMonitorCount];

	private RelativeLayout containerLayout = null;
	/**
	 * Slot under the long-pressed monitor, recorded in onLongClick before the drag starts and read
	 * again on drop.
	 */
	private int dragSourceIndex = 0;
	/**
	 * Slot whose rectangle held the drop point; set by the drag listener just before swapMonitors
	 * runs.
	 */
	private int dragTargetIndex = 0;
	private String dragLabel = "lable";
	private boolean rectsInitialized = false;
	/**
	 * Slot hit rectangles in container coordinates, filled once per view by initMonitorRects and
	 * used to find the drop target.
	 */
	private Rect[] monitorRects = new Rect[maxMonitorCount];
	/**
	 * Spacing between slots in pixels, derived from 2 dp when the rectangles are built.
	 */
	private int gapPx = 0;

	public static final String SEARCH_DATA = "search_data";
	private SharedPreferences searchPreferences;

	/**
	 * One deletion mark per slot; rebuilt by showDelelteLayout, flipped by toggleDeleteSelection,
	 * and handed to the caller by reference.
	 */
	private ArrayList<Boolean> deleteChecked = new ArrayList<Boolean>();
	/**
	 * Flags behind the new-channel icons; clearNewIcon(-1) rebuilds it with viewCount false
	 * entries.
	 */
	private ArrayList<Boolean> newChannelFlags = new ArrayList<Boolean>();
	private boolean inDeleteMode = false;

	public CustomedProgressDialog loading = null;

	private View contentView;
	private boolean dragListenerSet = false;

	/**
	 * Dialog opened from a slot's setting button; its handlers check it is still showing before
	 * dismissing it and acting.
	 */
	private AlertDialog settingDialog = null;
	private RelativeLayout eventLayout;
	private RelativeLayout channelLayout;
	private RelativeLayout speakerLayout;
	private ImageButton speakerButton;
	private TextView speakerLabel;
	private RelativeLayout listenLayout;
	private ImageButton listenButton;
	private TextView listenLabel;
	private RelativeLayout removeLayout;

	/**
	 * Audio state of the open setting dialog, shared by all its handlers. At most one is true at a
	 * time, because turning one on disables the other's controls. Both are turned off on dismiss.
	 */
	private boolean listening = false;
	private boolean speaking = false;
	/**
	 * Passed to live view as mOpenMore; set when live view is opened from the dialog's channel
	 * entry and cleared on every resume.
	 */
	private boolean openMore = false;
	private boolean paused = false;

	/**
	 * Builds a page through the argument constructor, so the slot data lives in fields rather than
	 * in a Bundle. setRetainInstance in onCreate keeps that instance, with its fields, across
	 * activity recreation.
	 */
	public static ChannelFragment newInstance(
			ArrayList<ChannelInfo> channelInfos, int page_index, int view_count) {
		ChannelFragment frag = new ChannelFragment(channelInfos, page_index,
				view_count);
		return frag;
	}

	/**
	 * Framework constructor; it leaves viewCount at 0, so the per-slot loops visit nothing until
	 * fields are set.
	 */
	public ChannelFragment() {
	}

	/**
	 * Places each given channel in slot MonitorIndex - viewCount * pageIndex, so every
	 * MonitorIndex must fall within this page and give a slot from 0 to 15. With 4 slots per page
	 * on page 2, MonitorIndex 9 lands in slot 1. The camera and the device are found by
	 * case-insensitive UID match; a UID with no match leaves that slot's camera or device null.
	 */
	@SuppressLint("ValidFragment")
	public ChannelFragment(ArrayList<ChannelInfo> channelInfos,
			int page_index, int view_count) {
		this.pageIndex = page_index;
		this.viewCount = view_count;
		Iterator<ChannelInfo> iterator = channelInfos.iterator();
		while (iterator.hasNext()) {
			ChannelInfo info = iterator.next();
			int id = info.MonitorIndex - viewCount * pageIndex;
			int index = 0;
			for (index = 0; index < MainActivity.CameraList.size(); ++index) {
				if (MainActivity.CameraList.get(index).getUID()
						.equalsIgnoreCase(info.getUID())) {
					cameras[id] = MainActivity.CameraList.get(index);
					// Registration makes this page receive callbacks from the shared camera until
					// onDestroy unregisters it.
					cameras[id].registerIOTCListener(this);
					// Channel 0 is started with the fixed account admin and the camera's stored
					// password when it is not connected. The slot's own channel is started later
					// in bindMonitorViews with the device's view credentials.
					if (!cameras[id].isChannelConnected(0)) {
						cameras[id].start(0, "admin",
								cameras[id].getPassword());
					}
					break;
				}
			}
			for (index = 0; index < MainActivity.DeviceList.size(); ++index) {
				if (MainActivity.DeviceList.get(index).UID
						.equalsIgnoreCase(info.getUID())) {
					devices[id] = MainActivity.DeviceList.get(index);
					break;
				}
			}

			// A non-null ChannelInfo is what marks a slot occupied; most methods test channels[i]
			// for null to tell an empty slot.
			this.channels[id] = info;
			this.channelIndices[id] = info.ChannelIndex;
			File sdCardDir = Environment.getExternalStorageDirectory();
			this.snapshotDir = sdCardDir.getAbsolutePath();

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance, and with it the slot arrays and camera registrations, when the
		// activity is recreated; only the view is rebuilt.
		setRetainInstance(true);

		this.searchPreferences = getActivity().getSharedPreferences(SEARCH_DATA, Context.MODE_PRIVATE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The progress dialog needs the activity, so it is created with the view rather than in
		// the constructor.
		this.loading = new CustomedProgressDialog(getActivity());

		// Views are only inflated here; monitors and listeners are bound in onResume.
		this.contentView = inflateMonitorLayout(viewCount, inflater, container);
		return this.contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(logTag, "===onResume===" + this);
		// Cleared so a later plain tap on a monitor opens live view without the mOpenMore flag.
		openMore = false;
		paused = false;
		// Rebinding on every resume restarts the shows that onPause stopped.
		this.bindMonitorViews(this.contentView);
		
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops all shows so no slot keeps streaming while the page is not visible.
		this.stopMonitor();
		paused = true;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Removes the view from its parent and drops the reference. contentView stays null until
		// the next onCreateView; clearNewIcon and showDelelteLayout check for that.
		ViewGroup parentViewGroup = (ViewGroup) contentView.getParent();
		parentViewGroup.removeView(contentView);

		contentView = null;
		// the next view's container gets the drag listener, and its own rectangles on the first drop
		dragListenerSet = false;
		rectsInitialized = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// the shared cameras stop calling this page
		for (MyCamera camera : cameras) {
			if (camera != null) {
				camera.unregisterIOTCListener(this);
			}
		}
	}

	// buttons onclick
	@Override
	public void onClick(View v) {
		// Each slot has four controls: the add-place button, the monitor itself, the setting
		// button and the delete button. They map to addChannel, openLiveView, showSettingDialog
		// and toggleDeleteSelection. The place and setting ids count from 1, so
		// btn_monitor_place_1 and Settingbutton1 belong to slot 0, while the monitor and delete
		// ids count from 0.
		switch (v.getId()) {
		case R.id.btn_monitor_place_1:
			this.addChannel(0);
			break;
		case R.id.mv_monitor_0: // monitor1
			this.openLiveView(0);
			break;
		case R.id.Settingbutton1:
			this.showSettingDialog(0);
			break;
		case R.id.btn_delete_0:
			this.toggleDeleteSelection(0);
			break;
		case R.id.btn_monitor_place_2:
			this.addChannel(1);
			break;
		case R.id.mv_monitor_1: // monitor2
			this.openLiveView(1);
			break;
		case R.id.Settingbutton2:
			this.showSettingDialog(1);
			break;
		case R.id.btn_delete_1:
			this.toggleDeleteSelection(1);
			break;
		case R.id.btn_monitor_place_3:
			this.addChannel(2);
			break;
		case R.id.mv_monitor_2: // monitor3
			this.openLiveView(2);
			break;
		case R.id.Settingbutton3:
			this.showSettingDialog(2);
			break;
		case R.id.btn_delete_2:
			this.toggleDeleteSelection(2);
			break;
		case R.id.btn_monitor_place_4:
			this.addChannel(3);
			break;
		case R.id.mv_monitor_3: // monitor4
			this.openLiveView(3);
			break;
		case R.id.Settingbutton4:
			this.showSettingDialog(3);
			break;
		case R.id.btn_delete_3:
			this.toggleDeleteSelection(3);
			break;
		case R.id.btn_monitor_place_5:
			this.addChannel(4);
			break;
		case R.id.mv_monitor_4: // monitor5
			this.openLiveView(4);
			break;
		case R.id.Settingbutton5:
			this.showSettingDialog(4);
			break;
		case R.id.btn_delete_4:
			this.toggleDeleteSelection(4);
			break;
		case R.id.btn_monitor_place_6:
			this.addChannel(5);
			break;
		case R.id.mv_monitor_5: // monitor6
			this.openLiveView(5);
			break;
		case R.id.Settingbutton6:
			this.showSettingDialog(5);
			break;
		case R.id.btn_delete_5:
			this.toggleDeleteSelection(5);
			break;
		case R.id.btn_monitor_place_7:
			this.addChannel(6);
			break;
		case R.id.mv_monitor_6: // monitor7
			this.openLiveView(6);
			break;
		case R.id.Settingbutton7:
			this.showSettingDialog(6);
			break;
		case R.id.btn_delete_6:
			this.toggleDeleteSelection(6);
			break;
		case R.id.btn_monitor_place_8:
			this.addChannel(7);
			break;
		case R.id.mv_monitor_7:// monitor8
			this.openLiveView(7);
			break;
		case R.id.Settingbutton8:
			this.showSettingDialog(7);
			break;
		case R.id.btn_delete_7:
			this.toggleDeleteSelection(7);
			break;
		case R.id.btn_monitor_place_9:
			this.addChannel(8);
			break;
		case R.id.mv_monitor_8: // monitor9
			this.openLiveView(8);
			break;
		case R.id.Settingbutton9:
			this.showSettingDialog(8);
			break;
		case R.id.btn_delete_8:
			this.toggleDeleteSelection(8);
			break;
		case R.id.btn_monitor_place_10:
			this.addChannel(9);
			break;
		case R.id.mv_monitor_9: // monitor10
			this.openLiveView(9);
			break;
		case R.id.Settingbutton10:
			this.showSettingDialog(9);
			break;
		case R.id.btn_delete_9:
			this.toggleDeleteSelection(9);
			break;
		case R.id.btn_monitor_place_11:
			this.addChannel(10);
			break;
		case R.id.mv_monitor_10: // monitor11
			this.openLiveView(10);
			break;
		case R.id.Settingbutton11:
			this.showSettingDialog(10);
			break;
		case R.id.btn_delete_10:
			this.toggleDeleteSelection(10);
			break;
		case R.id.btn_monitor_place_12:
			this.addChannel(11);
			break;
		case R.id.mv_monitor_11: // monitor12
			this.openLiveView(11);
			break;
		case R.id.Settingbutton12:
			this.showSettingDialog(11);
			break;
		case R.id.btn_delete_11:
			this.toggleDeleteSelection(11);
			break;
		case R.id.btn_monitor_place_13:
			this.addChannel(12);
			break;
		case R.id.mv_monitor_12: // monitor13
			this.openLiveView(12);
			break;
		case R.id.Settingbutton13:
			this.showSettingDialog(12);
			break;
		case R.id.btn_delete_12:
			this.toggleDeleteSelection(12);
			break;
		case R.id.btn_monitor_place_14:
			this.addChannel(13);
			break;
		case R.id.mv_monitor_13: // monitor14
			this.openLiveView(13);
			break;
		case R.id.Settingbutton14:
			this.showSettingDialog(13);
			break;
		case R.id.btn_delete_13:
			this.toggleDeleteSelection(13);
			break;
		case R.id.btn_monitor_place_15:
			this.addChannel(14);
			break;
		case R.id.mv_monitor_14: // monitor15
			this.openLiveView(14);
			break;
		case R.id.Settingbutton15:
			this.showSettingDialog(14);
			break;
		case R.id.btn_delete_14:
			this.toggleDeleteSelection(14);
			break;
		case R.id.btn_monitor_place_16:
			this.addChannel(15);
			break;
		case R.id.mv_monitor_15: // monitor16
			this.openLiveView(15);
			break;
		case R.id.Settingbutton16:
			this.showSettingDialog(15);
			break;
		case R.id.btn_delete_15:
			this.toggleDeleteSelection(15);
			break;
		// Other ids are ignored, among them the delete overlays that showDelelteLayout registers
		// with this listener.
		default:
			break;
		}
	}

	@Override
	public boolean onLongClick(View view) {
		// Finds the long-pressed slot by comparing view ids over the first viewCount monitors and
		// starts a drag from it. The clip carries only the fixed label and the shadow comes from a
		// fresh empty View. The drop handler reads dragSourceIndex instead of the clip. Returning
		// false reports the long click as not consumed.
		for (int i = 0; i < viewCount; ++i) {
			if (monitors[i].getId() == view.getId()) {
				dragSourceIndex = i;

				Vibrator vibrator = (Vibrator) getActivity().getSystemService(
						Service.VIBRATOR_SERVICE);
				// one short pulse, no repeat
				vibrator.vibrate(new long[] { 0, 100 }, -1);

				ClipData.Item item = new ClipData.Item(dragLabel);
				ClipData data = new ClipData(dragLabel,
						new String[] { ClipDescription.MIMETYPE_TEXT_PLAIN },
						item);

				View dragView = new View(getActivity());
				View.DragShadowBuilder dragShadowBuilder = new View.DragShadowBuilder(
						dragView);

				view.startDrag(data, dragShadowBuilder, null, 0);

				break;
			}
		}
		return false;
	}

	/**
	 * Looks up every slot's views again from the given root and starts video for occupied slots;
	 * called on each resume. An occupied slot gets a monitor with PTZ off and zoom up to 3,
	 * attached to its camera channel. The channel is started with the device's view credentials if
	 * not connected, then startShow runs. Requires the layout to contain each slot's ids for the
	 * first viewCount slots.
	 */
	private void bindMonitorViews(View view) {
		for (int i = 0; i < viewCount; i++) {
			// Detaching the monitor from the previous bind keeps a camera from staying attached to
			// an old view before the fresh one is looked up.
			if (monitors[i] != null) {
				monitors[i].deattachCamera();
			}

			monitors[i] = (Monitor) view.findViewById(monitorViewIds[i]);
			monitors[i].setOnClickListener(this);
			monitors[i].setOnLongClickListener(this);

			channelNameViews[i] = (TextView) view.findViewById(channelNameIds[i]);
			gcmCountViews[i] = (TextView) view.findViewById(gcmCountIds[i]);
			// Unread-count badges start hidden on every bind.
			gcmCountViews[i].setVisibility(View.INVISIBLE);

			ImageButton setting = (ImageButton) view.findViewById(settingButtonIds[i]);
			setting.setOnClickListener(this);

			// A slot is started only when it has both its ChannelInfo and a matched camera.
			if (channels[i] != null && cameras[i] != null && monitors[i] != null) {
				channelNameViews[i].setVisibility(View.GONE);
				int nSelectedChannel = channelIndices[i];
				monitors[i].setPTZ(false);
				monitors[i].setMaxZoom(3);
				monitors[i].mEnableDither = cameras[i].mEnableDither;
				monitors[i].attachCamera(cameras[i], nSelectedChannel);

				// devices[i] must be set here, since its view account and password start the
				// channel.
				if (!cameras[i].isChannelConnected(nSelectedChannel)) {
					Log.i(logTag,"marrCamera[i].isChannelConnected(nSelectedChannel)");
					Log.i(logTag,devices[i].View_Account +" "+ devices[i].View_Password);
					cameras[i].start(nSelectedChannel,devices[i].View_Account, devices[i].View_Password);
				}

				// Runs whether or not the channel was just started.
				cameras[i].startShow(nSelectedChannel, true, true, true);

				Log.i(logTag, "init nSelectedChannel = " + nSelectedChannel);

				monitors[i].setVisibility(View.VISIBLE);
				setting.setVisibility(View.VISIBLE);
			}

			ImageButton addChannel = (ImageButton) view
					.findViewById(monitorPlaceIds[i]);
			addChannel.setOnClickListener(this);
			// Called for every slot; it changes only slots without a channel.
			hideEmptyMonitor(i);
		}

		// The drag listener is installed once per view; onDestroyView clears the flag, so a
		// recreated view's container gets it too.
		if (!dragListenerSet) {
			containerLayout = (RelativeLayout) view.findViewById(R.id.container);
			// Returning true for DRAG_STARTED is what makes the container receive the later
			// location and drop events; the other actions are acknowledged without effect.
			containerLayout.setOnDragListener(new OnDragListener() {
				@Override
				public boolean onDrag(View v, DragEvent event) {
					boolean flag = false;
					switch (event.getAction()) {
					case DragEvent.ACTION_DRAG_STARTED:
						Log.i(logTag, "ACTION_DRAG_STARTED");
						flag = true;
						break;

					case DragEvent.ACTION_DRAG_ENTERED:
						flag = true;
						break;

					case DragEvent.ACTION_DRAG_EXITED:
						Log.i(logTag, "ACTION_DRAG_EXITED");
						flag = true;
						break;

					case DragEvent.ACTION_DRAG_LOCATION:
						flag = true;
						break;

					case DragEvent.ACTION_DROP:
						// Rectangles are computed once per view, on the first drop, when layout has
						// already run and the hit rect of monitor 0 is real.
						if (!rectsInitialized) {
							initMonitorRects();
							rectsInitialized = true;
						}

						// Drop coordinates are relative to the container, the same space as the
						// rectangles. The source slot is skipped, and the first other slot whose
						// rectangle holds the point becomes the target. A drop on the source or
						// outside every slot changes nothing.
						int rectID = 0;
						for (rectID = 0; rectID < viewCount; ++rectID) {
							if (rectID == dragSourceIndex) {
								continue;
							}

							if (monitorRects[rectID].contains((int) event.getX(),
									(int) event.getY()) == true) {
								dragTargetIndex = rectID;
								Log.i(logTag, "contains, " + "first="
										+ dragSourceIndex + ", " + "second="
										+ dragTargetIndex);
								swapMonitors();
								break;
							}
						}

						flag = true;
						break;

					case DragEvent.ACTION_DRAG_ENDED:
						flag = true;
						break;
					default:
						break;
					}

					return flag;
				}
			});

			dragListenerSet = true;
		}
	}

	/**
	 * Builds every slot's rectangle from monitor 0's hit rect and a 2 dp gap instead of measuring
	 * each monitor, so each layout must be a grid of equal cells starting at the container's
	 * origin. Expressions such as right * 2 + gap give the end of the second column only when
	 * monitor 0's left edge is 0. For 4 slots, with monitor 0 at (0,0,300,200) and a 4 px gap,
	 * slot 1 is (304,0,604,200), slot 2 is (0,204,300,404) and slot 3 is (304,204,604,404).
	 */
	private void initMonitorRects() {
		Log.i(logTag, "initRect");
		gapPx = this.dpToPx(getActivity(), 2);
		switch (viewCount) {
		// Two slots stacked vertically: slot 1 sits one gap below slot 0 with the same width and
		// height.
		case 2:
			for (int i = 0; i < viewCount; i++) {
				monitorRects[i] = new Rect();
				if (i == 0) {
					monitors[i].getHitRect(monitorRects[i]);
				} else if (i == 1) { // monitor2
					monitorRects[i].left = monitorRects[i - 1].left;
					monitorRects[i].top = monitorRects[i - 1].bottom + gapPx;
					monitorRects[i].right = monitorRects[i - 1].right;
					monitorRects[i].bottom = monitorRects[i - 1].bottom * 2
							+ gapPx;
				}
			}
			break;
		case 4:
			Log.i(logTag, "mViewCount=" + viewCount);
			for (int i = 0; i < viewCount; i++) {
				monitorRects[i] = new Rect();
				if (i == 0) {
					monitors[i].getHitRect(monitorRects[i]);
				} else if (i == 1) { // monitor2
					monitorRects[i].left = monitorRects[i - 1].right + gapPx;
					monitorRects[i].top = monitorRects[i - 1].top;
					monitorRects[i].right = monitorRects[i - 1].right * 2
							+ gapPx;
					monitorRects[i].bottom = monitorRects[i - 1].bottom;
				} else if (i == 2) { // monitor3
					monitorRects[i].left = monitorRects[i - 2].left;
					monitorRects[i].top = monitorRects[i - 2].bottom + gapPx;
					monitorRects[i].right = monitorRects[i - 2].right;
					monitorRects[i].bottom = monitorRects[i - 2].bottom * 2
							+ gapPx;
				} else if (i == 3) { // monitor4
					monitorRects[i].left = monitorRects[i - 2].left;
					monitorRects[i].top = monitorRects[i - 2].bottom + gapPx;
					monitorRects[i].right = monitorRects[i - 2].right;
					monitorRects[i].bottom = monitorRects[i - 2].bottom * 2
							+ gapPx;
				}
			}
			break;
		// Six slots on a 3x3 grid. Slot 0 covers the top-left 2x2 cells, slots 1 and 2 fill the
		// right column beside it, and slots 3 to 5 form the bottom row. With slot 0 at
		// (0,0,400,404) and a 4 px gap, one cell is 198 wide and 200 high. Slot 1 is
		// (404,0,604,200), slot 3 is (0,408,198,610), and slot 5 spans 404 to 602.
		case 6:
			for (int i = 0; i < viewCount; i++) {
				monitorRects[i] = new Rect();
				if (i == 0) {
					monitors[i].getHitRect(monitorRects[i]);
				} else if (i == 1) { // monitor2
					monitorRects[i].left = monitorRects[i - 1].right + gapPx;
					monitorRects[i].top = monitorRects[i - 1].top;
					monitorRects[i].right = (int) (monitorRects[i - 1].right * 1.5)
							+ gapPx;
					monitorRects[i].bottom = (int) ((monitorRects[i - 1].bottom - gapPx) / 2.0);
				} else if (i == 2) { // monitor3
					monitorRects[i].left = monitorRects[i - 1].left;
					monitorRects[i].top = monitorRects[i - 1].bottom + gapPx;
					monitorRects[i].right = monitorRects[i - 1].right;
					monitorRects[i].bottom = monitorRects[i - 2].bottom;
				} else if (i == 3) { // monitor4
					monitorRects[i].left = monitorRects[i - 3].left;
					monitorRects[i].top = monitorRects[i - 3].bottom + gapPx;
					monitorRects[i].right = (int) ((monitorRects[i - 3].right - gapPx) / 2.0);
					monitorRects[i].bottom = (int) (monitorRects[i - 3].bottom * 1.5)
							+ gapPx;
				} else if (i == 4) { // monitor5
					monitorRects[i].left = monitorRects[i - 1].right + gapPx;
					monitorRects[i].top = monitorRects[i - 1].top;
					monitorRects[i].right = monitorRects[i - 1].right * 2
							+ gapPx;
					monitorRects[i].bottom = monitorRects[i - 1].bottom;
				} else if (i == 5) { // monitor6
					monitorRects[i].left = monitorRects[i - 2].right * 2
							+ gapPx * 2;
					monitorRects[i].top = monitorRects[i - 2].top;
					monitorRects[i].right = monitorRects[i - 2].right * 3
							+ gapPx * 2;
					monitorRects[i].bottom = monitorRects[i - 2].bottom;
				}
			}
			break;
		// Eight slots on a 4x4 grid. Slot 0 covers the top-left 3x3 cells, slots 1 to 3 fill the
		// right column, and slots 4 to 7 form the bottom row. The factor 1.34 approximates 4/3 of
		// slot 0's side, and one cell is that side minus two gaps, divided by 3.
		case 8:
			for (int i = 0; i < viewCount; i++) {
				monitorRects[i] = new Rect();
				if (i == 0) {
					monitors[i].getHitRect(monitorRects[i]);
				} else if (i == 1) { // monitor2
					monitorRects[i].left = monitorRects[i - 1].right + gapPx;
					monitorRects[i].top = monitorRects[i - 1].top;
					monitorRects[i].right = (int) (monitorRects[i - 1].right * 1.34)
							+ gapPx;
					monitorRects[i].bottom = (int) ((monitorRects[i - 1].bottom - gapPx * 2) / 3.0);
				} else if (i == 2) { // monitor3
					monitorRects[i].left = monitorRects[i - 1].left;
					monitorRects[i].top = monitorRects[i - 1].bottom + gapPx;
					monitorRects[i].right = monitorRects[i - 1].right;
					monitorRects[i].bottom = monitorRects[i - 1].bottom * 2
							+ gapPx;
				} else if (i == 3) { // monitor4
					monitorRects[i].left = monitorRects[i - 1].left;
					monitorRects[i].top = monitorRects[i - 1].bottom + gapPx;
					monitorRects[i].right = monitorRects[i - 1].right;
					monitorRects[i].bottom = monitorRects[i - 3].bottom;
				} else if (i == 4) { // monitor5
					monitorRects[i].left = monitorRects[i - 4].left;
					monitorRects[i].top = monitorRects[i - 4].bottom + gapPx;
					monitorRects[i].right = (int) ((monitorRects[i - 4].right - gapPx * 2) / 3.0);
					monitorRects[i].bottom = (int) (monitorRects[i - 4].bottom * 1.34)
							+ gapPx;
				} else if (i == 5) { // monitor6
					monitorRects[i].left = monitorRects[i - 1].right + gapPx;
					monitorRects[i].top = monitorRects[i - 1].top;
					monitorRects[i].right = monitorRects[i - 1].right * 2
							+ gapPx;
					monitorRects[i].bottom = monitorRects[i - 1].bottom;
				} else if (i == 6) { // monitor7
					monitorRects[i].left = monitorRects[i - 1].right + gapPx;
					monitorRects[i].top = monitorRects[i - 1].top;
					monitorRects[i].right = monitorRects[i - 2].right * 3
							+ gapPx * 2;
					monitorRects[i].bottom = monitorRects[i - 1].bottom;
				} else if (i == 7) { // monitor8
					monitorRects[i].left = monitorRects[i - 1].right + gapPx;
					monitorRects[i].top = monitorRects[i - 1].top;
					monitorRects[i].right = monitorRects[i - 3].right * 4
							+ gapPx * 3;
					monitorRects[i].bottom = monitorRects[i - 1].bottom;
				}
			}
			break;
		// Nine equal slots in three rows of three. Each row start copies the slot three before it
		// one row lower, and the later slots of a row step right by one cell plus a gap.
		case 9:
			for (int i = 0; i < viewCount; i++) {
				monitorRects[i] = new Rect();
				if (i == 0) {
					monitors[i].getHitRect(monitorRects[i]);
				} else if (i == 1) { // monitor2
					monitorRects[i].left = monitorRects[i - 1].right + gapPx;
					monitorRects[i].top = monitorRects[i - 1].top;
					monitorRects[i].right = monitorRects[i - 1].right * 2
							+ gapPx;
					monitorRects[i].bottom = monitorRects[i - 1].bottom;
				} else if (i == 2) { // monitor3
					monitorRects[i].left = monitorRects[i - 1].right + gapPx;
					monitorRects[i].top = monitorRects[i - 1].top;
					monitorRects[i].right = monitorRects[i - 2].right * 3
							+ gapPx * 2;
					monitorRects[i].bottom = monitorRects[i - 1].bottom;
				} else if (i == 3) { // monitor4
					monitorRects[i].left = monitorRects[i - 3].left;
					monitorRects[i].top = monitorRects[i - 3].bottom + gapPx;
					monitorRects[i].right = monitorRects[i - 3].right;
					monitorRects[i].bottom = monitorRects[i - 3].bottom * 2
							+ gapPx;
				} else if (i == 4) { // monitor5
					monitorRects[i].left = monitorRects[i - 1].right + gapPx;
					monitorRects[i].top = monitorRects[i - 1].top;
					monitorRects[i].right = monitorRects[i - 1].right * 2
							+ gapPx;
					monitorRects[i].bottom = monitorRects[i - 1].bottom;
				} else if (i == 5) { // monitor6
					monitorRects[i].left = monitorRects[i - 1].right + gapPx;
					monitorRects[i].top = monitorRects[i - 1].top;
					monitorRects[i].right = monitorRects[i - 2].right * 3
							+ gapPx * 2;
					monitorRects[i].bottom = monitorRects[i - 1].bottom;
				} else if (i == 6) { // monitor7
					monitorRects[i].left = monitorRects[i - 3].left;
					monitorRects[i].top = monitorRects[i - 3].bottom + gapPx;
					monitorRects[i].right = monitorRects[i - 3].right;
					monitorRects[i].bottom = monitorRects[i - 6].bottom * 3
							+ gapPx * 2;
				} else if (i == 7) { // monitor8
					monitorRects[i].left = monitorRects[i - 1].right + gapPx;
					monitorRects[i].top = monitorRects[i - 1].top;
					monitorRects[i].right = monitorRects[i - 1].right * 2
							+ gapPx;
					monitorRects[i].bottom = monitorRects[i - 1].bottom;
				} else if (i == 8) { // monitor9
					monitorRects[i].left = monitorRects[i - 1].right + gapPx;
					monitorRects[i].top = monitorRects[i - 1].top;
					monitorRects[i].right = monitorRects[i - 2].right * 3
							+ gapPx * 2;
					monitorRects[i].bottom = monitorRects[i - 1].bottom;
				}
			}
			break;
		// Sixteen equal slots in four rows of four, built the same way with steps of four.
		case 16:
			for (int i = 0; i < viewCount; i++) {
				monitorRects[i] = new Rect();
				if (i == 0) {
					monitors[i].getHitRect(monitorRects[i]);
				} else if (i == 1) { // monitor2
					monitorRects[i].left = monitorRects[i - 1].right + gapPx;
					monitorRects[i].top = monitorRects[i - 1].top;
					monitorRects[i].right = monitorRects[i - 1].right * 2
							+ gapPx;
					monitorRects[i].bottom = monitorRects[i - 1].bottom;
				} else if (i == 2) { // monitor3
					monitorRects[i].left = monitorRects[i - 1].right + gapPx;
					monitorRects[i].top = monitorRects[i - 1].top;
					monitorRects[i].right = monitorRects[i - 2].right * 3
							+ gapPx * 2;
					monitorRects[i].bottom = monitorRects[i - 1].bottom;
				} else if (i == 3) { // monitor4
					monitorRects[i].left = monitorRects[i - 1].right + gapPx;
					monitorRects[i].top = monitorRects[i - 1].top;
					monitorRects[i].right = monitorRects[i - 3].right * 4
							+ gapPx * 3;
					monitorRects[i].bottom = monitorRects[i - 1].bottom;
				} else if (i == 4) { // monitor5
					monitorRects[i].left = monitorRects[i - 4].left;
					monitorRects[i].top = monitorRects[i - 4].bottom + gapPx;
					monitorRects[i].right = monitorRects[i - 4].right;
					monitorRects[i].bottom = monitorRects[i - 4].bottom * 2
							+ gapPx;
				} else if (i == 5) { // monitor6
					monitorRects[i].left = monitorRects[i - 1].right + gapPx;
					monitorRects[i].top = monitorRects[i - 1].top;
					monitorRects[i].right = monitorRects[i - 1].right * 2
							+ gapPx;
					monitorRects[i].bottom = monitorRects[i - 1].bottom;
				} else if (i == 6) { // monitor7
					monitorRects[i].left = monitorRects[i - 1].right + gapPx;
					monitorRects[i].top = monitorRects[i - 1].top;
					monitorRects[i].right = monitorRects[i - 2].right * 3
							+ gapPx * 2;
					monitorRects[i].bottom = monitorRects[i - 1].bottom;
				} else if (i == 7) { // monitor8
					monitorRects[i].left = monitorRects[i - 1].right + gapPx;
					monitorRects[i].top = monitorRects[i - 1].top;
					monitorRects[i].right = monitorRects[i - 3].right * 4
							+ gapPx * 3;
					monitorRects[i].bottom = monitorRects[i - 1].bottom;
				} else if (i == 8) { // monitor9
					monitorRects[i].left = monitorRects[i - 4].left;
					monitorRects[i].top = monitorRects[i - 4].bottom + gapPx;
					monitorRects[i].right = monitorRects[i - 4].right;
					monitorRects[i].bottom = monitorRects[i - 8].bottom * 3
							+ gapPx * 2;
				} else if (i == 9) { // monitor10
					monitorRects[i].left = monitorRects[i - 1].right + gapPx;
					monitorRects[i].top = monitorRects[i - 1].top;
					monitorRects[i].right = monitorRects[i - 1].right * 2
							+ gapPx;
					monitorRects[i].bottom = monitorRects[i - 1].bottom;
				} else if (i == 10) { // monitor11
					monitorRects[i].left = monitorRects[i - 1].right + gapPx;
					monitorRects[i].top = monitorRects[i - 1].top;
					monitorRects[i].right = monitorRects[i - 2].right * 3
							+ gapPx * 2;
					monitorRects[i].bottom = monitorRects[i - 1].bottom;
				} else if (i == 11) { // monitor12
					monitorRects[i].left = monitorRects[i - 1].right + gapPx;
					monitorRects[i].top = monitorRects[i - 1].top;
					monitorRects[i].right = monitorRects[i - 3].right * 4
							+ gapPx * 3;
					monitorRects[i].bottom = monitorRects[i - 1].bottom;
				} else if (i == 12) { // monitor13
					monitorRects[i].left = monitorRects[i - 4].left;
					monitorRects[i].top = monitorRects[i - 4].bottom + gapPx;
					monitorRects[i].right = monitorRects[i - 4].right;
					monitorRects[i].bottom = monitorRects[i - 12].bottom * 4
							+ gapPx * 3;
				} else if (i == 13) { // monitor14
					monitorRects[i].left = monitorRects[i - 1].right + gapPx;
					monitorRects[i].top = monitorRects[i - 1].top;
					monitorRects[i].right = monitorRects[i - 1].right * 2
							+ gapPx;
					monitorRects[i].bottom = monitorRects[i - 1].bottom;
				} else if (i == 14) { // monitor15
					monitorRects[i].left = monitorRects[i - 1].right + gapPx;
					monitorRects[i].top = monitorRects[i - 1].top;
					monitorRects[i].right = monitorRects[i - 2].right * 3
							+ gapPx * 2;
					monitorRects[i].bottom = monitorRects[i - 1].bottom;
				} else if (i == 15) { // monitor16
					monitorRects[i].left = monitorRects[i - 1].right + gapPx;
					monitorRects[i].top = monitorRects[i - 1].top;
					monitorRects[i].right = monitorRects[i - 3].right * 4
							+ gapPx * 3;
					monitorRects[i].bottom = monitorRects[i - 1].bottom;
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Converts dp to pixels with the display density and rounds to nearest through the added 0.5;
	 * 2 dp at density 1.5 gives 3.5, cast down to 3.
	 */
	private int dpToPx(Context context, float f) {
		return (int) (f * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Re-attaches a slot's monitor after swapMonitors has changed which camera the slot holds.
	 * Unlike bindMonitorViews, start and startShow are both issued only when the slot's channel is
	 * not connected. A filled slot needs its camera and device set, since both are read. An empty
	 * slot gets its monitor, badge and setting button hidden.
	 */
	private void refreshMonitor(int index) {
		if (channels[index] != null) {
			monitors[index].deattachCamera();
			// Hidden while reattaching and shown again once the new camera is attached.
			monitors[index].setVisibility(View.INVISIBLE);

			int nChannelIndex = channelIndices[index];
			monitors[index].setPTZ(false);
			monitors[index].setMaxZoom(3);
			monitors[index].mEnableDither = cameras[index].mEnableDither;
			monitors[index].attachCamera(cameras[index], nChannelIndex);
			monitors[index].setVisibility(View.VISIBLE);

			if (!cameras[index].isChannelConnected(nChannelIndex)) {
				Log.i(logTag, "marrCamera[i].isChannelConnected(nSelectedChannel)");
				cameras[index].start(nChannelIndex, devices[index].View_Account, devices[index].View_Password);
				cameras[index].startShow(nChannelIndex, true, true, true);
			}

			gcmCountViews[index].setVisibility(View.INVISIBLE);

			ImageButton setting = (ImageButton) this.contentView.findViewById(settingButtonIds[index]);
			setting.setVisibility(View.VISIBLE);
		} else {
			monitors[index].setVisibility(View.INVISIBLE);
			gcmCountViews[index].setVisibility(View.INVISIBLE);

			ImageButton setting = (ImageButton) this.contentView.findViewById(settingButtonIds[index]);
			if (setting != null) {
				setting.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Hides all controls of a slot without a channel: monitor, name, badge, setting button and
	 * new-channel icon. An occupied slot is left untouched. Views missing from the caches are
	 * looked up in contentView, so the view must exist. The null checks let it run for slots whose
	 * views were never cached.
	 */
	private void hideEmptyMonitor(int index) {
		if (channels[index] == null) {
			if (monitors[index] != null) {
				monitors[index].setVisibility(View.INVISIBLE);
			}
			if (channelNameViews[index] != null) {
				channelNameViews[index].setVisibility(View.GONE);
			} else {
				channelNameViews[index] = (TextView) this.contentView.findViewById(channelNameIds[index]);
				channelNameViews[index].setVisibility(View.GONE);
			}
			if (gcmCountViews[index] != null) {
				gcmCountViews[index].setVisibility(View.INVISIBLE);
			}
			ImageButton setting = (ImageButton) this.contentView.findViewById(settingButtonIds[index]);
			if (setting != null) {
				setting.setVisibility(View.INVISIBLE);
			}
			ImageView newChannelIcon = (ImageView) this.contentView.findViewById(newIconIds[index]);
			if (newChannelIcon != null) {
				newChannelIcon.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Selects the layout whose slot count equals viewCount; any other count falls back to the
	 * four-slot layout. The view is not attached to the container, because the fragment manager
	 * adds the returned view itself.
	 */
	private View inflateMonitorLayout(int viewCount, LayoutInflater inflater,
			ViewGroup container) {
		View contentView = null;
		switch (viewCount) {
		case 2:
			contentView = inflater.inflate(R.layout.multi_monitor_2, container, false);
			break;
		case 4:
			contentView = inflater.inflate(R.layout.multi_monitor_4, container, false);
			break;
		case 6:
			contentView = inflater.inflate(R.layout.multi_monitor_6, container, false);
			break;
		case 8:
			contentView = inflater.inflate(R.layout.multi_monitor_8, container, false);
			break;
		case 9:
			contentView = inflater.inflate(R.layout.multi_monitor_9, container, false);
			break;
		case 16:
			contentView = inflater.inflate(R.layout.multi_monitor_16, container, false);
			break;
		default:
			contentView = inflater.inflate(R.layout.multi_monitor_4, container, false);
			break;
		}

		return contentView;
	}

	/**
	 * Stops every occupied slot's show and detaches its monitor; called from onPause. The slot
	 * opened in live view uses stopShowWithoutIOCtrl instead. A true result of that call is
	 * recorded in MainActivity.mStartShowWithoutIOCtrl, which this method sets but never clears.
	 */
	public void stopMonitor() {
		for (int i = 0; i < viewCount; ++i) {
			if (i == selectedIndex && channels[i] != null && cameras[i] != null) {
				boolean ret = cameras[i].stopShowWithoutIOCtrl(channelIndices[i]);
				monitors[i].deattachCamera();

				if (!MainActivity.mStartShowWithoutIOCtrl) {
					if (ret == true) {
						MainActivity.mStartShowWithoutIOCtrl = true;
					}
				}

				Log.i(logTag, "onpause: stopWithout mnSelChannel="
						+ channelIndices[i]);
			} else if (channels[i] != null && cameras[i] != null) {
				cameras[i].stopShow(channelIndices[i]);
				monitors[i].deattachCamera();
				Log.i(logTag, "onpause: stop mnSelChannel="	+ channelIndices[i]);
			}
		}

		// With selectedIndex back at -1, the next pause stops every slot the plain way unless live
		// view is opened again.
		selectedIndex = -1;
	}

	/**
	 * Stops and detaches a single slot; a slot lacking a camera or channel is left alone, and
	 * selectedIndex is not touched.
	 */
	public void stopOneChannel(int index) {
		if (cameras[index] != null && channels[index] != null) {
			cameras[index].stopShow(channelIndices[index]);
			monitors[index].deattachCamera();
		}
	}

	/**
	 * Requests a snapshot from each slot whose camera reports its channel connected, then shows
	 * one of two toasts depending on whether at least one request was made. Paths are
	 * snapshotDir/UID/CH(n+1)/name, so channel index 0 of a device goes to folder CH1, with the
	 * file name taken from LiveViewActivity.getFileNameWithTime.
	 */
	public void snapShotAllChannel() {
		boolean bSnapShot = false;
		for (int i = 0; i < viewCount; i++) {
			if (cameras[i] != null
					&& cameras[i].isChannelConnected(channelIndices[i])) {
				File folder = new File(snapshotDir + "/" + devices[i].UID);
				// mkdir creates one level only, so the device folder is made before the channel
				// folder; a SecurityException is swallowed and the snapshot is still requested.
				if (!folder.exists()) {
					try {
						folder.mkdir();
					} catch (SecurityException se) {
					}
				}

				File folder_channel = new File(folder.getAbsolutePath()
						+ "/CH" + (channelIndices[i] + 1));
				if (!folder_channel.exists()) {
					try {
						folder_channel.mkdir();
					} catch (SecurityException se) {
					}
				}

				String path = folder_channel.getAbsoluteFile() + "/"
						+ LiveViewActivity.getFileNameWithTime();
				Log.i("snap", "snapShotAllChannel setSnapshot:"
						+ channelIndices[i] + " file:" + path);
				cameras[i].setSnapshot(
						this.getActivity(), channelIndices[i], path);
				bSnapShot = true;
			}
		}

		Log.i("snap", " bSnapShot == " + bSnapShot);
		if (bSnapShot) {
			Toast.makeText(getActivity(),
					this.getResources().getText(R.string.tips_snapshot_ok),
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getActivity(),
					this.getResources().getText(R.string.tips_snapshot_before),
					Toast.LENGTH_SHORT).show();
		}
	}

	/*
	 * setting dialog 设置对话框
	 */
	private void showSettingDialog(final int index) {
		// Opens the per-slot menu: event search, full live view, microphone, speaker and removal.
		// The dialog is shown before setContentView, so the custom layout replaces the content the
		// dialog builds when first shown. All views are then found in its window. Every handler
		// captures index, so the dialog acts on the slot it was opened for.
		this.settingDialog = new AlertDialog.Builder(this.getActivity())
				.create();
		this.settingDialog.setCanceledOnTouchOutside(true);
		this.settingDialog.show();

		Window window = this.settingDialog.getWindow();
		window.setContentView(R.layout.view_dialog_setting);

		// Any way of closing the dialog ends talk and listen on the slot, so no audio keeps
		// running after the menu is gone.
		this.settingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (listening) {
					listening = false;
					if (cameras[index] != null) {
						cameras[index].stopListening(channelIndices[index]);
					}
				}
				if (speaking) {
					speaking = false;
					if (cameras[index] != null) {
						cameras[index].stopSpeaking(channelIndices[index]);
					}
				}
			}
		});

		eventLayout = (RelativeLayout) window.findViewById(R.id.eventLayout);
		eventLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (settingDialog != null && settingDialog.isShowing()) {
					settingDialog.dismiss();
					// The event screen opens only if the dialog was still showing, so a second tap
					// during dismissal does nothing.
					openEventSettings(index);
				}
			}
		});

		channelLayout = (RelativeLayout) window.findViewById(R.id.channelLayout);
		channelLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (settingDialog != null && settingDialog.isShowing()) {
					// openMore must be set before openLiveView, which copies it into the bundle.
					openMore = true;

					openLiveView(index);
					settingDialog.dismiss();
				}
			}
		});

		speakerLayout = (RelativeLayout) window.findViewById(R.id.speakerLayout);
		speakerLabel = (TextView) window.findViewById(R.id.txt_speaker);
		// Toggles talk to the camera. Turning it on disables the listen controls and turning it
		// off enables them again, so talk and listen never run together from this dialog. The
		// handler reads listenLayout and listenButton, which are assigned further down in this
		// method; both are set before any tap can arrive.
		speakerLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (speaking == true) {
					speaking = false;
					listenLayout.setEnabled(true);
					listenButton.setEnabled(true);

					speakerButton
							.setBackgroundResource(R.drawable.mic_off_lv);
					speakerLabel.setText(getText(R.string.txt_mic_off));

					if (cameras[index] != null) {
						cameras[index].stopSpeaking(channelIndices[index]);
					}
				} else {
					speaking = true;
					listenLayout.setEnabled(false);
					listenButton.setEnabled(false);

					speakerButton
							.setBackgroundResource(R.drawable.mic_on_lv);
					speakerLabel.setText(getText(R.string.txt_mic_on));

					if (cameras[index] != null) {
						cameras[index].startSpeaking(channelIndices[index]);
					}
				}
			}
		});

		speakerButton = (ImageButton) window.findViewById(R.id.btn_speaker);
		// Same toggle as the speaker row; the row and its button stay in step through the shared
		// speaking flag.
		speakerButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (speaking == true) {
					speaking = false;
					listenLayout.setEnabled(true);
					listenButton.setEnabled(true);

					speakerButton
							.setBackgroundResource(R.drawable.mic_off_lv);
					speakerLabel.setText(getText(R.string.txt_mic_off));

					if (cameras[index] != null) {
						cameras[index].stopSpeaking(channelIndices[index]);
					}
				} else {
					speaking = true;
					listenLayout.setEnabled(false);
					listenButton.setEnabled(false);

					speakerButton
							.setBackgroundResource(R.drawable.mic_on_lv);
					speakerLabel.setText(getText(R.string.txt_mic_on));

					if (cameras[index] != null) {
						cameras[index].startSpeaking(channelIndices[index]);
					}
				}
			}
		});

		listenLayout = (RelativeLayout) window.findViewById(R.id.listenLayout);
		listenLabel = (TextView) window.findViewById(R.id.txt_listen);
		// Toggles listening the same way as talk: turning it on disables the speaker controls.
		listenLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listening == true) {
					listening = false;
					speakerLayout.setEnabled(true);
					speakerButton.setEnabled(true);

					listenButton.setBackgroundResource(R.drawable.spe_off_lv);
					listenLabel.setText(getText(R.string.txt_listen_off));

					if (cameras[index] != null) {
						cameras[index].stopListening(channelIndices[index]);
					}
				} else {
					listening = true;
					speakerLayout.setEnabled(false);
					speakerButton.setEnabled(false);

					listenButton.setBackgroundResource(R.drawable.spe_on_lv);
					listenLabel.setText(getText(R.string.txt_listen_on));

					if (cameras[index] != null) {
						cameras[index].startListening(channelIndices[index],true);
					}
				}
			}
		});

		listenButton = (ImageButton) window.findViewById(R.id.btn_listen);
		// Same toggle as the listen row, through the shared listening flag.
		listenButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listening == true) {
					listening = false;
					speakerLayout.setEnabled(true);
					speakerButton.setEnabled(true);

					listenButton.setBackgroundResource(R.drawable.spe_off_lv);
					listenLabel.setText(getText(R.string.txt_listen_off));

					if (cameras[index] != null) {
						cameras[index].stopListening(channelIndices[index]);
					}
				} else {
					listening = true;
					speakerLayout.setEnabled(false);
					speakerButton.setEnabled(false);

					listenButton.setBackgroundResource(R.drawable.spe_on_lv);
					listenLabel.setText(getText(R.string.txt_listen_on));

					if (cameras[index] != null) {
						cameras[index].startListening(channelIndices[index],true);
					}
				}
			}
		});

		removeLayout = (RelativeLayout) window.findViewById(R.id.removeLayout);
		// The menu is closed first, and the removal waits for confirmation in a second dialog.
		removeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (settingDialog != null && settingDialog.isShowing()) {
					settingDialog.dismiss();
				}

				CustomedAlertDialog confirmRemoveDlg = new CustomedAlertDialog(
						getActivity(),
						null,
						getString(R.string.txt_remove_channel_really),
						getString(R.string.cancel),
						getString(R.string.ok)
				);

				confirmRemoveDlg.setOnDialogButtonClickListener(
						new CustomedAlertDialog.OnDialogButtonClickLister() {
							@Override
							public void cancelClick(DialogInterface dialog) {
								dialog.dismiss();
							}

							@Override
							public void okClick(DialogInterface dialog) {
								// Removes the channel from everywhere it is kept: the server
								// favorite when one is set, MainActivity's channel list, the
								// running show, the database, and finally this page's slot.
								dialog.dismiss();

								if (channels[index] != null) {
									SharedPreferences devInfo = getActivity().getSharedPreferences(
											"Login Email", Context.MODE_PRIVATE);
									String email = devInfo.getString("email", null);

									SharedPreferences settings = getActivity().getSharedPreferences(
													"channelinfo pref",Context.MODE_PRIVATE);
									String name = settings.getString("name",getString(R.string.txt_device_name));
									boolean is_set = settings.getBoolean("fav",false);
									int id = settings.getInt("favId", 0);

									// The favorite flag and id come from the channelinfo pref
									// store; the server deletion runs in the background with the
									// channel's page-wide MonitorIndex.
									if (is_set == true) {
										new DeleteFavoriteMonitorTask().execute(
												new String[] { email,
														String.valueOf(id),
														String.valueOf(channels[index].MonitorIndex)
												}
										);
									}

									int channelIndex = channels[index].getChannelIndex();
									String uid = channels[index].getUID();

									// The index is moved back after a removal, so an entry right
									// after a removed one is checked too.
									for (int i = 0; i < MainActivity.mChannelList.size(); ++i) {
										if (MainActivity.mChannelList.get(i).getChannelIndex() == channelIndex
												&& MainActivity.mChannelList.get(i).getUID() .equalsIgnoreCase(uid)) {
											MainActivity.mChannelList.remove(i--);
										}
									}

									// Order matters: deleteOneMonitor and the database call still
									// read the slot's channel and device, so they run before
									// channels and cameras are cleared. devices[index] itself is
									// kept.
									deleteOneMonitor(index);
									DatabaseManager dbManager = new DatabaseManager(getActivity());
									dbManager.removeChannelByUID(devices[index].UID, channels[index].getChannelIndex());

									channels[index] = null;
									cameras[index] = null;

									hideEmptyMonitor(index);
								}
							}
						}
				);

				confirmRemoveDlg.show();
			}
		});
	}

	/**
	 * Hides new-channel icons. With -1 it rebuilds the flag list with viewCount false entries and
	 * hides every icon. Any other index sets that one flag, so the list must already hold that
	 * index, as it does after a call with -1. Icons are touched only while the view exists.
	 */
	public void clearNewIcon(int index) {
		if (index == -1) {
			newChannelFlags.clear();
			for (int i = 0; i < viewCount; i++) {
				newChannelFlags.add(false);

				if (contentView != null) {
					ImageView newChannelIcon = (ImageView) contentView.findViewById(newIconIds[i]);
					newChannelIcon.setVisibility(View.GONE);
				}
			}
		} else {
			newChannelFlags.set(index, false);

			if (contentView != null) {
				ImageView newChannelIcon = (ImageView) contentView.findViewById(newIconIds[index]);
				newChannelIcon.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Exchanges the source and target slots' camera, device, channel, channel index and badge
	 * text, then re-attaches both monitors and renumbers the database rows. Nothing happens when
	 * the source is empty. An empty target is allowed and receives the channel. With 4 slots per
	 * page on page 1, source 0 and target 2: when both are filled, rows 4 and 6 trade through -1;
	 * otherwise row 4 becomes 6.
	 */
	private void swapMonitors() {
		if (channels[dragSourceIndex] != null) {
			MyCamera tempCamera = cameras[dragSourceIndex];
			DeviceInfo tempDeviceInfo = devices[dragSourceIndex];
			ChannelInfo tempChannelInfo = channels[dragSourceIndex];
			int tempChannelIndex = channelIndices[dragSourceIndex];

			cameras[dragSourceIndex] = cameras[dragTargetIndex];
			devices[dragSourceIndex] = devices[dragTargetIndex];
			channels[dragSourceIndex] = channels[dragTargetIndex];
			channelIndices[dragSourceIndex] = channelIndices[dragTargetIndex];

			cameras[dragTargetIndex] = tempCamera;
			devices[dragTargetIndex] = tempDeviceInfo;
			channels[dragTargetIndex] = tempChannelInfo;
			channelIndices[dragTargetIndex] = tempChannelIndex;

			CharSequence tempNumCount = gcmCountViews[dragSourceIndex].getText();
			gcmCountViews[dragSourceIndex].setText(gcmCountViews[dragTargetIndex].getText());
			gcmCountViews[dragTargetIndex].setText(tempNumCount);

			// Both refreshes read the arrays after the exchange, so each monitor attaches to its
			// new camera.
			refreshMonitor(dragTargetIndex);
			refreshMonitor(dragSourceIndex);

			DatabaseManager dbManager = new DatabaseManager(getActivity());

			// After the swap, a non-null source means both slots were occupied, so the two
			// database rows must trade indices. The rows are first moved through index -1, which
			// no slot of any page has (a later page's slots reach 16 and more). Without that step,
			// the second update would match both rows.
			if (channels[dragSourceIndex] != null) {
				// index -1 serves as a temporary slot during the swap
				dbManager.updateChannelInfoByIndex(pageIndex * viewCount + dragTargetIndex,-1);
				dbManager.updateChannelInfoByIndex(pageIndex * viewCount + dragSourceIndex,pageIndex * viewCount + dragTargetIndex);
				dbManager.updateChannelInfoByIndex(-1, pageIndex * viewCount + dragSourceIndex);
			}else{
				dbManager.updateChannelInfoByIndex(pageIndex * viewCount + dragSourceIndex, pageIndex * viewCount + dragTargetIndex);
			}
		}
	}

	/**
	 * Stops the slot's show on the channel index from its ChannelInfo, detaches the monitor and
	 * hides the badge. The slot arrays stay as they are, so the caller must clear them.
	 */
	public void deleteOneMonitor(int index) {
		if (channels[index] != null && cameras[index] != null
				&& channels[index] != null) {
			cameras[index].stopShow(channels[index].getChannelIndex());
			Log.i(logTag, "deleteOneMonitor: stopshow("
					+ channels[index].getChannelIndex() + ")");

			if (monitors[index] != null) {
				monitors[index].deattachCamera();
			}

			if (gcmCountViews[index] != null) {
				gcmCountViews[index].setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Opens live view for an occupied slot, handing over the device's identity, status, view
	 * credentials and channel. The network check only shows a toast; the screen opens either way.
	 * The activity starts it for a result, so the result arrives in the activity, not here.
	 */
	private void openLiveView(int index) {
		if (!MainActivity.isNetworkAvailable(this.getActivity())) {
			Toast.makeText(
				getActivity(),
				this.getResources().getString(R.string.tips_check_failed),
				Toast.LENGTH_SHORT
			).show();
		}

		if (channels[index] != null) {
			// Opening live view zeroes the device's unread count.
			devices[index].n_gcm_count = 0;
			// Recorded so the onPause that follows stops this slot with stopShowWithoutIOCtrl.
			selectedIndex = index;

			Bundle bundle = new Bundle();
			bundle.putString("dev_uid", devices[index].UID);
			bundle.putString("dev_uuid", devices[index].UUID);
			bundle.putString("dev_nickname", devices[index].NickName);
			bundle.putString("conn_status", devices[index].Status);
			bundle.putString("view_acc", devices[index].View_Account);
			bundle.putString("view_pwd", devices[index].View_Password);
			bundle.putInt("camera_channel", channelIndices[index]);
			// Unlike addChannel, this passes the slot index within the page, not the page-wide
			// index.
			bundle.putInt("MonitorIndex", index);
			bundle.putBoolean("mOpenMore", openMore);

			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setClass(getActivity(), LiveViewActivity.class);
			getActivity().startActivityForResult(intent, MainActivity.REQUEST_CODE_CAMERA_VIEW);
		}
	}

	private void openEventSettings(int index) {
		// Opens the event screen for an occupied slot and zeroes its badge text. The search starts
		// at today's start: hours, minutes and seconds elapsed today are subtracted from now. At
		// 14:30:15 that is (50400 + 1800 + 15) * 1000 = 52,215,000 ms. The current second's
		// milliseconds are not subtracted, so the start lies under one second after midnight.
		if (channels[index] != null && gcmCountViews[index] != null) {
			gcmCountViews[index].setText("0");

			Bundle bundle = new Bundle();
			bundle.putString("dev_uid",devices[index].UID);
			bundle.putBoolean("is_search", true);
			bundle.putBoolean("to_event", true);
			bundle.putInt("camera_channel", channelIndices[index]);

			Calendar calendar = Calendar.getInstance();
			long ms = (calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60
					+ calendar.get(Calendar.MINUTE) * 60 + calendar
					.get(Calendar.SECOND)) * 1000;
			bundle.putLong("searchTime", calendar.getTimeInMillis() - ms);

			Intent intent = new Intent(getActivity(), EventSettingActivity.class);
			intent.putExtras(bundle);
			getActivity().startActivityForResult(intent, MainActivity.REQUEST_CODE_EVENT);
		}
	}

	/*
	 * Then select the site page and buttons for adding, click select
	 * ChooseChannelActivity interface
	 * 当选择点对应页面的按钮进行添加时，点击选择ChooseChannelActivity界面
	 */
	private void addChannel(int index) {
		// Only an empty slot opens the channel chooser, which gets the page-wide index: on page 2
		// with 4 slots per page, slot 3 passes 11. It starts without a result, with a slide
		// transition.
		if (channels[index] == null) {
			Log.i(logTag, "addChannel: index=" + (pageIndex * viewCount + index));

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("MonitorIndex", pageIndex * viewCount + index);
			intent.putExtras(bundle);
			intent.setClass(getActivity(), ChooseChannelActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	}

	/*
	 * delete 删除
	 */
	public ArrayList<Boolean> showDelelteLayout() {
		// Shows the delete overlay on every slot and the delete button only on occupied ones, then
		// returns deleteChecked with one false per slot. The same list object is returned, so the
		// caller sees later toggles. Without a view it prints a stack trace and returns the list
		// empty.
		deleteChecked.clear();
		inDeleteMode = true;

		if (contentView != null) {
			Log.i(logTag, "showDelelteLayout layout != null   " + viewCount);
			for (int index = 0; index < viewCount; index++) {
				if (channels[index] != null) {// occupied slot: show the delete button
					RelativeLayout layout = (RelativeLayout) contentView
							.findViewById(deleteLayoutIds[index]);
					ImageButton layoutDelete = (ImageButton) contentView
							.findViewById(deleteButtonIds[index]);

					layout.setVisibility(View.VISIBLE);
					layout.setOnClickListener(this);

					layoutDelete.setVisibility(View.VISIBLE);
					layoutDelete.setBackgroundResource(R.drawable.btn_delete);
					layoutDelete.setOnClickListener(this);
				} else {
					RelativeLayout layout = (RelativeLayout) contentView
							.findViewById(deleteLayoutIds[index]);
					ImageButton layoutDelete = (ImageButton) contentView
							.findViewById(deleteButtonIds[index]);

					layout.setVisibility(View.VISIBLE);
					layout.setOnClickListener(this);
					layoutDelete.setVisibility(View.GONE);
				}

				deleteChecked.add(Boolean.valueOf(false));
			}
		} else {
			try {
				throw new Exception("layout == null");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return deleteChecked;
	}

	public void hideDelelteLayout() {
		// Hides all overlays and resets the buttons to the unchecked icon; deleteChecked keeps its
		// marks until the next showDelelteLayout clears it.
		inDeleteMode = false;
		if (contentView != null) {
			ImageButton layoutDelete;
			RelativeLayout layout;
			for (int index = 0; index < viewCount; index++) {
				layout = (RelativeLayout) contentView.findViewById(deleteLayoutIds[index]);
				layoutDelete = (ImageButton) contentView.findViewById(deleteButtonIds[index]);

				layout.setVisibility(View.GONE);
				layoutDelete.setVisibility(View.GONE);
				layoutDelete.setBackgroundResource(R.drawable.btn_delete);
			}
		}
	}

	/**
	 * Flips a slot's deletion mark and its icon. deleteChecked must already hold that slot, which
	 * showDelelteLayout provides for the first viewCount slots.
	 */
	private void toggleDeleteSelection(int index) {
		ImageButton layoutDelete = (ImageButton) contentView.findViewById(deleteButtonIds[index]);
		if (deleteChecked.get(index)) {
			layoutDelete.setBackgroundResource(R.drawable.btn_delete);
			deleteChecked.set(index, false);
		} else {
			layoutDelete.setBackgroundResource(R.drawable.btn_delete_h);
			deleteChecked.set(index, true);
		}
	}

	/**
	 * Handler bound to the looper of the thread that constructs the fragment; it gives
	 * openLoading, closeLoading and the IO-control callback a way onto that thread. Its messages
	 * get only the default handling.
	 */
	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * The frame, session, channel, start, listen and debug callbacks of the camera listener do
	 * nothing on this page.
	 */
	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNum, int frameCount, int incompleteFrameCount) {

	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {

	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	/**
	 * Packs an IO-control reply into a Message, with the control type as what and the device UUID,
	 * channel and raw data in its Bundle, and sends it to uiHandler. The cast holds for the
	 * cameras registered in the constructor, which come from MainActivity.CameraList and are
	 * stored as MyCamera.
	 */
	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType,
			byte[] data) {

		Message msg = uiHandler.obtainMessage();
		String uuid = ((MyCamera) camera).getUUID();

		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", uuid);
		bundle.putInt("sessionChannel", avChannel);
		bundle.putByteArray("data", data);

		msg.what = avIOCtrlMsgType;
		msg.setData(bundle);
		uiHandler.sendMessage(msg);
	}

	@Override
	public void retStartChannel(Camera camera, int avChannel, int resultCode) {
	}

	@Override
	public void retStartListen(Camera camera, int avChannel, Boolean bStartedAudio) {

	}

	@Override
	public void debugSessionInfo(Camera camera, int resultCode) {

	}

	@Override
	public void debugChannelInfo(Camera camera, int avChannel, int resultCode) {

	}

	@Override
	public void debugIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType,
			int dataSize, byte[] data) {

	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, int width,
			int height, boolean isIFrame) {
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel,
			byte[] buf, int length, int frameNo, byte[] frameInfo, boolean isIFrame,
			int codecId) {

	}

	/**
	 * Posts to uiHandler so the dialog is shown on that handler's thread. isShowing prevents a
	 * second show, and an exception from showing is only printed.
	 */
	public void openLoading() {

		if (uiHandler != null) {
			uiHandler.post(new Runnable() {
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
	 * Dismisses the dialog through the same handler, only while it is showing.
	 */
	public void closeLoading() {
		if (uiHandler != null) {
			uiHandler.post(new Runnable() {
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

	/**
	 * Deletes a favorite monitor on the server off the main thread. onPreExecute opens the loading
	 * dialog, doInBackground calls the API, and onPostExecute closes the dialog and reports the
	 * reply. The raw AsyncTask type passes three Objects: email, favorite id and monitor index.
	 */
	private class DeleteFavoriteMonitorTask extends AsyncTask {
		@Override
		protected String doInBackground(Object... params) {
			return callDeleteApi(params);
		}

		@Override
		protected void onPreExecute() {
			openLoading();
		}

		@Override
		protected void onPostExecute(Object result) {
			showDeleteResult((String) result);
		}

		protected String callDeleteApi(Object... params) {
			String email = String.valueOf(params[0]);
			String favorite_id = String.valueOf(params[1]);
			String monitorIndex = String.valueOf(params[2]);
			return VSaaS_JSON_API.FavoriteAPI_DelMonitor(email, favorite_id,
					monitorIndex);
		}

		protected void showDeleteResult(String res) {
			closeLoading();
			Log.i(logTag, "DeleteFavMotiorTask: res=" + res);
			// A null reply is shown as a network error; any other reply is only logged.
			if (res == null) {
				CustomedAlertDialog confirm = new CustomedAlertDialog(
						getActivity(),
						null,
						ChannelFragment.this
								.getResources()
								.getString(R.string.txt_network_error),
						ChannelFragment.this.getResources().getString(R.string.ok)
				);
				confirm.show();
				confirm.setOnDialogButtonClickListener(new CustomedAlertDialog.OnDialogButtonClickLister() {
					@Override
					public void cancelClick(DialogInterface dialog) {
					}

					@Override
					public void okClick(DialogInterface dialog) {
						dialog.dismiss();
					}
				});
			}
		}
	}

	/**
	 * Resource ids of each slot's controls, indexed by slot. Entry i must be the control of slot i
	 * in every multi_monitor layout, and each table has maxMonitorCount entries.
	 */
	private int[] channelNameIds = new int[] {
			R.id.channel_name0, R.id.channel_name1, R.id.channel_name2,
			R.id.channel_name3, R.id.channel_name4, R.id.channel_name5,
			R.id.channel_name6, R.id.channel_name7, R.id.channel_name8,
			R.id.channel_name9, R.id.channel_name10, R.id.channel_name11,
			R.id.channel_name12, R.id.channel_name13, R.id.channel_name14,
			R.id.channel_name15
	};

	private int[] gcmCountIds = new int[] {
			R.id.tv_gcm_count0, R.id.tv_gcm_count1, R.id.tv_gcm_count2,
			R.id.tv_gcm_count3, R.id.tv_gcm_count4, R.id.tv_gcm_count5,
			R.id.tv_gcm_count6, R.id.tv_gcm_count7, R.id.tv_gcm_count8,
			R.id.tv_gcm_count9, R.id.tv_gcm_count10, R.id.tv_gcm_count11,
			R.id.tv_gcm_count12, R.id.tv_gcm_count13, R.id.tv_gcm_count14,
			R.id.tv_gcm_count15
	};

	private int[] monitorViewIds = new int[] {
			R.id.mv_monitor_0, R.id.mv_monitor_1, R.id.mv_monitor_2,
			R.id.mv_monitor_3, R.id.mv_monitor_4, R.id.mv_monitor_5,
			R.id.mv_monitor_6, R.id.mv_monitor_7, R.id.mv_monitor_8,
			R.id.mv_monitor_9, R.id.mv_monitor_10, R.id.mv_monitor_11,
			R.id.mv_monitor_12, R.id.mv_monitor_13, R.id.mv_monitor_14,
			R.id.mv_monitor_15
	};

	/**
	 * The place and setting ids are numbered from 1, but entry 0 still belongs to slot 0.
	 */
	private int[] monitorPlaceIds = new int[] {
			R.id.btn_monitor_place_1, R.id.btn_monitor_place_2,
			R.id.btn_monitor_place_3, R.id.btn_monitor_place_4,
			R.id.btn_monitor_place_5, R.id.btn_monitor_place_6,
			R.id.btn_monitor_place_7, R.id.btn_monitor_place_8,
			R.id.btn_monitor_place_9, R.id.btn_monitor_place_10,
			R.id.btn_monitor_place_11, R.id.btn_monitor_place_12,
			R.id.btn_monitor_place_13, R.id.btn_monitor_place_14,
			R.id.btn_monitor_place_15, R.id.btn_monitor_place_16
	};

	private int[] settingButtonIds = new int[] {
			R.id.Settingbutton1, R.id.Settingbutton2, R.id.Settingbutton3,
			R.id.Settingbutton4, R.id.Settingbutton5, R.id.Settingbutton6,
			R.id.Settingbutton7, R.id.Settingbutton8, R.id.Settingbutton9,
			R.id.Settingbutton10, R.id.Settingbutton11, R.id.Settingbutton12,
			R.id.Settingbutton13, R.id.Settingbutton14, R.id.Settingbutton15,
			R.id.Settingbutton16
	};

	private int[] deleteLayoutIds = new int[] {
			R.id.layoutDelete_0, R.id.layoutDelete_1, R.id.layoutDelete_2,
			R.id.layoutDelete_3, R.id.layoutDelete_4, R.id.layoutDelete_5,
			R.id.layoutDelete_6, R.id.layoutDelete_7, R.id.layoutDelete_8,
			R.id.layoutDelete_9, R.id.layoutDelete_10, R.id.layoutDelete_11,
			R.id.layoutDelete_12, R.id.layoutDelete_13, R.id.layoutDelete_14,
			R.id.layoutDelete_15
	};

	private int[] deleteButtonIds = new int[] {
			R.id.btn_delete_0, R.id.btn_delete_1, R.id.btn_delete_2,
			R.id.btn_delete_3, R.id.btn_delete_4, R.id.btn_delete_5,
			R.id.btn_delete_6, R.id.btn_delete_7, R.id.btn_delete_8,
			R.id.btn_delete_9, R.id.btn_delete_10, R.id.btn_delete_11,
			R.id.btn_delete_12, R.id.btn_delete_13, R.id.btn_delete_14,
			R.id.btn_delete_15
	};

	private int[] newIconIds = new int[] {
			R.id.img_new_0, R.id.img_new_1, R.id.img_new_2, R.id.img_new_3,
			R.id.img_new_4, R.id.img_new_5, R.id.img_new_6, R.id.img_new_7,
			R.id.img_new_8, R.id.img_new_9, R.id.img_new_10,
			R.id.img_new_11, R.id.img_new_12, R.id.img_new_13,
			R.id.img_new_14, R.id.img_new_15
	};
}
