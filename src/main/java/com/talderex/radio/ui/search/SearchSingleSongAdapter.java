/*
 * Binds a list of OfflineSong items to search result rows and drives each row's overflow menu.
 * getView inflates or reuses a row through a ViewHolder, fills in cover, title, artist and badges,
 * and styles the row by getItemViewType. Status 0 rows are normal and open the menu, while other
 * rows are dimmed. showMenu builds the menu from getMenuIds and sends the chosen id to sharing,
 * deleting, navigation, queueing or red heart toggling. Red heart changes write to the adapter's
 * own item, and notifyDataSetChanged then redraws the rows. Navigation casts the context to
 * Activity, so the adapter must be built with one.
 */
package com.talderex.radio.ui.search;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.Singer;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.apimodel.song.Release;
import com.talderex.radio.component.dialog.MenuDialog;
import com.talderex.radio.mediaplayer.ActionLogManager;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.model.ShareData;
import com.talderex.radio.newdb.Converter;
import com.talderex.radio.newdb.cache.SongCacheHelper;
import com.talderex.radio.newview.utils.QQMusicUtil;
import com.talderex.radio.newview.utils.SongListPlayManager;
import com.talderex.radio.newview.view.CustomToasts;
import com.talderex.radio.newview.view.ShareDialog;
import com.talderex.radio.ui.ArrayAdapterCompact;
import com.talderex.radio.ui.fragment.artist.ArtistChooseDialog;
import com.talderex.radio.ui.fragment.main.redheart.RedHeartAddRemoveUtil;
import com.talderex.radio.ui.fragment.main.redheart.RedHeartIdUtils;
import com.talderex.radio.utils.GuideDialogUtils;
import com.talderex.radio.utils.ImageUtils;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchSingleSongAdapter extends ArrayAdapterCompact<OfflineSong> {

    private LayoutInflater inflater;

    private ActionLogManager actionLogManager;
    /**
     * Holds the position stored by setCheckedItem and starts at 0.
     */
    private int checkedItem;
    private Context context;

    /**
     * These are the values getItemViewType returns: status 0 maps to NORMAL, and any other status
     * maps to OFFLINE.
     */
    public static final int SONG_TYPE_NORMAL = 0;
    public static final int SONG_TYPE_OFFLINE = 1;

    public SearchSingleSongAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        actionLogManager = ActionLogManager.getInstance();
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View v = convertView;
        // A null convertView means there is no row to recycle, so one is inflated and its child
        // views are cached in a ViewHolder kept as the tag; otherwise the cached holder is reused.
        if (v == null) {
            holder = new ViewHolder();
            v = inflater.inflate(R.layout.item_search_single_song, parent, false);
            holder.ivCover = (ImageView) v.findViewById(R.id.iv_cover);
            holder.tvSongTitle = (TextView) v.findViewById(R.id.tv_song_title);
            holder.tvArtist = (TextView) v.findViewById(R.id.tv_artist);
            holder.ivRedHeartLogo = (ImageView) v.findViewById(R.id.iv_red_heart_logo);
            holder.ivMore = (ImageView) v.findViewById(R.id.iv_more);
            holder.ivQQmusicLogo = (ImageView) v.findViewById(R.id.ivQQMusicLogo);
            holder.ivDownloadState = (ImageView) v.findViewById(R.id.ivDownloadState);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        OfflineSong song = getItem(position);

        String cover_url = song.pictureUrl();
        // An empty or null URL clears the image so a recycled row does not keep the previous
        // song's cover.
        if (!TextUtils.isEmpty(cover_url)) {
            ImageUtils.displayImage(cover_url, holder.ivCover, false, false);
        } else {
            holder.ivCover.setImageDrawable(null);
        }
        int like = song.like;
        updateHeartState(holder, like);
        holder.tvSongTitle.setText(song.title);
        holder.tvArtist.setText(song.artist);
        holder.ivQQmusicLogo.setVisibility(QQMusicUtil.isQQMusic(song) ? View.VISIBLE : View.GONE);
        // INVISIBLE keeps the icon's space, so the row layout stays the same whether or not the
        // song is downloaded (offline == 1).
        holder.ivDownloadState.setVisibility(song.offline == 1 ? View.VISIBLE : View.INVISIBLE);
        switch (getItemViewType(position)) {
            case SONG_TYPE_NORMAL:
                // 正常的样式
                holder.ivMore.setClickable(true);
                // The alphas are reset to 1 because a reused view may come from a dimmed row.
                holder.ivCover.setAlpha(1f);
                holder.tvSongTitle.setAlpha(1f);
                holder.tvArtist.setAlpha(1f);
                holder.ivMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener captures position; at click time it checks that item's type
                        // again and does nothing unless the item is still normal.
                        if (getItemViewType(position) != SONG_TYPE_NORMAL) {
                            return;
                        }
                        showMenu(position);
                    }
                });
                break;
            case SONG_TYPE_OFFLINE:
                // Only clickability is turned off here, so any listener a recycled view carries
                // from a normal row stays attached; the text and cover are faded to 0.4.
                holder.ivMore.setClickable(false);
                holder.ivCover.setAlpha(0.4f);
                holder.tvSongTitle.setAlpha(0.4f);
                holder.tvArtist.setAlpha(0.4f);
                break;
        }

        return v;
    }

    @Override
    public int getItemViewType(int position) {
        OfflineSong song = getItem(position);
        return song.status == 0 ? SONG_TYPE_NORMAL : SONG_TYPE_OFFLINE;
    }

    /**
     * Refreshes only on a real change, so setting the same position twice triggers no redraw.
     */
    public void setCheckedItem(int position) {
        if (checkedItem != position) {
            checkedItem = position;
            notifyDataSetChanged();
        }
    }

    public int getCheckedItem() {
        return checkedItem;
    }

    private void updateHeartState(ViewHolder holder, int like) {
        // Any nonzero like value shows the heart; only 0 hides it.
        if (like == 0) {
            holder.ivRedHeartLogo.setVisibility(View.GONE);
        } else {
            holder.ivRedHeartLogo.setVisibility(View.VISIBLE);
        }
    }

    private void showMenu(final int position) {
        // Menu actions other than the red heart use this new OfflineSong built from the item. The
        // red heart path works on the adapter's item by position, so its change shows after the
        // redraw.
        final OfflineSong song = new OfflineSong(getItem(position));
        final MenuDialog menuDialog = new MenuDialog(getContext(), getMenuIds(song));
        menuDialog.setOnMenuItemClicked(new MenuDialog.OnMenuItemClicked() {
            @Override
            public void clicked(int menuId) {
                // Ids 0 and 1 both toggle the red heart, and getMenuIds offers only one of them,
                // chosen by the song's like value.
                switch (menuId) {
                    // add / remove red heart
                    case 0:
                    case 1:
                        redHeartMenuClick(position);
                        break;

                    // share
                    case 2:
                        shareSong(song);
                        break;
                    // delete offline song
                    case 3:
                        FMApp.getFMApp().getDownloaderManagerNew().deleteSong(song);
                        break;
                    // see album
                    case 11:
                        Release release = song.release;
                        // Opens the album only when the release has both a non-empty id and ssid,
                        // the same test getMenuIds uses to offer id 11.
                        if (release != null && release.id != null && !release.id.isEmpty() && release.ssid != null && !release.ssid.isEmpty()) {
                            UIUtils.startAlbumActivity((Activity) getContext(), release.id, release.ssid, 5);
                        }
                        break;
                    // see related songs
                    case 8:
                        UIUtils.startSingleSongActivity((Activity) getContext(), song.sid, song.ssid, -1);
                        break;
                    // see artist
                    case 7:
                        seeArtistDetail(song);
                        break;
                    // play next
                    case 14:
                        SongListPlayManager.getInstance().addSongBack(song, context, MediaPlaybackService.PLAYBACKLIST_TYPE_SINGLE_SONG);
                        CustomToasts.MakeText(getContext(),R.string.str_song_add_to_list_next).show();
                        break;
                    // add to playlist
                    case 15:
                        addSongs(song);
                        break;
                    default:
                        break;
                }
                // Runs after every id, including unhandled ones, so any selection closes the
                // dialog.
                menuDialog.dismissWithAnimation();
            }
        });
        menuDialog.show();
    }
    private void addSongs(Songs.Song song) {
        // Wraps the single sid in a list for the batch add screen.
        ArrayList<String> sids = new ArrayList<>(1);
        sids.add(song.sid);

        UIUtils.startBatchOperateAddActivity(context, sids);
    }

    protected void shareSong(Songs.Song song) {
        new ShareDialog(context, getShareSongData(song), 3).show();
    }

    /**
     * Copies the fields sharing needs; trackCoverUrl comes from pictureUrl(), the same source as
     * the row cover.
     */
    protected ShareData getShareSongData(Songs.Song song) {
        ShareData data = new ShareData();
        data.sid = song.sid;
        data.ssid = song.ssid;
        data.trackCoverUrl = song.pictureUrl();
        data.artistName = song.artist;
        data.trackName = song.title;
        data.trackUrl = song.url;
        return data;
    }
    private void seeArtistDetail(Songs.Song song) {
        // A null song or singer list ends here with no screen opened.
        if (song == null || song.singers == null) return;
        final List<Singer> singers = song.singers;
        chooseArtist(singers);
    }
    private void chooseArtist(final List<Singer> singers) {
        // Exactly one singer opens directly. Zero or several go to the choice dialog, which maps
        // the picked position back into the same list.
        if (singers.size() == 1) {
            seeArtist(0, singers);
        } else {
            final ArtistChooseDialog artistChooseDialog = new ArtistChooseDialog(getContext(), Converter.convertSingerToSimilarArtists(singers));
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
    private void seeArtist(int position, List<Singer> singers) {
        Singer artist = singers.get(position);
        // Null singers and blank ids are skipped without feedback.
        if (artist != null) {
            String artistId = artist.id;
            if (artistId != null && !artistId.isEmpty()) {
                UIUtils.startArtistActivity(((Activity) getContext()), false, artistId, 5);
            }

        }
    }

    private void redHeartMenuClick(int position) {
        // A logged-out user gets the login dialog and no state changes.
        if (!FMApp.getFMApp().getAccountManager().isLogin()) {
            GuideDialogUtils.showLoginDialog(getContext(), 0, false, null);
            return;
        }
        Songs.Song track = getItem(position);
        String sid = track.sid;
        // When the song is the one now playing, ServiceUtils.toggleLike is called instead, and the
        // row's like value is not changed here.
        if (sid.equals(ServiceUtils.getTrackId())) {
            ServiceUtils.toggleLike();
        } else if (track.like == 0) { // add red heart
            actionLogManager.sendLikeActionLog(sid, "", -1);
            track.like = 1;
            // The cached copy is updated and added to the red heart store only if the cache holds
            // the song; the adapter item and the like log change even when it does not.
            OfflineSong offlineSong = SongCacheHelper.get(track.sid);
            if (offlineSong != null) {
                offlineSong.like = 1;
                RedHeartAddRemoveUtil.addRedHeart(offlineSong);
                RedHeartIdUtils.appendRedHeartId(sid);
            }
        } else { // remove red heart
            actionLogManager.sendUnLikeActionLog(sid, "", -1);
            track.like = 0;
            RedHeartAddRemoveUtil.removeRedHeart(sid);
            RedHeartIdUtils.removeRedHeartId(sid);
        }
        notifyDataSetChanged();
    }

    /**
     * Example: like 0, isShowQQMusicDialog false and a release with id and ssid gives [0, 14, 2,
     * 15, 4, 8, 7, 11]. Like 1 with no album gives [1, 14, 2, 15, 4, 8, 7].
     */
    private List<Integer> getMenuIds(Songs.Song song) {
        List<Integer> ids = new ArrayList<>();
        if (song.like == 0) {
            ids.add(0);
        } else {
            ids.add(1);
        }
        // Play next and share are offered only when isShowQQMusicDialog returns false.
        if (!QQMusicUtil.isShowQQMusicDialog(song)) {
            ids.add(14);
            ids.add(2);
        }
        ids.add(15);
        ids.add(4);
        ids.add(8);
        ids.add(7);
        if (song.release != null && song.release.id != null && !song.release.id.isEmpty() && song.release.ssid != null && !song.release.ssid.isEmpty()) {
            ids.add(11);
        } else {
            LogUtils.e("*****", "*************album empty:" + song.title);
        }
        return ids;
    }

    /**
     * Caches the row's child views so reuse skips findViewById.
     */
    class ViewHolder {
        private ImageView ivCover;
        private TextView tvSongTitle;
        private TextView tvArtist;
        private ImageView ivRedHeartLogo;
        private ImageView ivMore;
        private ImageView ivQQmusicLogo;
        private ImageView ivDownloadState;
    }
}
