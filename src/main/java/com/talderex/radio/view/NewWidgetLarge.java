/*
 * Builds the RemoteViews for the large home-screen widget, in an idle form and a playing form.
 * playViews picks one of three layouts from the RadioState: loading while the cover is uncached,
 * pause, or play. It then wires the like, ban, skip and expand buttons to intents from
 * WidgetProvider. A circular cover is set only when the bitmap is in the image loader's memory
 * cache. The widget's enabled flag is kept in FMSharedPreferences.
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

public class NewWidgetLarge extends WidgetProvider {
    private static final String TAG = NewWidgetLarge.class.getSimpleName();
    private static final int COVER_SIZE = 100;

    /**
     * The idle widget wires only the expand button, which opens PlayActivity.
     */
    @Override
    public RemoteViews stopViews(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.new_widget_large);

        views.setOnClickPendingIntent(R.id.widget_large_expand_btn,
                playerIntent(context, PlayActivity.class));

        return views;
    }


    /**
     * Returns null when the state or its song is null; otherwise it returns a layout chosen from
     * the cover's cache state.
     */
    @Override
    public RemoteViews playViews(Context context, RadioState state) {
        RemoteViews views = null;

        if (state != null && state.song != null) {

            String pic_url;
            Bitmap bitmap = null;

            // cover is shown only once it is in the memory or disc cache
            boolean success = false;
            if (state.song.picture != null) {
                // A hit in either cache counts here. The bitmap itself is later read from the
                // memory cache only, so a disc-only hit gives the play or pause layout without
                // setting a cover image.
                if (ImageLoader.getInstance().getMemoryCache().get(state.song.pictureUrl(2)) != null ||
                        ImageLoader.getInstance().getDiscCache().get(state.song.pictureUrl(2)) != null) {
                    success = true;
                }
            }

            if (success) {
                // In the pause layout a tap on the cover resumes, and in the play layout a tap
                // pauses.
                if (state.isPaused) {
                    views = new RemoteViews(context.getPackageName(),
                            R.layout.new_widget_large_pause);
                    views.setOnClickPendingIntent(R.id.widget_song_cover_img,
                            resumeIntent(context));
                } else {
                    views = new RemoteViews(context.getPackageName(),
                            R.layout.new_widget_large);
                    views.setOnClickPendingIntent(R.id.widget_song_cover_img,
                            pauseIntent(context));
                }
            } else {
                views = new RemoteViews(context.getPackageName(),
                        R.layout.new_widget_large_loading);
            }

            views.setImageViewResource(R.id.widget_large_fav_btn,
                    state.isLike ? R.drawable.ic_widget2_fav_selected : R.drawable.ic_widget2_fav);
            // Passes the opposite of the current like state, so each tap toggles it.
            views.setOnClickPendingIntent(R.id.widget_large_fav_btn, likeIntent(context, !state.isLike));
            views.setOnClickPendingIntent(R.id.widget_large_ban_btn, hateIntent(context));
            views.setOnClickPendingIntent(R.id.widget_large_skip_btn, skipIntent(context));
            views.setOnClickPendingIntent(R.id.widget_large_expand_btn,
                    playerIntent(context, PlayActivity.class));

            if (state.hasSong) {
                pic_url = state.song.pictureUrl(2);
                views.setViewVisibility(R.id.widget_large_song_name_tv, View.VISIBLE);
                views.setTextViewText(R.id.widget_large_song_name_tv, state.song.title);

                if (pic_url != null && pic_url.length() > 0) {
                    // Half of 100 dp in pixels, passed to clipCircleBitmap; for example, if
                    // dipTopx returns 200 the value is 100.
                    int coverSize = Utils.dipTopx(context, 100.0F) / 2;
                    List<Bitmap> bitmaps = MemoryCacheUtil.findCachedBitmapsForImageUri(pic_url, ImageLoader.getInstance()
                            .getMemoryCache());
                    // Uses the first cached bitmap for the uri; if none is found, the cover keeps
                    // whatever the layout shows.
                    if (null != bitmaps && bitmaps.size() > 0) {
                        bitmap = bitmaps.get(0);
                    }

                    if (bitmap != null) {
                        bitmap = BitmapUtils.clipCircleBitmap(bitmap, coverSize, true);
                        views.setImageViewBitmap(R.id.widget_song_cover_img, bitmap);
                    }
                }
            } else {
                // Without a current song the title view is hidden instead of keeping stale text.
                views.setViewVisibility(R.id.widget_large_song_name_tv, View.GONE);
            }
        }

        return views;
    }

    @Override
    void setWidgetEnabled(Context context, boolean enabled) {
        // Stored under "large_widget_enabled"; getWidgetEnabled reads it with a default of false,
        // so a flag never written counts as disabled.
        new FMSharedPreferences(context).putBoolean("large_widget_enabled", enabled);
    }

    @Override
    boolean getWidgetEnabled(Context context) {
        return new FMSharedPreferences(context).getBoolean("large_widget_enabled", false);
    }
}
