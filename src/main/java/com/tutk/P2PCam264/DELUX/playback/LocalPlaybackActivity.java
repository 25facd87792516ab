/*
 * Plays one locally stored video picked from a list passed in the launching intent, and shows the
 * recording date and time parsed from its file name. onCreate reads the extras and builds the date
 * strings, then initOrientation builds the portrait or landscape layout. Each layout rebinds every
 * view field and reopens the file in a fresh video view, and onConfigurationChanged repeats this
 * on rotation. A Handler-posted runnable polls the playback position every 200 ms to drive the
 * seek bar, and the flags mIsPlaying and mIsComplete are shared by the prepared, completion and
 * click handlers to decide whether to start, resume or rewind. Playback errors hand the file to an
 * external player, and delete reports the path back to the caller as the activity result.
 */
package com.tutk.P2PCam264.DELUX.playback;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.P2PCam264.receiver.BaseActivity;
import com.tutk.P2PCam264.ui.MyVideoView;
import com.tutk.dialog.CustomedAlertDialog;
import com.tutk.utils.ShareFileUtil;
import com.wwm.nightowlx.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalPlaybackActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener{


	/**
	 * Replaced in onCreate by the "list" extra; only the entry at "pos" is ever used.
	 */
	private List<String> pathList = new ArrayList<>(1);
	/**
	 * The one file that is played, deleted and shared; if it is empty, delete and share only log.
	 */
	private String path;
	private String name;
	private TextView mCurrentTimeView;
	private TextView mTotalTimeView;
	private SeekBar mSeekBar;
	private ImageButton mPlaybackPlayAndPauseButton;
	private ImageButton mPlayCenterButton;
	private MyVideoView mVideoView;
	private FrameLayout mFrameLayout;
	private ImageView mClose;
	private RelativeLayout mTitleLayout;
	private RelativeLayout mLandLayout;
    /**
     * Starts true so the first onPrepared starts playback by itself; because it survives rotation,
     * a video paused before rotating is not restarted when the new view prepares.
     */
    private boolean mIsPlaying = true;
    /**
     * Set when playback reaches the end; the next play or center tap then rewinds to 0 before
     * starting.
     */
    private boolean mIsComplete = false;
    /**
     * Whether the landscape overlays are currently shown; each finger lift in landscape flips it.
     */
    private boolean isTouched = false;
	private Handler mHandler = new Handler();
	/**
	 * Filled from the file name in onCreate; if the name has no underscore they stay empty and am
	 * stays "AM", so the portrait labels show almost nothing.
	 */
	String monthName = "";
	String day = "";
	String hour = "";
	String min = "";
	String sec = "";
	String am = "AM";
    /**
     * Copies the current position in ms into the seek bar, whose max is set to the duration in ms
     * on prepare, so no scaling is needed.
     */
    Runnable updateVideoProgress = new Runnable() {

        @Override
        public void run() {
            int progress = mVideoView.getCurrentPosition();
            mSeekBar.setProgress(progress);
            mCurrentTimeView.setText(format(progress));
            // Reposting itself keeps the loop alive until stopPlayer removes the pending post.
            mHandler.postDelayed(this, 200);
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_playback);
		Bundle bundle = this.getIntent().getExtras();
		// Both "list" and "pos" must be in the extras, and pos must be a valid index, before path
		// can be read.
		pathList = bundle.getStringArrayList("list");
		int position = bundle.getInt("pos");
		path = pathList.get(position);
		name = bundle.getString("name");
		Log.i("testlog", "Name = " + name +", mPath = " + path);
		System.gc();
		String[] month = getResources().getStringArray(R.array.months);
		// Reads fixed character positions: 4-5 month, 6-7 day, 9-10 hour, 11-12 minute, 13-14
		// second. For a name whose characters from index 4 read "0315_142530", the month entry at
		// index 2 is taken, day is "15", hour 14, min "25", sec "30".
		if(!TextUtils.isEmpty(name) && name.contains("_")){
			monthName = month[Integer.parseInt(name.substring(4, 6)) -1];
			day = name.substring(6, 8);
			hour = name.substring(9, 11);
			min = name.substring(11, 13);
			sec = name.substring(13, 15);
			int h = Integer.parseInt(hour);
			// Converts to a 12-hour clock: 14 becomes 2 PM, 12 stays 12 PM, and 0 stays 0 with AM,
			// later padded to "00".
			if(h > 12){
				h = h-12;
				am = "PM";
			} else if(h == 12){
				am = "PM";
			}
			hour = String.valueOf(h);
			// Pads to two digits, so 2 becomes "02".
			if(hour.length() == 1){
				hour = "0" + hour;
			}
			Log.i("testlog", "moth = "+ monthName + ", days = " + day + ", hour = " + hour + ", min = "+ min +
					", sec = "+ sec + ", am = " + am);
		}
		initOrientation();
		
	}
    
    @Override
    protected void onPause(){
    	// Ends the 200 ms progress loop so it does not keep posting while the screen is not in
    	// front.
    	stopPlayer();
    	super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
		// The new layout's video view opens the file again, so it is sent to where the old one was.
		int position = mVideoView.getCurrentPosition();
		int orientation = getResources().getConfiguration().orientation;
		if(orientation==Configuration.ORIENTATION_PORTRAIT) {
			initPortrait();
		} else {
			initLand();
		}
		// Runs after the new view received its path, so playback resumes at the same millisecond
		// offset.
		mVideoView.seekTo(position);
	}
    
	private void initOrientation(){
		int orientation = getResources().getConfiguration().orientation;
		if(orientation==Configuration.ORIENTATION_PORTRAIT) {
			initPortrait();
		} else {
			initLand();
		}
	}
	
	private void initPortrait(){
		// Replacing the content view drops the old views and their listeners, which is why every
		// field and listener is bound again below.
		setContentView(R.layout.activity_local_playback);
		mClose = (ImageView) findViewById(R.id.iv_local_play_close);
		mClose.setOnClickListener(this);
		ImageView ibtnPlaybackDelete = (ImageView) findViewById(R.id.iv_local_play_delete);
        ibtnPlaybackDelete.setOnClickListener(this);
        ImageView ibtnPlaybackShare = (ImageView) findViewById(R.id.iv_local_play_share);
        ibtnPlaybackShare.setOnClickListener(this);
        TextView tvTimeDay = (TextView) findViewById(R.id.tv_local_time_day);
        TextView tvTimeMin = (TextView) findViewById(R.id.tv_local_time_min);
		// With the example name this gives the month entry at index 2 followed by "15", and "at
		// 02:25:30 PM".
		String day = monthName + " " + this.day;
		String min = "at " + hour +":"+ this.min +":"+ this.sec +" "+ am;
		tvTimeDay.setText(day);
		tvTimeMin.setText(min);
		
        mSeekBar = (SeekBar)findViewById(R.id.seekBar_video);
        mFrameLayout = (FrameLayout) findViewById(R.id.layout_local_video);
        mVideoView = (MyVideoView) findViewById(R.id.videoView);
        // Setting the path makes the view open the file; the prepared listener below runs once it
        // is ready.
        mVideoView.setVideoPath(path);
        mVideoView.setLongClickable(true);
        mVideoView.setOnTouchListener(this);
        mCurrentTimeView = (TextView) findViewById(R.id.tv_current_time);
        mTotalTimeView = (TextView) findViewById(R.id.tv_total_time);
        mPlaybackPlayAndPauseButton = (ImageButton) findViewById(R.id.imgBtn_play_pause);
        mPlaybackPlayAndPauseButton.setOnClickListener(this);
        mPlayCenterButton = (ImageButton) findViewById(R.id.imgBtn_center);
        mPlayCenterButton.setOnClickListener(this);

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mVideoView.seekTo(seekBar.getProgress());
				startPlayer();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				stopPlayer();
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Runs for user drags and for the poll's setProgress alike, keeping the label in
				// step with the thumb.
				mCurrentTimeView.setText(format(progress));
			}
		});

		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				openExternalPlayer();
				return true;
			}
		});
		
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
            	// Fills the view and crops the overflow; only the portrait layout sets this.
            	mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
				mTotalTimeView.setText(format(mVideoView.getDuration()));
				if(mIsPlaying){
					mVideoView.start();
					mIsPlaying = true;
					mIsComplete = false;
					mPlaybackPlayAndPauseButton.setBackgroundResource(R.drawable.btn_playback_play_pause);
				}

				mSeekBar.setMax(mVideoView.getDuration());
				// Starts the poll even when playback stays paused, so the bar then shows the
				// current position.
				startPlayer();
			}
		});
		
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// The poll is stopped first so it cannot overwrite the bar after it is forced to
				// the full duration.
				stopPlayer();
				int duration = mVideoView.getDuration();
				mSeekBar.setProgress(duration);
				mCurrentTimeView.setText(format(duration));
				mPlaybackPlayAndPauseButton.setBackgroundResource(R.drawable.btn_playback_play_play);
				if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
					mPlayCenterButton.setVisibility(View.VISIBLE);
				}
				mIsPlaying = false;
		        mIsComplete = true;
			}
		});
	}
	
	/**
	 * mTitleLayout and mLandLayout are bound only here, so onTouch reads them only in landscape.
	 */
	private void initLand(){
		// This layout binds no delete, share or time labels, so those clicks only come from the
		// portrait layout.
		setContentView(R.layout.activity_local_playback_land);
		mClose = (ImageView) findViewById(R.id.iv_local_play_close);
		mClose.setOnClickListener(this);
		mSeekBar = (SeekBar)findViewById(R.id.seekBar_video);
		mFrameLayout = (FrameLayout) findViewById(R.id.layout_local_video);
		mVideoView = (MyVideoView) findViewById(R.id.videoView);
		mVideoView.setVideoPath(path);
		mVideoView.setLongClickable(true);
        mVideoView.setOnTouchListener(this);
		mCurrentTimeView = (TextView) findViewById(R.id.tv_current_time);
		mTotalTimeView = (TextView) findViewById(R.id.tv_total_time);
		mPlaybackPlayAndPauseButton = (ImageButton) findViewById(R.id.imgBtn_play_pause);
		mPlaybackPlayAndPauseButton.setOnClickListener(this);
		mLandLayout = (RelativeLayout) findViewById(R.id.layout_local_land);
		mTitleLayout = (RelativeLayout) findViewById(R.id.layout_local_play_title);
		mPlayCenterButton = (ImageButton) findViewById(R.id.imgBtn_center);
		mPlayCenterButton.setOnClickListener(this);
		
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mVideoView.seekTo(seekBar.getProgress());
				startPlayer();
	 				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				stopPlayer();
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
        		mCurrentTimeView.setText(format(progress));
			}
		});
		
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				openExternalPlayer();
				return true;
			}
		});
		
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// Unlike portrait, no scaling mode is set, so the view's default sizing applies.
				mTotalTimeView.setText(format(mVideoView.getDuration()));
				if(mIsPlaying){
					mVideoView.start();
					mIsPlaying = true;
					mIsComplete = false;
					mPlaybackPlayAndPauseButton.setBackgroundResource(R.drawable.btn_playback_play_pause);
				}

				mSeekBar.setMax(mVideoView.getDuration());
				startPlayer();
			}
		});
		
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				stopPlayer();
				int duration = mVideoView.getDuration();
				mSeekBar.setProgress(duration);
				mCurrentTimeView.setText(format(duration));
				mPlaybackPlayAndPauseButton.setBackgroundResource(R.drawable.btn_playback_play_play);

                Configuration mConfiguration = getResources().getConfiguration(); //获取设置的配置信息
                int ori = mConfiguration.orientation; //获取屏幕方向

				if(mPlayCenterButton != null && ori == Configuration.ORIENTATION_LANDSCAPE){
					mPlayCenterButton.setVisibility(View.VISIBLE);
				}
				
				mIsPlaying = false;
		        mIsComplete = true;
			}
		});
	}

	private void startPlayer(){
		// Posts the progress runnable to run at once; it then reposts itself.
		mHandler.post(updateVideoProgress);
	}
	
	private void stopPlayer(){
		// Removes any pending post of the progress runnable; it does not touch the video itself.
		mHandler.removeCallbacks(updateVideoProgress);
	}
	
	/**
	 * Turns milliseconds into mm:ss, keeping whole hours in the minutes. For example, 3725000 ms
	 * is 3725 s, which is 62 min 5 s and shows as "62:05".
	 */
	private String format(int time){
		// Integer division drops the remainder, so 1999 ms shows as "00:01".
		time /= 1000;
		int minute = time / 60;
		int second = time % 60;
		return String.format("%02d:%02d", minute, second);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_local_play_close:
				finish();
				break;
				
				case R.id.iv_local_play_delete:
					// Deletion happens only from okClick; cancel just closes the dialog.
					final CustomedAlertDialog dialog = new CustomedAlertDialog(LocalPlaybackActivity.this,
							getString(R.string.txt_delete_photo_really),
							getString(R.string.txt_play_delete_msg),
							getString(R.string.txt_logout_cancel), getString(R.string.txt_play_delete));
					dialog.show();
					dialog.setOnDialogButtonClickListener(new CustomedAlertDialog.OnDialogButtonClickLister() {
						@Override
						public void cancelClick(DialogInterface dlg) {
							dlg.dismiss();
						}

						@Override
						public void okClick(DialogInterface dlg) {
							dlg.dismiss();
							deleteVideo();
						}
					});
					break;

				case R.id.iv_local_play_share:
					shareVideo();
					break;
					
				case R.id.imgBtn_play_pause:
					// Pausing shows the play icon, reveals the center button in landscape and
					// stops the poll so the bar holds still.
					if(mIsPlaying){
						mVideoView.pause();
						mPlaybackPlayAndPauseButton.setBackgroundResource(R.drawable.btn_playback_play_play);
						if(mPlayCenterButton != null && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
							mPlayCenterButton.setVisibility(View.VISIBLE);
						}
						mIsPlaying = false;
						stopPlayer();
					} else {
						// After completion the position sits at the end, so it is rewound to 0
						// before start.
						if(mIsComplete){
							mVideoView.seekTo(0);
						}
						mPlaybackPlayAndPauseButton.setBackgroundResource(R.drawable.btn_playback_play_pause);
						if(mPlayCenterButton != null && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
							mPlayCenterButton.setVisibility(View.GONE);
						}
						mIsPlaying = true;
						mIsComplete = false;
						mVideoView.start();
						startPlayer();
					}
					
					break;
					
				case R.id.imgBtn_center:
					// A tap while playing does nothing; the center button only resumes or
					// restarts.
					if(!mIsPlaying){
						if(mIsComplete){
							mVideoView.seekTo(0);
						}
						if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
							mPlayCenterButton.setVisibility(View.GONE);
						}
						mPlaybackPlayAndPauseButton.setBackgroundResource(R.drawable.btn_playback_play_pause);
						mIsPlaying = true;
						mIsComplete = false;
						mVideoView.start();
						startPlayer();
					}
					break;
			default:
				break;
		}
	}
	
    /**
     * Deletes the file if it exists, then in both cases returns the path under the "file" key with
     * EventSettingActivity's result code and closes, so the caller always receives the path.
     */
    private void deleteVideo(){
    	if(TextUtils.isEmpty(path)){
    		Log.e(TAG,"视频文件不存在！");
    	} else {
    		File file = new File(path);
    		if(file.exists()){
                Log.i("AAA","file exists");
                file.delete();
            }else{
                Log.i("AAA","file not exists");
            }
            Bundle bundle = new Bundle();
            bundle.putString("file", path);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            setResult(EventSettingActivity.RESULT_CODE_LOCAL_VIDEO, intent);
            finish();
    	}
    }
    
    private void shareVideo(){
    	if(TextUtils.isEmpty(path)){
    		Log.e(TAG,"视频文件不存在！");
    	} else {
    		Intent shareIntent = new Intent();
    		shareIntent.setAction(Intent.ACTION_SEND);
    		shareIntent.setType("video/*");
    		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "share video");
    		shareIntent.putExtra(Intent.EXTRA_TEXT, "share");
    		shareIntent.putExtra(Intent.EXTRA_TITLE, "Share");
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// From Android 7, passing file URIs to other apps throws, so ShareFileUtil supplies a
			// content URI there; older versions use a plain file URI.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				shareIntent.putExtra(Intent.EXTRA_STREAM, ShareFileUtil.getContentUri(this,new File(path), 1));
			} else {
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			}

			// Sends through a system chooser titled with the app name string.
			startActivity(Intent.createChooser(shareIntent, this.getString(com.tutk.IOTC.R.string.app_name)));
    	}
    }

	@Override
	public boolean onTouch(View v, MotionEvent mMotionEvent) {

		// Masking drops the pointer index bits, so the action compares correctly in multi-touch
		// events.
		switch(mMotionEvent.getAction() & MotionEvent.ACTION_MASK)
		{

			//屏幕主动操作
			case MotionEvent.ACTION_UP:

				Configuration mConfiguration = getResources().getConfiguration(); //获取设置的配置信息
				int ori = mConfiguration.orientation; //获取屏幕方向

				// Only landscape toggles the overlays; portrait touches are ignored, and returning
				// true below consumes every touch so the video view's own handling never runs.
				if(ori == Configuration.ORIENTATION_LANDSCAPE) {
					if (isTouched) {
						isTouched = false;
						mTitleLayout.setVisibility(View.GONE);
						mLandLayout.setVisibility(View.GONE);
					} else {
						isTouched = true;
						mTitleLayout.setVisibility(View.VISIBLE);
						mLandLayout.setVisibility(View.VISIBLE);
					}
				}

				break;
		}

		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// Back closes the screen directly and returns false instead of passing the key on.
			case KeyEvent.KEYCODE_BACK:
				finish();
				return false;
				default:
					return super.onKeyDown(keyCode, event);
		}
	}
	
    /**
     * Built in an instance initializer so it exists before any dialog uses it; it opens the app
     * market page for the player package, then closes this screen.
     */
    private DialogInterface.OnClickListener marketClickListener;
    {
    	marketClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Uri uri = Uri.parse("market://details?id=com.mxtech.videoplayer.ad");
				Intent mIntent = new Intent(Intent.ACTION_VIEW,uri);
				startActivity(mIntent);
                finish();
			}
		};
    }
    
    // Offers MX Player from the market when it is missing, otherwise hands the video to an external viewer
    private void openExternalPlayer(){

        // A null launch intent is taken to mean the player is not installed, so the dialog offers
        // the market page; cancel just closes with a slide animation.
        if (getPackageManager().getLaunchIntentForPackage("com.mxtech.videoplayer.ad") == null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.dialog_no_app));
            builder.setMessage(getString(R.string.txt_intent_to_app));
            builder.setPositiveButton(R.string.ok, marketClickListener);
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
					overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                }
            });
            builder.show();
        } else {
               // Shows the same message used in the install dialog before launching the viewer.
               Toast.makeText(this, getString(R.string.txt_intent_to_app), Toast.LENGTH_LONG).show();
               Intent mVideoIntent = new Intent(Intent.ACTION_VIEW);
               // Hands the video to any installed video viewer and closes this screen. As in
               // shareVideo, Android 7 and newer get a content URI the viewer may read.
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                   mVideoIntent.setDataAndType(ShareFileUtil.getContentUri(this, new File(path), 1),"video/*");
                   mVideoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
               } else {
                   mVideoIntent.setDataAndType(Uri.fromFile(new File(path)),"video/*");
               }
               startActivity(mVideoIntent);
               finish();
        }
   }
}
