/*
 * Lists the devices in MainActivity.DeviceList, each with an on/off switch and an expandable list
 * of per-channel toggles, and keeps the toggles in step with the cameras. onCreate registers this
 * activity as a listener on every camera in MainActivity.CameraList and sends each a
 * get-notification request. Replies reach receiveIOCtrlData, are packed into a Bundle and posted
 * to messageHandler, which copies the returned bytes into the matching ChannelName.select flags
 * and refreshes the list. Flipping a channel toggle sends every channel flag of that device back
 * as a set request. Flipping a device switch starts a ThreadTPNS and stores the new state in
 * per-user preferences.
 */
package com.tutk.P2PCam264.DELUX.notification;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import talvevik.ThreadTPNS;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.P2PCam264.DELUX.MainActivity;
import com.tutk.P2PCam264.object.CameraAllChannel;
import com.tutk.P2PCam264.object.ChannelName;
import com.tutk.P2PCam264.object.DeviceInfo;
import com.tutk.P2PCam264.object.MyCamera;
import com.tutk.P2PCam264.receiver.BaseActivity;
import com.tutk.P2PCam264.ui.MyListView;
import com.tutk.customized.command.CustomCommand;
import com.tutk.dialog.CustomedAlertDialog;
import com.tutk.dialog.CustomedProgressDialog;
import com.wwm.nightowlx.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NotificationActivity extends BaseActivity implements View.OnClickListener, IRegisterIOTCListener
{
	public static final String NOTIFICATION_NAME = "Notification";
	
	/**
	 * Login email from the "Login Email" preferences; it names the per-user preferences file where
	 * device switch states are stored.
	 */
	private String email;
	
	private CustomedProgressDialog progressDialog = null;
	
	private ListView deviceListView;
	private DeviceListAdapter deviceAdapter;
	
	/**
	 * Per-user file "Notification_" plus email, holding one boolean per device UID that mirrors
	 * DeviceInfo.allowMapping.
	 */
	private SharedPreferences preferences;
	
	/**
	 * Created with the no-argument constructor while the activity is built, so it uses the main
	 * thread's looper; the camera callbacks post here so that flags and adapters are changed on
	 * the UI thread.
	 */
	private Handler messageHandler=new Handler()
	{

		@Override
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			Bundle bd = msg.getData();
			// Null for messages from receiveChannelInfo and receiveSessionInfo, which put no
			// "data" into the Bundle.
			byte[] data = bd.getByteArray("data");
			bd.getInt("sessionChannel");
			String requestDevice = bd.getString("requestDevice");
			MyCamera camera = null;
			// Finds the sending camera by the UUID that the callbacks put into "requestDevice",
			// ignoring case; camera stays null if none matches.
			for(int i =0; i<MainActivity.CameraList.size();i++)
			{
				MyCamera tmp = MainActivity.CameraList.get(i);
				if(tmp.getUUID().equalsIgnoreCase(requestDevice))
				{
					camera = tmp;
					break;
				}
			}
			
			// Only the get-notification response is acted on; session and channel messages use
			// their result code as what and are dropped unless it equals this constant.
			switch(msg.what)
			{
			// notification settings response
			case CustomCommand.IOTYPE_USER_IPCAM_GET_NOTIFICATION_RESP:
			{
				if(camera==null)
					return;
				for(CameraAllChannel item:MainActivity.AllChannelArrayList)
				{
					if(camera.getUID().equals(item.devUid))
					{
						for(ChannelName name : item.mChannelNameList)
						{
							// Byte i is the flag for channel index i; a missing array or an index
							// outside it keeps the old flag. Example: data {1,0} sets channel 0 on
							// and channel 1 off, and leaves channel 2 as it was.
							if(data == null || name.channelIndex < 0 || name.channelIndex >= data.length)
								continue;
							name.select = data[name.channelIndex] == 1? true:false;
						}
						
						// Refreshing the outer adapter makes getView build a new
						// ChannelListAdapter for each row, which is how the updated select flags
						// reach the channel toggles.
						if(deviceAdapter!=null)
						{
							deviceAdapter.notifyDataSetChanged();
						}
						break;
					}
				}
				break;
			}
			}
		}
		
	};


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// When the reflective check reports notifications blocked, the user is offered the app's
		// system settings page.
		if(!isNotificationEnabled(NotificationActivity.this))
		{
			showNotificationDialog(NotificationActivity.this);
		}
		
		SharedPreferences settings = getSharedPreferences("Login Email", Context.MODE_PRIVATE);  
		email = settings.getString("email", "");
		
		preferences = getSharedPreferences("Notification_"+email, Context.MODE_PRIVATE);
		
		progressDialog = new CustomedProgressDialog(this);  	
		
		// Requests go out on AV channel 0 before the layout is set; replies are queued on
		// messageHandler and handled after onCreate returns, by which time deviceAdapter exists.
		for(MyCamera camera : MainActivity.CameraList)
		{
			camera.registerIOTCListener(this);
			// request the current notification settings
			camera.sendIOCtrl(0, CustomCommand.IOTYPE_USER_IPCAM_GET_NOTIFICATION_REQ, 
					CustomCommand.SMsgAVIoctrlGetNotificationReq.parseContent());
		}
		
		setContentView(R.layout.activity_notification);  
		
		// Bottom tab views; onClick turns a tap into a result code and finishes.
		ImageButton btn_live= (ImageButton) findViewById(R.id.btn_live);
		RelativeLayout liveLayout = (RelativeLayout) findViewById(R.id.liveLayout);
		liveLayout.setOnClickListener(this);
		btn_live.setOnClickListener(this);
		
		ImageButton btn_events= (ImageButton) findViewById(R.id.btn_events);
		RelativeLayout eventLayout = (RelativeLayout) findViewById(R.id.eventLayout);
		eventLayout.setOnClickListener(this);
		btn_events.setOnClickListener(this);
		
		ImageButton btn_alerts= (ImageButton) findViewById(R.id.btn_alerts);
		RelativeLayout alertsLayout = (RelativeLayout) findViewById(R.id.alertLayout);
		alertsLayout.setOnClickListener(this);
		btn_alerts.setOnClickListener(this);
		
		deviceAdapter = new DeviceListAdapter(NotificationActivity.this);
		deviceListView = (ListView) findViewById(R.id.listview_device);
		deviceListView.setAdapter(deviceAdapter);
		deviceListView.setOnItemClickListener(itemClickListener);
	}
	
	/**
	 * The same position indexes DeviceList and CameraList, so both lists must hold the same
	 * devices in the same order. Only rows whose switch is on, and only for the "admin" account,
	 * can be expanded.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
        	DeviceInfo deviceInfo = MainActivity.DeviceList.get(position);
        	if(deviceInfo.allowMapping)
        	{
        		String acc = MainActivity.CameraList.get(position).getAcc();
    			Log.i("zed"," acc == "+ acc);
    			if(!"admin".equals(acc))
    			{
    				Toast.makeText(NotificationActivity.this, getString(R.string.tips_no_admin), Toast.LENGTH_SHORT).show();
    				return ;
    			}
        		
        		// The holder set in getView carries the expanded flag, so the state survives
        		// rebinding while the row still shows the same UID.
        		DeviceViewHolder viewHolder = (DeviceViewHolder)view.getTag();
        		if(viewHolder.expanded)
        		{
        			viewHolder.expanded = false;
        			viewHolder.channelList.setVisibility(View.GONE);
        			viewHolder.editView.setBackgroundResource(R.drawable.bt_next_light);
        		}
        		else 
        		{
        			// Collapsing is always allowed; expanding needs the device to be online, since
        			// the channel toggles send commands to it.
        			if(!deviceInfo.Online)
        			{
        				Toast.makeText(NotificationActivity.this, getString(R.string.tips_device_offline), Toast.LENGTH_SHORT).show();
        				return ;
        			}
        			viewHolder.channelList.setVisibility(View.VISIBLE);
        			viewHolder.editView.setBackgroundResource(R.drawable.bt_next_light_down);
        			viewHolder.expanded = true;
        		}
        		
        	}
        }
        
    };
	
	/**
	 * Two-button dialog: ok opens this package's application details screen in system settings,
	 * cancel only dismisses. Touching outside does not close it.
	 */
	private void showNotificationDialog(Context context)
	{
		
		CustomedAlertDialog builder = new CustomedAlertDialog(context, getString(R.string.tips_notification_title),
				getString(R.string.tips_notification_content), getString(R.string.tips_notification_left), getString(R.string.tips_notification_right));
		builder.setOnDialogButtonClickListener(new CustomedAlertDialog.OnDialogButtonClickLister()
		{
			@Override
			public void okClick(DialogInterface dialog)
			{
				dialog.dismiss();
				
				Intent localIntent = new Intent();
				localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
				localIntent.setData(Uri.parse("package:" + getPackageName()));
				startActivity(localIntent);
			}
			
			@Override
			public void cancelClick(DialogInterface dialog)
			{
				dialog.dismiss();
			}
		});	
		
		builder.setCanceledOnTouchOutside(false);
		builder.show();
	}
	
	@Override
	public void onClick(View v)
	{
		// Live (and the back button id) returns result 0, events returns 4; the alerts views have
		// no case here, so their clicks do nothing.
		switch(v.getId()){
		case R.id.bar_left_btn:
		case R.id.liveLayout:
		case R.id.btn_live:
			NotificationActivity.this.setResult(0);
			NotificationActivity.this.finish();
			break;
		case R.id.eventLayout:
		case R.id.btn_events:
			NotificationActivity.this.setResult(4);
			NotificationActivity.this.finish();
			break;
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Undoes the registration from onCreate so the cameras stop calling back into this
		// finished activity.
		for(MyCamera camera : MainActivity.CameraList)
		{
			camera.unregisterIOTCListener(this);
		}
	}
	
	/**
	 * 向设备发送通道设置
	 * @param uid
	 */
	private void sendChannelSettings(String uid)
	{
		// The array has one byte per channel and is filled by channelIndex, so indices must run
		// from 0 to size minus 1 or the write throws. Example: indices 0,1,2 with flags on, off,
		// on give {1,0,1}. Nothing is sent for a null or unknown uid, and only the first camera
		// with that UID receives it.
		byte[] alarmSwitch = null;
		for(CameraAllChannel channel : MainActivity.AllChannelArrayList)
		{
			if(uid!=null && uid.equalsIgnoreCase(channel.devUid))
			{
				alarmSwitch = new byte[channel.mChannelNameList.size()];
				for(ChannelName name : channel.mChannelNameList)
				{
					alarmSwitch[name.channelIndex] = (byte) (name.select?1:0);
				}
				break;
			}
		}
		if(alarmSwitch != null)
		{
			for(MyCamera camera : MainActivity.CameraList)
			{
				if(uid!=null && uid.equalsIgnoreCase(camera.getUID()))
				{
					camera.sendIOCtrl(0, CustomCommand.IOTYPE_USER_IPCAM_SET_NOTIFICATION_REQ, 
							CustomCommand.SMsgAVIoctrlSetNotificationReq.parseContent(alarmSwitch));
					
					break;
				}
			}
		}
	}
	
	/**
	 * Views of one device row plus its expanded state and the UID last bound to it, used to tell
	 * when a recycled row now shows another device.
	 */
	private final class DeviceViewHolder
	{
		public MyListView channelList;
		public TextView nameView;
		public ImageView editView;
		public ImageButton switchButton;
		public View lineView;
		
		public boolean expanded = false;
		public String uid;
	}
	
	/**
	 * Reads MainActivity.DeviceList directly on each call, so it has no copy of its own to keep in
	 * sync.
	 */
	private class DeviceListAdapter extends BaseAdapter
	{
		private Context context;

		public DeviceListAdapter(Context c)
		{
			this.context = c;
		}
		
		@Override
		public int getCount()
		{
			return MainActivity.DeviceList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return MainActivity.DeviceList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// 自定义视图
			DeviceInfo deviceInfo = MainActivity.DeviceList.get(position);
			DeviceViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = View.inflate(this.context, R.layout.view_notification_item, null);
				viewHolder = new DeviceViewHolder();
				viewHolder.channelList = (MyListView) convertView.findViewById(R.id.listview_channel);
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.editView = (ImageView) convertView.findViewById(R.id.img_edit);
				viewHolder.switchButton = (ImageButton) convertView.findViewById(R.id.btn_switch);
				viewHolder.lineView = convertView.findViewById(R.id.line);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (DeviceViewHolder) convertView.getTag();
			}
			
			if(viewHolder != null)
			{
				viewHolder.nameView.setText(deviceInfo.NickName);
				// A fresh channel adapter on every bind re-reads the channel list and its current
				// flags.
				ChannelListAdapter channelAdapter = new ChannelListAdapter(context, deviceInfo.UID);
				viewHolder.channelList.setAdapter(channelAdapter);
				// The expanded flag lives in the recycled holder, so a row reused for another
				// device starts closed.
				if(!deviceInfo.UID.equals(viewHolder.uid))
				{
					viewHolder.uid = deviceInfo.UID;
					viewHolder.expanded = false;
					viewHolder.editView.setBackgroundResource(R.drawable.bt_next_light);
				}
				if(viewHolder.expanded)
				{
					viewHolder.channelList.setVisibility(View.VISIBLE);
				}
				else
					viewHolder.channelList.setVisibility(View.GONE);
				
				// A new listener on every bind ties the switch to the device and holder now shown
				// in this row, not the one shown before recycling.
				viewHolder.switchButton.setOnClickListener(new DeviceSwitchListener(deviceInfo, viewHolder));
				if(deviceInfo.allowMapping){
					viewHolder.switchButton.setBackgroundResource(R.drawable.btn_switch_on);
				}
				else
				{
					viewHolder.switchButton.setBackgroundResource(R.drawable.btn_switch_off);
				}
				
				if(position==(MainActivity.CameraList.size()-1)){
				}
			}
			
			return convertView;
		}
		
		/**
		 * Toggles one device's switch: updates the image, starts a ThreadTPNS for the UID, flips
		 * allowMapping and saves it.
		 */
		private class DeviceSwitchListener implements View.OnClickListener
		{
			DeviceInfo device;
			DeviceViewHolder holder;
			
			public DeviceSwitchListener(DeviceInfo device , DeviceViewHolder holder)
			{
				this.device = device;
				this.holder = holder;
			}

			@Override
			public void onClick(View v)
			{
				// Turning off also collapses an open channel list, matching itemClickListener,
				// which refuses to expand rows whose switch is off.
				if(device.allowMapping)
				{
					v.setBackgroundResource(R.drawable.btn_switch_off);
					new ThreadTPNS(NotificationActivity.this, device.UID, 1).start();
					if(holder.expanded)
					{
						holder.expanded = false;
						holder.channelList.setVisibility(View.GONE);
					}
				}
				else
				{
					v.setBackgroundResource(R.drawable.btn_switch_on);
					new ThreadTPNS(NotificationActivity.this, device.UID, 2).start();
				}
				
				device.allowMapping = !device.allowMapping;
				// Saved under the device UID in the per-user file; commit writes before returning
				// and its result is not checked.
				preferences.edit().putBoolean(device.UID, device.allowMapping).commit();
			}
			
		}

	}
	
	private final class ChannelViewHolder
	{
		public TextView nameView;
		public ImageButton switchButton;
		public View lineView;
	}
	
	/**
	 * Binds the channels of one device, located at construction by an exact, case-sensitive devUid
	 * match in MainActivity.AllChannelArrayList. With no match, the count is 0 and getItem gives
	 * null.
	 */
	private class ChannelListAdapter extends BaseAdapter
	{
		private Context context;
		private CameraAllChannel channel;
		private String devUid;

		public ChannelListAdapter(Context c, String devUid)
		{
			this.context = c;
			this.devUid = devUid;
			for(int i=0; i<MainActivity.AllChannelArrayList.size(); i++)
			{
				CameraAllChannel item = MainActivity.AllChannelArrayList.get(i);
				if(item.devUid.equals(devUid))
				{
					channel = item;
					break;
				}
			}
		}
		
		@Override
		public int getCount()
		{
			if(channel!=null)
				return channel.mChannelNameList.size();
			else
				return 0;
		}

		@Override
		public Object getItem(int position)
		{
			if(channel!=null)
				return channel.mChannelNameList.get(position);
			else
				return null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * channel is non-null whenever this runs, because getCount returns 0 without it and the
		 * list then requests no rows.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// 自定义视图
			ChannelName channelName = channel.mChannelNameList.get(position);
			
			ChannelViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = View.inflate(this.context, R.layout.view_notification_channel_item, null);
				viewHolder = new ChannelViewHolder();
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.switchButton = (ImageButton) convertView.findViewById(R.id.btn_switch);
				viewHolder.lineView = convertView.findViewById(R.id.line);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ChannelViewHolder) convertView.getTag();
			}
			
			if(viewHolder != null)
			{
				viewHolder.nameView.setText(channelName.channelName);
				viewHolder.switchButton.setOnClickListener(new ChannelSwitchListener(channelName, devUid));
				if(channelName.select){
					viewHolder.switchButton.setBackgroundResource(R.drawable.btn_select_h);
				}
				else
				{
					viewHolder.switchButton.setBackgroundResource(R.drawable.btn_select_n);
				}
				
				if(position==(channel.mChannelNameList.size()-1)){
				}
			}
			
			return convertView;
		}
		
		/**
		 * Handles one channel toggle and pushes the device's full channel state to the camera.
		 */
		private class ChannelSwitchListener implements View.OnClickListener
		{
			private String uid;
			private ChannelName channelName;
			
			public ChannelSwitchListener(ChannelName channelName, String uid)
			{
				this.channelName = channelName;
				this.uid = uid;
			}

			@Override
			public void onClick(View v)
			{
				// The image changes at once, before the camera replies; nothing here rolls it back
				// if the set request fails.
				if(channelName.select){
					v.setBackgroundResource(R.drawable.btn_select_n);
				}
				else
				{
					v.setBackgroundResource(R.drawable.btn_select_h);
				}
				
				channelName.select = !channelName.select;
				
				// Sends every channel's flag for the device, not only the one that changed,
				// because the set request carries the whole array.
				sendChannelSettings(uid);
			}
			
		}

	}

	/**
	 * Wraps the reply in a Bundle and posts it, so handleMessage runs on the handler's looper
	 * instead of the caller's thread. The cast holds because onCreate registers only MyCamera
	 * instances.
	 */
	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data)
	{
		Bundle bd = new Bundle();
		bd.putString("requestDevice", ((MyCamera) camera).getUUID());
		bd.putInt("sessionChannel", avChannel);
		bd.putByteArray("data", data);
		Message msg = messageHandler.obtainMessage();
		msg.what = avIOCtrlMsgType;
		msg.setData(bd);
		messageHandler.sendMessage(msg);
	}

	/**
	 * Stream, frame and debug callbacks carry nothing this screen uses and are left empty.
	 */
	@Override
	public void retStartListen(Camera camera, int avChannel, Boolean result)
	{
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, int frameWidth,
			int frameHeight, boolean isIframe)
	{
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera,
			int avChannel, byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf,
			boolean isIframe, int codecId)
	{
	}

	/**
	 * Posts with the result code as what and no data, so handleMessage's switch normally ignores
	 * it.
	 */
	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode)
	{
		Bundle bd = new Bundle();
		bd.putString("requestDevice", ((MyCamera) camera).getUUID());
		bd.putInt("sessionChannel", avChannel);
		Message msg = messageHandler.obtainMessage();
		msg.what = resultCode;
		msg.setData(bd);
		messageHandler.sendMessage(msg);
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode)
	{
		Bundle bd = new Bundle();
		bd.putString("requestDevice", ((MyCamera) camera).getUUID());
		Message msg = messageHandler.obtainMessage();
		msg.what = resultCode;
		msg.setData(bd);
		messageHandler.sendMessage(msg);
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
		
	}
	
	@Override
	public void retStartChannel(Camera camera, int avChannel, int result) {
		
	}
	
	@Override
	public void debugSessionInfo(Camera camera, int resultCode)
	{
	}
	
	@Override
	public void debugChannelInfo(Camera camera, int avChannel, int resultCode)
	{
	}
	
	@Override
	public void debugIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, int dataSize, byte[] data)
	{
	}
	
	/**
	 * Reads the hidden OP_POST_NOTIFICATION value by reflection and asks
	 * AppOpsManager.checkOpNoThrow whether this app's uid and package may post notifications. Any
	 * exception or missing class falls through to true, so the dialog is only shown when the check
	 * runs and reports a mode other than allowed.
	 */
	@SuppressLint("NewApi")
	public boolean isNotificationEnabled(Context context) {

        Class appOpsClass = null;
        try {
            AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE,
                    String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

            // The field is static, so the argument to get is ignored and the op code is read from
            // the class.
            int value = (Integer) opPostNotificationValue.get(Integer.class);
            return ((Integer) checkOpNoThrowMethod.invoke(mAppOps, value, appInfo.uid, pkg) == AppOpsManager.MODE_ALLOWED);

        } catch (Exception e) {
            e.printStackTrace();
        } catch (NoClassDefFoundError e) {
			e.printStackTrace();
		}
        return true;
    }
	
}
