/*
 * Reports song promo ad impressions and clicks off the calling thread. Each public method builds a
 * one-shot task carrying the artist, track and ad identifiers plus an event-type code, then
 * executes it. The task's call() uses that code to choose the matching FMApp API request. An
 * exception from the request goes to an empty onException, so callers receive no result either
 * way.
 */
package com.talderex.radio.utils;

import android.content.Context;

import com.talderex.radio.FMApp;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;

public class SongPromoStatisticUtil {
    /**
     * Event-type codes stored in each task; call() switches on them, so the two values must stay
     * distinct.
     */
    private static final int TYPE_AD_CLICK = 1;
    private static final int TYPE_AD_SHOW = 0;

    public void sendAdShowedEvent(Context context,String artist, String artist_id, String track_id, String ad_id) {
        new sendAdEventTask(context, artist, artist_id, track_id, ad_id, TYPE_AD_SHOW).execute();
    }

    public void sendAdClickedEvent(Context context,String artist, String artist_id, String track_id, String ad_id) {
        new sendAdEventTask(context, artist, artist_id, track_id, ad_id, TYPE_AD_CLICK).execute();
    }

    /**
     * A SafeAsyncTask that reports a song promo ad event (shown or clicked).
     */
    class sendAdEventTask extends SafeAsyncTask<Void> {

        private Context context;
        private String artist;
        private String artist_id;
        private String track_id;
        private String ad_id;
        private int type;


        public sendAdEventTask(Context context,String artist, String artist_id, String track_id, String ad_id, int type) {
            this.context = context;
            this.artist = artist;
            this.artist_id = artist_id;
            this.track_id = track_id;
            this.ad_id = ad_id;
            this.type = type;
        }

        @Override
        public Void call() throws Exception {
            // A type other than the two codes sends nothing and still returns null.
            switch (this.type) {
                case TYPE_AD_SHOW:
                    FMApp.getFMApp().getFmApi().sendSongPromoAdShowedEvent(context, artist, artist_id, track_id, ad_id);
                    break;
                case TYPE_AD_CLICK:
                    FMApp.getFMApp().getFmApi().sendSongPromoAdClickedEvent(context, artist, artist_id, track_id, ad_id);
                    break;
            }
            // SafeAsyncTask needs a return value, so null stands in for the Void result.
            return null;
        }

        @Override
        protected void onSuccess(final Void unused) throws Exception {
            super.onSuccess(unused);
        }

        @Override
        protected void onException(final Exception e) throws RuntimeException {
        }
    }
}
