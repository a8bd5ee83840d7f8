/*
 * Shows the songs, artist channels and programmes related to one song in a sticky-header list, and
 * reacts to taps by switching playback or opening programme details. The fragment reads the song
 * id and a channel title from its arguments, binds its views in onCreateView, then starts
 * GetRelatedSongTask in onActivityCreated. The task fetches a SongDetail, hands it to
 * SongRelatedAdapter and toggles the list, empty text and progress bar. onDestroyView cancels any
 * running task, so each new view starts its own fetch.
 */
package com.talderex.radio.ui.song;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.api.FMApi;
import com.talderex.radio.apimodel.ArtistChannel;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.apimodel.SongDetail;
import com.talderex.radio.manager.PlaybackListManager;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.ui.BasePlayFragment;
import com.talderex.radio.utils.ErrorHandler;
import com.talderex.radio.utils.UIUtils;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SongRelatedFragment extends BasePlayFragment {
    @BindView(android.R.id.list)
    StickyListHeadersListView listView;

    @BindView(R.id.loading_bar)
    ProgressBar progressBar;

    @BindView(R.id.tv_empty)
    TextView empty;

    @BindView(R.id.llActionBar)
    LinearLayout llActionBar;
    @BindView(R.id.rl_back_arrow)
    TextView rlBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    /**
     * Song id read from the "sid" argument; it is the only input to the fetch.
     */
    private String sid;

    /**
     * Title from the "title" argument, passed on when the user switches to a song-related channel.
     */
    private String relatedChannelTitle;

    private SongRelatedAdapter adapter;

    /**
     * Running fetch, kept so endTask can cancel it and clear the reference.
     */
    private GetRelatedSongTask task;

    private PlaybackListManager playbackListManager;

    public SongRelatedFragment() {

    }

    /**
     * The keys written here must match the ones onCreate reads back; setArguments keeps them
     * across fragment re-creation.
     */
    public static SongRelatedFragment newInstance(String sid,String title) {
        SongRelatedFragment fragment = new SongRelatedFragment();
        Bundle args = new Bundle();
        args.putString("sid",sid);
        args.putString("title",title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, sid and the title stay null and the fetch runs with a null id.
        Bundle args = getArguments();
        if (args != null) {
            this.sid = args.getString("sid");
            this.relatedChannelTitle = args.getString("title");
        }
        playbackListManager = FMApp.getFMApp().getPlaybackListManager();

    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.base_sticky_list_with_action_bar, container, false);
        // Must run before any use of the @BindView fields, which are null until ButterKnife.bind
        // fills them from this view.
        ButterKnife.bind(this, view);
        this.empty.setText(R.string.empty_similar_song);
        tvTitle.setText(R.string.listen_related_song_action_bar_title);
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        // Tapping the action bar scrolls the list back to its first row.
        llActionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listView.smoothScrollToPosition(0);
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fetch starts here rather than in onCreate because the task's callbacks touch views
        // that only exist once onCreateView has run.
        this.startTask(this.sid);
    }

    @Override
    public void onDestroyView() {
        // Cancelling before super.onDestroyView stops a fetch that is still running once this view
        // is torn down.
        this.endTask();
        super.onDestroyView();
    }

    private void startTask(String songId) {
        this.task = new GetRelatedSongTask(songId);
        this.task.execute();
    }

    private void endTask() {
        if (this.task != null) {
            // cancel(true) asks the running task to be interrupted; nulling the field lets a
            // second call return without doing anything.
            this.task.cancel(true);
            this.task = null;
        }
    }

    /**
     * Loads the song's detail through FMApi; onPreExecute shows the spinner, call fetches, and
     * then either onSuccess or onException sets the final state of the three views.
     */
    private class GetRelatedSongTask extends SafeAsyncTask<SongDetail> {
        private FMApi newFMApi;
        private String sid;

        public GetRelatedSongTask(String sid) {
            this.sid = sid;
            this.newFMApi = FMApp.getFMApp().getFmApi();
        }

        @Override
        protected void onPreExecute() throws Exception {
            // While loading, the list is INVISIBLE rather than GONE, so it keeps its place in the
            // layout.
            listView.setVisibility(View.INVISIBLE);
            empty.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public SongDetail call() throws Exception {
            return this.newFMApi.getSongDetail(this.sid);
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            // Any failure is reported through ErrorHandler and leaves the empty-state text showing
            // instead of the list.
            ErrorHandler.handleException(getActivity(), e);
            listView.setVisibility(View.INVISIBLE);
            empty.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        protected void onSuccess(SongDetail song) throws Exception {
            // A new adapter is built for each successful fetch; the click listener below reads
            // items from this field.
            adapter = new SongRelatedAdapter(getActivity(),song);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Items come back as one of three types: an Integer, an ArtistChannel or a
                    // SimpleProgramme. A null item or any other type is ignored.
                    Object item = adapter.getItem(position);
                    if (item == null) {
                        return;
                    }
                    if (item instanceof Integer) {
                        // The Integer is passed as the related channel's id, with the title from
                        // the arguments. The activity then finishes, leaving playback on the new
                        // channel.
                        playbackListManager.switchToSongRelatedChannel((Integer)item,relatedChannelTitle,activityListener);
                        getActivity().finish();
                    }
                    else if (item instanceof ArtistChannel) {
                        ArtistChannel channel = (ArtistChannel)item;
                        playbackListManager.switchToArtistRelatedChannel(channel,activityListener);
                        getActivity().finish();
                    }
                    else if (item instanceof SimpleProgramme) {
                        SimpleProgramme space = (SimpleProgramme)item;
                        // A programme opens its info screen with playback list type
                        // PLAYBACKLIST_TYPE_PROGRAMME and -1 as the last argument; unlike the
                        // channel cases, the activity stays open.
                        UIUtils.startProgrammeInfo(getActivity(),true,false, MediaPlaybackService.PLAYBACKLIST_TYPE_PROGRAMME,space,-1);
                    }
                }
            });
            listView.setOnStickyHeaderChangedListener(new StickyListHeadersListView.OnStickyHeaderChangedListener() {
                @Override
                public void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId) {
                    // Each time a different header becomes pinned, the adapter restyles it with
                    // the background colour so the pinned header stays visible above the scrolling
                    // rows.
                    adapter.setHeaderViewBackground(header,R.color.background);
                }
            });
            listView.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }
}
