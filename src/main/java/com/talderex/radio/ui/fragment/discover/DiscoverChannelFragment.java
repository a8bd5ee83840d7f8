/*
 * Shows the discover screen's channel list, grouped under sticky headers, and keeps it in step
 * with loading, network state and what is playing. An InitTask loads the channels. Unless asked to
 * reload, it first posts any cached copy through mHandler. Then, if online playback is allowed, it
 * fetches the list from the API and saves it. Both that path and the update_channel broadcast feed
 * processInitData, which refills the adapter and re-marks the playing channel, followed by
 * updateListView to pick the visible view. Login, logout and network changes either restart the
 * task or only change which rows are enabled.
 */
package com.talderex.radio.ui.fragment.discover;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talderex.api.ApiError;
import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.Channels;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.manager.PlaybackListManager;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.ui.BasePlayFragment;
import com.talderex.radio.ui.fragment.ContentFragment;
import com.talderex.radio.utils.ErrorHandler;
import com.talderex.radio.utils.FileUtils;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.ServiceUtils;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class DiscoverChannelFragment extends BasePlayFragment {

    private static final String TAG = "DiscoverChannelFragment";

    /**
     * Static, so every instance shares it and each newInstance call overwrites it; the value from
     * the latest call is the one held.
     */
    private static ContentFragment contentFragment;

    private Context context;
    private StickyListHeadersListView listView;
    private DiscoverChannelFragmentAdapter adapter;
    protected ProgressBar progressBar;
    protected TextView tvEmpty;

    /**
     * False only between a JSON parse failure and the retry it triggers; processInitData and
     * onCreateView set it back to true, so the file is tried again on later loads.
     */
    protected boolean shouldLoadFromFile = true;
    /**
     * The load in flight, if any; startInitTask cancels it before starting another, and the task
     * clears it when it finishes.
     */
    protected SafeAsyncTask<Channels> mSafeInitTask;
    private PlaybackListManager playbackListManager;
    private NetworkManager networkManager;

    /**
     * A broadcast carrying a Channels extra replaces the whole list and redraws it; one without
     * the extra is ignored.
     */
    public BroadcastReceiver channelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.talderex.radio.action.update_channel")) {
                Channels channels = intent.getParcelableExtra("com.talderex.radio.extra_key");
                if (channels != null) {
                    processInitData(channels);
                    updateListView();
                }
            }
        }
    };

    /**
     * Created without a Looper, so it is tied to the thread that constructs the fragment;
     * InitTask.call posts cached data here so the adapter is changed on that thread and not on the
     * one running call().
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Channels channels = (Channels) msg.obj;
            processInitData(channels);
            updateListView();
        }
    };


    public static DiscoverChannelFragment newInstance(ContentFragment contentFragment) {
        DiscoverChannelFragment.contentFragment = contentFragment;
        return new DiscoverChannelFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        adapter = new DiscoverChannelFragmentAdapter(context);
        playbackListManager = FMApp.getFMApp().getPlaybackListManager();
        networkManager = FMApp.getFMApp().getNetworkManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.base_sticky_list, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.loading_bar);
        tvEmpty = (TextView) view.findViewById(R.id.tv_empty);
        listView = (StickyListHeadersListView) view.findViewById(android.R.id.list);
        tvEmpty.setText(R.string.empty_discover_channel);
        // Reset for each new view so the first load after the view is recreated tries the cache
        // again.
        shouldLoadFromFile = true;
        // Must stay paired with disableReceiver in onDestroyView, because unregistering a receiver
        // that was never registered throws.
        enableReceiver();
        return view;
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
    }

    @Override
    public void onDestroyView() {
        disableReceiver();
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Channels.Channel channel = adapter.getChannel(position);
                // When online playback is not allowed, a click on the id -3 row goes to
                // switchToOfflineHeartChannel; every other click goes to the normal channel
                // switch.
                boolean canPlayOnMobile = networkManager.canPlayOnline(getActivity());
                if (channel.id == -3 && !canPlayOnMobile) {
                    playbackListManager.switchToOfflineHeartChannel(activityListener);
                } else {
                    playbackListManager.switchToChannel(false, channel, activityListener);
                }
            }
        });
        listView.setAdapter(adapter);
        // false means cached channels are shown first, then refreshed from the network if online
        // playback is allowed.
        startInitTask(false);
    }

    @Override
    public void updateChannel(int type, int id, String title) {
        updateCheckedItem(type, id);
    }

    private void enableReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.talderex.radio.action.update_channel");
        // Not exported: only this app's own screens send the update.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(channelReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(channelReceiver, intentFilter);
        }
    }

    private void disableReceiver() {
        getActivity().unregisterReceiver(channelReceiver);
    }

    /**
     * Keeps the list's single checked row on the channel the player reports. Example: with ids [5,
     * 9, 12] and id 9, row 1 is checked unless it already is; with id 7 the loop ends at i == 3
     * and, if a row was checked, the check is cleared. Any playlist type other than the two
     * channel types clears the check outright.
     */
    private void updateCheckedItem(int type, int id) {
        if (type == MediaPlaybackService.PLAYBACKLIST_TYPE_CHANNEL || type == MediaPlaybackService.PLAYBACKLIST_TYPE_OFFLINE_HEART_CHANNEL) {
            int select = listView.getCheckedItemPosition();
            int i;
            for (i = 0; i < adapter.getCount(); i++) {
                Channels.Channel channel = adapter.getChannel(i);
                if (channel.id == id) {
                    if (select != i) {
                        LogUtils.d(TAG, "set item checked, i:" + i);
                        listView.setItemChecked(i, true);
                    }
                    break;
                }
            }
            // clear selected item, and update indicator
            if (i == adapter.getCount() && select >= 0) {
                clearCheck();
            }
        } else {
            clearCheck();
        }
    }

    /**
     * Toggling the choice mode and reattaching the adapter drops the current checked position,
     * which hides that row's playing indicator. Single choice is then restored so later clicks and
     * updateCheckedItem can check rows again.
     */
    private void clearCheck() {
        listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        listView.setAdapter(adapter);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);
    }

    @Override
    public void login() {
        startInitTask(true);
    }

    @Override
    public void logout() {
        startInitTask(true);
    }

    @Override
    public void changeToWifi() {
        // With nothing loaded, Wi-Fi triggers a fresh network load; otherwise the existing rows
        // are only re-enabled.
        if (adapter.getCount() == 0) {
            startInitTask(true);
        } else {
            adapter.setIsOnline(true);
        }
    }

    @Override
    public void changeToMobile() {
        // Uses the user's mobile-data playback setting, not the canPlayOnline check used
        // elsewhere; when it is off, only the id -3 row stays enabled.
        boolean canPlayOnMobile = networkManager.getPlayOnMobile();
        if (canPlayOnMobile) {
            if (adapter.getCount() == 0) {
                startInitTask(true);
            }
            adapter.setIsOnline(true);
        } else {
            adapter.setIsOnline(false);
        }
    }

    @Override
    public void changeToOffline() {
        adapter.setIsOnline(false);
    }

    /**
     * Cancels any running load so only the newest task updates the views; reload true skips the
     * cached file and goes straight to the network.
     */
    private void startInitTask(boolean reload) {
        if (mSafeInitTask != null) {
            mSafeInitTask.cancel(true);
        }
        mSafeInitTask = new InitTask(reload);
        mSafeInitTask.execute();
    }

    /**
     * Shows the empty text when there are no channels and the list otherwise, then redraws the
     * rows.
     */
    private void updateListView() {
        if (adapter == null || adapter.getCount() == 0) {
            showEmptyView();
        } else {
            showListView();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    // get data from local file
    public Channels getInitData() throws IOException, ApiError {
        // Returns null once a parse failure has cleared shouldLoadFromFile, so the cache is
        // skipped on the retry.
        return shouldLoadFromFile ? FileUtils.getChannelsFromFile(getActivity()) : null;
    }

    public Channels updateLatestData() throws IOException, ApiError {
        // An API or IO failure here propagates out of InitTask.call to its onException.
        Channels channels = FMApp.getFMApp().getFmApi().getChannels();
        // Only the first group is renamed; get(0) throws if the API returns no groups, and that
        // also reaches onException.
        Channels.Group group = channels.groups.get(0);
        for (Channels.Channel channel :group.chls) {
            if (channel.id == -3) {
                channel.name = getString(R.string.fav_channel_title);
            } else if (channel.id == 0) {
                channel.name = getString(R.string.personal_channel_title);
            }
        }
        // Saved so the next startInitTask(false) can show this list before the network answers.
        FileUtils.saveChannels(context, channels);
        return channels;
    }
    /**
     * Replaces the adapter's groups with those in newData; null data or null groups leave it
     * empty. It then re-checks the row of whatever the playback service is playing and sets which
     * rows are enabled. It does not switch views, so callers follow it with updateListView.
     */
    public void processInitData(Channels newData) {
        if (adapter != null) {
            adapter.clear();
            if (newData != null && newData.groups != null) {
                adapter.addAll(newData.groups);
            }
        }
        shouldLoadFromFile = true;
        int type = ServiceUtils.getPlaybackListType();
        int id = ServiceUtils.getPlayListId();
        updateCheckedItem(type, id);
        boolean isOnline = networkManager.canPlayOnline(getActivity());
        adapter.setIsOnline(isOnline);
    }

    /**
     * Handles one case, a JSON parse error while the cache is in use: it turns the cache off,
     * restarts as a reload and returns true so the error is not reported. A second parse error,
     * with the flag now false, falls through to the error handler.
     */
    protected boolean onProcessInitException(Exception ex) {
        if (ex instanceof JsonSyntaxException && shouldLoadFromFile) {
            shouldLoadFromFile = false;
            startInitTask(true);
            return true;
        }
        return false;
    }

    private void showListView() {
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        tvEmpty.setVisibility(View.GONE);
    }

    private void showProgress() {
        listView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        tvEmpty.setVisibility(View.GONE);
    }

    private void showEmptyView() {
        listView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.GONE);
        tvEmpty.setVisibility(View.VISIBLE);
    }

    private class InitTask extends SafeAsyncTask<Channels> {

        private boolean reload;
        /**
         * True while the view shows posted cached data that no later result has replaced;
         * onSuccess and onFinally then leave the view alone.
         */
        private boolean hasUpdate;

        public InitTask(boolean reload) {
            this.reload = reload;
            hasUpdate = false;
        }

        @Override
        protected void onPreExecute() throws Exception {
            showProgress();
        }

        @Override
        public Channels call() throws Exception {
            Channels data = null;
            if (!reload) {
                data = getInitData();
                // Once cached data is posted, onSuccess and onFinally leave the view alone unless
                // the network list below replaces it.
                if (data != null && data.groups.size() > 0) {
                    Message msg = mHandler.obtainMessage(0, data);
                    mHandler.sendMessage(msg);
                    hasUpdate = true;
                }
            }
            // When online playback is not allowed, the result is the cached data or null, so an
            // offline reload returns null and onSuccess empties the list.
            if (networkManager.canPlayOnline(getActivity())) {
                data = updateLatestData();
                // Clearing the flag lets onSuccess apply the fresh list over the cached one.
                hasUpdate = false;
            }
            return data;
        }

        @Override
        protected void onSuccess(Channels channels) throws Exception {
            if (!hasUpdate) {
                processInitData(channels);
            }
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            // Errors that onProcessInitException does not handle are printed and passed to
            // ErrorHandler. If a cached list was already posted, hasUpdate stays true and
            // onFinally keeps showing it.
            if (!onProcessInitException(e)) {
                e.printStackTrace();
                ErrorHandler.handleException(getActivity(), e);
            }
        }

        @Override
        protected void onFinally() throws RuntimeException {
            if (!hasUpdate) {
                updateListView();
            }
            // A cancelled older task may finish after startInitTask has stored a newer one, so the
            // field is cleared only if it still points at this task.
            if (mSafeInitTask == this) {
                mSafeInitTask = null;
            }
        }
    }
}
