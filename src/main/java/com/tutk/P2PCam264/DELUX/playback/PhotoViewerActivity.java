/*
 * Shows one photo from a list of file paths passed in the launching intent, and lets the user
 * fling between photos and delete, share or media-scan the current one. onCreate reads the extras,
 * records the screen size and decodes the first image. onFling steps position through photoPaths
 * with wraparound and swaps the decoded bitmap. onClick sends the close, delete, share and save
 * controls to their helpers. The helpers read filePath and bitmap, which onFling keeps in step
 * with position, so these three fields must change together.
 */
package com.tutk.P2PCam264.DELUX.playback;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tutk.P2PCam264.receiver.BaseActivity;
import com.tutk.dialog.CustomedAlertDialog;
import com.tutk.utils.ShareFileUtil;
import com.wwm.nightowlx.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Acts as its own gesture, click and touch listener, so every control and the image's touch stream
 * end up in this one instance.
 */
public class PhotoViewerActivity extends BaseActivity implements
        GestureDetector.OnGestureListener, View.OnClickListener, View.OnTouchListener {

    /**
     * position indexes photoPaths, and count is that list's size, fixed in onCreate; together they
     * set the wraparound bounds in onFling.
     */
    private int position, count;
    private String filePath;
    private List<String> photoPaths;
    private GestureDetector gestureDetector;
    private Bitmap bitmap;
    private ImageView imageView;
    private LinearLayout menuLayout;
    private ViewGroup.LayoutParams layoutParams;
    private Resources resources;
    private int screenWidth, screenHeight, bitmapWidth, bitmapHeight;
    /**
     * Minimum horizontal travel in pixels between a fling's down and up points before onFling
     * changes photo; a 15 px flick does nothing.
     */
    private final int flingThreshold = 20; // min distance
    private final int defaultIndex = 0;
    private boolean ready = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);

        ((ImageView) findViewById(R.id.iv_photo_close)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.iv_photo_delete)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.iv_photo_share)).setOnClickListener(this);

        menuLayout = (LinearLayout) findViewById(R.id.layout_menu);
        imageView = (ImageView) findViewById(R.id.imageView);
        imageView.setOnTouchListener(this);
        // controller for popup Menu
        ((Button) findViewById(R.id.btn_mail)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_delete)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_save)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_cancel)).setOnClickListener(this);
        // filename is the photo shown first and pos is taken as its index in list; the code never
        // checks that the two agree.
        Bundle extras = getIntent().getExtras();
        filePath = extras.getString("filename");
        photoPaths = extras.getStringArrayList("list");
        position = extras.getInt("pos");
        count = photoPaths.size();

        System.gc();

        // The screen size is read only here; onConfigurationChanged reuses these numbers and
        // compares them to find the long and short sides.
        Display display = getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        resources = this.getResources();

        layoutParams = imageView.getLayoutParams();

        // decodeFile returns null for a missing or undecodable file; the view then keeps its
        // layout defaults, and onFling and shareImage see a null bitmap.
        bitmap = BitmapFactory.decodeFile(filePath);
        if (null != bitmap) {
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();

            // Starts at full screen width and a fixed resource height, the same size the portrait
            // branch of onConfigurationChanged uses.
            layoutParams.width = screenWidth;
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.dimen_play_video_height);
            imageView.setLayoutParams(layoutParams);
            imageView.setImageBitmap(bitmap);
        }

        // The detector calls back into this activity's gesture methods, and only onFling acts on
        // what it gets.
        gestureDetector = new GestureDetector(this);
    }

    /**
     * Resizes the view on rotation from the screen size recorded in onCreate. Portrait uses the
     * shorter recorded side as width; landscape uses the longer side and scales the height to the
     * bitmap's aspect ratio. Example: a 1080x1920 screen and a 1280x720 photo give 1920 wide by
     * 1920*720/1280 = 1080 high in landscape.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i("AAA", "onConfigurationChanged");
        if (null != bitmap) {
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();

            // Comparing the recorded sides makes the width right whichever way the device was held
            // when onCreate ran.
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) // portrait mode
            {
                if (screenHeight > screenWidth) {
                    layoutParams.width = screenWidth;
                    layoutParams.height = getResources().getDimensionPixelSize(R.dimen.dimen_play_video_height);
                } else {
                    layoutParams.width = screenHeight;
                    layoutParams.height = getResources().getDimensionPixelSize(R.dimen.dimen_play_video_height);
                }
            } else // landscape mode
            {
                if (screenHeight > screenWidth) {
                    layoutParams.width = screenHeight;
                    layoutParams.height = (int) ((float) (screenHeight * bitmapHeight)
                            / bitmapWidth);
                } else {
                    layoutParams.width = screenWidth;
                    layoutParams.height = (int) ((float) (screenWidth * bitmapHeight)
                            / bitmapWidth);
                }
            }

            imageView.setLayoutParams(layoutParams);
            imageView.setImageBitmap(bitmap);
            Log.i("AAA", screenWidth + " " + screenHeight + " "
                    + layoutParams.width + " " + layoutParams.height + " "
                    + bitmapWidth + " " + bitmapHeight);
        }
    }

    private void hideMenu() {
    }

    @Override
    public void onClick(View v) {
        // Toolbar icons and popup-menu buttons share handlers: both delete ids open the same
        // confirmation and both share ids call shareImage.
        switch (v.getId()) {
            case R.id.iv_photo_close: // Back
                finish();
                break;
            case R.id.iv_photo_delete: // Delete
            case R.id.btn_delete:
                // The file is removed only from okClick; cancel just dismisses, so the viewer
                // stays open on the same photo.
                final CustomedAlertDialog deleteDialog = new CustomedAlertDialog(PhotoViewerActivity.this,
                        this.getString(R.string.txt_delete_photo_really),
                        this.getString(R.string.txt_play_delete_msg),
                        this.getString(R.string.txt_logout_cancel),
                        this.getString(R.string.txt_play_delete)
                );
                deleteDialog.show();
                deleteDialog.setOnDialogButtonClickListener(new CustomedAlertDialog.OnDialogButtonClickLister() {

                    @Override
                    public void okClick(DialogInterface dialog) {

                        dialog.dismiss();
                        deleteImage();
                    }

                    @Override
                    public void cancelClick(DialogInterface dialog) {

                        dialog.dismiss();
                    }
                });
                break;
            // Save copies nothing: it asks the media scanner to index the existing file so gallery
            // apps can list it.
            case R.id.btn_save:
                hideMenu();
                scanFile(this, filePath);
                break;
            case R.id.btn_cancel:
                hideMenu();
                break;
            case R.id.iv_photo_share: // Share
            case R.id.btn_mail:
                shareImage();
                break;
        }
    }

    /**
     * Returning true claims the whole touch sequence for the image, so the detector also gets the
     * move and up events it needs to spot a fling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * The sign of the horizontal distance, not the velocity, picks the direction: down x minus up
     * x above flingThreshold moves to the next photo, the reverse to the previous one. Both ends
     * wrap; with count 5, next from position 4 goes to 0 and previous from 0 goes to 4. Vertical
     * flings and short drags change nothing. The return value is unused because onTouch ignores
     * it.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        if (e1.getX() - e2.getX() > flingThreshold && Math.abs(velocityX) > 0) // left fling
        {
            if (position == count - 1) {
                position = defaultIndex;
                filePath = photoPaths.get(position);

                // The old bitmap is recycled before the next one is decoded, so two full images
                // are never held at once. If the new decode fails, the view is cleared, so it
                // never draws the recycled bitmap.
                if (bitmap != null && !bitmap.isRecycled()) { // use recycle() for all bitmaps
                    bitmap.recycle();
                }
                bitmap = BitmapFactory.decodeFile(filePath);

                imageView.setImageBitmap(bitmap);
            } else {
                position++;
                filePath = photoPaths.get(position);

                if (bitmap != null && !bitmap.isRecycled()) { // use recycle() for all bitmaps
                    bitmap.recycle();
                }
                bitmap = BitmapFactory.decodeFile(filePath);

                imageView.setImageBitmap(bitmap);
            }
        } else if (e2.getX() - e1.getX() > flingThreshold
                && Math.abs(velocityX) > 0) // right fling
        {
            if (position == defaultIndex) {
                position = count - 1;
                filePath = photoPaths.get(position);

                if (bitmap != null && !bitmap.isRecycled()) { // use recycle() for all bitmaps
                    bitmap.recycle();
                }
                bitmap = BitmapFactory.decodeFile(filePath);

                imageView.setImageBitmap(bitmap);
            } else {
                position--;
                filePath = photoPaths.get(position);

                if (bitmap != null && !bitmap.isRecycled()) { // use recycle() for all bitmaps
                    bitmap.recycle();
                }
                bitmap = BitmapFactory.decodeFile(filePath);

                imageView.setImageBitmap(bitmap);
            }
        }
        return false;
    }

    /**
     * Back finishes without setting a result, so the caller gets the default cancelled result;
     * every other key goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;

            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    private void shareImage() {

        FileOutputStream fos = null;
        String pictureName = null;
        boolean written = false;
        // The share copy is named after the last path segment with ".png" appended. It is written
        // to the external storage root on every share, so an older copy with the same name (say,
        // from another channel's folder) is replaced by the photo shown now.
        String[] pathString = filePath.split(File.separator);
        // For a path like /DCIM/cam1/shot.jpg the last segment is shot.jpg, so the share copy is
        // named shot.jpg.png.
        if (pathString.length > 0) {
            pictureName = pathString[pathString.length - 1] + ".png";
        }
        File pictureFile = new File(Environment.getExternalStorageDirectory(),
                pictureName);
        // Uses the currently displayed bitmap, which is null when the last decode failed; a copy
        // that could not be written whole is neither shared nor kept.
        if (null != bitmap) {
            try {
                fos = new FileOutputStream(pictureFile);
                // PNG is lossless, so the quality argument has no effect; compress returns false
                // when encoding fails, and written then stays false.
                written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != fos) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        // A failed close may leave the file incomplete, so it counts as a failed
                        // write and the copy is deleted below.
                        written = false;
                        e.printStackTrace();
                    }
                }
            }
        }
        if (written) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_SUBJECT, "share photo");
            intent.putExtra(Intent.EXTRA_TEXT, "share");
            intent.putExtra(Intent.EXTRA_TITLE, "Share");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.putExtra(Intent.EXTRA_STREAM,
                        ShareFileUtil.getContentUri(this, pictureFile, 0));
            } else {
                intent.putExtra(Intent.EXTRA_STREAM,
                        Uri.fromFile(pictureFile));
            }
            startActivity(Intent.createChooser(intent,
                    getString(com.tutk.IOTC.R.string.app_name)));
        } else {
            pictureFile.delete();
        }
    }

    /**
     * Sets RESULT_CODE_LOCAL_PHOTO with the path whether or not the file was still there, so the
     * caller gets the same result either way, and then closes the viewer.
     */
    private void deleteImage() {
        File fp = new File(filePath);
        if (fp.exists()) {
            Log.i("AAA", "file exists");
            fp.delete();
        } else {
            Log.i("AAA", "file not exists");
        }
        Bundle bundle = new Bundle();
        bundle.putString("file", filePath);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        this.setResult(EventSettingActivity.RESULT_CODE_LOCAL_PHOTO, intent);
        finish();
    }


    /**
     * Sends a scan request for one file as a broadcast; the scan runs elsewhere and nothing
     * reports back to this activity.
     */
    private void scanFile(Context context, String filePath) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(filePath));
        scanIntent.setData(uri);
        context.sendBroadcast(scanIntent);
    }
}
