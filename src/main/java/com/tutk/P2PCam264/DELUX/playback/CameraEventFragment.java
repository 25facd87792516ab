/*
 * Lists a camera's recorded events for one chosen day, or from a saved search time until now, and
 * downloads a chosen event's recording to an MP4 file. refreshView or searchByTime builds the
 * start and end STimeDay window and picks the camera, then requestEvents, requestEventList or the
 * channel dialog send list and image requests. Camera callbacks are turned into Messages for
 * mHandler, which parses list replies into mEventList and mCheckedList; receiveImageData collects
 * thumbnails that EventGridAdapter matches to rows by channel and time. A download runs from
 * startDownload, through the start reply and the first frame, which begins recording, to
 * stopPlayback.
 */
package com.tutk.P2PCam264.DELUX.playback;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.AVIOCTRLDEFs.SAvEvent;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlGetEventImageReq;
import com.tutk.IOTC.AVIOCTRLDEFs.STimeDay;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IReceiveImageListener;
import com.tutk.IOTC.IRegisterDownloadListener;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.P2PCam264.DELUX.LiveViewActivity;
import com.tutk.P2PCam264.DELUX.MainActivity;
import com.tutk.P2PCam264.DELUX.playback.EventSettingActivity.RollViewMode;
import com.tutk.P2PCam264.object.ChannelName;
import com.tutk.P2PCam264.object.DeviceInfo;
import com.tutk.P2PCam264.object.EventImageInfo;
import com.tutk.P2PCam264.object.MyCamera;
import com.tutk.customized.command.CustomCommand;
import com.tutk.customized.command.CustomCommand.SMsgAVIoctrlListEventReq;
import com.tutk.customized.command.CustomCommand.SMsgAVIoctrlPlayRecord;
import com.tutk.dialog.CustomedDownloadDialog;
import com.tutk.dialog.CustomedProgressDialog;
import com.wwm.nightowlx.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * The fragment registers itself on the camera as the IO-control, image and download listener.
 * IO-control callbacks are passed to mHandler as Messages, and image callbacks go through
 * runOnUiThread, so list and view updates happen there.
 */
public class CameraEventFragment extends Fragment implements OnClickListener, IReceiveImageListener, IRegisterDownloadListener, IRegisterIOTCListener {
    
    private final String TAG = "CameraEventFragment";
    
    /**
     * mDevice, mCamera and pos are set together. refreshView reads the same index of
     * MainActivity.DeviceList and CameraList, and searchByTime takes them from the hosting
     * EventSettingActivity instead.
     */
    public DeviceInfo mDevice;
    public MyCamera mCamera;
    public int pos;
    
    public EventGridAdapter mAdapter;
    
    /**
     * Each parsed event adds one entry here and one false flag to mCheckedList. Every reset clears
     * both lists, so the grid uses the same position to read an event and its selection flag.
     */
    private List<EventInfo> mEventList = new ArrayList<EventInfo>();
    /**
     * Thumbnails are appended in the order they arrive and are never sorted. The grid finds the
     * one for a row by scanning for a matching channel and event time.
     */
    private List<EventImageInfo> mEventImages = new ArrayList<EventImageInfo>();
    private ArrayList<Boolean> mCheckedList = new ArrayList<Boolean>();
    private Context mContext;
    
    private View mRootView;
    private Button mDeviceButton;
    private Button mDateButton;
    private ImageButton mTileButton;
    private ImageButton mListButton;
    private Button mFilterButton;
    private Button mSelectButton;
    private GridView mGridView;
    
    private Resources mResources;
    private String[] mMonthNames;
    /**
     * Sent as the event-type byte of every list and image request. The default 1 is used by date
     * searches, and the activity-driven searchByTime path sets 0.
     */
    private int mSearchType = 1;
    /**
     * The search window sent with every list and image request. Both values are rebuilt from
     * 8-byte arrays: a little-endian year in two bytes, then month, day, weekday, hour, minute and
     * second.
     */
    private AVIOCTRLDEFs.STimeDay startTime;
    private AVIOCTRLDEFs.STimeDay endTime;
    private Calendar startCalendar;
    private Calendar endCalendar;
    /**
     * Month is 1-based here. refreshView subtracts 1 for Calendar and for the mMonthNames index.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * When true, tapping a row's image toggles its flag in mCheckedList instead of opening
     * playback, and the grid shows selection marks.
     */
    private boolean mEditMode = false;
    private boolean mSingleDevice = false;
    /**
     * Set by pull-to-refresh. While it is true, a final list reply neither adds to the total
     * counter nor takes the sort-and-notify branch.
     */
    private boolean mLoadingMore = false;
    /**
     * Chooses whether getGmtOffset sends the camera's GMT offset or 0. In refreshView it also
     * decides whether the end time is the current clock time or 23:59:59.
     */
    private boolean mUseTimeOfDay = false;
    private RollViewMode mViewMode = RollViewMode.List;
    private AlertDialog mChannelDialog;
    private CustomedProgressDialog mLoadingDialog = null;
    private SwipeRefreshLayout refreshLayout;

    /**
     * The two text views act as the counters. Their text is parsed, incremented and written back,
     * and pull-to-refresh compares the two strings to decide whether more pages remain.
     */
    private TextView mCurrentNumText;
    private TextView mTotalNumText;

    /**
     * Filled by the NVR channel-number reply. mChannelNames also sets how many rows the
     * channel-selection dialog shows.
     */
    private int[] mChannelIndexes = new int[0];
    private ArrayList<String> mChannelNames = new ArrayList<String>();
    public ArrayList<Boolean> mSelectChList = new ArrayList<Boolean>();
    /**
     * In multi-device mode, requestEvents sends one list request and one image request per entry.
     */
    private AVIOCTRLDEFs.SStreamDef[] mSupportedStreams;
    
    /**
     * The event being played back or downloaded. stopPlayback and buildRecordFileName read its
     * channel, type and time.
     */
    private EventInfo mSelectedEvent = null;
    /**
     * mSearchCount is the number of image requests sent for the current search. mRecvCount counts
     * image packets whose second header byte is 4, and the loading dialog closes when the two are
     * equal.
     */
    private int mSearchCount = 0;
    private int mRecvCount = 0;
    /**
     * The page number carried in each request. It is reset to 0 for a new search and raised by one
     * on each pull-to-refresh.
     */
    private int mPageIndex = 0;
    /**
     * Receives every IO-control reply as a Message whose what is the reply type and whose bundle
     * holds the raw payload under "data". The timeout message (code 10) carries no bundle data and
     * reads none.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            byte[] data = bundle.getByteArray("data");
            int sessionChannel = bundle.getInt("sessionChannel");
            
            switch (msg.what) {
                // 超时处理
                case 10:
                    // Code 10 is posted 5 seconds after each batch of requests. It closes the
                    // loading dialog and stops the pull-to-refresh spinner whether or not replies
                    // arrived.
                    Log.i("AAA", "HANDLE_CODE_CLOSEDIALOG");
                    closeLoading();
                    refreshLayout.setRefreshing(false);
                    break;
                // IOTYPE_USER_IPCAM_LISTEVENT_RESP
                case CustomCommand.IOTYPE_USER_IPCAM_LISTEVENT_RESP:
                {
                    // Looks for custom channel names stored for this camera's UID in
                    // MainActivity.AllChannelArrayList. An empty name list counts as none, so the
                    // default "channel N" labels are used.
                    int index = 0;
                    ArrayList<ChannelName> tmpChannelNameList = null;
                    while (index < MainActivity.AllChannelArrayList.size()) {
                        if (mCamera.getUID().equals(MainActivity.AllChannelArrayList.get(index).devUid)) {
                            tmpChannelNameList = MainActivity.AllChannelArrayList.get(index).mChannelNameList;
                            if (tmpChannelNameList.size() <= 0) {
                                tmpChannelNameList = null;
                            }
                            break;
                        }
                        index++;
                    }
                    // The header is five little-endian ints (channel, reply index, end flag,
                    // count, total), 20 bytes in all, and the event records start at byte 24.
                    // estimatedCount is only logged. For example, a 56-byte payload gives (56 -
                    // 20) / 12 = 3.
                    if (data.length >= 24) {
                        int estimatedCount = (data.length - 20) / 12;
                        /*
                         * int channel, int index, int endflag, int count,int total, byte[] events
                         */
                        int channel = Packet.byteArrayToInt_Little(data, 0);
                        int replyIndex = Packet.byteArrayToInt_Little(data, 4);
                        int endflag = Packet.byteArrayToInt_Little(data, 8);
                        int count = Packet.byteArrayToInt_Little(data, 12);
                        int total = Packet.byteArrayToInt_Little(data, 16);
                        Log.i(TAG, "IOTYPE_USER_IPCAM_LISTEVENT_RESP: 通道号 = " + channel + ",回传数量 count = " + count + ", 实际数量 cnt = " + estimatedCount + ",通道总数 number = " + total + ",是否结束 = " + endflag);
                        
                        if (count > 0) {
                            int size = SAvEvent.getTotalSize();
                            int iPos = 0;
                            for (int i = 0; i < count; i++) {
                                // Record i occupies bytes 24 + i*size up to 24 + (i+1)*size and is
                                // skipped unless it fits inside data. So a header count larger
                                // than the payload only adds the records that fit; record 1, for
                                // example, needs 2*size + 24 bytes.
                                if (count > 0 && (i + 1) * size + 24 <= data.length) {
                                    byte[] timedata = new byte[8];
                                    // Within a record, bytes 0 to 7 are the STimeDay, byte 8 is
                                    // the event type and byte 9 is the status flag, which is
                                    // stored as EventStatus. iPos is always 0.
                                    System.arraycopy(data, iPos + i * size + 24, timedata, 0, 8);
                                    STimeDay time = new STimeDay(timedata);
                                    int type = data[iPos + i * size + 24 + 8];
                                    int flag = data[iPos + i * size + 24 + 9];
                                    // The default label numbers channels from 1, so channel 0
                                    // shows as "channel 1". A custom name whose channelIndex
                                    // equals the reply's channel replaces it.
                                    String channelName = "channel " + (channel + 1);
                                    if (null != tmpChannelNameList) {
                                        for (int k = 0; k < tmpChannelNameList.size(); k++) {
                                            if (channel == tmpChannelNameList.get(k).channelIndex) {
                                                channelName = tmpChannelNameList.get(k).channelName;
                                                break;
                                            }
                                        }
                                    }
                                    
                                    mEventList.add(new EventInfo(channel, type, time, flag, channelName));
                                    mCheckedList.add(false);
                                }
                            }
                        }
                        
                        // Adds the header's count, not the number of records that passed the
                        // bounds check.
                        mCurrentNumText.setText(String.valueOf(Integer.parseInt(mCurrentNumText.getText().toString()) + count));
                        
                        // Only the final reply of the first page adds its total to the total
                        // counter. With several channels requested, each channel's final reply
                        // adds its own total. The first sort puts the newest first, and the second
                        // gives the same order but breaks time ties by channel. The else-branch
                        // sorts without notifying, so the grid shows new rows on its next refresh.
                        if (endflag == 1 && !mLoadingMore) {
                            mTotalNumText.setText(String.valueOf(Integer.parseInt(mTotalNumText.getText().toString()) + total));
                            
                            if (count != 0) {
                                Collections.sort(mEventList, new EventTimeDescComparator());
                                Collections.sort(mEventList, new EventTimeComparator());
                                mAdapter.notifyDataSetChanged();
                            }
                        } else if(mEventList!=null && mEventList.size()>0) {
                            Collections.sort(mEventList, new EventTimeComparator());
                        }
                    }
                    break;
                }
                // record playback control response
                case 795:
                {
                    // The playback-control reply holds the command as an int at offset 0, the
                    // channel at 4 and a size at 8. A payload longer than 12 bytes whose byte 12
                    // is 1 cancels playback, which deletes any partial file, and shows the
                    // tips_play_record_another message.
                    int nHead = Packet.byteArrayToInt_Little(data, 0);
                    int channel = Packet.byteArrayToInt_Little(data, 4);
                    
                    if (data.length > 12 && data[12] == 1) {
                        stopPlayback(true);
                        if (isAdded()) {
                            Toast mToast = Toast.makeText(mContext, mContext.getResources().getText(R.string.tips_play_record_another), Toast.LENGTH_SHORT);
                            mToast.show();
                        }
                    } else if (nHead == AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_START) {
                        // AVIOCTRL_RECORD_PLAY_START
                        if (channel >= 0 && channel <= 0x3F) {
                            mDownloadSize = Packet.byteArrayToInt_Little(data, 8);
                            updateDownloadProgress(0, mDownloadSize);
                            mPlaybackChannel = channel;
                            mPlaybackStarted = true;
                            if (null != mCamera) {
                                Log.i("download", "0x31 AVIOCTRL_RECORD_PLAY_START mDownloadSize == " + mDownloadSize + ", mPlaybackChannel = " + mPlaybackChannel);
                                mCamera.setDownloadFlag(true);
                                mCamera.start(mPlaybackChannel, mDevice.View_Account, mDevice.View_Password);
                                mCamera.startShow(mPlaybackChannel, false, true, false);
                                mCamera.startListening(mPlaybackChannel, false);
                            }
                        } else {
                            if (isAdded()) {
                                Toast.makeText(getActivity(), getText(R.string.tips_play_record_failed), Toast.LENGTH_LONG).show();
                            }
                        }
                    } else if (nHead == AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_END) {
                        // AVIOCTRL_RECORD_PLAY_END
                        Log.i("download", "0x31 AVIOCTRL_RECORD_PLAY_END mDownloadFlag == " + mDownloadFlag + ", mDownloadPath = " + mDownloadPath);
                        // When playback ends, the file is added to the gallery, then
                        // stopPlayback(false) runs after 3 s if downloadFlag already reported 1
                        // and after 5 s otherwise. If downloadFlag has already stopped playback,
                        // mPlaybackChannel is -1 and the delayed stop does nothing.
                        if (mDownloadPath != null) {
                            addVideoToGallery(mDownloadPath);
                        }
                        
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                stopPlayback(false);
                            }
                        }, (mDownloadFlag == 1) ? 3000 : 5000);
                    }
                    
                    break;
                }
                // NVR channel number response
                case CustomCommand.IOTYPE_USER_IPCAM_GET_NVR_CHANNEL_NUMBER_RESP:
                {
                    // The first payload byte is the channel count. Java bytes are signed, so
                    // values 0x80 to 0xFF read as negative and are clamped to 0; for example, 0xFF
                    // reads as -1 and becomes 0.
                    int channelCount = Math.max(0, data[0]);
                    
                    // Channel filtering is offered only in multi-device mode.
                    if (mSingleDevice && mFilterButton != null) {
                        mFilterButton.setEnabled(false);
                    } else if (mFilterButton != null) {
                        mFilterButton.setEnabled(true);
                    }
                    
                    mChannelIndexes = new int[channelCount];
                    mChannelNames.clear();
                    
                    // When custom names exist, all of them are added, but only the first
                    // channelCount indexes are filled. For example, 4 names and a count of 2 give
                    // four names and indexes [0, 1]. If no entry matches the UID, the names stay
                    // empty and the index array stays zero-filled.
                    for (int i = 0; i < MainActivity.AllChannelArrayList.size(); i++) {
                        if (mCamera.getUID().equals(MainActivity.AllChannelArrayList.get(i).devUid)) {
                            
                            ArrayList<ChannelName> tmpChannelNameList = MainActivity.AllChannelArrayList.get(i).mChannelNameList;
                            if (tmpChannelNameList.size() > 0) {
                                for (int j = 0; j < tmpChannelNameList.size(); j++) {
                                    mChannelNames.add(tmpChannelNameList.get(j).channelName);
                                    if (j < mChannelIndexes.length) {
                                        mChannelIndexes[j] = j;
                                    }
                                }
                            }
                            else {
                                for (int k = 0; k < channelCount; k++) {
                                    mChannelNames.add("Channel " + (k + 1));
                                    mChannelIndexes[k] = k;
                                }
                            }
                            
                            break;
                        }
                    }
                    
                    break;
                }
            }
        }
    };

    /**
     * This constructor keeps the Context and view mode in fields; with setRetainInstance(true) the
     * instance survives configuration changes, and onCreateView takes the new activity as the
     * Context.
     */
    @SuppressLint("ValidFragment")
    public CameraEventFragment(Context context, RollViewMode viewMode) {
        mContext = context;
        mViewMode = viewMode;
    }

    /**
     * Used when the framework recreates the fragment. mViewMode keeps its List default, and
     * mContext is set later in onCreateView.
     */
    public CameraEventFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_event, container, false);

        mDeviceButton = ((Button) mRootView.findViewById(R.id.btn_dev));
        mDeviceButton.setOnClickListener(this);
        mDateButton = ((Button) mRootView.findViewById(R.id.btn_date));
        mDateButton.setOnClickListener(this);
        mTileButton = ((ImageButton) mRootView.findViewById(R.id.btn_tile));
        mTileButton.setOnClickListener(this);
        mListButton = ((ImageButton) mRootView.findViewById(R.id.btn_list));
        mListButton.setOnClickListener(this);
        mFilterButton = ((Button) mRootView.findViewById(R.id.btn_filter));
        mFilterButton.setOnClickListener(this);
        mSelectButton = ((Button) mRootView.findViewById(R.id.btn_select));
        mSelectButton.setOnClickListener(this);

        mGridView = (GridView) mRootView.findViewById(R.id.gridview_roll);
        // The adapter is attached to the grid 200 ms later. Until then, calls to
        // mAdapter.notifyDataSetChanged have no grid to update.
        mAdapter = new EventGridAdapter();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mGridView.setAdapter(mAdapter);
            }
        }, 200);
        
        // mContext is the activity the view is now built for, and is cast to EventSettingActivity
        // below, so the fragment must be shown by that activity.
        mContext = getActivity();
        mResources = mContext.getResources();
        mMonthNames = mResources.getStringArray(R.array.months);
        
        // Both dialogs are built on the activity now hosting the fragment. Cancelling the download
        // dialog calls stopPlayback(true), which deletes the partial file.
        mLoadingDialog = new CustomedProgressDialog(mContext);
        mDownloadDialog = new CustomedDownloadDialog(mContext);
        mDownloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
            public void onCancel(DialogInterface dialog) {
                Log.i("download", "download cancel");
                stopPlayback(true);
            }
        });

        mCurrentNumText = (TextView) mRootView.findViewById(R.id.tv_current_num);
        mTotalNumText = (TextView) mRootView.findViewById(R.id.tv_total_num);
        
        refreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.refresh_view);
        // Pull-to-refresh collects the distinct channels of the events already loaded. It asks
        // each channel for the next page only when there are events and the two counters differ;
        // for example, current "20" and total "35" give page 1 for every channel. The timeout is
        // posted in every case, so the spinner stops within 5 s even when nothing was requested.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 刷新
                List<Integer> channelList = new ArrayList<Integer>();
                for (int i=0; i<mEventList.size(); i++) {
                    int val = mEventList.get(i).channel;
                    if (!channelList.contains(val)) {
                        channelList.add(val);
                    }
                }
                
                if (channelList.size() > 0 && !mTotalNumText.getText().toString().equals(mCurrentNumText.getText().toString())) {
                    mPageIndex++;
                    mLoadingMore = true;
                    Log.i("Zed", " 下拉加载 第" + mPageIndex + "次加载数据");
                    for (int i=0; i<channelList.size(); i++) {
                        requestEventList(channelList.get(i));
                    }
                }
                
                // 超时处理
                mHandler.sendEmptyMessageDelayed(10, 5000);
            }
        });
        
        // When the activity was opened for a search on a specific channel, a time-range search
        // with type 0 replaces the date search.
        if (((EventSettingActivity) mContext).is_search && ((EventSettingActivity) mContext).channel != -1) {
            mSearchType = 0;
            searchByTime(((EventSettingActivity) mContext).channel,((EventSettingActivity) mContext).searchTime);
        }
        
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // Reconnects channel 0 with the "admin" account if it dropped, and registers the listeners
        // again, since onPause removed the IO-control and download ones.
        System.gc();
        
        if (mCamera != null && !mCamera.isChannelConnected(0)) {
            mCamera.start(0, "admin", mCamera.getPassword());
        }
        if (null != mCamera) {
            mCamera.registerIOTCListener(this);
            mCamera.setReceiveImageListener(this);
            mCamera.setRegisterDownloadListener(this);
        }
        Log.i("AAA", "CameraEventFragment: onResume");
    }

    /**
     * Entry point for a date search. The window runs from 00:00:00 on the chosen day to 23:59:59,
     * or, when useTimeOfDay is set, to the current clock time on that day; a call made at 14:30:10
     * for day 5 ends at 14:30:10 on day 5. Only the year's low two bytes are stored,
     * little-endian.
     */
    public void refreshView(boolean singleDevice, int pos, int searchType, int year, int month, int day, String week, boolean useTimeOfDay) {
        Log.i("AAA", "CameraEventFragment: refreshView");
        mSingleDevice = singleDevice;
        mSearchType = searchType;
        this.mYear = year;
        this.mMonth = month;
        this.mDay = day;
        
        startCalendar = Calendar.getInstance();
        startCalendar.set(this.mYear, this.mMonth - 1, this.mDay, 0, 0);
        endCalendar = Calendar.getInstance();
        
        byte[] s_time = new byte[8];
        System.arraycopy(Packet.intToByteArray_Little((short) year), 0, s_time, 0, 2);
        s_time[2] = (byte) month;
        s_time[3] = (byte) day;
        s_time[4] = (byte) weekdayToNumber(week);
        s_time[5] = (byte) 0;
        s_time[6] = (byte) 0;
        s_time[7] = (byte) 0;
        startTime = new AVIOCTRLDEFs.STimeDay(s_time);

        byte[] e_time = new byte[8];
        System.arraycopy(Packet.intToByteArray_Little((short) year), 0, e_time, 0, 2);
        e_time[2] = (byte) month;
        e_time[3] = (byte) day;
        e_time[4] = (byte) weekdayToNumber(week);
        mUseTimeOfDay = useTimeOfDay;
        if (useTimeOfDay) {
            e_time[5] = (byte) endCalendar.get(Calendar.HOUR_OF_DAY);
            e_time[6] = (byte) endCalendar.get(Calendar.MINUTE);
            e_time[7] = (byte) endCalendar.get(Calendar.SECOND);
        } else {
            e_time[5] = (byte) 23;
            e_time[6] = (byte) 59;
            e_time[7] = (byte) 59;
        }
        endTime = new AVIOCTRLDEFs.STimeDay(e_time);

        if (mDateButton != null) {
            mDateButton.setText(mMonthNames[month - 1] + " " + day);
        }
        if (mFilterButton != null) {
            mFilterButton.setEnabled(false);
        }
        // Results are reset only once the view exists, because the counters are views built in
        // onCreateView.
        if (null != mAdapter) {
            mPageIndex = 0;
            mLoadingMore = false;

            mCurrentNumText.setText("0");
            mTotalNumText.setText("0");

            mEventList.clear();
            mCheckedList.clear();
            mEventImages.clear();
        }

        // pos must be a valid index into both MainActivity.DeviceList and MainActivity.CameraList.
        this.pos = pos;
        mDevice = MainActivity.DeviceList.get(this.pos);
        mCamera = MainActivity.CameraList.get(this.pos);
        
        searchEvent(singleDevice);
    }
    
    /**
     * Makes sure channel 0 is connected and asks for the NVR channel count, whose reply fills the
     * channel-filter names. Supported streams are read only in multi-device mode, the only mode in
     * which requestEvents uses them. The date-search path calls requestEvents with search channel
     * 0.
     */
    public void searchEvent(boolean singleDevice) {
        if (null != mDeviceButton && null != mDevice) {
            mDeviceButton.setText(mDevice.NickName);
        }
        
        if (null != mCamera) {
            mCamera.registerIOTCListener(this);
            mCamera.setReceiveImageListener(this);
            mCamera.setRegisterDownloadListener(this);
            mCamera.resetEventCount();
            if (!mCamera.isChannelConnected(0)) {
                mCamera.start(0, "admin", mCamera.getPassword());
            }
            
            mCamera.sendIOCtrl(0, CustomCommand.IOTYPE_USER_IPCAM_GET_NVR_CHANNEL_NUMBER_REQ, CustomCommand.SMsgAVIoctrlGetNVRChannelNumberReq.parseContent());
            
            if (!singleDevice) {
                mSupportedStreams = mCamera.getSupportedStream();
            }
            
            openLoading();
            
            requestEvents(startTime, endTime, mSearchType, 0, singleDevice);
        }
    }
    
    /**
     * Used by pull-to-refresh for one page. The list request always goes out on IO channel 0 with
     * the target channel inside the payload, while the image request is sent on the target channel
     * itself. Neither mSearchCount nor mRecvCount changes here.
     */
    private void requestEventList(int channel) {
        Log.i("testlog", "---2---");
        if (mCamera != null) {
            byte[] request = SMsgAVIoctrlListEventReq.parseConent(channel, this.mPageIndex, startTime, endTime, (byte) mSearchType, (byte) 0, getGmtOffset());
            mCamera.sendIOCtrl(0, CustomCommand.IOTYPE_USER_IPCAM_LISTEVENT_REQ, request);
            
            byte EventType = (byte) 16;
            request = SMsgAVIoctrlGetEventImageReq.parseConent(channel, this.mPageIndex, startTime, endTime, (byte) mSearchType, (byte) 0, EventType, getGmtOffset());
            mCamera.sendIOCtrl(channel, 1464, request);
        }
    }
    
    /**
     * A search time of 0 means no search. The window runs from the stored time to now, and
     * DAY_OF_WEEK - 1 makes Sunday 0 through Saturday 6. The current time is then saved under
     * "<UID>_<channel>" in the "search_data" preferences.
     */
    private void searchByTime(final int channel, long searchTime) {
        if (searchTime == 0) return;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(searchTime);// 设置为搜索开始时间
        byte[] s_time = new byte[8];
        System.arraycopy(Packet.intToByteArray_Little((short) c.get(Calendar.YEAR)), 0, s_time, 0, 2);
        s_time[2] = (byte) (c.get(Calendar.MONTH) + 1);
        s_time[3] = (byte) c.get(Calendar.DAY_OF_MONTH);
        s_time[4] = (byte) (c.get(Calendar.DAY_OF_WEEK) - 1);
        s_time[5] = (byte) (c.get(Calendar.HOUR_OF_DAY));
        s_time[6] = (byte) c.get(Calendar.MINUTE);
        s_time[7] = (byte) c.get(Calendar.SECOND);
        
        startTime = new AVIOCTRLDEFs.STimeDay(s_time);
        Log.i("testlog", "searchTime = " + searchTime + ", hour = " + Calendar.HOUR_OF_DAY);
        
        Calendar e = Calendar.getInstance();
        int endyear = e.get(Calendar.YEAR);
        int endmonth = e.get(Calendar.MONTH) + 1;
        int endday = e.get(Calendar.DAY_OF_MONTH);
        int endhour = e.get(Calendar.HOUR_OF_DAY);
        int endminute = e.get(Calendar.MINUTE);
        int endsecond = e.get(Calendar.SECOND);
        int endweek = e.get(Calendar.DAY_OF_WEEK) - 1;
        
        byte[] e_time = new byte[8];
        System.arraycopy(Packet.intToByteArray_Little((short) endyear), 0, e_time, 0, 2);
        e_time[2] = (byte) endmonth;
        e_time[3] = (byte) endday;
        e_time[4] = (byte) endweek;
        e_time[5] = (byte) endhour;
        e_time[6] = (byte) endminute;
        e_time[7] = (byte) endsecond;
        
        endTime = new AVIOCTRLDEFs.STimeDay(e_time);
        
        // In this path the camera and device come from the hosting activity, not from
        // MainActivity's lists.
        mCamera = ((EventSettingActivity) mContext).mCamera;
        mDevice = ((EventSettingActivity) mContext).mDevice;
        
        SharedPreferences settings = mContext.getSharedPreferences("search_data", Context.MODE_PRIVATE);
        settings.edit().putLong(mCamera.getUID() + "_" + channel, e.getTimeInMillis()).commit();
        
        if ((null != mDeviceButton) && (null != mDevice)) {
            mDeviceButton.setText(mDevice.NickName);
        }
        
        if (null != mDateButton) {
            mDateButton.setText(mMonthNames[endmonth - 1] + " " + endday);
        }
        
        if (null != mCamera) {
            mCamera.registerIOTCListener(this);
            mCamera.setReceiveImageListener(this);
            mCamera.setRegisterDownloadListener(this);
            mCamera.resetEventCount();
            if (!mCamera.isChannelConnected(0)) {
                mCamera.start(0, "admin", mCamera.getPassword());
            }
            
            mCamera.sendIOCtrl(0, CustomCommand.IOTYPE_USER_IPCAM_GET_NVR_CHANNEL_NUMBER_REQ, CustomCommand.SMsgAVIoctrlGetNVRChannelNumberReq.parseContent());
            
            // The same getDeviceType(0) test gates the channel-selection dialog. Supported streams
            // are fetched only when it is false.
            if (!mCamera.getDeviceType(0)) {
                mSupportedStreams = mCamera.getSupportedStream();
            }
            
            openLoading();
            
            mPageIndex = 0;
            mLoadingMore = false;
            
            mCurrentNumText.setText("0");
            mTotalNumText.setText("0");
            
            mEventList.clear();
            mCheckedList.clear();
            mEventImages.clear();
            // Makes getGmtOffset send the camera's offset for the requests below.
            mUseTimeOfDay = true;
            mAdapter.notifyDataSetChanged();
            
            // Only one image request is sent, so a single end packet closes the loading dialog.
            mSearchCount = 1;
            mRecvCount = 0;
            
            Log.i("testlog", "---1---");
            
            byte[] request = SMsgAVIoctrlListEventReq.parseConent(channel, mPageIndex, startTime, endTime, (byte) mSearchType, (byte) 0, getGmtOffset());
            mCamera.sendIOCtrl(0, CustomCommand.IOTYPE_USER_IPCAM_LISTEVENT_REQ, request);
            
            byte EventType = (byte) 16;
            request = SMsgAVIoctrlGetEventImageReq.parseConent(channel, mPageIndex, startTime, endTime, (byte) mSearchType, (byte) 0, EventType, getGmtOffset());
            mCamera.sendIOCtrl(channel, 1464, request);
            
            // 超时处理
            mHandler.sendEmptyMessageDelayed(10, 5000);
        }
    }
    
    /**
     * Clears paging, counters and lists before sending. In multi-device mode, one list request and
     * one image request go out per supported stream, and mSearchCount equals the number of
     * streams. If no streams are known, nothing is sent but the timeout is still posted. In
     * single-device mode, one pair is sent for searchChannel.
     */
    private void requestEvents(STimeDay start, STimeDay end, int eventType, int searchChannel, boolean singleDevice) {
        if (mCamera != null) {
            mPageIndex = 0;
            mLoadingMore = false;
            
            mCurrentNumText.setText("0");
            mTotalNumText.setText("0");
            
            mEventList.clear();
            mCheckedList.clear();
            mEventImages.clear();
            mAdapter.notifyDataSetChanged();
            
            byte EventType = (byte) 16;
            byte[] request = null;
            
            if (!singleDevice) {
                if (mSupportedStreams != null) {
                    mSearchCount = mSupportedStreams.length;
                    mRecvCount = 0;
                    
                    Log.i("testlog", "---3---");

                    for (int i = 0; i < mSupportedStreams.length; i++) {
                        request = SMsgAVIoctrlListEventReq.parseConent(mSupportedStreams[i].channel, mPageIndex, start, end, (byte) eventType, (byte) 0, getGmtOffset());
                        mCamera.sendIOCtrl(0, CustomCommand.IOTYPE_USER_IPCAM_LISTEVENT_REQ, request);
                        
                        request = SMsgAVIoctrlGetEventImageReq.parseConent(mSupportedStreams[i].channel, mPageIndex, start, end, (byte) eventType, (byte) 0, EventType, getGmtOffset());
                        mCamera.sendIOCtrl(mSupportedStreams[i].channel, 1464, request);
                    }
                }

                // 超时处理
                mHandler.sendEmptyMessageDelayed(10, 5000);
            } else {
                mSearchCount = 1;
                mRecvCount = 0;
                
                Log.i("testlog", "---4---");

                request = SMsgAVIoctrlListEventReq.parseConent(searchChannel, mPageIndex, start, end, (byte) eventType, (byte) 0, getGmtOffset());
                mCamera.sendIOCtrl(0, CustomCommand.IOTYPE_USER_IPCAM_LISTEVENT_REQ, request);
                
                request = SMsgAVIoctrlGetEventImageReq.parseConent(searchChannel, mPageIndex, start, end, (byte) eventType, (byte) 0, EventType, getGmtOffset());
                mCamera.sendIOCtrl(searchChannel, 1464, request);

                // 超时处理
                mHandler.sendEmptyMessageDelayed(10, 5000);
            }
        }
    }
    
    /**
     * Only shown when getDeviceType(0) is false. The selection list is rebuilt with one false flag
     * per channel name, so the dialog's adapter can index it by row.
     */
    public void selectEventChannels() {
        if (mCamera != null && !mCamera.getDeviceType(0)) {
            LayoutInflater inflater;
            mSelectChList.clear();
            
            for (int i = 0; i < mChannelNames.size(); i++) {
                mSelectChList.add(false);
            }
            mChannelDialog = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.HoloAlertDialog)).create();
            inflater = mChannelDialog.getLayoutInflater();
            
            View channelSelectView = inflater.inflate(R.layout.view_dlg_select_channel, null);
            mChannelDialog.setView(channelSelectView);
            
            TextView txtTitle = (TextView) channelSelectView.findViewById(R.id.txt_title);
            ListView listView = (ListView) channelSelectView.findViewById(R.id.listView);
            Button btnCancel = (Button) channelSelectView.findViewById(R.id.btn_cancel);
            Button btnOk = (Button) channelSelectView.findViewById(R.id.btn_ok);
            
            txtTitle.setText(getString(R.string.txt_select_ch));
            btnCancel.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (null != mChannelDialog && mChannelDialog.isShowing()) {
                        mChannelDialog.dismiss();
                        // Cancel clears every choice, so reopening the dialog or pressing OK later
                        // starts with nothing selected.
                        for (int i = 0; i < mSelectChList.size(); i++) {
                            mSelectChList.set(i, false);
                        }
                    }
                }
            });
            
            btnOk.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (null != mChannelDialog && mChannelDialog.isShowing()) {
                        mChannelDialog.dismiss();
                    }
                    
                    // OK clears the current results and sends one request pair per checked row,
                    // using the row position as the channel number. mSearchCount counts the
                    // checked rows. With nothing checked, the list stays empty and no loading
                    // dialog or timeout is started.
                    mPageIndex = 0;
                    mLoadingMore = false;
                    
                    mCurrentNumText.setText("0");
                    mTotalNumText.setText("0");

                    mEventList.clear();
                    mCheckedList.clear();
                    mEventImages.clear();
                    mAdapter.notifyDataSetChanged();
                    
                    mSearchCount = 0;
                    mRecvCount = 0;
                    
                    Log.i("testlog", "---5---");

                    byte EventType = (byte) 16;
                    for (int i = 0; i < mSelectChList.size(); i++) {
                        if (mSelectChList.get(i)) {
                            openLoading();
                            
                            mSearchCount++;
                            byte[] request = null;
                            request = SMsgAVIoctrlListEventReq.parseConent(i, mPageIndex, startTime, endTime, (byte) mSearchType, (byte) 0, getGmtOffset());
                            mCamera.sendIOCtrl(0, CustomCommand.IOTYPE_USER_IPCAM_LISTEVENT_REQ, request);
                            
                            request = SMsgAVIoctrlGetEventImageReq.parseConent(i, mPageIndex, startTime, endTime, (byte) mSearchType, (byte) 0, EventType, getGmtOffset());
                            mCamera.sendIOCtrl(i, 1464, request);

                            // 超时处理
                            mHandler.sendEmptyMessageDelayed(10, 5000);
                        }
                    }
                }
            });
            
            listView.setAdapter(new ChannelSelectAdapter(inflater));
            mChannelDialog.setCanceledOnTouchOutside(false);
            mChannelDialog.show();
        }
    }

    /**
     * Toggles selection mode, switches the select button's text, and shows or hides the activity's
     * download view.
     */
    public void updateView() {
        if (null != mRootView) {
            if (mEditMode) {
                mEditMode = false;
                mSelectButton.setText(getString(R.string.txt_select));
                ((EventSettingActivity)mContext).hideDownloadView();
            } else {
                mEditMode = true;
                mSelectButton.setText(getString(R.string.cancel));
                ((EventSettingActivity)mContext).showDownloadView();
            }
        }

        if (null != mAdapter) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dev:
                ((EventSettingActivity)mContext).isLocal = false;
                ((EventSettingActivity)mContext).eventPos = pos;
                ((EventSettingActivity)mContext).selectDeviceDialog();
                break;
            case R.id.btn_date:
                ((EventSettingActivity)mContext).toShowCalendar();
                break;
            case R.id.btn_tile:
                // Tile mode uses two columns and List mode one. The adapter reads mViewMode to
                // choose which item views to show, and pressing the button of the mode already
                // active does nothing.
                if (mViewMode == RollViewMode.List) {
                    mViewMode = RollViewMode.Tile;
                    mGridView.setNumColumns(2);
                    mTileButton.setBackgroundResource(R.drawable.btn_playback_grid_h);
                    mListButton.setBackgroundResource(R.drawable.btn_playback_list_n);
                }
                break;
            case R.id.btn_list:
                if (mViewMode == RollViewMode.Tile) {
                    mViewMode = RollViewMode.List;
                    mGridView.setNumColumns(1);
                    mTileButton.setBackgroundResource(R.drawable.btn_playback_grid_n);
                    mListButton.setBackgroundResource(R.drawable.btn_playback_list_h);
                }
                break;
            case R.id.btn_filter:
                selectEventChannels();
                break;
            case R.id.btn_select:
                updateView();
                break;
            default:
                break;
        }
        
        // Every click refreshes the grid afterwards. For the select button this comes after
        // updateView has already refreshed it once.
        if (null != mAdapter) {
            mAdapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        
        // The image listener is left in place here, and onResume sets all three listeners again.
        if (null != mCamera) {
            mCamera.unregisterIOTCListener(this);
            mCamera.unregisterDownloadListener(this);
        }
    }
    
    @Override
    public void receiveImageData(Camera camera, int avChannel, final byte[] buf, final byte[] header) {
        // A second header byte of 3 marks a thumbnail, which is stored with its header. A byte of
        // 4 marks the end of one image request and advances mRecvCount. Any other value is
        // ignored.
        if (header[1] == 3) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mEventImages.add(new EventImageInfo(buf, header));
                    mAdapter.notifyDataSetChanged();
                }
            });
        } else if (header[1] == 4) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();

                    mRecvCount++;
                    Log.i("AAA", "receiveImageData: mSearchCount=" + mSearchCount + ", mRecvCount=" + mRecvCount);
                    if (mRecvCount == mSearchCount) {
                        closeLoading();
                    }
                }
            });
        }
    }
    
    /**
     * Set by the playback start reply and cleared by the first matching frame, so recording starts
     * at most once per playback.
     */
    private boolean mPlaybackStarted = false;
    
    @Override
    public void receiveFrameData(Camera camera, final int sessionChannel, int width, int height, boolean isIframe) {
        // 下载录像
        if (mPlaybackStarted && mCamera == camera && sessionChannel == mPlaybackChannel && mSelectedEvent != null) {
            mPlaybackStarted = false;
            int vCodecID = mCamera.getVideoCodecId(sessionChannel);
            
            // only H.264 (78) and H.265 (80) streams can be recorded
            if (vCodecID != 78 && vCodecID != 80) {
                // 录像格式错误
                if (isAdded()) {
                    Toast.makeText(mContext, R.string.recording_tips_format, Toast.LENGTH_SHORT).show();
                }
            } else {
                // Ends any recording still running from an earlier download before a new path is
                // chosen.
                if (mDownloadPath != null) {
                    if (null != mCamera) {
                        mCamera.stopRecording();
                    }
                }
                
                File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + mDevice.UID);
                if (!folder.exists()) {
                    try {
                        folder.mkdir();
                    } catch (SecurityException se) {
                    }
                }
                
                File file = new File(folder.getAbsolutePath() + "/CH" + (mSelectedEvent.channel + 1));
                if (!file.exists()) {
                    try {
                        file.mkdir();
                    } catch (SecurityException se) {
                    }
                }
                
                mDownloadPath = file.getAbsoluteFile() + "/" + buildRecordFileName();
                
                new Thread() {
                    @Override
                    public void run() {
                        Log.e("download", "startRecording path == " + mDownloadPath + ", eventChannel = " + mSelectedEvent.channel + ", sessionChannel = " + sessionChannel + ", mPlaybackChannel = " + mPlaybackChannel);
                        if (mCamera.startRecording(mDownloadPath, true, mPlaybackChannel)) {
                            Log.e("download", "startRecording success");
                        } else {
                            Log.e("download", "startRecording faild");
                        }
                    }
                }.start();
            }
        }
    }
    
    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {}
    
    /**
     * Forwards the session result code as the message type. The bundle has no "data" or
     * "sessionChannel", and the message is handled only if the code equals one of the handler's
     * cases.
     */
    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
        Bundle bundle = new Bundle();
        bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
        Message msg = mHandler.obtainMessage();
        msg.what = resultCode;
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }
    
    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
        Bundle bundle = new Bundle();
        bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
        bundle.putInt("sessionChannel", avChannel);
        Message msg = mHandler.obtainMessage();
        msg.what = resultCode;
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }
    
    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
        // Copies the reply into a bundle so parsing runs on the handler's thread, not on the
        // callback's thread.
        Bundle bundle = new Bundle();
        bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
        bundle.putInt("sessionChannel", avChannel);
        bundle.putByteArray("data", data);
        Message msg = mHandler.obtainMessage();
        msg.what = avIOCtrlMsgType;
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }
    
    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf, boolean isIframe, int codecId) {}
    
    @Override
    public void retStartChannel(Camera camera, int avChannel, int result) {}
    
    @Override
    public void retStartListen(Camera camera, int avChannel, Boolean result) {}
    
    @Override
    public void debugSessionInfo(Camera camera, int code) {}
    
    @Override
    public void debugChannelInfo(Camera camera, int avChannel, int code) {}
    
    @Override
    public void debugIOCtrlData(Camera camera, int avChannel, int ioType, int length, byte[] data) {}
    
    /**
     * Orders newest first; equal times return 0.
     */
    private class EventTimeDescComparator implements Comparator<Object> {
        @Override
        public int compare(Object lp, Object rp) {
            STimeDay lhs = ((EventInfo) lp).EventTime;
            STimeDay rhs = ((EventInfo) rp).EventTime;
            if (lhs.getTimeInMillis() == rhs.getTimeInMillis()) {
                return 0;
            }
            // This line is only reached when the times differ, so ">=" acts as ">": the later
            // event sorts first.
            return lhs.getTimeInMillis() >= rhs.getTimeInMillis() ? -1 : 1;
        }
    }
    
    /**
     * Orders newest first and, for equal times, by ascending channel; equal time and channel
     * return 0.
     */
    class EventTimeComparator implements Comparator<Object> {
        @Override
        public int compare(Object lp, Object rp) {
            STimeDay lhs = ((EventInfo) lp).EventTime;
            STimeDay rhs = ((EventInfo) rp).EventTime;
            // The time difference is kept as a long so millisecond values cannot overflow an int.
            // For example, lhs 1000 and rhs 4000 give 3000, so compare returns 1 and lhs sorts
            // after rhs. With equal times, channels 2 and 0 give 2, so channel 0 sorts first.
            long time = rhs.getTimeInMillis() - lhs.getTimeInMillis();
            int order = time != 0 ? (time > 0 ? 1 : -1) : ((EventInfo) lp).channel - ((EventInfo) rp).channel;
            
            return order != 0 ? order > 0 ? 1 : -1 : 0;
        }
    }
    
    /**
     * The list parser uses the five-argument constructor, which leaves Time at 0. The
     * three-argument one sets Time but leaves channel at 0 and EventTime null. Each instance gets
     * a new random UUID, so parsing the same event again gives a different id.
     */
    public class EventInfo {
        public static final int EVENT_UNREADED = 0;
        public static final int EVENT_READED = 1;
        public static final int EVENT_NORECORD = 2;
        
        private UUID mUuid;
        
        public int channel;
        public int EventType;
        public AVIOCTRLDEFs.STimeDay EventTime;
        public int EventStatus;
        public long Time;
        public String channelName;
        
        public EventInfo(int channelIndex, int eventType, AVIOCTRLDEFs.STimeDay eventTime, int eventStatus, String name) {
            mUuid = UUID.randomUUID();
            this.channel = channelIndex;
            this.EventType = eventType;
            this.EventTime = eventTime;
            this.EventStatus = eventStatus;
            this.channelName = name;
        }
        
        public EventInfo(int eventType, long time, int eventStatus) {
            mUuid = UUID.randomUUID();
            this.EventType = eventType;
            this.Time = time;
            this.EventStatus = eventStatus;
        }

        public String getUUID() {
            return mUuid.toString();
        }
    }
    
    /**
     * Shows one row per channel name, with its check state read from mSelectChList at the same
     * position. That list is built to the same length in selectEventChannels, just before this
     * adapter is attached.
     */
    class ChannelSelectAdapter extends BaseAdapter {
        LayoutInflater mInflater;
        
        public ChannelSelectAdapter(LayoutInflater inflater) {
            mInflater = inflater;
        }
        
        @Override
        public int getCount() {
            return mChannelNames.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            ChannelItemHolder holder = null;
            String item = mChannelNames.get(position);
            
            // A null name yields no row view.
            if (item == null) {
                return null;
            } else if (convertView == null) {
                view = mInflater.inflate(R.layout.item_device_select, parent, false);
                
                holder = new ChannelItemHolder();
                holder.nameText = (TextView) view.findViewById(R.id.item_device_tv);
                holder.checkIcon = (ImageView) view.findViewById(R.id.item_device_iv);
                holder.itemLayout = (LinearLayout) view.findViewById(R.id.item_device_layout);
                
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ChannelItemHolder) convertView.getTag();
            }
            
            if (holder != null) {
                holder.nameText.setText(item);
                if (mSelectChList.get(position)) {
                    holder.checkIcon.setBackgroundResource(R.drawable.btn_checkmark_blue);
                } else {
                    holder.checkIcon.setBackgroundResource(R.drawable.btn_checkmark_circle);
                }
                holder.itemLayout.setOnClickListener(new ChannelItemClickListener(position, holder.checkIcon));
            }
            
            return view;
        }
        
        class ChannelItemHolder {
            TextView nameText;
            ImageView checkIcon;
            LinearLayout itemLayout;
        }
        
        class ChannelItemClickListener implements OnClickListener {
            private int mPosition;
            private ImageView mCheckIcon;
            
            private ChannelItemClickListener(int pos, ImageView checkIcon) {
                mPosition = pos;
                mCheckIcon = checkIcon;
            }
            
            @Override
            public void onClick(View v) {
                // Toggles the flag and the row's icon directly, without notifying the adapter.
                switch (v.getId()) {
                    case R.id.item_device_layout:
                        if (mSelectChList.get(mPosition)) {
                            mSelectChList.set(mPosition, false);
                            mCheckIcon.setBackgroundResource(R.drawable.btn_checkmark_circle);
                        } else {
                            mSelectChList.set(mPosition, true);
                            mCheckIcon.setBackgroundResource(R.drawable.btn_checkmark_blue);
                        }
                        break;
                }
            }
        }
    }
    
    /**
     * An alternative adapter over mEventList that shows the event type text, the local time and a
     * recording marker.
     */
    public class EventListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        
        public EventListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }
        
        @Override
        public int getCount() {
            return mEventList.size();
        }
        
        @Override
        public Object getItem(int i) {
            return mEventList.get(i);
        }
        
        @Override
        public long getItemId(int i) {
            return i;
        }
        
        @Override
        public boolean isEnabled(int position) {
            if (mEventList.size() == 0) {
                return false;
            }
            return super.isEnabled(position);
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            EventInfo event = mEventList.get(position);
            
            View view = null;
            EventListHolder holder = null;
            
            if (convertView == null) {
                view = mInflater.inflate(R.layout.event_list, null);
                
                holder = new EventListHolder();
                holder.eventText = (TextView) view.findViewById(R.id.event);
                holder.timeText = (TextView) view.findViewById(R.id.time);
                holder.eventLayout = (FrameLayout) view.findViewById(R.id.eventLayout);
                
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (EventListHolder) convertView.getTag();
            }
            
            holder.eventText.setText(MainActivity.getEventType(mContext, event.EventType, false));
            holder.timeText.setText(event.EventTime.getLocalTime());
            if (holder.eventLayout != null && mCamera != null) {
                // The marker shows only when channel 0 supports playback and the event's status is
                // not EVENT_NORECORD. The single "&" evaluates both boolean operands.
                holder.eventLayout.setVisibility(mCamera.getPlaybackSupported(0) & event.EventStatus != EventInfo.EVENT_NORECORD ? View.VISIBLE : View.GONE);
            }
            
            // Unread events are drawn in bold black, and all other statuses in normal grey.
            if (event.EventStatus == EventInfo.EVENT_UNREADED) {
                holder.eventText.setTypeface(null, Typeface.BOLD);
                holder.eventText.setTextColor(0xFF000000);
            } else {
                holder.eventText.setTypeface(null, Typeface.NORMAL);
                holder.eventText.setTextColor(0xFF999999);
            }
            
            return view;
        }
        
        private final class EventListHolder {
            public TextView eventText;
            public TextView timeText;
            public FrameLayout eventLayout;
        }
    }
    
    private class EventGridAdapter extends BaseAdapter {
        LayoutInflater mInflater;
        
        public EventGridAdapter() {
            // Takes the inflater from getActivity() when it is constructed, so the adapter must be
            // created while the fragment is attached, as it is in onCreateView.
            mInflater = getActivity().getLayoutInflater();
        }
        
        @Override
        public int getCount() {
            return mEventList.size();
        }
        
        @Override
        public Object getItem(int i) {
            return i;
        }
        
        @Override
        public long getItemId(int i) {
            return i;
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GridItemHolder holder = null;
            View view = null;
            
            EventInfo eventInfo = mEventList.get(position);
            if (eventInfo == null) {
                return null;
            }
            
            int channel = eventInfo.channel;
            EventImageInfo imgInfo = null;
            // Uses the first thumbnail with the same channel whose isSameData accepts the event
            // time. The scan runs on every row render, so its cost grows with events times images.
            for (int i = 0; i < mEventImages.size(); i++) {
                EventImageInfo info = mEventImages.get(i);
                if (channel == info.channel && info.isSameData(eventInfo.EventTime)) {
                    imgInfo = info;
                    break;
                }
            }
            
            STimeDay time = eventInfo.EventTime;
            String sAmPm;
            String sHour;
            int hour;
            
            if (convertView == null) {
                view = mInflater.inflate(R.layout.item_grid_roll, parent, false);
                holder = new GridItemHolder();
                holder.selectButton = (ImageButton) view.findViewById(R.id.btn_select);
                holder.videoImage = (ImageView) view.findViewById(R.id.video_image);
                holder.videoFlag = (ImageView) view.findViewById(R.id.video_flag);
                holder.deviceText = (TextView) view.findViewById(R.id.btn_dev);
                holder.noteText = (TextView) view.findViewById(R.id.txt_note);
                holder.motionText = (TextView) view.findViewById(R.id.txt_motion);
                holder.shareButton = (ImageButton) view.findViewById(R.id.btn_share);
                holder.deleteButton = (ImageButton) view.findViewById(R.id.btn_delete);
                holder.durationText = (TextView) view.findViewById(R.id.txt_video_dur);
                holder.selectLayout = (RelativeLayout) view.findViewById(R.id.layout_select);
                holder.noteLayout = (RelativeLayout) view.findViewById(R.id.layout_note);
                
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (GridItemHolder) view.getTag();
            }
            
            // List mode shows the note area with name, time and type and hides the duration text.
            // Tile mode hides the note area and shows the time in the duration text.
            if (mViewMode == RollViewMode.List) {
                if (holder != null) {
                    holder.durationText.setVisibility(View.GONE);
                    holder.selectLayout.setVisibility(View.GONE);
                    holder.noteLayout.setVisibility(View.VISIBLE);
                    holder.deleteButton.setVisibility(View.GONE);
                    holder.videoFlag.setVisibility(View.VISIBLE);
                    
                    if (imgInfo == null) {
                        holder.videoImage.setBackgroundResource(R.color.color_bg_black);
                    } else {
                        // The thumbnail is decoded again on every render of the row.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(imgInfo.mBuf, 0, imgInfo.mBuf.length);
                        BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
                        holder.videoImage.setBackground(bd);
                    }
                    holder.videoImage.setOnClickListener(new EventItemClickListener(position, holder.selectButton));
                    holder.deviceText.setText(eventInfo.channelName);
                    
                    // Converts to a 12-hour clock: 13 becomes "01 PM", 12 stays "12 PM", and 0
                    // becomes "00 AM".
                    hour = time.hour;
                    if (hour > 12) {
                        sAmPm = "PM";
                        hour -= 12;
                    } else if (hour == 12) {
                        sAmPm = "PM";
                    } else {
                        sAmPm = "AM";
                    }
                    sHour = String.valueOf(hour); // 时
                    if (sHour.length() == 1) sHour = "0" + sHour;
                    String sMinute = String.valueOf(time.minute); // 分
                    if (time.minute < 10) {
                        sMinute = "0" + sMinute;
                    }
                    
                    holder.noteText.setText(sHour + ":" + sMinute + " " + sAmPm);
                    holder.motionText.setText(MainActivity.getEventType(mContext, eventInfo.EventType, false));
                    // Outside selection mode, the share button starts a download. Inside it, the
                    // share button is made unclickable and the select button toggles the row.
                    // Setting a click listener in the first branch makes the share button
                    // clickable again when selection mode ends.
                    if (!mEditMode) {
                        holder.selectButton.setVisibility(View.GONE);
                        holder.shareButton.setOnClickListener(new EventItemClickListener(position));
                    } else {
                        holder.selectButton.setVisibility(View.VISIBLE);
                        holder.selectButton.setOnClickListener(new EventItemClickListener(position));
                        if (mCheckedList.get(position)) {
                            holder.selectButton.setBackgroundResource(R.drawable.check_light_bg_20);
                        } else {
                            holder.selectButton.setBackgroundResource(R.drawable.selector_empty);
                        }
                        holder.shareButton.setClickable(false);
                    }
                }
            } else {
                if (holder != null) {
                    holder.selectButton.setVisibility(View.GONE);
                    holder.noteLayout.setVisibility(View.GONE);
                    holder.durationText.setVisibility(View.VISIBLE);
                    holder.videoFlag.setVisibility(View.VISIBLE);
                    
                    if (imgInfo == null) {
                        holder.videoImage.setBackgroundResource(R.color.color_bg_black);
                    } else {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(imgInfo.mBuf, 0, imgInfo.mBuf.length);
                        BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
                        holder.videoImage.setBackground(bd);
                    }
                    // In tile mode, the selectLayout overlay marks a checked row instead of the
                    // select button.
                    holder.videoImage.setOnClickListener(new EventItemClickListener(position, holder.selectLayout));
                    hour = time.hour;
                    if (hour > 12) {
                        sAmPm = "PM";
                        hour -= 12;
                    } else if (hour == 12) {
                        sAmPm = "PM";
                    } else {
                        sAmPm = "AM";
                    }
                    sHour = String.valueOf(hour); // 时
                    if (sHour.length() == 1) sHour = "0" + sHour;
                    String sMinute = String.valueOf(time.minute); // 分
                    if (time.minute < 10) {
                        sMinute = "0" + sMinute;
                    }
                    
                    holder.durationText.setText(sHour + ":" + sMinute + " " + sAmPm);
                    
                    if (mEditMode) {
                        if (mCheckedList.get(position)) {
                            holder.selectLayout.setVisibility(View.VISIBLE);
                        } else {
                            holder.selectLayout.setVisibility(View.GONE);
                        }
                    } else {
                        holder.selectLayout.setVisibility(View.GONE);
                    }
                }
            }
            
            return view;
        }
        
    }
    
    private final class GridItemHolder {
        ImageButton selectButton;
        ImageView videoImage;
        ImageView videoFlag;
        TextView deviceText;
        TextView noteText;
        TextView motionText;
        ImageButton shareButton;
        ImageButton deleteButton;
        TextView durationText;
        RelativeLayout selectLayout;
        RelativeLayout noteLayout;
    }
    
    /**
     * Each constructor keeps whichever view shows the checked state for its caller (the tile
     * overlay, the list-mode select button, or none). onClick dispatches on the clicked view's id.
     */
    private class EventItemClickListener implements OnClickListener {
        private int mPosition;
        private RelativeLayout mLayout;
        private ImageButton mButton;
        
        private EventItemClickListener(int position, RelativeLayout layout) {
            mPosition = position;
            mLayout = layout;
        }
        
        private EventItemClickListener(int position) {
            mPosition = position;
        }
        
        private EventItemClickListener(int position, ImageButton btn) {
            mPosition = position;
            mButton = btn;
        }
        
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_share:
                    // Passes the row position as the permission request code. The download starts
                    // only when the permission is already granted.
                    if (LiveViewActivity.getPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE, mPosition)) {
                        startDownload(mPosition);
                    }
                    break;
                case R.id.btn_select:
                    if (mCheckedList.get(mPosition)) {
                        mCheckedList.set(mPosition, false);
                        ((ImageButton) v).setBackgroundResource(R.drawable.selector_empty);
                    } else {
                        mCheckedList.set(mPosition, true);
                        ((ImageButton) v).setBackgroundResource(R.drawable.check_light_bg_20);
                    }
                    break;
                // Outside selection mode, opens PlaybackActivity with the device credentials, the
                // event's channel, type and UUID, and its time both as padded strings and as raw
                // STimeDay bytes. event_time carries Time, which is 0 for parsed events.
                case R.id.video_image:
                    if (mEditMode) {
                        if (mCheckedList.get(mPosition)) {
                            mCheckedList.set(mPosition, false);
                            if (null != mLayout) {
                                mLayout.setVisibility(View.GONE);
                            }
                            if (null != mButton) {
                                mButton.setBackgroundResource(R.drawable.selector_empty);
                            }
                        } else {
                            mCheckedList.set(mPosition, true);
                            if (null != mLayout) {
                                mLayout.setVisibility(View.VISIBLE);
                            }
                            if (null != mButton) {
                                mButton.setBackgroundResource(R.drawable.check_light_bg_20);
                            }
                        }
                    } else {
                        mSelectedEvent = mEventList.get(mPosition);
                        Bundle bundle = new Bundle();
                        bundle.putString("dev_uuid", mDevice.UUID);
                        bundle.putString("dev_nickname", mDevice.NickName);
                        bundle.putInt("camera_channel", mSelectedEvent.channel);
                        bundle.putInt("event_type", mSelectedEvent.EventType);
                        bundle.putLong("event_time", mSelectedEvent.Time);
                        bundle.putString("event_uuid", mSelectedEvent.getUUID());
                        bundle.putString("view_acc", mDevice.View_Account);
                        bundle.putString("view_pwd", mDevice.View_Password);
                        
                        bundle.putString("event_year", "" + mSelectedEvent.EventTime.year);
                        bundle.putString("event_month", "" + mSelectedEvent.EventTime.month);
                        bundle.putString("event_day", "" + mSelectedEvent.EventTime.day);
                        String amPm = "AM";
                        int hour = mSelectedEvent.EventTime.hour;
                        if (hour > 12) {
                            amPm = "PM";
                            hour -= 12;
                        } else if (hour == 12) {
                            amPm = "PM";
                        }
                        bundle.putString("event_frame", amPm);
                        String strHour = String.valueOf(hour);
                        if (strHour.length() == 1) strHour = "0" + strHour;
                        bundle.putString("event_hour", strHour);
                        bundle.putString("event_minute", (mSelectedEvent.EventTime.minute < 10) ? "0" + mSelectedEvent.EventTime.minute : "" + mSelectedEvent.EventTime.minute);
                        bundle.putString("event_second", (mSelectedEvent.EventTime.second < 10) ? "0" + mSelectedEvent.EventTime.second : "" + mSelectedEvent.EventTime.second);
                        bundle.putByteArray("event_time2", mSelectedEvent.EventTime.toByteArray());
                        
                        Intent intent = new Intent(getActivity(), PlaybackActivity.class);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, EventSettingActivity.REQUEST_CODE_EVENT);
                        getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    }
                    break;
            }
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("AAA", "onDestroy");
        // Stops any playback with cancel set, which deletes a partial download, before the lists
        // and counters are reset.
        stopPlayback(true);
        
        if (mCamera != null) {
            mCamera.endEventImage();
        }

        mPageIndex = 0;
        mLoadingMore = false;
        
        mCurrentNumText.setText("0");
        mTotalNumText.setText("0");
        
        mEventList.clear();
        mCheckedList.clear();
        mEventImages.clear();
    }
    
    /**
     * mDownloadFlag holds the last downloadFlag value and picks the 3 s or 5 s stop delay.
     * mDownloadSize comes from the start reply. mPlaybackChannel is -1 whenever no playback is
     * running, and stopPlayback acts only when it is 0 or more.
     */
    private CustomedDownloadDialog mDownloadDialog = null;
    private String mDownloadPath = null;
    private int mDownloadFlag = 0;
    private int mDownloadSize;
    private int mPlaybackChannel = -1;
    
    /**
     * Shows the progress dialog, then asks for playback of the event's channel, type and time on
     * IO channel 0. If no start reply has set mPlaybackChannel within 5 s, a timeout message is
     * shown and the dialog closes.
     */
    public void startDownload(int position) {
        mDownloadFlag = 0;
        showDownloadDialog();
        mSelectedEvent = mEventList.get(position);
        
        if (mCamera != null && mSelectedEvent != null) {
            Log.i("download", "[startDownload]-eventChannel = " + mSelectedEvent.channel);
            // 794: record playback control, 16: start
            mCamera.sendIOCtrl(0, 794, SMsgAVIoctrlPlayRecord.parseContent(mSelectedEvent.channel, AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_START, mSelectedEvent.EventType, mSelectedEvent.EventTime.toByteArray(), 1));
            
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mPlaybackChannel < 0 && isAdded()) {
                        Toast.makeText(getActivity(), getText(R.string.tips_play_record_timeout), Toast.LENGTH_SHORT).show();
                        dismissDownloadDialog();
                    }
                }
            }, 5000);
        }
    }
    
    @Override
    public void download(int size) {
        // Progress is size out of mDownloadSize, as a percentage capped at 100 by
        // updateDownloadProgress.
        Log.i(TAG, " downloadSize=" + size + ", mDownloadSize=" + mDownloadSize);
        updateDownloadProgress(size, mDownloadSize);
    }
    
    @Override
    public void downloadFlag(int flag) {
        // The flag is stored for the end-of-play delay. A value of 1 adds the file to the gallery
        // and stops playback on the activity's UI thread.
        mDownloadFlag = flag;
        if (flag == 1) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mDownloadPath != null) {
                        addVideoToGallery(mDownloadPath);
                    }
                    
                    stopPlayback(false);
                }
            });
        }
    }
    
    private void stopPlayback(boolean cancel) {
        Log.i("download", "0x31 stopEventShow isCancel == " + cancel + "  mPlaybackChannel == " + mPlaybackChannel);
        // Stops the recording and the AV channel and sends the stop command for the selected
        // event. Resetting mPlaybackChannel makes repeated calls do nothing. A cancel deletes the
        // file; otherwise progress (0, 0) completes and closes the dialog, and the end message is
        // shown.
        if (mPlaybackChannel >= 0 && mCamera != null) {
            mCamera.stopRecording();
            mCamera.stop(mPlaybackChannel);
            // 794: record playback control, 1: stop
            mCamera.sendIOCtrl(0, 794, SMsgAVIoctrlPlayRecord.parseContent(mSelectedEvent.channel, AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_STOP, mSelectedEvent.EventType, mSelectedEvent.EventTime.toByteArray(), 1));
            
            mPlaybackChannel = -1;
            if (cancel) {
                if (mDownloadPath != null) {
                    File file = new File(mDownloadPath);
                    if (file.exists()) {
                        Log.i("download", "删除 file.delete path == " + file.getPath());
                        file.delete();
                    }
                }
            } else {
                updateDownloadProgress(0, 0);
                if (isAdded()) {
                    Toast.makeText(getActivity(), getText(R.string.tips_event_download_end), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
    
    /**
     * Builds a zero-padded name: year, month, day, '_', hour, minute, second, then ".mp4". For
     * example, year Y, month 3, day 7 at 9:05:30 gives "Y0307_090530.mp4".
     */
    private String buildRecordFileName() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(mSelectedEvent.EventTime.year);
        if (mSelectedEvent.EventTime.month < 10) {
            buffer.append('0');
        }
        buffer.append(mSelectedEvent.EventTime.month);
        if (mSelectedEvent.EventTime.day < 10) {
            buffer.append('0');
        }
        buffer.append(mSelectedEvent.EventTime.day);
        buffer.append('_');
        if (mSelectedEvent.EventTime.hour < 10) {
            buffer.append('0');
        }
        buffer.append(mSelectedEvent.EventTime.hour);
        if (mSelectedEvent.EventTime.minute < 10) {
            buffer.append('0');
        }
        buffer.append(mSelectedEvent.EventTime.minute);
        if (mSelectedEvent.EventTime.second < 10) {
            buffer.append('0');
        }
        buffer.append(mSelectedEvent.EventTime.second);
        buffer.append(".mp4");
        
        return buffer.toString();
    }
    
    /**
     * Resets the bar to 0 before showing, so a new download does not start from the last value.
     * The work is posted to mHandler.
     */
    private void showDownloadDialog() {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mDownloadDialog != null && !mDownloadDialog.isShowing()) {
                            mDownloadDialog.setCanceledOnTouchOutside(false);
                            mDownloadDialog.updateDownload(0);
                            mDownloadDialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    
    /**
     * Updates only while the dialog is showing. A count and total of 0 mean finished: the bar is
     * set to 100 and the dialog closes 200 ms later. Otherwise the count is capped at the total:
     * 750 of 1000 gives 75, and 1200 of 1000 gives 100.
     */
    private void updateDownloadProgress(final long count, final long total) {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mDownloadDialog != null && mDownloadDialog.isShowing()) {
                            if (count == 0 && total == 0) {
                                mDownloadDialog.updateDownload(100);
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissDownloadDialog();
                                    }
                                }, 200);
                            } else {
                                long cappedCount = count;
                                if (cappedCount > total) {
                                    cappedCount = total;
                                }
                                int value = (int) ((cappedCount * 100) / total);
                                mDownloadDialog.updateDownload(value);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    
    private void dismissDownloadDialog() {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mDownloadDialog != null && mDownloadDialog.isShowing()) {
                            mDownloadDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    
    /**
     * The isShowing check keeps one dialog when several channel requests call this in turn.
     */
    public void openLoading() {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
                            mLoadingDialog.setMessage(getString(R.string.txt_wait));
                            mLoadingDialog.setCanceledOnTouchOutside(false);
                            mLoadingDialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    
    public void closeLoading() {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                            mLoadingDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    
    /**
     * Returns the camera's offset from MainActivity.getGMTOffset only for time-of-day searches,
     * and 0 otherwise.
     */
    private long getGmtOffset() {
        Log.i("0x31", " mCamera.mGTMPos == " + mCamera.mGTMPos);
        return (mCamera != null && mUseTimeOfDay) ? MainActivity.getGMTOffset(mCamera.mGTMPos) : 0;
    }
    
    /**
     * Maps six fixed weekday labels to 1 through 6 in the order they are tested. Any other string,
     * including null, gives 0, because equals is called on the literal.
     */
    private int weekdayToNumber(String week) {
        if ("周一".equals(week)) {
            return 1;
        } else if ("周二".equals(week)) {
            return 2;
        } else if ("周三".equals(week)) {
            return 3;
        } else if ("周四".equals(week)) {
            return 4;
        } else if ("周五".equals(week)) {
            return 5;
        } else if ("周六".equals(week)) {
            return 6;
        } else {
            return 0;
        }
    }
    
    /**
     * Registers the file path and "video/mp4" type in MediaStore's external video table, so
     * gallery apps list the download.
     */
    private void addVideoToGallery(String path) {
        Log.i("download", "[addVideo2Gallery]-path = " + path);
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Video.Media.DATA, path);
        contentValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        mContext.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
    }
}
