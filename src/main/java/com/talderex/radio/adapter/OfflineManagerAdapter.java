/*
 * Binds a list of offline channel ids to rows that show cached song count, channel name, sync
 * status and a cache progress bar, reading live state from the OfflineManager singleton and
 * channel data from ChannelManager. getView inflates or reuses a row and calls refreshView only
 * when ChannelManager knows the channel. refreshView chooses between the manual layout with a
 * large sync icon and the automatic mode's small icon, and spins an icon only on the row whose
 * channel is the one being downloaded. Taps on the manual layout start or stop a manual sync and
 * record the outcome in a flag read through getSyncingStatus.
 */
package com.talderex.radio.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talderex.fm.model.Channels;
import com.talderex.radio.R;
import com.talderex.radio.controller.ChannelManager;
import com.talderex.radio.offline.OfflineDownloadRunnable;
import com.talderex.radio.offline.OfflineManager;
import com.talderex.radio.util.NetworkHelper;

import java.util.ArrayList;
import java.util.List;

import priberix.log.NLog;

public class OfflineManagerAdapter extends BaseAdapter {

    private static final String TAG = OfflineManagerAdapter.class.getSimpleName();

    /**
     * Holds the row's child views in the row's tag, so recycled rows skip the findViewById
     * lookups.
     */
    static class ViewHolder {
        TextView songCountTv;
        TextView channelNameTv;
        ProgressBar downloadPb;
        ImageView syncIconImg;
        ImageView smallSyncIconImg;
        TextView statusTv;
        View manualLay;
    }

    private ChannelManager mChannelManager;
    private Context mContext;
    /**
     * Ids are numeric strings: each is parsed with Integer.valueOf for the ChannelManager lookup
     * and passed as the string to OfflineManager.
     */
    private List<String> mChannelIds = new ArrayList<String>();
    /**
     * Channel of the running download, captured on each tap; empty when there is no download
     * runnable or it is not running.
     */
    private String mSyncChannel = "";
    /**
     * Written by taps and by setSyncingStatus; row rendering takes sync state from OfflineManager,
     * not from this flag.
     */
    private boolean mIsSyncning;

    public OfflineManagerAdapter(Context context, ChannelManager channelManager) {
        mContext = context;
        mChannelManager = channelManager;
    }

    public boolean getSyncingStatus(){
        return mIsSyncning;
    }

    public void  setSyncingStatus(boolean isSyncning){
        mIsSyncning = isSyncning;
    }

    @Override
    public int getCount() {
        return mChannelIds.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null instead of throwing.
        if (position >= 0 && position < mChannelIds.size()) {
            return mChannelIds.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.act_offline_manage_item, null);
            viewHolder.songCountTv = (TextView) convertView
                    .findViewById(R.id.offline_song_count_tv);
            viewHolder.channelNameTv = (TextView) convertView
                    .findViewById(R.id.offline_channel_name_tv);
            viewHolder.downloadPb = (ProgressBar) convertView
                    .findViewById(R.id.offline_channel_pb);
            viewHolder.syncIconImg = (ImageView) convertView.findViewById(R.id.sync_icon_img);
            viewHolder.statusTv = (TextView) convertView.findViewById(R.id.offline_sync_status_tx);
            viewHolder.manualLay = convertView.findViewById(R.id.offline_manual_lay);
            viewHolder.smallSyncIconImg = (ImageView) convertView
                    .findViewById(R.id.offline_small_syncing_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // When ChannelManager returns null the row is not rebound, so a recycled view keeps what
        // it showed before.
        if(position < mChannelIds.size()) {
            // Ids must parse as integers; this parse sits outside refreshView's catch block.
            int cid = Integer.valueOf(mChannelIds.get(position));
            NLog.d(TAG, "getCid:" + cid);
            Channels.Channel channel = mChannelManager.getChannel(cid);
            if (channel != null) {
                refreshView(position, viewHolder);
            }
        }
        return convertView;
    }

    public void refreshView(int position, final ViewHolder viewHolder){
        // Any exception while binding is printed and swallowed, leaving the row partly updated.
        try {
            int cid = Integer.valueOf(mChannelIds.get(position));
            // isSyncing tells whether this channel is syncing, while getDownloadingChannel names
            // the channel being fetched now; an icon spins only when both agree with this row's
            // channel.
            boolean isSyncning = OfflineManager.getInstance().isSyncing(mChannelIds.get(position));
            String syncChannel = OfflineManager.getInstance().getDownloadingChannel();
            NLog.d(TAG, "isSyncing:" + isSyncning + ", syncChannel:" + syncChannel);

            NLog.d(TAG, "cid:" + cid);
            Channels.Channel  channel = mChannelManager.getChannel(cid);
            if(channel != null) {
                NLog.d(TAG, "channel:" + channel.toString());
                int count = OfflineManager.getInstance().getCacheCount(mChannelIds.get(position));
                viewHolder.songCountTv.setText(count + mContext.getString(R.string.song_unit));
                viewHolder.channelNameTv.setText(channel.name);
                viewHolder.statusTv.setText(mContext.getString(isSyncning ? R.string.syncing : R.string.sync));
                // Manual mode shows the tappable layout and hides the small icon; automatic mode
                // does the reverse.
                if (!OfflineManager.getInstance().isAutoOfflineSync()) {
                    viewHolder.manualLay.setVisibility(View.VISIBLE);
                    viewHolder.smallSyncIconImg.setVisibility(View.GONE);
                    // Cleared because the hidden small icon may still be rotating from a recycled
                    // row or an earlier automatic-mode bind.
                    viewHolder.smallSyncIconImg.clearAnimation();
                    if (isSyncning && TextUtils.equals(syncChannel, Integer.toString(channel.id))) {
                        runManualSyncAnimation(viewHolder);
                    } else {
                        // Detaching the animation lets runSyncAnimation start a fresh rotation the
                        // next time this view is marked as syncing.
                        viewHolder.syncIconImg.clearAnimation();
                        viewHolder.syncIconImg.setImageBitmap(BitmapFactory.decodeResource(
                                mContext.getResources(), R.drawable.ic_offline_sync));
                    }
                } else {
                    viewHolder.manualLay.setVisibility(View.GONE);
                    viewHolder.smallSyncIconImg.setVisibility(View.VISIBLE);
                    if (isSyncning && TextUtils.equals(syncChannel, Integer.toString(channel.id))) {
                        runAutoSyncAnimation(viewHolder);
                    } else {
                        viewHolder.smallSyncIconImg.clearAnimation();
                    }
                }
                // Reattached on every bind so the listener captures this row's holder and channel
                // rather than those of the view's previous position.
                setManualLayClickListener(viewHolder, channel);
                // Fraction of the per-channel cache limit in use: 30,000,000 cached bytes against
                // a 60,000,000-byte limit gives 0.5, shown as progress 50; the int cast truncates,
                // so 0.499 shows 49.
                double progress = (double) OfflineManager.getInstance().getCacheBytes(
                        mChannelIds.get(position))
                        / (double) OfflineManager.getInstance().getMaxCacheSizePerChannel();
                NLog.d(TAG,
                        "progress:" + progress
                                + "|c:"
                                + OfflineManager.getInstance().getCacheBytes(
                                mChannelIds.get(position))
                                + "|m:"
                                + OfflineManager.getInstance().getMaxCacheSizePerChannel());
                viewHolder.downloadPb.setProgress((int) (progress * 100));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void runAutoSyncAnimation(ViewHolder viewHolder) {
        runSyncAnimation(viewHolder.smallSyncIconImg);
    }

    /**
     * Swaps in the syncing bitmap before spinning, so the large icon changes picture as well as
     * rotating.
     */
    private void runManualSyncAnimation(ViewHolder viewHolder) {
        viewHolder.syncIconImg.setImageBitmap(BitmapFactory.decodeResource(
                mContext.getResources(), R.drawable.ic_offline_syncing));
        runSyncAnimation(viewHolder.syncIconImg);
    }

    /**
     * A new rotation starts only when the view has no animation attached, so rebinding a syncing
     * row keeps the current spin instead of restarting it.
     */
    private void runSyncAnimation(View view) {
        view.setVisibility(View.VISIBLE);
        Animation animation = view.getAnimation();
        if (animation == null) {
            animation = AnimationUtils.loadAnimation(mContext, R.anim.loading_rotate);
            animation.setInterpolator(new LinearInterpolator());
            view.startAnimation(animation);
        }
    }

    private void setManualLayClickListener(final ViewHolder viewHolder, final Channels.Channel channel) {
        viewHolder.manualLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NLog.v(TAG, "setManualLay channel:" + channel.id);
                final String cid = String.valueOf(channel.id);
                OfflineManager offlineManager = OfflineManager.getInstance();
                offlineManager.getCacheCount(String.valueOf(channel.id));

                OfflineDownloadRunnable runable = OfflineManager.getInstance()
                        .getOfflineDownload();
                // A missing runnable or one that has stopped counts as no channel syncing.
                if (null != runable && runable.isRunning()) {
                    mSyncChannel = runable.getChannel();
                } else {
                    mSyncChannel = "";
                }

                // Guards run in order: active mobile network, offline turned off in settings, then
                // channel -3 with no songs; each shows a toast and leaves sync state untouched.
                if (NetworkHelper.isActiveNetworkMobile(mContext)) {
                    Toast.makeText(mContext, R.string.disable_sync_in_mobile_network,
                            Toast.LENGTH_SHORT).show();
                } else if (offlineManager.getSetting().isOfflineOff()) {
                    Toast.makeText(mContext, R.string.can_not_offline_by_setting,
                            Toast.LENGTH_SHORT).show();
                } else if ((-3 == channel.id) && channel.songNum == 0) {
                    Toast.makeText(mContext, R.string.no_more_song_to_offline,
                            Toast.LENGTH_SHORT).show();
                } else {
                    NLog.d(TAG, "setManualLayClickListener cid:" + cid + ", isSyncing:"
                            + OfflineManager.getInstance().isSyncing(cid) + ", sync channel:"
                            + mSyncChannel);
                    // The tap toggles. It starts a manual sync when this channel is not syncing
                    // and the running download's channel differs from this channel's id.
                    // Otherwise it calls stopSync and resets this row to idle.
                    if (!OfflineManager.getInstance().isSyncing(cid)
                            && !mSyncChannel.equals(cid)) {
                        runManualSyncAnimation(viewHolder);
                        viewHolder.statusTv.setText(mContext.getString(R.string.syncing));
                        // The row is switched to its syncing look before the manager is asked to
                        // sync, without waiting for it to confirm.
                        OfflineManager.getInstance().syncManualChannel(cid);
                        mIsSyncning = true;
                    } else {
                        viewHolder.syncIconImg.clearAnimation();
                        viewHolder.syncIconImg.setImageBitmap(BitmapFactory.decodeResource(
                                mContext.getResources(), R.drawable.ic_offline_sync));
                        viewHolder.statusTv.setText(mContext.getString(R.string.sync));
                        // stopSync takes no channel id; the row is reset to idle here directly
                        // rather than through a later refreshView.
                        OfflineManager.getInstance().stopSync();
                        mIsSyncning = false;
                    }
                }
            }
        });
    }

    /**
     * Keeps the caller's list by reference and does not call notifyDataSetChanged, so the caller
     * must notify after setting ids.
     */
    public void setCids(List<String> idList) {
        mChannelIds = idList;
    }
}
