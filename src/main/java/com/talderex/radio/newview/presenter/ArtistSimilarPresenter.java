/*
 * Shows an artist's related channel and similar artists in an ArtistSimilarView. setData stores
 * the RelatedChannel, or shows the no-data view when it is null. Clicking an item of type 0 acts
 * on the stored related channel, not on the item. If that channel is the current playlist, the
 * click toggles pause and play; otherwise it starts the channel, subject to network checks. Other
 * items open the artist page for their id.
 */
package com.talderex.radio.newview.presenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.Channels;
import com.talderex.radio.apimodel.artist.RelatedChannel;
import com.talderex.radio.apimodel.artist.SimilarArtists;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.model.EmptyEntity;
import com.talderex.radio.newview.view.ArtistSimilarView;
import com.talderex.radio.ui.PlayActivityListener;
import com.talderex.radio.utils.NetworkOpenTipDialog;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.Toaster;
import com.talderex.radio.utils.UIUtils;

public class ArtistSimilarPresenter extends BasePresenter<RelatedChannel> implements OnItemClickListener {
    PlayActivityListener activityListener;
    RelatedChannel relatedChannel;

    /**
     * The view is created in init, not here, so getImplementView returns null until init runs.
     */
    public ArtistSimilarPresenter(Context context, PlayActivityListener activityListener) {
        super(context);
        this.activityListener = activityListener;
    }

    @Override
    public void init() {
        mView = new ArtistSimilarView(mContext);
        getImplementView().setOnItemClickListener(this);
    }

    @Override
    public void showNoData() {
        getImplementView().showNoData();
    }

    @Override
    public void setData(RelatedChannel bean) {
        // On null the previously stored relatedChannel is kept.
        if (bean == null) {
            EmptyEntity entity = new EmptyEntity(R.drawable.ic_empty_view_no_collect, mContext.getString(R.string.empty_view_not_data));
            showNoData();
            getImplementView().noDataView.setData(entity);
        } else {
            if (getImplementView().noDataView != null) {
                getImplementView().noDataView.hideNoDataView();
            }
            relatedChannel = bean;
            mView.setData(bean);
        }
    }


    private ArtistSimilarView getImplementView() {
        if (mView instanceof ArtistSimilarView) {
            return (ArtistSimilarView) mView;
        } else {
            return null;
        }
    }

    public void onDestroy() {
        mContext = null;
    }

    @Override
    public void updatePlayState(int playState) {

    }

    @Override
    public void onItemClick(int position, View view) {
        StaticsUtils.recordEvent(mContext, "ArtistPageSelectSimilarArtist");
        SimilarArtists item = getImplementView().getItem(position);
        if (item == null) {
            return;
        }
        if (item.type == 0) {
            // Toggles the current playback instead of restarting a channel that is already loaded.
            if (isCurrentChannelPlaying()) {
                if (ServiceUtils.isPlaying()) {
                    ServiceUtils.pause();
                } else {
                    ServiceUtils.play();
                }
            } else {
                NetworkManager networkManager = FMApp.getFMApp().getNetworkManager();
                // Wi-Fi, or online playback allowed, plays at once. On mobile data without
                // permission, a dialog plays only if OK is clicked. With no connection a toast is
                // shown; other states do nothing.
                if (NetworkManager.isWifiConnected(mContext) || networkManager.canPlayOnline(mContext)) {
                    playMHz();
                } else if (NetworkManager.isMobileConnected(mContext) && !networkManager.canPlayOnline(mContext)) {
                    NetworkOpenTipDialog networkOpenTipDialog = new NetworkOpenTipDialog();
                    networkOpenTipDialog.showOpenMobileNetDialog(mContext, false).setOnDialogResultListener(new NetworkOpenTipDialog.OnDialogResultListener() {
                        @Override
                        public void onOkClicked() {
                            playMHz();
                        }
                    });
                } else if (!NetworkManager.isConnected(mContext)) {
                    Toaster.show(mContext.getString(R.string.check_net_work));
                }
            }
            // Runs right after the click, before any dialog answer, so it shows the state at click
            // time.
            updateChannelPlayingState();
        } else {
            String id = item.getId();
            if (!TextUtils.isEmpty(id)) {
                boolean isFollowedArtists = false;
                // Opens the artist page with the followed flag false and 2 passed as is.
                UIUtils.startArtistActivity((Activity) mContext, isFollowedArtists, id, 2);
            }
        }
    }

    /**
     * False when no channel is loaded; otherwise compares the related channel's id with the
     * playing playlist id.
     */
    private boolean isCurrentChannelPlaying() {
        if (relatedChannel == null) {
            return false;
        } else {
            return relatedChannel.getId() == ServiceUtils.getPlayListId();
        }
    }

    /**
     * The event is logged even when no channel is loaded. The Channel is built from the related
     * channel's id, name, intro and cover, and switchToChannel gets false and the activity
     * listener.
     */
    private void playMHz() {
        StaticsUtils.recordEvent(mContext, "ArtistPageMHzPlayed");
        if (relatedChannel != null) {
            Channels.Channel channel = new Channels.Channel();
            channel.id = relatedChannel.getId();
            channel.name = relatedChannel.getName();
            channel.intro = relatedChannel.getIntro();
            channel.cover = relatedChannel.getCover();
            FMApp.getFMApp().getPlaybackListManager().switchToChannel(false, channel, activityListener);
        }
    }

    /**
     * Does nothing until setData has stored a channel; otherwise the view marks its play state by
     * the channel id.
     */
    public void updateChannelPlayingState() {
        if (relatedChannel == null) {
            return;
        }
        ((ArtistSimilarView) mView).updatePlayState(relatedChannel.getId());
    }

}
