/*
 * Lists the channels of one device and opens the schedule editor for the one tapped. onCreate
 * resolves the device info and camera from the dev_uid extra. It builds the list from that
 * device's stored channel names or, if there are none, from the camera's supported streams. A tap
 * starts ScheduleActivity for a result, and a RESULT_OK reply shows a notice for 1.5 seconds
 * through handler. onResume closes the screen when either lookup found nothing.
 */
package com.tutk.P2PCam264.DELUX.recording;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.P2PCam264.DELUX.MainActivity;
import com.tutk.P2PCam264.object.ChannelName;
import com.tutk.P2PCam264.object.DeviceInfo;
import com.tutk.P2PCam264.object.MyCamera;
import com.tutk.P2PCam264.receiver.BaseActivity;
import com.wwm.nightowlx.R;

import java.util.ArrayList;
import java.util.List;

public class ScheduleSettingChannelActivity extends BaseActivity implements View.OnClickListener{
	
	private String devUid;
	
	private String[] motionDetectionNames;
	private WiFiSSIDAdapter adapter;
	private ListView listView;
	private RelativeLayout tipsLayout;
	
	
	/**
	 * Request code that onActivityResult checks before showing the saved notice.
	 */
	public final int REQUEST_CODE_SCHEDULE = 10;
	
	/**
	 * Rows of the list; the adapter reads it directly, so it is filled before setAdapter below.
	 */
	public List<ChannelName> list = new ArrayList<ChannelName>();
	private int selectedIndex = 0;
	
	private MyCamera camera = null;
	private DeviceInfo deviceInfo = null;
	private final int defaultChannel = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_channel);
		
		ImageView cancelButton = (ImageView) findViewById(R.id.iv_device_channel_close);
		cancelButton.setOnClickListener(this);
		
		tipsLayout = (RelativeLayout) findViewById(R.id.layout_tips);
		
		motionDetectionNames = getResources().getStringArray(R.array.motion_detection);
		
		Bundle extras = getIntent().getExtras();
		// The key here is dev_uid, while the editor is started with devUID.
		devUid = extras.getString("dev_uid");

		for (DeviceInfo device : MainActivity.DeviceList) {
			if (devUid.equalsIgnoreCase(device.UID)) {
				deviceInfo = device;
				break;
			}
		}
		
		for (MyCamera cam : MainActivity.CameraList) {
			if (devUid.equalsIgnoreCase(cam.getUID())) {
				this.camera = cam;
				break;
			}
		}
		
		// Only the first entry whose devUid matches is used; the break ends the scan.
		list.clear();
		for (int i = 0; i < MainActivity.AllChannelArrayList.size(); i++) {
			if (MainActivity.AllChannelArrayList.get(i).devUid.equalsIgnoreCase(devUid)) {
				// Stored names come first; otherwise each supported stream gives one row, named
				// from its zero-based channel, so channel 0 shows as "channel 1".
				if (MainActivity.AllChannelArrayList.get(i).mChannelNameList.size() > 0) {
					list.addAll(MainActivity.AllChannelArrayList.get(i).mChannelNameList);
				} else if (camera != null) {
					// This branch needs the camera match found above. If no camera matched, the
					// list stays empty and onResume closes the screen.
					AVIOCTRLDEFs.SStreamDef[] streams = camera.getSupportedStream();
					for(int j = 0; j < streams.length; j++){
						list.add(new ChannelName(streams[j].channel, "channel " + (streams[j].channel + 1)));
					}
				}
				break;
			}
		}
		
		listView = (ListView) findViewById(R.id.list);
		adapter = new WiFiSSIDAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position indexes the same list the adapter draws from, so the tapped row
				// and the channel passed on match.
				selectedIndex = position;
				
				Bundle bundle = new Bundle();
				Intent intent = new Intent();
				bundle.putInt("channel", list.get(selectedIndex).channelIndex);
				bundle.putString("channel_name", list.get(selectedIndex).channelName);
				bundle.putString("devUID", devUid);
				intent.putExtras(bundle);
				intent.setClass(ScheduleSettingChannelActivity.this, ScheduleActivity.class);
				startActivityForResult(intent, REQUEST_CODE_SCHEDULE);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// This runs on every resume, so a screen with no matching camera or device closes right
		// after opening.
		if(camera == null || deviceInfo == null){
			finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == REQUEST_CODE_SCHEDULE && resultCode == RESULT_OK){
			// Message 0 makes handler show the notice.
			handler.sendEmptyMessage(0);
			
		}
		
	}
	
	/**
	 * The callback returns true, so Handler's own handleMessage is never reached. The hide is
	 * posted on the same handler, and each RESULT_OK schedules its own hide 1500 ms later.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				tipsLayout.setVisibility(View.VISIBLE);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						tipsLayout.setVisibility(View.GONE);
					}
				}, 1500);
				break;
				
			default:
				break;
			}
			return true;
		}
	});
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_device_channel_close:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Draws one row per entry of list; only the name text is set, and every item id is -1.
	 */
	public class WiFiSSIDAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public WiFiSSIDAdapter(Context ctx) {
			inflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return -1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored as the view's tag, so the lookups by id
			// run only when a row is first inflated.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_nickname, null);
				holder = new ViewHolder();
				holder.Nickname = (TextView) convertView.findViewById(R.id.txtName);
				holder.txtValue = (TextView) convertView.findViewById(R.id.txtValue);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (null != holder) {
				holder.Nickname.setText(list.get(position).channelName);
			}
			return convertView;
		}

		public class ViewHolder {
			public TextView Nickname;
			public TextView txtValue;
		}
	}

}
