/*
 * Shows the detail page of one song: cover, length and release date, related FM channel, album
 * card, singer list, rating breakdown and the user's own score, plus lyric and top-bar controls.
 * findView caches the views and hooks the scroll container so that a compact title appears once
 * the page scrolls past the song title. setData then fills every section from one SongRelateInfo,
 * rebuilds the singer list and refreshes the rating panel. Click handlers come from outside
 * through the set…Listener methods, while star ratings go straight to the presenter. setFrom must
 * be called before setData, and setItemClickListener after it, because setData reads the flag and
 * creates the adapter.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.Singer;
import com.talderex.radio.apimodel.song.RelatedChannel;
import com.talderex.radio.apimodel.song.SongRelateInfo;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.presenter.SongDetailPresenter;
import com.talderex.radio.newview.utils.SpaceFooterHelper;
import com.talderex.radio.newview.view.adapter.RoundAngleImageView;
import com.talderex.radio.newview.view.adapter.SongDetailAdapter;
import com.talderex.radio.utils.ImageUtils;
import com.talderex.radio.utils.MiscUtils;
import com.talderex.radio.utils.TimeUtils;
import com.talderex.radio.view.lyric.LyricView;

import java.util.List;

/**
 * @description:单曲详情
 */
public class SongDetailView extends BaseView<SongRelateInfo> {

    public LyricView lyricView;

    /**
     * Bound by ButterKnife in findView, along with the grade texts and the five progress bars;
     * every other view is looked up by hand.
     */
    @BindView(R.id.view_rating_bar)
    RatingBarView viewRatingBar;

    private ConstraintLayout headView;

    private RelativeLayout topTitle;
    private boolean isShowActionBar;

    private int headViewHeight;
    @BindView(R.id.tv_grade_num)
    TextView tvGradeNum;
    @BindView(R.id.tv_grade_des)
    TextView tvGradeDes;
    @BindView(R.id.tv_grade_title)
    TextView tvGradeTitle;
    @BindView(R.id.tv_grade_mine)
    TextView tvGradeMine;
    private TextView tvTitle;
    private TextView lyricTitle;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.progressBar2)
    ProgressBar progressBar2;
    @BindView(R.id.progressBar3)
    ProgressBar progressBar3;
    @BindView(R.id.progressBar4)
    ProgressBar progressBar4;
    @BindView(R.id.progressBar5)
    ProgressBar progressBar5;

    /**
     * Offline states that callers pass to updateOfflineState.
     */
    public final int STATE_NO_OFFLINE = 1, STATE_OFFLINE_ING = 2, STATE_OFFLINE_ED = 3;//离线状态：未离线、离线中、已离线
    /**
     * Fraction of the screen width used to work out the header height in findView.
     */
    private double scale = 0.81;
    private ImageView ivProgrammeIcon;
    private TextView tvProgrammeTitle;
    private TextView tvSonglistMaker;
    private TextView tvData;
    private ImageView ivPlay;

    private RoundAngleImageView ivDeskCover;
    private RoundAngleImageView ivFmCover;
    private TextView tvDeskSingerName;
    private TextView tvDeskName;
    private TextView tvFmSongName;
    private TextView tvFmSingerName;
    private SmartRecyclerView recyclerView;
    private SongDetailAdapter adapter;
    private LinearItemDecoration linearItemDecoration;
    private GetTopAndBottomScrollView svContainer;
    private RelativeLayout rlBackArrow;
    private RelativeLayout rlRedHraet;
    public ImageView ivRedHraet;
    private RelativeLayout rlOffline;
    private ImageView ivOfflineStatus;
    private RelativeLayout rlShare;
    private RelativeLayout rlAddToSongList;
    private ImageView ivFmPlay;//Fm播放按钮
    public RelativeLayout rlLyric;
    private List<Singer> singers;
    /**
     * Read only in setData: when it is 1, the related channel's name, intro and cover are not
     * filled in, so set it through setFrom before setData.
     */
    private int from = 0; //为1时不显示FM
    private TextView tvFm;
    private RelativeLayout rlFm;//Fm播放区域

    private LinearLayout llDesk;//桌面的根布局
    //        桌面专辑名
    private TextView tvAlbumName;
    //        发行时间
    private TextView tvAlbumTime;
    /**
     * Receives every score the user picks on the rating bar, through the listener set in
     * setOnRatingListener.
     */
    private final SongDetailPresenter mPresenter;
    /**
     * Last value passed to setData; setScoreView reads the rating data from here.
     */
    private SongRelateInfo songRelateInfo;
    private TextView tvCount;


    public SongDetailView(Context context, SongDetailPresenter songDetailPresenter) {
        super(context);
        this.mPresenter = songDetailPresenter;
        init();
    }

    @Override
    protected void findView(View view) {
        // Fills the @BindView fields (rating bar, grade texts and progress bars) through the
        // generated binding; the views below are found one by one.
        ButterKnife.bind(this, view);
        headView = view.findViewById(R.id.head_view);
        // Header height is the part of a header 0.81 screen widths tall that lies below the status
        // bar and the action bar. With a 1080 px screen, a 63 px status bar and a 144 px action
        // bar: 1080 × 0.81 = 874.8, minus 207 gives 667.8, which the cast cuts to 667.
        headViewHeight = (int) (MiscUtils.getScreenWidth() * scale - MiscUtils.getStatusBarHeight() - mContext.getResources().getDimension(R.dimen.action_bar_height));
        topTitle = view.findViewById(R.id.top_title);
        RelativeLayout.LayoutParams topTitleLayoutParams = (RelativeLayout.LayoutParams) topTitle.getLayoutParams();
        // Moves the top title bar down by the status bar height so it is not drawn under the
        // status bar; the existing params object is changed in place, so each further run of this
        // line adds the height again.
        topTitleLayoutParams.topMargin += MiscUtils.getStatusBarHeight();
        ivProgrammeIcon = view.findViewById(R.id.iv_programme_icon);
        tvProgrammeTitle = view.findViewById(R.id.tv_programme_title);
        tvSonglistMaker = view.findViewById(R.id.tvSonglistMaker);
        tvData = view.findViewById(R.id.tv_data);
        ivPlay = view.findViewById(R.id.iv_play);
        recyclerView = view.findViewById(R.id.list_off_line_song);

        ivDeskCover = view.findViewById(R.id.iv_desk_cover);
        ivFmCover = view.findViewById(R.id.iv_fm_cover);
        tvDeskSingerName = view.findViewById(R.id.tv_desk_singer_name);
        tvDeskName = view.findViewById(R.id.tv_desk_name);
        tvFmSongName = view.findViewById(R.id.tv_fm_song_name);
        tvFmSingerName = view.findViewById(R.id.tv_fm_singer_name);
        svContainer = view.findViewById(R.id.sv_container);
        rlBackArrow = view.findViewById(R.id.rl_back_arrow);
        rlRedHraet = view.findViewById(R.id.rlRedHraet);
        ivRedHraet = view.findViewById(R.id.ivRedHraet);
        rlOffline = view.findViewById(R.id.rlOffline);
        ivOfflineStatus = view.findViewById(R.id.ic_download_status);
        rlShare = view.findViewById(R.id.rlShare);
        rlAddToSongList = view.findViewById(R.id.rlAddToSongList);
        ivFmPlay = view.findViewById(R.id.iv_fm_play);
        lyricView = view.findViewById(R.id.view_lyric);
        tvTitle = view.findViewById(R.id.tvTitle);
        // The compact title starts hidden; updateTitle shows it once the page has scrolled far
        // enough.
        tvTitle.setVisibility(View.GONE);
        lyricTitle = view.findViewById(R.id.tv_title);
        rlLyric = view.findViewById(R.id.rl_lyric);
        tvAlbumName = view.findViewById(R.id.tv_album_name);
        tvAlbumTime = view.findViewById(R.id.tv_album_time);
        llDesk = view.findViewById(R.id.ll_desk);
        tvFm = view.findViewById(R.id.tv_fm);
        rlFm = view.findViewById(R.id.rl_fm);

        // Each scroll of the container passes only its new vertical offset to updateTitle.
        svContainer.setOnScrollListener((x, y, oldx, oldy) -> updateTitle(y));
    }

    /**
     * @Description: 设置两个标题的显隐.
     */
    private void updateTitle(float y) {
        // The compact title appears once the scroll offset reaches the song title's top within its
        // parent. With the title at y = 400, scrolling to 420 shows it and scrolling back to 380
        // hides it; Math.abs makes a negative offset count the same as a positive one.
        if (Math.abs(y) >= tvProgrammeTitle.getY()) {
            tvTitle.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
    }

    /**
     * @Description: 设置actionBar的显隐
     */
    public void setActionBarVisibility(boolean isShowActionBar) {
        this.isShowActionBar = isShowActionBar;
        topTitle.setVisibility(isShowActionBar ? View.VISIBLE : View.GONE);
    }


    /**
     * @Description: 初始化Adapter.
     */
    private void initAdapter() {
        // initAdapter runs on every setData, but this decoration is added only on the first call.
        if (linearItemDecoration == null) {
            linearItemDecoration = new LinearItemDecoration((int) mContext.getResources().getDimension(R.dimen.space_channel_singer_item));
            recyclerView.addItemDecoration(linearItemDecoration);
        }
        //禁止recycleView滑动
        recyclerView.setScrollEnable(false);
        // A new layout manager and a new adapter are made on every call, so the list always shows
        // the latest singers, and a listener set on the previous adapter no longer applies.
        SmartLinearLayoutManager smartLinearLayoutManager = new SmartLinearLayoutManager(mContext);
        smartLinearLayoutManager.setOrientation(SmartLinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(smartLinearLayoutManager);
        adapter = new SongDetailAdapter(mContext);
        // singers is assigned in setData just before this method runs, so initAdapter must not run
        // before that assignment.
        adapter.setData(singers);
        recyclerView.setAdapter(adapter);
    }

    /**
     * @Description: 设置SongDetailView数据.
     */
    @Override
    public void setData(SongRelateInfo songRelateInfo) {
        SpaceFooterHelper.setFooter(svContainer);
        this.songRelateInfo = songRelateInfo;

        //底部乐目图片设置宽高相等
        initParams(ivProgrammeIcon);
        //桌面专辑图片设置宽高相等
        initParams(ivDeskCover);
        //FM图片设置宽高相等
        initParams(ivFmCover);

        tvProgrammeTitle.setText(songRelateInfo.getTitle());
        // This text shows the song length, formatted by TimeUtils.
        tvSonglistMaker.setText(TimeUtils.getFormattedTime(songRelateInfo.getLength()));
        tvData.setText("发行于" + songRelateInfo.getPublicTime());
        ImageUtils.displayImage(mContext, songRelateInfo.getPicture(), ivProgrammeIcon, R.drawable.ic_default_cover);
        RelatedChannel relatedChannel = songRelateInfo.getRelatedChannel();
        // The channel's name, intro and cover are written only when a channel exists and from is
        // not 1; updateSongFm runs in both branches.
        if (relatedChannel != null && from != 1) {
            updateSongFm(true);
            tvFmSongName.setText(relatedChannel.getName());
            tvFmSingerName.setText(relatedChannel.getIntro());
            ImageUtils.displayImage(mContext, relatedChannel.getCover(), ivFmCover, R.drawable.ic_default_cover);
        } else {
            //没有FM
            updateSongFm(false);
        }

        // The compact scroll title and the lyric panel title both show the song title.
        tvTitle.setText(songRelateInfo.getTitle());
        lyricTitle.setText(songRelateInfo.getTitle());

        // A null or empty album title hides the album card. Otherwise getRelease() must be
        // non-null, because its cover is read directly.
        if (songRelateInfo.getAlbumtitle() != null && !songRelateInfo.getAlbumtitle().isEmpty()) {
            llDesk.setVisibility(View.VISIBLE);
            tvAlbumName.setText(songRelateInfo.getAlbumtitle());
            tvAlbumTime.setText(songRelateInfo.getPublicTime());
            tvDeskName.setText(songRelateInfo.getAlbumtitle());
            tvDeskSingerName.setText(songRelateInfo.getArtist());
            ImageUtils.displayImage(mContext, songRelateInfo.getRelease().cover, ivDeskCover, R.drawable.ic_default_cover);
        } else
            //没有桌面专辑
            llDesk.setVisibility(View.GONE);

        // Order matters here: singers must be set before initAdapter, and songRelateInfo, assigned
        // at the top, must be set before setScoreView.
        singers = songRelateInfo.getSinger();
        initAdapter();
        setScoreView();
        // The rating listener is registered again on every setData.
        setOnRatingListener();

    }

    /**
     * Fills the rating panel. With no data or no rating it returns early and leaves whatever the
     * panel already showed.
     */
    private void setScoreView() {
        if (songRelateInfo == null || songRelateInfo.rating == null)
            return;
        tvGradeNum.setText(String.valueOf(songRelateInfo.rating.getValue()));
        // %d needs getCount to return an integer type; a count of 128 gives "128人评分".
        tvGradeDes.setText(String.format("%d人评分", songRelateInfo.rating.getCount()));
        // Each stats entry is a fraction scaled to a 0–100 progress value, so 0.35 becomes 35, and
        // the cast drops the rest (0.357 → 35). A non-empty list must hold at least five entries,
        // because indexes 0 to 4 are read.
        if (songRelateInfo.rating.getStats() != null && !songRelateInfo.rating.getStats().isEmpty()) {
            progressBar.setProgress((int) (songRelateInfo.rating.getStats().get(0) * 100));
            progressBar2.setProgress((int) (songRelateInfo.rating.getStats().get(1) * 100));
            progressBar3.setProgress((int) (songRelateInfo.rating.getStats().get(2) * 100));
            progressBar4.setProgress((int) (songRelateInfo.rating.getStats().get(3) * 100));
            progressBar5.setProgress((int) (songRelateInfo.rating.getStats().get(4) * 100));
        }

        if (songRelateInfo.ownRating != null) {
            int value = songRelateInfo.ownRating.getRating();
            tvGradeMine.setText("我的评分");
            // The score is halved with integer division before it goes to the star bar, so 7
            // passes 3 and 10 passes 5.
            viewRatingBar.setStar(value / 2);
        } else {
            // With no own rating, the star bar is left as it was.
            tvGradeMine.setText("给这首歌评分");
        }
    }

    /**
     * Keeps the song play button and the FM play button on the same play or pause icon.
     */
    public void setPlayState(boolean isPlay) {
        if (isPlay) {
            ivPlay.setImageResource(R.drawable.ic_channel_pause);
            ivFmPlay.setImageResource(R.drawable.ic_channel_pause);
        } else {
            ivPlay.setImageResource(R.drawable.ic_channel_play);
            ivFmPlay.setImageResource(R.drawable.ic_channel_play);
        }
    }

    /**
     * @Description: 设置宽高相等.
     */
    private void initParams(View view) {
        // Makes the view square by copying its layout width into its height. This works only for a
        // fixed width: MATCH_PARENT (-1) or WRAP_CONTENT (-2) would be copied as is. Setting the
        // params back makes the view lay out again.
        ViewGroup.LayoutParams coverParam = view.getLayoutParams();
        coverParam.height = coverParam.width;
        view.setLayoutParams(coverParam);
    }


    @Override
    public void loading() {

    }


    @Override
    protected int getLayoutId() {
        return R.layout.view_song_detail;
    }

    @Override
    protected ViewGroup getViewGroup() {
        return null;
    }


    /**
     * @Description: 点击事件.
     */
    public void setBackClickListener(View.OnClickListener backClickHandler) {
        rlBackArrow.setOnClickListener(backClickHandler);
    }

    public void setPlaySongClickListener(View.OnClickListener playSongClickHandler) {
        ivPlay.setOnClickListener(playSongClickHandler);
        // The tv_collect view in the header triggers the same handler as the play button.
        headView.findViewById(R.id.tv_collect).setOnClickListener(playSongClickHandler);
    }

    public void setRedHraetClickListener(View.OnClickListener redHraetClickHanlder) {
        rlRedHraet.setOnClickListener(redHraetClickHanlder);
    }


    public void setOfflineClickListener(View.OnClickListener offlineClickHandler) {
        rlOffline.setOnClickListener(offlineClickHandler);
    }

    public void setShareClickListener(View.OnClickListener shareClickHandler) {
        rlShare.setOnClickListener(shareClickHandler);
    }

    public void setAddClickListener(View.OnClickListener addClickHandler) {
        rlAddToSongList.setOnClickListener(addClickHandler);
    }

    public void setItemClickListener(OnItemClickListener onItemClickListener) {
        // The adapter exists only after setData, so call this after it, and again after each later
        // setData, since initAdapter replaces the adapter.
        adapter.setOnItemClickListener(onItemClickListener);
    }

    /**
     * @Description: 进入专辑的点击事件.
     */
    public void setDeskCoverClickListener(View.OnClickListener clickHandler) {
        ivDeskCover.setOnClickListener(clickHandler);
    }

    /**
     * @Description: FM封面的点击事件.
     */
    public void setFmCoverClickListener(View.OnClickListener clickHandler) {
        ivFmCover.setOnClickListener(clickHandler);
    }

    /**
     * @Description: 进入Fm的点击事件.
     */
    public void setFmPlayClickListener(View.OnClickListener clickHandler) {
        ivFmPlay.setOnClickListener(clickHandler);
    }

    /**
     * @Description: 设置歌词单击监听.
     */
    public void setSingleTapUpListener(LyricView.SingleTapUpListener singleTapUpListener) {
        lyricView.setSingleTapUpListener(singleTapUpListener);
    }

    /**
     * @Description: 隐藏播放按钮及FM相关组件
     */
    private void updateSongFm(boolean hasFm) {
        // Every call hides the song play button, the FM label, the FM area and both FM texts.
        ivPlay.setVisibility(View.GONE);
        tvFm.setVisibility(View.GONE);
        rlFm.setVisibility(View.GONE);
        tvFmSongName.setVisibility(View.GONE);
        tvFmSingerName.setVisibility(View.GONE);
    }

    /**
     * @Description: 设置内容容器的显隐.
     */
    public void setContainerVisibility(boolean visibility) {
        svContainer.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * @Description: 设置是从哪个界面进来
     */
    public void setFrom(int flag) {
        // Only setData reads this, so a change takes effect on the next setData.
        this.from = flag;
    }

    /**
     * @Description: 评分接口设置监听
     */
    private void setOnRatingListener() {
        viewRatingBar.setOnRatingListener((ratingBar, rating) -> {
            // Each rating from the bar goes straight to the presenter; the grade labels are not
            // touched here.
            mPresenter.scoreSong(rating);
        });

    }

    public void updateOfflineState(int offlineState) {
        // Values other than the three state constants match no case and leave the status icon
        // unchanged.
        switch (offlineState) {
            case STATE_NO_OFFLINE:
                ivOfflineStatus.setVisibility(View.GONE);
                break;
            case STATE_OFFLINE_ING:
                ivOfflineStatus.setVisibility(View.VISIBLE);
                ivOfflineStatus.setImageResource(R.drawable.ic_downloading);
                break;
            case STATE_OFFLINE_ED:
                ivOfflineStatus.setVisibility(View.VISIBLE);
                ivOfflineStatus.setImageResource(R.drawable.ic_download_finish);
                break;
        }
    }

}
