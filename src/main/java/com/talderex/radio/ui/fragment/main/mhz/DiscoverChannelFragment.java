/*
 * Shows the channel catalogue as a list with sticky group headers. When the config flag is set, a
 * banner header sits above the list and opens another screen. Channel data arrives three ways:
 * from a cached file that InitTask reads, from a network fetch that InitTask saves back to that
 * file, and from a broadcast sent by other components; each of these feeds processInitData, which
 * refills the adapter, re-marks the playing channel and sets the adapter's online flag. Row clicks
 * convert list positions to adapter positions and then start playback through the playback list
 * manager or ask before using mobile data. The receiver follows the view lifecycle and the bus
 * registration follows the fragment lifecycle.
 */
package com.talderex.radio.ui.fragment.main.mhz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;


import com.talderex.api.ApiError;
import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.Channels;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.manager.PlaybackListManager;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.ui.BasePlayFragment;
import com.talderex.radio.utils.ConfigParamsUtils;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.FileUtils;
import com.talderex.radio.utils.ImageUtils;
import com.talderex.radio.utils.L;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.MiscUtils;
import com.talderex.radio.utils.NetworkOpenTipDialog;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.Toaster;
import com.talderex.radio.utils.UIUtils;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class DiscoverChannelFragment extends BasePlayFragment {
    private static final String TAG = "DiscoverChannelFragment";
    protected ProgressBar progressBar;
    protected View tvEmpty;
    /**
     * When true, getInitData reads the cache file. onProcessInitException clears it after a JSON
     * parse failure so the retry skips the file, and processInitData sets it back to true.
     */
    protected boolean shouldLoadFromFile = true;
    private StickyListHeadersListView listView;
    private DiscoverChannelFragmentAdapter adapter;
    private PlaybackListManager playbackListManager;
    private NetworkManager networkManager;
    private Context context;
    /**
     * Read once in onCreate. When true, the banner occupies list position 0, so every channel's
     * list position is one more than its adapter position.
     */
    private boolean isShowCosmos;
    private int guidePosition;
    /**
     * Written by the click listener and kept in a field so the mobile-network dialog's OK callback
     * plays the position that was clicked.
     */
    private int realPosition;
    /**
     * In dp; getCosmosView converts it to pixels before using it as padding on all four sides.
     */
    private static final int PADDING_COSMOS = 14;

    public static DiscoverChannelFragment newInstance() {
        return new DiscoverChannelFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be read before onCreateView, which uses it to decide whether to add the banner
        // header.
        isShowCosmos = ConfigParamsUtils.getInstance().getIsShowCosmos();
        context = this.getActivity();
        adapter = new DiscoverChannelFragmentAdapter(context);
        playbackListManager = FMApp.getFMApp().getPlaybackListManager();
        networkManager = FMApp.getFMApp().getNetworkManager();
        // Paired with unregister in onDestroy; while registered, bus events arrive in
        // onEventMainThread.
        FMBus.getInstance().register(this);
    }

    /**
     * A main tab click scrolls to the top. A user info refresh redraws the rows, whose text
     * depends on login and guide state, and then rechecks what is playing.
     */
    public void onEventMainThread(FMBus.BusEvent event) {
        if (event.eventId == FMBus.BUS_ID_MAIN_TAB_CLICK) {
            listView.smoothScrollToPosition(0);
        } else if (event.eventId == FMBus.BUS_ID_USER_INFO_REFRESHED) {
            LogUtils.d(TAG, "onEventMainThread()->BUS_ID_USER_INFO_REFRESHED");
            adapter.notifyDataSetChanged();
            checkCurrentPlaySource();
        }
    }

    /**
     * Acts only when the service is started, the playlist id is 0 and the guide state is 1. It
     * then switches playback to the loaded channel with id -10, or shows a toast if no loaded
     * group holds it.
     */
    private void checkCurrentPlaySource() {
        if (ServiceUtils.isServiceStarted() && ServiceUtils.getPlayListId() == 0
                && FMApp.getFMApp().getAccountManager().getGuideStateValue() == 1) {
            Channels.Channel channel = getChannelByChannelId(-10);
            if (channel != null) {
                playbackListManager.switchToChannel(false, channel, activityListener);
            } else {
                Toaster.show("未找到精选兆赫");
            }
        }
    }

    /**
     * Scans every group's channel list in order and returns the first channel whose id matches.
     * Groups with a null chls are skipped, and null is returned when nothing matches.
     */
    private Channels.Channel getChannelByChannelId(int id) {
        List<Channels.Group> groupList = adapter.getAllItems();
        if (groupList != null) {
            int count = groupList.size();
            for (int i = 0; i < count; i++) {
                List<Channels.Channel> channelList = groupList.get(i).chls;
                if (channelList != null) {
                    for (Channels.Channel channel : channelList) {
                        if (channel.id == id) {
                            return channel;
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FMBus.getInstance().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.base_sticky_list, container, false);

        progressBar = (ProgressBar) rootView.findViewById(R.id.loading_bar);
        tvEmpty = rootView.findViewById(R.id.emptyView);
        listView = (StickyListHeadersListView) rootView.findViewById(android.R.id.list);
        // Adding the banner shifts every list position by one, which the click listener and
        // updateCheckedItem undo with an offset.
        if (isShowCosmos) {
            ImageView mCosmosView = getCosmosView();
            listView.addHeaderView(mCosmosView);
        }
        // Each new view tries the cache file again, even if an earlier parse failure cleared the
        // flag.
        shouldLoadFromFile = true;
        // Undone by disableReceiver in onDestroyView, so broadcasts are handled only while the
        // list view exists.
        enableReceiver();
        return rootView;
    }

    private ImageView getCosmosView() {
        ImageView mCosmosView = new ImageView(getActivity());
        int padding = MiscUtils.dipToPx(getActivity(), PADDING_COSMOS);
        mCosmosView.setPadding(padding, padding, padding, padding);
        mCosmosView.setScaleType(ImageView.ScaleType.FIT_XY);
        L.e(TAG, ConfigParamsUtils.getInstance().getCosmosBanner());
        // A null or empty banner URL falls back to the bundled drawable.
        if (TextUtils.isEmpty(ConfigParamsUtils.getInstance().getCosmosBanner())) {
            mCosmosView.setImageResource(R.drawable.ic_banner_cosmos);
        } else {
            ImageUtils.displayImage(ConfigParamsUtils.getInstance().getCosmosBanner(), mCosmosView, false, false);
        }
        mCosmosView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StaticsUtils.recordEvent(FMApp.getFMApp(), "click_cosmos_channel");
                UIUtils.startCosmosActivity(getActivity(), null);
            }
        });
        return mCosmosView;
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

        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // With the banner, list position 1 is adapter position 0; for example, tapping
                // list position 3 plays adapter position 2. guidePosition is the list position of
                // the first channel row.
                if (isShowCosmos) {
                    realPosition = position - 1;
                    guidePosition = 1;
                } else {
                    realPosition = position;
                    guidePosition = 0;
                }
                // Tapping the first channel row while the guide state is 1 opens the guide instead
                // of playing.
                if (position == guidePosition && FMApp.getFMApp().getAccountManager().getGuideStateValue() == 1) {
                    UIUtils.startGuideActivity(getActivity(), true);
                } else if (NetworkManager.isWifiConnected(getActivity()) || networkManager.canPlayOnline(getActivity())) {
                    playMHz(realPosition);
                } else if (NetworkManager.isMobileConnected(getActivity()) && !networkManager.canPlayOnline(getActivity())) {
                    new NetworkOpenTipDialog()
                            .showOpenMobileNetDialog(getActivity(), false)
                            .setOnDialogResultListener(new NetworkOpenTipDialog.OnDialogResultListener() {
                                @Override
                                public void onOkClicked() {
                                    playMHz(realPosition);
                                }
                            });
                } else if (!NetworkManager.isConnected(getActivity())) {
                    Toaster.show(getString(R.string.check_net_work));
                }
            }
        });

        listView.setOnStickyHeaderChangedListener(new StickyListHeadersListView.OnStickyHeaderChangedListener() {
            @Override
            public void onStickyHeaderChanged(StickyListHeadersListView stickyListHeadersListView, View header,
                                              int itemPosition, long headerId) {
                // Each header that becomes sticky is given the background colour.
                adapter.setHeaderViewBackground(header, R.color.background);
            }
        });

        listView.setAdapter(adapter);

        // A non-forced load, so the cache is shown first and the network result follows when
        // online play is allowed.
        startInitTask(false);
    }

    /**
     * Takes an adapter position, not a list position. Channel id -3 goes through the offline
     * switch when online play is not allowed; every other case uses switchToChannel.
     */
    private void playMHz(int position) {
        if (NetworkManager.isMobileConnected(getActivity()))
            Toaster.show(getString(R.string.using_mobile_network));
        Channels.Channel chanel = adapter.getChannel(position);
        boolean isOnline = networkManager.canPlayOnline(getActivity());

        if (chanel.id == -3 && !isOnline) {
            playbackListManager.switchToOfflineHeartChannel(activityListener);
        } else {
            playbackListManager.switchToChannel(false, chanel, activityListener);
        }
    }

    @Override
    public void updateState(boolean state) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateChannel(int type, int id, String title) {
        updateCheckedItem(type, id);
    }

    /**
     * receiver that applies channel data broadcast by other components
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

    private void enableReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.talderex.radio.action.update_channel");
        // On Android 13 and later the receiver is registered as not exported, so broadcasts from
        // other apps are not delivered; older versions use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(channelReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(channelReceiver, filter);
        }
    }

    private void disableReceiver() {
        getActivity().unregisterReceiver(channelReceiver);
    }

    /**
     * For the channel and offline channel types, finds the first adapter position whose channel id
     * matches and checks list position i + offset unless it is already checked. For example, with
     * the banner shown, a match at adapter position 2 checks list position 3. Any other type
     * clears the check.
     */
    private void updateCheckedItem(int type, int id) {
        if (type == MediaPlaybackService.PLAYBACKLIST_TYPE_CHANNEL || type == MediaPlaybackService.PLAYBACKLIST_TYPE_OFFLINE_HEART_CHANNEL) {
            int checked = listView.getCheckedItemPosition();
            int offset = isShowCosmos ? 1 : 0;
            int i = 0;
            while (i < adapter.getCount()) {
                if (adapter.getChannel(i).id == id) {
                    if (checked != i + offset) {
                        LogUtils.d(TAG, "set item checked, i:" + i);
                        listView.setItemChecked(i + offset, true);
                    }
                    break;
                }
                i++;
            }
            // i reaches getCount only when the loop ends without a match; the check is then
            // cleared, but only if a row was checked.
            if (i == adapter.getCount() && checked >= 0) {
                clearCheck();
            }
        } else {
            clearCheck();
        }
    }

    private void clearCheck() {
        // reset the choice mode and rebind the adapter to drop the checked item
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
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
        // An empty adapter means nothing has loaded yet, so a fresh fetch runs; otherwise only the
        // online flag changes.
        if (adapter.getCount() == 0) {
            startInitTask(true);
        } else {
            adapter.setIsOnline(true);
        }
    }

    @Override
    public void changeToMobile() {
        // Mobile counts as online only when playback on mobile is allowed; an empty list is then
        // fetched as well.
        if (networkManager.getPlayOnMobile()) {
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
     * Cancels any running task first, so only the newest task is tracked in mSafeInitTask; the old
     * task's onFinally leaves the field alone because it no longer points to that task.
     */
    private void startInitTask(boolean forceUpdate) {
        if (mSafeInitTask != null) {
            mSafeInitTask.cancel(true);
        }

        mSafeInitTask = new InitTask(forceUpdate);
        mSafeInitTask.execute();
    }

    private void updateListView() {
        // Chooses the empty view or the list from the adapter's row count, then redraws.
        if (adapter == null || adapter.getCount() == 0) {
            showEmptyView();
        } else {
            showListView();
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns null when the flag is false, so InitTask skips showing cached data.
     */
    public Channels getInitData() throws IOException, ApiError {
        if (shouldLoadFromFile) {
            return FileUtils.getChannelsFromFile(getActivity());
        }
        return null;
    }

    /**
     * Fetches the channels, renames channel id -3 in the first group from a string resource, and
     * saves the result so later cache reads see the same data.
     */
    public Channels updateLatestData() throws IOException, ApiError {
        Channels channels = FMApp.getFMApp().getFmApi().getChannels();
        for (Channels.Channel channel : channels.groups.get(0).chls) {
            if (channel.id == -3) {
                channel.name = getString(R.string.fav_channel_title);
            }
        }
        FileUtils.saveChannels(context, channels);
        return channels;
    }

    /**
     * Clears before adding, so repeated calls replace the list rather than append to it; a null
     * object or null groups leaves it empty. The checked row is recomputed afterwards because
     * positions may have moved.
     */
    public void processInitData(Channels channels) {
        if (adapter != null) {
            adapter.clear();
            if ((channels != null) && (channels.groups != null))
                adapter.addAll(channels.groups);
        }
        shouldLoadFromFile = true;
        updateCheckedItem(ServiceUtils.getPlaybackListType(), ServiceUtils.getPlayListId());
        boolean isOnline = networkManager.canPlayOnline(getActivity());
        adapter.setIsOnline(isOnline);
    }

    protected boolean onProcessInitException(Exception e) {
        // return true means dissolve the exception, false means pass it out
        if ((e instanceof JsonSyntaxException) && shouldLoadFromFile) {
            shouldLoadFromFile = false;
            startInitTask(true);
            return true;
        }
        return false;
    }

    /**
     * reload true skips the cache and waits for the network. hasUpdate marks that cached data was
     * already shown through mHandler and no network list has come to replace it.
     */
    private class InitTask extends SafeAsyncTask<Channels> {
        private boolean reload;
        private boolean hasUpdate;

        public InitTask(boolean forceUpdate) {
            reload = forceUpdate;
            hasUpdate = false;
        }

        @Override
        protected void onPreExecute() throws Exception {
            showProgress();
        }

        @Override
        public Channels call() throws Exception {
            Channels channels = null;
            if (!reload) {
                channels = getInitData();
                // An empty cached group list is not posted, so hasUpdate stays false and the
                // result is applied in onSuccess and onFinally instead.
                if (channels != null && channels.groups.size() > 0) {
                    Message messgae = mHandler.obtainMessage(0, channels);
                    mHandler.sendMessage(messgae);
                    hasUpdate = true;
                }
            }

            if (networkManager.canPlayOnline(getActivity())) {
                channels = updateLatestData();
                hasUpdate = false;
            }
            return channels;
        }

        @Override
        protected void onSuccess(Channels newData) throws Exception {
            // The network list replaces cached data already shown; a cached result is not applied
            // twice.
            if (!hasUpdate) {
                processInitData(newData);
            }
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            // Only exceptions that the JSON retry did not absorb are printed and recorded.
            if (!onProcessInitException(e)) {
                e.printStackTrace();
                StaticsUtils.recordEvent(getActivity(), "QA_Error_Android-getChannel");
            }
        }

        @Override
        protected void onFinally() throws RuntimeException {
            // Skipped when the handler has already shown cached data and refreshed the views.
            if (!hasUpdate) {
                updateListView();
            }
            // A newer task started by startInitTask may already occupy the field.
            if (mSafeInitTask == this) {
                mSafeInitTask = null;
            }
        }
    }

    private void showListView() {
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        tvEmpty.setVisibility(View.GONE);
    }

    /**
     * While loading, only the progress bar is visible.
     */
    private void showProgress() {
        listView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        tvEmpty.setVisibility(View.GONE);
    }

    private void showEmptyView() {
        // The empty state hides the list with INVISIBLE rather than GONE.
        listView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.GONE);
        tvEmpty.setVisibility(View.VISIBLE);
    }

    protected SafeAsyncTask<Channels> mSafeInitTask;
    /**
     * The no-argument Handler is bound to the looper of the thread that creates the fragment;
     * messages posted from call() are handled there, where processInitData and the view updates
     * run.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Channels channels = (Channels) msg.obj;
            processInitData(channels);
            updateListView();
        }
    };
}
