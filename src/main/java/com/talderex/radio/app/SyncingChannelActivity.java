/*
 * Tints the offline-sync screen to match the cover art of the current offline download's song, and
 * grows a radial highlight as that download progresses. onCreate loads the cover through
 * ImageLoader and starts a Timer that posts a message to the main-thread handler after 4 seconds
 * and then every second. Each message reloads the cover and recomputes the tint from whatever
 * bitmap the ImageView holds. The tint comes from sampling the image borders and picking the most
 * frequent opaque color. That color fills the root background and a gradient whose radius follows
 * the download progress. onDestroy cancels the timer.
 */
package com.talderex.radio.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talderex.radio.R;
import com.talderex.radio.offline.OfflineDownloadRunnable;
import com.talderex.radio.offline.OfflineManager;
import com.talderex.radio.util.BitmapUtils;
import com.talderex.radio.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import priberix.log.NLog;

public class SyncingChannelActivity extends Activity {
    private static final String TAG = SyncingChannelActivity.class.getSimpleName();

    /**
     * What the timer thread sends to mHandler to ask for a redraw; handleMessage ignores every
     * other value.
     */
    private static final int MSG_REFESH_PROGRESS = 999;

    /**
     * Fractions of the display width used as radius bounds (halved in getGradientRadius). They are
     * also the progress thresholds below or above which the radius is pinned.
     */
    private static final float MIN_RADIUS_SCALE = 0.01f;
    private static final float MAX_RADIUS_SCALE = 0.75f;

    /**
     * Values of the outer loop index in capturePixel, one per edge of the bitmap.
     */
    private static final int BITMAP_BORDER_TOP = 0;
    private static final int BITMAP_BORDER_BOTTOM = 1;
    private static final int BITMAP_BORDER_LEFT = 2;
    private static final int BITMAP_BORDER_RIGHT = 3;

    /**
     * Samples taken along each edge, so four edges give 80 samples.
     */
    private static final int BITMAP_BORDER_CAPTURE_PIXEL_COUNT = 20;

    private ImageView mSongCoverImg;
    private RelativeLayout mRootLay;
    private FrameLayout mSyncingCover;

    /**
     * Created with the activity; its thread runs CheckDownloadSpeedTask and has to be cancelled in
     * onDestroy.
     */
    private Timer mCheckSpeedTimer = new Timer();
    private OfflineDownloadRunnable mOfflineDownload;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.syncing_channel_lay);

        mSongCoverImg = (ImageView) findViewById(R.id.syncing_song_cover_img);
        mRootLay = (RelativeLayout) findViewById(R.id.syncing_song_lay);
        mSyncingCover = (FrameLayout) findViewById(R.id.syncing_cover_lay);

        mOfflineDownload = OfflineManager.getInstance().getOfflineDownload();

        // Without a running offline download there is no cover to show. The timer still starts,
        // and loadImage repeats the check on each tick.
        if (mOfflineDownload != null){
            loadImage();
        }

        // First tick after 4000 ms, then one every 1000 ms.
        mCheckSpeedTimer.schedule(new CheckDownloadSpeedTask(), 4 * 1000, 1000);
    }

    /**
     * Built while the activity is constructed on the main thread, so handleMessage runs there and
     * may touch views.
     */
    Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (MSG_REFESH_PROGRESS == msg.what) {

                NLog.d(TAG, "receive message:" + msg.what);

                // The picture URL is read afresh on each tick, so a change in the current
                // download's song is picked up here.
                loadImage();

                if (mSongCoverImg != null) {
                    if (mSongCoverImg.getDrawable() != null) {
                        // Recoloring from the current drawable keeps the gradient radius tracking
                        // progress even when no new image load completes. The cast fails if the
                        // ImageView holds something other than a BitmapDrawable, and that
                        // exception is caught.
                        try {
                            BitmapDrawable bitmapDrawable = (BitmapDrawable) mSongCoverImg.getDrawable();
                            analyseImageBackgroundColor(bitmapDrawable.getBitmap());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };

    /**
     * Runs on the Timer's own thread, so it only posts a message and leaves all view work to
     * mHandler.
     */
    class CheckDownloadSpeedTask extends TimerTask {
        @Override
        public void run() {
            Message message = new Message();
            message.what = MSG_REFESH_PROGRESS;

            mHandler .sendMessage(message);
        }
    }

    private void loadImage() {
        // Does nothing when there is no download or no song info. Started, failed and cancelled
        // loads are ignored, so only a completed load changes the screen.
        if (OfflineManager.getInstance().getOfflineDownload() != null
                && OfflineManager.getInstance().getOfflineDownload().getSongInfo() != null){
            String url = OfflineManager.getInstance().getOfflineDownload().getSongInfo().getPicture();

            ImageLoader.getInstance().displayImage(url, mSongCoverImg, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {}

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    NLog.d(TAG, "image onLoadingComplete");
                    if (loadedImage != null){
                        // Scaled to the display width before it is shown, so the sampling below
                        // runs on the same bitmap the ImageView displays.
                        loadedImage = BitmapUtils.scaleByWith(loadedImage, Utils.getAppDisplayWidth(SyncingChannelActivity.this));
                        ((ImageView) view).setImageBitmap(loadedImage);
                        analyseImageBackgroundColor(loadedImage);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {}
            });
        }
    }

    private void analyseImageBackgroundColor(Bitmap loadedImage) {
        ArrayList<Integer> pixelColor = capturePixel(loadedImage);

        int exactColor = getExactColorPixel(pixelColor);

        OfflineDownloadRunnable offlineDownload = OfflineManager.getInstance().getOfflineDownload();

        // The root takes the flat dominant color. The gradient over the cover runs from that color
        // at alpha 140 to the same color fully opaque.
        mRootLay.setBackgroundColor(exactColor);

        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                new int[] { Color.argb(140, Color.red(exactColor), Color.green(exactColor), Color.blue(exactColor)),
                        exactColor });

        drawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        drawable.setShape(GradientDrawable.RECTANGLE);

        if (offlineDownload != null){
            // Without a current download the gradient keeps its default radius; otherwise the
            // progress-based radius is multiplied by sqrt(2).
            drawable.setGradientRadius((float)(getGradientRadius(offlineDownload.getDownloadProgress()) * Math.sqrt(2)));
        }

        mSyncingCover.setForeground(drawable);
    }

    /**
     * Maps progress to a radius for display width W. Progress under 0.01 gives the minimum 0.005W
     * and progress over 0.75 gives the maximum 0.375W. In between the radius is 0.35W times
     * progress, clamped to those bounds. With W = 1080 and progress 0.5: (1080 - 324) * 0.5 / 2 =
     * 189, inside 5.4 to 405.
     */
    private float getGradientRadius(float download_percent){

        int mCaluWidht = Utils.getAppDisplayWidth(this);

        float max_radius = (mCaluWidht * MAX_RADIUS_SCALE) / 2;
        float min_radius = (mCaluWidht * MIN_RADIUS_SCALE) / 2;

        if (download_percent < MIN_RADIUS_SCALE){
            return min_radius;
        }else if(download_percent > MAX_RADIUS_SCALE){
            return max_radius;
        }else{
            float radius = (mCaluWidht - (mCaluWidht * 0.3f)) * download_percent / 2;

            if (radius <= min_radius){
                radius = min_radius;
            }

            if (radius >= max_radius){
                radius = max_radius;
            }

            return radius;
        }
    }

    /**
     * Takes 20 evenly spaced samples on each edge: top row y=1, bottom row y=h-1, left column x=1
     * and right column x=w-1. Offsets use integer division, so for w = 400 the x values are 0, 20,
     * ..., 380. The outer index reaches 4, but only 0 to 3 have a case, so the list holds 80
     * opaque colors in the order top, bottom, left, right.
     */
    private ArrayList<Integer> capturePixel(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        ArrayList<Integer> arrayList = new ArrayList<Integer>();

        for (int j = 0; j < 5; j++){
            for (int i = 0; i < BITMAP_BORDER_CAPTURE_PIXEL_COUNT; i++){
                switch (j) {
                    case BITMAP_BORDER_TOP:
                        int topPixel = bitmap.getPixel((i * w / BITMAP_BORDER_CAPTURE_PIXEL_COUNT), 1);
                        topPixel = transformColor(topPixel);
                        arrayList.add(topPixel);
                        break;

                    case BITMAP_BORDER_BOTTOM:
                        int bottomPixel = bitmap.getPixel((i * w / BITMAP_BORDER_CAPTURE_PIXEL_COUNT), h - 1);
                        bottomPixel = transformColor(bottomPixel);
                        arrayList.add(bottomPixel);
                        break;

                    case BITMAP_BORDER_LEFT:
                        int leftPixel = bitmap.getPixel(1, (i * h / BITMAP_BORDER_CAPTURE_PIXEL_COUNT));
                        leftPixel = transformColor(leftPixel);
                        arrayList.add(leftPixel);
                        break;

                    case BITMAP_BORDER_RIGHT:
                        int rightPixel = bitmap.getPixel(w - 1, (i * h / BITMAP_BORDER_CAPTURE_PIXEL_COUNT));
                        rightPixel = transformColor(rightPixel);
                        arrayList.add(rightPixel);
                        break;
                }
            }
        }

        return arrayList;
    }

    /**
     * Returns the most frequent color, or opaque black for a null or empty list. The LinkedHashMap
     * keeps first-seen order, and only a strictly larger count replaces the winner. Ties therefore
     * go to the color seen first, and if every color occurs once the first sample wins. Example:
     * counts A=3, B=5, C=5 in that order give B.
     */
    private int getExactColorPixel(ArrayList<Integer> captureColor){
        int exactColor = 0xFF000000;

        if (captureColor == null || captureColor.size() < 1){
            return exactColor;
        }

        LinkedHashMap<Integer, Integer> sortMap= new LinkedHashMap<Integer, Integer>();
        for (Integer rgb : captureColor){
            Integer _rgb = sortMap.get(rgb);
            _rgb = _rgb == null ? 1 : _rgb + 1;
            sortMap.put(rgb, _rgb);
        }

        Set<Map.Entry<Integer, Integer>> mapSet = sortMap.entrySet();
        int max_time = 1;
        exactColor = captureColor.get(0);
        for (Map.Entry<Integer, Integer> entry : mapSet){
            if (entry.getValue() > max_time){
                max_time = entry.getValue();
                exactColor = entry.getKey();
            }
        }

        NLog.d(TAG, "sortMap:" + sortMap.toString());
        NLog.d(TAG, "exactColor:" + exactColor);

        return exactColor;
    }

    /**
     * Drops the alpha channel and keeps the same RGB as an opaque color. Pixels that differ only
     * in alpha count as one color, and the result works as a solid background.
     */
    private int transformColor(int rgb){
        int r = Color.red(rgb);
        int g = Color.green(rgb);
        int b = Color.blue(rgb);

        int _rgb = Color.rgb(r, g, b);

        return _rgb;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCheckSpeedTimer != null){
            // Stops further ticks; otherwise the timer thread keeps posting messages after the
            // activity is gone.
            mCheckSpeedTimer.cancel();
        }
    }

}
