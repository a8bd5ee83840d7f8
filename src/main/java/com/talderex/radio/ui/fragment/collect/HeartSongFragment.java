/*
 * Shows the songs from the user's "liked" play record in pages of 10, where each row can toggle
 * its like or open related songs. getLatestData and getOldData both store the server total and
 * increment loadCount, and onLoadComplete compares the two to decide whether more pages load.
 * Tapping a row switches playback to a channel related to that song. The row's fav button starts
 * ToggleFavTask, which calls like or unlike on the server. On success the task flips the row's
 * liked flag locally and redraws, without reloading the list.
 */
package com.talderex.radio.ui.fragment.collect;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talderex.api.ApiError;
import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.api.FMApi;
import com.talderex.radio.apimodel.RecordSong;
import com.talderex.radio.apimodel.RecordSongs;
import com.talderex.radio.manager.PlaybackListManager;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.ui.ArrayAdapterCompact;
import com.talderex.radio.ui.EndlessListBaseFragment;
import com.talderex.radio.ui.ListDataOperatorInterface;
import com.talderex.radio.utils.ErrorHandler;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.UIUtils;
import com.talderex.radio.view.endless.EndlessListView;

import java.io.IOException;
import java.util.List;

public class HeartSongFragment extends EndlessListBaseFragment<RecordSong>
        implements ListDataOperatorInterface<RecordSong> {

    private FMApi fmApi;
    private PlaybackListManager playbackListManager;
    /**
     * Pages fetched since the view was created; loadCount*10 is the offset of the next page.
     */
    private int loadCount = 0;
    private int total;

    public HeartSongFragment() {
    }

    public static HeartSongFragment newInstance() {
        return new HeartSongFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new HeartSongAdapter(getActivity());
        fmApi = FMApp.getFMApp().getFmApi();
        setEmptyText(getString(R.string.empty_heart_songs));
        setListDataOperatorInterface(this);
        playbackListManager = FMApp.getFMApp().getPlaybackListManager();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Resetting here makes paging start again from offset 0 whenever the view is recreated.
        loadCount = 0;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void bindView() {
        super.bindView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RecordSong recordSong = adapter.getItem(position);
                // recordSong.id is a String and must parse as a decimal integer, otherwise
                // Integer.parseInt throws NumberFormatException.
                playbackListManager.switchToSongRelatedChannel(Integer.parseInt(recordSong.id),
                        recordSong.title, activityListener);
            }
        });
    }

    @Override
    public List<RecordSong> getInitData() throws IOException, ApiError {
        return null;
    }

    @Override
    public List<RecordSong> getLatestData(int sinceId) throws IOException, ApiError {
        // Fetches offset 0 of the liked record and stores the server total for onLoadComplete.
        RecordSongs recordSongs = fmApi.getUserPlayRecord("liked", 0);
        total = recordSongs.total;
        loadCount++;
        return recordSongs.songs;
    }

    @Override
    public List<RecordSong> getOldData(int maxId) throws IOException, ApiError {
        // The offset is loadCount*10, so after one page the next request starts at 10. If the
        // request throws, loadCount is not incremented.
        RecordSongs recordSongs = fmApi.getUserPlayRecord("liked", loadCount * 10);
        total = recordSongs.total;
        loadCount++;
        return recordSongs.songs;
    }

    @Override
    protected void onLoadComplete() {
        // size is how many items loadCount pages can hold. For example, with total 25, two pages
        // give size 20 and loading continues; after three pages, size 30 turns it off.
        int size = loadCount * 10;
        if (adapter.getCount() < total && size < total) {
            listView.setRefreshMode(EndlessListView.RefreshMode.AUTO);
        } else {
            listView.setRefreshMode(EndlessListView.RefreshMode.NONE);
        }
        listView.showFooterEmpty();

        // header
        layoutFloatingHeader.setVisibility(View.VISIBLE);
        // Unlike the collect list, the count header is shown even when total is 0.
        layoutFloatingHeader.setTipText(getString(R.string.count_song, total));
    }

    private class HeartSongAdapter extends ArrayAdapterCompact<RecordSong> {
        LayoutInflater inflater;
        Activity activity;

        public HeartSongAdapter(Context context) {
            super(context);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            activity = (Activity) context;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.heart_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final RecordSong song = getItem(position);
            holder.text1.setText(song.title);
            holder.text2.setText(song.artist);

            // The listener is set again on every bind, so a recycled row acts on the song it shows
            // now, captured through the final song variable.
            holder.similar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIUtils.startSongRelated(activity, song.id, song.title);
                    StaticsUtils.recordEvent(activity, "get_related_song",
                            "heart_song_list");
                }
            });

            // A liked value of "0" shows the plain icon. Any other value, including null, shows
            // the highlighted icon.
            if (TextUtils.equals(song.liked, "0")) {
                holder.fav.setImageResource(R.drawable.action_fav_selector);
            } else {
                holder.fav.setImageResource(R.drawable.action_fav_highlight_selector);
            }
            holder.fav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A liked value of "1" makes the task unlike the song; any other non-null
                    // value makes it like the song.
                    boolean needCancel = song.liked.equals("1") ? true : false;
                    new ToggleFavTask(needCancel, song.id, position).execute();
                }
            });
            return convertView;
        }
    }

    /**
     * Each annotated field is filled by ButterKnife.bind through the generated binding, which
     * requires every id to be present in the row view.
     */
    class ViewHolder {
        @BindView(R.id.btn_player_fav)
        ImageView fav;
        @BindView(android.R.id.text1)
        TextView text1;
        @BindView(android.R.id.text2)
        TextView text2;
        @BindView(android.R.id.icon)
        ImageView similar;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    private class ToggleFavTask extends SafeAsyncTask<Boolean> {
        /**
         * true means the song is currently liked and the task should unlike it.
         */
        private boolean like;
        private String sid;
        private int pos;

        public ToggleFavTask(boolean like, String sid, int pos) {
            this.like = like;
            this.sid = sid;
            this.pos = pos;
        }

        @Override
        public Boolean call() throws Exception {
            if (like) {
                return fmApi.unLikeSong(sid);
            } else {
                return fmApi.likeSong(sid);
            }
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            // Errors go to ErrorHandler and the row keeps its previous liked flag.
            ErrorHandler.handleException(getActivity(), e);
        }

        @Override
        protected void onSuccess(Boolean r) throws Exception {
            // pos is the adapter position captured when the button was tapped. The flag is set to
            // the opposite of the old state and the list is redrawn, so no reload is needed.
            RecordSong item = adapter.getItem(pos);
            if (like) {
                item.liked = "0";
            } else {
                item.liked = "1";
            }
            adapter.notifyDataSetChanged();
        }
    }
}
