/*
 * Shows one page of a camera grid: each of up to 16 slots holds a live Monitor view, an add button
 * when empty, and a settings button that opens a dialog for talk, listen, event search, live view
 * and removal. The constructor maps each ChannelInfo to a slot and fills four parallel slot arrays
 * (camera, device, channel, channel number) that later methods index by slot position. onResume
 * rebuilds the grid adapter, whose binding stores each slot's views in further arrays and starts
 * the video, and onPause stops it. A long press and a drop on another slot swap the two slots'
 * entries and renumber their database rows.
 */
package com.tutk.P2PCam264.DELUX;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import talvevik.DatabaseManager;

import com.felipecsl.asymmetricgridview.AGVRecyclerViewAdapter;
import com.felipecsl.asymmetricgridview.AsymmetricItem;
import com.felipecsl.asymmetricgridview.AsymmetricRecyclerView;
import com.felipecsl.asymmetricgridview.AsymmetricRecyclerViewAdapter;
import com.felipecsl.asymmetricgridview.Utils;
import com.tutk.IOTC.AVIOCTRLDEFs;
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
import java.util.List;

/**
 * Suppresses the lint check against non-default fragment constructors; all page state arrives
 * through the parameterised constructor below, not through an arguments Bundle.
 */
@SuppressLint("ValidFragment")
public class MyFragment extends Fragment implements IRegisterIOTCListener {
	public static final String TAG = "MyFragment";

	private View rootView;
	private AsymmetricRecyclerView recyclerView;
	/**
	 * gridWidth and gridHeight go with columnCount - 1 and multiView to
	 * GridItemFactory.createItems in setupRecycler; columnCount is also the recycler's requested
	 * column count.
	 */
	private int gridWidth;
	private int gridHeight;
	private int columnCount;
	/**
	 * Length of every per-slot array; each slot index, including those computed in the
	 * constructor, must stay below 16.
	 */
	private final int maxChannels = 16;
	private boolean multiView;

	/**
	 * Slots per page, and also the page stride: a slot's global MonitorIndex is pageIndex *
	 * viewCount + slot. initRects has layouts only for 2, 4, 6, 8, 9 and 16.
	 */
	private int viewCount = 0;

	/**
	 * Zero-based page number, supplied as start to the constructor.
	 */
	private int pageIndex = 0;

	/**
	 * Progress dialog recreated by each setupRecycler call and shown or hidden only through
	 * openLoading and closeLoading.
	 */
	public CustomedProgressDialog loading = null;
	private boolean pending = false;
	/**
	 * Source slot of a drag, set by the monitor long-press listener; dragToIndex is set by the
	 * drop handler, and swapChannels reads both.
	 */
	private int dragFromIndex = 0;
	private int dragToIndex = 0;
	/**
	 * Label and text of the ClipData started by a long press; the drop handler never reads them.
	 */
	private String dragLabel = "lable";

	/**
	 * Set on the first drop after initRects fills rects; the rects are then reused for every later
	 * drop of this instance.
	 */
	private boolean rectsInitialized = false;
	/**
	 * Drop target area per slot, compared with the drop point's coordinates on rootView; entries
	 * stay null until initRects runs.
	 */
	private Rect[] rects = new Rect[maxChannels];

	/**
	 * Gap in pixels between neighbouring drop rects, set to 2 dp by initRects.
	 */
	private int spacing = 0;

	/**
	 * Views of each slot, copied from the view holder by bindMonitor; an entry stays null until
	 * its position is bound and then points to the most recently bound holder.
	 */
	private TextView[] channelNameViews = new TextView[maxChannels];
	private TextView[] gcmCountViews = new TextView[maxChannels];
	private Monitor[] monitors = new Monitor[maxChannels];
	private ImageButton[] settingButtons = new ImageButton[maxChannels];
	private ImageButton[] addButtons = new ImageButton[maxChannels];
	private ImageView[] infoViews = new ImageView[maxChannels];

	/**
	 * Views of the settings dialog, replaced each time showSettingDialog builds a new dialog; the
	 * audio listeners change each other's enabled state, images and texts through these fields.
	 */
	private RelativeLayout eventLayout, channelLayout, speakerLayout, listenLayout, removeLayout;
	private TextView txtSpeaker, txtListen;
	private ImageButton btnListen, btnSpeaker;

	private ArrayList<ChannelInfo> channelList;
	/**
	 * External storage root used as the snapshot base directory; it is assigned inside the
	 * constructor's loop, so it stays null when channelList is empty.
	 */
	private String storagePath = null;
	/**
	 * Its callback consumes every message without action; the handler serves only to post the
	 * loading-dialog runnables, which run on the Looper of the thread that constructed the
	 * fragment.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			return true;
		}
	});
	/**
	 * Parallel per-slot arrays: a slot is filled when channels holds a ChannelInfo, and cameras,
	 * devices and channelIndexes then hold its camera, device record and camera channel number.
	 * swapChannels moves all four together.
	 */
	private MyCamera[] cameras = new MyCamera[maxChannels];
	private DeviceInfo[] devices = new DeviceInfo[maxChannels];
	private ChannelInfo[] channels = new ChannelInfo[maxChannels];
	private int[] channelIndexes = new int[maxChannels];
	/**
	 * Settings dialog opened most recently; its row listeners check that it is still showing
	 * before acting.
	 */
	private AlertDialog settingDialog = null;
	/**
	 * Audio state of the open settings dialog, shared by all its listeners; the dismiss listener
	 * stops whichever direction is on and clears both flags.
	 */
	private boolean listening = false;
	private boolean speaking = false;
	/**
	 * Slot last opened in live view, or -1; stopMonitor handles that slot with
	 * stopShowWithoutIOCtrl and then resets this to -1.
	 */
	private int selectedIndex = -1;
	/**
	 * Set when live view is opened from the dialog's channel row and passed on as mOpenMore;
	 * cleared on each resume.
	 */
	private boolean openMore = false;

	/**
	 * No-argument constructor for framework re-creation; an instance made this way has a null
	 * channelList, a viewCount of zero and all slots empty.
	 */
	public MyFragment() {
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance across configuration changes, so the slot arrays and camera
		// registrations built by the parameterised constructor survive; they are not saved in any
		// Bundle.
		setRetainInstance(true);
	}

	/**
	 * Wraps the parameterised constructor; nothing is put into the fragment's arguments.
	 */
	public static MyFragment newInstance(ArrayList<ChannelInfo> channelList,
			int start,
			int viewCount,
			int gridHeight,
			int gridWidth,
			int columns,
			boolean multiView) {

		return new MyFragment(channelList, start, viewCount, gridHeight, gridWidth, columns, multiView);
	}

	@SuppressLint("ValidFragment")
	public MyFragment(ArrayList<ChannelInfo> channelList,
			int start,
			int viewCount,
			int gridHeight,
			int gridWidth,
			int columns,
			boolean multiView) {

		this.channelList = channelList;
		this.pageIndex = start;
		this.viewCount = viewCount;
		this.gridHeight = gridHeight;
		this.gridWidth = gridWidth;
		this.columnCount = columns;
		this.multiView = multiView;
		// Each channel lands in slot MonitorIndex - viewCount * pageIndex; for example, with 4
		// views per page on page 2, MonitorIndex 9 goes to slot 1. The result must lie in 0..15,
		// and a later channel with the same slot overwrites an earlier one.
		for (ChannelInfo channel : channelList) {
			int monitorIndex = channel.MonitorIndex - this.viewCount * this.pageIndex;

			// init camera instance in each monitor

			for (MyCamera camera : MainActivity.CameraList) {
				// UIDs are matched ignoring case, and only the first matching camera is taken.
				if (camera.getUID().equalsIgnoreCase(channel.getUID())) {
					cameras[monitorIndex] = camera;
					cameras[monitorIndex].registerIOTCListener(this);
					// Only AV channel 0 is checked and started here, with account admin and the
					// camera's stored password; the slot's own channel is started later by
					// bindMonitor or refreshMonitor with the device's view account.
					if (!cameras[monitorIndex].isChannelConnected(0)) {
						cameras[monitorIndex].start(0, "admin", cameras[monitorIndex].getPassword());
						Log.i(TAG,"Camera start, index = " + monitorIndex);
					}
					break;
				}
			}

			// If no device has this UID, devices stays null for the slot while channels is still
			// set.
			for (DeviceInfo device : MainActivity.DeviceList) {
				if (device.UID.equalsIgnoreCase(channel.getUID())) {
					devices[monitorIndex] = device;
					break;
				}
			}

			channels[monitorIndex] = channel;
			channelIndexes[monitorIndex] = channel.ChannelIndex;

			storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		Log.i(TAG, "[onCreateView]");
		// rootView is kept for setupRecycler on every resume and as the target of the drag
		// listener.
		rootView = inflater.inflate(R.layout.my_fragment, container, false);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "[onResume]");
		// Cleared so that only a live view opened from the dialog's channel row in this session
		// passes true.
		openMore = false;
		// The adapter is rebuilt on every resume, so binding reattaches each camera and restarts
		// the show that stopMonitor in onPause had stopped.
		setupRecycler(rootView);
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, "[onPause]");
		// Stops every slot's video; the slot last opened in live view is stopped differently, as
		// stopMonitor describes.
		stopMonitor();
	}

	private void setupRecycler(View view) {
		recyclerView = (AsymmetricRecyclerView) view.findViewById(R.id.recyclerView);
		// The adapter uses each item position directly as the slot index, so the factory's list
		// must have no more than 16 items.
		MonitorAdapter adapter = new MonitorAdapter(new GridItemFactory().createItems(gridWidth, gridHeight, columnCount - 1, multiView));
		recyclerView.setRequestedColumnCount(columnCount);
		recyclerView.setDebugging(true);
		recyclerView.setRequestedHorizontalSpacing(Utils.dpToPx(getActivity(), 3));
		// The same rootView, and so the same recycler, is reused across resumes; checking for an
		// existing decoration keeps each resume from stacking another SpacesItemDecoration and
		// widening the gaps.
		android.support.v7.widget.RecyclerView.ItemDecoration itemDecoration = recyclerView.getItemDecorationCount() > 0
				? recyclerView.getItemDecorationAt(0) : null;
		Log.e(TAG, "itemDecoration = " + itemDecoration);
		if (itemDecoration == null){
			recyclerView.addItemDecoration(new SpacesItemDecoration(getResources().getDimensionPixelSize(R.dimen.recycler_padding)));
		}
		recyclerView.setAdapter(new AsymmetricRecyclerViewAdapter<>(getActivity(), recyclerView, adapter));
		// A new progress dialog on each resume; one created on an earlier resume is no longer
		// reachable through loading.
		loading = new CustomedProgressDialog(getActivity());
	}

	/**
	 * Computes the hit rects of all monitors from the position of the first one.
	 */
	private void initRects() {
		Log.i(TAG, "initRect");
		// Every rect below is derived from rects[0], so monitors[0] must already be bound when the
		// first drop arrives.
		spacing = dpToPixels(getActivity(), 2);

		// Each layout treats rects[0].right and rects[0].bottom as the width and height of slot 0,
		// so it lines up with the grid only when slot 0's hit rect starts at 0,0. Any viewCount
		// not listed leaves every rect null.
		switch (viewCount) {
			// Four by four equal cells, filled row by row. With cells 200 px square and spacing 5,
			// slot 5 gets left 205, top 205, right 405, bottom 405.
			case 16:
				for (int i = 0; i < viewCount; i++) {
					rects[i] = new Rect();
					if (i == 0) {
						monitors[i].getHitRect(rects[i]);
					} else if (i == 1) {
						rects[i].left = rects[i - 1].right + spacing;
						rects[i].top = rects[i - 1].top;
						rects[i].right = (rects[i - 1].right * 2) + spacing;
						rects[i].bottom = rects[i - 1].bottom;
					} else if (i == 2) {
						rects[i].left = rects[i - 1].right + spacing;
						rects[i].top = rects[i - 1].top;
						rects[i].right = rects[i - 2].right * 3 + spacing * 2;
						rects[i].bottom = rects[i - 1].bottom;
					} else if (i == 3) {
						rects[i].left = rects[i - 1].right + spacing;
						rects[i].top = rects[i - 1].top;
						rects[i].right = rects[i - 3].right * 4 + spacing * 3;
						rects[i].bottom = rects[i - 1].bottom;
					} else if (i == 4) {
						// First cell of a new row: same columns as the cell above, shifted down by
						// one height plus spacing.
						rects[i].left = rects[i - 4].left;
						rects[i].top = rects[i - 4].bottom + spacing;
						rects[i].right = rects[i - 4].right;
						rects[i].bottom = (rects[i - 4].bottom) * 2 + spacing;
					} else if (i == 5) {
						rects[i].left = rects[i - 1].right + spacing;
						rects[i].top = rects[i - 1].top;
						rects[i].right = rects[i - 1].right * 2 + spacing;
						rects[i].bottom = rects[i - 1].bottom;
					} else if (i == 6) {
						rects[i].left = rects[i - 1].right + spacing;
						rects[i].top = rects[i - 1].top;
						rects[i].right = rects[i - 2].right * 3 + spacing * 2;
						rects[i].bottom = rects[i - 1].bottom;
					} else if (i == 7) {
						rects[i].left = rects[i - 1].right + spacing;
						rects[i].top = rects[i - 1].top;
						rects[i].right = rects[i - 3].right * 4 + spacing * 3;
						rects[i].bottom = rects[i - 1].bottom;
					} else if (i == 8) {
						rects[i].left = rects[i - 4].left;
						rects[i].top = rects[i - 4].bottom + spacing;
						rects[i].right = rects[i - 4].right;
						// Bottom of the third row, computed from slot 0 as three cell heights plus
						// two gaps.
						rects[i].bottom = rects[i - 8].bottom * 3 + spacing * 2;
					} else if (i == 9) {
						rects[i].left = rects[i - 1].right + spacing;
						rects[i].top = rects[i - 1].top;
						rects[i].right = rects[i - 1].right * 2 + spacing;
						rects[i].bottom = rects[i - 1].bottom;
					} else if (i == 10) {
						rects[i].left = rects[i - 1].right + spacing;
						rects[i].top = rects[i - 1].top;
						rects[i].right = rects[i - 2].right * 3 + spacing * 2;
						rects[i].bottom = rects[i - 1].bottom;
					} else if (i == 11) {
						rects[i].left = rects[i - 1].right + spacing;
						rects[i].top = rects[i - 1].top;
						rects[i].right = rects[i - 3].right * 4 + spacing * 3;
						rects[i].bottom = rects[i - 1].bottom;
					} else if (i == 12) {
						rects[i].left = rects[i - 4].left;
						rects[i].top = rects[i - 4].bottom + spacing;
						rects[i].right = rects[i - 4].right;
						rects[i].bottom = rects[i - 12].bottom * 4 + spacing * 3;
					} else if (i == 13) {
						rects[i].left = rects[i - 1].right + spacing;
						rects[i].top = rects[i - 1].top;
						rects[i].right = rects[i - 1].right * 2 + spacing;
						rects[i].bottom = rects[i - 1].bottom;
					} else if (i == 14) {
						rects[i].left = rects[i - 1].right + spacing;
						rects[i].top = rects[i - 1].top;
						rects[i].right = rects[i - 2].right * 3 + spacing * 2;
						rects[i].bottom = rects[i - 1].bottom;
					} else if (i == 15) {
						rects[i].left = rects[i - 1].right + spacing;
						rects[i].top = rects[i - 1].top;
						rects[i].right = rects[i - 3].right * 4 + spacing * 3;
						rects[i].bottom = rects[i - 1].bottom;
					}
				}
				break;

			// Slot 0 spans three small cells each way, slots 1 to 3 stack in a fourth column and
			// slots 4 to 7 form a row below. A small cell is (slot 0 size - 2 * spacing) / 3, and
			// 1.34 approximates 4/3 for the fourth column's edge. With slot 0 at 310 px and
			// spacing 5, slot 1 spans x 315..420, y 0..100, and slot 4 spans x 0..100, y 315..420.
			case 8:
				for (int i = 0; i < viewCount; i++) {
					rects[i] = new Rect();
					if (i == 0) {
						monitors[i].getHitRect(rects[i]);
					} else if (i == 1) {
						rects[i].left = rects[i - 1].right + spacing;
						rects[i].top = rects[i - 1].top;
						rects[i].right = (int) (rects[i - 1].right * 1.34) + spacing;
						rects[i].bottom = (int) ((rects[i - 1].bottom - spacing * 2) / 3.0);
					} else if (i == 2) {
						rects[i].left = rects[i - 1].left;
						rects[i].top = rects[i - 1].bottom + spacing;
						rects[i].right = rects[i - 1].right;
						rects[i].bottom = rects[i - 1].bottom * 2 + spacing;
					} else if (i == 3) {
						rects[i].left = rects[i - 1].left;
						rects[i].top = rects[i - 1].bottom + spacing;
						rects[i].right = rects[i - 1].right;
						// The last cell of the stacked column ends level with slot 0's bottom.
						rects[i].bottom = rects[i - 3].bottom;
					} else if (i == 4) {
						rects[i].left = rects[i - 4].left;
						rects[i].top = rects[i - 4].bottom + spacing;
						rects[i].right = (int) ((rects[i - 4].right - spacing * 2) / 3.0);
						rects[i].bottom = (int) (rects[i - 4].bottom * 1.34) + spacing;
					} else if (i == 5) {
						rects[i].left = rects[i - 1].right + spacing;
						rects[i].top = rects[i - 1].top;
						rects[i].right = rects[i - 1].right * 2 + spacing;
						rects[i].bottom = rects[i - 1].bottom;
					} else if (i == 6) {
						rects[i].left = rects[i - 1].right + spacing;
						rects[i].top = rects[i - 1].top;
						rects[i].right = rects[i - 2].right * 3 + spacing * 2;
						rects[i].bottom = rects[i - 1].bottom;
					} else if (i == 7) {
						rects[i].left = rects[i - 1].right + spacing;
						rects[i].top = rects[i - 1].top;
						rects[i].right = rects[i - 3].right * 4 + spacing * 3;
						rects[i].bottom = rects[i - 1].bottom;
					}
				}
				break;

			// Three by three equal cells, filled row by row; slots 3 and 6 start the second and
			// third rows.
			case 9:
				for (int i = 0; i < viewCount; i++) {
					rects[i] = new Rect();
					if (i == 0) {
						monitors[i].getHitRect(rects[i]);
					} else if (i == 1) {
						rects[i].left = rects[i - 1].right + spacing;
						rects[i].top = rects[i - 1].top;
						rects[i].right = rects[i - 1].right * 2 + spacing;
						rects[i].bottom = rects[i - 1].bottom;
					} else if (i == 2) {
						rects[i].left = rects[i - 1].right + spacing;
						rects[i].top = rects[i - 1].top;
						rects[i].right = rects[i - 2].right * 3 + spacing * 2;
						rects[i].bottom = rects[i - 1].bottom;
					} else if (i == 3) {
						rects[i].left = rects[i - 3].left;
						rects[i].top = rects[i - 3].bottom + spacing;
						rects[i].right = rects[i - 3].right;
						rects[i].bottom = rects[i - 3].bottom * 2 + spacing;
					} else if (i == 4) {
						rects[i].left = rects[i - 1].right + spacing;
						rects[i].top = rects[i - 1].top;
						rects[i].right = rects[i - 1].right * 2 + spacing;
						rects[i].bottom = rects[i - 1].bottom;
					} else if (i == 5) {
						rects[i].left = rects[i - 1].right + spacing;
						rects[i].top = rects[i - 1].top;
						rects[i].right = rects[i - 2].right * 3 + spacing * 2;
						rects[i].bottom = rects[i - 1].bottom;
					} else if (i == 6) {
						rects[i].left = rects[i - 3].left;
						rects[i].top = rects[i - 3].bottom + spacing;
						rects[i].right = rects[i - 3].right;
						rects[i].bottom = rects[i - 6].bottom * 3 + spacing * 2;
					} else if (i == 7) {
						rects[i].left = rects[i - 1].right + spacing;
						rects[i].top = rects[i - 1].top;
						rects[i].right = rects[i - 1].right * 2 + spacing;
						rects[i].bottom = rects[i - 1].bottom;
					} else if (i == 8) {
						rects[i].left = rects[i - 1].right + spacing;
						rects[i].top = rects[i - 1].top;
						rects[i].right = rects[i - 2].right * 3 + spacing * 2;
						rects[i].bottom = rects[i - 1].bottom;
					}
				}
				break;

			// Slot 0 spans two small cells each way, slots 1 and 2 stack to its right and slots 3
			// to 5 form a row below; 1.5 gives the third column's edge. With slot 0 at 205 px and
			// spacing 5, slot 1 spans x 210..312, y 0..100, and slot 5 spans x 210..310.
			case 6:
				for (int i = 0; i < viewCount; i++) {
					rects[i] = new Rect();
					if (i == 0) {
						monitors[i].getHitRect(rects[i]);
					} else if (i == 1) {
						rects[i].left = rects[i - 1].right + spacing;
						rects[i].top = rects[i - 1].top;
						rects[i].right = (int) (rects[i - 1].right * 1.5) + spacing;
						rects[i].bottom = (int) ((rects[i - 1].bottom - spacing) / 2.0);
					} else if (i == 2) {
						rects[i].left = rects[i - 1].left;
						rects[i].top = rects[i - 1].bottom + spacing;
						rects[i].right = rects[i - 1].right;
						rects[i].bottom = rects[i - 2].bottom;
					} else if (i == 3) {
						rects[i].left = rects[i - 3].left;
						rects[i].top = rects[i - 3].bottom + spacing;
						rects[i].right = (int) ((rects[i - 3].right - spacing) / 2.0);
						rects[i].bottom = (int) (rects[i - 3].bottom * 1.5) + spacing;
					} else if (i == 4) {
						rects[i].left = rects[i - 1].right + spacing;
						rects[i].top = rects[i - 1].top;
						rects[i].right = rects[i - 1].right * 2 + spacing;
						rects[i].bottom = rects[i - 1].bottom;
					} else if (i == 5) {
						// Slot 5 is placed from slot 3, two cells to its right.
						rects[i].left = rects[i - 2].right * 2 + spacing * 2;
						rects[i].top = rects[i - 2].top;
						rects[i].right = rects[i - 2].right * 3 + spacing * 2;
						rects[i].bottom = rects[i - 2].bottom;
					}
				}
				break;

			// Two by two equal cells; slots 2 and 3 copy the columns of slots 0 and 1 one row
			// lower.
			case 4:
				Log.i(TAG, "mViewCount=" + viewCount);
				for (int i = 0; i < viewCount; i++) {
					rects[i] = new Rect();
					if (i == 0) {
						monitors[i].getHitRect(rects[i]);
					} else if (i == 1) {
						rects[i].left = rects[i - 1].right + spacing;
						rects[i].top = rects[i - 1].top;
						rects[i].right = rects[i - 1].right * 2 + spacing;
						rects[i].bottom = rects[i - 1].bottom;
					} else if (i == 2) {
						rects[i].left = rects[i - 2].left;
						rects[i].top = rects[i - 2].bottom + spacing;
						rects[i].right = rects[i - 2].right;
						rects[i].bottom = rects[i - 2].bottom * 2 + spacing;
					} else if (i == 3) {
						rects[i].left = rects[i - 2].left;
						rects[i].top = rects[i - 2].bottom + spacing;
						rects[i].right = rects[i - 2].right;
						rects[i].bottom = rects[i - 2].bottom * 2 + spacing;
					}
				}
				break;

			// Two cells stacked vertically.
			case 2:
				for (int i = 0; i < viewCount; i++) {
					rects[i] = new Rect();
					if (i == 0) {
						monitors[i].getHitRect(rects[i]);
					} else if (i == 1) {
						rects[i].left = rects[i - 1].left;
						rects[i].top = rects[i - 1].bottom + spacing;
						rects[i].right = rects[i - 1].right;
						rects[i].bottom = rects[i - 1].bottom * 2 + spacing;
					}
				}
				break;
		}
	}

	private int dpToPixels(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 2 dp at density 2.75 gives 5.5 + 0.5, so 6.
		return (int) ((dp * density) + .5f);
	}

	/**
	 * Redraws one slot after a swap. A filled slot's monitor is detached and reattached to the
	 * slot's camera and channel with PTZ and zoom reset; an empty slot shows only its add button.
	 * The slot's views must already be bound, and a filled slot needs its camera and device
	 * entries.
	 */
	private void refreshMonitor(int index) {
		if (channels[index] != null) {
			int channelIndex = channelIndexes[index];
			monitors[index].deattachCamera();
			monitors[index].setVisibility(View.INVISIBLE);
			monitors[index].setPTZ(false);
			monitors[index].setMaxZoom(3.0f);
			monitors[index].mEnableDither = cameras[index].mEnableDither;

			monitors[index].attachCamera(cameras[index], channelIndex);
			monitors[index].setVisibility(View.VISIBLE);

			// Only a channel that is not yet connected is started with the device's view
			// credentials and shown; an already connected channel just gets the new attachment.
			if (!cameras[index].isChannelConnected(channelIndex)) {
				Log.i(TAG, "marrCamera[i].isChannelConnected(nSelectedChannel)");
				cameras[index].start(channelIndex, devices[index].View_Account,
						devices[index].View_Password);
				cameras[index].startShow(channelIndex, true, true, false);
			}
			gcmCountViews[index].setVisibility(View.INVISIBLE);
			settingButtons[index].setVisibility(View.VISIBLE);
			infoViews[index].setVisibility(View.VISIBLE);
			addButtons[index].setVisibility(View.GONE);
		} else {
			monitors[index].setVisibility(View.INVISIBLE);
			gcmCountViews[index].setVisibility(View.INVISIBLE);
			settingButtons[index].setVisibility(View.INVISIBLE);
			infoViews[index].setVisibility(View.GONE);
			addButtons[index].setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Exchanges the drag source and target slots. Nothing happens when the source is empty; an
	 * empty target is allowed and simply receives the channel.
	 */
	private void swapChannels() {
		if (channels[dragFromIndex] != null) {
			MyCamera tmpCamera;
			DeviceInfo tmpDevice;
			ChannelInfo tmpChannel;
			int tmpChannelIndex;
			tmpCamera = cameras[dragFromIndex];
			tmpDevice = devices[dragFromIndex];
			tmpChannel = channels[dragFromIndex];
			tmpChannelIndex = channelIndexes[dragFromIndex];
			cameras[dragFromIndex] = cameras[dragToIndex];
			devices[dragFromIndex] = devices[dragToIndex];
			channels[dragFromIndex] = channels[dragToIndex];
			channelIndexes[dragFromIndex] = channelIndexes[dragToIndex];
			cameras[dragToIndex] = tmpCamera;
			devices[dragToIndex] = tmpDevice;
			channels[dragToIndex] = tmpChannel;
			channelIndexes[dragToIndex] = tmpChannelIndex;

			// The event count badge text moves with its channel.
			CharSequence tmpText;
			tmpText = gcmCountViews[dragFromIndex].getText();
			gcmCountViews[dragFromIndex].setText(gcmCountViews[dragToIndex].getText());
			gcmCountViews[dragToIndex].setText(tmpText);

			// Both slots are redrawn after the arrays are swapped, so each monitor attaches to its
			// new camera.
			refreshMonitor(dragToIndex);
			refreshMonitor(dragFromIndex);

			// Database rows are keyed by the global monitor index, pageIndex * viewCount + slot.
			DatabaseManager databaseManager = new DatabaseManager(getActivity());
			// After the swap, dragFromIndex holds the former target. If it is filled, both
			// database rows move. Global index -1, which no slot has, is used as a parking value
			// so that the first move does not collide with the second. For example, on page 1
			// with 4 slots, a swap of slots 0 and 2 moves 6 to -1, then 4 to 6, then -1 to 4.
			if (channels[dragFromIndex] != null) {
				databaseManager.updateChannelInfoByIndex(pageIndex * viewCount + dragToIndex, -1);
				databaseManager.updateChannelInfoByIndex(pageIndex * viewCount + dragFromIndex, pageIndex * viewCount + dragToIndex);
				databaseManager.updateChannelInfoByIndex(-1, pageIndex * viewCount + dragFromIndex);
				channels[dragFromIndex].MonitorIndex = pageIndex * viewCount + dragFromIndex;
			} else {
				// The target was empty, so only the dragged row moves: on page 0 with 4 slots,
				// dragging slot 1 onto empty slot 3 renumbers row 1 to 3.
				databaseManager.updateChannelInfoByIndex(pageIndex * viewCount + dragFromIndex, pageIndex * viewCount + dragToIndex);
			}
			// After the swap dragToIndex always holds the dragged channel, so its MonitorIndex is
			// updated on both branches.
			channels[dragToIndex].MonitorIndex = pageIndex * viewCount + dragToIndex;

		}


	}

	/**
	 * Asks every connected slot's camera to save a snapshot and returns true if at least one
	 * request was made. With none, an attached fragment shows a hint toast; a detached one returns
	 * false without it.
	 */
	public boolean snapShotAllChannel() {
		boolean bSnapShot = false;
		for (int i = 0; i < viewCount; i++) {
			if (cameras[i] != null) {
				if (cameras[i].isChannelConnected(channelIndexes[i])) {
					String file;
					// Two single-level mkdir calls, outer first, build storagePath/UID/CHn, where
					// n is the channel number plus one, so channel 0 saves under CH1. A failed
					// mkdir or a SecurityException is ignored and the snapshot is still requested.
					File dirFile = new File(storagePath + "/" + devices[i].UID);
					if (!dirFile.exists()) {
						try {
							dirFile.mkdir();
						} catch (SecurityException e) {
						}
					}
					File targetFile = new File(dirFile.getAbsolutePath() + "/CH" + (channelIndexes[i] + 1));
					if (!targetFile.exists()) {
						try {
							targetFile.mkdir();
						} catch (SecurityException e) {
						}
					}
					// The file name comes from LiveViewActivity.getFileNameWithTime, inside the
					// channel folder.
					file = targetFile.getAbsoluteFile() + "/" + LiveViewActivity.getFileNameWithTime();
					Log.i("snap","snapShotAllChannel setSnapshot:" + channelIndexes[i] + " file:" +file );
					cameras[i].setSnapshot(getActivity(), channelIndexes[i], file);
					bSnapShot = true;
				}

			}

		}
		Log.i("snap"," bSnapShot == " + bSnapShot);
		if (isAdded()) {
			if (bSnapShot) {
				return true;
			}
			Toast.makeText(getActivity(), getResources().getText(R.string.tips_snapshot_before), Toast.LENGTH_SHORT)
					.show();
		}
		return false;
	}

	/**
	 * Returns true only when the permission is already granted. Otherwise it starts the system
	 * request and returns false, so the caller's action runs only on a later attempt after the
	 * user grants it. context must be an Activity because of the cast.
	 */
	public static boolean getPermission(Context context, String permission, int requestCode) {
		boolean flag = true;
		if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions((Activity) context, new String[] { permission }, requestCode);
			flag = false;
		}
		return flag;
	}

	/**
	 * Used by the dialog's speaker row: any active listening is stopped first, then speaking
	 * flips. Listening is therefore off afterwards, and the dialog views used here must belong to
	 * the dialog currently shown.
	 */
	private void toggleListenSpeak(final int index) {
		if (listening) {
			listening = false;
			speakerLayout.setEnabled(true);
			btnSpeaker.setEnabled(true);
			btnListen.setBackgroundResource(R.drawable.btn_popover_sound_n);
			txtListen.setText(getText(R.string.txt_listen_off));
			if (cameras[index] != null) {
				cameras[index].stopListening(channelIndexes[index]);
			}
		}
		if (speaking) {
			speaking = false;
			listenLayout.setEnabled(true);
			btnSpeaker.setBackgroundResource(R.drawable.btn_popover_mic_n);
			txtSpeaker.setText(getText(R.string.txt_mic_off));
			if (cameras[index] != null) {
				cameras[index].stopSpeaking(channelIndexes[index]);
			}
		} else {
			speaking = true;
			listenLayout.setEnabled(true);
			btnSpeaker.setBackgroundResource(R.drawable.btn_popover_mic_h);
			txtSpeaker.setText(getText(R.string.txt_mic_on));
			if (cameras[index] != null) {
				cameras[index].startSpeaking(channelIndexes[index]);
			}
		}
	}

	/**
	 * The slot's camera channel is passed as the payload argument, and the request always goes to
	 * AV channel 0.
	 */
	private void requestAudioFormat(final int index) {
		if (cameras[index] != null) {
			cameras[index].sendIOCtrl(0, 810,
					AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent(channelIndexes[index]));
		}
	}

	/**
	 * Builds a fresh settings dialog for one slot each time and wires all its rows to that slot
	 * index.
	 */
	private void showSettingDialog(final int index) {
		settingDialog = new AlertDialog.Builder(getActivity()).create();
		settingDialog.setCanceledOnTouchOutside(true);
		// show comes before setContentView because AlertDialog installs its own content when first
		// shown, which would replace a layout set earlier.
		settingDialog.show();
		Window window = settingDialog.getWindow();
		window.setContentView(R.layout.view_dialog_setting);
		// Closing the dialog in any way stops whichever audio direction is on, so talk or listen
		// does not outlive the dialog.
		settingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (listening) {
					listening = false;
					if (cameras[index] != null) {
						cameras[index].stopListening(channelIndexes[index]);
					}
				}
				if (speaking) {
					speaking = false;
					if (cameras[index] != null) {
						cameras[index].stopSpeaking(channelIndexes[index]);
					}
				}
			}
		});

		eventLayout = (RelativeLayout) window.findViewById(R.id.eventLayout);
		eventLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first stops audio through the dismiss listener, then the event search
				// opens.
				if (settingDialog != null && settingDialog.isShowing()) {
					settingDialog.dismiss();
					openEventSetting(index);
				}
			}
		});

		channelLayout = (RelativeLayout) window.findViewById(R.id.channelLayout);
		channelLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (settingDialog != null && settingDialog.isShowing()) {
					// openMore is set before openLiveView copies it into the bundle.
					openMore = true;
					openLiveView(index);
					settingDialog.dismiss();
				}
			}

		});

		speakerLayout = (RelativeLayout) window.findViewById(R.id.speakerLayout);
		txtSpeaker = (TextView) window.findViewById(R.id.txt_speaker);
		speakerLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Request code 100 is passed along; on first use only the permission prompt
				// appears and nothing toggles.
				if (getPermission(getActivity(), Manifest.permission.RECORD_AUDIO, 100)) {
					toggleListenSpeak(index);
				}
			}

		});
		btnSpeaker = (ImageButton) window.findViewById(R.id.btn_speaker);
		// Same stop-listening-then-toggle-speaking sequence as toggleListenSpeak, written inline;
		// this variant also re-enables btnListen.
		btnSpeaker.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listening) {
					listening = false;
					speakerLayout.setEnabled(true);
					btnSpeaker.setEnabled(true);
					btnListen.setBackgroundResource(R.drawable.btn_popover_sound_n);
					txtListen.setText(getText(R.string.txt_listen_off));
					if (cameras[index] != null) {
						cameras[index].stopListening(channelIndexes[index]);
					}
				}
				if (speaking) {
					speaking = false;
					listenLayout.setEnabled(true);
					btnListen.setEnabled(true);
					btnSpeaker.setBackgroundResource(R.drawable.btn_popover_mic_n);
					txtSpeaker.setText(getText(R.string.txt_mic_off));
					if (cameras[index] != null) {
						cameras[index].stopSpeaking(channelIndexes[index]);
					}
				} else {
					speaking = true;
					listenLayout.setEnabled(true);
					btnListen.setEnabled(true);
					btnSpeaker.setBackgroundResource(R.drawable.btn_popover_mic_h);
					txtSpeaker.setText(getText(R.string.txt_mic_on));
					if (cameras[index] != null) {
						cameras[index].startSpeaking(channelIndexes[index]);
					}
				}

			}

		});
		listenLayout = (RelativeLayout) window.findViewById(R.id.listenLayout);
		txtListen = (TextView) window.findViewById(R.id.txt_listen);
		// Mirror of the speaker toggle: speaking is stopped first, then listening flips, so listen
		// and talk are never on together.
		listenLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (speaking) {
					speaking = false;
					listenLayout.setEnabled(true);
					btnListen.setEnabled(true);
					btnSpeaker.setBackgroundResource(R.drawable.btn_popover_mic_n);
					txtSpeaker.setText(getText(R.string.txt_mic_off));
					if (cameras[index] != null) {
						cameras[index].stopSpeaking(channelIndexes[index]);
					}
				}
				if (listening) {
					listening = false;
					speakerLayout.setEnabled(true);
					btnSpeaker.setEnabled(true);
					btnListen.setBackgroundResource(R.drawable.btn_popover_sound_n);
					txtListen.setText(getText(R.string.txt_listen_off));
					if (cameras[index] != null) {
						cameras[index].stopListening(channelIndexes[index]);
					}
				} else {
					listening = true;
					speakerLayout.setEnabled(true);
					btnSpeaker.setEnabled(true);
					btnListen.setBackgroundResource(R.drawable.btn_popover_sound_h);
					txtListen.setText(getText(R.string.txt_listen_on));
					if (cameras[index] != null) {
						cameras[index].startListening(channelIndexes[index], true);
					}
				}
			}
		});
		btnListen = (ImageButton) window.findViewById(R.id.btn_listen);
		// Same sequence as the listen row.
		btnListen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (speaking) {
					speaking = false;
					listenLayout.setEnabled(true);
					btnListen.setEnabled(true);
					btnSpeaker.setBackgroundResource(R.drawable.btn_popover_mic_n);
					txtSpeaker.setText(getText(R.string.txt_mic_off));
					if (cameras[index] != null) {
						cameras[index].stopSpeaking(channelIndexes[index]);
					}
				}
				if (listening) {
					listening = false;
					speakerLayout.setEnabled(true);
					btnListen.setBackgroundResource(R.drawable.btn_popover_sound_n);
					txtListen.setText(getText(R.string.txt_listen_off));
					if (cameras[index] != null) {
						cameras[index].stopListening(channelIndexes[index]);
					}
				} else {
					listening = true;
					speakerLayout.setEnabled(true);
					btnListen.setBackgroundResource(R.drawable.btn_popover_sound_h);
					txtListen.setText(getText(R.string.txt_listen_on));
					if (cameras[index] != null) {
						cameras[index].startListening(channelIndexes[index], true);
					}
				}
			}

		});

		removeLayout = (RelativeLayout) window.findViewById(R.id.removeLayout);
		removeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The settings dialog closes before the confirmation appears; its dismiss listener
				// stops any audio.
				if (settingDialog != null && settingDialog.isShowing()) {
					settingDialog.dismiss();
				}

				final CustomedAlertDialog dialog = new CustomedAlertDialog(getActivity(),
						getString(R.string.txt_remove_channel_really),
						getString(R.string.txt_lv_delete_channel_msg),
						getString(R.string.txt_logout_cancel),
						getString(R.string.txt_play_delete));
				dialog.setOnDialogButtonClickListener(new CustomedAlertDialog.OnDialogButtonClickLister() {
					@Override
					public void cancelClick(DialogInterface dialog) {
						dialog.dismiss();
					}

					@Override
					public void okClick(DialogInterface dialog) {
						dialog.dismiss();
						if (channels[index] != null) {
							// Favourite details are read from the shared preference files, not
							// from this slot's ChannelInfo; only the global MonitorIndex comes
							// from the slot.
							SharedPreferences loginPrefs = getActivity().getSharedPreferences("Login Email", Context.MODE_PRIVATE);
							String email = loginPrefs.getString("email", null);
							SharedPreferences prefs = getActivity().getSharedPreferences("channelinfo pref", Context.MODE_PRIVATE);
							String channelName = prefs.getString("name", getString(R.string.txt_device_name));
							boolean isFavorite = prefs.getBoolean("fav", false);
							int favId = prefs.getInt("favId", 0);

							if (isFavorite) {
								// Removal from the favourites runs in the background with email,
								// favourite id and global monitor index; the local removal below
								// goes ahead without waiting for it.
								new DeleteFavTask().execute(new String[] { email, String.valueOf(favId), String.valueOf(channels[index].MonitorIndex) });
							}

							final int channelIndex = channels[index].getChannelIndex();
							final String uid = channels[index].getUID();
							// Every entry with the same channel number and UID is removed; i--
							// re-checks the index that the removal shifted into, so adjacent
							// duplicates are all caught.
							for (int i = 0; i < MainActivity.mChannelList.size(); i++) {
								if (MainActivity.mChannelList.get(i).getChannelIndex() == channelIndex &&
										MainActivity.mChannelList.get(i).getUID().equalsIgnoreCase(uid))
									MainActivity.mChannelList.remove(i--);
							}
							// Order matters: deleteOneMonitor and the database call read
							// channels[index] before it is cleared, and resetMonitor acts only
							// once it is null.
							deleteOneMonitor(index);

							DatabaseManager databaseManager = new DatabaseManager(getActivity());
							databaseManager.removeChannelByUID(devices[index].UID, channels[index].getChannelIndex());

							channels[index] = null;
							// devices keeps its entry; clearing the channel and camera alone marks
							// the slot empty.
							cameras[index] = null;

							resetMonitor(index);

						}
					}
				});
				dialog.show();
			}
		});
	}

	/**
	 * Shows the empty-slot state: hides the video and controls and shows the add button. A filled
	 * slot is left untouched, and views not yet bound are skipped.
	 */
	private void resetMonitor(int i) {
		//reset single monitor
		if (channels[i] == null) {
			if (monitors[i] != null) {
				monitors[i].setVisibility(View.INVISIBLE);
			}
			if (channelNameViews[i] != null) {
				channelNameViews[i].setVisibility(View.GONE);
			}
			if (gcmCountViews[i] != null) {
				gcmCountViews[i].setVisibility(View.INVISIBLE);
			}
			if (settingButtons[i] != null) {
				settingButtons[i].setVisibility(View.INVISIBLE);
			}
			if (infoViews[i] != null) {
				infoViews[i].setVisibility(View.INVISIBLE);
			}
			if (addButtons[i] != null) {
				addButtons[i].setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Stops video for one slot and detaches its monitor; it does nothing unless both the channel
	 * and camera entries are set, and it leaves the slot arrays unchanged.
	 */
	public void deleteOneMonitor(int nDeleteMonitor) {
		if (channels[nDeleteMonitor] != null) {
			if (cameras[nDeleteMonitor] != null) {
				if (channels[nDeleteMonitor] != null) {
					cameras[nDeleteMonitor].stopShow(channels[nDeleteMonitor].getChannelIndex());
					Log.i(TAG, "deleteOneMonitor: stopshow(" + channels[nDeleteMonitor].getChannelIndex() + ")");
				}
				if (monitors[nDeleteMonitor] != null) {
					monitors[nDeleteMonitor].deattachCamera();
				}

				if (gcmCountViews[nDeleteMonitor] != null) {
					gcmCountViews[nDeleteMonitor].setVisibility(View.GONE);
				}
			}
		}
	}

	private void openLiveView(int index) {
		// With no network only a toast is shown; the live view still opens for a filled slot.
		boolean isConnected = MainActivity.isNetworkAvailable(getActivity());
		if (!isConnected) {
			Toast.makeText(getActivity(), getResources().getString(R.string.tips_check_failed), Toast.LENGTH_SHORT).show();
		}
		if (channels[index] != null) {
			// Clears the device's notification count and remembers the slot, so the following
			// stopMonitor uses stopShowWithoutIOCtrl for it.
			devices[index].n_gcm_count = 0;
			selectedIndex = index;
			Bundle bundle = new Bundle();
			bundle.putString("dev_uid", devices[index].UID);
			bundle.putString("dev_uuid", devices[index].UUID);
			bundle.putString("dev_nickname", devices[index].NickName);
			bundle.putString("conn_status", devices[index].Status);
			bundle.putString("view_acc", devices[index].View_Account);
			bundle.putString("view_pwd", devices[index].View_Password);
			bundle.putInt("camera_channel", channelIndexes[index]);
			// MonitorIndex here is the slot on this page, whereas openChooseChannel sends the
			// global index.
			bundle.putInt("MonitorIndex", index);
			bundle.putBoolean("mOpenMore", openMore);
			Log.i("testlog", "LiveView mOpenMore = " + openMore);

			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setClass(getActivity(), LiveViewActivity.class);
			// Started through the activity, so the result goes to the activity's onActivityResult
			// with this request code, not to the fragment.
			getActivity().startActivityForResult(intent, MainActivity.REQUEST_CODE_CAMERA_VIEW);
		}
	}

	/**
	 * Opens the event search for a filled, bound slot and resets its badge to 0.
	 */
	private void openEventSetting(int index) {
		if (channels[index] != null) {
			if (gcmCountViews[index] != null) {
				gcmCountViews[index].setText("0");
				Bundle bundle = new Bundle();
				bundle.putString("dev_uid", devices[index].UID);
				bundle.putBoolean("is_search", true);
				bundle.putBoolean("to_event", true);
				bundle.putInt("camera_channel", channelIndexes[index]);
				Calendar calendar = Calendar.getInstance();
				int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
				int nowMin = calendar.get(Calendar.MINUTE);
				int nowSec = calendar.get(Calendar.SECOND);
				// searchTime is now minus the time elapsed since midnight, the start of today in
				// local time with the current milliseconds kept. At 14:30:15, 52,215 s, that is
				// 52,215,000 ms, are subtracted.
				long tmpTime = nowHour * 3600 + nowMin * 60 + nowSec;
				tmpTime *= 1000;
				bundle.putLong("searchTime", calendar.getTimeInMillis() - tmpTime);
				Intent intent = new Intent(getActivity(), EventSettingActivity.class);
				intent.putExtras(bundle);
				getActivity().startActivityForResult(intent, MainActivity.REQUEST_CODE_EVENT);
			}
		}
	}

	/**
	 * Only an empty slot opens the channel chooser, which receives the global index: on page 2
	 * with 4 views, slot 3 sends 11.
	 */
	private void openChooseChannel(int index) {
		if (channels[index] == null) {
			Log.i("testlog", "addChannel: index=" + (pageIndex * viewCount + index));
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("MonitorIndex", pageIndex * viewCount + index);

			intent.putExtras(bundle);
			intent.setClass(getActivity(), ChooseChannelActivity.class);
			getActivity().startActivityForResult(intent, MainActivity.REQUEST_CODE_CHOOSE);
			getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	}

	/**
	 * Stops the video of every filled slot that has a camera and detaches its monitor. Slot
	 * selectedIndex uses stopShowWithoutIOCtrl and, if that returns true, sets
	 * MainActivity.mStartShowWithoutIOCtrl; the others use stopShow. Resetting selectedIndex
	 * limits that special case to the first pause after openLiveView.
	 */
	public void stopMonitor() {
		for (int i = 0; i < viewCount; i++) {
			if (i == selectedIndex && channels[i] != null && cameras[i] != null) {
				boolean bStartShow = cameras[i].stopShowWithoutIOCtrl(channelIndexes[i]);
				if (monitors[i] != null) {
					monitors[i].deattachCamera();
				}
				if (!MainActivity.mStartShowWithoutIOCtrl && bStartShow) {
					MainActivity.mStartShowWithoutIOCtrl = true;
				}
				Log.e(TAG, "onpause: stopWithout mnSelChannel=" + channelIndexes[i]);
			} else if (channels[i] != null && cameras[i] != null) {
				cameras[i].stopShow(channelIndexes[i]);
				if (monitors[i] != null) {
					monitors[i].deattachCamera();
				}
				Log.e(TAG, "onpause: stop mnSelChannel=" + channelIndexes[i]);
			}
		}
		selectedIndex = -1;
	}

	/**
	 * These IRegisterIOTCListener callbacks are all empty; the fragment registers with each camera
	 * in the constructor but reacts to none of its events.
	 */
	@Override
	public void receiveFrameData(Camera camera, int avChannel, int width, int height, boolean isIFrame) {

	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] data, int dataSize, int frameIndex, byte[] header, boolean isKeyFrame, int codecId) {

	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onLineNm, int frameCount, int incompleteFrameCount) {

	}

	@Override
	public void receiveSessionInfo(Camera camera, int status) {

	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int status) {

	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int type, byte[] data) {

	}

	@Override
	public void retStartChannel(Camera camera, int avChannel, int status) {

	}

	@Override
	public void retStartListen(Camera camera, int avChannel, Boolean flag) {

	}

	@Override
	public void debugSessionInfo(Camera camera, int status) {

	}

	@Override
	public void debugChannelInfo(Camera camera, int avChannel, int status) {

	}

	@Override
	public void debugIOCtrlData(Camera camera, int avChannel, int type, int length, byte[] data) {

	}

	/**
	 * Grid adapter whose item position is the slot index; the items come from GridItemFactory and
	 * reach the asymmetric layout through getItem, while binding uses only the position.
	 */
	class MonitorAdapter extends AGVRecyclerViewAdapter {
		private final List<DemoItem> items;

		MonitorAdapter(List<DemoItem> itemList) {
			this.items = itemList;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return newHolder(parent, viewType);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindMonitor((MonitorViewHolder) holder, position);
		}

		public MonitorViewHolder newHolder(ViewGroup parent, int viewType) {
			return new MonitorViewHolder(parent, viewType);
		}

		/**
		 * Publishes the holder's views into the slot arrays, then shows either live video or the
		 * add button. It first detaches the monitor previously stored for this position, since a
		 * rebind can bring a different holder.
		 */
		public void bindMonitor(final MonitorViewHolder holder, final int position) {
			if (monitors[position] != null) {
				monitors[position].deattachCamera();
			}
			channelNameViews[position] = holder.channelNameView;
			gcmCountViews[position] = holder.gcmCountView;
			settingButtons[position] = holder.settingButton;
			addButtons[position] = holder.placeButton;
			infoViews[position] = holder.hasInfoView;
			monitors[position] = holder.monitorView;
			holder.gcmCountView.setVisibility(View.INVISIBLE);

			// Only a slot with both a channel and a camera shows video; any other slot gets the
			// empty-slot views.
			if (channels[position] != null && cameras[position] != null) {
				holder.placeButton.setVisibility(View.GONE);
				holder.hasInfoView.setVisibility(View.VISIBLE);
				holder.channelNameView.setVisibility(View.GONE);
				holder.settingButton.setVisibility(View.VISIBLE);

				int channelIndex = channelIndexes[position];
				if (holder.monitorView != null) {
					holder.monitorView.setVisibility(View.VISIBLE);
					holder.monitorView.setPTZ(false);
					holder.monitorView.setMaxZoom(3.0f);
					holder.monitorView.mEnableDither = cameras[position].mEnableDither;
					holder.monitorView.attachCamera(cameras[position], channelIndex);
					// Unlike refreshMonitor, startShow runs on every bind, whether or not the
					// channel was already connected.
					if (!cameras[position].isChannelConnected(channelIndex)) {
						cameras[position].start(channelIndex, devices[position].View_Account, devices[position].View_Password);
					}
					cameras[position].startShow(channelIndex, true, true, false);
					holder.monitorView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openLiveView(position);
							Log.i(TAG, "软解 -- 点击前往LiveView：" + position);
						}
					});
					holder.monitorView.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							Log.i(TAG, "软解 -- onLongClick-" + position);
							// The long press records the drag source; the drop is handled by the
							// listener on rootView.
							dragFromIndex = position;
							Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
							// Pattern {0, 100} with repeat -1: vibrate at once for 100 ms, a
							// single time.
							vibrator.vibrate(new long[]{0, 100}, -1);
							ClipData.Item item = new ClipData.Item(dragLabel);
							ClipData dragData = new ClipData(dragLabel, new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, item);

							View.DragShadowBuilder shadow = new View.DragShadowBuilder(new View(getActivity()));
							holder.monitorView.startDrag(dragData, shadow, null, 0);
							return true;
						}
					});
				}
			} else {
				holder.placeButton.setVisibility(View.VISIBLE);
				holder.hasInfoView.setVisibility(View.GONE);
				// laid out though hidden: the drop rectangles are taken from slot 0's monitor
				holder.monitorView.setVisibility(View.INVISIBLE);
				holder.settingButton.setVisibility(View.GONE);
				holder.gcmCountView.setVisibility(View.GONE);
				holder.channelNameView.setVisibility(View.GONE);
			}

			// The add button listener is set for every slot, but openChooseChannel acts only on an
			// empty one.
			holder.placeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openChooseChannel(position);
					Log.i(TAG, "点击添加：" + position);
				}
			});

			// The audio format request is sent before the dialog opens.
			holder.settingButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					requestAudioFormat(position);
					showSettingDialog(position);
					Log.i(TAG, "点击设置：" + position);
				}
			});

			// Each bind replaces rootView's single drag listener; all are alike and read the
			// current fields, so the last one set handles drops.
			rootView.setOnDragListener(new View.OnDragListener() {
				@Override
				public boolean onDrag(View v, DragEvent event) {
					boolean ret = false;
					int action = event.getAction();
					switch (action) {
						case DragEvent.ACTION_DRAG_STARTED:
							// Returning true for DRAG_STARTED is what makes the system deliver the
							// later drop event to this view.
							ret = true;
							Log.i(TAG, "ACTION_DRAG_STARTED");
							break;
						case DragEvent.ACTION_DROP:
							Log.e(TAG, "ACTION_DROP");
							ret = true;
							if (!rectsInitialized) {
								initRects(); //record the monitor rects on the first drop
								rectsInitialized = true;
							}
							// The first slot other than the source whose rect contains the point
							// becomes the target; a drop on the source or outside every rect
							// changes nothing.
							for (int i = 0; i < viewCount; i++) {
								int left = rects[i].left;
								int right = rects[i].right;
								int top = rects[i].top;
								int bottom = rects[i].bottom;
								int x = (int) event.getX();
								int y = (int) event.getY();
								Log.i(TAG, "getX = " + x + ", getY = " + y + ", left = " + left + ", right = " + right + ", top = " + top + ", bottom = " + bottom + ", i = " + i);
								if (i != dragFromIndex && rects[i].contains(x, y)) {
									dragToIndex = i;
									Log.i(TAG, "contains, first=" + dragFromIndex + ", second=" + dragToIndex + ", i = " + i);
									swapChannels();
									break;
								}
							}
							break;
						case DragEvent.ACTION_DRAG_ENTERED:
							ret = true;
							break;
						case DragEvent.ACTION_DRAG_EXITED:
							Log.i(TAG, "ACTION_DRAG_EXITED");
							ret = true;
							break;
						case DragEvent.ACTION_DRAG_ENDED:
							ret = true;
							break;
						case DragEvent.ACTION_DRAG_LOCATION:
							ret = true;
							break;
					}
					return ret;
				}
			});
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public AsymmetricItem getItem(int position) {
			return items.get(position);
		}
	}

	/**
	 * Holds one cell's views inflated from item_monitor; viewType is not used.
	 */
	class MonitorViewHolder extends RecyclerView.ViewHolder {
		private final Monitor monitorView;
		private final ImageView hasInfoView;
		private final ImageButton placeButton;
		private final ImageButton settingButton;
		private final TextView gcmCountView;
		private final TextView channelNameView;

		MonitorViewHolder(ViewGroup parent, int viewType) {
			super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_monitor, parent, false));
			monitorView = (Monitor) itemView.findViewById(R.id.monitor);
			hasInfoView = (ImageView) itemView.findViewById(R.id.iv_has_info);
			placeButton = (ImageButton) itemView.findViewById(R.id.btn_monitor_place);
			settingButton = (ImageButton) itemView.findViewById(R.id.Settingbutton);
			gcmCountView = (TextView) itemView.findViewById(R.id.tv_gcm_count);
			channelNameView = (TextView) itemView.findViewById(R.id.channel_name);
		}
	}

	/**
	 * Shows the progress dialog on the handler's thread if it is not already showing; any
	 * exception is printed and dropped.
	 */
	public void openLoading() {
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						if (loading != null && !loading.isShowing()) {
							loading.setMessage(MyFragment.this.getString(R.string.txt_wait));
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
	 * Dismisses the progress dialog on the handler's thread only if it is showing; any exception
	 * is printed and dropped.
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

	/**
	 * Removes a favourite through VSaaS_JSON_API off the main thread, with the loading dialog
	 * shown before the call and closed once the result arrives.
	 */
	private class DeleteFavTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] params) {
			// execute is handed one String[], which in this raw varargs call becomes the params
			// array itself, so the cast holds; the entries are email, favourite id and monitor
			// index.
			return deleteFavorite((String[]) params);
		}

		@Override
		protected void onPostExecute(Object o) {
			showDeleteResult((String) o);
		}

		@Override
		protected void onPreExecute() {
			openLoading();
		}

		protected String deleteFavorite(String... params) {
			// String.valueOf turns a null email from the preferences into the text null.
			return VSaaS_JSON_API.FavoriteAPI_DelMonitor(String.valueOf(params[0]), String.valueOf(params[1]), String.valueOf(params[2]));
		}

		protected void showDeleteResult(String res) {
			closeLoading();
			Log.i(TAG, "DeleteFavMotiorTask: res=" + res);
			// A null response is reported as a network error; any other response is only logged.
			if (res == null) {
				CustomedAlertDialog dialog = new CustomedAlertDialog(getActivity(),
						null, getResources().getString(R.string.txt_network_error), getResources().getString(R.string.ok));
				dialog.show();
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
		}
	}

	/**
	 * Finds the holder for an adapter position among the attached children by its offset from the
	 * first visible position. It returns null when that position is before the first visible one
	 * or has no child, and the layout manager must be a LinearLayoutManager.
	 */
	public MonitorViewHolder getHolderView(RecyclerView recyclerView, int position) {
		RecyclerView.ViewHolder holder = null;
		if (recyclerView != null) {
			LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
			int firstVisible = layoutManager.findFirstVisibleItemPosition();
			if ((position - firstVisible) >= 0) {
				View childAt = recyclerView.getChildAt(position - firstVisible);
				if (childAt != null) {
					holder = recyclerView.getChildViewHolder(childAt);
				}
			}
		}
		return (MonitorViewHolder) holder;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.e(TAG, "[onDestroyView]");
		// Only rootView is dropped; because the instance is retained, the slot view arrays still
		// refer to the old views until the next bind replaces them.
		rootView = null;
	}
}
