/*
 * Backs a ListView of OfflineSong rows for the app's song lists: liked ("red heart"), shared,
 * offline, album and user-made lists, told apart by programmeType and isUserMake. getView picks
 * one of four layouts from each song's status (0 and 1 are song rows, 2 is a placeholder row
 * showing an alert message, 3 is a flag row with a rotating arrow) and caches the found views in a
 * ViewHolder tagged on a RelativeLayout wrapper. Tapping a row's more button opens a MenuDialog
 * whose item ids come from getMenuIds and are dispatched in showMenu to liking, sharing,
 * downloading, deleting, removal through OnSongRemoveListener, or opening song, album and artist
 * pages. Shared state is checkedItem, which marks the row that shows the play-state GIF, and the
 * top/isTop pair that drives the arrow animation.
 */
package com.talderex.radio.ui.fragment.main.redheart;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.Singer;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.apimodel.song.Release;
import com.talderex.radio.component.dialog.MenuDialog;
import com.talderex.radio.manager.NetworkManager;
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
import com.talderex.radio.utils.GuideDialogUtils;
import com.talderex.radio.utils.ImageUtils;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.OfflineDialogUtil;
import com.talderex.radio.utils.OfflineUtils;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.Toaster;
import com.talderex.radio.utils.UIUtils;
import com.talderex.radio.view.CircleProgressBarView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class RedHeartAdapter extends ArrayAdapterCompact<OfflineSong> {

    private static final int TRANSITION_X = 25;
    /**
     * Sent as a decimal string (sourceId) with each like and unlike action log.
     */
    private int programmeId;
    /**
     * List kind checked against MediaPlaybackService constants; it picks the menu entries, whether
     * comments show, which download path is used and which statistics events are recorded.
     */
    private int programmeType ;
    private ActionLogManager actionLogManager;
    /**
     * Position of the row that shows the play-state GIF; the constructor sets -1, which matches no
     * row, so no GIF shows until setCheckedItem is called.
     */
    private int checkedItem;
    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * Reassigned on every getView call, so it only ever holds the holder of the row bound most
     * recently.
     */
    private ViewHolder viewHolder;
    private boolean isAnimating;
    private int lastAnimateItem;
    /**
     * Read by getMenuIds only after the RED_HEART_OFFLINE, RED_HEART and SHARE branches, so those
     * list types keep their own menus even when this is true.
     */
    private boolean isUserMake = false;
    /**
     * Arrow state the flag row currently shows; getView compares it with top so that the rotation
     * runs once per change of direction and not on every rebind.
     */
    private boolean isTop = false;
    /**
     * Direction requested through changeDirection; it is only applied the next time a flag row is
     * bound.
     */
    private boolean top = false;

    private OnSongRemoveListener onSongRemoveListener;

    public RedHeartAdapter(Context context, int programmeId, int pt, ListView listView) {
        super(context);
        this.context = context;
        this.programmeId = programmeId;
        this.programmeType = pt;
        layoutInflater = LayoutInflater.from(context);
        checkedItem = -1;
        actionLogManager = ActionLogManager.getInstance();
        isOnline = true;
    }

    public void setIsUserMake(boolean isUserMake) {
        this.isUserMake = isUserMake;
    }

    private boolean isOnline;

    /**
     * Redraws the list only when the value really changes.
     */
    public void setIsOnline(boolean isOnline) {
        if (this.isOnline != isOnline) {
            this.isOnline = isOnline;
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RelativeLayout mainLayout = (RelativeLayout) convertView;
        int type = getItemViewType(position);
        // isEnabled returns true for every position, so hasSrc is always true here.
        boolean hasSrc = isEnabled(position);
        if (mainLayout == null) {
            mainLayout = new RelativeLayout(context);
            viewHolder = new ViewHolder();
            View view = null;
            // Each type inflates its own layout and fills only the holder fields that layout has;
            // the other fields stay null, which is why later steps check the type or test for
            // null.
            if (type == 0 || type == 1) {
                view = layoutInflater.inflate(R.layout.red_heart_item, parent, false);
                viewHolder.rlDownloadIndicator =  view.findViewById(R.id.rlDownloadIndicator);
                viewHolder.circleProgressBar = view
                        .findViewById(R.id.circleProgressBar);
                viewHolder.ivDownloadState = view
                        .findViewById(R.id.ivDownloadState);
                viewHolder.ivCover = view.findViewById(R.id.ivCover);
                viewHolder.tvSongTitle = view.findViewById(R.id.tvSongTitle);
                viewHolder.tvArtist = view.findViewById(R.id.tvArtist);
                viewHolder.givState = view.findViewById(R.id.giv_state);
                viewHolder.ivRedHeartLogo = view.findViewById(R.id.ivRedHeartLogo);
                viewHolder.ivQQMusicLogo = view.findViewById(R.id.ivQQMusicLogo);
                viewHolder.tvComment = view.findViewById(R.id.tvComment);
                viewHolder.ivMore = view.findViewById(R.id.ivMore);
            }  else if (type == 2) {
                view = layoutInflater.inflate(R.layout.red_heart_item_put_off, parent, false);
                viewHolder.tvSongTitle = view.findViewById(R.id.tvSongTitle);
                viewHolder.tvComment = view.findViewById(R.id.tvComment);
                viewHolder.ivMore = view.findViewById(R.id.ivMore);
            } else if (type == 3) {
                view = layoutInflater.inflate(R.layout.red_heart_item_put_off_flag, parent, false);
                viewHolder.tvArrowTip = view.findViewById(R.id.tvArrowTip);
                viewHolder.ivArrow = view.findViewById(R.id.ivArrow);
            }
            mainLayout.addView(view);
            mainLayout.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) mainLayout.getTag();
        }
        OfflineSong songItem = getItem(position);
        if (type == 0 || type == 1) {
            viewHolder.tvSongTitle.setText(songItem.title);
            viewHolder.tvArtist.setText(songItem.artist);
            updateView(position, viewHolder);
            viewHolder.ivMore.setVisibility(View.VISIBLE);
            if (hasSrc) {
                viewHolder.ivMore.setEnabled(true);
            } else {
                viewHolder.ivMore.setEnabled(false);
            }
            // Shown only when the comment is non-empty and canShowComment allows it. The GONE
            // branches matter because a recycled row may still show a comment from another song.
            if (songItem.itemInfo != null && songItem.itemInfo.comment != null && !songItem.itemInfo.comment.isEmpty()) {
                if (canShowComment()) {
                    viewHolder.tvComment.setText(songItem.itemInfo.comment);
                    viewHolder.tvComment.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tvComment.setVisibility(View.GONE);
                }
            } else {
                viewHolder.tvComment.setVisibility(View.GONE);
            }
            updateHeartState(viewHolder, songItem.like);
            // Offline flag 1 means the song is downloaded. canShowDownloadIndicator is always
            // true, so only this flag decides.
            if (songItem.offline == 1 && canShowDownloadIndicator()) {// 有下载图标
                viewHolder.rlDownloadIndicator.setVisibility(View.VISIBLE);
            } else {// 无
                viewHolder.rlDownloadIndicator.setVisibility(View.GONE);
            }
            // An empty or missing URL falls back to the default cover, so a recycled row never
            // keeps the previous song's image.
            String pictureUrl = songItem.pictureUrl();
            if (pictureUrl != null && !pictureUrl.isEmpty()) {
                ImageUtils.displayImage(context, pictureUrl, viewHolder.ivCover, R.drawable.ic_default_cover);
            } else {
                viewHolder.ivCover.setImageResource(R.drawable.ic_default_cover);
            }
            boolean isQqMusic = QQMusicUtil.isQQMusic(songItem);
            viewHolder.ivQQMusicLogo.setVisibility(isQqMusic ? View.VISIBLE : View.GONE);
        } else if (type == 2) {
            // Placeholder rows show the song's alertMessage in the title slot and hide the more
            // button. They show the comment without the canShowComment check.
            viewHolder.tvSongTitle.setText(songItem.alertMessage);
            viewHolder.ivMore.setVisibility(View.GONE);
            if (songItem.itemInfo != null && songItem.itemInfo.comment != null && !songItem.itemInfo.comment.isEmpty()) {
                viewHolder.tvComment.setText(songItem.itemInfo.comment);
                viewHolder.tvComment.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvComment.setVisibility(View.GONE);
            }
        }

        // Type 0 rows are drawn at full opacity and enabled by hasSrc; types 1 and 2 are disabled
        // and dimmed to 0.4. Type 2 has no cover or artist view, hence the null checks.
        if (type == 0) {
            viewHolder.tvSongTitle.setEnabled(hasSrc);
            viewHolder.tvArtist.setEnabled(hasSrc);
            viewHolder.ivCover.setAlpha(1.0f);
            viewHolder.tvSongTitle.setAlpha(1.0f);
            viewHolder.tvArtist.setAlpha(1.0f);
        } else if (type == 1 || type == 2) {
            viewHolder.tvSongTitle.setEnabled(false);
            if (viewHolder.ivCover != null) {
                viewHolder.ivCover.setAlpha(0.4f);
            }
            viewHolder.tvSongTitle.setAlpha(0.4f);
            if (viewHolder.tvArtist != null) {
                viewHolder.tvArtist.setEnabled(false);
                viewHolder.tvArtist.setAlpha(0.4f);
            }
        }
        // The position is stored as the view's tag and parsed back in the click handler, so the
        // listener always acts on the row's current position after recycling. Flag rows (type 3)
        // get no menu.
        if (type == 0 || type == 1 || type == 2) {
            viewHolder.ivMore.setTag(position);
            viewHolder.ivMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isAlbum()) {
                        StaticsUtils.recordEvent(context,"AlbumPageSongExpand");
                    }
                    showMenu(Integer.parseInt(v.getTag().toString()));
                }

            });
        }
        // Only the type 3 holder has ivArrow. Example: after changeDirection(true), the next bind
        // sees top true and isTop false, rotates the arrow 0 to 180 degrees over 500 ms, hides the
        // tip and sets isTop, so later binds do nothing until changeDirection(false) reverses it.
        if (viewHolder.ivArrow != null) {
            if (top && !isTop) {
                isTop = true;
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(viewHolder.ivArrow, "rotationX", 0.0F, 180.0F);
                objectAnimator.setDuration(500).start();
                viewHolder.tvArrowTip.setVisibility(View.INVISIBLE);
            } else if (!top && isTop) {
                isTop = false;
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(viewHolder.ivArrow, "rotationX", 180.0F, 0.0F);
                objectAnimator.setDuration(500).start();
                viewHolder.tvArrowTip.setVisibility(View.VISIBLE);
            }
        }
        return mainLayout;
    }

    //红心列表和类型 8 的列表不显示歌曲描述
    private boolean canShowComment() {
        // A red heart list is either the online or the offline red heart type; see isRedHeart.
        return !isRedHeart() && programmeType != MediaPlaybackService.PLAYBACKLIST_TYPE_ALL_SONG_OFFLINE;
    }

    private void startOfflineSong(Songs.Song song) {
        OfflineDialogUtil.INSTANCE.checkCopyRight((Activity) context, () -> {
            NetworkManager networkManager = FMApp.getFMApp().getNetworkManager();
            if (networkManager.isMobileConnected(context)) {
                Toaster.show(context.getString(R.string.using_mobile_network_download));
            } else {
                Toaster.show(context.getString(R.string.using_wifi_network_download));
            }
            if (isRedHeart()) {
                List<OfflineSong> songs = new ArrayList<>();
                OfflineSong newItem = new OfflineSong(song);
                newItem.songType = SongCacheHelper.IS_PROGRAMME_SONG;
                songs.add(newItem);
                OfflineRedHeartUtil.offlineRedHeartSongs(songs);
            } else {
                FMApp.getFMApp().getDownloaderManagerNew().addDQSong(song);
            }
        });
    }

    private void showMenu(final int position) {
        // Menu ids and the switch below must stay in step: every id that getMenuIds can add needs
        // a case here. The dialog is dismissed after any click, even one that no case matches.
        final OfflineSong song = getItem(position);
        final MenuDialog menuDialog = new MenuDialog(context, getMenuIds(song));
        menuDialog
                .setOnMenuItemClicked(new MenuDialog.OnMenuItemClicked() {

                    @Override
                    public void clicked(int menuId) {
                        switch (menuId) {
                            // Cases 0 (like) and 1 (unlike) both call the same method, which reads
                            // song.like itself to decide which way to toggle.
                            case 0: {//切换喜欢状态：红心逻辑
                                redHeartMenuClick(position);
                            }
                            break;
                            case 1:{
                                redHeartMenuClick(position);
                            }
                            break;

                            case 2: {//分享
                                shareSong(song);
                            }
                            break;
                            case 5: {
                                // Removal is left to the listener. Without one set, the menu entry
                                // closes the dialog and does nothing.
                                if (onSongRemoveListener != null) {
                                    onSongRemoveListener.onSongRemove(position);
                                }

                            }
                            break;
                            case 4:
                                // When checkAvailableOffline returns true, the download starts at
                                // once. The lambda passed in lets the helper start it later from
                                // its own flow.
                                if (OfflineUtils.checkAvailableOffline(song, getContext(), () -> {
                                    startOfflineSong(song);
                                })) {
                                    startOfflineSong(song);
                                }

                                break;
                            case 3:
                                FMApp.getFMApp().getDownloaderManagerNew().deleteSong(song);
                                break;
                            case 7:
                                seeArtistDetail(song);
                                break;
                            case 15:
                                addSongs(song);
                                break;
                            case 14:
                                SongListPlayManager.getInstance().addSongBack(song, context, programmeType);
                                CustomToasts.MakeText(getContext(), R.string.str_song_add_to_list_next).show();
                                break;
                            case 11:
                                if (isRedHeart()) {
                                    StaticsUtils.recordEvent(context, "RedheartlistEnteredAlbumPage");
                                } else if (isSongList()) {
                                    StaticsUtils.recordEvent(context, "PlaylistEnteredAlbumPage");
                                }
                                // Opens the album only when the release id and ssid are both
                                // non-empty, the same test getMenuIds uses before offering id 11.
                                Release release = song.release;
                                if (release != null && release.id != null && !release.id.isEmpty() && release.ssid != null && !release.ssid.isEmpty()) {
                                    UIUtils.startAlbumActivity((Activity) context, release.id, release.ssid, -1);
                                }
                                break;
                            case 8:
                                // isOfflineSongList compares raw list-type numbers, so only the
                                // event name depends on it; the song page opens either way.
                                if (isOfflineSongList(programmeType)) {
                                    StaticsUtils.recordEvent(context, "OfflinePlaylistEnteredSongPage");
                                } else {
                                    StaticsUtils.recordEvent(context, "PlaylistEnteredSongPage");
                                }
                                UIUtils.startSingleSongActivity((Activity) context, song.sid, song.ssid, 2);
                                break;
                        }
                        menuDialog.dismissWithAnimation();
                    }
                });
        menuDialog.show();
    }

    /**
     *
     * 添加到收藏的快捷入口
     * @param song
     */
    private void addSongs(Songs.Song song) {
        ArrayList<String> sids = new ArrayList<>(1);
        sids.add(song.sid);
        UIUtils.startBatchOperateAddActivity(context, sids);
    }

    /**
     * Tries three sources in turn: the singers field, getSingersFromJson, then parsing singerJson
     * with the app's Gson. A successful parse is cached back into song.singers. A toast reports
     * failure, and a null song does nothing.
     */
    private void seeArtistDetail(OfflineSong song) {
        if (song != null) {
            List<Singer> singers = song.singers;
            if (singers == null) {
                singers = song.getSingersFromJson();
            }
            if (singers != null) {
                chooseArtist(singers);
            } else {
                String singerJson = song.singerJson;
                if (!TextUtils.isEmpty(singerJson)) {
                    List<Singer> singers2 = FMApp.getFMApp().getGson().fromJson(singerJson, new TypeToken<List<Singer>>() {
                    }.getType());
                    if (singers2 != null) {
                        song.singers = singers2;
                        chooseArtist(singers2);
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
     * With exactly one singer the artist page opens directly; any other count shows a chooser
     * built from the converted list.
     */
    private void chooseArtist(final List<Singer> singers) {
        if (singers.size() == 1) {
            seeArtist(0, singers);
        } else {
            final ArtistChooseDialog artistChooseDialog = new ArtistChooseDialog(context, Converter.convertSingerToSimilarArtists(singers));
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
     * Opens the artist page only for a non-null singer with a non-empty id.
     */
    private void seeArtist(int position, List<Singer> singers) {
        Singer singer = singers.get(position);
        if (singer != null) {
            String artistId = singer.id;
            if (artistId != null && !artistId.isEmpty()) {
                UIUtils.startArtistActivity((Activity) context, false, artistId, -1);
            }
        }
    }

    /**
     * Builds the menu in display order: like or unlike, play next, add to collection, then entries
     * for the list type, then album. Example: a RED_HEART list, status 1, like 1, no QQ Music
     * dialog, complete release gives [1, 14, 15, 8, 7, 11]. Share (2) and download (4) are left
     * out there because status is not 0.
     */
    private List<Integer> getMenuIds(OfflineSong song) {
        List<Integer> menuIds = new ArrayList<>();
        if (song.like == 0) {
            menuIds.add(0);//加红心
        } else {
            menuIds.add(1);//取消红心
        }
        if (!QQMusicUtil.isShowQQMusicDialog(song)) {
            menuIds.add(14);//添加下一首
        }
        menuIds.add(15);//添加到收藏
        if (programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_RED_HEART_OFFLINE) {
            addShareMenu(menuIds, song);
            menuIds.add(3);//删除下载
            menuIds.add(8);//歌曲页
            menuIds.add(7);//演唱者信息
        } else if (programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_RED_HEART) {
            if (song.status == 0) {
                addShareMenu(menuIds, song);
                menuIds.add(4);//离线下载
            }
            menuIds.add(8);//歌曲页
            menuIds.add(7);//演唱者信息
        } else if (programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE){
            // In shared lists a song with non-zero status can only be removed; a playable one also
            // gets share, download and the detail pages.
            if (song.status != 0) {
                menuIds.add(5);//从列表移除
            } else {
                addShareMenu(menuIds, song);
                menuIds.add(4);//离线下载
                menuIds.add(5);//从列表移除
                menuIds.add(8);//歌曲页
                menuIds.add(7);//演唱者信息
            }
        } else if (isUserMake) {//用户制作
            addShareMenu(menuIds, song);
            menuIds.add(4);//离线下载
            menuIds.add(8);//歌曲页
            menuIds.add(7);//演唱者信息
        } else if (programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE_OFFLINE || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_OFFLINE_PROGRAMME || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY_OFFLINE ||
                programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_OFFLINE_SINGLE_SONG || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_ALL_SONG_OFFLINE) {
            addShareMenu(menuIds, song);
            menuIds.add(3);//删除下载
            menuIds.add(8);//歌曲页
            menuIds.add(7);//演唱者信息
        } else if (programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_ALBUM_OFFLINE) {
            addShareMenu(menuIds, song);
            menuIds.add(3);//删除下载
            menuIds.add(8);//歌曲页
            menuIds.add(7);//演唱者信息
        } else {
            addShareMenu(menuIds, song);
            menuIds.add(4);//离线下载
            menuIds.add(8);//歌曲页
            menuIds.add(7);//演唱者信息
        }
        // Without a complete release (non-empty id and ssid) the album entry is left out and the
        // song title is logged.
        if (song.release == null || song.release.id == null || song.release.id.isEmpty() ||
                song.release.ssid == null || song.release.ssid.isEmpty()) {
            LogUtils.e("*****", "*************album empty:" + song.title);
        } else {
            menuIds.add(11);//专辑页
        }
        return menuIds;
    }

    /**
     * Share is offered only when QQMusicUtil does not ask for its dialog for this song; the same
     * test hides "play next".
     */
    private void addShareMenu(List<Integer> menuIds, OfflineSong song) {
        if (menuIds != null && song != null && !QQMusicUtil.isShowQQMusicDialog(song)){
            menuIds.add(2);//分享
        }
    }

    /**
     * 红心的操作
     *
     * @param position
     */
    private void redHeartMenuClick(int position) {
        if (!FMApp.getFMApp().getAccountManager().isLogin()) {
            GuideDialogUtils.showLoginDialog(getContext(), 0, false, null);
            return;
        }

        OfflineSong song = getItem(position);
        String sid = song.sid;
        String sourceId = programmeId + "";

        int songListID = programmeType;
        if (sid.equals(ServiceUtils.getTrackId())) {
            ServiceUtils.toggleLike();
        } else if (song.like == 0) {
            actionLogManager.sendLikeActionLog(sid, sourceId, songListID);
            song.like = 1;
            OfflineSong songForCache = SongCacheHelper.get(song.sid);
            if (songForCache != null) {
                songForCache.like = 1;
                RedHeartAddRemoveUtil.addRedHeart(songForCache);
                RedHeartIdUtils.appendRedHeartId(sid);

                CustomToasts.MakeText(context, context.getResources().getString(R.string.str_song_heart)).show();
            }
        } else {
            actionLogManager.sendUnLikeActionLog(sid, sourceId, songListID);
            song.like = 0;
            //取消赞，删除缓存记录
            RedHeartAddRemoveUtil.removeRedHeart(sid);
            RedHeartIdUtils.removeRedHeartId(sid);
        }
        notifyDataSetChanged();
    }

    /**
     * 更新下载管理中的歌曲数据
     */
    private void updateRedHeartCache(OfflineSong offlineSong) {
        FMApp.getFMApp().getDownloaderManagerNew().updateSong(offlineSong);

    }

    private void shareSong(Songs.Song song) {
        ShareDialog shareDialog = new ShareDialog(context, getShareSongData(song), 3);
        shareDialog.show();
    }

    /**
     * Copies the song's ids, cover URL, artist, title and URL into a new ShareData for the dialog.
     */
    private ShareData getShareSongData(Songs.Song song) {
        ShareData shareData = new ShareData();
        shareData.sid = song.sid;
        shareData.ssid = song.ssid;
        shareData.trackCoverUrl = song.pictureUrl();
        shareData.artistName = song.artist;
        shareData.trackName = song.title;
        shareData.trackUrl = song.url;
        return shareData;
    }

    /**
     * True for both the online and the offline red heart list types.
     */
    private boolean isRedHeart() {
        return programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_RED_HEART || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_RED_HEART_OFFLINE;
    }

    /**
     * Used only to choose the statistics event when the album page is opened from the menu.
     */
    private boolean isSongList() {
        return programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_PROGRAMME
                || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_OFFLINE_PROGRAMME
                || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_COLLECT_PROGRAMME
                || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY
                || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY_OFFLINE
                || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_MY_PLAY_HISTORY
                || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE
                || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE_OFFLINE
                || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_ALL_SONG_OFFLINE;
    }
    /**
     * When true, each tap on the more button also records an album-page event before the menu
     * opens.
     */
    private boolean isAlbum() {
        return programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_ALBUM_ONLINE
                || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_ALBUM_OFFLINE;
    }

    private boolean canShowDownloadIndicator() {
        return true;
    }

    /**
     * 爱心
     *
     * @param viewHolder
     * @param state
     */
    private void updateHeartState(ViewHolder viewHolder, int state) {
        if (state == 0) {
            viewHolder.ivRedHeartLogo.setVisibility(View.GONE);
        } else {
            viewHolder.ivRedHeartLogo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 当前选中的item显示播放状态动画，其余隐藏
     *
     * @param position
     * @param viewHolder
     */
    private void updateView(int position, ViewHolder viewHolder) {
        if (position == checkedItem) {
            viewHolder.givState.setVisibility(View.VISIBLE);
            if (ServiceUtils.isPlaying()) {
                ((GifDrawable) (viewHolder.givState.getDrawable())).start();
            } else {
                ((GifDrawable) (viewHolder.givState.getDrawable())).stop();
            }
        } else {
            viewHolder.givState.setVisibility(View.GONE);
        }
    }

    /**
     * 设置当前被选中的item
     *
     * @param position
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

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }
    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public int getViewTypeCount() {
        return 4;// 这里是个坑type为0 1 2 3 才能显示4种item
    }

    @Override
    public int getItemViewType(int position) {
        OfflineSong song = getItem(position);
        return song.status;
    }

    /**
     * Stores the direction without redrawing; the arrow turns the next time the flag row is bound.
     */
    public void changeDirection(boolean top) {
        this.top = top;
    }

    /**
     * Receives the row position chosen with menu id 5; the adapter does not remove the item
     * itself.
     */
    public interface OnSongRemoveListener {
        void onSongRemove(int position);
    }

    public void setOnSongRemoveListener(OnSongRemoveListener listener) {
        this.onSongRemoveListener = listener;
    }

    /**
     * Holds the views found for one row. Which fields are set depends on the row type chosen in
     * getView.
     */
    public class ViewHolder {
        private ImageView ivRedHeartLogo;
        private TextView tvSongTitle;
        private TextView tvArtist;
        private TextView tvComment;
        private GifImageView givState;
        private CircleProgressBarView circleProgressBar;
        private ImageView ivDownloadState;
        private RelativeLayout rlDownloadIndicator;
        private ImageView ivCover;
        private ImageView ivMore;
        private ImageView ivQQMusicLogo;
        private LinearLayout llSongView;
        private TextView tvArrowTip;
        private ImageView ivArrow;
    }

    /**
     * Matches raw list-type numbers instead of the MediaPlaybackService constants; showMenu uses
     * it only to pick the song-page statistics event.
     */
    private boolean isOfflineSongList(int songListTypeNew) {
        return songListTypeNew == 4
                || songListTypeNew == 5
                || songListTypeNew == 8
                || songListTypeNew == 3
                || songListTypeNew == 11
                || songListTypeNew == 15
                || songListTypeNew == 13;
    }
}
