/*
 * Shows the playing channel's header above a ChannelPresenter view and drives the channel menu.
 * The header row starts fully transparent and fades in as the sliding panel moves. The more button
 * opens a MenuDialog for the current channel with add, album, artist, single-song and share
 * entries, each leading to an activity or dialog. The fragment registers on FMBus when its view is
 * built and unregisters in onDestroy. Channel mode events from its own presenter's view show or
 * hide the type and more buttons.
 */
package com.talderex.radio.newview.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.Singer;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.apimodel.song.Release;
import com.talderex.radio.component.dialog.MenuDialog;
import com.talderex.radio.model.ShareData;
import com.talderex.radio.newdb.Converter;
import com.talderex.radio.newview.presenter.ChannelPresenter;
import com.talderex.radio.newview.utils.ChannelSongManager;
import com.talderex.radio.newview.utils.TextFontsUtils;
import com.talderex.radio.newview.view.ShareDialog;
import com.talderex.radio.ui.PlayActivityListener;
import com.talderex.radio.ui.fragment.artist.ArtistChooseDialog;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.Toaster;
import com.talderex.radio.utils.UIUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ChannelPlayerFragment extends Fragment implements View.OnClickListener {

    /**
     * Multiplier from panel slide offset to header alpha. With 6, the computed alpha reaches 1
     * once the panel has moved one sixth of the way.
     */
    private static final int ALPHA_RATE = 6;

    private LinearLayout llRootContainer;
    private RelativeLayout rlContainer;
    private TextView tvChannel;
    private ImageView ivType;
    private ImageView ivMore;

    private ChannelPresenter channelPresenter;

    public static ChannelPlayerFragment newInstance() {
        Bundle args = new Bundle();
        ChannelPlayerFragment fragment = new ChannelPlayerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View itemView = inflater.inflate(R.layout.fragment_channel_player, container, false);
        llRootContainer = (LinearLayout) itemView.findViewById(R.id.llRootContainer);
        rlContainer = (RelativeLayout) itemView.findViewById(R.id.rl_container);
        tvChannel = (TextView) itemView.findViewById(R.id.tv_channel);
        tvChannel.setTypeface(TextFontsUtils.getFontBold());
        ivType = (ImageView) itemView.findViewById(R.id.iv_channel_type);
        ivMore = (ImageView) itemView.findViewById(R.id.iv_channel_more);
        channelPresenter = new ChannelPresenter(getContext());
        // The presenter receives the parent container given to onCreateView, which may be null.
        channelPresenter.setContainer(container);
        rlContainer.addView(channelPresenter.getView(),new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        FragmentActivity activity = getActivity();
        if (activity instanceof PlayActivityListener) {
            channelPresenter.setActivityListener((PlayActivityListener) activity);
        }
        // The header starts invisible, and onPanelSlide raises its alpha as the panel opens.
        llRootContainer.setAlpha(0);
        setOnClick();
        FMBus.getInstance().register(this);
        return itemView;
    }

    private void setOnClick() {
        // The root row also uses this fragment as its listener, but onClick has no case for its
        // id, so its taps cause no action.
        llRootContainer.setOnClickListener(this);
        ivType.setOnClickListener(this);
        ivMore.setOnClickListener(this);
    }

    /**
     * Slide offset 0.1 gives alpha 0.6, and 0.5 gives 3.0, so past one sixth the value passed is
     * above 1. Calls that arrive before the view exists are ignored.
     */
    public void onPanelSlide(View panel, float slideOffset) {
        if (llRootContainer == null) {
            return;
        }
        llRootContainer.setAlpha(slideOffset * ALPHA_RATE);
    }

    // 展示频道菜单
    private void showChannelMenu() {
        // The menu reflects whichever channel is playing at the moment of the tap, and with
        // nothing playing no dialog is shown.
        final Songs.Song channel = ChannelSongManager.getInstance().getPlayingChannel();
        if (channel == null) {
            return;
        }

        MenuDialog dialog = new MenuDialog(getContext(), getMenuIds(channel));
        dialog.setOnMenuItemClicked(new MenuDialog.OnMenuItemClicked() {
            @Override
            public void clicked(int itemId) {
                // Ids come from getMenuIds: 2 shares, 7 opens the artist flow, 11 opens the album,
                // 15 opens the batch add screen and 8 opens the single-song page. Any other id
                // only closes the dialog.
                switch (itemId) {
                    case 2:
                        shareSong(channel);
                        break;
                    case 7:
                        seeArtistDetail(channel);
                        break;
                    case 11:
                        Release release = channel.release;
                        if (release != null) {
                            String id = release.id;
                            String ssid = release.ssid;
                            // Both ids are checked again here although the album entry is only
                            // listed when both are non-empty. The trailing 4 is passed to UIUtils
                            // as is.
                            if (id != null && !id.isEmpty() && ssid != null && !ssid.isEmpty()) {
                                UIUtils.startAlbumActivity(getActivity(), id, ssid, 4);
                            }
                        }
                        break;
                    case 15:
                        addSongs(channel);
                        break;
                    case 8:
                        UIUtils.startSingleSongActivity(getActivity(), channel.sid, channel.ssid,
                                2);
                        break;
                }
                // The dialog is dismissed after every choice, including ids with no case.
                dialog.dismissWithAnimation();
            }
        });
        dialog.show();
    }

    /**
     * Builds ids in display order: 15, then 11 only when the release has a non-empty id and ssid,
     * then 7, 8 and 2. A song without album data gets four entries and a log line naming its
     * title.
     */
    private List<Integer> getMenuIds(Songs.Song song) {
        List<Integer> ids = new ArrayList<Integer>();
        ids.add(15);

        if (song.release != null
                && song.release.id != null && !song.release.id.isEmpty()
                && song.release.ssid != null && !song.release.ssid.isEmpty()) {
            ids.add(11);
        } else {
            LogUtils.e("*****", "*************album empty:" + song.title);
        }

        ids.add(7);
        ids.add(8);
        ids.add(2);

        return ids;
    }

    /**
     * Tries three sources in turn: the cached singers list, getSingersFromJson, then parsing
     * singerJson with the app's Gson. A successful parse is cached back onto the song. If all
     * three fail, a failure toast is shown, and a null channel does nothing.
     */
    protected void seeArtistDetail(Songs.Song channel) {
        if (channel != null) {
            List<Singer> singers = channel.singers;
            if (singers == null) {
                singers = channel.getSingersFromJson();
            }
            if (singers != null) {
                chooseArtist(singers);
            } else {
                String singerJson = channel.singerJson;
                if (!TextUtils.isEmpty(singerJson)) {
                    singers = FMApp.getFMApp().getGson().fromJson(
                            singerJson, new TypeToken<List<Singer>>() {
                            }.getType());
                    if (singers != null) {
                        channel.singers = singers;
                        chooseArtist(singers);
                    } else {
                        Toaster.show("艺术家信息获取失败");
                    }
                } else {
                    Toaster.show("艺术家信息获取失败");
                }
            }
        }
    }

    /**
     * A single singer opens at once. Any other count, including an empty list, shows a chooser of
     * the singers converted to similar-artist items, and a pick opens that artist and closes the
     * chooser.
     */
    protected void chooseArtist(final List<Singer> singers) {
        if (singers.size() == 1) {
            seeArtist(0, singers);
        } else {
            final ArtistChooseDialog artistChooseDialog = new ArtistChooseDialog(getContext(),
                    Converter.convertSingerToSimilarArtists(singers));
            artistChooseDialog.setOnItemClicked(new ArtistChooseDialog.OnItemClicked() {
                @Override
                public void onClick(int position) {
                    seeArtist(position, singers);
                    artistChooseDialog.dismiss();
                }
            });
            artistChooseDialog.show();
        }
    }

    /**
     * A null entry or one with an empty id is skipped without feedback.
     */
    protected void seeArtist(int position, List<Singer> singers) {
        Singer artist = singers.get(position);
        if (artist != null) {
            String artistId = artist.id;
            if (artistId != null && !artistId.isEmpty()) {
                UIUtils.startArtistActivity(getActivity(), false
                        , artistId, 4);
            }
        }
    }

    protected void shareSong(Songs.Song channel) {
        ShareDialog dialog = new ShareDialog(getActivity(), getShareSongData(channel), 3);
        dialog.show();
    }

    /**
     * Copies the ids, cover url, artist, title and url straight from the song with no checks, so
     * empty fields reach the share dialog as they are.
     */
    protected ShareData getShareSongData(Songs.Song channel) {
        ShareData shareData = new ShareData();
        shareData.sid = channel.sid;
        shareData.ssid = channel.ssid;

        shareData.trackCoverUrl = channel.pictureUrl();

        shareData.artistName = channel.artist;
        shareData.trackName = channel.title;
        shareData.trackUrl = channel.url;

        return shareData;
    }

    // 频道里点添加到
    private void addSongs(Songs.Song channel) {
        // Capacity 1 because exactly one song id is sent to the batch add screen.
        ArrayList<String> songIds = new ArrayList<>(1);
        songIds.add(channel.sid);
        UIUtils.startBatchOperateAddActivity(getContext(), songIds);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_channel_type:
                channelPresenter.updateChannelType();
                break;
            case R.id.iv_channel_more:
                showChannelMenu();
                break;
        }
    }

    public void onEvent(FMBus.BusEvent event) {
        switch (event.eventId) {
            case FMBus.BUS_KEY_CHANNEL_MODE_CHANGED:
                Bundle bundle = event.data;
                int hashCode = bundle.getInt("key_bundle_hash_code");
                // ChannelFragment builds its own ChannelPresenter too, so the event carries the
                // identity hash of the channel view that changed, and events for any other view
                // are ignored.
                if (System.identityHashCode(channelPresenter.getChannelView()) != hashCode) {
                    return;
                }
                int type = bundle.getInt("type");
                // Type 1 hides both buttons, and every other type shows them.
                int visibility = (type == 1 ? View.GONE : View.VISIBLE);
                ivType.setVisibility(visibility);
                ivMore.setVisibility(visibility);
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreateView.
        FMBus.getInstance().unregister(this);
    }
}
