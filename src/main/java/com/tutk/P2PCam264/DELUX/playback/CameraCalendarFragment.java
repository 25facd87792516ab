/*
 * Shows a month calendar for one camera and marks the days on which that camera reports recorded
 * events. onCreateView builds the grid and picks a device, either the index passed in when the
 * host activity's is_search flag is set (which also starts a search at once) or the UID saved
 * after the last search. The search button calls refreshView, which clears old marks, shows a
 * loading dialog, registers this fragment as the camera's IOTC listener and sends an event-date
 * request built by buildEventQuery. The camera callbacks post messages to handler, which passes
 * the event-date reply to parseEventDates; that method marks matching grid cells, fills
 * eventsDateList and closes the dialog. Flinging the grid changes month and marks days again from
 * eventsDateList, and tapping a marked day hands the date to EventSettingActivity.toShowEvent.
 */
package com.tutk.P2PCam264.DELUX.playback;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.P2PCam264.DELUX.MainActivity;
import com.tutk.P2PCam264.object.DeviceInfo;
import com.tutk.P2PCam264.object.MyCamera;
import com.tutk.P2PCam264.ui.mycalendar.CalendarGridView;
import com.tutk.P2PCam264.ui.mycalendar.CalendarGridViewAdapter;
import com.tutk.P2PCam264.ui.mycalendar.CalendarTool;
import com.tutk.P2PCam264.ui.mycalendar.DateEntity;
import com.tutk.customized.command.CustomCommand;
import com.tutk.dialog.CustomedAlertDialog;
import com.tutk.dialog.CustomedProgressDialog;
import com.tutk.utils.DensityUtil;
import com.wwm.nightowlx.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as click listener for the header buttons, touch listener for the calendar grid and IOTC
 * listener for camera replies. The host activity must be an EventSettingActivity, because context
 * is cast to that type both in onCreateView and when a day is tapped.
 */
public class CameraCalendarFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, IRegisterIOTCListener {
    private static final String TAG = CameraCalendarFragment.class.getSimpleName();

    private LayoutInflater inflater;
    /**
     * Tracks which month the grid shows. getNowCalendar returns a Point whose x is the year and y
     * the month (1 to 12), and getDateEntityList(year, month) builds the cells for a month.
     */
    private CalendarTool calendarTool;
    private CalendarGridView calendarGrid;
    private CalendarGridViewAdapter gridAdapter;
    private ChannelSelectAdapter channelAdapter;
    private DeviceDialogAdapter deviceDialogAdapter;
    /**
     * The grid's current cells, given to gridAdapter. Their hasEvent flags are set by
     * parseEventDates after a search and by onFling after a month change.
     */
    private List<DateEntity> dateList;
    /**
     * Displayed month as x = year, y = month. Both branches of onFling read it again from
     * calendarTool after building the new month.
     */
    private Point currentYearMonth;
    private Button eventButton, allButton, btn_calendar_search, device_btn;
    private TextView calendarTitle;
    private RelativeLayout settingLayout;
    private Resources res;
    /**
     * Month names indexed by month minus one, so month 1 reads months[0].
     */
    private String[] months;
    /**
     * Days the last search reported, each with date = year * 10000 + month * 100 + day. onFling
     * matches on that value to mark days in a newly shown month.
     */
    private ArrayList<DateEntity> eventsDateList = new ArrayList<DateEntity>();
    private Context context;
    /**
     * Progress dialog shared by openLoading and closeLoading. It is created in onCreateView, so it
     * is null until the view exists.
     */
    public CustomedProgressDialog loading = null;
    /**
     * Preferences file "search_event". Its key "search_uid" holds the UID of the device last
     * searched, which loadSelectedDevice uses to restore the choice.
     */
    private SharedPreferences shared;
    /**
     * Index of the chosen device. The same index is used for MainActivity.DeviceList and
     * MainActivity.CameraList, so the two lists must be in the same order.
     */
    private int selectedIndex = 0;
    // index highlighted in the device selection lists
    private int checkedIndex = 0;

    /**
     * Camera this fragment may be registered on as listener. Every switch of device unregisters
     * the old one first, and onDestroy unregisters the last.
     */
    public MyCamera mCamera;
    public DeviceInfo mDevice;

    /**
     * Leaves context, inflater and selectedIndex at their defaults; onCreateView sets context and
     * inflater from the attached activity.
     */
    public CameraCalendarFragment() {
    }

    /**
     * selectedIndex is only set here. Context and inflater are set again in onCreateView; the
     * no-argument constructor leaves them null until then.
     */
    @SuppressLint("ValidFragment")
    public CameraCalendarFragment(Context context, int selectedIndex) {
        this.context = context;
        this.selectedIndex = selectedIndex;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with mCamera, eventsDateList and eventType, across a configuration
        // change, while onCreateView rebuilds the views each time.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The retained instance outlives a rotation, so the context and inflater are those of the
        // activity the view is now built for.
        context = getActivity();
        this.inflater = inflater;
        View view = this.inflater.inflate(R.layout.fragment_calendar, container, false);

        settingLayout = (RelativeLayout) view.findViewById(R.id.layout_setting);
        calendarTitle = (TextView) view.findViewById(R.id.txt_calendar);

        device_btn = (Button) view.findViewById(R.id.btn_dev);
        device_btn.setOnClickListener(this);

        eventButton = (Button) view.findViewById(R.id.btn_events);
        eventButton.setOnClickListener(this);

        allButton = (Button) view.findViewById(R.id.btn_all);
        allButton.setOnClickListener(this);

        btn_calendar_search = (Button) view.findViewById(R.id.id_calendr_search);
        btn_calendar_search.setOnClickListener(this);

        calendarGrid = (CalendarGridView) view.findViewById(R.id.calendar_gridview);
        calendarGrid.setOnTouchListener(this);
        calendarGrid.setOnItemClickListener(new ItemClickListener());

        // Must exist before any touch reaches the grid, since onTouch passes every event to it
        // without a null check.
        gestureDetector = new GestureDetector(getActivity(), new GestureListener());

        calendarTool = new CalendarTool(getActivity());
        currentYearMonth = calendarTool.getNowCalendar();
        // Builds the cells for the month calendarTool starts on. Event marks only appear after a
        // search reply arrives.
        dateList = calendarTool.getDateEntityList(currentYearMonth.x, currentYearMonth.y);

        // The constructor also writes the shared checkedIndex, so it starts equal to
        // selectedIndex.
        channelAdapter = new ChannelSelectAdapter(inflater, selectedIndex);

        gridAdapter = new CalendarGridViewAdapter(getActivity());
        gridAdapter.setDateList(dateList);
        calendarGrid.setAdapter(gridAdapter);

        res = getResources();
        months = res.getStringArray(R.array.months);
        // Title is the month name then the year; month y is looked up at index y - 1.
        calendarTitle.setText(months[currentYearMonth.y - 1] + " " + currentYearMonth.x);
        loading = new CustomedProgressDialog(context);

        shared = getActivity().getSharedPreferences("search_event", Context.MODE_PRIVATE);

        // When the host has set is_search, the index given to the constructor is used and a search
        // starts right away. Clearing the flag afterwards makes the next view rebuild fall through
        // to loadSelectedDevice.
        if (((EventSettingActivity) context).is_search) {
            switchToDevice(selectedIndex);
            refreshView(selectedIndex);
            ((EventSettingActivity) context).is_search = false;
        } else {
            // Otherwise the last searched device is restored from preferences without sending a
            // request.
            loadSelectedDevice();
        }

        return view;
    }

    /**
     * Picks the device whose UID matches the saved "search_uid". With an empty device list the
     * button only shows "none" and mCamera is left untouched.
     */
    private void loadSelectedDevice() {
        if (MainActivity.DeviceList.size() == 0) {
            device_btn.setText(getResources().getString(R.string.none));
        } else {
            String search_uid = shared.getString("search_uid", "");
            // No saved UID means the first device. If a UID is saved but no device matches,
            // selectedIndex keeps its earlier value. If several devices match, the loop leaves the
            // last match selected.
            if ("".equals(search_uid)) {
                selectedIndex = 0;
            } else {
                for (int i = 0; i < MainActivity.DeviceList.size(); i++) {
                    if (search_uid.equals(MainActivity.DeviceList.get(i).UID)) {
                        selectedIndex = i;
                    }
                }
            }
            // Detaches from the previous camera before the reference is replaced, so that camera
            // no longer calls back into this fragment.
            if (mCamera != null) {
                mCamera.unregisterIOTCListener(this);
            }

            mDevice = MainActivity.DeviceList.get(selectedIndex);
            mCamera = MainActivity.CameraList.get(selectedIndex);

            device_btn.setText(mDevice.NickName);
        }
    }

    /**
     * Changes the chosen device and its button label but sends nothing. The new camera is
     * registered and queried only when refreshView runs, so position must be valid in both device
     * lists.
     */
    public void switchToDevice(int position) {
        selectedIndex = position;
        if (mCamera != null) {
            mCamera.unregisterIOTCListener(this);
        }

        mDevice = MainActivity.DeviceList.get(position);
        mCamera = MainActivity.CameraList.get(position);

        device_btn.setText(mDevice.NickName);
    }

    /**
     * Starts an event-date search for the chosen camera. It does nothing when no device has been
     * chosen yet.
     */
    public void refreshView(int position) {
        if (mDevice == null || mCamera == null) {
            return;
        }

        Log.i("Zed", " refreshView  mDevice === " + mDevice.UID);
        // The dialog opened here is closed by parseEventDates when the reply arrives, or by the
        // 30-second timer set in openLoading.
        openLoading();
        if (shared != null) {
            // Saves the searched device's UID so that loadSelectedDevice selects it again the next
            // time the view is built.
            shared.edit().putString("search_uid", MainActivity.DeviceList.get(position).UID).apply();
        }
        // Clears earlier results and every cell flag, so the grid shows only what this search
        // returns.
        eventsDateList.clear();
        if (dateList != null) {
            for (int i = 0; i < dateList.size(); i++) {
                dateList.get(i).setHasEvent(false);
            }
        }

        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
        }

        byte[] eventDateBuffer = buildEventQuery();
        // Registration comes before the send, so the reply can reach receiveIOCtrlData and then
        // the handler.
        mCamera.registerIOTCListener(this);
        mCamera.sendIOCtrl(0, CustomCommand.IOTYPE_USER_IPCAM_GET_EVENTDATE_REQ, CustomCommand.SMsgAVIoctrlGetEventDateReq.parseContent(eventDateBuffer));
    }

    /**
     * Builds the 24-byte little-endian request body. Bytes 0-3 hold the int 0xFF. Bytes 4-11 hold
     * the start year (short), month, day and four zero bytes. Bytes 12-19 hold the end year,
     * month, day and then 0, 23, 59, 59. Byte 20 holds the event-type flag, and bytes 21-23 stay
     * zero.
     */
    private byte[] buildEventQuery() {
        byte[] eventDateBuffer = new byte[24];
        System.arraycopy(Packet.intToByteArray_Little(0xFF), 0, eventDateBuffer, 0, 4);
        // getStartDay must give a number whose decimal form is eight digits, YYYYMMDD. Characters
        // 0-4 are read as the year, 4-6 as the month and 6-8 as the day. A shorter number makes
        // substring throw.
        String start = String.valueOf(calendarTool.getStartDay());

        Log.i(TAG, "1000A: start " + start);

        int start_year = Integer.parseInt(start.substring(0, 4));
        int start_month = Integer.parseInt(start.substring(4, 6));
        int start_day = Integer.parseInt(start.substring(6, 8));

        // The year does not fit in one byte, so it is written as a two-byte short, low byte first,
        // at offsets 4 and 5.
        System.arraycopy(Packet.shortToByteArray_Little((short) start_year), 0, eventDateBuffer, 4, 2);
        eventDateBuffer[6] = (byte) start_month;
        eventDateBuffer[7] = (byte) start_day;
        eventDateBuffer[8] = (byte) 0;
        eventDateBuffer[9] = (byte) 0;
        eventDateBuffer[10] = (byte) 0;
        eventDateBuffer[11] = (byte) 0;

        // The end of the range is parsed the same way as the start, from an eight-digit YYYYMMDD
        // value.
        String end = String.valueOf(calendarTool.getEndDay());

        Log.i(TAG, "1000A: end " + end);

        int end_year = Integer.parseInt(end.substring(0, 4));
        int end_month = Integer.parseInt(end.substring(4, 6));
        int end_day = Integer.parseInt(end.substring(6, 8));

        System.arraycopy(Packet.shortToByteArray_Little((short) end_year), 0, eventDateBuffer, 12, 2);
        eventDateBuffer[14] = (byte) end_month;
        eventDateBuffer[15] = (byte) end_day;
        eventDateBuffer[16] = (byte) 0;
        eventDateBuffer[17] = (byte) 23;
        eventDateBuffer[18] = (byte) 59;
        eventDateBuffer[19] = (byte) 59;

        // Byte 20 is 0 while eventType is 0 (Events button) and 1 while it is 1 (All button).
        if (eventType == 0) {
            eventDateBuffer[20] = (byte) 0;
        } else {
            eventDateBuffer[20] = (byte) 1;
        }

        return eventDateBuffer;
    }

    /**
     * 0 after the Events button, 1 after the All button. It is read when the next search is built
     * and passed on to toShowEvent; switching buttons alone sends nothing.
     */
    private int eventType = 0;

    /**
     * Returns whatever the detector reports for the event, which for flings is the superclass
     * result at the end of onFling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    private GestureDetector gestureDetector = null;

    /**
     * Only onFling changes anything; the other callbacks log and defer to SimpleOnGestureListener.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Log.i("AAA", "onSingleTapUp");
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Log.i("AAA", "onDoubleTap");
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            Log.i("AAA", "onDown");
            return super.onDown(e);
        }

        /**
         * A horizontal move of more than 20 pixels picks the direction: finger moving left shows
         * the next month, finger moving right the previous one.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            Log.i("AAA", "onFling:velocityX = " + velocityX + " velocityY" + velocityY);
            if (e1.getX() - e2.getX() > 20 && Math.abs(velocityX) > 0) {
                // Read before building the new month; calendarTool is read again afterwards so the
                // title follows the month it now holds.
                currentYearMonth = calendarTool.getNowCalendar();
                dateList.clear();
                // Next-month swipes run only while the current year is at least 1990 and below
                // 2038. For example, from month 12 the branch below asks for month 1 of the
                // following year.
                if (currentYearMonth.x >= 1990 && currentYearMonth.x < 2038) {
                    if (currentYearMonth.y + 1 > 12) {
                        dateList = calendarTool.getDateEntityList(currentYearMonth.x + 1, 1);
                    } else {
                        dateList = calendarTool.getDateEntityList(currentYearMonth.x, currentYearMonth.y + 1);
                    }

                    // Marks days again from the last search. The scan stops at the first event
                    // dated after the grid's last cell, so it depends on eventsDateList being in
                    // ascending order, which is the order the reply listed them.
                    if (eventsDateList != null && eventsDateList.size() > 0) {
                        if (dateList != null && dateList.size() > 16) {

                            // First and last cells give the yyyymmdd range the grid covers,
                            // including any cells of neighbouring months.
                            int start_date = dateList.get(0).date;
                            int end_date = dateList.get(dateList.size() - 1).date;

                            for (int i = 0; i < eventsDateList.size(); i++) {
                                if (eventsDateList.get(i).date <= end_date) {
                                    if (eventsDateList.get(i).date >= start_date && eventsDateList.get(i).date <= end_date) {
                                        for (int j = 0; j < dateList.size(); j++) {
                                            // Cells and events are compared by their yyyymmdd int,
                                            // so year, month and day must all match.
                                            if (dateList.get(j).date == eventsDateList.get(i).date) {
                                                dateList.get(j).setHasEvent(true);
                                                break;
                                            }
                                        }
                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                    }
                    // The adapter is given the new list object; the list cleared above was the old
                    // one.
                    gridAdapter.setDateList(dateList);
                    gridAdapter.notifyDataSetChanged();
                    currentYearMonth = calendarTool.getNowCalendar();
                    calendarTitle.setText(months[currentYearMonth.y - 1] + " " + currentYearMonth.x);
                }

            } else if (e2.getX() - e1.getX() > 20 && Math.abs(velocityX) > 0) {
                dateList.clear();
                currentYearMonth = calendarTool.getNowCalendar();
                if (currentYearMonth.x > 1999 && currentYearMonth.x < 2038) {
                    // Month 1 minus one gives 0, so the grid moves to month 12 of the year before.
                    if (currentYearMonth.y - 1 <= 0) {
                        dateList = calendarTool.getDateEntityList(currentYearMonth.x - 1, 12);
                    } else {
                        dateList = calendarTool.getDateEntityList(currentYearMonth.x, currentYearMonth.y - 1);
                    }

                    if (eventsDateList != null && eventsDateList.size() > 0) {
                        if (dateList != null && dateList.size() > 16) {

                            int start_date = dateList.get(0).date;
                            int end_date = dateList.get(dateList.size() - 1).date;

                            for (int i = 0; i < eventsDateList.size(); i++) {
                                if (eventsDateList.get(i).date <= end_date) {
                                    if (eventsDateList.get(i).date >= start_date && eventsDateList.get(i).date <= end_date) {
                                        for (int j = 0; j < dateList.size(); j++) {
                                            if (dateList.get(j).date == eventsDateList.get(i).date) {
                                                dateList.get(j).setHasEvent(true);
                                                break;
                                            }
                                        }
                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                    }

                    gridAdapter.setDateList(dateList);
                    gridAdapter.notifyDataSetChanged();
                    currentYearMonth = calendarTool.getNowCalendar();
                    calendarTitle.setText(months[currentYearMonth.y - 1] + " " + currentYearMonth.x);
                }
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            Log.i("AAA", "onScroll:distanceX = " + distanceX + " distanceY = " + distanceY);
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            Log.i("AAA", "onLongPress");
            super.onLongPress(e);
        }
    }

    /**
     * Opens the event list for a tapped day when the day is marked. With no camera chosen it only
     * shows a prompt to select a device.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mCamera != null) {
                // The cell's tag must be its DateEntity; the year, month, day, weekday and today
                // flag all come from it.
                DateEntity dateEntity = (DateEntity) view.getTag();
                Log.i("AAA", "onItemClick: " + dateEntity.year + "  " + dateEntity.month + "   " + dateEntity.day);
                // Unmarked days do nothing, so a day only responds after a search has reported
                // events on it.
                if (dateEntity.hasEvent) {
                    ((EventSettingActivity) context).toShowEvent(mCamera.getDeviceType(0), selectedIndex, eventType, dateEntity.year, dateEntity.month, dateEntity.day, dateEntity.weekDay, dateEntity.isNowDate);
                }
            } else {
                // Prompt with only an OK button, which dismisses it.
                CustomedAlertDialog mCommonDialog = new CustomedAlertDialog(context, null, getString(R.string.txt_select_dev), getString(R.string.ok));
                mCommonDialog.show();
                mCommonDialog.setOnDialogButtonClickListener(new CustomedAlertDialog.OnDialogButtonClickLister() {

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
    }

    /**
     * Shows every device in a themed dialog. Picking a row goes through DeviceClickListener, which
     * switches device and closes the dialog; tapping outside does not close it.
     */
    public void showDeviceDialog() {

        final AlertDialog mDialog = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.HoloAlertDialog)).create();
        LayoutInflater layoutInflater = mDialog.getLayoutInflater();
        View mView = layoutInflater.inflate(R.layout.view_dlg_select_device, null);
        mDialog.setView(mView);
        TextView txt_title = (TextView) mView.findViewById(R.id.txt_title);
        ListView mListView = (ListView) mView.findViewById(R.id.listView);
        Button btn_cancel = (Button) mView.findViewById(R.id.btn_cancel);
        txt_title.setText(getString(R.string.txt_select_dev));

        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        // The constructor sets the shared checkedIndex to selectedIndex, so the current device
        // shows the blue check mark.
        deviceDialogAdapter = new DeviceDialogAdapter(selectedIndex, mDialog);

        mListView.setAdapter(deviceDialogAdapter);
        adjustListHeight(mListView);

        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();

    }

    /**
     * Sizes the list to its rows, up to 10. It measures row 0 with unspecified bounds and
     * multiplies its height. For example, 48 px rows give 144 px for 3 devices, and 480 px for 14
     * devices, with the rest reachable by scrolling.
     */
    private void adjustListHeight(ListView listView) {
        DeviceDialogAdapter adapter = (DeviceDialogAdapter) listView.getAdapter();
        if (adapter != null) {
            // Builds row 0 only to measure it, so the adapter needs at least one device.
            View listItem = adapter.getView(0, null, listView);
            listItem.measure(0, 0);
            int itemHeight = listItem.getMeasuredHeight();
            int itemCount = adapter.getCount();
            int listHeight = 0;
            LinearLayout.LayoutParams lp = null;
            if (itemCount <= 10) {
                listHeight = itemHeight * adapter.getCount();
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, listHeight);
            } else if (itemCount > 10) {
                listHeight = itemHeight * 10;
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, listHeight);
            }
            // Margins are 16 dp converted to pixels for the current screen density.
            lp.topMargin = DensityUtil.dp2px(getActivity(), 16);
            lp.leftMargin = DensityUtil.dp2px(getActivity(), 16);
            listView.setLayoutParams(lp);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Switches to event type 0 and restyles the toggle only when type 1 was active;
            // pressing it again changes nothing.
            case R.id.btn_events:

                if (eventType == 1) {
                    eventType = 0;
                    settingLayout.setBackgroundResource(R.drawable.btn_playback_left);
                    eventButton.setTextColor(res.getColor(R.color.black));
                    allButton.setTextColor(res.getColor(R.color.color_disable_white));
                }

                break;
            case R.id.btn_dev:
                // The dialog opens only when cameras exist, since the adapter and height code read
                // rows from the device list.
                if (MainActivity.CameraList.size() != 0) {
                    showDeviceDialog();
                }
                break;
            case R.id.btn_all:

                // Switches to event type 1 with the right-hand toggle background; the new type is
                // used by the next search.
                if (eventType == 0) {
                    eventType = 1;
                    settingLayout.setBackgroundResource(R.drawable.btn_playback_right);
                    eventButton.setTextColor(res.getColor(R.color.color_disable_white));
                    allButton.setTextColor(res.getColor(R.color.black));
                }
                break;
            case R.id.id_calendr_search:
                // With no devices the search only shows "none"; otherwise it searches the
                // currently selected device.
                if (MainActivity.DeviceList.size() == 0) {
                    device_btn.setText(getResources().getString(R.string.none));
                } else {
                    refreshView(selectedIndex);
                }
                break;
        }
    }

    /**
     * Lists all devices in the select dialog with a check icon on checkedIndex. getItem returns
     * the position itself rather than the device.
     */
    class DeviceDialogAdapter extends BaseAdapter {

        LayoutInflater adapterInflater = LayoutInflater.from(getActivity());
        AlertDialog dialog;

        public DeviceDialogAdapter(int index, AlertDialog dialog) {
            checkedIndex = index;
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

        class DeviceClickListener implements View.OnClickListener {

            private int position;

            private DeviceClickListener(int position) {
                this.position = position;
            }

            /**
             * Moves the check to this row, makes it the selected device through switchToDevice and
             * closes the dialog. No search is sent until the search button is pressed.
             */
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.item_device_layout:
                        checkedIndex = position;
                        channelAdapter.notifyDataSetChanged();
                        selectedIndex = checkedIndex;
                        switchToDevice(selectedIndex);
                        dialog.dismiss();

                        break;
                }
            }
        }

        /**
         * Reuses a recycled row through its tag holder. A new click listener is set on every bind
         * so it carries the row's current position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final DeviceInfo device = MainActivity.DeviceList.get(position);
            View view;
            DeviceItemHolder mHolder;
            if (convertView == null) {
                view = adapterInflater.inflate(R.layout.item_device_select, parent, false);
                mHolder = new DeviceItemHolder();
                mHolder.nameView = (TextView) view.findViewById(R.id.item_device_tv);
                mHolder.checkIcon = (ImageView) view.findViewById(R.id.item_device_iv);
                mHolder.itemLayout = (LinearLayout) view.findViewById(R.id.item_device_layout);
                view.setTag(mHolder);
            } else {
                view = convertView;
                mHolder = (DeviceItemHolder) view.getTag();
            }

            if (mHolder != null) {
                mHolder.nameView.setText(device.NickName);
                // Blue check mark for the checked row, empty circle for all others.
                if (checkedIndex == position) {
                    mHolder.checkIcon.setBackgroundResource(R.drawable.btn_checkmark_blue);
                } else {
                    mHolder.checkIcon.setBackgroundResource(R.drawable.btn_checkmark_circle);
                }

                mHolder.itemLayout.setOnClickListener(new DeviceClickListener(position));
            }

            return view;
        }

        class DeviceItemHolder {
            TextView nameView;
            ImageView checkIcon;
            LinearLayout itemLayout;
        }
    }

    /**
     * Device list where only the row at checkedIndex shows its select button. Tapping a row moves
     * checkedIndex, which it shares with DeviceDialogAdapter, but leaves selectedIndex unchanged.
     */
    class ChannelSelectAdapter extends BaseAdapter {
        LayoutInflater inflater;

        public ChannelSelectAdapter(LayoutInflater inflater, int index) {
            this.inflater = inflater;
            checkedIndex = index;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            final DeviceInfo device = MainActivity.DeviceList.get(position);
            View view;
            SelectItemHolder mHolder;
            if (convertView == null) {
                view = inflater.inflate(R.layout.item_select, parent, false);
                mHolder = new SelectItemHolder();
                mHolder.nameView = (TextView) view.findViewById(R.id.btn_dev);
                mHolder.selectButton = (ImageButton) view.findViewById(R.id.btn_select);
                mHolder.selectLayout = (RelativeLayout) view.findViewById(R.id.layout_select);
                view.setTag(mHolder);
            } else {
                view = convertView;
                mHolder = (SelectItemHolder) view.getTag();
            }
            if (mHolder != null) {
                mHolder.nameView.setText(device.NickName);
                if (checkedIndex == position) {
                    mHolder.selectButton.setVisibility(View.VISIBLE);
                } else {
                    mHolder.selectButton.setVisibility(View.GONE);
                }
                // A new listener per bind keeps the position right when the row view is recycled.
                mHolder.selectLayout.setOnClickListener(new ChannelClickListener(position));
            }
            return view;
        }

        class SelectItemHolder {
            TextView nameView;
            ImageButton selectButton;
            RelativeLayout selectLayout;
        }

        class ChannelClickListener implements View.OnClickListener {

            private int position;

            private ChannelClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.layout_select:
                        // Changing checkedIndex and notifying this adapter redraws the rows so the
                        // select button moves to the tapped row.
                        checkedIndex = position;
                        channelAdapter.notifyDataSetChanged();
                        break;
                }
            }
        }
    }

    /**
     * Device list that shows only nicknames. Unlike the two adapters above, getItem returns the
     * DeviceInfo itself.
     */
    private class ListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            final DeviceInfo device = MainActivity.DeviceList.get(position);

            // A null device yields no row view at all.
            if (device == null)
                return null;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.view_device, null);
                holder = new ViewHolder();

                holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (holder != null) {
                holder.txt_name.setText(device.NickName);
            }

            return convertView;
        }

        public final class ViewHolder {
            public TextView txt_name = null;
            public ImageButton btn = null;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * With a retained instance this runs only when the fragment is really finished, so the camera
     * is unregistered once and no longer calls a dead fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCamera != null) {
            mCamera.unregisterIOTCListener(this);
        }
    }

    /**
     * Created with the looper of the thread that builds the fragment. The receive callbacks only
     * post messages here, so parsing and view updates run on that thread rather than inside the
     * callback.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Session and channel messages carry no "data" entry, so data is null for them; they
            // never reach parseEventDates because only the event-date reply type is handled.
            byte[] data = msg.getData().getByteArray("data");
            int sessionChannel = msg.getData().getInt("sessionChannel");
            switch (msg.what) {
                // event date list reply
                case CustomCommand.IOTYPE_USER_IPCAM_GET_EVENTDATE_RESP:
                    parseEventDates(data);
                    break;
            }
        }
    };

    @Override
    public void receiveFrameData(Camera camera, int avChannel, int frameWidth, int frameHeight, boolean isIframe) {
    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf, boolean isIframe, int codecId) {
    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
    }

    /**
     * Posts the session result code as msg.what with the camera's UUID. No case in handler acts on
     * these codes.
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
     * Same as receiveSessionInfo, with the session channel added to the bundle.
     */
    @Override
    public void receiveChannelInfo(Camera camera, int sessionChannel, int resultCode) {
        Bundle bundle = new Bundle();
        bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
        bundle.putInt("sessionChannel", sessionChannel);
        Message msg = handler.obtainMessage();
        msg.what = resultCode;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Posts the IO control type as msg.what and the raw reply bytes under "data", which handler
     * passes to parseEventDates for the event-date reply.
     */
    @Override
    public void receiveIOCtrlData(Camera camera, int sessionChannel, int type, byte[] data) {
        Bundle bundle = new Bundle();
        bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
        bundle.putInt("sessionChannel", sessionChannel);
        bundle.putByteArray("data", data);
        Message msg = handler.obtainMessage();
        msg.what = type;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @Override
    public void retStartChannel(Camera camera, int avChannel, int start) {

    }

    @Override
    public void retStartListen(Camera camera, int sessionChannel, Boolean start) {

    }

    @Override
    public void debugSessionInfo(Camera camera, int sessionInfo) {

    }

    @Override
    public void debugChannelInfo(Camera camera, int avChannel, int resultCode) {

    }

    @Override
    public void debugIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, int length, byte[] data) {

    }

    /**
     * Reads the event-date reply: an int count at offset 0, an int status at offset 4, then one
     * 8-byte entry per event from offset 12. Each entry is eight digit characters, YYYYMMDD.
     */
    private void parseEventDates(byte[] data) {
        int event_count = Packet.byteArrayToInt_Little(data, 0);
        int status = Packet.byteArrayToInt_Little(data, 4);
        DateEntity date;
        StringBuffer buffer = new StringBuffer();
        Log.i("AAA", "data.length=" + data.length + " count=" + event_count);

        char year0;
        char year1;
        char year2;
        char year3;
        char month0;
        char month1;
        char day0;
        char day1;

        int year;
        short month;
        short day;

        // Entries are read only when data has at least count * 8 + 8 bytes. Otherwise nothing is
        // marked, but the grid is still refreshed and the dialog closed.
        if (data.length >= event_count * 8 + 8) {
            try {
                for (int i = 0; i < event_count; i++) {
                    // Each byte is the character code of one digit: the byte value goes through
                    // its decimal string back to an int and then a char. For example, the code of
                    // '7' becomes the character '7'. A byte that is not a digit makes the parseInt
                    // below throw.
                    year0 = (char) Integer.parseInt(String.valueOf(data[12 + 8 * i]));
                    year1 = (char) Integer.parseInt(String.valueOf(data[13 + 8 * i]));
                    year2 = (char) Integer.parseInt(String.valueOf(data[14 + 8 * i]));
                    year3 = (char) Integer.parseInt(String.valueOf(data[15 + 8 * i]));

                    month0 = (char) Integer.parseInt(String.valueOf(data[16 + 8 * i]));
                    month1 = (char) Integer.parseInt(String.valueOf(data[17 + 8 * i]));

                    day0 = (char) Integer.parseInt(String.valueOf(data[18 + 8 * i]));
                    day1 = (char) Integer.parseInt(String.valueOf(data[19 + 8 * i]));

                    // The buffer is emptied before each field, so year, month and day are parsed
                    // from their own characters only.
                    buffer.delete(0, buffer.length());
                    buffer.append(year0).append(year1).append(year2).append(year3);

                    Log.i("AAA", "str=" + buffer.toString());
                    year = Integer.parseInt(buffer.toString());

                    buffer.delete(0, buffer.length());
                    buffer.append(month0).append(month1);
                    month = (short) Integer.parseInt(buffer.toString());

                    buffer.delete(0, buffer.length());
                    buffer.append(day0).append(day1);
                    day = (short) Integer.parseInt(buffer.toString());

                    Log.i("AAA", "DATE: " + year + " " + month + " " + day);

                    // Marks the matching cell in the month now on screen. Days outside that month
                    // are kept only in eventsDateList, for onFling.
                    if (dateList != null) {
                        for (int j = 0; j < dateList.size(); j++) {
                            if (dateList.get(j).year == year && dateList.get(j).month == month && dateList.get(j).day == day) {
                                dateList.get(j).setHasEvent(true);
                                break;
                            }
                        }
                    }

                    date = new DateEntity();
                    date.setYear(year);
                    date.setMonth(month);
                    date.setDay(day);

                    // Packs the day as yyyymmdd. For example, month 3 and day 7 give the last four
                    // digits 0307, the same form onFling compares against the grid cells.
                    date.setDate(year * 10000 + month * 100 + day);
                    date.setHasEvent(true);
                    // eventsDateList is emptied by refreshView, so it holds only this search's days.
                    eventsDateList.add(date);
                }
            } catch (Exception e) {
                // stop at the first entry that cannot be read
            }
        }

        // Runs even when nothing was parsed, so the marks cleared by refreshView disappear from
        // the grid.
        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
        }

        closeLoading();
    }

    /**
     * Shows the dialog on the handler's thread, and only if it is not already showing. It also
     * schedules closeLoading after 30 seconds, so the dialog goes away even when no reply comes.
     */
    public void openLoading() {
        if (handler != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (loading != null && !loading.isShowing()) {
                            loading.setMessage(getString(R.string.txt_wait));
                            loading.setCanceledOnTouchOutside(false);
                            loading.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    closeLoading();
                }
            }, 30000);
        }
    }

    /**
     * Dismisses the dialog on the handler's thread. It does nothing when the dialog is not showing
     * or was never created.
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
