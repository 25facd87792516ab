/*
 * Lists the app's devices from MainActivity's shared lists, keeps a camera connection for each
 * row, and lets the user pick a device, open its details, or add devices found by LAN search or QR
 * scan. refreshDeviceList copies MainActivity.DeviceList and CameraList into two parallel lists,
 * so row i is deviceInfoList[i] with cameraList[i], and registers this activity on each camera.
 * Camera callbacks arrive off the UI thread and are forwarded as Messages to handler, which
 * updates row status, may start a ReconnectThread, parses replies and redraws. Child activities
 * report back through onActivityResult, which adds or deletes devices in the shared lists, the
 * local database and the remote account.
 */
package com.tutk.P2PCam264.DELUX.devicelist;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import talvevik.DatabaseManager;
import talvevik.ThreadTPNS;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.st_LanSearchInfo;
import com.tutk.P2PCam264.DELUX.MainActivity;
import com.tutk.P2PCam264.DELUX.account.VSaaS_JSON_API;
import com.tutk.P2PCam264.DELUX.favorites.ChooseChannelActivity;
import com.tutk.P2PCam264.object.CameraAllChannel;
import com.tutk.P2PCam264.object.ChannelInfo;
import com.tutk.P2PCam264.object.ChannelName;
import com.tutk.P2PCam264.object.DeviceInfo;
import com.tutk.P2PCam264.object.MyCamera;
import com.tutk.P2PCam264.receiver.BaseActivity;
import com.tutk.customized.command.CustomCommand;
import com.tutk.dialog.CustomedAlertDialog;
import com.tutk.dialog.CustomedProgressDialog;
import com.wwm.nightowlx.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceListActivity extends BaseActivity implements View.OnClickListener, IRegisterIOTCListener {

    private final String tag = "DeviceListActivity";
    /**
     * Message code posted when a LAN search finishes; handler tests for it before any other code.
     */
    private final int searchDoneWhat = 12;

    private TextView setupText;
    /**
     * Mode taken from the "type" extra. When it equals "add" (any case) the screen starts scanning
     * and a tap on a known device opens ChooseChannelActivity; it is set to "" once a device has
     * been added.
     */
    private String type;
    private ListView deviceListView;
    private DeviceListAdapter adapter;

    private ImageButton addButton;
    private ImageButton qrcodeButton;
    private ImageView editButton;
    private View footerView;
    /**
     * Result code that onActivityResult, for request 12, treats as an order to delete the row in
     * selectedPos.
     */
    public static final int RESULT_CODE_DELETE = 3;
    private CustomedProgressDialog progressDialog;

    /**
     * Toggled by the edit button. In edit mode a tap on a known device opens its details and rows
     * hide their status and add buttons.
     */
    private boolean editMode = false;
    /**
     * Set after a delete, so back and close report RESULT_CODE_CHOOSE to the caller instead of a
     * cancel.
     */
    private boolean dataChanged = false;

    /**
     * Row data; its index must match cameraList's, which is why LAN finds are appended to both
     * lists together.
     */
    private List<DeviceInfo> deviceInfoList = new ArrayList<DeviceInfo>();
    private List<MyCamera> cameraList = new ArrayList<MyCamera>();
    /**
     * Devices added by the latest LAN search; its size decides whether handler shows the list or a
     * no-device dialog. refreshDeviceList empties it.
     */
    private List<DeviceInfo> newDeviceList = new ArrayList<DeviceInfo>();

    /**
     * Caller's position from the "pos" extra, passed on to DeviceDetailsActivity as
     * current_dev_pos.
     */
    private int currentPos;
    /**
     * Row opened in DeviceDetailsActivity, read again when that activity returns a delete.
     */
    private int selectedPos;
    /**
     * Handler starts a new reconnect only while this is null; it is cleared only when a status 2
     * message confirms a connection.
     */
    private ReconnectThread reconnectThread = null;
    /**
     * When handler last started a ReconnectThread; the thread waits until 30 seconds after it
     * before reconnecting.
     */
    public static long startTime = 0l;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devicelist);

        TextView tscreen = (TextView) findViewById(R.id.bar_text);
        ImageView closeButton = (ImageView) findViewById(R.id.iv_devices_close);
        closeButton.setOnClickListener(this);

        editButton = (ImageView) findViewById(R.id.iv_devices_edit);
        editButton.setOnClickListener(this);
        editButton.setBackgroundResource(R.drawable.bg_btn_nav_edit);

        // Footer holds the add button, the QR button and a label; their visibility is swapped
        // between scan mode and setup mode.
        footerView = DeviceListActivity.this.getLayoutInflater().inflate(R.layout.footer_devicelist, null, false);

        addButton = (ImageButton) footerView.findViewById(R.id.btn_devices_add);
        addButton.setOnClickListener(this);
        qrcodeButton = (ImageButton) footerView.findViewById(R.id.btn_devices_qrcode);
        qrcodeButton.setOnClickListener(this);
        setupText =  (TextView) footerView.findViewById(R.id.tv_devices_setup);

        // Mode and caller position come from the launching intent.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            type = bundle.getString("type");
            currentPos = bundle.getInt("pos");
        }

        Log.i(tag, "Type = " + type);
        progressDialog = new CustomedProgressDialog(this);

        deviceListView = (ListView) findViewById(R.id.list_device);
        adapter = new DeviceListAdapter(this);

        // The footer is no list item: only its own buttons take taps.
        deviceListView.addFooterView(footerView, null, false);
        deviceListView.setAdapter(adapter);
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                DeviceInfo device = deviceInfoList.get(pos);
                MyCamera camera = cameraList.get(pos);

                if (device == null || camera == null) return;

                // Outside edit mode there are three paths: a known device outside add mode is
                // connected or picked, a known device in add mode goes to channel choice, and a
                // new LAN device goes to naming.
                if (!editMode) {
                    if (!device.boolNew) {
                        if (!type.equalsIgnoreCase("add")) {
                            // An unconnected session is restarted with the device's view account
                            // and password and asked for its info; this tap does not pick the
                            // device, so a later tap is needed once it is connected.
                            if (!camera.isSessionConnected()) {
                                camera.disconnect();
                                camera.connect(camera.getUID());
                                camera.start(0, device.View_Account, device.View_Password);
                                camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
                                camera.sendIOCtrl(0, 808, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
                                camera.sendIOCtrl(0, 810, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
                                Log.i(tag, "--test 1--");
                            } else {
                                Log.i("testlog", "--testlog onCreate--");
                                // A connected session on a device still marked offline is ignored.
                                if(!device.Online){
                                    Log.i("testlog", "--testlog onCreate return--");
                                    return;
                                }

                                // When "fav" is false, "index" is reset to 1 before
                                // saveChannelInfo rewrites the channel set, and saveChannelInfo
                                // then writes fav false again.
                                SharedPreferences settings = getSharedPreferences("channelinfo pref", Context.MODE_PRIVATE);
                                boolean isFav = settings.getBoolean("fav",false);
                                Log.e("testlog", "isFav 2 = " + isFav);

                                if(!isFav){
                                    settings.edit().putInt("index",1).apply();
                                }

                                // Channels are stored before the result is set, so the caller sees
                                // the new mChannelList when this activity closes.
                                saveChannelInfo(pos);
                                setResult(MainActivity.RESULT_CODE_CHOOSE);
                                finish();

                            }
                        } else {
                            // In add mode a known device opens channel choice; a
                            // RESULT_CODE_CHOOSE from it closes this activity too, in
                            // onActivityResult.
                            Bundle bundle = new Bundle();
                            bundle.putString("uid", device.UID);
                            Intent it = new Intent(DeviceListActivity.this, ChooseChannelActivity.class);
                            it.putExtras(bundle);
                            startActivityForResult(it, MainActivity.REQUEST_CODE_CHOOSE);
                            DeviceListActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                            Log.i(tag, "--test 3--");
                        }
                    } else {
                        // A LAN-found device opens NameDeviceActivity under request 0, the same
                        // code as the QR scan, so both results are handled by one branch of
                        // onActivityResult.
                        Bundle bundle = new Bundle();
                        bundle.putString("uid", device.UID);
                        Intent it = new Intent(DeviceListActivity.this, NameDeviceActivity.class);
                        it.putExtras(bundle);
                        startActivityForResult(it, 0);
                        DeviceListActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    }
                } else {
                    // Edit mode opens details only for known devices; selectedPos is saved so a
                    // delete result can find the row again.
                    if (!device.boolNew) {
                        Bundle bundle = new Bundle();
                        bundle.putString("uid", device.UID);
                        bundle.putString("name", device.NickName);
                        bundle.putInt("current_dev_pos", currentPos);
                        bundle.putInt("select_dev_pos", pos);
                        selectedPos = pos;
                        Intent it = new Intent(DeviceListActivity.this, DeviceDetailsActivity.class);
                        it.putExtras(bundle);
                        startActivityForResult(it, 12);
                        DeviceListActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    }
                }
            }
        });

        // refreshDeviceList runs before the search so found UIDs are compared against the current
        // devices; the blocking search then runs on its own thread while the loading dialog shows.
        if (type.equalsIgnoreCase("add")) {
            tscreen.setText(getString(R.string.txt_Devices));
            editButton.setVisibility(View.INVISIBLE);
            openLoading(getResources().getString(R.string.txt_scandevice));
            refreshDeviceList();
            addButton.setVisibility(View.INVISIBLE);
            qrcodeButton.setVisibility(View.VISIBLE);
            setupText.setText(getString(R.string.txt_scan));

            new Thread(new Runnable() {
                @Override
                public void run() {
                    searchLanDevices();
                }
            }).start();
        } else {
            refreshDeviceList();
        }
    }

    @Override
    public void onBackPressed() {
        if (dataChanged) {
            setResult(MainActivity.RESULT_CODE_CHOOSE);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Camera camera;
        for (int i = 0; i < cameraList.size(); i++) {
            camera = cameraList.get(i);
            camera.unregisterIOTCListener(this);
        }
    }

    /**
     * Replaces the stored channel set with the chosen device's channels: it writes the chosen name
     * with first and fav set to false, clears the channel table and MainActivity.mChannelList,
     * then refills both. Rows with a null device or camera change nothing.
     */
    private void saveChannelInfo(int pos){
        DeviceInfo device = deviceInfoList.get(pos);
        MyCamera camera = cameraList.get(pos);
        if(device == null || camera == null){
            return;
        }

        SharedPreferences settings = getSharedPreferences("channelinfo pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("first", false);
        editor.putString("name",device.NickName );
        editor.putBoolean("fav", false);
        editor.apply();

        DatabaseManager dbManager = new DatabaseManager(this);
        dbManager.deleteTableChannel();
        MainActivity.mChannelList.clear();

        // When getDeviceType(0) is false, one channel per supported stream is added: streams on
        // channels 0, 1 and 2 give "channel 1", "channel 2", "channel 3" with order n 0, 1, 2.
        // Otherwise a single channel 0 entry with the IP-camera label is added.
        if (!camera.getDeviceType(0)) {
            AVIOCTRLDEFs.SStreamDef streamarray[] = camera.getSupportedStream();

            ChannelInfo tmpChannel;
            int n = 0;
            for (int i = 0; i < streamarray.length; i++) {
                tmpChannel = new ChannelInfo(camera.getUID(), camera.getPassword(), device.NickName , streamarray[i].channel, "channel " + (streamarray[i].channel + 1), n, true);
                dbManager.addChannel(tmpChannel.getUID(), tmpChannel.getChannelName(), tmpChannel.getChannelIndex(), n);
                MainActivity.mChannelList.add(tmpChannel);
                n++;
            }
        } else {
            ChannelInfo tmpChannel = new ChannelInfo(camera.getUID(), camera.getPassword(), camera.getName(), 0, this.getString(R.string.txt_ipcam), 0, false);
            dbManager.addChannel(tmpChannel.getUID(), tmpChannel.getChannelName(), tmpChannel.getChannelIndex(), 0);
            MainActivity.mChannelList.add(tmpChannel);
        }
        Log.i("testlog", "--testlog updateChannelInfo--");
    }

    /**
     * Rebuilds both parallel lists in MainActivity's order, so row i of each matches. Each camera
     * whose channel 0 is not connected is restarted with account "admin" and its stored password
     * and asked for info, channel names and time zone; replies return through receiveIOCtrlData.
     * Clearing newDeviceList drops rows from any earlier LAN search.
     */
    private void refreshDeviceList() {
        MyCamera camera;
        deviceInfoList.clear();
        for (DeviceInfo info : MainActivity.DeviceList) {
            deviceInfoList.add(info);
        }

        cameraList.clear();
        for (int i = 0; i < MainActivity.CameraList.size(); i++) {
            camera = MainActivity.CameraList.get(i);
            camera.registerIOTCListener(this);
            if (!camera.isChannelConnected(0)) {
                camera.disconnect();
                camera.connect(camera.getUID());
                camera.start(0, "admin", camera.getPassword());
                camera.sendIOCtrl(0, 808, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
                camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
                camera.sendIOCtrl(0, 810, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
                camera.sendIOCtrl(0, CustomCommand.IOTYPE_USER_IPCAM_GET_CHANNEL_NAME_REQ, CustomCommand.SMsgAVIoctrlGetChannelNameReq
                        .parseContent());
                camera.sendIOCtrl(0, CustomCommand.IOTYPE_USER_IPCAM_GET_NVR_TIMEZONE_REQ, CustomCommand.SMsgAVIoctrlGetNVRTIMEZONEReq.parseContent());
            }
            cameraList.add(camera);

        }
        newDeviceList.clear();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_devices_close:
                if (dataChanged) {
                    setResult(MainActivity.RESULT_CODE_CHOOSE);
                } else {
                    setResult(RESULT_CANCELED);
                }
                finish();
                break;

            case R.id.iv_devices_edit:
                if (deviceInfoList.size() == 0) {
                    break;
                }
                if (!editMode) {
                    editMode = true;
                    editButton.setBackgroundResource(R.drawable.bg_btn_nav_check);
                } else {
                    editMode = false;
                    editButton.setBackgroundResource(R.drawable.bg_btn_nav_edit);
                }
                adapter.notifyDataSetChanged();
                break;

            case R.id.btn_devices_add:
                Log.i("testlog", "--add--");
                openLoading(getResources().getString(R.string.txt_scandevice));
                refreshDeviceList();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        searchLanDevices();
                    }
                }).start();
                break;

            case R.id.btn_devices_qrcode:
                Log.i("testlog", "--qrcode--");
                // The scan starts here only when camera permission is already granted; otherwise
                // it starts from onRequestPermissionsResult under code 100.
                if(getPermission(Manifest.permission.CAMERA,100))
                    startQrScan();
                break;
        }
    }

    private void startQrScan() {
        startActivityForResult(new Intent(this, qr_codeActivity.class), 0);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    /**
     * Returns true when the permission is already granted; otherwise it asks for it, returns
     * false, and the answer comes to onRequestPermissionsResult under iCallbackCode.
     */
    public boolean getPermission(String strPermission,int iCallbackCode) {
        boolean iReturn = true;
        if(ContextCompat.checkSelfPermission(DeviceListActivity.this, strPermission) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(DeviceListActivity.this, new String[]{strPermission}, iCallbackCode);
            iReturn = false;
        }
        return iReturn;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // An empty grantResults, as when the request is cancelled, is ignored; only code 100 leads
        // to the QR scan.
        if(grantResults.length > 0)
        {
            switch(requestCode) {
                case 100:
                    if(grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    {
                        startQrScan();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Every returning child switches the footer back to setup mode, whatever its result.
        addButton.setVisibility(View.VISIBLE);
        qrcodeButton.setVisibility(View.INVISIBLE);
        setupText.setText(getString(R.string.txt_setup));

        // Request 0 with RESULT_OK comes from the QR scan or from NameDeviceActivity. A new camera
        // and DeviceInfo are built from the extras, with defaults such as view account "admin",
        // video quality 3 and channel 0.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                long db_id = bundle.getLong("db_id");

                String dev_uid = bundle.getString("dev_uid", "");
                String dev_nickname = bundle.getString("dev_nickname", "");
                String dev_name = bundle.getString("dev_name", "");
                String dev_pwd = bundle.getString("dev_pwd", "");
                String view_acc = bundle.getString("view_acc", "admin");
                String view_pwd = bundle.getString("view_pwd", "");
                String wifi_ssid = bundle.getString("wifi_ssid", "");
                String wifi_password = bundle.getString("wifi_password", "");
                int wifi_enc = bundle.getInt("wifi_enc", 0);

                int video_quality = bundle.getInt("video_quality", 3);
                int camera_channel = bundle.getInt("camera_channel", 0);

                MyCamera tmpCamera = new MyCamera(dev_nickname, dev_uid, view_acc, view_pwd);
                DeviceInfo tmpDevice = new DeviceInfo(db_id, tmpCamera.getUUID(), dev_nickname, dev_uid, "admin", view_pwd, "", video_quality, camera_channel, null);

                // DeviceList, CameraList and AllChannelArrayList are each appended once here, so
                // the new device sits at the same index in CameraList and AllChannelArrayList,
                // which the delete branch relies on.
                MainActivity.DeviceList.add(tmpDevice);

                // Registering before connect lets the session status and replies to the requests
                // sent below reach this activity's handler.
                tmpCamera.registerIOTCListener(this);
                tmpCamera.connect(dev_uid);
                tmpCamera.start(0, "admin", view_pwd);
                tmpCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
                tmpCamera.sendIOCtrl(0, 808, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
                tmpCamera.sendIOCtrl(0, 810, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());

                MainActivity.CameraList.add(tmpCamera);

                MainActivity.AllChannelArrayList.add(new CameraAllChannel(dev_uid));
                tmpCamera.sendIOCtrl(0, CustomCommand.IOTYPE_USER_IPCAM_GET_CHANNEL_NAME_REQ, CustomCommand.SMsgAVIoctrlGetChannelNameReq
                        .parseContent());

                tmpCamera.sendIOCtrl(0, CustomCommand.IOTYPE_USER_IPCAM_GET_NVR_TIMEZONE_REQ, CustomCommand.SMsgAVIoctrlGetNVRTIMEZONEReq.parseContent());

                // Cleared so later taps on known devices take the connect-or-pick path instead of
                // channel choice.
                type = "";

                // Rebuilds the rows from the shared lists, adding the new device and dropping rows
                // from any earlier LAN search.
                refreshDeviceList();
            }
        } else if (requestCode == MainActivity.REQUEST_CODE_CHOOSE && resultCode == MainActivity.RESULT_CODE_CHOOSE) {
            setResult(MainActivity.RESULT_CODE_CHOOSE);
            finish();
        } else if (requestCode == 12) {
            // The delete starts a ThreadTPNS and the remote delete task, removes the device from
            // the local database, disconnects and unregisters the camera, and removes the row. The
            // local removal does not wait for the remote result.
            if (resultCode == RESULT_CODE_DELETE) {
                Bundle extras = intent.getExtras();
                String _sUid = extras.getString("uid");

                DeviceInfo device = deviceInfoList.get(selectedPos);
                MyCamera camera = cameraList.get(selectedPos);

                ThreadTPNS thread = new ThreadTPNS(this, device.UID, 1);
                thread.start();

                // The remote delete is sent with the email stored in "Login Email".
                SharedPreferences preferences = this.getSharedPreferences("Login Email", Context.MODE_PRIVATE);
                String m_strMail = preferences.getString("email", null);

                DeviceListActivity.DeleteDeviceTask deviceTask =  new DeviceListActivity.DeleteDeviceTask();
                deviceTask.execute(new String[]{m_strMail, device.UID});

                /******************** Delete Device From DB  ********************/
                DatabaseManager dbManager = new DatabaseManager(this);
                dbManager.removeDeviceByUID(device.UID);
                /****************************************************************/

                camera.disconnect();
                camera.unregisterIOTCListener(this);

                deviceInfoList.remove(selectedPos);
                cameraList.remove(selectedPos);
                adapter.notifyDataSetChanged();

                // Shared lists are matched by the UID from the result extras, case-insensitively,
                // and only the first match is removed.
                for (int i = 0; i < MainActivity.DeviceList.size(); i++) {
                    if (_sUid.equalsIgnoreCase(MainActivity.DeviceList.get(i).UID)) {
                        MainActivity.DeviceList.remove(i);
                        break;
                    }
                }
                // CameraList and AllChannelArrayList are removed at the same index, matching how
                // the add branch appends to them together.
                for (int i = 0; i < MainActivity.CameraList.size(); i++) {
                    camera = MainActivity.CameraList.get(i);
                    if (_sUid.equalsIgnoreCase(camera.getUID())) {
                        MainActivity.CameraList.remove(i);
                        MainActivity.AllChannelArrayList.remove(i);
                        break;
                    }
                }
                dataChanged = true;

                // The stored chosen name is removed and "first" set to true.
                SharedPreferences settings = this.getSharedPreferences("channelinfo pref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.remove("name");
                editor.putBoolean("first",true );
                editor.apply();
            }

            // RESULT_OK from details only redraws, since edits there change shared DeviceInfo
            // objects the rows already hold.
            if (resultCode == RESULT_OK) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Runs the remote delete: execute receives the login email and the UID, doInBackground calls
     * the API off the UI thread, and onPostExecute closes the loading dialog and reads the JSON
     * reply on the UI thread.
     */
    private class DeleteDeviceTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            openLoading(getResources().getString(R.string.txt_delete_device));
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because execute was given a String[], which the raw varargs take as
            // the params array itself.
            return deleteDevice((String[])params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleDeleteResult((String)o);
        }

        protected String deleteDevice(String... params) {
            // String.valueOf turns a null email into the text "null" rather than passing null on.
            return VSaaS_JSON_API.DevicecAPI_Del(String.valueOf(params[0]),String.valueOf(params[1]));
        }

        protected void handleDeleteResult(String result) {
            closeLoading();
            Log.i("deviceDelTask", " result == " + result);

            try {
                // A failed request gives null, which String.valueOf makes text that does not parse.
                JSONObject jsonObject = new JSONObject(String.valueOf(result));

                // Replies without "code", and codes other than 200 and -1, are only logged; code
                // -1 shows an account message with one OK button.
                if(jsonObject.has("code")) {
                    int code = jsonObject.getInt("code");
                    if (code != 200) {

                        switch (code){
                            case -1:
                                CustomedAlertDialog validAlertDialog = new CustomedAlertDialog(DeviceListActivity.this, null, getResources().getString(R.string.txt_account_valid),
                                        getResources().getString(R.string.ok));
                                validAlertDialog.show();
                                validAlertDialog.setOnDialogButtonClickListener(new CustomedAlertDialog.OnDialogButtonClickLister() {
                                    @Override
                                    public void cancelClick(DialogInterface dialogInterface) {

                                    }
                                    @Override
                                    public void okClick(DialogInterface dialogInterface) {
                                        dialogInterface.dismiss();
                                    }
                                });
                                break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Camera.SearchLAN runs on the calling worker thread.
     */
    private void searchLanDevices() {
        final st_LanSearchInfo[] arrayResult = Camera.SearchLAN();
        // The search blocks on this thread; the lists it fills are the list view's, read and
        // changed on the UI thread only.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String foundLanUid;
                // A null or empty result adds no rows, but the done message below is still sent so
                // the loading dialog closes.
                if(null != arrayResult && arrayResult.length > 0) {
                    for (st_LanSearchInfo item : arrayResult) {
                        // Each UID is built from the result's bytes and trimmed, then matched
                        // case-insensitively against every row, new rows included, so a UID
                        // reported twice in one search is added once.
                        foundLanUid = new String(item.UID).trim();
                        Log.i(tag, "[lanSearch]-uid = " + foundLanUid);

                        boolean foundFlag = false;
                        for(DeviceInfo device : deviceInfoList) {
                            if(null == device) continue;
                            if(foundLanUid.equalsIgnoreCase(device.UID)) {
                                foundFlag = true;
                                break;
                            }
                        }
                        if(!foundFlag) {
                            // A new row gets a placeholder DeviceInfo flagged new and an
                            // unconnected MyCamera with "admin" and an empty password, so both
                            // lists grow together.
                            DeviceInfo newDevice = new DeviceInfo(getString(R.string.txt_new_dev), foundLanUid, true);
                            newDeviceList.add(newDevice);
                            deviceInfoList.add(newDevice);
                            cameraList.add(new MyCamera(newDevice.NickName, newDevice.UID, "admin", ""));
                        }
                    }
                }
                handler.obtainMessage(searchDoneWhat).sendToTarget();
            }
        });
    }

    /**
     * Posts to handler so any thread may call it; the dialog is shown only when not already
     * showing, and exceptions from showing it are only logged.
     */
    public void openLoading(final String message) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (progressDialog != null && !progressDialog.isShowing()) {
                            progressDialog.setMessage(message);
                            progressDialog.setCanceledOnTouchOutside(false);
                            progressDialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Like openLoading, runs through handler and only dismisses a dialog that is showing.
     */
    public void closeLoading() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Rows come from deviceInfoList; getView pairs each with the camera at the same index in
     * cameraList.
     */
    private class DeviceListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public DeviceListAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return deviceInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return deviceInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DeviceInfo device = deviceInfoList.get(position);
            MyCamera camera = cameraList.get(position);

            if (device == null || camera == null) {
                return null;
            } else {
                ViewHolder holder = null;
                // Recycled rows reuse their ViewHolder, so each branch below sets the visibility
                // of both buttons.
                if (convertView == null) {
                    convertView = this.inflater.inflate(R.layout.view_deviceitem, null);
                    holder = new ViewHolder();
                    holder.txt_name = (TextView) convertView.findViewById(R.id.btn_dev);
                    holder.txt_note = (TextView) convertView.findViewById(R.id.txt_note);
                    holder.txt_status = (Button) convertView.findViewById(R.id.txt_status);
                    holder.btn_add = (Button) convertView.findViewById(R.id.btn_add);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                if (holder != null) {
                    holder.txt_name.setText(device.NickName);
                    if (!editMode) {
                        // A LAN-found row shows its UID and the add button; a known row shows its
                        // channel count or IP-camera label plus a status button.
                        if (device.boolNew) {
                            holder.txt_note.setText(device.UID);
                            holder.txt_status.setVisibility(View.INVISIBLE);
                            holder.btn_add.setVisibility(View.VISIBLE);
                        } else {
                            if (!camera.getDeviceType(0)) {
                                AVIOCTRLDEFs.SStreamDef[] strdef = camera.getSupportedStream();
                                if (strdef != null) {
                                    // A device with four supported streams shows "4" followed by
                                    // the DVR channel label.
                                    holder.txt_note.setText(strdef.length + getString(R.string.txt_channel_dvr));
                                }
                            } else {
                                holder.txt_note.setText(getString(R.string.txt_ipcam));
                            }

                            holder.txt_status.setText(device.Status);
                            holder.txt_status.setVisibility(View.VISIBLE);
                            holder.btn_add.setVisibility(View.INVISIBLE);

                            // Style is chosen by comparing the status text with the connected
                            // string, so connecting and disconnected rows both get the offline
                            // style.
                            if(getString(R.string.connstus_connected).equals(device.Status)) {
                                holder.txt_status.setTextColor(getResources().getColor(R.color.black));
                                holder.txt_status.setBackgroundResource(R.drawable.bg_btn_devices_online);
                            }
                            else{
                                holder.txt_status.setTextColor(getResources().getColor(R.color.color_disable_white));
                                holder.txt_status.setBackgroundResource(R.drawable.bg_btn_devices_offline);
                            }
                        }
                    } else {
                        // Edit mode hides both buttons on every row.
                        if (device.boolNew) {
                            holder.txt_note.setText(device.UID);
                            holder.txt_status.setVisibility(View.INVISIBLE);
                            holder.btn_add.setVisibility(View.INVISIBLE);
                        } else {
                            if (!camera.getDeviceType(0)) {
                                AVIOCTRLDEFs.SStreamDef[] strdef = camera.getSupportedStream();
                                if (strdef != null) {
                                    holder.txt_note.setText(strdef.length + getString(R.string.txt_channel_dvr));
                                }
                            } else {
                                holder.txt_note.setText(getString(R.string.txt_ipcam));
                            }
                            holder.txt_status.setVisibility(View.INVISIBLE);
                            holder.btn_add.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                return convertView;
            }
        }

        public final class ViewHolder {
            public TextView txt_name;
            public TextView txt_note;
            public Button btn_add;
            public Button txt_status;

        }

    }

    @Override
    public void receiveFrameData(Camera camera, int channelIdx, int frmNo, int size, boolean isIFrame) {
    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int channelIdx, byte[] buf, int nLen, int pFrmNo, byte[] pFrmInfoBuf, boolean isIframe, int codecId) {

    }

    @Override
    public void receiveFrameInfo(Camera camera, int channelIdx, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
    }

    @Override
    public void receiveSessionInfo(Camera camera, int status) {
        Bundle bundle = new Bundle();
        bundle.putString("requestDevice", ((MyCamera)camera).getUUID());
        Message msg = handler.obtainMessage();
        msg.what = status;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @Override
    public void retStartChannel(Camera camera, int channelIdx, int return_code) {
    }

    @Override
    public void receiveChannelInfo(Camera camera, int channelIdx, int resultCode) {
        Log.i(tag, "[receiveChannelInfo]-resultCode = " + resultCode);
        Bundle bundle = new Bundle();
        bundle.putString("requestDevice", ((MyCamera)camera).getUUID());
        bundle.putInt("sessionChannel", channelIdx);
        Message msg = handler.obtainMessage();
        msg.what = resultCode;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @Override
    public void receiveIOCtrlData(Camera camera, int channelIdx, int avIOCtrlMsgType, byte[] data) {
        Log.i(tag, "[receiveIOCtrlData]-avIOCtrlMsgType = " + avIOCtrlMsgType);
        Bundle bundle = new Bundle();
        bundle.putString("requestDevice",((MyCamera)camera).getUUID());
        bundle.putInt("sessionChannel", channelIdx);
        bundle.putByteArray("data", data);
        Message msg = handler.obtainMessage();
        msg.what = avIOCtrlMsgType;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @Override
    public void retStartListen(Camera camera, int channelIdx, Boolean return_code) {
    }

    @Override
    public void debugSessionInfo(Camera camera, int ret) {
    }

    @Override
    public void debugChannelInfo(Camera camera, int channelIdx, int ret) {
    }

    @Override
    public void debugIOCtrlData(Camera camera, int channelIdx, int type, int version, byte[] data) {
    }

    /**
     * Built with the no-argument constructor while the activity is created, so it runs messages on
     * the UI thread, where both row lists are read and changed.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == searchDoneWhat) {
                closeLoading();
                // Found devices keep the screen in scan mode; none found shows a dialog whose
                // setup button starts the QR scan, subject to camera permission.
                if (newDeviceList.size() > 0) {
                    adapter.notifyDataSetChanged();
                    addButton.setVisibility(View.INVISIBLE);
                    qrcodeButton.setVisibility(View.VISIBLE);
                    setupText.setText(getString(R.string.txt_scan));
                } else {
                    CustomedAlertDialog alertDialog = new CustomedAlertDialog(DeviceListActivity.this, getString(R.string.txt_no_device), getString(R.string.txt_no_found_device),
                            getString(R.string.txt_logout_cancel), getString(R.string.txt_device_setup));
                    alertDialog.show();
                    alertDialog.setOnDialogButtonClickListener(new CustomedAlertDialog.OnDialogButtonClickLister() {
                        @Override
                        public void cancelClick(DialogInterface dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void okClick(DialogInterface dialog) {
                            dialog.dismiss();
                            if(getPermission(Manifest.permission.CAMERA,100))
                                startQrScan();

                        }
                    });
                }
            } else {
                // Other messages find their row by UUID in each list, case-insensitively; either
                // lookup stays null for a UUID with no row, for example after a delete.
                Bundle bundle = msg.getData();
                String requestDevice = bundle.getString("requestDevice");
                byte[] data = bundle.getByteArray("data");

                DeviceInfo device = null;
                for (int i = 0; i < deviceInfoList.size(); i++) {
                    if (deviceInfoList.get(i).UUID.equalsIgnoreCase(requestDevice)) {
                        device = deviceInfoList.get(i);
                        break;
                    }
                }
                MyCamera camera = null;
                for (int i = 0; i < cameraList.size(); i++) {
                    if (cameraList.get(i).getUUID().equalsIgnoreCase(requestDevice)) {
                        camera = cameraList.get(i);
                        break;
                    }
                }

                switch (msg.what) {
                    // Status 1 marks the row connecting only while the session is not yet
                    // connected.
                    case 1:
                        if (camera != null) {
                            if (!camera.isSessionConnected()) {
                                if (device == null)
                                    break;
                                device.Status = getText(R.string.connstus_connecting).toString();
                                device.Online = false;
                            }
                        }
                        break;
                    // Status 2 marks the row online only when the session confirms it; a pending
                    // ReconnectThread is stopped, and that attempt still adds to connect_count.
                    case 2:
                        if (camera != null) {
                            if (!camera.isSessionConnected()) {
                                break;
                            }

                            if (device == null)
                                break;
                            device.Status = getText(R.string.connstus_connected).toString();
                            device.Online = true;

                            if(reconnectThread != null) {
                                reconnectThread.finished = true;
                                reconnectThread.interrupt();
                                reconnectThread = null;
                                device.connect_count++;
                            }
                        }
                        break;

                    // Status 3 marks the row offline and disconnects the camera; a ReconnectThread
                    // is started when no other is pending and connect_count is below 3, so counts
                    // 0, 1 and 2 retry and 3 does not.
                    case 3:

                        if (device != null) {
                            device.Status = getText(R.string.connstus_disconnect).toString();
                            device.Online = false;

                            if (device.connect_count < 3 && reconnectThread == null) {
                                startTime = System.currentTimeMillis();
                                reconnectThread = new ReconnectThread(camera, device);
                                reconnectThread.start();
                                device.connect_count++;
                            }
                        }

                        if (camera != null) {
                            camera.disconnect();
                        }
                        break;

                    // Status 4 only marks the row offline.
                    case 4:
                        if (device == null)
                            break;
                        device.Status = getText(R.string.connstus_disconnect).toString();
                        device.Online = false;
                        break;

                    // Status 6 retries under the same rule as status 3 but with a limit of 5: a
                    // count of 4 starts another attempt, while 5 disconnects the camera instead.
                    case 6: {
                        if (device == null)
                            break;

                        device.Status = getText(R.string.connstus_disconnect).toString();
                        device.Online = false;

                        if (device.connect_count < 5) {
                            if (reconnectThread == null) {
                                startTime = System.currentTimeMillis();
                                reconnectThread = new ReconnectThread(camera, device);
                                reconnectThread.start();
                                device.connect_count++;
                                Log.i("AAA", "connect_count=" + device.connect_count);
                            }
                        }else{
                            camera.disconnect();
                            Log.i("AAA", "disconnect " + device.connect_count);
                        }
                        break;
                    }

                    // Status 5 marks the row offline and disconnects the camera one second later
                    // through a new Handler on the UI thread.
                    case 5: {

                        if(device != null) {
                            device.Status = getText(R.string.connstus_disconnect).toString();
                            device.Online = false;
                        }

                        if(camera != null) {
                            final MyCamera mycamera = camera;
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mycamera.disconnect();
                                }
                            },1000);
                        }
                    }
                    break;

                    // Status 8 only marks the row offline.
                    case 8:
                        if (device == null)
                            break;
                        device.Status = getText(R.string.connstus_disconnect).toString();
                        device.Online = false;
                        break;

                    // channel name list: 4-byte header, then 28-byte entries (channel byte, 24-byte name)
                    case CustomCommand.IOTYPE_USER_IPCAM_GET_CHANNEL_NAME_RESP:
                        if (camera == null || data == null) break;
                        for (int i=0; i<MainActivity.AllChannelArrayList.size(); i++){
                            if(MainActivity.AllChannelArrayList.get(i).devUid.equals(camera.getUID())){
                                ArrayList<ChannelName> nameList = MainActivity.AllChannelArrayList.get(i).mChannelNameList;
                                nameList.clear();
                                // Only the first AllChannelArrayList entry with this camera's UID
                                // is replaced. A 60-byte payload gives (60 - 4) / 28 = 2 entries;
                                // entry k starts at 4 + 28k, its channel is the byte there, and
                                // its name is the 24 bytes copied from 4 bytes further, trimmed.
                                int total = (data.length - 4) / 28;
                                Log.i("TAG", "0x5b=======DeviceListActivity===========" + total);
                                Log.i("TAG", "0x5b=======device===========" + device.NickName);
                                for (int k = 0; k< total; k++){
                                    byte ch = data[4+k*28] ;
                                    byte[] nameArray = new byte[24];
                                    System.arraycopy(data, 4+k*28+4, nameArray, 0, 24);
                                    String name = new String(nameArray).trim();
                                    nameList.add(new ChannelName(ch , name));
                                    Log.i("TAG", "0x5b======thisChannelName============" + name);
                                }
                                break;
                            }
                        }

                        break;

                    // Sets channel_count from the first four payload bytes read little-endian, so
                    // 04 00 00 00 gives 4; shorter payloads are ignored.
                    case 809:
                        if (device == null || camera == null) break;
                        if (data == null || data.length < 4) break;
                        device.channel_count = Packet.byteArrayToInt_Little(data, 0);
                        break;

                    default:
                        break;
                }

                // Every message other than search done ends with a redraw, since any branch may
                // have changed a row.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Waits until 30 seconds after the static startTime, then restarts the session once with the
     * device's view account and password, resends the info, stream, audio, channel-name and
     * time-zone requests, and ends. Handler stops it earlier by setting finished.
     */
    class ReconnectThread extends Thread {
        /**
         * volatile so the UI thread's write to finished is seen by the loop; the constructor sets
         * it false before start.
         */
        volatile boolean finished = true;
        Camera camera = null;
        DeviceInfo info = null;

        public ReconnectThread(Camera camera, DeviceInfo info) {
            finished = false;
            this.camera = camera;
            this.info = info;
        }

        @Override
        public void run() {
            while(!finished) {
                long now = System.currentTimeMillis();
                // With startTime at 1000 ms, the reconnect runs once the clock passes 31000 ms.
                if ((now - startTime) > 30 * 1000) {
                    camera.disconnect();
                    camera.connect(info.UID);
                    camera.start(0, info.View_Account, info.View_Password);
                    camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
                    camera.sendIOCtrl(0, 808, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
                    camera.sendIOCtrl(0, 810, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
                    camera.sendIOCtrl(0, CustomCommand.IOTYPE_USER_IPCAM_GET_CHANNEL_NAME_REQ, CustomCommand.SMsgAVIoctrlGetChannelNameReq
                            .parseContent());
                    camera.sendIOCtrl(0, CustomCommand.IOTYPE_USER_IPCAM_GET_NVR_TIMEZONE_REQ, CustomCommand.SMsgAVIoctrlGetNVRTIMEZONEReq.parseContent());
                    // Ends the loop after one attempt; a further try needs a new status message
                    // from the camera.
                    finished = true;
                }
            }
        }
    }
}
