/*
 * Builds the RemoteViews for a second widget from the widget_lock layout, driven by the same
 * WidgetProvider update path. stopViews is not overridden, so it returns null and a stopped state
 * leaves this widget as it was. playViews returns the buttons and song text at once, then asks the
 * image loader for the cover. When a bitmap arrives, it writes the cropped cover into the same
 * RemoteViews and pushes them again. The enabled flag is kept in its own shared-preference key.
 */
package com.talderex.radio.view;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import com.talderex.fm.model.Songs;
import com.talderex.radio.R;
import com.talderex.radio.ui.mediaplay.PlayActivity;
import com.talderex.radio.model.FMSharedPreferences;
import com.talderex.radio.service.RadioState;
import com.talderex.radio.util.BitmapUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class WidgetLock extends WidgetProvider {
    private static final String TAG = WidgetLock.class.getCanonicalName();
    
    /**
     * Cover load options: results are cached in memory and on disc, decoded as RGB_565 (2 bytes
     * per pixel instead of 4 for ARGB_8888), downsampled by an integer factor, and an empty URI
     * shows the transparent drawable.
     */
    private DisplayImageOptions mDisplayImageOption = new DisplayImageOptions.Builder()  
    .cacheInMemory()  
    .cacheOnDisc()
    .bitmapConfig(Bitmap.Config.RGB_565)  
    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)  
    .showImageForEmptyUri(R.drawable.transparent)
    .build();
    
    @Override
    public RemoteViews playViews(final Context context, RadioState state) {
        final RemoteViews widgetView;        
        // Returning null makes updateUI skip the update, so the widget keeps its previous content.
        if (state == null || state.song == null) {
            return null;
        } else {
            widgetView = new RemoteViews(context.getPackageName(), R.layout.widget_lock);
            // When canOp is false, the fav, ban and skip buttons get neither icons nor click
            // intents from this code, and keep whatever the layout defines.
            if (state.canOp) {
                widgetView.setImageViewResource(R.id.heartButton,
                        (state.isLike ? R.drawable.ic_widget_fav_selected : R.drawable.ic_widget_fav));
                widgetView.setOnClickPendingIntent(R.id.heartButton, likeIntent(context, !state.isLike));
                widgetView.setImageViewResource(R.id.trashButton,
                        R.drawable.ic_widget_ban);
                widgetView.setOnClickPendingIntent(R.id.trashButton, hateIntent(context));
                widgetView.setOnClickPendingIntent(R.id.skipButton, skipIntent(context));
                widgetView.setImageViewResource(R.id.skipButton,
                        R.drawable.ic_widget_next);
            }
            if (state.hasSong && state.song != null) {
                Songs.Song song = state.song;
                // Shown as "title - artist"; with no song the text is cleared so an old title does
                // not linger.
                widgetView.setTextViewText(R.id.songName, song.title + " - " + song.artist);
            } else {
                widgetView.setTextViewText(R.id.songName, "");
            }
            widgetView.setOnClickPendingIntent(R.id.expandButton,
                    playerIntent(context, PlayActivity.class));
            // The pause button is one control: paused shows the play icon and sends resume,
            // playing shows the pause icon and sends pause.
            if (state.isPaused) {
                widgetView.setOnClickPendingIntent(R.id.pauseButton, resumeIntent(context));
                widgetView.setImageViewResource(R.id.pauseButton,
                        R.drawable.ic_widget_play);
            } else {
                widgetView.setOnClickPendingIntent(R.id.pauseButton, pauseIntent(context));
                widgetView.setImageViewResource(R.id.pauseButton,
                        R.drawable.ic_widget_pause);
            }
            if (state.hasSong && state.song != null) {
                String pic_url = state.song.pictureUrl(2);
                if (pic_url != null && pic_url.length()>0) {
                    // The load is asynchronous: the listener holds the same widgetView that is
                    // returned below, which may already have been applied by the time the bitmap
                    // arrives. Failed or cancelled loads do nothing, so the picture view keeps its
                    // layout default.
                    ImageLoader.getInstance().loadImage(pic_url, mDisplayImageOption,
                            new ImageLoadingListener() {                                
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                }
                                
                                @Override
                                public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                                }
                                
                                @Override
                                public void onLoadingComplete(String imageUri, View view,
                                        Bitmap imageBitmap) {
                                    if (imageBitmap != null) {
                                        // The square bitmap, not the raw loader result, is what
                                        // goes into the widget.
                                        Bitmap cover = BitmapUtils.getSquareBitmap(imageBitmap, 0.1f);
                                        widgetView.setImageViewBitmap(R.id.songPicture, cover);
                                        // Updating by ComponentName pushes the views to every
                                        // instance of this widget. It happens inside the callback,
                                        // outside updateUI's null check and the enabled check in
                                        // onReceive.
                                        AppWidgetManager.getInstance(context).updateAppWidget(
                                                new ComponentName(context, WidgetLock.class), widgetView);
                                    }
                                }
                                
                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                }
                            });
                }
            }
        }
        return widgetView;
    }

    @Override
    void setWidgetEnabled(Context context, boolean enabled) {
        FMSharedPreferences fmPref = new FMSharedPreferences(context);
        fmPref.putBoolean("lock_widget_enabled",
                enabled);
    }

    @Override
    boolean getWidgetEnabled(Context context) {
        FMSharedPreferences fmPref = new FMSharedPreferences(context);
        // Defaults to false, so state broadcasts are ignored until onEnabled has stored true.
        return fmPref.getBoolean(
                "lock_widget_enabled", false);
    }
}
