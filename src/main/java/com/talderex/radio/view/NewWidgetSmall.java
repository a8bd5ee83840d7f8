/*
 * Builds the RemoteViews for a small home-screen widget from the RadioState that WidgetProvider's
 * update path hands in. stopViews gives a bare layout whose only click target opens the player.
 * playViews picks a layout by whether a cover is cached and whether playback is paused, wires the
 * fav, ban, skip and expand targets, and fills in the title and a circle-clipped cover taken from
 * the image loader's memory cache. The enabled flag is kept in a shared preference that
 * WidgetProvider writes on enable and disable and reads before reacting to state broadcasts.
 */
package com.talderex.radio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import com.talderex.radio.R;
import com.talderex.radio.ui.mediaplay.PlayActivity;
import com.talderex.radio.model.FMSharedPreferences;
import com.talderex.radio.service.RadioState;
import com.talderex.radio.util.BitmapUtils;
import com.talderex.radio.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;

import java.util.List;

public class NewWidgetSmall extends WidgetProvider {

    public static final String TAG = NewWidgetSmall.class.getSimpleName();

    /**
     * Cover diameter in dp: it is passed through Utils.dipTopx and halved to get the clip radius,
     * so if dipTopx returns 100 the circle radius is 50.
     */
    private static final int COVER_SIZE = 50;

    @Override
    public RemoteViews stopViews(Context context) {
        RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.new_widget_small);
        
        widgetView.setOnClickPendingIntent(R.id.widget_small_expand,
                playerIntent(context, PlayActivity.class));
        return widgetView;
    }

    @Override
    public RemoteViews playViews(Context context, RadioState state) {
        RemoteViews widgetView = null;
        // A null state or song skips everything and returns null, which updateUI treats as "no
        // update", so the widget keeps its last content.
        if (state != null && state.song != null) {
            // With no picture, or a cover URL found in neither the memory nor the disc cache, the
            // plain layout is used and the cover image gets no pause or resume intent.
            if (state.song.picture == null || 
                    (ImageLoader.getInstance().getMemoryCache().get(state.song.pictureUrl(2)) == null &&
                    ImageLoader.getInstance().getDiscCache().get(state.song.pictureUrl(2)) == null)) {
                widgetView = new RemoteViews(context.getPackageName(), R.layout.new_widget_small);
            } else {
                // Paused uses the pause layout, where tapping the cover resumes; otherwise tapping
                // the cover pauses.
                if (state.isPaused) {
                    widgetView = new RemoteViews(context.getPackageName(), R.layout.new_widget_small_pause);
                    widgetView.setOnClickPendingIntent(R.id.widget_small_cover_img, resumeIntent(context));
                } else {
                    widgetView = new RemoteViews(context.getPackageName(), R.layout.new_widget_small);
                    widgetView.setOnClickPendingIntent(R.id.widget_small_cover_img, pauseIntent(context));
                }
            }
            
            // The fav icon shows the selected drawable only while state.isLike is true.
            widgetView.setImageViewResource(R.id.widget_small_fav_img,
                    (state.isLike? R.drawable.ic_widget3_fav_selected : R.drawable.ic_widget3_fav));
            widgetView.setOnClickPendingIntent(R.id.widget_small_fav_img, likeIntent(context, !state.isLike));
            widgetView.setOnClickPendingIntent(R.id.widget_small_ban_img, hateIntent(context));
            widgetView.setOnClickPendingIntent(R.id.widget_small_skip_img, skipIntent(context));
            widgetView.setOnClickPendingIntent(R.id.widget_small_expand,
                    playerIntent(context, PlayActivity.class));
            
            // Without a song the title view is set to GONE so it takes no space; with one it is
            // made visible again, since the same layout may have hidden it.
            if (state.hasSong) {
                String pic_url = state.song.pictureUrl(2);
                widgetView.setViewVisibility(R.id.widget_samll_song_name_tv, View.VISIBLE);
                widgetView.setTextViewText(R.id.widget_samll_song_name_tv, state.song.title);
                if (pic_url != null && pic_url.length()>0) {
                    int circle_radius = Utils.dipTopx(context, COVER_SIZE) / 2;

                    // Only the memory cache is read here, so a cover held only in the disc cache
                    // passes the check above but sets no bitmap, and the cover view keeps what the
                    // layout gives it.
                    List<Bitmap> bitmapList = MemoryCacheUtil.findCachedBitmapsForImageUri(pic_url, 
                            ImageLoader.getInstance().getMemoryCache());
                    Bitmap cover = null;
                    
                    if (bitmapList != null && bitmapList.size() > 0) {
                        // The first cached bitmap for the URI is used, whatever size it was cached
                        // at.
                        cover = bitmapList.get(0);
                    }
                    if (cover != null) {
                        cover = BitmapUtils.clipCircleBitmap(cover, circle_radius, true);
                        widgetView.setImageViewBitmap(R.id.widget_small_cover_img, cover);
                    }
                }
            } else {
                widgetView.setViewVisibility(R.id.widget_samll_song_name_tv, View.GONE);
            }
        }
        return widgetView;
    }

    @Override
    void setWidgetEnabled(Context context, boolean enabled) {
        FMSharedPreferences fmPref = new FMSharedPreferences(context);
        fmPref.putBoolean("small_widget_enabled",
                enabled);
    }

    @Override
    boolean getWidgetEnabled(Context context) {
        FMSharedPreferences fmPref = new FMSharedPreferences(context);
        // Defaults to false, so state broadcasts are ignored until onEnabled has stored true.
        return fmPref.getBoolean(
                "small_widget_enabled", false);
    }

}
