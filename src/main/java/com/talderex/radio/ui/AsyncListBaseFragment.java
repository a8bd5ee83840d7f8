/*
 * Generic base for list screens that load their items through a ListDataOperatorInterface on
 * SafeAsyncTasks. Once the activity is created, bindView runs and an init task fetches the initial
 * data, which is replaced by the latest 25 items when the network is up. Later refresh tasks
 * either replace the list with the latest 25 items or append 25 older ones. Each task shows
 * progress, fills the shared adapter, switches between the list, empty and no-network views, and
 * then clears its own task field. After init, and whenever playback metadata or the channel
 * changes, the playing row index is recomputed and passed to updatePlayingIndicator.
 */
package com.talderex.radio.ui;

import android.os.Bundle;

import androidx.appcompat.view.ActionMode;

import com.talderex.radio.FMApp;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.utils.ErrorHandler;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.ServiceUtils;
import com.google.gson.JsonSyntaxException;

import java.util.List;

public abstract class AsyncListBaseFragment<T> extends BasePlayFragment {

    protected String emptyText;
    protected ArrayAdapterCompact<T> adapter;
    protected SafeAsyncTask<List<T>> mSafeInitTask;
    protected SafeAsyncTask<List<T>> mSafeRefreshTask;

    protected ActionMode actionMode;
    protected ListDataOperatorInterface mOperatorInterface;
    /**
     * Set to false when init fails with a JsonSyntaxException and back to true once init data is
     * processed; this class itself never reads it.
     */
    protected boolean shouldLoadFromFile = true;
    private NetworkManager networkManager;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindView();
        startInitTask();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        networkManager = FMApp.getFMApp().getNetworkManager();
    }

    protected abstract void bindView();
    public abstract void showNoNetView();
    public abstract void showProgress();
    public abstract void showListView();
    public abstract void showEmptyView();
    public void hideEmptyView() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Both tracked tasks are cancelled with interruption allowed when the fragment is
        // destroyed.
        if (mSafeInitTask != null) {
            mSafeInitTask.cancel(true);
        }

        if (mSafeRefreshTask != null) {
            mSafeRefreshTask.cancel(true);
        }
    }

    /**
     * Only one init task is tracked at a time: the previous one is cancelled before the field is
     * replaced, and the identity check in onFinally stops the old task from nulling its successor.
     */
    protected void startInitTask() {

        if (mSafeInitTask != null)
            mSafeInitTask.cancel(true);

        mSafeInitTask = new InitTask();
        mSafeInitTask.execute();
    }

    /**
     * With loadmore true, older items are fetched and appended; with false, the latest items are
     * fetched and replace the list. A pending refresh is cancelled first, so a quick second
     * request supersedes the first.
     */
    public void startRefreshTask(boolean loadmore) {

        if (mSafeRefreshTask != null)
            mSafeRefreshTask.cancel(true);

        mSafeRefreshTask = new RefreshTask(loadmore);
        mSafeRefreshTask.execute();
    }

    public void setListDataOperatorInterface(ListDataOperatorInterface operatorInterface) {
        mOperatorInterface = operatorInterface;
    }

    public void setEmptyText(String text) {
        emptyText = text;
    }

    public String getEmptyText() {
        return emptyText;
    }

    public class InitTask extends SafeAsyncTask<List<T>> {

        @Override
        public List<T> call() throws Exception {
            List<T> list = null;
            // Without an operator the task returns null, and processInitData then only clears the
            // adapter.
            if (mOperatorInterface != null){
                // start with the initial data, replace it with the latest when online
                list = mOperatorInterface.getInitData();
                hideEmptyView();
                // When offline, the initial data stays as the result and the no-network view is
                // shown as well.
                if (NetworkManager.isConnected(getActivity())) {
                    list = mOperatorInterface.getLatestData(GET_LATEST_COUNT_EVERY_TIME);
                } else {
                    showNoNetView();
                }
            }

            return list;
        }

        @Override
        protected void onPreExecute() throws Exception {
            onInitPreExecute();
        }

        @Override
        protected void onSuccess(List<T> result) throws Exception {
            // Processing still continues on an empty result, so the adapter is cleared as well.
            // A null result (no network and no initial data) leaves the no-network view.
            if (result != null && result.isEmpty())
                showEmptyView();

            processInitData(result);
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            // A JsonSyntaxException is absorbed by onProcessInitException, which restarts init;
            // any other exception is reported and the no-network view is shown.
            if (!onProcessInitException(e)) {
                e.printStackTrace();
                ErrorHandler.handleException(getActivity(), e);
                showNoNetView();
            }
        }

        @Override
        protected void onFinally() throws RuntimeException {
            if (adapter != null)
                showListView();

            if (adapter != null)
                adapter.notifyDataSetChanged();

            onLoadComplete();
            // A restarted init task has already replaced mSafeInitTask, so this check keeps the
            // finishing old task from clearing its successor. For example, after a JSON error the
            // restarted task stays tracked.
            if (mSafeInitTask == this) {
                mSafeInitTask = null;
            }
        }
    }

    public class RefreshTask extends SafeAsyncTask<List<T>> {

        protected boolean loadmore;

        public RefreshTask(boolean loadmore) {
            this.loadmore = loadmore;
        }

        @Override
        protected void onPreExecute() throws Exception {
            onRefreshPreExecute(loadmore);
        }

        @Override
        public List<T> call() throws Exception {
            List<T> list = null;
            if (mOperatorInterface != null) {
                if (NetworkManager.isConnected(getActivity())) {
                    if (loadmore) {
                        list = mOperatorInterface.getOldData(GET_OLD_COUNT_EVERY_TIME);
                    } else {
                        list = mOperatorInterface.getLatestData(GET_LATEST_COUNT_EVERY_TIME);
                    }
                } else {
                    // When offline, null is returned: a load-more then adds nothing, while a
                    // refresh clears the adapter in processRefreshData and shows no empty view.
                    showNoNetView();
                }
            }
            return list;
        }

        @Override
        protected void onSuccess(List<T> result) throws Exception {
            // Load-more appends and never shows the empty view. A refresh replaces the list and
            // shows the empty view when an empty list came back; null (no network) does not.
            if (loadmore) {
                processLoadMoreData(result);
                hideEmptyView();
            } else {
                processRefreshData(result);
                hideEmptyView();

                if (result != null && result.isEmpty())
                    showEmptyView();
            }
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            e.printStackTrace();
            ErrorHandler.handleException(getActivity(), e);
            showNoNetView();
        }

        @Override
        protected void onFinally() throws RuntimeException {
            if (adapter != null)
                showListView();

            if (adapter != null)
                adapter.notifyDataSetChanged();

            onLoadComplete();
            if (mSafeRefreshTask == this) {
                mSafeRefreshTask = null;
            }
        }
    }

    /**
     * Replaces the adapter contents, then asks the play-indicator interface for the row that
     * matches the service's current list type, list id and track id.
     */
    public void processInitData(List<T> result) {
        if (adapter != null) {
            adapter.clear();
            if (result != null)
                adapter.addAll(result);
        }

        shouldLoadFromFile = true;

        if (playIndicatorInterface != null) {
            int playbackListType = ServiceUtils.getPlaybackListType();
            int playListId = ServiceUtils.getPlayListId();
            String trackId = ServiceUtils.getTrackId();

            updatePlayingIndicator(playIndicatorInterface.getPlayingIndexFromDataChange(playbackListType, playListId, trackId));
        }
    }

    @Override
    public void updateMeta(String trackId, String albumId, String lastAlbumId, boolean isReWake, boolean isResetContinuousData) {

        if (playIndicatorInterface != null) {
            int playbackListType = ServiceUtils.getPlaybackListType();
            int playListId = ServiceUtils.getPlayListId();

            updatePlayingIndicator(playIndicatorInterface.getPlayingIndexFromDataChange(playbackListType, playListId, trackId));
        }
    }

    @Override
    public void updateChannel(int playbackListType, int playListId, String title) {

        if (playIndicatorInterface != null) {
            String curTrackId = ServiceUtils.getTrackId();
            updatePlayingIndicator(playIndicatorInterface.getPlayingIndexFromDataChange(playbackListType, playListId, curTrackId));
        }
    }

    public void processRefreshData(List<T> result) {
        if (adapter != null) {
            adapter.clear();
            if (result != null)
                adapter.addAll(result);
        }
    }

    /**
     * Appends without clearing, so repeated load-more calls grow the list; a null result adds
     * nothing.
     */
    public void processLoadMoreData(List<T> result) {
        if (adapter != null) {
            if (result != null)
                adapter.addAll(result);
        }
    }

    /**
     * Returns true when the exception is handled here. A JsonSyntaxException turns
     * shouldLoadFromFile off and restarts init; startInitTask then cancels this very task, which
     * is still the tracked one.
     */
    protected boolean onProcessInitException(Exception e) {
        if (e instanceof JsonSyntaxException) {
            LogUtils.e(TAG, "load data from file failed, restart task, get it from remote server", e);
            shouldLoadFromFile = false;
            startInitTask();
            return true;
        }
        return false;
    }

    protected void onInitPreExecute() {
        showProgress();
    }

    /**
     * Load-more skips the progress view; only a full refresh shows it.
     */
    protected void onRefreshPreExecute(boolean loadmore) {
        if (!loadmore)
            showProgress();
    }

    /**
     * No-op hook called at the end of every init and refresh task, after the adapter is notified,
     * for subclasses to override.
     */
    protected void onLoadComplete() {

    }

    /**
     * Stays null unless set, and while it is null every playing-index update is skipped.
     */
    private PlayIndicatorInterface playIndicatorInterface;

    public void setPlayIndicatorInterface(PlayIndicatorInterface playIndicatorInterface) {
        this.playIndicatorInterface = playIndicatorInterface;
    }

    /**
     * No-op by default; it receives the index computed by the play-indicator interface whenever
     * the data, the track or the channel changes.
     */
    protected void updatePlayingIndicator(int playingIndex) {

    }

    /**
     * Page sizes: 25 older items per load-more and 25 latest items per init or refresh.
     */
    private static final int GET_OLD_COUNT_EVERY_TIME = 25;
    private static final int GET_LATEST_COUNT_EVERY_TIME = 25;

    private static final String TAG = "AsyncListBaseFragment";
}
