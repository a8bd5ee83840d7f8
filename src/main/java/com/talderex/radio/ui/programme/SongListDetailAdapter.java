/*
 * Adapter for a ListView of song rows that builds each row from the song's status, marks the row
 * being played, and offers a per-row action menu. getView uses the song status as the view type
 * and picks one of four layouts: normal, dimmed, an alert-message row, or a flag row with an
 * arrow. The menu items come from getMenuIds, which reads the programme type fixed at construction
 * and the song's own fields, and showMenu sends the chosen id on to the like, share, delete,
 * offline, remove, artist, album, song-page or play-next handlers. Callers set checkedItem,
 * isOnline and the arrow direction through setters, and each setter that changes state triggers a
 * redraw.
 */
package com.talderex.radio.ui.programme;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.talderex.radio.newview.utils.SongListPlayManager;
import com.talderex.radio.newview.view.CustomToasts;
import com.talderex.radio.newview.view.ShareDialog;
import com.talderex.radio.ui.ArrayAdapterCompact;
import com.talderex.radio.ui.fragment.artist.ArtistChooseDialog;
import com.talderex.radio.ui.fragment.main.redheart.OfflineRedHeartUtil;
import com.talderex.radio.ui.fragment.main.redheart.RedHeartAddRemoveUtil;
import com.talderex.radio.ui.fragment.main.redheart.RedHeartIdUtils;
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

/**
 * Row adapter whose programmeType and isShare are set once in the constructor; every layout choice
 * and menu choice after that reads them.
 */
@Deprecated
public class SongListDetailAdapter extends ArrayAdapterCompact<OfflineSong> {
    private Context context;
    /**
     * One holder shared by the whole adapter, reassigned on each getView call, so it points only
     * at the row currently being bound.
     */
    private ViewHolder viewHolder;
    private ActionLogManager actionLogManager;
    private int programmeId;
    private int programmeType;
    private LayoutInflater layoutInflater;
    private OnSongRemoveListener onSongRemoveListener;
    /** 表示显示当前正在播放的项 */
    private int checkedItem;
    //是否是用户自己创建的歌单
    private boolean isUserMake = false;
    /**
     * Starts true and is changed only through setIsOnline, which redraws the list when the value
     * changes.
     */
    private boolean isOnline;
    private String selectColor = "#ffffff";
    private boolean isShare;
    /**
     * Direction the flag-row arrow was last animated to; compared with top so the animation runs
     * once per change and not on every rebind.
     */
    private boolean isTop = false;
    /**
     * Direction requested through changeDirection; getView applies it the next time it binds the
     * flag row.
     */
    private boolean top = false;

    public void setIsUserMake(boolean isUserMake) {
        this.isUserMake = isUserMake;
    }

    /**
     * checkedItem starts at -1, which no row position can match, so no row is marked as playing
     * until setCheckedItem is called.
     */
    public SongListDetailAdapter(Context context, final int programmeId,
            int programmeType, ListView listView) {
        super(context);
        this.context = context;
        this.programmeId = programmeId;
        this.programmeType = programmeType;
        layoutInflater = LayoutInflater.from(context);
        checkedItem = -1;
        actionLogManager = ActionLogManager.getInstance();
        isOnline = true;
        // Share lists use the red_heart_item layout with a cover image; all other lists use
        // item_list_detail with an order number.
        isShare = isShare(programmeType);
    }

    private boolean isShare(int programmeType) {
        return programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE
                || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE_OFFLINE;
    }


    /**
     * Redraws only when the value really changes, so repeated calls with the same value cost
     * nothing.
     */
    public void setIsOnline(boolean aIsOnline) {
        if (isOnline != aIsOnline) {
            isOnline = aIsOnline;
            notifyDataSetChanged();
        }
    }

    /**
     * The song status is used directly as the view type, so it must lie between 0 and 3 to match
     * getViewTypeCount and the cases in getView.
     */
    @Override
    public int getItemViewType(int position) {
        Songs.Song song = getItem(position);
        return song.status;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    /**
     * Binding runs in this order: build or reuse the holder, wire the menu button, fill text and
     * state by view type, set dimming, animate the flag arrow, then tint the menu icon. Views of
     * types 2 and 3 leave many holder fields null, so later steps check the view type or test for
     * null first.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RelativeLayout rlContainer = (RelativeLayout) convertView;
        View.OnClickListener menuClickedListener;
        int viewType = getItemViewType(position);
        boolean isEnabled = isEnabled(position);
        // A new row wraps the inflated layout in a RelativeLayout and keeps the holder as its tag;
        // a recycled row already has the same view type, so its stored holder fits the layout.
        if (rlContainer == null) {
            rlContainer = new RelativeLayout(context);
            viewHolder = new ViewHolder();
            View innerView = null;
            switch (viewType) {
                case 0:
                case 1:
                    if (isShare) {
                        innerView = layoutInflater.inflate(R.layout.red_heart_item, parent, false);
                        viewHolder.rlDownloadIndicator = (RelativeLayout) innerView.findViewById(R.id.rlDownloadIndicator);
                        viewHolder.circleProgressBar = (CircleProgressBarView) innerView.findViewById(R.id.circleProgressBar);
                        viewHolder.ivDownloadState = (ImageView) innerView.findViewById(R.id.ivDownloadState);
                        viewHolder.ivCover = innerView.findViewById(R.id.ivCover);
                        viewHolder.tvSongTitle = (TextView) innerView
                                .findViewById(R.id.tvSongTitle);
                        viewHolder.tvArtist = (TextView) innerView
                                .findViewById(R.id.tvArtist);
                        viewHolder.indicator = (GifImageView) innerView
                                .findViewById(R.id.giv_state);
                        viewHolder.ivRedHeartLogo = innerView
                                .findViewById(R.id.ivRedHeartLogo);
                        viewHolder.ivMore = innerView.findViewById(R.id.ivMore);
                        viewHolder.llContainer = (LinearLayout) innerView.findViewById(R.id.ll_container);
                    } else {
                        innerView = layoutInflater.inflate(R.layout.item_list_detail, parent, false);
                        viewHolder.rlDownloadIndicator = (RelativeLayout) innerView.findViewById(R.id.rlDownloadIndicator);
                        viewHolder.circleProgressBar = (CircleProgressBarView) innerView.findViewById(R.id.circleProgressBar);
                        viewHolder.ivDownloadState = (ImageView) innerView.findViewById(R.id.ivDownloadState);
                        viewHolder.tvSongTitle = (TextView) innerView
                                .findViewById(R.id.tvSongTitle);
                        viewHolder.tvArtist = (TextView) innerView
                                .findViewById(R.id.tvArtist);
                        viewHolder.indicator = (GifImageView) innerView
                                .findViewById(R.id.img_player_indicator);
                        viewHolder.tvOrder = (TextView) innerView.findViewById(R.id.tv_order);
                        viewHolder.llContainer = (LinearLayout) innerView.findViewById(R.id.ll_container);
                        viewHolder.ivRedHeartLogo = innerView
                                .findViewById(R.id.ivRedHeartLogo);
                        viewHolder.ivMore = innerView.findViewById(R.id.ivMore);
                    }
                    break;
                // Alert rows hold only a title and a menu button; tvArtist, indicator and the
                // other holder fields stay null.
                case 2:
                    innerView = layoutInflater.inflate(R.layout.red_heart_item_put_off,
                            parent, false);
                    viewHolder.tvSongTitle = (TextView) innerView
                            .findViewById(R.id.tvSongTitle);
                    viewHolder.ivMore = (ImageView)innerView.findViewById(R.id.ivMore);
                    break;
                // The flag row has no ivMore, which is why the menu wiring and setUIRed below skip
                // type 3.
                case 3:
                    innerView = layoutInflater.inflate(R.layout.red_heart_item_put_off_flag,
                            parent, false);
                    viewHolder.tvArrowTip = (TextView) innerView.findViewById(R.id.tvArrowTip);
                    viewHolder.ivArrow = (ImageView)innerView.findViewById(R.id.ivArrow);
                    break;
                default:
                    break;
            }

            rlContainer.addView(innerView);
            rlContainer.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rlContainer.getTag();
        }
        // The position is stored on the button itself because recycled views move between
        // positions; the listener reads it back when clicked, so the menu opens for the row bound
        // last.
        if (viewType == 0 || viewType == 1
                || viewType == 2) {
            viewHolder.ivMore.setTag(position);
            menuClickedListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAlbum()) {
                        StaticsUtils.recordEvent(context, "AlbumPageSongExpand");
                    }
                    showMenu(Integer.parseInt(v.getTag().toString()));
                }
            };
            viewHolder.ivMore.setOnClickListener(menuClickedListener);
        }
                
        final Songs.Song song = getItem(position);

        // Playable and dimmed rows share the same binding; only the alpha and enabled states set
        // later differ between them.
        if (viewType == 0 || viewType == 1) {
            viewHolder.tvSongTitle.setText(song.title);
            viewHolder.tvArtist.setText(song.artist);
            /**
             * 1、显示当前正在播放的项
             * 2、显示喜欢的图标
             *
             */
            updateView(position, viewHolder);
            viewHolder.ivMore.setVisibility(View.VISIBLE);
            if (isEnabled) {
                viewHolder.ivMore.setEnabled(true);
            } else {
                viewHolder.ivMore.setEnabled(false);
            }
            updateHeartState(viewHolder, song.like);

            // The download badge shows only for songs marked offline, and never in the two list
            // types that canShowDownloadIndicator excludes.
            if (song.offline == 1 && canShowDownloadIndicator()) {
                viewHolder.rlDownloadIndicator.setVisibility(View.VISIBLE);
            } else {
                viewHolder.rlDownloadIndicator.setVisibility(View.GONE);
            }
            // Only the share layout has ivCover; a null or empty URL falls back to the default
            // cover, so a recycled row does not keep the previous song's image.
            if (isShare) {
                String coverUrl = song.pictureUrl();
                if (coverUrl != null && !coverUrl.isEmpty()) {
                    ImageUtils.displayImage(context, coverUrl, viewHolder.ivCover, R.drawable.ic_default_cover);
                } else {
                    viewHolder.ivCover.setImageResource(R.drawable.ic_default_cover);
                }
            }

        } else if (viewType == 2) {
            viewHolder.tvSongTitle.setText(song.alertMessage);
            viewHolder.ivMore.setVisibility(View.GONE);
        }

        // Type 0 resets alpha to 1 because a recycled view of this type may have been bound
        // before; type 1 and 2 rows are drawn at 0.4 alpha and disabled.
        if (viewType == 0) {
            viewHolder.tvSongTitle.setEnabled(isEnabled);
            viewHolder.tvArtist.setEnabled(isEnabled);
            viewHolder.tvSongTitle.setAlpha(1);
            viewHolder.tvArtist.setAlpha(1);
            if (isShare) {
                viewHolder.ivCover.setAlpha(1.0f);
            }
        } else if (viewType == 1 || viewType == 2) {
            viewHolder.tvSongTitle.setEnabled(false);
            viewHolder.tvSongTitle.setAlpha(0.4f);
            if (viewHolder.tvArtist != null) {
                viewHolder.tvArtist.setEnabled(false);
                viewHolder.tvArtist.setAlpha(0.4f);
            }
            if (viewHolder.ivRedHeartLogo != null) {
                viewHolder.ivRedHeartLogo.setAlpha(0.4f);
            }
            if (isShare && viewHolder.ivCover != null) {
                viewHolder.ivCover.setAlpha(0.4f);
            }
        }

        // Only flag rows fill ivArrow. For example, after changeDirection(true) the next bind
        // rotates the arrow from 0 to 180 degrees over 500 ms, hides the tip and sets isTop, so
        // later binds leave the arrow as it is until top flips back.
        if (viewHolder.ivArrow != null) {
            if (true == top && false == isTop) {
                isTop = true;
                ObjectAnimator oa = ObjectAnimator.ofFloat(viewHolder.ivArrow, "rotationX", 0, 180);
                oa.setDuration(500);
                oa.start();
                viewHolder.tvArrowTip.setVisibility(View.INVISIBLE);
            } else if (false == top && true == isTop) {
                isTop = false;
                ObjectAnimator oa = ObjectAnimator.ofFloat(viewHolder.ivArrow, "rotationX", 180, 0);
                oa.setDuration(500);
                oa.start();
                viewHolder.tvArrowTip.setVisibility(View.VISIBLE);
            }
        }

        // Red-heart lists use the selected-style more icon and other lists use the plain one; type
        // 3 is skipped because its holder has no ivMore.
        if (getItemViewType(position) != 3) {
            if (programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_RED_HEART
                    || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_RED_HEART_OFFLINE) {
                setUIRed(viewHolder, true);
            } else {
                setUIRed(viewHolder, false);
            }
        }
        return rlContainer;
    }

    /**
     * Hides the offline badge in the user-daily-offline and offline-programme lists.
     */
    private boolean canShowDownloadIndicator() {
        return programmeType != MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY_OFFLINE && programmeType != MediaPlaybackService.PLAYBACKLIST_TYPE_OFFLINE_PROGRAMME;
    }

    /**
     * Checks run in order: a song already offline and a song with a non-zero status each stop with
     * a toast before any network check happens.
     */
    private void checkNetworkThenOfflineSong(final Songs.Song song) {
        FMApp.getFMApp().getNetworkManager();

        if (song.isOffline()) {
            Toaster.show("歌曲已离线");
            return;
        }

        if (song.status != 0) {
            Toaster.show(context.getString(R.string.toast_copyright_can_not_offline));
            return;
        }

        if (NetworkManager.isConnected(context)) {
            // If checkAvailableOffline returns false the method stops here, and the lambda passed
            // in is what can start the download later; on true the download starts at once.
            if (!OfflineUtils.checkAvailableOffline(song, context, () -> startOfflineSong(song))) {
                return;
            }
            startOfflineSong(song);
        } else {
            Toaster.show(context.getString(R.string.check_net_work));
        }
    }

    /**
     * The context is cast to Activity, so the adapter must be built with an Activity context for
     * the offline action to work.
     */
    private void startOfflineSong(Songs.Song song) {
        OfflineDialogUtil.INSTANCE.checkCopyRight((Activity) context,
                () -> {
                    FMApp.getFMApp().getNetworkManager();
                    if (NetworkManager.isMobileConnected(context)) {
                        Toaster.show(context.getString(R.string.using_mobile_network_download));
                    } else {
                        Toaster.show(context.getString(R.string.using_wifi_network_download));
                    }
                    // Red-heart lists send the song through the red-heart offline path as a
                    // one-item list tagged as a programme song; all other lists add it to the
                    // downloader queue.
                    if (isRedHeart()) {
                        List<OfflineSong> tracks = new ArrayList<>();
                        OfflineSong offlineSong = new OfflineSong(song);
                        offlineSong.songType = SongCacheHelper.IS_PROGRAMME_SONG;
                        tracks.add(offlineSong);
                        OfflineRedHeartUtil.offlineRedHeartSongs(tracks);
                    } else {
                        FMApp.getFMApp().getDownloaderManagerNew().addDQSong(song);
                    }
                });
    }

    /**
     * Menu ids come from getMenuIds; the dialog is dismissed after any click, including ids that
     * match no case.
     */
    private void showMenu(int position) {
        final OfflineSong song = getItem(position);
        List<Integer> menuIds = getMenuIds(song);
        final MenuDialog menuDialog = new MenuDialog(context, menuIds);
        menuDialog.setOnMenuItemClicked(new MenuDialog.OnMenuItemClicked() {

            @Override
            public void clicked(int menuId) {
                // Ids 0 and 1 both call redHeartMenuClick, which reads the song's like flag to
                // decide whether to add or remove.
                switch (menuId) {
                    case 0:
                        redHeartMenuClick(position);
                        break;
                    case 1:
                        redHeartMenuClick(position);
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
                        if (onSongRemoveListener != null) {
                            onSongRemoveListener.onSongRemove(position);
                        }
                        break;
                    case 11:
                        if (isRedHeart()) {
                            StaticsUtils.recordEvent(context,
                                    "RedheartlistEnteredAlbumPage");
                        } else if (isSongList()) {
                            StaticsUtils.recordEvent(context,
                                    "PlaylistEnteredAlbumPage");
                        }
                        // The album page opens only when the release has a non-empty id and ssid,
                        // the same test getMenuIds uses before offering id 11.
                        Release r = song.release;
                        if (r != null && r.id != null && !r.id.isEmpty() && r.ssid != null && !r.ssid.isEmpty()) {
                            UIUtils.startAlbumActivity((Activity)context, r.id, r.ssid, -1);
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
                        UIUtils.startSingleSongActivity((Activity) context,
                                song.sid, song.ssid, 2);
                        break;
                    // Inserts the song to play after the current track in the playback queue for
                    // this programmeType, then confirms with a toast.
                    case 14:
                        SongListPlayManager.getInstance().addSongBack(song, context, programmeType);
                        CustomToasts.MakeText(getContext(), R.string.str_song_add_to_list_next).show();
                        break;

                    default:
                        break;
                }
                menuDialog.dismissWithAnimation();
            }
        });
        menuDialog.show();
    }

    /**
     * Singer lookup tries three sources in turn: the singers field, getSingersFromJson, then a
     * Gson parse of singerJson. A list parsed by Gson is cached back into song.singers, and a
     * toast is shown if all three give null.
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
                String json = song.singerJson;
                if (!TextUtils.isEmpty(json)) {
                    singers = FMApp.getFMApp().getGson().fromJson(json
                            , new TypeToken<List<Singer>>() {
                            }.getType());

                    if (singers != null) {
                        song.singers = singers;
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
     * A list with exactly one singer goes straight to that singer; any other size, empty included,
     * opens the chooser dialog built from the converted list.
     */
    private void chooseArtist(List<Singer> singers) {
        if (singers.size() == 1) {
            seeArtist(0, singers);
        } else {
            final ArtistChooseDialog dialog = new ArtistChooseDialog
                    (context,
                            Converter.convertSingerToSimilarArtists(singers));
            dialog.setOnItemClicked(new ArtistChooseDialog.OnItemClicked() {
                @Override
                public void onClick(int position1) {
                    seeArtist(position1, singers);
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * singers.get throws if position is outside the list; the dialog passes back the index of the
     * item the user chose.
     */
    private void seeArtist(int position, List<Singer> singers) {
        Singer singer = singers.get(position);
        String id;
        if (singer != null) {
            id = singer.id;
            if (id != null && !id.isEmpty()) {
            }
        }
    }

    // 菜单项：0 加红心，1 取消红心，2 分享，3 删除，4 离线，5 移除，7 艺术家，8 单曲页，11 专辑，14 下一首播放
    private List<Integer> getMenuIds(OfflineSong song) {
        // Like or unlike always comes first, then play-next (14), then the options for the list
        // type, and the album item (11) last. For example, a liked song with status 1 in an online
        // red-heart list gives [1, 14, 8, 7], plus 11 if its release has an id and ssid.
        List<Integer> menuIds = new ArrayList<>();
        if (song.like == 0) {
            menuIds.add(0);
        } else {
            menuIds.add(1);
        }

        menuIds.add(14);
        
        // These branches are tested in order, so the red-heart and share list types win over
        // isUserMake; a user-made list of those types still gets their menus.
        if (programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_RED_HEART_OFFLINE) {
            addShareMenu(menuIds, song);
            menuIds.add(3);
            menuIds.add(8);
            menuIds.add(7);
        } else if (programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_RED_HEART) {
            if (song.status == 0) {
                addShareMenu(menuIds, song);
                menuIds.add(4);
            }
            menuIds.add(8);
            menuIds.add(7);
        } else if (programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE) {
            // In a share list a song with non-zero status can only be removed; share, offline and
            // the page links are offered only for status 0.
            if (song.status != 0) {
                menuIds.add(5);
            } else {
                addShareMenu(menuIds, song);
                menuIds.add(4);
                menuIds.add(5);
                menuIds.add(8);
                menuIds.add(7);
            }

        } else if (isUserMake) {
            addShareMenu(menuIds, song);
            menuIds.add(4);
            menuIds.add(8);
            menuIds.add(7);
        } else if (programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE_OFFLINE || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_OFFLINE_PROGRAMME
        || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY_OFFLINE || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_OFFLINE_SINGLE_SONG
                || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_ALL_SONG_OFFLINE) {
            addShareMenu(menuIds, song);
            menuIds.add(3);
            menuIds.add(8);
            menuIds.add(7);
        } else if (programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_ALBUM_OFFLINE) {
            addShareMenu(menuIds, song);
            menuIds.add(3);
            menuIds.add(8);
            menuIds.add(7);
        } else {
            addShareMenu(menuIds, song);
            menuIds.add(4);
            menuIds.add(8);
            menuIds.add(7);
        }

        // When the release id or ssid is missing, the album item is left out and the song title is
        // logged.
        if (song.release != null && song.release.id != null && !song.release.id.isEmpty()
                && song.release.ssid != null && !song.release.ssid.isEmpty()) {
            menuIds.add(11);
        } else {
            LogUtils.e("*****", "*************album empty:" + song.title);
        }
        return menuIds;
    }

    private void addShareMenu(List<Integer> menuIds, OfflineSong song) {
        if (menuIds == null || song == null) {
            return;
        }
        menuIds.add(2);
    }

    /**
     * The ssid sent with the like log is the programme id as a string. If this row is the track
     * playing now, the like is toggled through the playback service and item.like is not changed
     * here.
     */
    private void redHeartMenuClick(int position){
        OfflineSong item = getItem(position);
        String sid = item.sid;
        String ssid = programmeId + "";

        if (sid.equals(ServiceUtils.getTrackId())) {
            ServiceUtils.toggleLike();
        } else {
            if (item.like == 0) {
                actionLogManager.sendLikeActionLog(sid, ssid,
                        programmeType);
                item.like = 1;
                // The red heart, the toast and the id cache update only happen when
                // SongCacheHelper has the song; item.like has already been set to 1 either way.
                OfflineSong song = SongCacheHelper.get(item.sid);
                if (song != null) {
                    song.like = 1;
                    RedHeartAddRemoveUtil.addRedHeart(song);
                    CustomToasts.MakeText(context,
                            context.getResources().getString(R.string.str_song_heart)).show();
                    RedHeartIdUtils.appendRedHeartId(sid);
                }
            } else {
                actionLogManager.sendUnLikeActionLog(sid, ssid,
                        programmeType);
                // Unliking needs no cache lookup; it clears the flag and removes the id from both
                // the red-heart store and the id cache.
                item.like = 0;
                RedHeartAddRemoveUtil.removeRedHeart(sid);
                RedHeartIdUtils.removeRedHeartId(sid);
            }
        }
        notifyDataSetChanged();
    }

    private void updateRedHeartCache(OfflineSong item) {
        FMApp.getFMApp().getDownloaderManagerNew().updateSong(item);
    }

    private boolean isRedHeart() {
        return programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_RED_HEART
                || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_RED_HEART_OFFLINE;
    }

    private boolean isSongList() {
        return programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_PROGRAMME || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_OFFLINE_PROGRAMME
                || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_COLLECT_PROGRAMME || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY
                || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY_OFFLINE || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_MY_PLAY_HISTORY
                || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE_OFFLINE
                || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_ALL_SONG_OFFLINE;
    }

    private boolean isAlbum() {
        return programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_ALBUM_ONLINE || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_ALBUM_OFFLINE;
    }

    /**
     * Decides only which statistics event the song-page menu item records.
     */
    private boolean isOfflineSongList(int programmeType) {
        return programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_OFFLINE_PROGRAMME || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_OFFLINE_HEART_CHANNEL
                || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_ALL_SONG_OFFLINE || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_OFFLINE_SINGLE_SONG
                || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_RED_HEART_OFFLINE
                || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY_OFFLINE || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE_OFFLINE;
    }

    /**
     * In red-heart lists the heart logo is never changed here, so it keeps its layout default; in
     * other lists it shows only when isLike is non-zero.
     */
    private void updateHeartState(ViewHolder viewHolder,int isLike){
        if ( isLike == 0){
            if (!isRedHeart()) {
                viewHolder.ivRedHeartLogo.setVisibility(View.GONE);
            }
        } else {
            if (!isRedHeart()) {
                viewHolder.ivRedHeartLogo.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Share rows have no order number, so they only toggle the GIF indicator and return early;
     * their drawable is cast to GifDrawable without a type check.
     */
    private void updateView(int position, ViewHolder viewHolder) {
        if (isShare) {
            if (position == checkedItem) {
                viewHolder.indicator.setVisibility(View.VISIBLE);
                if (ServiceUtils.isPlaying()) {
                    ((GifDrawable) viewHolder.indicator.getDrawable()).start();
                } else {
                    ((GifDrawable) viewHolder.indicator.getDrawable()).stop();
                }
            } else {
                viewHolder.indicator.setVisibility(View.GONE);
            }
            return;
        }
        // Shows a 1-based order, so position 0 displays "1".
        viewHolder.tvOrder.setText(position + 1 + "");
        if (position == checkedItem) {
            viewHolder.indicator.setVisibility(View.VISIBLE);
            viewHolder.tvOrder.setVisibility(View.GONE);
            // Color.parseColor throws on an unparseable string, and the catch then falls back to a
            // transparent background; alpha 80 out of 255 dims the chosen colour.
            try {
                viewHolder.llContainer.setBackgroundColor(Color.parseColor(this.getSelectColor()));
                viewHolder.llContainer.getBackground().setAlpha(80);
            } catch (Exception e) {
                viewHolder.llContainer.setBackgroundResource(R.color.transparent);
            }

            // The GIF plays while the service reports playback and stops otherwise; any drawable
            // that is not a GifDrawable is left alone.
            Drawable drawable = viewHolder.indicator.getDrawable();
            if (drawable instanceof GifDrawable) {
                if (ServiceUtils.isPlaying()) {
                    ((GifDrawable) drawable).start();
                } else {
                    ((GifDrawable) drawable).stop();
                }
            }
        } else {
            // Rows that are not selected are reset to white so a recycled view does not keep the
            // highlight of the selected row.
            viewHolder.indicator.setVisibility(View.GONE);
            viewHolder.tvOrder.setVisibility(View.VISIBLE);
            viewHolder.llContainer.setBackgroundColor(context.getResources().getColor(R.color.color_white));
        }
    }

    /**
     * 设置当前正在播放的项
     *
     * @param position
     */
    public void setCheckedItem(int position) {
        // Pass -1 to clear the playing mark; the list redraws only when the value changes.
        if (checkedItem != position) {
            checkedItem = position;
            notifyDataSetChanged();
        }
    }

    /**
     * Must be a string that Color.parseColor accepts, such as the default "#ffffff"; any other
     * value makes the selected row transparent.
     */
    public void setSelectColor(String selectColor){
        this.selectColor = selectColor;
    }

    public String getSelectColor(){
        return this.selectColor;
    }

    public int getCheckedItem() {
        return checkedItem;
    }

    /**
     * Expects a holder that has ivMore, so it is only called for view types 0 to 2.
     */
    private void setUIRed(ViewHolder holder, boolean isRed) {
        if (isRed) {
            holder.ivMore.setImageResource(R.drawable.ic_more_for_red_heart_list_item_selected);
        } else {
            holder.ivMore.setImageResource(R.drawable.ic_more_for_song_list_item);
        }
    }

    private void shareSong(Songs.Song song) {
        ShareDialog shareDialog = new ShareDialog(context, getShareSongData(song), 3);
        shareDialog.show();
    }

    /**
     * Copies id, cover, artist, title and URL into the share payload; the values come straight
     * from the song without checks.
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
     * Stores the direction only; the arrow moves when the flag row is next bound, for example
     * after notifyDataSetChanged.
     */
    public void changeDirection(boolean top) {
        this.top = top;
    }

    /**
     * Fields stay null when the row layout does not contain them: alert rows fill only the title
     * and more button, and flag rows only the arrow and tip.
     */
    public class ViewHolder {
        private TextView tvSongTitle;
        private TextView tvArtist;
        private GifImageView indicator;
        private ImageView ivRedHeartLogo;
        private TextView tvOrder;
        private ImageView ivMore;
        private LinearLayout llContainer;
        private RelativeLayout rlDownloadIndicator;
        private CircleProgressBarView circleProgressBar;
        private ImageView ivDownloadState;
        private TextView tvArrowTip;
        private ImageView ivArrow;
        private ImageView ivCover;
    }

    /**
     * Called from menu id 5 with the row position; without a listener the remove item does
     * nothing.
     */
    public void setOnSongRemoveListener(OnSongRemoveListener listener) {
        this.onSongRemoveListener = listener;
    }

    public interface OnSongRemoveListener {
        void onSongRemove(int position);
    }
}
