/*
 * Shows the signed-in user's saved camera layouts ("favorites") in a list and lets the user pick,
 * rename, delete or create one, keeping a copy in a private file. onCreate first fills the shared
 * static mFavoriteList from that file, then replaces it with the server's copy.
 * GetFavoriteListTask fetches the ids and starts one GetFavoriteItemTask per id; their results
 * gather in pendingFavorites until the item numbered favCount arrives. Picking a row writes its
 * settings to "channelinfo pref", rewrites the channel table through DatabaseManager and finishes
 * with RESULT_CODE_CHOOSE. editMode decides which row controls show, uiHandler's defaultMode
 * message swaps the footer for the empty-state layout, and onDestroy writes the list back to the
 * file.
 */
package com.tutk.P2PCam264.DELUX.favorites;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import talvevik.DatabaseManager;

import com.tutk.P2PCam264.DELUX.MainActivity;
import com.tutk.P2PCam264.DELUX.account.VSaaS_JSON_API;
import com.tutk.P2PCam264.object.ChannelInfo;
import com.tutk.P2PCam264.object.FavoriteInfo;
import com.tutk.P2PCam264.receiver.BaseActivity;
import com.tutk.dialog.CustomedAlertDialog;
import com.tutk.dialog.CustomedProgressDialog;
import com.wwm.nightowlx.R;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class FavoriteActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Name of the local cache file, set in onCreate to "FavoriteName_" plus the login email; it is
	 * static, so every instance shares it.
	 */
	public static String FAVORITE_NAME = "";
	
	private ListView listView;
	private ImageView editButton;
	private TextView titleView;
	private View footerView;
	private ImageView createButton;
	private TextView tipText1;
	private TextView tipText2;
	
	private LinearLayout noDataLayout;
	private ImageView createNoDataButton;
	private TextView tipText1NoData;
	private TextView tipText2NoData;
	
	/**
	 * Static and shared by the adapter, the tasks and saveAllFavorite; any change must be followed
	 * by adapter.notifyDataSetChanged() for the list view to match.
	 */
	public static ArrayList<FavoriteInfo> mFavoriteList = new ArrayList<FavoriteInfo>();
	private FavoriteAdapter adapter;
	/**
	 * The create buttons open NameFavoriteActivity only while fewer than this many favorites
	 * exist.
	 */
	public final int MAX_FAVORITE = 10;
	/**
	 * Both request codes are told apart in onActivityResult.
	 */
	public final int REQUEST_CODE_NAME_FAV = 0;
	public final int REQUESTE_CODE_EDIT_FAVORITE = 10;
	
	private String userEmail;
	
	/**
	 * Holds favorites parsed by GetFavoriteItemTask until the item whose position equals favCount
	 * publishes them into mFavoriteList.
	 */
	private ArrayList<FavoriteInfo> pendingFavorites = new ArrayList<FavoriteInfo>();
	private int favCount;
	/**
	 * Text of the cache file: favorite objects joined by commas, without the enclosing brackets;
	 * loadFavorites fills it and saveAllFavorite rebuilds it.
	 */
	private String favoriteJson = null;
	private boolean editMode = false;
	/**
	 * Row whose rename screen was opened, read back when that screen returns.
	 */
	private int editPosition;
	/**
	 * Set when a row is deleted and reset by updateHeaderView.
	 */
	private boolean needsRefresh = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite);
		
		ImageView closeButton = (ImageView)findViewById(R.id.iv_favorite_close);
		closeButton.setOnClickListener(this);
		
		editButton = (ImageView)findViewById(R.id.iv_favorite_edit);
		editButton.setOnClickListener(this);
		editButton.setBackgroundResource(R.drawable.bg_btn_nav_edit);
		
		// Cleared before loadFavorites so file entries are not appended to a list left by an
		// earlier instance.
		mFavoriteList.clear();
		
		LayoutInflater inflater = getLayoutInflater();
		// Inflated once; uiHandler adds it to the list only while favorites exist.
		footerView = inflater.inflate(R.layout.footer_favorite, null, false);
		
		createButton = (ImageView)footerView.findViewById(R.id.iv_favorite_create);
		tipText1 = (TextView)footerView.findViewById(R.id.tv_favorite_tips_1);
		tipText2 = (TextView)footerView.findViewById(R.id.tv_favorite_tips_2);
		noDataLayout = (LinearLayout)findViewById(R.id.layout_create_no_data);
		createNoDataButton = (ImageView)findViewById(R.id.iv_favorite_create_no_data);
		tipText1NoData = (TextView)findViewById(R.id.tv_favorite_tips_1_no_data);
		tipText2NoData = (TextView)findViewById(R.id.tv_favorite_tips_2_no_data);
		
		createButton.setOnClickListener(this);
		createNoDataButton.setOnClickListener(this);
		
		titleView = (TextView)findViewById(R.id.txt_title);
		listView = (ListView)findViewById(R.id.list_fav);
				
		adapter = new FavoriteAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			    // A tap on the footer row reports position == size, e.g. position 3 with three
			    // favorites, so the size check ignores it; in edit mode row taps do nothing
			    // because the row's own buttons handle edits.
			    if (mFavoriteList != null && mFavoriteList.size() > position) {
			    	if (!editMode) {
				    	selectFavorite(position);
				    	// RESULT_CODE_CHOOSE tells the caller a favorite was selected and stored.
				    	finishWithResult(MainActivity.RESULT_CODE_CHOOSE);
			    	}
			    }
			}});
		
		// Shown and dismissed through openLoading and closeLoading.
		loading = new CustomedProgressDialog(FavoriteActivity.this);
		
		// If no email is stored, userEmail is null and the file name becomes "FavoriteName_null"
		// by string concatenation.
		SharedPreferences settings = getSharedPreferences("Login Email", MODE_PRIVATE);
		userEmail = settings.getString("email", null);
		FAVORITE_NAME = "FavoriteName_" + userEmail;
		
		// The file is read first so the list fills at once; the server fetch started next then
		// replaces it.
		loadFavorites();
		
		GetFavoriteListTask task = new GetFavoriteListTask();
		task.execute(new String[]{userEmail});
	}
	
	/**
	 * Reads the whole cache file in 1024-byte chunks, wraps it in brackets and parses each
	 * favorite with its channels into mFavoriteList. A missing file leaves favoriteJson null and
	 * nothing is parsed; a parse error stops the loop, keeping the favorites already added but
	 * skipping the UI refresh.
	 */
	private void loadFavorites() {
		FileInputStream fis = null;
		byte[] buffer = new byte[1024];
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		try {
			fis = openFileInput(FAVORITE_NAME);
			int n;
			while ((n = fis.read(buffer)) != -1) {
				bos.write(buffer, 0, n);
			}
			// Decoding after all bytes are collected keeps a multi-byte UTF-8 character from being
			// split across two chunks.
			favoriteJson = new String(bos.toByteArray(), "UTF-8");

			bos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		if (favoriteJson != null) {
			// the file stores the objects comma separated, without the enclosing brackets
			String jsonArrayText = "[" + favoriteJson + "]";
			try {
				JSONArray favArray = new JSONArray(jsonArrayText);
				for (int i = 0 ; i < favArray.length(); i ++) {
					JSONObject favObj = favArray.getJSONObject(i);
					String favName = favObj.getString("favName");
					int viewMode = favObj.getInt("viewMode");
					FavoriteInfo fav = new FavoriteInfo(favName, viewMode);
					JSONArray channelArray = favObj.getJSONArray("channelInfo");
					for (int j = 0; j < channelArray.length(); j ++) {
						JSONObject channelObj = channelArray.getJSONObject(j);
						String uid = channelObj.getString("uid");
						String devName = channelObj.getString("devName");
						String account = channelObj.getString("account");
						String password = channelObj.getString("password");
						int channel = channelObj.getInt("channel");
						// The stored index is 0-based, so channel 0 is shown as "channel 1".
						String channelName = "channel " + (channel + 1);
						int monitorIndex = channelObj.getInt("monitorIndex");
						ChannelInfo channelInfo = new ChannelInfo(devName, uid, channel, channelName, monitorIndex);
						channelInfo.setPassword(password);
						channelInfo.setAccount(account);
						fav.channelInfo.add(channelInfo);
					}
					mFavoriteList.add(fav);
				}
				
				// The header, footer and rows are refreshed only once the whole array has parsed.
				updateHeaderView();
				uiHandler.sendEmptyMessage(defaultMode);
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Rebuilds favoriteJson from empty by appending each favorite, then overwrites the file. An
	 * empty list writes an empty file, which loadFavorites turns into "[]" and so loads no
	 * favorites.
	 */
	public void saveAllFavorite() {
		// Reset so the appends in writeFavoriteJson start fresh instead of adding to the text read
		// from the file.
		favoriteJson = "";
		for (int i = 0; i < mFavoriteList.size(); i++) {
			writeFavoriteJson(mFavoriteList.get(i));
		}
        FileOutputStream fos = null;
        try {
            fos = openFileOutput(
            		FAVORITE_NAME, Context.MODE_PRIVATE);
            fos.write(favoriteJson.getBytes("UTF-8"));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Serializes one favorite as an object with favName, viewMode and a channelInfo array, then
	 * appends it to favoriteJson; two favorites A and B give "{A...},{B...}". favId is not
	 * written, and account is always written as "admin".
	 */
	private void writeFavoriteJson(FavoriteInfo favorite) {
		JSONStringer jsonFile = new JSONStringer();
		try {
			jsonFile.object()
				.key("favName").value(favorite.favName)
				.key("viewMode").value(favorite.viewMode);
			jsonFile.key("channelInfo").array();
			for (int j = 0 ; j < favorite.getChannelInfo().size() ; j++) {
				ChannelInfo channelInfo = favorite.getChannelInfo().get(j);
				jsonFile.object()
					.key("uid").value(channelInfo.getUID())
					.key("devName").value(channelInfo.NickName)
					.key("account").value("admin")
					.key("password").value(channelInfo.Password)
					.key("channel").value(channelInfo.getChannelIndex())
					.key("monitorIndex").value(channelInfo.getMonitorIndex())
					.endObject();
			}
			jsonFile.endArray().endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// A comma goes only between entries, so the first favorite starts the text.
		if (favoriteJson != null && favoriteJson.length() > 0) {
			favoriteJson += "," + jsonFile.toString();
		} else {
			favoriteJson = jsonFile.toString();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Writes out whatever the list holds when the activity is destroyed, including favorites
		// fetched from the server.
		saveAllFavorite();
	}
	
	/**
	 * Reads mFavoriteList directly instead of keeping its own copy; positions double as item ids.
	 */
	private class FavoriteAdapter extends BaseAdapter{
		private LayoutInflater inflater;
				
		public FavoriteAdapter(Context context){
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mFavoriteList.size();
		}

		@Override
		public Object getItem(int position) {
			return mFavoriteList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {			
			FavoriteInfo fav = mFavoriteList.get(position);
			if(fav == null)
				return null;
			
			ViewHolder holder = null;
			View view = null;
			
			// Rows are recycled: a new row is inflated and its views cached in a ViewHolder tag,
			// and a reused row gets its holder back from the tag.
			if(convertView == null){
				view = inflater.inflate(R.layout.view_favitem, null);
				
				holder = new ViewHolder();
				holder.noteLayout = (RelativeLayout) view.findViewById(R.id.noteLayout);
				holder.delView = (ImageView) view.findViewById(R.id.delView);
				holder.starView = (ImageView) view.findViewById(R.id.starView);
				holder.txt_name = (TextView) view.findViewById(R.id.btn_dev);
				holder.txt_note = (TextView) view.findViewById(R.id.txt_note);
				holder.btn_next = (ImageButton) view.findViewById(R.id.btn_next);
				view.setTag(holder);
			}
			else{
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			if(holder != null){
				holder.txt_name.setText(fav.favName);
				// Listeners are rebound on every bind with the current position, since a recycled
				// row may have shown another favorite; outside edit mode the old noteLayout
				// listener stays, but its handler checks editMode and does nothing.
				if(editMode){
					holder.noteLayout.setOnClickListener(new onClick(position, fav.favName));
					holder.delView.setVisibility(View.VISIBLE);
					holder.starView.setVisibility(View.GONE);
					holder.btn_next.setVisibility(View.VISIBLE);
					holder.btn_next.setOnClickListener(new onClick(position, fav.favName));
				}
				else {
					holder.delView.setVisibility(View.GONE);
					holder.starView.setVisibility(View.VISIBLE);
					holder.btn_next.setVisibility(View.GONE);
				}
			}				
			return view;
		}
	}
	
	/**
	 * Sets the result code read by the launching activity, then closes this screen.
	 */
	private void finishWithResult(int result) {
		setResult(result);
		finish();
	}
	
	/**
	 * Stores the chosen favorite's name, view mode and favId in "channelinfo pref", then replaces
	 * every row of the channel table with the favorite's channels.
	 */
	private void selectFavorite(int position) {
		FavoriteInfo favorite = mFavoriteList.get(position);
		SharedPreferences settings = getSharedPreferences("channelinfo pref", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("first", false);
		editor.putString("name", favorite.favName);
		editor.putBoolean("fav", true);
		editor.putInt("index", favorite.viewMode);
		// MainActivity restores a favourite's layout from "fav_index" at the next launch
		editor.putInt("fav_index", favorite.viewMode);
		editor.putInt("favId", favorite.favId);
		// apply() saves the preferences in the background without blocking the UI thread.
		editor.apply();
		
		DatabaseManager mDbManager = new DatabaseManager(this);
		// The table is emptied first so it ends up holding only this favorite's channels.
		mDbManager.deleteTableChannel();
		for (int j = 0 ; j < favorite.getChannelInfo().size() ; j++) {
			ChannelInfo channelInfo = favorite.getChannelInfo().get(j);
			mDbManager.addChannel(channelInfo.getUID(), channelInfo.getChannelName(), 
					channelInfo.getChannelIndex(), channelInfo.getMonitorIndex());
			Log.i("AAA", "### uid=" + channelInfo.getUID() + " name=" + channelInfo.getChannelName()
					+ " channel=" + channelInfo.getChannelIndex()
					+ " monitor=" + channelInfo.getMonitorIndex());
		}
	}
	
	/**
	 * Per-row listener that keeps the position and name from the bind that created it and acts on
	 * the id of the tapped view.
	 */
	public class onClick implements View.OnClickListener {
		private int position;
		private String favName;
		public onClick(int position, String favName) {
			this.position = position;
			this.favName = favName;
		}

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.noteLayout:
				if(editMode){
					CustomedAlertDialog confirmDialog = new CustomedAlertDialog(FavoriteActivity.this, null, 
							getString(R.string.txt_remove_favorite), getString(R.string.cancel), getString(R.string.ok));
					confirmDialog.show();
					confirmDialog.setOnDialogButtonClickListener(new CustomedAlertDialog.OnDialogButtonClickLister() {
						
						@Override
						public void okClick(DialogInterface dialog) {
							dialog.dismiss();
							
							DeleteFavoriteTask task = new DeleteFavoriteTask();
							// The favId and name are read before the removal below, since removing
							// shifts later items down and a read afterwards would get the next
							// favorite.
							task.execute(new String[]{userEmail, String.valueOf(mFavoriteList.get(position).favId), mFavoriteList.get(position).favName});
							
							// The row leaves the list at once, without waiting for the server
							// reply.
							mFavoriteList.remove(position);
							
							needsRefresh = true;
							updateHeaderView();
							uiHandler.sendEmptyMessage(defaultMode);
							adapter.notifyDataSetChanged();
						}
						
						@Override
						public void cancelClick(DialogInterface dialog) {
							dialog.dismiss();
						}
					});
				}
				break;
				
			case R.id.btn_next:
				// Saved because onActivityResult gets no position back from the rename screen.
				editPosition = position;
				Bundle bundle = new Bundle();
				bundle.putInt("pos", position);
				bundle.putString("name", favName);
				Intent intentEdit = new Intent(FavoriteActivity.this, RenameFavorActivity.class);
				intentEdit.putExtras(bundle);
				startActivityForResult(intentEdit, REQUESTE_CODE_EDIT_FAVORITE);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				break;
			}
		}
		
	}
	
	public final class ViewHolder{
		public RelativeLayout noteLayout;
		public ImageView delView;
		public ImageView starView;
		public TextView txt_name;
		public TextView txt_note;
		public ImageButton btn_next;
	}

	/**
	 * Handles the close button, the edit toggle and both create buttons.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_favorite_close:
			finishWithResult(RESULT_CANCELED);
			break;
		case R.id.iv_favorite_edit:
			// Leaving edit mode shows the footer's create button and tips again; entering it hides
			// them.
			if(editMode){
				editMode = false;
				editButton.setBackgroundResource(R.drawable.bg_btn_nav_edit);
				createButton.setVisibility(View.VISIBLE);
				tipText1.setVisibility(View.VISIBLE);
				tipText2.setVisibility(View.VISIBLE);
				titleView.setVisibility(View.GONE);
			}
			else {
				editMode = true;
				editButton.setBackgroundResource(R.drawable.bg_btn_nav_check);
				createButton.setVisibility(View.GONE);
				tipText1.setVisibility(View.GONE);
				tipText2.setVisibility(View.GONE);
				titleView.setVisibility(View.GONE);
			}
			// Redrawn so every row shows or hides its delete and rename controls for the new mode.
			uiHandler.sendEmptyMessage(defaultMode);
			adapter.notifyDataSetChanged();
			break;
		case R.id.iv_favorite_create_no_data:
		case R.id.iv_favorite_create:
			// With nine favorites the name screen opens; at ten the limit dialog shows instead.
			if(mFavoriteList.size() < MAX_FAVORITE){
				Bundle bundle = new Bundle();
				bundle.putInt("type", 1);
				Intent intent = new Intent(FavoriteActivity.this, NameFavoriteActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUEST_CODE_NAME_FAV);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
			else{
				final CustomedAlertDialog failDialog = new CustomedAlertDialog(FavoriteActivity.this, null
						, getString(R.string.txt_fav_max), getString(R.string.ok));
				failDialog.show();
				failDialog.setOnDialogButtonClickListener(new CustomedAlertDialog.OnDialogButtonClickLister() {
					
					@Override
					public void okClick(DialogInterface dialog) {
						dialog.dismiss();
					}
					
					@Override
					public void cancelClick(DialogInterface dialog) {
					}
				});
			}
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			// Back finishes with RESULT_CANCELED, like the close button, and false is returned after
			// finishing.
			finishWithResult(RESULT_CANCELED);
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
	
	/**
	 * With favorites, sets the title text, leaves the title hidden and shows the edit button; with
	 * none, shows the no-favorite title and the create button with its tips and hides the edit
	 * button. needsRefresh is cleared in the first case.
	 */
	private void updateHeaderView() {
		if(mFavoriteList.size()>0){
			titleView.setText(getString(R.string.txt_selectview));
			if (needsRefresh) {
				titleView.setVisibility(View.GONE);
			} else {
				titleView.setVisibility(View.GONE);
			}
			needsRefresh = false;
			editButton.setVisibility(View.VISIBLE);
		}
		else{
			titleView.setText(getString(R.string.txt_no_fav));
			titleView.setVisibility(View.VISIBLE);
			editButton.setVisibility(View.GONE);
			createButton.setVisibility(View.VISIBLE);
			tipText1.setVisibility(View.VISIBLE);
			tipText2.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * A confirmed rename sends the favorite at editPosition to the server; RESULT_MAIN from the
	 * name screen passes RESULT_CODE_CHOOSE up and closes; any other RESULT_OK fetches the list
	 * again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUESTE_CODE_EDIT_FAVORITE && resultCode == RESULT_OK){
			// editPosition was set when that row's rename button was tapped.
			FavoriteInfo mFavInfo = mFavoriteList.get(editPosition);
			
			UpdateFavoriteNameTask task = new UpdateFavoriteNameTask();
			task.execute(new String[]{userEmail, String.valueOf(mFavInfo.favId), mFavInfo.favName});
		} else if (requestCode == REQUEST_CODE_NAME_FAV && resultCode == NameFavoriteActivity.RESULT_MAIN) {
			setResult(MainActivity.RESULT_CODE_CHOOSE);
			finish();
		} else if (resultCode == RESULT_OK) {
			GetFavoriteListTask task = new GetFavoriteListTask();
			task.execute(new String[]{userEmail});
		}
	}
	
	/**
	 * Raw AsyncTask: params is a String array holding the email, and the server response string
	 * comes back as the result.
	 */
	private class GetFavoriteListTask extends AsyncTask {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return getFavoriteList((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onGetFavListTaskResult((String) result);
		}

		protected String getFavoriteList(String... params) {
			String email = String.valueOf(params[0]);
			return VSaaS_JSON_API.FavoriteAPI_Get(email);
		}

		protected void onGetFavListTaskResult(String result) {
			Log.i("FavoriteActivity", "GetFavTask: result=" + result);
			if (result != null) {
				try {
					// The response is a JSON array holding one entry per favorite with its favId;
					// any parse error leaves the current list as it is.
					JSONArray array = new JSONArray(result);
					int len = array.length();
					// Saved so the item task whose position equals this count knows it is the
					// last.
					favCount = len;
					// Positions are passed 1-based, so the last item matches favCount. An empty
					// server array starts no item task, so the list loaded from the file is
					// emptied here.
					if (len == 0) {
						mFavoriteList.clear();
						updateHeaderView();
						uiHandler.sendEmptyMessage(defaultMode);
						adapter.notifyDataSetChanged();
					}
					// Each item task carries its 1-based position; three ids give positions 1, 2
					// and 3, and the task with 3 publishes the collected list.
					for (int i = 0; i < len; i ++) {
						JSONObject json = array.getJSONObject(i);
						json.getString("favName");
						int favId = json.getInt("favId");
						GetFavoriteItemTask task = new GetFavoriteItemTask();
						task.execute(new String[]{userEmail, String.valueOf(favId),
								String.valueOf(i+1)});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Fetches one favorite's details; params are email, favId and 1-based position.
	 */
	private class GetFavoriteItemTask extends AsyncTask {

		private int requestedPos;
		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return getFavInfo((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onGetFavInfoTaskResult((String) result);
		}

		protected String getFavInfo(String... params) {
			// Parsed on the background thread and read again in onPostExecute to spot the last
			// item.
			requestedPos = Integer.parseInt(params[2]);
			String email = String.valueOf(params[0]);
			return VSaaS_JSON_API.FavoriteAPI_GetItem(email, String.valueOf(params[1]));
		}
		
		protected void onGetFavInfoTaskResult(String result) {
			Log.i("FavoriteActivity", "GetFavItemTask: result=" + result);
			if (result != null) {
				try {
					JSONObject json = new JSONObject(result);
					int favId = json.getInt("favId");
					String favName = json.getString("favName");
					int viewMode = json.getInt("viewMode");
					Log.i(TAG, "favName = " + favName + ", viewMode = " + viewMode);
					// This constructor keeps favId, which the delete and rename calls send to the
					// server.
					FavoriteInfo fav = new FavoriteInfo(favName, favId, viewMode);
					
					JSONArray channelArray = json.getJSONArray("channelInfo");
					for (int j = 0; j < channelArray.length(); j ++) {
						JSONObject channelObj = channelArray.getJSONObject(j);
						String uid = channelObj.getString("uid");
						String account = channelObj.getString("account");
						String password = channelObj.getString("password");
						int channelIndex = channelObj.getInt("channel");
						String channelName = "channel " + (channelIndex+1);
						int monitorIndex = channelObj.getInt("monitorIndex");
						// uid fills both of the first two constructor arguments, since this
						// response is not read for a device name.
						ChannelInfo channelInfo = new ChannelInfo(uid, uid, channelIndex, channelName, monitorIndex);
						channelInfo.setPassword(password);
						channelInfo.setAccount(account);
						
						fav.channelInfo.add(channelInfo);
					}	
					
					// Favorites are added in the order their responses arrive.
					pendingFavorites.add(fav);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// the last requested item publishes the collected list, also when its request failed
			if (requestedPos == favCount) {
				// The list is replaced wholesale: with favCount 3, items 1 and 2 wait in
				// pendingFavorites, and item 3's arrival copies all of them in and empties the
				// buffer.
				mFavoriteList.clear();
				mFavoriteList.addAll(pendingFavorites);
				updateHeaderView();
				uiHandler.sendEmptyMessage(defaultMode);
				adapter.notifyDataSetChanged();
				pendingFavorites.clear();
			}
		}
	}
	
	/**
	 * Sends a new name for a favorite; params are email, favId and name. The loading dialog shows
	 * during the call; a null result shows a network error dialog.
	 */
	private class UpdateFavoriteNameTask extends AsyncTask {

		@Override
		protected void onPreExecute() {
			openLoading();
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return updateFavName((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onUpdateFavNameTaskResult((String) result);
		}

		protected String updateFavName(String... params) {
			String email = String.valueOf(params[0]);
			String favName = String.valueOf(params[2]);
			return VSaaS_JSON_API.FavoriteAPI_UpdateName(email, String.valueOf(params[1])
					, favName);
		}
		
		protected void onUpdateFavNameTaskResult(String result) {
			closeLoading();
			if (result != null) {
				
				uiHandler.sendEmptyMessage(defaultMode);
				adapter.notifyDataSetChanged();
			} else {
				final CustomedAlertDialog dialog = new CustomedAlertDialog(FavoriteActivity.this, null
						, getResources().getString(R.string.txt_network_error), getResources().getString(R.string.ok));
				dialog.show();
				dialog.setOnDialogButtonClickListener(new CustomedAlertDialog.OnDialogButtonClickLister() {
					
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
	 * Deletes a favorite on the server; params are email, favId and name, and the name is kept to
	 * compare with the stored selection afterwards.
	 */
	private class DeleteFavoriteTask extends AsyncTask {

		String favName = null;
		
		@Override
		protected void onPreExecute() {
			openLoading();
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return deleteFavorite((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onDeleteFavorite((String) result);
		}

		protected String deleteFavorite(String... params) {
			favName = String.valueOf(params[2]);
			return VSaaS_JSON_API.FavoriteAPI_Del(String.valueOf(params[0]), String.valueOf(params[1]));
		}
		
		protected void onDeleteFavorite(String result) {
			closeLoading();
			Log.i("FavoriteActivity", "DeleteFavTask: res=" + result);
			if (result != null) {
				try {
					JSONObject res = new JSONObject(result);
					int code = res.getInt("code");
					// On code 200, if the favorite selected in "channelinfo pref" has the deleted
					// name, its name and "fav" flag are cleared so the deleted favorite is no
					// longer treated as the current selection.
					if (code == 200) {
						SharedPreferences settings = getSharedPreferences(
								"channelinfo pref", MODE_PRIVATE);
						String name = settings.getString("name", getString(R.string.txt_device_name));
						Log.i(TAG, "[onPostExecute]-favName = " + favName + ", name = " + name);
						if (name.equals(favName)) {
							// reset settings
							SharedPreferences.Editor editor = settings.edit();
							editor.putString("name", "");
							editor.putBoolean("fav", false);
							editor.apply();
							Log.i(TAG, "删除成功，重置数据");
						}
					} else {
						// Any code other than 200 shows a toast; a null response shows the dialog
						// below.
						Toast.makeText(FavoriteActivity.this, getString(R.string.txt_network_error), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				final CustomedAlertDialog dlogNoNetWork = new CustomedAlertDialog(FavoriteActivity.this, null, 
						getResources().getString(R.string.txt_network_error), getResources().getString(R.string.ok));
				dlogNoNetWork.show();
				dlogNoNetWork.setOnDialogButtonClickListener(new CustomedAlertDialog.OnDialogButtonClickLister() {
					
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
	
	// ========================= UI ===================================================
	public CustomedProgressDialog loading = null;
	/**
	 * The only message uiHandler acts on; it redraws the footer and the empty-state layout.
	 */
	private final int defaultMode = 0;
	/**
	 * Built when the activity object is created, so it runs messages on that thread's looper,
	 * which serves the UI.
	 */
	private Handler uiHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case defaultMode:
				if(mFavoriteList.size() > 0){
					// Removing before adding keeps repeated messages from adding the footer twice.
					listView.removeFooterView(footerView);
					listView.addFooterView(footerView);
					noDataLayout.setVisibility(View.GONE);
					Log.i("testlog", "有数据");
				}
				else{
					listView.removeFooterView(footerView);
					// With no favorites the footer is dropped and the full-screen create layout
					// shows instead.
					noDataLayout.setVisibility(View.VISIBLE);
					Log.i("testlog", "无数据");
				}
				break;
			}
			return true;
		}
	});
	/**
	 * 打开loading
	 */
	public void openLoading(){
		// Posted to uiHandler so the dialog is shown on its thread; it is skipped while already
		// showing, and an exception from show() is only logged.
		if(uiHandler != null)
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						if(loading != null && !loading.isShowing()){
							loading.setMessage(getString(R.string.txt_wait));
							loading.show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
	}
	/**
	 * 关闭loading
	 */
	public void closeLoading(){
		// Posted like openLoading, so a close queued after an open runs after it; a dialog not
		// showing is left alone.
		if(uiHandler != null)
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						if(loading != null && loading.isShowing()){
							loading.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
	}
}
