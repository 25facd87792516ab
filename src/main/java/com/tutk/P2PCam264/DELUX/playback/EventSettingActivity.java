/*
 * Hosts three fragments in one container (a local media browser, an event list and a calendar) and
 * switches between them by hiding and showing them according to viewMode and eventMode. The local
 * side lists files stored under the external storage root, in a folder named by the device UID
 * with one "CH…" subfolder per channel. scanChannelDirs or the channel dialog picks the folders,
 * loadMediaFiles turns their files into MediaFile entries in the static mMediaFiles with the
 * larger time first, and loadThumbnails fills in video frames on a worker thread. mSelectList is a
 * static list of selection flags kept index-aligned with mMediaFiles, and the edit bar's share and
 * delete actions read both lists by the same index. Device and channel choices come from dialogs
 * built over MainActivity's shared device, camera and channel-name lists.
 */
package com.tutk.P2PCam264.DELUX.playback;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.P2PCam264.DELUX.MainActivity;
import com.tutk.P2PCam264.object.ChannelName;
import com.tutk.P2PCam264.object.DeviceInfo;
import com.tutk.P2PCam264.object.MediaFile;
import com.tutk.P2PCam264.object.MyCamera;
import com.tutk.P2PCam264.receiver.BaseActivity;
import com.tutk.dialog.CustomedAlertDialog;
import com.tutk.utils.DensityUtil;
import com.tutk.utils.ShareFileUtil;
import com.wwm.nightowlx.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Also receives IUpdateSelectFile callbacks, through which a fragment reports how many files are
 * selected so the edit bar's counter can be updated.
 */
public class EventSettingActivity extends BaseActivity implements View.OnClickListener, IUpdateSelectFile {

    public static final int REQUEST_CODE_EVENT = 14;

    public static final int REQUEST_CODE_LOCAL_PHOTO = 10;
    public static final int REQUEST_CODE_LOCAL_VIDEO = 11;
    public static final int RESULT_CODE_LOCAL_PHOTO = 12;
    public static final int RESULT_CODE_LOCAL_VIDEO = 13;


    /**
     * View Mode
     */
    ViewMode viewMode = ViewMode.Event;

    /**
     * 返回
     */
    private ImageView backButton;
    /**
     * 事件
     */
    private Button eventButton;
    /**
     * 查看
     */
    private Button cameraButton;
    /**
     * 事件下划线1
     */
    private ImageView eventLine1;
    /**
     * 查看下划线2
     */
    private ImageView eventLine2;

    private LinearLayout toolLayout;
    private RelativeLayout editLayout;
    private RelativeLayout downloadLayout;
    private TextView selectedText;

    private Resources resources;

    /**
     * Control Fragment manager
     */
    private FragmentManager fragmentManager;

    /**
     * Taken from the "searchTime" extra in onCreate; Bundle.getLong gives 0 when the extra is
     * absent.
     */
    public long searchTime;

    /**
     * Shared by the channel and device dialogs; each call that opens a dialog replaces it. The
     * button listeners read this field when clicked, so they act on whichever dialog was built
     * last.
     */
    private android.app.AlertDialog dialog;

    /**
     * Static, so it outlives a single activity instance; onDestroy clears it. Entry i here belongs
     * with flag i in mSelectList.
     */
    public static ArrayList<MediaFile> mMediaFiles = new ArrayList<>();

    /**
     * Index into MainActivity.DeviceList of the device chosen for event search; the device dialog
     * marks and updates it when isLocal is false.
     */
    public int eventPos;
    /**
     * Index into MainActivity.DeviceList of the device whose local files are shown; btn_cam
     * reloads this device after the first switch.
     */
    public int localPos;


    /**
     * Re-read from localFragment.mAdapter before every notify, because the fragment may not have
     * created its adapter yet.
     */
    CameraLocalFragment.GridAdapter localAdapter;
    /**
     * One flag per entry of mMediaFiles, at the same index; loadMediaFiles rebuilds both lists
     * together and hideEditView resets every flag to false.
     */
    public static ArrayList<Boolean> mSelectList = new ArrayList<>();
    /**
     * 本地相关属性
     */
    private String localRootPath;
    /**
     * Absolute path of the current device's folder, set by scanChannelDirs; loadMediaFiles and the
     * channel dialog build channel folder paths from it, so it is null until a device has been
     * scanned.
     */
    private String deviceDirPath;
    /**
     * Sorted channel folder names whose files loadMediaFiles reads; the delete action reuses it to
     * reload after removing files.
     */
    private ArrayList<String> channelDirNames = new ArrayList<>();

    /**
     * Display names for the channel dialog rows; channelFolderNames and mSelectChList hold the
     * folder name and the checked flag for the same row index.
     */
    private ArrayList<String> channelNames = new ArrayList<>();
    private ArrayList<String> channelFolderNames = new ArrayList<>();
    public ArrayList<Boolean> mSelectChList = new ArrayList<>();

    /**
     * True until the local tab is opened for the first time; that first visit asks for a device
     * through the dialog instead of reloading localPos.
     */
    private boolean firstCameraSwitch = true;
    public MyCamera mCamera;
    public DeviceInfo mDevice;
    public boolean is_search = false;
    /**
     * Channel from the "camera_channel" extra, or -1 when it is absent.
     */
    public int channel = -1;
    /**
     * When true, the back button finishes at once instead of first returning to the calendar.
     */
    private boolean leftBack = false;
    /**
     * Position of the launching device in MainActivity.DeviceList, passed to the calendar
     * fragment; it stays 0 when no UID matches.
     */
    private int deviceIndex;
    /**
     * 是否是查看按钮
     */
    public boolean isLocal;
    /**
     * Fragment控件
     */
    private CameraLocalFragment localFragment;
    private CameraEventFragment eventFragment;
    private android.app.Fragment calendarFragment;


    public static enum ViewMode {
        Event,
        Local
    }

    /**
     * 查看视图的模式
     */
    public static enum RollViewMode {
        List,
        Tile
    }

    /**
     * 事件模式
     *
     * <li> Calendar:日历
     *
     * Event:事件
     */
    public static enum EventMode {
        Calendar,
        Event
    }

    /**
     * 事件视图的模式
     * <p>
     * <li>List
     * <li>Tile
     */
    public static enum EventViewMode {
        List,
        Tile
    }


    /**
     * 事件模式
     */
    EventMode eventMode = EventMode.Calendar;

    /*事件视图模式*/
    EventViewMode eventViewMode = EventViewMode.List;

    /**
     * 本地模式
     */
    RollViewMode rollViewMode = RollViewMode.List;


    /**
     * Sorts media files by time (then channel)
     */
    class MediaFileComparator implements Comparator {

        /**
         * The raw Comparator makes this cast every argument, so sorting a list that holds anything
         * other than MediaFile throws ClassCastException.
         */
        @Override
        public int compare(Object o1, Object o2) {
            return compareByTime((MediaFile) o1, (MediaFile) o2);
        }

        /**
         * Gives -1, 0 or 1, with larger times ordered first. For example, lhs time 100 and rhs
         * time 200 give a difference of 100, so the result is 1 and lhs sorts after rhs.
         */
        public int compareByTime(MediaFile lhs, MediaFile rhs) {
            long difference = rhs.getTime() - lhs.getTime();
            if (difference == 0l) {
                // When the times are equal, the lower channel id comes first, and equal channel ids
                // compare as equal.
                difference = lhs.getChannelId() - rhs.getChannelId();
            }
            // Only the sign of the long difference is returned; casting the long itself to int
            // could change its sign for large gaps.
            int result = 0;
            if (difference != 0) {
                result = (difference > 0 ? 1 : -1);
            }
            return result;
        }
    }

    /**
     * Wires every button to this activity's onClick, reads the launch extras, finds the device and
     * camera and adds the three fragments before choosing which one to show.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);

        backButton = (ImageView) findViewById(R.id.iv_event_back);
        backButton.setOnClickListener(this);
        eventButton = (Button) findViewById(R.id.btn_event);
        eventButton.setOnClickListener(this);
        cameraButton = (Button) findViewById(R.id.btn_cam);
        cameraButton.setOnClickListener(this);
        eventLine1 = (ImageView) findViewById(R.id.iv_event_line_1);
        eventLine2 = (ImageView) findViewById(R.id.iv_event_line_2);
        eventLine1.setVisibility(View.VISIBLE);
        eventLine2.setVisibility(View.INVISIBLE);

        toolLayout = (LinearLayout) findViewById(R.id.toolLayout);
        editLayout = (RelativeLayout) findViewById(R.id.layout_edit);
        downloadLayout = (RelativeLayout) findViewById(R.id.layout_download);

        ImageButton btn_live = (ImageButton) findViewById(R.id.btn_live);
        btn_live.setOnClickListener(this);
        ImageButton btn_events = (ImageButton) findViewById(R.id.btn_events);
        btn_events.setOnClickListener(this);
        ImageButton btn_alerts = (ImageButton) findViewById(R.id.btn_alerts);
        btn_alerts.setOnClickListener(this);
        RelativeLayout liveLayout = (RelativeLayout) findViewById(R.id.liveLayout);
        liveLayout.setOnClickListener(this);
        RelativeLayout eventLayout = (RelativeLayout) findViewById(R.id.eventLayout);
        eventLayout.setOnClickListener(this);
        RelativeLayout alertLayout = (RelativeLayout) findViewById(R.id.alertLayout);
        alertLayout.setOnClickListener(this);

        ImageButton download = (ImageButton) findViewById(R.id.btn_download);
        download.setOnClickListener(this);
        ImageButton share = (ImageButton) findViewById(R.id.btn_share);
        share.setOnClickListener(this);
        ImageButton delete = (ImageButton) findViewById(R.id.btn_delete);
        delete.setOnClickListener(this);
        selectedText = (TextView) findViewById(R.id.tv_selected);

        // When "to_event" is set, the event list is shown first instead of the calendar.
        boolean toEvent = false;
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            String uid = bundle.getString("dev_uid");
            channel = bundle.getInt("camera_channel", -1);
            is_search = bundle.getBoolean("is_search");
            toEvent = bundle.getBoolean("to_event");
            searchTime = bundle.getLong("searchTime");
            leftBack = bundle.getBoolean("leftback");

            // Case-insensitive UID match; if the UID is missing or matches nothing, mDevice and
            // mCamera stay null.
            for(int i = 0; i < MainActivity.DeviceList.size(); i++) {
                DeviceInfo info = MainActivity.DeviceList.get(i);
                if (info.UID.equalsIgnoreCase(uid)) {
                    deviceIndex = i;
                    mDevice = info;
                    // Indexes CameraList with the DeviceList position, which relies on the two
                    // lists being in the same order.
                    mCamera = MainActivity.CameraList.get(i);
                    break;
                }
            }
        }

        resources = getResources();
        // Device folders are looked up directly under this root, named by device UID.
        localRootPath = Environment.getExternalStorageDirectory().getAbsolutePath();

        localFragment = new CameraLocalFragment(rollViewMode,this);
        calendarFragment = new CameraCalendarFragment(this,deviceIndex);
        eventFragment = new CameraEventFragment(this,RollViewMode.List);

        fragmentManager = getFragmentManager();
        // All three fragments are added once and afterwards only hidden or shown, so each keeps
        // its state while switching tabs.
        fragmentManager.beginTransaction()
                .add(R.id.layout_container, localFragment)
                .add(R.id.layout_container, eventFragment)
                .add(R.id.layout_container, calendarFragment).commit();


        if (toEvent) {
            eventMode = EventMode.Event;
        }
        // viewMode always starts as Event here, so the calendar or the event list is what appears
        // first.
        if (viewMode == ViewMode.Event) {
            if (eventMode == EventMode.Calendar) {
                fragmentManager.beginTransaction().hide(localFragment).hide(eventFragment).show(calendarFragment).commit();
            } else {
                fragmentManager.beginTransaction().hide(localFragment).hide(calendarFragment).show(eventFragment).commit();
            }
        } else {
            fragmentManager.beginTransaction().hide(eventFragment).hide(calendarFragment).show(localFragment).commit();
        }
    }


    /**
     * Called by a fragment with the current selection count; for example, 3 shows "3 Selected".
     */
    @Override
    public void selectedFileCount(int sum) {
        Log.i("testlog", "[seceltedFileCount]-sum = " + sum);
        selectedText.setText(sum + " Selected");
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The media list and the selection flags are static, so they are emptied here to keep the next
     * instance from seeing stale entries.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMediaFiles.clear();
        mSelectList.clear();
    }

    /**
     * Show event list
     */
    public void toShowEvent(boolean singleDevice, int pos, int searchType, int year, int month, int day, String week, boolean useTimeOfDay) {
        // Setting eventMode makes the back button return to the calendar instead of finishing.
        eventMode = EventMode.Event;
        fragmentManager.beginTransaction().hide(calendarFragment).hide(localFragment).show(eventFragment).commit();
        // The search arguments go unchanged to the event fragment, which performs the actual
        // search.
        eventFragment.refreshView(singleDevice, pos, searchType, year, month, day, week, useTimeOfDay);
    }

    /**
     * Show calendar view
     */
    public void toShowCalendar() {
        // Only switches the visible fragment; the event list keeps its last results for the next
        // toShowEvent.
        eventMode = EventMode.Calendar;
        fragmentManager.beginTransaction().show(calendarFragment).hide(localFragment).hide(eventFragment).commit();
    }

    /**
     * 选择通道并显示
     */
    public void selectChannels() {
        // The dialog only opens with a camera whose getDeviceType(0) is false. The channel lists
        // are rebuilt from scratch on each call, so every row starts unchecked.
        if (mCamera != null  && !mCamera.getDeviceType(0)){
            channelNames.clear();
            mSelectChList.clear();
            channelFolderNames.clear();
            for (int i = 0; i < MainActivity.AllChannelArrayList.size(); i++) {
                if (this.mCamera.getUID().equals(MainActivity.AllChannelArrayList.get(i).devUid)) {
                    ArrayList<ChannelName> mChannelNameList = MainActivity.AllChannelArrayList.get(i).mChannelNameList;
                    // Configured names map to folders by position: the first name uses "CH1", the
                    // second "CH2" and so on.
                    if (mChannelNameList.size() > 0) {
                        for (int index = 0; index < mChannelNameList.size(); index++) {
                            channelNames.add(mChannelNameList.get(index).channelName);
                            channelFolderNames.add("CH" + (index + 1));
                            mSelectChList.add(false);
                        }
                    } else {
                        // Without configured names, each supported stream becomes a row named
                        // after its channel index plus one; for example, channel 0 gives "CH1" for
                        // both the label and the folder.
                        for (AVIOCTRLDEFs.SStreamDef streamDef : this.mCamera.getSupportedStream()) {
                            channelNames.add("CH" + (streamDef.channel + 1));
                            channelFolderNames.add("CH" + (streamDef.channel + 1));
                            mSelectChList.add(false);
                        }
                    }
                    break;
                }
            }
            dialog = new android.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.HoloAlertDialog)).create();
            LayoutInflater inflater = dialog.getLayoutInflater();
            View view = inflater.inflate(R.layout.view_dlg_select_channel, null);
            dialog.setView(view);
            TextView tvTitle = (TextView) view.findViewById(R.id.txt_title);
            ListView listView = (ListView) view.findViewById(R.id.listView);
            Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
            Button btnOK = (Button) view.findViewById(R.id.btn_ok);
            tvTitle.setText(getString(R.string.txt_select_ch));
            // Cancel clears every checked flag so the next opening starts empty; the shown media
            // list is left as it was.
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        for (int i=0; i<mSelectChList.size();i++){
                            mSelectChList.set(i,false);
                        }
                    }
                }
            });
            // OK turns the checked rows into folder names and reloads the media list from those
            // folders only.
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();

                    //通道处理
                    channelDirNames.clear();
                    for (int index = 0; index < mSelectChList.size(); index++) {
                        if (mSelectChList.get(index)) {
                            String channelFolderName = channelFolderNames.get(index);
                            File channelFolder = new File(deviceDirPath + File.separator +  channelFolderName);
                            // A checked channel with no folder on disk is skipped, so it adds no
                            // files.
                            if (channelFolder.isDirectory()) {
                                channelDirNames.add(channelFolder.getName());
                            }
                        }
                    }
                    // Sorted in String order (CH1, CH10, CH2). loadMediaFiles depends on this
                    // order matching the order of the paths it sorts.
                    Collections.sort(channelDirNames);
                    loadMediaFiles(channelDirNames);
                    if(localFragment != null){
                        localFragment.refreshView(EventSettingActivity.this.mCamera.getDeviceType(0));
                    }
                }
            });
            ChannelSelectAdapter adapter = new ChannelSelectAdapter(inflater);
            listView.setAdapter(adapter);
            sizeChannelList(listView);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Sets the list's height to fit its rows, up to 10 rows, measured from the first row. For
     * example, 12 channels with 48px rows give 480px. If there are no rows, getView(0) returns
     * null and the size is left as it is.
     */
    private void sizeChannelList(ListView listview){
        ChannelSelectAdapter listAdapter = (ChannelSelectAdapter) listview.getAdapter();

        if (listAdapter != null) {
            View listItem = listAdapter.getView(0, null, listview);
            if (listItem != null) {
                listItem.measure(0,0);
                int childHeight = listItem.getMeasuredHeight();
                int numVisible = listAdapter.getCount();
                LinearLayout.LayoutParams params = null;
                // The two branches cover every count, so params is always set before the margins
                // are applied.
                if(numVisible <= 10){
                    params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, childHeight*numVisible);
                }else if(numVisible > 10) {
                    params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, childHeight*10);
                }
                params.topMargin = DensityUtil.dp2px(this,16);
                params.leftMargin = DensityUtil.dp2px(this,16);
                listview.setLayoutParams(params);
            }
        }
    }

    /**
     * Switches the local tab to another device: it finds the camera by UID, rescans that device's
     * channel folders and loads every channel. If no camera matches, mCamera keeps its earlier
     * value.
     */
    public void selectDevice(int position){
        mDevice = MainActivity.DeviceList.get(position);
        for (MyCamera camera : MainActivity.CameraList) {
            if (camera.getUID().equalsIgnoreCase(mDevice.UID)) {
                mCamera = camera;
                break;
            }
        }

        scanChannelDirs();
        loadMediaFiles(channelDirNames);
        if(localFragment != null){
            if(mCamera != null){
                localFragment.refreshView(mCamera.getDeviceType(0));
            }
        }
    }

    /**
     * Points the event fragment at the chosen device and starts a new event search there, using
     * eventPos as the fragment's position.
     */
    public void selectDeviceFromSearch(int position) {

        mDevice = MainActivity.DeviceList.get(position);
        for (MyCamera camera : MainActivity.CameraList) {
            if (camera.getUID().equalsIgnoreCase(mDevice.UID)) {
                mCamera = camera;
                break;
            }
        }


        if (eventFragment != null) {
            eventFragment.mCamera = mCamera;
            eventFragment.mDevice = mDevice;
            eventFragment.pos = eventPos;
            eventFragment.searchEvent(mCamera.getDeviceType(0));
        }
    }

    /**
     * 选择设备
     */
    public void selectDeviceDialog() {
        dialog = new android.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.HoloAlertDialog)).create();
        LayoutInflater inflater = dialog.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.view_dlg_select_device, null);
        dialog.setView(dialogView);

        TextView tvTitle = (TextView) dialogView.findViewById(R.id.txt_title);
        ListView listView = (ListView) dialogView.findViewById(R.id.listView);
        Button btnCancel = (Button) dialogView.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        DeviceSelectAdapter adapter = new DeviceSelectAdapter(dialog);
        listView.setAdapter(adapter);
        sizeDeviceList(listView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Sizes the device list the same way as sizeChannelList: first-row height times the row count,
     * capped at 10 rows, with 16dp top and left margins.
     */
    private void sizeDeviceList(ListView listview){
        DeviceSelectAdapter listAdapter = (DeviceSelectAdapter) listview.getAdapter();

        if (listAdapter != null) {
            View listItem = listAdapter.getView(0, null, listview);
            if (listItem != null) {
                listItem.measure(0,0);
                int childHeight = listItem.getMeasuredHeight();
                int numVisible = listAdapter.getCount();
                LinearLayout.LayoutParams params = null;
                if(numVisible <= 10){
                  params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, childHeight*numVisible);
                }else if(numVisible > 10) {
                  params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, childHeight*10);
                }
                params.topMargin = DensityUtil.dp2px(this,16);
                params.leftMargin = DensityUtil.dp2px(this,16);
                listview.setLayoutParams(params);
            }
        }
    }

    /**
     * 显示编辑视图
     */
    public void showEditView() {
        editLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_show));
        editLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏编辑视图
     */
    public void hideEditView() {
        for (int i = 0; i < mSelectList.size(); i++) {
            mSelectList.set(i, false);
        }
        selectedText.setText(getString(R.string.txt_playback_selected_tips));
        editLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_hide));
        editLayout.setVisibility(View.GONE);
    }

    /**
     * 显示下载视图
     */
    public void showDownloadView() {
        downloadLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_show));
        downloadLayout.setVisibility(View.VISIBLE);

    }

    /**
     * 隐藏下载视图
     */
    public void hideDownloadView() {
        downloadLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_hide));
        downloadLayout.setVisibility(View.GONE);
    }

    /**
     * 扫描通道
     */
    private void scanChannelDirs(){
        channelDirNames.clear();
        File deviceDir = new File(localRootPath + File.separator + mDevice.UID);
        deviceDirPath = deviceDir.getAbsolutePath();
        File[] channelDirs = deviceDir.listFiles();
        if(channelDirs != null){
            for (int index = 0; index < channelDirs.length; index++){
                File channel = channelDirs[index];
                if(channel.isDirectory() && channel.getName().startsWith("CH")){
                    channelDirNames.add(channel.getName());
                }
            }
            Collections.sort(channelDirNames);
        }
    }

    /**
     * 加载媒体文件
     */
    private void loadMediaFiles(ArrayList<String> channelNames) {
        mMediaFiles.clear();
        mSelectList.clear();

        // fileList and channelNameList are parallel: entry j of each describes the same file.
        ArrayList<String> fileList = new ArrayList<>();
        ArrayList<StringBuffer> channelNameList = new ArrayList<>();
        for (int i=0; i<channelNames.size(); i++){
            String channelName = channelNames.get(i);
            File channelFile = new File(deviceDirPath + File.separator + channelName);
            String[] fileNames = channelFile.list();
            if(fileNames != null){
                for (int n=0; n<fileNames.length; n++){
                    fileList.add(channelFile.getAbsolutePath() + File.separator + fileNames[n]);
                    channelNameList.add(new StringBuffer(channelNames.get(i)));
                }
            }
        }

        // Sorting paths keeps them aligned with channelNameList only because the channel names
        // arrive sorted and every path starts with its folder. With folders like CH1, CH2 and
        // CH10, files move only within their own channel's run.
        Collections.sort(fileList);
        // Rewrites the StringBuffers in place, so each file's channel label becomes the configured
        // name where one exists.
        replaceChannelNames(channelNameList);
        for (int j=0; j<fileList.size(); j++){
            String filePath = fileList.get(j);
            MediaFile mediaFile = new MediaFile();
            mediaFile.setChannel(channelNameList.get(j).toString());
            mediaFile.setPath(filePath);

            // The last part is the file name and the one before it is the channel folder.
            String[] pathParts = filePath.split(File.separator);
            if(pathParts != null && pathParts.length > 0){
                mediaFile.setName(pathParts[pathParts.length - 1]);
                // Requires the folder name after "CH" to be an integer; for example, "CH3" gives
                // channel id 3. Any other name throws NumberFormatException out of this method.
                int channelId = Integer.valueOf(pathParts[pathParts.length - 2].substring(2));
                // The time is the file name with underscores removed, cut to its first 14
                // characters. For example, "12345678_901234x.jpg" becomes "12345678901234". A
                // shorter or non-numeric result throws.
                String timeDigits = pathParts[pathParts.length - 1];
                if(timeDigits.contains("_")){
                    timeDigits = timeDigits.replace("_","");
                }
                timeDigits = timeDigits.substring(0,14);
                long time = Long.valueOf(timeDigits);

                mediaFile.setChannelId(channelId);
                mediaFile.setTime(time);
            }
            mediaFile.setDeviceName(mDevice.NickName);
            // jpg gives type 0 (photo) and mp4 gives type 1 (video); other endings leave the type
            // as MediaFile sets it.
            if (filePath.endsWith("jpg")) {
                mediaFile.setType(0);
            } else if (filePath.endsWith("mp4")) {
                mediaFile.setType(1);
            }
            // A "SNAP.jpg" file is the stored thumbnail of a video. It is left out of both lists
            // together, so they keep the same length.
            if (!filePath.endsWith("SNAP.jpg")) {
                mMediaFiles.add(mediaFile);
                mSelectList.add(false);
            }
        }
        // Larger time values first, with ties ordered by channel id.
        Collections.sort(mMediaFiles, new MediaFileComparator());
        localAdapter = localFragment.mAdapter;
        if (localAdapter != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    localAdapter.notifyDataSetChanged();
                }
            });
        }
        // Runs after the list is in place; the adapter is notified again once the images are
        // ready.
        loadThumbnails();
    }

    /**
     * 加载视频缩略图
     */
    private void loadThumbnails(){
        // The thread walks its own copy of the list, because the UI thread clears and refills
        // mMediaFiles (after a delete, or for another device) while thumbnails may still be loading.
        final ArrayList<MediaFile> files = new ArrayList<>(mMediaFiles);
        // Works through the copied list in order and notifies the adapter once at the end, not
        // after each file.
        new Thread() {
            @Override
            public void run() {
                for (int j = 0; j < files.size(); j++) {
                    MediaFile file = files.get(j);
                    String filePath = file.getPath();
                    // Only videos get an image here; photos keep what MediaFile already holds.
                    if (filePath.endsWith("mp4")) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Decodes the thumbnail at reduced size to save memory; the decoder may
                        // round this factor down to a power of two.
                        options.inSampleSize = 6;
                        // A video's stored thumbnail sits beside it: "x.mp4" becomes "xSNAP.jpg".
                        String imgPath = file.getPath().replace(".mp4", "SNAP.jpg");
                        Bitmap mImage = BitmapFactory
                                .decodeFile(imgPath, options);
                        // Without a stored thumbnail, the frame and the duration are read from the
                        // video itself.
                        if (mImage == null) {
                            // Each video has its own retriever, which only this thread uses and releases.
                            MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
                            try {
                                ParcelFileDescriptor pfd = ParcelFileDescriptor
                                        .open(new File(file.getPath()),
                                                ParcelFileDescriptor.MODE_READ_ONLY);
                                metadataRetriever.setDataSource(pfd
                                        .getFileDescriptor());
                                // The duration is in milliseconds and is formatted as minutes and
                                // seconds, whole hours kept in the minutes: 75000 gives "01:15" and
                                // 3725000 gives "62:05".
                                long seconds = Long.parseLong(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
                                file.setDuration(String.format("%02d:%02d", seconds / 60, seconds % 60));
                                // With no argument, getFrameAtTime returns a frame the retriever
                                // chooses.
                                mImage = metadataRetriever.getFrameAtTime();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            } finally {
                                try { metadataRetriever.release(); } catch (Exception e) { e.printStackTrace(); }
                            }
                        }
                        // Duration is only set on the retriever path; a video with a SNAP.jpg
                        // keeps its existing duration.
                        file.setImage(mImage);
                    }
                }

                localAdapter = localFragment.mAdapter;
                if (localAdapter != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            localAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * 替换通道名称
     */
    private void replaceChannelNames(ArrayList<StringBuffer> nameList){
        Log.i("TAG", "=====================setChannelName");
        if(mCamera != null){
            Log.i("TAG", "=====================mCamera" + mCamera.getUID());
        }

        // Only the first entry whose devUid equals the camera's UID is used; the search stops
        // there.
        for (int j=0; j<MainActivity.AllChannelArrayList.size(); j++){
            if(mCamera != null && mCamera.getUID().equals(MainActivity.AllChannelArrayList.get(j).devUid)){
                ArrayList<ChannelName> nameArrayList = MainActivity.AllChannelArrayList.get(j).mChannelNameList;
                Log.i("TAG", "=====================nameArrayList==" + nameArrayList.size());
                Log.i("TAG", "=====================channelNameList==" + nameList.size());
                for (int i=0; i<nameList.size(); i++){
                    StringBuffer str = nameList.get(i);
                    if("CH1".equals(str.toString()) && nameArrayList.size() > 0){
                        str.replace(0, str.length(), nameArrayList.get(0).channelName);
                    }else if("CH2".equals(str.toString()) && nameArrayList.size() > 1){
                        str.replace(0, str.length(), nameArrayList.get(1).channelName);
                    }else if("CH3".equals(str.toString()) && nameArrayList.size() > 2){
                        str.replace(0, str.length(), nameArrayList.get(2).channelName);
                    }else if("CH4".equals(str.toString()) && nameArrayList.size() > 3){
                        str.replace(0, str.length(), nameArrayList.get(3).channelName);
                    }else if("CH5".equals(str.toString()) && nameArrayList.size() > 4){
                        str.replace(0, str.length(), nameArrayList.get(4).channelName);
                    }else if("CH6".equals(str.toString()) && nameArrayList.size() > 5){
                        str.replace(0, str.length(), nameArrayList.get(5).channelName);
                    }else if("CH7".equals(str.toString()) && nameArrayList.size() > 6){
                        str.replace(0, str.length(), nameArrayList.get(6).channelName);
                    }else if("CH8".equals(str.toString()) && nameArrayList.size() > 7){
                        str.replace(0, str.length(), nameArrayList.get(7).channelName);
                    }else if("CH9".equals(str.toString()) && nameArrayList.size() > 8){
                        str.replace(0, str.length(), nameArrayList.get(8).channelName);
                    }else if("CH10".equals(str.toString()) && nameArrayList.size() > 9){
                        str.replace(0, str.length(), nameArrayList.get(9).channelName);
                    }else if("CH11".equals(str.toString()) && nameArrayList.size() > 10){
                        str.replace(0, str.length(), nameArrayList.get(10).channelName);
                    }else if("CH12".equals(str.toString()) && nameArrayList.size() > 11){
                        str.replace(0, str.length(), nameArrayList.get(11).channelName);
                    }else if("CH13".equals(str.toString()) && nameArrayList.size() > 12){
                        str.replace(0, str.length(), nameArrayList.get(12).channelName);
                    }else if("CH14".equals(str.toString()) && nameArrayList.size() > 13){
                        str.replace(0, str.length(), nameArrayList.get(13).channelName);
                    }else if("CH15".equals(str.toString()) && nameArrayList.size() > 14){
                        str.replace(0, str.length(), nameArrayList.get(14).channelName);
                    }else if("CH16".equals(str.toString()) && nameArrayList.size() > 15){
                        str.replace(0, str.length(), nameArrayList.get(15).channelName);
                    }
                }
                break;
            }
        }
    }

    /**
     * 删除媒体文件
     */
    private void deleteMediaFile(int position) {
        MediaFile mediaFile = mMediaFiles.get(position);
        File file = new File(mediaFile.getPath());
        if(file.exists()){
            file.delete();
            String path = file.getAbsolutePath();
            if(path.endsWith(".mp4")){
                path = path.replace(".mp4", "SNAP.jpg");
                File snapFile = new File(path);
                if(snapFile.exists()){
                    snapFile.delete();
                }
            }
        }
    }

    /**
     * 单个分享
     */
    public void shareSingle(){
        int type = 0;
        MediaFile mediaFile = null;
        for (int index=0; index<mSelectList.size(); index++){
            if(mSelectList.get(index)){
                mediaFile = mMediaFiles.get(index);
                break;
            }
        }
        if(mediaFile != null){
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            if(mediaFile.getType() == 0){
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "share photo");
            }else{
                type = 1;
                shareIntent.setType("video/*");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "share video");
            }
            shareIntent.putExtra(Intent.EXTRA_TEXT, "share");
            shareIntent.putExtra(Intent.EXTRA_TITLE, "Share");
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, ShareFileUtil.getContentUri(this, new File(mediaFile.getPath()), type));
            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mediaFile.getPath())));
            }
            startActivity(Intent.createChooser(shareIntent, getString(com.tutk.IOTC.R.string.app_name)));
        }
    }

    /**
     * 多个分享
     */
    private void shareMultiple(int type){
        ArrayList<Uri> uris = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            for (int i=0; i<mSelectList.size(); i++){
                if(mSelectList.get(i)){
                    uris.add(ShareFileUtil.getContentUri(this, new File(mMediaFiles.get(i).getPath()), type));
                }
            }
        } else {
            for (int i=0; i<mSelectList.size(); i++){
                if(mSelectList.get(i)){
                    uris.add(Uri.fromFile(new File(mMediaFiles.get(i).getPath())));
                }
            }
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        if(type == 0){
            intent.setType("image/*");
        }else{
            intent.setType("video/*");
        }
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.putExtra(Intent.EXTRA_SUBJECT, "share photos");
        intent.putExtra(Intent.EXTRA_TEXT, "share photos");
        intent.putExtra(Intent.EXTRA_TITLE, "Share");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent,getString(com.tutk.IOTC.R.string.app_name)));
    }

    /**
     * Dispatches the tabs, the bottom navigation and the edit bar's share, download and delete
     * buttons.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            /**
             * Back to previous page
             */
            case R.id.iv_event_back:
                // With leftBack set, back finishes at once. Otherwise the calendar is the last
                // stop: from the event list or the local tab, back first returns to the calendar,
                // and only from the calendar does it finish.
                if(leftBack){
                    finish();
                } else{
                    if (viewMode == ViewMode.Event) {
                        if (eventMode == EventMode.Calendar) {
                            finish();
                        } else {
                            resetToCalendar();
                        }
                    } else {
                        resetToCalendar();
                    }
                }

                break;

            /**
             * Event page
             */
            case R.id.btn_event:
                // Leaves the local fragment's edit mode before switching tabs.
                if(localFragment.mEdit){
                    localFragment.updateView();
                }
                if (viewMode == ViewMode.Local) {
                    viewMode = ViewMode.Event;
                    eventButton.setTextColor(resources.getColor(R.color.white));
                    cameraButton.setTextColor(resources.getColor(R.color.color_disable_white));
                    eventLine1.setVisibility(View.VISIBLE);
                    eventLine2.setVisibility(View.INVISIBLE);

                    if (eventMode == EventMode.Event) {
                        fragmentManager.beginTransaction().show(eventFragment).hide(localFragment).hide(calendarFragment).commit();
                    } else if (eventMode == EventMode.Calendar) {
                        fragmentManager.beginTransaction().hide(eventFragment).hide(localFragment).show(calendarFragment).commit();
                    }
                }

                break;

            /**
             * SD Card page
             */
            case R.id.btn_cam:
                // The first switch to the local tab asks for a device; later switches reload the
                // device at localPos.
                localFragment.notifyDataSetChanged();
                if (viewMode == ViewMode.Event) {
                    viewMode = ViewMode.Local;
                    eventButton.setTextColor(resources.getColor(R.color.color_disable_white));
                    cameraButton.setTextColor(resources.getColor(R.color.white));
                    eventLine1.setVisibility(View.INVISIBLE);
                    eventLine2.setVisibility(View.VISIBLE);
                    fragmentManager.beginTransaction().hide(eventFragment).hide(calendarFragment).show(localFragment).commit();

                    if(firstCameraSwitch){
                        firstCameraSwitch = false;
                        // With isLocal true, the device dialog that follows marks and writes
                        // localPos instead of eventPos.
                        isLocal = true;
                        selectDeviceDialog();
                    }else{
                        selectDevice(localPos);
                    }
                }

                break;
            /**
             * Live mode
             */
            case R.id.btn_live:
            case R.id.liveLayout:
                // Both the live button and its layout return RESULT_OK to the caller and close.
                setResult(RESULT_OK);
                finish();
                break;

            case R.id.alertLayout:
            case R.id.btn_alerts:
                // Both alert controls return result code 5 to the caller and close.
                setResult(5);
                finish();
                break;

            /**
             * 分享
             */
            case R.id.btn_share:
                // 分享文件
                Log.i("TAG","多文件下载");
                // Counts the selected photos (type 0) and the other selected files separately,
                // because one share intent carries a single MIME type.
                int pCount = 0;
                int vCount = 0;
                for(int i = 0; i<mSelectList.size(); i++){
                    if(mSelectList.get(i)){
                        if(mMediaFiles.get(i).getType() == 0){
                            pCount++;
                        }else{
                            vCount++;
                        }
                    }
                }
                if(pCount == 0 && vCount == 0){
                    // 没选
                    CustomedAlertDialog dialog = new CustomedAlertDialog(this, null, getString(R.string.txt_select_photoorvideo), getString(R.string.ok));
                    dialog.show();
                    dialog.setOnDialogButtonClickListener(new CustomedAlertDialog.OnDialogButtonClickLister() {
                        @Override
                        public void cancelClick(DialogInterface dialogInterface) {
                            dialogInterface.dismiss();
                        }

                        @Override
                        public void okClick(DialogInterface dialogInterface) {
                            dialogInterface.dismiss();
                        }
                    });
                    return;
                }
                if(pCount > 0 && vCount > 0){
                    // 照片和视频同时选择
                    CustomedAlertDialog dialog = new CustomedAlertDialog(this, null, getString(R.string.txt_not_share_sametime), getString(R.string.ok));
                    dialog.show();
                    dialog.setOnDialogButtonClickListener(new CustomedAlertDialog.OnDialogButtonClickLister() {
                        @Override
                        public void cancelClick(DialogInterface dialogInterface) {
                            dialogInterface.dismiss();
                        }

                        @Override
                        public void okClick(DialogInterface dialogInterface) {
                            dialogInterface.dismiss();
                        }
                    });
                    return;
                }
                // By now exactly one count is zero. For example, 1 photo shares singly, 3 photos
                // share as images and 2 videos share as videos.
                if(pCount == 1 || vCount == 1){
                    // 只选了一张照片或者一个视频，单个文件分享
                    shareSingle();
                }else if(pCount > 1){
                    // 分享多张照片
                    shareMultiple(0);
                }else if(vCount > 1){
                    // 分享多个视频
                    shareMultiple(1);
                }

                // After sharing, the local fragment leaves edit mode and redraws.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(localFragment != null){
                            localFragment.updateView();
                            localFragment.refreshView(mCamera.getDeviceType(0));
                        }
                    }
                });
                break;

            /**
             * 事件下载
             */
            case R.id.btn_download:
                // The event fragment's updateView handles the selected events; this button does
                // nothing else.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(eventFragment != null){
                            eventFragment.updateView();
                        }
                    }
                });
                break;

            /**
             * 删除
             */
            case R.id.btn_delete:
                // The selected files are deleted only after confirmation; cancelling just redraws
                // the local fragment.
                CustomedAlertDialog dialog = new CustomedAlertDialog(this,
                        getString(R.string.txt_really_to_delete),
                        getString(R.string.txt_play_delete_msg),
                        getString(R.string.txt_logout_cancel),
                        getString(R.string.txt_play_delete));
                dialog.show();
                dialog.setOnDialogButtonClickListener(new CustomedAlertDialog.OnDialogButtonClickLister() {
                    @Override
                    public void cancelClick(DialogInterface dialogInterface) {
                        dialogInterface.dismiss();
                        if(localFragment != null){
                            localFragment.refreshView(mCamera.getDeviceType(0));
                            localFragment.updateView();
                        }
                    }

                    @Override
                    public void okClick(DialogInterface dialogInterface) {
                        dialogInterface.dismiss();
                        boolean delete = false;
                        // Deletes by index while the lists are unchanged, then reloads once at the
                        // end, because loadMediaFiles clears and refills both lists.
                        for (int index=0; index<mSelectList.size(); index++){
                            if(mSelectList.get(index)){
                                deleteMediaFile(index);
                                delete = true;
                            }
                        }
                        if(delete){
                            loadMediaFiles(channelDirNames);
                        }
                        if(localFragment != null){
                            localFragment.updateView();
                            localFragment.refreshView(mCamera.getDeviceType(0));
                        }
                    }
                });
                break;
        }
    }


    /**
     * Restores the Event tab's highlight and shows the calendar, whichever tab was active.
     */
    private void resetToCalendar() {
        viewMode = ViewMode.Event;
        eventMode = EventMode.Calendar;
        eventButton.setTextColor(resources.getColor(R.color.white));
        cameraButton.setTextColor(resources.getColor(R.color.color_disable_white));
        eventLine1.setVisibility(View.VISIBLE);
        eventLine2.setVisibility(View.INVISIBLE);
        fragmentManager.beginTransaction().hide(localFragment).hide(eventFragment).show(calendarFragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("AAA","EventActivity: onActivityResult");
    }

    /**
     * When the first requested permission is granted, the request code is handed to the event
     * fragment's download; a denial does nothing here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            Log.i("testlog", "获取到权限");
            eventFragment.startDownload(requestCode);
        }
    }

    /**
     * 选择通道列表适配器
     */
    class ChannelSelectAdapter extends BaseAdapter {

        /**
         * Inflater taken from the channel dialog, so the rows use the dialog's theme.
         */
        LayoutInflater inflater;

        public ChannelSelectAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            // Row count follows channelNames, which selectChannels rebuilds right before the
            // dialog opens.
            return channelNames.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Returns null for a position beyond the list or a null name, which sizeChannelList
            // treats as "nothing to measure".
            if (channelNames.size() <= position) {
                return null;
            }
            String item = channelNames.get(position);

            if (item == null) {
                return null;
            }

            // Reuses recycled rows; the holder set on a new row is read back below for both new
            // and reused rows.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_device_select, parent, false);
                ChannelViewHolder holder = new ChannelViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.item_device_tv);
                holder.iconView = (ImageView) convertView.findViewById(R.id.item_device_iv);
                holder.layoutView = (LinearLayout) convertView.findViewById(R.id.item_device_layout);
                convertView.setTag(holder);
            }


            ChannelViewHolder holder = (ChannelViewHolder) convertView.getTag();

            if (holder != null) {
                holder.nameView.setText(item);
                // The icon reflects the saved flag, so a row scrolled out and back in shows its
                // current state.
                if(mSelectChList.get(position)){
                    holder.iconView.setBackgroundResource(R.drawable.btn_checkmark_blue);
                }else{
                    holder.iconView.setBackgroundResource(R.drawable.btn_checkmark_circle);
                }

                // A new listener is set on every bind so that a recycled row toggles the position
                // it now shows.
                holder.layoutView.setOnClickListener(new ChannelClickListener(position, holder.iconView));
            }
            return convertView;
        }

        class ChannelViewHolder {
            TextView nameView;
            ImageView iconView;
            LinearLayout layoutView;
        }

        /**
         * 列表item点击
         */
        class ChannelClickListener implements View.OnClickListener {
            /**
             * The row position the listener toggles, and the icon it updates directly.
             */
            private int position;
            private ImageView icon;

            private ChannelClickListener(int position, ImageView icon) {
                this.position = position;
                this.icon = icon;
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.item_device_layout:
                        // Flips the flag and swaps the icon without notifying the adapter; the
                        // flags are only read when OK is pressed.
                        if (mSelectChList.get(position)) {
                            mSelectChList.set(position, false);
                            icon.setBackgroundResource(R.drawable.btn_checkmark_circle);
                        } else {
                            mSelectChList.set(position, true);
                            icon.setBackgroundResource(R.drawable.btn_checkmark_blue);
                        }
                        break;
                    default:
                        break;

                }
            }
        }
    }

    /**
     * 设备列表dialog
     */
    class DeviceSelectAdapter extends BaseAdapter {

        /**
         * Built from the activity itself, not from the dialog.
         */
        LayoutInflater inflater = LayoutInflater.from(EventSettingActivity.this);
        /**
         * The dialog this list sits in, closed once a device is picked.
         */
        AlertDialog dialog;

        public DeviceSelectAdapter(AlertDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public int getCount() {
            return MainActivity.DeviceList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows come straight from MainActivity.DeviceList; a null entry yields no row.
            DeviceInfo device = MainActivity.DeviceList.get(position);

            if (device == null) {
                return null;
            }

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_device_select, parent, false);
                DeviceViewHolder holder = new DeviceViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.item_device_tv);
                holder.iconView = (ImageView) convertView.findViewById(R.id.item_device_iv);
                holder.layoutView = (LinearLayout) convertView.findViewById(R.id.item_device_layout);
                convertView.setTag(holder);
            }

            DeviceViewHolder holder = (DeviceViewHolder) convertView.getTag();

            if (holder != null) {
                holder.nameView.setText(device.NickName);
                // Checks the row at localPos or at eventPos, depending on which tab opened the
                // dialog.
                if(isLocal){
                    if (position == localPos) {
                        holder.iconView.setBackgroundResource(R.drawable.btn_checkmark_blue);
                    } else {
                        holder.iconView.setBackgroundResource(R.drawable.btn_checkmark_circle);
                    }
                }else{
                    if (position == eventPos) {
                        holder.iconView.setBackgroundResource(R.drawable.btn_checkmark_blue);
                    } else {
                        holder.iconView.setBackgroundResource(R.drawable.btn_checkmark_circle);
                    }
                }

                holder.layoutView.setOnClickListener(new DeviceClickListener(position, holder.iconView));
            }
            return convertView;
        }

        class DeviceViewHolder {
            TextView nameView;
            ImageView iconView;
            LinearLayout layoutView;
        }

        /**
         * 列表item点击
         */
        class DeviceClickListener implements View.OnClickListener {
            private ImageView icon;
            private int position;

            private DeviceClickListener(int pos, ImageView view) {
                icon = view;
                position = pos;
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.item_device_layout:

                        // Stores the pick, redraws the check marks, then loads that device for the
                        // active tab and closes the dialog.
                        if (isLocal) {
                            localPos = position;
                        } else {
                            eventPos = position;
                        }
                        notifyDataSetChanged();
                        if (MainActivity.DeviceList.size() != 0) {
                            if (isLocal) {
                                selectDevice(localPos);
                            } else {
                                selectDeviceFromSearch(eventPos);
                            }
                            dialog.dismiss();
                        }
                        break;
                    default:
                        break;

                }
            }
        }

    }
}
