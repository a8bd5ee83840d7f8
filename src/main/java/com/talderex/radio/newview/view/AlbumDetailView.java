/*
 * Builds the album detail screen from one Album and lets its owner attach every click action.
 * findView binds widgets, sizes the blurred header from the screen width and wires the scroll
 * listener that slides the header up and shows the toolbar title. setData fills text, rating, song
 * list, optional similar-album grid and the description popup, then returns the scroll position to
 * the top. The play button either pauses playback, when a track of this album is playing, or
 * checks the network and hands album.songList to the playback list manager. Callers push collect
 * and download state in through the status methods.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.bosch.myspin.serversdk.maps.MySpinJavaScriptHandler;
import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.Singer;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.apimodel.album.Album;
import com.talderex.radio.component.RatingStarBar;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.utils.SpaceFooterHelper;
import com.talderex.radio.newview.utils.StringUtils;
import com.talderex.radio.newview.view.adapter.MyFavAlbumAdapter;
import com.talderex.radio.ui.PlayActivityListener;
import com.talderex.radio.ui.programme.NewSongListAdapter;
import com.talderex.radio.ui.programme.ProgrammeDescView;
import com.talderex.radio.ui.programme.SharePreferenceForSongListPlayOrder;
import com.talderex.radio.utils.BlurUtils;
import com.talderex.radio.utils.ImageUtils;
import com.talderex.radio.utils.MiscUtils;
import com.talderex.radio.utils.NetworkOpenTipDialog;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.utils.SongPlayUtils;
import com.talderex.radio.utils.Toaster;

import java.util.ArrayList;
import java.util.List;

/**
 * Song and similar-album adapters are created lazily by the first setData and reused afterwards,
 * so listener setters that reach into them need setData to have run.
 */
public class AlbumDetailView extends BaseView<Album> {
    private GetTopAndBottomScrollView svContainer;
    private RelativeLayout rlHead;
    private RelativeLayout topTitle;
    private TextView tvProgrammeTitle, tvSonglistMaker, tvRatingValue, tvRatingCount, tvData, tvCount, tvDesc, tvShare, tvTitle;
    private TextView tvSimilarAlbum;
    private RelativeLayout rlOffline, rlBatch, rlBackArrow;
    private ImageView ivOffline, ivCollect, icDownloadStatus;
    private SmartRecyclerView listAlbumSong;
    private SmartRecyclerView listSimilarAlbum;
    private View rlPlayIcon;

    /**
     * How far the header may slide up before it stays pinned: 0.8 of the screen width minus the
     * status bar and action bar heights. For example, width 1080, status bar 72 and action bar 144
     * give 864 - 72 - 144 = 648 pixels.
     */
    private int headViewHeight;
    private ImageView blueImg;
    private RatingStarBar ratingStarBar;

    //歌曲列表
    public NewSongListAdapter songListAdapter;
    //相似专辑列表
    public MyFavAlbumAdapter favAdapter;

    //描述pop
    private ProgrammeDescView descView;
    private ImageView ivBlurCoverPop, ivCoverPop;
    private TextView tvTitlePop, tvDescPop;
    private View actionBarPop;
    private NestedScrollView svDesc;


    private Album album;
    /**
     * Column count of the similar-album grid, also passed to its item decoration so the spacing
     * matches the columns.
     */
    private final int spanCount = 2;
    /**
     * Height-to-width ratio of the popup's blurred cover; a 1080 pixel wide screen gives a height
     * of (int)(1080 * 0.813) = 878.
     */
    private float blurWHScale = 0.813f;
    private TextView tvSongCount;

    public AlbumDetailView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_album_detail;
    }

    @Override
    protected void findView(View view) {
        blueImg = view.findViewById(R.id.blurView);
        // The layout params object is edited in place, so the backdrop height of 0.8 screen width
        // is applied when the view is next laid out.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) blueImg.getLayoutParams();
        layoutParams.height =(int)(MiscUtils.getScreenWidth()*0.8);

        headViewHeight = (int) (MiscUtils.getScreenWidth() * 0.8 - MiscUtils.getStatusBarHeight()
                - mContext.getResources().getDimension(R.dimen.action_bar_height));

        topTitle = view.findViewById(R.id.top_title);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topTitle.getLayoutParams();
        // The status bar height is added to the margin from the layout so the title bar sits below
        // a status bar drawn over the content.
        params.topMargin = params.topMargin + MiscUtils.getStatusBarHeight();

        svContainer = view.findViewById(R.id.sv_container);
        rlHead = view.findViewById(R.id.rl_head);

        tvProgrammeTitle = view.findViewById(R.id.tv_programme_title);
        tvSonglistMaker = view.findViewById(R.id.tvSonglistMaker);
        ratingStarBar = view.findViewById(R.id.ratingStarBar);
        tvRatingValue = view.findViewById(R.id.tvRatingValue);
        tvRatingCount = view.findViewById(R.id.tvRatingCount);
        tvData = view.findViewById(R.id.tv_data);
        tvCount = view.findViewById(R.id.tv_count);
        tvDesc = view.findViewById(R.id.tv_desc);

        rlBatch = view.findViewById(R.id.rlBatch);
        rlOffline = view.findViewById(R.id.rlOffline);
        ivOffline = view.findViewById(R.id.ivOffline);
        icDownloadStatus = view.findViewById(R.id.ic_download_status);
        ivCollect = view.findViewById(R.id.iv_collect);
        listAlbumSong = view.findViewById(R.id.list_album_song);
        listSimilarAlbum = view.findViewById(R.id.list_similar_album);

        rlBackArrow = view.findViewById(R.id.rl_back_arrow);
        tvShare = view.findViewById(R.id.tvShare);
        // Share is always shown, while the toolbar title starts hidden and is revealed only by
        // updateTitle once the page scrolls past the album title.
        tvShare.setVisibility(View.VISIBLE);
        tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setVisibility(View.GONE);

        tvSimilarAlbum = view.findViewById(R.id.tv_similar_album);
        tvSongCount = view.findViewById(R.id.tv_song_count);


        rlPlayIcon = view.findViewById(R.id.rl_play_icon);
        // The play button toggles: playAlbumSongs pauses if this album is playing, and otherwise
        // starts it from the first song.
        rlPlayIcon.setOnClickListener(v -> {
            playAlbumSongs();
        });

        // On every scroll event the header position and the toolbar title visibility are both
        // recomputed from the current vertical offset.
        svContainer.setOnScrollListener(new GetTopAndBottomScrollView.OnScrollListener() {
            @Override
            public void onScrollListener(int lastCurrent, int current, int left, int right) {

                scrollCover(current);
                updateTitle(current);
            }
        });

    }

    /**
     * On the first call this creates the adapter with a vertical layout manager and inner
     * scrolling turned off, so the list scrolls with the outer container. Later calls only swap
     * the data. The rows come from album.offlineSongs, while the count texts and the play button
     * use album.songList.
     */
    private void setAlbumSongAdapter() {
        if (songListAdapter != null) {
            songListAdapter.setData(album.offlineSongs);
            return;
        }
        songListAdapter = new NewSongListAdapter(mContext, -1, MediaPlaybackService.PLAYBACKLIST_TYPE_ALBUM_ONLINE);
        songListAdapter.setData(album.offlineSongs);
        SmartLinearLayoutManager manager = new SmartLinearLayoutManager(mContext);
        manager.setOrientation(RecyclerView.VERTICAL);
        listAlbumSong.setLayoutManager(manager);
        listAlbumSong.setScrollEnable(false);
        listAlbumSong.setAdapter(songListAdapter);
    }


    /**
     * Called only when relatedAlbums is non-empty, so favAdapter stays null for an album without
     * related albums. The grid manager and spacing decoration are attached only on creation, so
     * repeated setData calls do not stack decorations.
     */
    private void setSimilarAlbumAdapter() {
        if (favAdapter != null) {
            favAdapter.setData(album.relatedAlbums);
            return;
        }
        favAdapter = new MyFavAlbumAdapter(mContext);
        listSimilarAlbum.setAdapter(favAdapter);
        favAdapter.setData(album.relatedAlbums);
        SmartGridLayoutManager gridLayoutManager = new SmartGridLayoutManager(mContext, spanCount);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        int spaceSpan = (int) mContext.getResources().getDimension(R.dimen.space_channel_singer_item);
        GridItemDecoration itemDecoration = new GridItemDecoration(spaceSpan, spanCount, 1);
        listSimilarAlbum.setLayoutManager(gridLayoutManager);
        listSimilarAlbum.addItemDecoration(itemDecoration);
        listSimilarAlbum.setScrollEnable(false);
    }

    /**
     * Moves the header up by the scroll offset and clamps it at headViewHeight. With
     * headViewHeight 648, an offset of 200 gives y = -200 and an offset of 900 gives -648. A
     * negative offset also takes the else branch and pins the header at -648.
     */
    private void scrollCover(float current) {
        if(current>=0&&current<=headViewHeight){
            rlHead.setY(-current);
        }else{
            rlHead.setY(-headViewHeight);
        }

    }


    /**
     * The title shows once the absolute offset reaches the album title's y inside its parent. For
     * example, with the title at y 500, an offset of 480 keeps it hidden and 520 shows it.
     */
    private void updateTitle(float current) {
        if (Math.abs(current)>=tvProgrammeTitle.getY()) {
            tvTitle.setVisibility(View.VISIBLE);
        }else{
            tvTitle.setVisibility(View.GONE);
        }

    }

    /**
     * Preconditions: data.rating is non-null, rating.value must parse as a float and rating.count
     * as a decimal int, and songList is non-null, or the calls below throw. Adapters are set up
     * before the popup, and the scroll reset comes before the footer helper runs on the container.
     */
    @Override
    public void setData(Album data) {
        album = data;
        BlurUtils.setBlurImage(mContext, album.picture, blueImg, 4);
        tvProgrammeTitle.setText(album.title);
        tvSonglistMaker.setVisibility(View.VISIBLE);
        tvSonglistMaker.setText(getSingerName(album.singers));
        ratingStarBar.setValue(Float.valueOf(album.rating.value));
        tvRatingValue.setText(album.rating.value+ "分");
        // The count string is parsed to an int because the formatted resource string takes it as a
        // number argument.
        tvRatingCount.setText(mContext.getString(R.string.album_list_header_rating_count,
                Integer.parseInt(album.rating.count)));
        tvData.setText("发行于" + album.publicTime);
        tvCount.setText("共" + album.songList.size() + "首");
        tvSongCount.setText(String.format(StringUtils.getString(R.string.play_any_songs), album.songList.size()));
        tvDesc.setText(album.intro);
        tvTitle.setText(album.title);

        initCollectButton(album.collected);

        setAlbumSongAdapter();

        // The heading and the grid are hidden together, so an album without related albums shows
        // no empty section.
        if (album.relatedAlbums != null && album.relatedAlbums.size() > 0) {
            setSimilarAlbumAdapter();
            updateSimilarAlbum(true);
        } else {
            updateSimilarAlbum(false);
        }

        // The popup is built once per view, but its child views are looked up again on every
        // setData, so setPopData always writes into the current popup.
        initDescPop(getView());
        setPopData(album);
        // Returns to the top so a view reused for another album opens at its header.
        svContainer.scrollTo(0,0);
        SpaceFooterHelper.setFooter(svContainer);

    }
    private void updateSimilarAlbum(boolean isShow){
        tvSimilarAlbum.setVisibility(isShow?View.VISIBLE:View.GONE);
        listSimilarAlbum.setVisibility(isShow?View.VISIBLE:View.GONE);
    }

    //----------------------------- desc -----------------------------//
    private void initDescPop(View view) {
        // Reuses the existing popup if it is already there; only the first call builds it around
        // this view's root.
        if (descView == null)
            descView = new ProgrammeDescView(mContext, view);

        ivBlurCoverPop = descView.getPopView().findViewById(R.id.iv_cover_blur_pop);
        ivCoverPop = descView.getPopView().findViewById(R.id.iv_cover_pop);
        tvTitlePop = descView.getPopView().findViewById(R.id.tv_title_pop);
        tvDescPop = descView.getPopView().findViewById(R.id.tv_desc_pop);
        actionBarPop = descView.getPopView().findViewById(R.id.action_bar_pop);
        svDesc = descView.getPopView().findViewById(R.id.sv_desc);

        /*动态设置高度*/
        ivBlurCoverPop.getLayoutParams().height = (int) (MiscUtils.getScreenWidth() * blurWHScale);
        // The cover is a square with the same margin on each side; for example, width 1080 and
        // margin 40 give a 1000 by 1000 cover.
        int margin = (int) mContext.getResources().getDimension(R.dimen.margin_desc_cover);
        ivCoverPop.getLayoutParams().height = MiscUtils.getScreenWidth() - margin * 2;//头像上下距离边界一样的
        ivCoverPop.getLayoutParams().width = MiscUtils.getScreenWidth() - margin * 2;//头像上下距离边界一样的

        //设置statusBar的间距
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) actionBarPop.getLayoutParams();
        // The margin is assigned rather than added, so calling this on every setData keeps the
        // same status-bar gap.
        params.topMargin = MiscUtils.getStatusBarHeight();
    }

    private void setPopData(Album data) {
        BlurUtils.setBlurImage(mContext, data.picture, ivBlurCoverPop, 4);
        ImageUtils.displayImage(mContext, data.picture, ivCoverPop, R.drawable.bg_cover_default);
        // Null or empty titles and intros are shown as an empty string instead of being passed to
        // setText.
        tvTitlePop.setText(TextUtils.isEmpty(data.title) ? "" : data.title);
        tvDescPop.setText(TextUtils.isEmpty(data.intro) ? "" : data.intro);
    }

    /**
     * If setData has already run, the popup built there is shown. Otherwise a popup is created
     * here, using the activity returned by MySpinJavaScriptHandler as its context.
     */
    public void showDescDialog() {
        if (descView == null) {
            descView = new ProgrammeDescView(MySpinJavaScriptHandler.getActivity(), getView());

        }
        descView.show();
    }


    //-----------------------------set click action-----------------------------//
    private String getSingerName(List<Singer> singer) {
        // Joins the names of the non-null singers with "&". For example, [A, null, B] gives "A&B",
        // and a null or empty list gives "".
        String singerName = "";
        if (singer != null && !singer.isEmpty()) {
            List<String> names = new ArrayList<>();
            for (Singer song : singer) {
                if (song != null) {
                    names.add(song.name);
                }
            }
            singerName = TextUtils.join("&", names);
        }
        return singerName;
    }

    /**
     * Sets the heart icon silently; it is used by setData to reflect the loaded state without a
     * toast.
     */
    public void initCollectButton(boolean isCollect) {
        if (isCollect) {
            ivCollect.setImageResource(R.drawable.ic_red_heart_effect_sel);
        } else {
            ivCollect.setImageResource(R.drawable.ic_red_heart_effect_unsel);
        }
    }

    /**
     * Same icon change as initCollectButton, but it also shows a confirmation toast when the album
     * becomes collected; it suits a state change made by the user.
     */
    public void setCollectButton(boolean isCollect) {
        if (isCollect) {
            ivCollect.setImageResource(R.drawable.ic_red_heart_effect_sel);
            CustomToasts.MakeText(mContext, R.string.str_album_heart).show();
        } else {
            ivCollect.setImageResource(R.drawable.ic_red_heart_effect_unsel);
        }
    }

    /**
     * A two-state version of the download icon: either finished or hidden, with no in-progress
     * image, unlike upDataOfflineStatus.
     */
    public void updateOfflineButton(boolean isOffline) {
        if (isOffline) {
            icDownloadStatus.setVisibility(View.VISIBLE);
            icDownloadStatus.setImageResource(R.drawable.ic_download_finish);
        } else {
            icDownloadStatus.setVisibility(View.GONE);
        }
    }

    public void upDataOfflineStatus(int status) {
        // 2：下载中，1：已下载，其他：未下载
        if (status == 2) {
            icDownloadStatus.setVisibility(View.VISIBLE);
            icDownloadStatus.setImageResource(R.drawable.ic_downloading);
        } else if (status == 1) {
            icDownloadStatus.setVisibility(View.VISIBLE);
            icDownloadStatus.setImageResource(R.drawable.ic_download_finish);
        } else {
            icDownloadStatus.setVisibility(View.GONE);
        }
    }
    public void setCollectClickListener(View.OnClickListener clickListener){
        ivCollect.setOnClickListener(clickListener);
    }
    public void setBatchClickListener(View.OnClickListener clickListener){
        rlBatch.setOnClickListener(clickListener);
    }

    public void setSingerClickListener(View.OnClickListener clickListener){
        tvSonglistMaker.setOnClickListener(clickListener);
    }
    /**
     * songListAdapter is created in setData, so this must be called after the first setData.
     */
    public void setOnSongItemClickListener(OnItemClickListener onItemClickListener){
        songListAdapter.setOnItemClickListener(onItemClickListener);
    }
    /**
     * Guarded by the same non-empty check that decides whether favAdapter is created in setData;
     * album must already be set.
     */
    public void setSimilarAlbumItemClickListener(OnItemClickListener onItemClickListener){
        if(album.relatedAlbums !=null&&album.relatedAlbums.size()>0){
            favAdapter.setOnItemClickListener(onItemClickListener);
        }
    }

    public void setBackArrowClickListener(View.OnClickListener clickListener){
        rlBackArrow.setOnClickListener(clickListener);
    }
    public void setShareClickListener(View.OnClickListener clickListener){
        tvShare.setOnClickListener(clickListener);
    }

    public void setProgrammeTitleClickListener(View.OnClickListener clickListener){
        tvProgrammeTitle.setOnClickListener(clickListener);
    }
    public void setDescClickListener(View.OnClickListener clickListener){
        tvDesc.setOnClickListener(clickListener);
    }

    /**
     * Shows or hides the whole scrolling content at once.
     */
    public void setContainerIsShow(boolean isShow){
        svContainer.setVisibility(isShow?View.VISIBLE:View.GONE);
    }
    @Override
    protected ViewGroup getViewGroup() {
        return null;
    }

    @Override
    public void showNoData() {

    }

    @Override
    public void loading() {

    }
    public void setOfflineClickListener(View.OnClickListener onClickListener){
        rlOffline.setOnClickListener(onClickListener);
    }

    //-----------------------------------play------------------------------------------------/
    private void playAlbumSongs() {
        // Does nothing until setData has supplied an album.
        if (album == null)
            return;

        // A track of this album is playing, so the button acts as pause.
        if (checkPlayingStatus()) {
            ServiceUtils.pause();
        } else {
            // This branch runs when the device is not on Wi-Fi and the network manager does not
            // allow online play. With a mobile connection a confirmation dialog is shown, and its
            // result starts playback from song 0. With no connection a toast asks the user to
            // check the network.
            if (!NetworkManager.isWifiConnected(mContext)
                    && !FMApp.getFMApp().getNetworkManager().canPlayOnline(mContext)) {

                if (NetworkManager.isMobileConnected(mContext)
                        && !FMApp.getFMApp().getNetworkManager().canPlayOnline(mContext)) {
                    new NetworkOpenTipDialog().showOpenMobileNetDialog(mContext, false)
                            .setOnDialogResultListener(() -> playProgramme(album.songList, 0, false, false));
                } else {
                    if (!NetworkManager.isConnected(mContext))
                        Toaster.show(mContext.getString(R.string.check_net_work));
                }
            } else {
                // On Wi-Fi, or when online play is allowed, playback starts from the first song
                // straight away.
                playProgramme(album.songList, 0, false, false);
            }
        }
    }

    /**
     * An empty or null list shows a toast and stops. A mobile-network warning is shown unless
     * isForceOnlineRadio is set. album.id must parse as a decimal int, and mContext must implement
     * PlayActivityListener or the cast throws. Both calls in this view pass isLast false, so the
     * stored play order is always set to 0 here.
     */
    private void playProgramme(List<Songs.Song> list, int playIndex, boolean isForceOnlineRadio,
                               boolean isLast) {
        if (list == null || list.isEmpty()) {
            Toaster.show("歌单播放列表为空");
            return;
        }
        if (NetworkManager.isMobileConnected(mContext) && !isForceOnlineRadio)
            Toaster.show(mContext.getString(R.string.using_mobile_network));

        FMApp.getFMApp().getPlaybackListManager().switchToOnLineProgramme(
                MediaPlaybackService.PLAYBACKLIST_TYPE_ALBUM_ONLINE, list, playIndex,
                System.currentTimeMillis(),
                SongPlayUtils.getSimpleProgramme(Integer.parseInt(album.id), album.title, 17), (PlayActivityListener) mContext);
        SharePreferenceForSongListPlayOrder.setOrder(isLast ? 1 : 0);

    }

    /**
     * Returns true only while the service is playing and its current track id equals the sid of
     * some song in album.songList. Each sid must be non-null, since equals is called on it.
     */
    private boolean checkPlayingStatus() {
        if (!ServiceUtils.isPlaying())
            return false;
        else {
            if (album == null)
                return false;

            List<Songs.Song> songList = album.songList;
            if (songList == null || songList.isEmpty())
                return false;
            for (int i = 0; i < songList.size(); i++) {
                if (songList.get(i).sid.equals(ServiceUtils.getTrackId()))
                    return true;

            }
            return false;
        }
    }
}
