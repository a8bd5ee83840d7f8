/*
 * Lists the user's collected channels in an endless list, fed first from a cached file and then
 * from server pages of 30, and lets the user play or uncollect a channel. A click switches
 * playback to the channel after checking Wi-Fi, mobile data permission and connectivity. A long
 * press asks for confirmation and runs DeleteTask, which calls the server, saves the returned
 * channels, removes the row, recomputes the playing row and broadcasts the new channel list.
 * loadCount and total drive paging in onLoadComplete, and startInitTask reloads the list once a
 * delete finishes.
 */
package com.talderex.radio.ui.fragment.collect;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentActivity;

import com.talderex.api.ApiError;
import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.api.FMApi;
import com.talderex.radio.apimodel.ChannelList;
import com.talderex.radio.apimodel.Channels;
import com.talderex.radio.dialogfragment.AlertDialogFragment;
import com.talderex.radio.dialogfragment.DialogResultListener;
import com.talderex.radio.dialogfragment.ProgressDialogTask;
import com.talderex.radio.manager.EmptyViewManager;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.manager.PlaybackListManager;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.ui.EndlessListBaseFragment;
import com.talderex.radio.ui.ListDataOperatorInterface;
import com.talderex.radio.ui.PlayIndicatorInterface;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.FileUtils;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.NetworkOpenTipDialog;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.Toaster;
import com.talderex.radio.view.endless.EndlessListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CollectChannelFragment extends EndlessListBaseFragment<Channels.Channel>
        implements ListDataOperatorInterface<Channels.Channel>, PlayIndicatorInterface {
    private static final String TAG = "CollectChannelFragment";

    private FMApi fmApi;

    private PlaybackListManager playbackListManager;

    private NetworkManager networkManager;

    /**
     * Pages fetched since the view was created.
     */
    private int loadCount;
    /**
     * Channel count from the latest server reply.
     */
    private int total;

    public static CollectChannelFragment newInstance() {
        return new CollectChannelFragment();
    }

    /**
     * Registering with the bus here is paired with unregistering in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new CollectChannelAdapter(getActivity());
        playbackListManager = FMApp.getFMApp().getPlaybackListManager();
        fmApi = FMApp.getFMApp().getFmApi();
        networkManager = FMApp.getFMApp().getNetworkManager();
        setListDataOperatorInterface(this);
        setPlayIndicatorInterface(this);
        FMBus.getInstance().register(this);
    }

    /**
     * Only the collection tab click is handled; it scrolls back to the first row.
     */
    public void onEventMainThread(FMBus.BusEvent event) {
        if (event.eventId == FMBus.BUS_ID_MY_COLLECT_TAB_CLICK) {
            listView.smoothScrollToPosition(0);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        FMBus.getInstance().unregister(this);
    }

    /**
     * Resets paging each time a new view is created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loadCount = 0;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void bindView() {
        super.bindView();
        listView.setEmptyView(EmptyViewManager.getInstance(getActivity()).getNoCollect(listView));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                StaticsUtils.recordEvent(getActivity(), "MyCollectionMHzSelected");
                // List positions include header views, so the header count is subtracted to reach
                // the adapter index. A click on the channel whose id matches the current playback
                // list id does nothing.
                Channels.Channel channel = adapter.getItem(position - listView.getHeaderViewsCount());
                if (channel.id != ServiceUtils.getPlayListId()) {
                    // Plays at once on Wi-Fi or when online playback is already allowed. On mobile
                    // data without that permission it asks first and plays only after OK. In any
                    // other case it shows a toast only when no network is connected.
                    if (NetworkManager.isWifiConnected(getActivity())
                            || networkManager.canPlayOnline(getActivity())) {
                        playMHz(position);
                    } else if (NetworkManager.isMobileConnected(getActivity())
                            && !networkManager.canPlayOnline(getActivity())) {
                        new NetworkOpenTipDialog()
                                .showOpenMobileNetDialog(getActivity(), false)
                                .setOnDialogResultListener(new NetworkOpenTipDialog.OnDialogResultListener() {
                                    @Override
                                    public void onOkClicked() {
                                        playMHz(position);
                                    }
                                });
                    } else {
                        if (!NetworkManager.isConnected(getActivity()))
                            Toaster.show(getString(R.string.check_net_work));
                    }
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                showConfirmDialog(position);
                return true;
            }
        });
    }


    /**
     * Takes the raw list position and removes the header offset itself, so callers pass the
     * position exactly as the list reported it.
     */
    private void playMHz(final int position) {
        int headerViewCount = listView.getHeaderViewsCount();

        Channels.Channel channel = adapter.getItem(position - headerViewCount);
        playbackListManager.switchToChannel(true,
                channel, activityListener);
    }

    @Override
    public void updateState(boolean shouldReset) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The confirmed channel is wrapped in a one-element list because DeleteTask accepts several
     * channels at once.
     */
    private void showConfirmDialog(final int position) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(R.string.collect_mhz_cancel)
                .setCancelable(true)
                .setListener(new DialogResultListener() {
                    @Override
                    public void onDialogResult(int requestCode, int resultCode, Bundle data) {
                        if (resultCode == DialogInterface.BUTTON_POSITIVE) {
                            Channels.Channel channel = adapter.getItem(position - listView.getHeaderViewsCount());

                            List<Channels.Channel> list = new ArrayList<Channels.Channel>();
                            list.add(channel);
                            new DeleteTask(getActivity(), R.string.uncollecting_channel, list)
                                    .start();
                        }
                    }
                });
        builder.create()
                .show(getActivity());
    }

    /**
     * Returns null when the cache is not to be read or the file holds no channel list.
     */
    @Override
    public List<Channels.Channel> getInitData() throws IOException, ApiError {

        LogUtils.e(TAG, "getCache");
        if (shouldLoadFromFile) {
            ChannelList channelList = FileUtils.getFavChannelsFromFile(getActivity());
            if (channelList != null && channelList.channels != null) {
                return channelList.channels;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }


    /**
     * Requests offset 0 with 30 channels regardless of pageSize, marks one page as loaded and
     * writes the whole reply to the cache file.
     */
    @Override
    public List<Channels.Channel> getLatestData(int pageSize) throws IOException, ApiError {
        LogUtils.e(TAG, "getLatest");
        ChannelList channels = fmApi.getCollectChannels(0, 30);
        total = channels.total;
        loadCount = 1;
        FileUtils.saveFavChannels(getActivity(), channels);
        return channels.channels;
    }

    /**
     * The offset is loadCount * 30, while the number of items requested is the pageSize passed in;
     * with loadCount 2 the request starts at item 60.
     */
    @Override
    public List<Channels.Channel> getOldData(int pageSize) throws IOException, ApiError {
        int startPos = loadCount * 30;
        ChannelList channels = fmApi.getCollectChannels(startPos, pageSize);
        total = channels.total;
        loadCount++;
        return channels.channels;
    }

    @Override
    public void processInitData(List<Channels.Channel> data) {
        super.processInitData(data);
    }

    /**
     * Scroll loading stays on while the adapter size and loadCount * 30 are both below total. With
     * total 70, two pages give 60 and keep it on; three pages give 90 and turn it off. The header
     * count is shown only for a positive total and is never hidden here.
     */
    @Override
    protected void onLoadComplete() {
        int currentSize = loadCount * 30;
        if (adapter.getCount() < total && currentSize < total) {
            listView.setRefreshMode(EndlessListView.RefreshMode.AUTO);
        } else {
            listView.setRefreshMode(EndlessListView.RefreshMode.NONE);
        }
        listView.showFooterEmpty();

        if (total > 0) {
            layoutFloatingHeader.setVisibility(View.VISIBLE);
            layoutFloatingHeader.setTipText(getString(R.string.count_channel, total));
        }
    }

    /**
     * Scans the adapter for the channel whose id equals the playback list id and returns its list
     * position with header rows included. With one header and a match at index 2 it returns 3. Any
     * other list type, or no match, gives -1.
     */
    @Override
    public int getPlayingIndexFromDataChange(int listType, int listId, String startId) {
        // 6 is the playback list type of collected channels
        if (listType == MediaPlaybackService.PLAYBACKLIST_TYPE_COLLECT_CHANNEL) {
            for (int i = 0; i < adapter.getCount(); i++) {
                Channels.Channel channel = adapter.getItem(i);
                if (channel.id == listId) {
                    return i + listView.getHeaderViewsCount();
                }
            }
        }
        return -1;
    }


    @Override
    protected void updatePlayingIndicator(int index) {
        ((CollectChannelAdapter) adapter).setCheckedItem(index);
    }


    /**
     * Uncollects the given channels on the server under a progress dialog and returns the channel
     * list the server sends back.
     */
    private class DeleteTask extends ProgressDialogTask<Channels> {

        private List<Channels.Channel> selectChannels;

        public DeleteTask(FragmentActivity activity, int loadId,
                          List<Channels.Channel> selectChannels) {
            super(activity, loadId);
            this.selectChannels = selectChannels;
        }

        @Override
        protected Channels run() throws Exception {
            // Joins the ids with commas and no trailing separator: ids 12 and 34 give "12,34".
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < selectChannels.size(); i++) {
                sb.append(selectChannels.get(i).id);
                if (i != selectChannels.size() - 1) {
                    sb.append(',');
                }
            }
            Channels channels = fmApi.unCollectMultipleChannel(sb.toString());
            // The returned list is saved only when the server sent one.
            if (channels != null) {
                FileUtils.saveChannels(getActivity(), channels);
            }
            return channels;
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            super.onException(e);

        }

        /**
         * A null result changes nothing. Only the first selected channel is removed from the
         * adapter, which matches the single-channel list built in showConfirmDialog. The playing
         * row is then recomputed from the service's current list, so the indicator follows the
         * shifted positions.
         */
        @Override
        protected void onSuccess(Channels result) throws Exception {
            super.onSuccess(result);
            if (result != null) {
                Channels.Channel selectChannel = selectChannels.get(0);
                adapter.remove(selectChannel);
                adapter.notifyDataSetChanged();

                int index = getPlayingIndexFromDataChange(
                        ServiceUtils.getPlaybackListType(), ServiceUtils.getPlayListId(), null);
                updatePlayingIndicator(index);
                notifyUpdateChannel(result);

                int playListID = ServiceUtils.getPlayListId();

                // If a deleted channel is the one now playing, the playback list manager is told
                // it is no longer collected.
                for (Channels.Channel channel : selectChannels) {
                    if (playListID == channel.id) {
                        playbackListManager.updateCollected(false);
                        break;
                    }
                }
            }
        }

        /**
         * Restarts the initial load after success and failure alike, so the list is refetched from
         * the cache and the server.
         */
        @Override
        protected void onFinally() throws RuntimeException {
            super.onFinally();
            startInitTask();
        }
    }

    /**
     * Broadcasts the channel list returned by the uncollect call under the update-channel action,
     * so receivers of that action can refresh.
     */
    private void notifyUpdateChannel(Channels channels) {
        Intent intent = new Intent("com.talderex.radio.action.update_channel");
        intent.putExtra("com.talderex.radio.extra_key", channels);
        getActivity().sendBroadcast(intent);
    }

}
