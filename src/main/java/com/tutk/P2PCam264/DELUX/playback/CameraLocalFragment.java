/*
 * Shows the media files held in EventSettingActivity's static mMediaFiles list as a grid that
 * switches between a one-column list and a two-column tile layout. A parallel static mSelectList
 * of booleans holds each file's selection flag at the same index, and every add, remove or read
 * uses that shared index. Header buttons hand device choice, channel filtering and edit mode to
 * the hosting EventSettingActivity, reached by casting the attached context. In edit mode, taps
 * flip a flag and report the new selected total through IUpdateSelectFile. Outside edit mode, a
 * tap opens a photo viewer or local playback for a result, and onActivityResult removes any file
 * those screens send back.
 */
package com.tutk.P2PCam264.DELUX.playback;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tutk.P2PCam264.object.MediaFile;
import com.tutk.dialog.CustomedAlertDialog;
import com.tutk.dialog.CustomedProgressDialog;
import com.wwm.nightowlx.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Must be hosted by an EventSettingActivity, because the click handlers, refreshView and
 * updateView all cast the attached context to that class.
 */
public class CameraLocalFragment extends Fragment implements View.OnClickListener {


	private Context context;
	private Resources resources;
	private View rootView;
    private GridView gridView;
    /**
     * Created in onCreateView, so it is null until the view exists; every outside refresh checks
     * it for null before notifying.
     */
    public GridAdapter mAdapter;

    private Button devButton;
    private ImageButton tileButton, listButton;
    private Button filterButton, selectButton;
    
    private int year, month, day;
    private String[] months;
    /**
     * True while multi-select editing is on; updateView flips it, and the adapter reads it to
     * choose between check controls and the share and delete actions.
     */
    public boolean mEdit = false;
    /**
     * Last value passed to refreshView, kept so a delete can repeat the refresh with the same
     * filter state.
     */
    private boolean filterDisabled = false;
    
    /**
     * List rows show a date note and a check button, while Tile cells show only the time and a
     * selection overlay; the two-argument constructor can choose the starting mode.
     */
    private EventSettingActivity.RollViewMode viewMode = EventSettingActivity.RollViewMode.List;
    
	/**
	 * Bound to the looper of the thread that constructs the fragment, so runnables posted by
	 * openLoading and closeLoading run on that thread.
	 */
	private Handler handler = new Handler();
    private CustomedProgressDialog progressDialog = null;
    private IUpdateSelectFile updateListener;

	/**
	 * With this constructor updateListener stays null, so selected counts are computed but not
	 * reported.
	 */
	public CameraLocalFragment() {}

	public CameraLocalFragment(EventSettingActivity.RollViewMode mode, IUpdateSelectFile listener) {
	    viewMode = mode;
	    updateListener = listener;
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept as the context used for resources and for every cast to EventSettingActivity.
		context = activity;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this same instance and its fields when the activity is recreated, instead of
        // building a new fragment.
        setRetainInstance(true);        
	}
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_cameraroll, container, false);

        devButton = (Button) rootView.findViewById(R.id.btn_dev);
        devButton.setOnClickListener(this);
        tileButton = (ImageButton) rootView.findViewById(R.id.btn_tile);
        tileButton.setOnClickListener(this);
        listButton = (ImageButton) rootView.findViewById(R.id.btn_list);
        listButton.setOnClickListener(this);
        filterButton = (Button) rootView.findViewById(R.id.btn_filter);
        filterButton.setOnClickListener(this);
        selectButton = (Button) rootView.findViewById(R.id.btn_select);
        selectButton.setOnClickListener(this);
        
        // the adapter is attached after a short delay
        gridView = (GridView) rootView.findViewById(R.id.gridview_roll);
        // The adapter is built at once, so refreshView and onClick can notify it even before the
        // delayed attach runs.
        mAdapter = new GridAdapter();
        handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
		        gridView.setAdapter(mAdapter);	
			}
		}, 200);
        
        // Read here because context is only set in onAttach; the adapter needs these resources to
        // wrap bitmaps as drawables.
        resources = context.getResources();
        Calendar now = Calendar.getInstance();
        year = now.get(Calendar.YEAR);
        month = now.get(Calendar.MONTH);
        day = now.get(Calendar.DATE);
        // Month names indexed 0 to 11; the list view maps a file name's two-digit month through
        // this array after subtracting one.
        months = resources.getStringArray(R.array.months);

        return rootView;
    }
    
	@Override
	public void onResume() {
		super.onResume();
	}
	
    /**
     * Every view is null-checked, so this may be called before onCreateView; it sets the filter
     * button state, shows the current device nickname and redraws the grid.
     */
    public void refreshView(boolean disableFilter) {
		Log.i("AAA", "refreshView");
    	filterDisabled = disableFilter;
		if(disableFilter && filterButton != null){
			filterButton.setEnabled(false);
		}else if(filterButton != null){
			filterButton.setEnabled(true);
		}
		
		if(devButton != null){
			devButton.setText(((EventSettingActivity)context).mDevice.NickName);
			Log.i("AAA", "btn_dev");
		}
		if(mAdapter  != null){
			mAdapter.notifyDataSetChanged();
			Log.i("AAA", "notifyDataSetChanged");
		}
    }
    
    /**
     * Flips edit mode, swaps the select button label between select and cancel, and tells the
     * activity to show or hide its edit view; nothing happens before the root view exists.
     */
    public void updateView() {

        if(rootView == null){
            return;
        }
    	
    	if(mEdit){
            mEdit = false;
            selectButton.setText(getString(R.string.txt_select));
            ((EventSettingActivity)context).hideEditView();
    	}else{
            mEdit = true;
            selectButton.setText(getString(R.string.cancel));
            ((EventSettingActivity)context).showEditView();
    	}
    }

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btn_dev:
			((EventSettingActivity)context).isLocal = true;
			((EventSettingActivity)context).selectDeviceDialog();
			break;
		case R.id.btn_select:
			// Edit mode can only be entered or left while there is at least one file.
			if(EventSettingActivity.mMediaFiles.size() != 0){
				updateView();
			}
			break;
		case R.id.btn_filter:
			((EventSettingActivity)context).selectChannels();
			break;
		case R.id.btn_list:
			// Acts only when leaving tile mode, so repeated taps change nothing; column count and
			// both button backgrounds change together.
			if(viewMode == EventSettingActivity.RollViewMode.Tile){
				viewMode = EventSettingActivity.RollViewMode.List;
				gridView.setNumColumns(1);
				tileButton.setBackgroundResource(R.drawable.btn_playback_grid_n);
				listButton.setBackgroundResource(R.drawable.btn_playback_list_h);
			}
			
			break;
		case R.id.btn_tile:
			if(viewMode == EventSettingActivity.RollViewMode.List){
				viewMode = EventSettingActivity.RollViewMode.Tile;
				gridView.setNumColumns(2);
				tileButton.setBackgroundResource(R.drawable.btn_playback_grid_h);
				listButton.setBackgroundResource(R.drawable.btn_playback_list_n);
			}
			
			break;
		default:
			break;
		}
		// Every header click redraws the grid so rows pick up a new layout mode or edit state.
		if(mAdapter  != null){
			mAdapter.notifyDataSetChanged();
		}
	}
	
	public void notifyDataSetChanged(){
		if(mAdapter  != null){
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("AAA", "Local: onActivityResult");
		// Both result codes follow the same path: the returned path is compared case-insensitively
		// with each file, and only the first match is removed.
		if(resultCode == EventSettingActivity.RESULT_CODE_LOCAL_PHOTO){
			Bundle bData = data.getExtras();
			if(bData != null){
				String file = bData.getString("file");
				Log.i("AAA", "file="+file);
				if(file != null){
					// The loop breaks right after removing, so iteration never continues over the
					// list it has just changed.
					for (MediaFile mediaFile : EventSettingActivity.mMediaFiles) {
						if(mediaFile.getPath().equalsIgnoreCase(file)){
							// The file's selection flag is dropped at the file's own index, so the
							// two lists stay aligned.
							int index = EventSettingActivity.mMediaFiles.indexOf(mediaFile);
							EventSettingActivity.mMediaFiles.remove(mediaFile);
							EventSettingActivity.mSelectList.remove(index);
							if(mAdapter  != null)
								mAdapter.notifyDataSetChanged();
							break;
						}
					}
				}
			}
		}else if(resultCode == EventSettingActivity.RESULT_CODE_LOCAL_VIDEO){
			Bundle bData = data.getExtras();
			if(bData != null){
				String file = bData.getString("file");
				Log.i("AAA", "file="+file);
				if(file != null){
					for (MediaFile mediaFile : EventSettingActivity.mMediaFiles) {
						if(mediaFile.getPath().equalsIgnoreCase(file)){
							int index = EventSettingActivity.mMediaFiles.indexOf(mediaFile);
							EventSettingActivity.mMediaFiles.remove(mediaFile);
							EventSettingActivity.mSelectList.remove(index);
							if(mAdapter  != null)
								mAdapter.notifyDataSetChanged();
							break;
						}
					}
				}
			}
		}
	}
	
    /**
     * Posts to the handler so the dialog is built and shown on the handler's thread; a dialog
     * already showing is left alone, and any exception is printed instead of thrown.
     */
    public void openLoading() {

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {

                        if (progressDialog == null) {
                            progressDialog = new CustomedProgressDialog(getActivity());
                        }

                        if (progressDialog != null && !progressDialog.isShowing()) {
                            progressDialog.setMessage(getString(R.string.txt_wait));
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
     * Dismisses the dialog if showing and clears the field, so the next openLoading builds a new
     * one.
     */
    public void closeLoading() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (progressDialog != null) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                        progressDialog = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

	/**
	 * Caches the views found once per inflated row; the holder is stored as the row's tag and
	 * reused when the row is recycled.
	 */
	private final class GridViewHolder {
		TextView devText;
		TextView noteText;
		TextView motionText;
		TextView durationText;
		ImageButton shareButton;
		ImageButton deleteButton;
		ImageButton selectButton;
		ImageView videoImage;
		ImageView videoFlag;
		RelativeLayout selectLayout;
		RelativeLayout noteLayout;
	}

	/**
	 * Reads the static file list directly, so the count and every row reflect whatever that list
	 * holds when the grid draws.
	 */
	public class GridAdapter extends BaseAdapter {

    	/**
    	 * Runs when the adapter is built in onCreateView, by which time getActivity() is set.
    	 */
    	LayoutInflater inflater = getActivity().getLayoutInflater();
    	
		@Override
		public int getCount() {
			return EventSettingActivity.mMediaFiles.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the MediaFile; rows read the static list by index.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
	
			GridViewHolder viewHolder = null;

			MediaFile item = EventSettingActivity.mMediaFiles.get(position);
			if(item == null){
				return null;
			}
			if (convertView == null) {
				
				convertView = inflater.inflate(R.layout.item_grid_roll, parent, false);
				viewHolder = new GridViewHolder();
				viewHolder.selectButton = (ImageButton) convertView.findViewById(R.id.btn_select);
				viewHolder.videoImage = (ImageView) convertView.findViewById(R.id.video_image);
				viewHolder.videoFlag = (ImageView) convertView.findViewById(R.id.video_flag);
				viewHolder.devText = (TextView) convertView.findViewById(R.id.btn_dev);
				viewHolder.noteText = (TextView) convertView.findViewById(R.id.txt_note);
				viewHolder.motionText = (TextView) convertView.findViewById(R.id.txt_motion);
				viewHolder.shareButton = (ImageButton) convertView.findViewById(R.id.btn_share);
				viewHolder.deleteButton = (ImageButton) convertView.findViewById(R.id.btn_delete);
				viewHolder.durationText = (TextView) convertView.findViewById(R.id.txt_video_dur);
				viewHolder.selectLayout = (RelativeLayout) convertView.findViewById(R.id.layout_select);
				viewHolder.noteLayout = (RelativeLayout) convertView.findViewById(R.id.layout_note);
				
				convertView.setTag(viewHolder);
				
			} else {
				viewHolder = (GridViewHolder) convertView.getTag();
			}

			// The share background is reset on every bind, because recycled rows may come from
			// either mode.
			viewHolder.shareButton.setBackgroundResource(R.drawable.bg_btn_playback_share);
			
			if(viewMode == EventSettingActivity.RollViewMode.List){
				
				if(viewHolder != null){
					viewHolder.durationText.setVisibility(View.GONE);
					viewHolder.selectLayout.setVisibility(View.GONE);
					viewHolder.noteLayout.setVisibility(View.VISIBLE);
					
		    		Bitmap image;
		    		
					// Type 0 is a photo decoded from its path with inSampleSize 6 to keep the
					// bitmap small (tile mode uses 4); other types use the image stored on the
					// MediaFile and show the video flag.
					if(item.getType() == 0){
						viewHolder.videoFlag.setVisibility(View.GONE);
						BitmapFactory.Options opt = new BitmapFactory.Options();
						opt.inSampleSize = 6;
						image = BitmapFactory.decodeFile(item.getPath(), opt);
					}else{
						image = item.getImage();
						viewHolder.videoFlag.setVisibility(View.VISIBLE);
					}

					// With no bitmap the thumbnail falls back to the plain video background
					// colour, so a recycled row never keeps an old image.
					if(image != null){
					    BitmapDrawable drawable = new BitmapDrawable(resources, image);
					    viewHolder.videoImage.setBackground(drawable);
					}else{
						viewHolder.videoImage.setBackgroundResource(R.color.video_bg);
					}

					// The listener gets the row's check button, so a thumbnail tap in edit mode
					// can update that button directly.
					viewHolder.videoImage.setOnClickListener(new GridItemClickListener(position, viewHolder.selectButton));
					viewHolder.devText.setText(item.getChannel());

					if(item.getName() != null){
						String file = item.getName();
						String timeStamp = "AM";
						
						// Names with an underscore are read at fixed offsets: characters 4 and 5
						// give the month, 6 and 7 the day, 9 and 10 the hour, 11 and 12 the
						// minute; month "03" maps to months[2].
						if(file.contains("_")){
							
				    		int month = Integer.parseInt(file.substring(4, 6));
				    		String monthName = months[month-1];
				    		String day = file.substring(6, 8);
				    		String hour = file.substring(9, 11);
				    		String minute = file.substring(11, 13);
				    		file.substring(13, 15);
				    		
				    		// Hours 13 to 23 lose 12 and become PM, 12 stays 12 and is PM, and 0
				    		// to 11 stay AM; hour "14" with minute "30" shows "02:30 PM", and hour
				    		// "00" shows "00" AM.
				    		int hourValue = Integer.parseInt(hour);
							if (hourValue > 12) {
								timeStamp = "PM";
								hourValue -= 12;
							} else if (hourValue == 12) {
								timeStamp = "PM";
							}
							String timeStampHour = String.valueOf(hourValue);
							// Pads a single digit to two, so 9 becomes "09".
							if(timeStampHour.length() == 1){
								timeStampHour = "0" + timeStampHour;
							}
				    		
				    		viewHolder.noteText.setText(monthName + " " + day + "   " + timeStampHour + ":" + minute + " " + timeStamp);
				    		viewHolder.motionText.setVisibility(View.GONE);
							
						}
					}
					
			        // Outside editing, the check is hidden and share and delete get listeners for
			        // this position.
			        if(!mEdit){
						viewHolder.selectButton.setVisibility(View.GONE);
						viewHolder.shareButton.setOnClickListener(new GridItemClickListener(position));
						viewHolder.deleteButton.setOnClickListener(new GridItemClickListener(position));
			        }else{
						viewHolder.selectButton.setVisibility(View.VISIBLE);
						viewHolder.selectButton.setOnClickListener(new GridItemClickListener(position));
						// mSelectList needs an entry at every position of mMediaFiles, since it is
						// read with the same index.
						if (EventSettingActivity.mSelectList.get(position)) {
							viewHolder.selectButton.setBackgroundResource(R.drawable.btn_select_h);
			    		} else{
			    			viewHolder.selectButton.setBackgroundResource(R.drawable.btn_select_n);
			    		}
						
						// share and delete are disabled while editing
						viewHolder.shareButton.setClickable(false);
						viewHolder.deleteButton.setClickable(false);
			        }
				}
			}else{
				// Tile mode shows the time in the duration label and marks selection with an
				// overlay instead of the check button.
				if(viewHolder != null){
					
					viewHolder.selectButton.setVisibility(View.GONE);
					viewHolder.noteLayout.setVisibility(View.GONE);
					viewHolder.durationText.setVisibility(View.VISIBLE);
					
		    		Bitmap image;
		    		
					if(item.getType() == 0){
						viewHolder.videoFlag.setVisibility(View.GONE);
						BitmapFactory.Options opt = new BitmapFactory.Options();
						opt.inSampleSize = 4;
						image = BitmapFactory.decodeFile(item.getPath(), opt);
					}else{
						image = item.getImage();
						viewHolder.videoFlag.setVisibility(View.VISIBLE);
					}

					if(image != null){
					    BitmapDrawable drawable = new BitmapDrawable(resources, image);
					    viewHolder.videoImage.setBackground(drawable);
					}else{
						viewHolder.videoImage.setBackgroundResource(R.color.video_bg);
					}
					// Tile thumbnails pass the overlay layout, so a tap in edit mode shows or
					// hides it in place.
					viewHolder.videoImage.setOnClickListener(new GridItemClickListener(position, viewHolder.selectLayout));
					
					String file = item.getName();
					String timeStamp = "AM";
					
					// Uses the same fixed hour and minute offsets and AM/PM rule as the list
					// branch.
					if(file.contains("_")){
			    		String hour = file.substring(9, 11);
			    		String minute = file.substring(11, 13);
			    		file.substring(13, 15);
			    		
			    		int hourValue = Integer.parseInt(hour);
						if (hourValue > 12) {
							timeStamp = "PM";
							hourValue -= 12;
						} else if (hourValue == 12) {
							timeStamp = "PM";
						}
						String timeStampHour = String.valueOf(hourValue);
						if(timeStampHour.length() == 1){
							timeStampHour = "0" + timeStampHour;
						}

			    		viewHolder.durationText.setText(timeStampHour + ":" + minute + " " + timeStamp);	
					}
					
			        // While editing, each bound tile shows its overlay from its flag, then
			        // recounts every flag and reports the total.
			        if(mEdit){
						if (EventSettingActivity.mSelectList.get(position)) {
							viewHolder.selectLayout.setVisibility(View.VISIBLE);
			    		} else{
							viewHolder.selectLayout.setVisibility(View.GONE);
			    		}
						
						if(EventSettingActivity.mSelectList != null){
							int selectedCnt = 0;
							for(int i = 0; i < EventSettingActivity.mSelectList.size();i++){
								if(EventSettingActivity.mSelectList.get(i))
					    		{
									selectedCnt++;
					    		}
							}
							if(updateListener != null){
								updateListener.selectedFileCount(selectedCnt);
							}
						}
			        }else{
						viewHolder.selectLayout.setVisibility(View.GONE);
			        }
				}
			}
			
			return convertView;
		}
	}

	
	/**
	 * One listener per bound view, holding the item position and, for thumbnail taps, the row's
	 * check button or tile overlay to update.
	 */
	private class GridItemClickListener implements View.OnClickListener {
		
		private int position;
		private ImageButton checkButton;
		private RelativeLayout selectLayout;
		
		private GridItemClickListener(int pos){
			position = pos;
		}
		
		private GridItemClickListener(int pos, ImageButton btn){
			position = pos;
			checkButton = btn;
		}

		private GridItemClickListener(int pos, RelativeLayout select){
			position = pos;
			selectLayout = select;
		}
		@Override
		public void onClick(View view) {
			// The action is chosen by the clicked view's id, so one listener class serves check,
			// share, delete and thumbnail taps.
			switch (view.getId()) {
			case R.id.btn_select:
				
				// Toggles this file's flag and the button image together, then recounts every flag
				// and reports the total to the listener.
				if(EventSettingActivity.mSelectList.get(position)) {
					EventSettingActivity.mSelectList.set(position, false);
					((ImageButton)view).setBackgroundResource(R.drawable.btn_select_n);
				} else {
					EventSettingActivity.mSelectList.set(position, true);
					((ImageButton)view).setBackgroundResource(R.drawable.btn_select_h);
				}
				
				if(EventSettingActivity.mSelectList != null){
					int selectedCnt = 0;
					for(int i = 0; i < EventSettingActivity.mSelectList.size();i++){
						if(EventSettingActivity.mSelectList.get(i))
			    		{
							selectedCnt++;
			    		}
					}
					if(updateListener != null){
						updateListener.selectedFileCount(selectedCnt);
					}
				}
				break;
			case R.id.btn_share:
				
				// The file is marked in mSelectList just before shareSingle runs, and every flag
				// is cleared afterwards, so no selection outlasts the share.
				EventSettingActivity.mSelectList.set(position, true);
		        getActivity().runOnUiThread(new Runnable() {
		            public void run() {
		            	((EventSettingActivity)context).shareSingle();
		                for (int i = 0; i < EventSettingActivity.mSelectList.size(); i++) {
		                	EventSettingActivity.mSelectList.set(i, false);
		                }
		            }
		        });
				break;
				
			case R.id.btn_delete:
				
				// Nothing is deleted until the user confirms in this dialog.
				CustomedAlertDialog dialog = new CustomedAlertDialog(getActivity(), 
						getString(R.string.txt_delete_photo_really), 
						getString(R.string.txt_play_delete_msg), 
						getString(R.string.txt_logout_cancel), 
						getString(R.string.txt_play_delete));
				dialog.show();
				dialog.setOnDialogButtonClickListener(new CustomedAlertDialog.OnDialogButtonClickLister() {
					
					@Override
					public void okClick(DialogInterface dia) {
						dia.dismiss();
						
						// The position captured when the row was bound is used again when OK is
						// pressed, so the file at that index is the one removed.
						MediaFile item = EventSettingActivity.mMediaFiles.get(position);
						File file = new File(item.getPath());
						if (file.exists()) {
							file.delete();
							
							//delete thumb file
							String vName = file.getAbsolutePath();
							// An .mp4 also loses its snapshot, named by replacing ".mp4" with
							// "SNAP.jpg": clip.mp4 pairs with clipSNAP.jpg.
							if(vName.endsWith(".mp4")){
								File sFile = new File(vName.replace(".mp4", "SNAP.jpg"));
								if(sFile.exists()){
									sFile.delete();
								}
							}
						}
						// Both lists drop the same index so they stay aligned, then refreshView
						// redraws with the stored filter state.
						EventSettingActivity.mMediaFiles.remove(position);
						EventSettingActivity.mSelectList.remove(position);
						refreshView(filterDisabled);
					}
					
					@Override
					public void cancelClick(DialogInterface dia) {
						dia.dismiss();
					}
				});
				break;
				
			case R.id.video_image:
				// In edit mode a thumbnail tap toggles selection, updating whichever of the check
				// button or overlay this listener holds.
				if (mEdit) {
					if(EventSettingActivity.mSelectList.get(position)) {
						EventSettingActivity.mSelectList.set(position, false);
						if(selectLayout != null){
							selectLayout.setVisibility(View.GONE);
						}
						if(checkButton != null){
							checkButton.setBackgroundResource(R.drawable.btn_select_n);
						}
					} else {
						EventSettingActivity.mSelectList.set(position, true);
						if(selectLayout != null){
							selectLayout.setVisibility(View.VISIBLE);
						}
						if(checkButton != null){
							checkButton.setBackgroundResource(R.drawable.btn_select_h);
						}
					}
					
					if(EventSettingActivity.mSelectList != null){
						int selectedCnt = 0;
						for(int i = 0; i < EventSettingActivity.mSelectList.size();i++){
							if(EventSettingActivity.mSelectList.get(i))
				    		{
								selectedCnt++;
				    		}
						}
						if(updateListener != null){
							updateListener.selectedFileCount(selectedCnt);
						}
						
						Log.i("testlog", "选择了："+selectedCnt+", mIUpdateSelectFile = "+updateListener);
					}
					
				} else {
					// Type 0 opens the photo viewer; any other type opens local playback.
					if (EventSettingActivity.mMediaFiles.get(position).getType() == 0) {
						
						ArrayList<String> photoArray = new ArrayList<String>();
						int index = 0;
						// Collects photo paths in list order; index takes the number of photos
						// found before the tapped item, which is its place in that list. Types
						// [1,0,1,0] with position 3 give two paths and index 1.
						for (int i = 0; i < EventSettingActivity.mMediaFiles.size(); i++) {
							if (position == i) {
								index = photoArray.size();
								Log.i("AAA", "Photo: position="+index);
							}
							if (EventSettingActivity.mMediaFiles.get(i).getType() == 0) {
								photoArray.add(EventSettingActivity.mMediaFiles.get(i).getPath());
							}
						}

						Bundle bData = new Bundle();
						bData.putInt("pos", index);
						bData.putInt("size", photoArray.size());
						bData.putString("filename", photoArray.get(index));
						bData.putStringArrayList("list", photoArray);

						Intent photo = new Intent(getActivity(), PhotoViewerActivity.class);
						photo.putExtras(bData);
						// Started for a result so onActivityResult can remove a file the viewer
						// reports back.
						startActivityForResult(photo, EventSettingActivity.REQUEST_CODE_LOCAL_PHOTO);
						getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
						
					} else {

						ArrayList<String> videoArray = new ArrayList<String>();
						int index = 0;
						// Same counting as for photos, so index is the tapped item's place among
						// the collected video paths.
						for (int i = 0; i < EventSettingActivity.mMediaFiles.size(); i++) {
							if (position == i) {
								index = videoArray.size();
								Log.i("AAA", "Video: position="+index);
							}
							if (EventSettingActivity.mMediaFiles.get(i).getType() == 1) {
								videoArray.add(EventSettingActivity.mMediaFiles.get(i).getPath());
							}
						}
						
						String filename = EventSettingActivity.mMediaFiles.get(position).getName();

						Bundle bData = new Bundle();
						bData.putInt("pos", index);
						bData.putInt("size", videoArray.size());
						bData.putStringArrayList("list", videoArray);
						bData.putString("name", filename);

						Intent playBack = new Intent(getActivity(), LocalPlaybackActivity.class);
						playBack.putExtras(bData);
						// Started for a result so onActivityResult can remove a video that
						// playback reports back.
						startActivityForResult(playBack, EventSettingActivity.REQUEST_CODE_LOCAL_VIDEO);
						getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);						
					}
				}
				
				break;
			}
		}
	}

}
