/*
 * Binds song rows for a playlist screen on top of BaseSongListAdapter, which supplies data,
 * checkedItem, selectColor and the programme fields. producerItemView fills a whole row from the
 * song and its view type. producePartItemView refreshes only the playing indicator and the
 * highlight. The more button opens a MenuDialog whose entries come from getMenuIds and whose
 * clicks showMenu dispatches by id. The dialog is dismissed after each click except one blocked
 * for lack of a login.
 */
package com.talderex.radio.ui.programme;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.apimodel.song.Release;
import com.talderex.radio.component.dialog.MenuDialog;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newview.utils.QQMusicUtil;
import com.talderex.radio.newview.utils.SongListPlayManager;
import com.talderex.radio.newview.view.CustomToasts;
import com.talderex.radio.utils.GuideDialogUtils;
import com.talderex.radio.utils.ImageUtils;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class SharedSongListAdapter extends BaseSongListAdapter {

    private static final int TRANSITION_X = 25;
    private int lastAnimateItem;
    private boolean isAnimating;

    public SharedSongListAdapter(Context context, int programmeId, int programmeType) {
        super(context, programmeId, programmeType);
    }

    @Override
    protected RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.red_heart_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void producerItemView(RecyclerView.ViewHolder holder, final int pos) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Songs.Song song = data.get(pos);
        // View type 0 is a normal row, 1 a row with full content shown dimmed, and 2 a row
        // carrying only an alert message with no more button.
        int viewType = getRealItemViewType(pos);

        switch (viewType) {
            case 0:
            case 1:
                viewHolder.tvSongTitle.setText(song.title);
                viewHolder.tvArtist.setText(song.artist);
                updateView(pos, viewHolder);
                viewHolder.ivMore.setVisibility(View.VISIBLE);
                viewHolder.ivMore.setEnabled(true);
                updateHeartState(viewHolder, song.like);

                // The download badge needs both the song marked offline (offline == 1) and
                // canShowDownloadIndicator from the base class.
                if (song.offline == 1 && canShowDownloadIndicator()) {
                    viewHolder.rlDownloadIndicator.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.rlDownloadIndicator.setVisibility(View.GONE);
                }

                boolean isQQMusic = QQMusicUtil.isQQMusic(song);
                viewHolder.ivQQMusicLogo.setVisibility(isQQMusic ? View.VISIBLE : View.GONE);
                break;
            case 2:
                viewHolder.tvSongTitle.setText(song.alertMessage);
                viewHolder.ivMore.setVisibility(View.GONE);
                break;
        }

        // Any non-zero view type dims the title, artist, heart and cover to 40% alpha and disables
        // the text views.
        if (viewType != 0) {
            viewHolder.tvSongTitle.setEnabled(false);
            viewHolder.tvSongTitle.setAlpha(0.4f);
            if (viewHolder.tvArtist != null) {
                viewHolder.tvArtist.setEnabled(false);
                viewHolder.tvArtist.setAlpha(0.4f);
            }
            viewHolder.ivRedHeartLogo.setAlpha(0.4f);
            viewHolder.ivCover.setAlpha(0.4f);
        }

        String picture = song.pictureUrl();
        // A null or empty picture URL sets the default cover directly instead of handing it to
        // ImageUtils.
        if (picture != null && !picture.isEmpty()) {
            ImageUtils.displayImage(context, picture, viewHolder.ivCover, R.drawable.ic_default_cover);
        } else {
            viewHolder.ivCover.setImageResource(R.drawable.ic_default_cover);
        }

        // The position is stored as the view's tag, and the click handler parses that tag back
        // rather than using the captured pos.
        viewHolder.ivMore.setTag(pos);
        viewHolder.ivMore.setImageResource(R.drawable.ic_more_for_song_list_item);
        viewHolder.ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAlbum()) {
                    StaticsUtils.recordEvent(context, "AlbumPageSongExpand");
                }
                int pos = Integer.parseInt(v.getTag().toString());
                showMenu(pos);
            }
        });
    }

    @Override
    protected void producePartItemView(RecyclerView.ViewHolder holder, final int pos) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // Used for partial rebinds, this touches only the indicator and background and leaves the
        // text and cover as they are.
        updateView(pos, viewHolder);
    }


    /**
     * Each menu id from getMenuIds maps to one action. Ids 0 and 1 both toggle the heart, 2
     * shares, 3 deletes the download, and 4 downloads after a network check. Id 5 removes the song
     * from a shared list, 7 opens the artist, 8 opens the song page, 11 opens the album, 14 queues
     * the song to play next, and 15 opens the add-to-list screen.
     */
    private void showMenu(int pos) {
        final OfflineSong song = data.get(pos);
        final MenuDialog menuDialog = new MenuDialog(context, getMenuIds(song));
        menuDialog.setOnMenuItemClicked(new MenuDialog.OnMenuItemClicked() {
            @Override
            public void clicked(int which) {
                switch (which) {
                    case 0:
                    case 1:
                        redHeartMenuClick(pos);
                        break;
                    case 2:
                        shareSong(song);
                        break;
                    case 3:
                        FMApp.getFMApp().getDownloaderManagerNew().deleteSong(song);
                        break;
                    case 4:
                        checkNetworkThenOfflineSong(song);
                        break;
                    case 5:
                        // Removal needs a logged-in account; without one, a login dialog is shown
                        // and the return skips dismissing the menu.
                        if (!FMApp.getFMApp().getAccountManager().isLogin()) {
                            GuideDialogUtils.showLoginDialog(context, 0, false, null);
                            return;
                        }
                        // The removal itself is left to onSongRemoveListener, and it only happens
                        // when the list is of the shared type.
                        if (programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE
                                && onSongRemoveListener != null) {
                            onSongRemoveListener.onSongRemove(pos);
                        }
                        break;
                    case 7:
                        seeArtistDetail(song);
                        break;
                    case 8:
                        if (isOfflineSongList(programmeType)) {
                            StaticsUtils.recordEvent(context, "OfflinePlaylistEnteredSongPage");
                        } else {
                            StaticsUtils.recordEvent(context, "PlaylistEnteredSongPage");

                        }
                        // context must be an Activity for this cast, as it must be for the album
                        // page below.
                        UIUtils.startSingleSongActivity((Activity) context, song.sid, song.ssid, 2);
                        break;
                    case 11:
                        if (isRedHeart()) {
                            StaticsUtils.recordEvent(context, "RedheartlistEnteredAlbumPage");
                        } else if (isSongList()) {
                            StaticsUtils.recordEvent(context, "PlaylistEnteredAlbumPage");
                        }
                        Release release = song.release;
                        // This is the same release check that getMenuIds uses to decide whether to
                        // offer id 11.
                        if (release != null && release.id != null && !release.id.isEmpty()
                                && release.ssid != null && !release.ssid.isEmpty()) {
                            UIUtils.startAlbumActivity((Activity) context, release.id, release.ssid, -1);
                        }
                        break;
                    case 14:
                        SongListPlayManager.getInstance().addSongBack(song, context, programmeType);
                        CustomToasts.MakeText(getContext(), R.string.str_song_add_to_list_next).show();
                        break;
                    case 15:
                        addSongs(song);
                        break;
                }
                menuDialog.dismissWithAnimation();
            }
        });
        menuDialog.show();
    }

    private void addSongs(Songs.Song data) {
        // The batch add screen takes a list of sids, so the single song is wrapped in a
        // one-element list.
        ArrayList<String> sids = new ArrayList<>(1);
        sids.add(data.sid);
        UIUtils.startBatchOperateAddActivity(context, sids);
    }

    /**
     * Example: a liked song with status 0 in a shared list yields [1, 2, 5, 4, 8, 7], plus 11 when
     * its release id and ssid are both non-empty.
     */
    private List<Integer> getMenuIds(OfflineSong song) {
        List<Integer> menuIds = new ArrayList<>();

        // Exactly one of 0 (not liked) or 1 (liked) starts the list, and the click handler treats
        // both as the heart toggle.
        if (song.like == 0) {
            menuIds.add(0);
        } else {
            menuIds.add(1);
        }

        // Red-heart lists, online or offline, always add 15, and they add 14 only when
        // QQMusicUtil.isShowQQMusicDialog is false for the song.
        if (programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_RED_HEART || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_RED_HEART_OFFLINE) {
            if (!QQMusicUtil.isShowQQMusicDialog(song)) {
                menuIds.add(14);
            }
            menuIds.add(15);
        }

        // Sharing (id 2) needs status 0 and the same dialog check to be false.
        if (song.status == 0 && !QQMusicUtil.isShowQQMusicDialog(song)) {
            menuIds.add(2);
        }
        if (programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE) {
            menuIds.add(5);
        }
        menuIds.add(4);
        menuIds.add(8);
        menuIds.add(7);

        // hide the album entry when the song has no release info
        if (song.release != null && song.release.id != null && !song.release.id.isEmpty()
                && song.release.ssid != null && !song.release.ssid.isEmpty()) {
            menuIds.add(11);
        } else {
            LogUtils.e("*****", "*************album empty:" + song.title);
        }

        return menuIds;
    }

    private void updateHeartState(ViewHolder viewHolder, int like) {
        // A like value of 0 hides the heart; any other value shows it.
        if (like == 0) {
            viewHolder.ivRedHeartLogo.setVisibility(View.GONE);
        } else {
            viewHolder.ivRedHeartLogo.setVisibility(View.VISIBLE);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout llContainer;

        private RelativeLayout rlDownloadIndicator;

        private ImageView ivCover;
        private TextView tvSongTitle;
        private TextView tvArtist;
        private GifImageView indicator;
        private ImageView ivRedHeartLogo;
        private TextView tvComment;
        private ImageView ivMore;
        private ImageView ivQQMusicLogo;
        private ImageView ivArrow;
        private TextView tvArrowTip;

        public ViewHolder(View view) {
            super(view);
            llContainer = view.findViewById(R.id.ll_container);
            rlDownloadIndicator = view.findViewById(R.id.rlDownloadIndicator);
            ivCover = view.findViewById(R.id.ivCover);
            tvSongTitle = view.findViewById(R.id.tvSongTitle);
            tvArtist = view.findViewById(R.id.tvArtist);
            indicator = view.findViewById(R.id.giv_state);
            ivRedHeartLogo = view.findViewById(R.id.ivRedHeartLogo);
            tvComment = view.findViewById(R.id.tvComment);
            ivMore = view.findViewById(R.id.ivMore);
            ivQQMusicLogo = view.findViewById(R.id.ivQQMusicLogo);
        }
    }

    private void updateView(int pos, ViewHolder viewHolder) {
        // checkedItem marks the playing row, which gets the indicator and the selectColor
        // background.
        if (pos == checkedItem) {
            viewHolder.indicator.setVisibility(View.VISIBLE);
            // Color.parseColor throws on a null or malformed selectColor, and any such failure
            // leaves the row background transparent.
            try {
                viewHolder.llContainer.setBackgroundColor(Color.parseColor(selectColor));
            } catch (Exception e) {
                viewHolder.llContainer.setBackgroundResource(R.color.transparent);
            }
            Drawable drawable = viewHolder.indicator.getDrawable();
            // Only a GifDrawable can be started or stopped, so any other drawable ends the update
            // here with the indicator still visible.
            if (!(drawable instanceof GifDrawable)) return;
            // The animation follows the playback state at bind time; it runs while playing and
            // stops otherwise.
            if (ServiceUtils.isPlaying()) {
                ((GifDrawable) drawable).start();
            } else {
                ((GifDrawable) drawable).stop();
            }
        } else {
            // Every other row hides the indicator and goes back to white, which clears a highlight
            // left on a recycled holder.
            viewHolder.indicator.setVisibility(View.GONE);
            viewHolder.llContainer.setBackgroundColor(context.getResources().getColor(R.color.bg_white));
        }
    }
}
