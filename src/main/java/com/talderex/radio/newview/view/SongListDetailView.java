/*
 * Shows a playlist's detail screen: a header with cover, title, counts and action icons, above a
 * RecyclerView of songs, with a cover image that slides up as the list scrolls. The constructor
 * creates the no-data view and then calls initData, which wires the adapter with the inflated
 * header, the scroll listener and the description popup. updateHeaderUIByProgramme fills the
 * header and popup from a Programme, while setData and addData pass songs to the adapter.
 * Scrolling drives scrollCover and updateTitle, and updateTitle reports title visibility to an
 * optional TitleChangeListener. The empty and offline states place the shared BaseNoDataView
 * inside rlContainer.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.Programme;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.component.datepicture.DatePictureFactory;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.model.EmptyEntity;
import com.talderex.radio.newview.utils.SpaceFooterHelper;
import com.talderex.radio.newview.utils.TextFontsUtils;
import com.talderex.radio.newview.view.adapter.RoundAngleImageView;
import com.talderex.radio.ui.programme.BaseSongListAdapter;
import com.talderex.radio.ui.programme.NewSongListDetailAdapter;
import com.talderex.radio.ui.programme.ProgrammeDescView;
import com.talderex.radio.utils.BlurUtils;
import com.talderex.radio.utils.ImageUtils;
import com.talderex.radio.utils.MiscUtils;
import com.ytjojo.shadowlayout.ShadowLayout;

import java.util.List;

public class SongListDetailView extends BaseView<Programme> {

    public BaseSongListAdapter adapter;
    private RecyclerView rvList;
    private RelativeLayout rlContainer;
    private RelativeLayout relTop;

    private TextView tvSongsCount;
    private TextView tvCreateDate;
    private TextView tvTag;
    public BaseNoDataView noDataView;
    private TextView tvDesc;
    private TextView tvListName;
    private RoundAngleImageView ivProgrammeIcon;
    private ImageView ivCollect;


    private RelativeLayout rlDownload;
    private ImageView ivDownloadStatus;
    private RelativeLayout rlPlayIcon;
    private ImageView ivPlayIcon;
    private TextView tvSongNum;
    private ImageView ivDate;
    private ImageView ivBatch;
    private ImageView ivShareIcon;

    private ImageView ivMask;
    private View actionBarPop;
    private RelativeLayout rlCover;
    private ImageView ivCover;
    private ImageView ivBlurCoverPop;
    private ImageView ivCoverPop;
    private TextView tvTitlePop;
    private TextView tvDescPop;
    /**
     * Height-to-width ratio for the popup's blurred cover: a 1080 px wide screen gives (int)(1080
     * * 0.813) = 878 px.
     */
    private float blurWHScale = 0.813f;
    private TextView tvCreator;
    /**
     * The list's first child, captured on the first scroll event. Its y position serves as the
     * scroll offset from then on.
     */
    private View targetView;
    private TitleChangeListener titleChangeListener;
    /**
     * The furthest the cover may move up. It is set in findView as the screen width minus the
     * status and action bar heights.
     */
    private int headViewHeight;
    private ProgrammeDescView descView;
    private View view;
    private TextView tvAction;
    private int type;
    private EmptyEntity emptyEntity;
    /**
     * Fraction of the container height used as the top margin of the no-data tip.
     */
    private final float noDataViewScale = 0.6f;

    public SongListDetailView(Context context, int type, EmptyEntity emptyEntity) {
        super(context);
        // This is created before initData. Both show methods and onReloadNet use it.
        noDataView = new BaseNoDataView(context);
        this.type = type;
        this.emptyEntity = emptyEntity;
        // initData uses rvList and view, which findView assigns, so both must be set by the time
        // the constructor reaches this call.
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_song_list_detail;
    }

    @Override
    protected ViewGroup getViewGroup() {
        return null;
    }

    @Override
    public void loading() {

    }

    @Override
    protected void findView(View view) {
        this.view = view;
        rlContainer = view.findViewById(R.id.rl_container);
        rvList = view.findViewById(R.id.rv_list);
        rlCover = view.findViewById(R.id.rl_cover);
        ivCover = view.findViewById(R.id.iv_cover);
        ivMask = view.findViewById(R.id.iv_mask);

        // The cover is made square by using the screen width as its height.
        ivCover.getLayoutParams().height = MiscUtils.getScreenWidth();
        // Combined height of the status bar and action bar, for example 72 + 144 = 216 px.
        float offHeight = MiscUtils.getStatusBarHeight() + mContext.getResources().getDimension(R.dimen.action_bar_height);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivMask.getLayoutParams();
        // The mask and the list are both pushed down by the bar height so they start below the
        // bars.
        layoutParams.topMargin += offHeight;
        layoutParams.height = MiscUtils.getScreenWidth();

        // With a 1080 px screen and a 216 px bar height this is 864.
        headViewHeight = (int) (MiscUtils.getScreenWidth() - offHeight);

        RelativeLayout.LayoutParams layoutParamsRecyclerView = (RelativeLayout.LayoutParams) rvList.getLayoutParams();
        layoutParamsRecyclerView.topMargin = (int) offHeight;

    }

    private void initData() {
        adapter = new NewSongListDetailAdapter(mContext, -1, type);
        // The header is added before the adapter is attached, so the first layout already includes
        // it.
        adapter.addHeaderView(getHeaderView());

        rvList.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        rvList.setLayoutManager(layoutManager);
        rvList.setNestedScrollingEnabled(false);
        rvList.setHasFixedSize(true);
        ((SimpleItemAnimator) rvList.getItemAnimator()).setSupportsChangeAnimations(false);
        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // The first child is captured once and then reused for every later scroll event.
                if (targetView == null) {
                    targetView = recyclerView.getChildAt(0);
                }
                //判断recyclerView的第一个item是否滑出可视范围
                if (targetView == null) {
                    return;
                }
                // The child's y goes negative as it moves above the list's top, so negating it
                // gives the distance scrolled: y = -300 gives 300.
                float scrollY = -targetView.getY();
                scrollCover(scrollY);
                updateTitle(scrollY);
            }
        });
        SpaceFooterHelper.setFooter(rvList, adapter);
        initDescPop(view);
        // The collect button stays disabled until enableButtons(true) is called.
        enableButtons(false);
    }

    public void setAdapterSwipeEnable(boolean enable) {
        ((NewSongListDetailAdapter) adapter).setSwipeEnable(enable);
    }

    @Override
    public void showNoData() {
        // The empty view is reset, then set up as an "add song" prompt: the action button shows,
        // while the tip text, image and spinner are hidden.
        noDataView.hideNoDataView();
        View pbNoData = noDataView.getView();
        ShadowLayout shadowLayout = pbNoData.findViewById(R.id.shadow_action_view);
        tvAction = pbNoData.findViewById(R.id.tvActionNew);
        tvAction.setVisibility(View.VISIBLE);
        tvAction.setText(mContext.getResources().getString(R.string.add_song));

        TextView tvNoDataText = pbNoData.findViewById(R.id.tvTip);
        ImageView ivTip = pbNoData.findViewById(R.id.ivTip);
        ProgressBar progressBar = pbNoData.findViewById(R.id.pb_loading);
        tvNoDataText.setVisibility(View.GONE);
        ivTip.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        // The no-data view is added to fill rlContainer, and then its action area is moved down by
        // setMargin.
        rlContainer.addView(pbNoData, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setMargin(rlContainer, shadowLayout);
    }

    /**
     * The offline variant shows the no-network text and image, hides the action button and
     * spinner, and positions the image.
     */
    public void showNoNetData() {
        noDataView.hideNoDataView();
        View pbNoData = noDataView.getView();
        TextView tvNoDataText = pbNoData.findViewById(R.id.tvTip);
        ImageView ivTip = pbNoData.findViewById(R.id.ivTip);
        TextView tvAction = pbNoData.findViewById(R.id.tvActionNew);
        ProgressBar progressBar = pbNoData.findViewById(R.id.pb_loading);
        tvNoDataText.setVisibility(View.VISIBLE);
        ivTip.setVisibility(View.VISIBLE);
        tvAction.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        tvNoDataText.setText(mContext.getString(R.string.empty_view_not_net));
        ivTip.setImageResource(R.drawable.ic_empty_view_net_unavaiable);
        rlContainer.addView(pbNoData, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setMargin(rlContainer, ivTip);
    }

    @Override
    public void onReloadNet(View.OnClickListener listener) {
        // The retry listener goes on both the whole empty view and its action button, so either
        // one reloads.
        noDataView.getView().setOnClickListener(listener);
        noDataView.tvActionNew.setOnClickListener(listener);
    }

    public void setMargin(final ViewGroup viewGroup, final View tip) {
        // This is posted so it runs after layout, when getHeight returns the real value: a height
        // of 1000 gives a top margin of 600. The cast expects the tip to sit in a RelativeLayout.
        viewGroup.post(new Runnable() {
            @Override
            public void run() {
                int topMargin = (int) (viewGroup.getHeight() * noDataViewScale);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tip.getLayoutParams();
                layoutParams.setMargins(0, topMargin, 0, 0);
                tip.setLayoutParams(layoutParams);
            }
        });
    }

    @Override
    public void setData(Programme data) {
        // A null Programme or song list leaves the adapter's contents unchanged.
        if (data == null || data.songs == null) {
            return;
        }
        adapter.setData(data.songs);
    }

    public void addData(Programme data) {
        if (data == null || data.songs == null) {
            return;
        }
        // The empty view is hidden before the adapter's list is checked, so it goes away even when
        // there is no list to append to.
        noDataView.hideNoDataView();
        List<OfflineSong> listData = adapter.getData();
        if (listData == null) {
            return;
        }
        // New songs are appended to the adapter's own list in place, followed by a full refresh.
        listData.addAll(data.songs);
        adapter.notifyDataSetChanged();
    }

    public void updateHeaderUIByProgramme(Programme data) {
        if (data == null) {
            return;
        }
        int channelId = type;
        updateCollectButton(data);
        tvListName.setText(data.title);
        if (data.songsCount == 0) {
            // INVISIBLE rather than GONE keeps the count's space in the layout when there are no
            // songs.
            tvSongNum.setVisibility(View.INVISIBLE);
        } else {
            tvSongNum.setText(String.format(mContext.getResources().getString(R.string.count_music), data.songsCount));
            tvSongNum.setVisibility(View.VISIBLE);
        }
        String createDate = data.createdTime;
        // Only the text before the first space is kept, so "X Y" shows "X". Text without a space
        // is shown whole, and null or empty text becomes "".
        if (TextUtils.isEmpty(data.createdTime)) {
            createDate = "";
        } else if (data.createdTime.contains(" ")) {
            createDate = data.createdTime.split(" ")[0];
        }
        tvCreateDate.setText(String.format(mContext.getResources().getString(R.string.string_text_list_date), createDate));
        tvDesc.setText(TextUtils.isEmpty(data.description) ? "" : data.description);
        BlurUtils.setBlurImage(mContext, data.cover, ivCover, 4);
        setPopData(data);
        // The bar title starts hidden because the header title is on screen. The listener also
        // receives the current title and song count.
        if (titleChangeListener != null) {
            titleChangeListener.onTitleVisibilityChanged(View.GONE);
            titleChangeListener.onTitleChanged(data.title);
            titleChangeListener.onSongsCountChanged(data.songsCount);
        }
        // The collect icon shows only when canCollect is set, the batch icon only when songsCount
        // > 0, and the share icon only for a public list.
        if (data.canCollect) {
            ivCollect.setVisibility(View.VISIBLE);
        } else {
            ivCollect.setVisibility(View.GONE);
        }
        ivProgrammeIcon.setVisibility(View.VISIBLE);
        ImageUtils.displayImage(mContext, data.cover, ivProgrammeIcon, R.drawable.ic_default_cover);
        if (data.songsCount > 0) {
            ivBatch.setVisibility(View.VISIBLE);
        } else {
            ivBatch.setVisibility(View.GONE);
        }
        if (data.isPublic) {
            ivShareIcon.setVisibility(View.VISIBLE);
        } else {
            ivShareIcon.setVisibility(View.GONE);
        }
    }

    private void updateTitle(float scrollY) {
        if (titleChangeListener == null) {
            return;
        }
        // tvListName.getY() is the title's offset within its parent. Once the scroll distance
        // reaches it, the bar title shows: a title at 500 and a scroll of 520 gives VISIBLE.
        if (Math.abs(scrollY) >= tvListName.getY()) {
            titleChangeListener.onTitleVisibilityChanged(View.VISIBLE);
        } else {
            titleChangeListener.onTitleVisibilityChanged(View.GONE);
        }
    }

    private void scrollCover(float scrollY) {
        // Values outside 0..headViewHeight pin the cover at its highest point. With 864, a scroll
        // of 300 puts it at -300, and both 900 and -5 put it at -864.
        if (scrollY < 0 || scrollY > headViewHeight) {
            rlCover.setY(-headViewHeight);
            return;
        }
        rlCover.setY(-scrollY);
    }

    public void updateCollectButton(Programme programme) {
        if (programme == null) {
            return;
        }
        if (programme == null) {
            return;
        }
        // The heart shows the selected image when the list is collected and the unselected image
        // otherwise.
        if (programme.isCollected) {
            ivCollect.setImageResource(R.drawable.ic_red_heart_effect_sel);
        } else {
            ivCollect.setImageResource(R.drawable.ic_red_heart_effect_unsel);
        }
    }

    public void setCollectVisibility(int visibility) {
        ivCollect.setVisibility(visibility);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        if (adapter == null) {
            return;
        }
        adapter.setOnItemClickListener(listener);
    }

    /**
     * The cast relies on the adapter being the NewSongListDetailAdapter created in initData.
     */
    public void setOnItemDelListener(NewSongListDetailAdapter.ItemDelListener listener) {
        if (adapter == null) {
            return;
        }
        ((NewSongListDetailAdapter) adapter).setItemDelListener(listener);
    }

    /**
     * One listener serves every header control, so the caller has to tell the views apart itself.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        rlDownload.setOnClickListener(clickListener);
        tvDesc.setOnClickListener(clickListener);
        tvCreator.setOnClickListener(clickListener);
        tvListName.setOnClickListener(clickListener);
        ivCollect.setOnClickListener(clickListener);
        rlPlayIcon.setOnClickListener(clickListener);
        ivBatch.setOnClickListener(clickListener);
        ivShareIcon.setOnClickListener(clickListener);
    }

    protected View getHeaderView() {

        // No parent is passed, so the root element's own layout_ attributes are not applied when
        // it is inflated.
        View headView = LayoutInflater.from(mContext).inflate(R.layout.view_song_list_detail_header, null, false);

        tvSongsCount = headView.findViewById(R.id.tv_count);
        tvCreateDate = headView.findViewById(R.id.tv_data);
        tvTag = headView.findViewById(R.id.tv_tag);
        relTop = headView.findViewById(R.id.rel_top);
        tvDesc = headView.findViewById(R.id.tv_desc);
        ivDate = headView.findViewById(R.id.ivDate);

        tvListName = headView.findViewById(R.id.tv_programme_title);
        tvListName.setTypeface(TextFontsUtils.getFontBold());
        tvCreator = headView.findViewById(R.id.tvSonglistMaker);
        ivProgrammeIcon = headView.findViewById(R.id.iv_programme_icon);
        ivCollect = headView.findViewById(R.id.iv_love_icon);
        rlDownload = headView.findViewById(R.id.rlDownload);
        ivDownloadStatus = headView.findViewById(R.id.ic_download_status);
        tvSongNum = headView.findViewById(R.id.tv_song_num);
        rlPlayIcon = headView.findViewById(R.id.rl_play_icon);
        ivPlayIcon = headView.findViewById(R.id.iv_play_icon);
        ivBatch = headView.findViewById(R.id.iv_batch);
        ivShareIcon = headView.findViewById(R.id.iv_share_icon);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relTop.getLayoutParams();
        // The float dimension is added through a compound assignment, which truncates the sum to
        // an int.
        layoutParams.topMargin += mContext.getResources().getDimension(R.dimen.action_bar_height);
        // For the two daily playlist types the date icon becomes a generated date picture.
        if (type == MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY || type == MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY_OFFLINE) {
            ivDate.setImageBitmap(DatePictureFactory.getImage(mContext, 1f));
        }
        return headView;
    }

    private void initDescPop(View view) {
        // The popup view is created only once, whether here or in showDescDialog.
        if (descView == null) {
            descView = new ProgrammeDescView(mContext, view);
        }
        ivBlurCoverPop = descView.getPopView().findViewById(R.id.iv_cover_blur_pop);
        ivCoverPop = descView.getPopView().findViewById(R.id.iv_cover_pop);
        tvTitlePop = descView.getPopView().findViewById(R.id.tv_title_pop);
        tvTitlePop.setTypeface(TextFontsUtils.getFontBold());
        tvDescPop = descView.getPopView().findViewById(R.id.tv_desc_pop);
        actionBarPop = descView.getPopView().findViewById(R.id.action_bar_pop);
        // The blurred popup cover is scaled by blurWHScale, and the sharp cover is square with
        // padding on each side: 1080 - 2 * 40 = 1000.
        ivBlurCoverPop.getLayoutParams().height = (int) (MiscUtils.getScreenWidth() * blurWHScale);
        int padding = (int) mContext.getResources().getDimension(R.dimen.margin_desc_cover);
        ivCoverPop.getLayoutParams().height = MiscUtils.getScreenWidth() - (padding * 2);
        ivCoverPop.getLayoutParams().width = MiscUtils.getScreenWidth() - (padding * 2);
        ((RelativeLayout.LayoutParams) actionBarPop.getLayoutParams()).topMargin = MiscUtils.getStatusBarHeight();
    }

    private void setPopData(SimpleProgramme data) {
        BlurUtils.setBlurImage(mContext, data.cover, ivBlurCoverPop, 4);
        ImageUtils.displayImage(mContext, data.cover, ivCoverPop, R.drawable.bg_cover_default);
        // Null or empty title and description are shown as empty text.
        tvTitlePop.setText(TextUtils.isEmpty(data.title) ? "" : data.title);
        tvDescPop.setText(!TextUtils.isEmpty(data.description) ? data.description : "");
    }

    public void showDescDialog() {
        if (descView == null) {
            descView = new ProgrammeDescView(mContext, view);
        }
        descView.show();
    }

    public void enableButtons(boolean enable) {
        ivCollect.setEnabled(enable);
    }

    public void removeItem(int position) {
        // Adapter positions count the header rows before the songs. With 1 header, position 3
        // removes data index 3 and notifies adapter position 4.
        int pos = adapter.getHeadersCount() + position;
        adapter.getData().remove(position);
        adapter.notifyItemRemoved(pos);
        adapter.notifyItemRangeChanged(pos, adapter.getData().size() + adapter.getHeadersCount());
    }

    public void setAddSongClickListener(View.OnClickListener listener) {
        // tvAction is assigned only by showNoData, so before that call this does nothing.
        if (tvAction == null) {
            return;
        }
        tvAction.setOnClickListener(listener);
    }

    public void upDataOfflineStatus(int status) {
        // Status 2 shows the downloading icon, 1 shows the finished icon, and any other value
        // hides the icon.
        if (status == 2) {
            ivDownloadStatus.setVisibility(View.VISIBLE);
            ivDownloadStatus.setImageResource(R.drawable.ic_downloading);
        } else if (status == 1) {
            ivDownloadStatus.setVisibility(View.VISIBLE);
            ivDownloadStatus.setImageResource(R.drawable.ic_download_finish);
        } else {
            ivDownloadStatus.setVisibility(View.GONE);
        }
    }

    public void setTitleChangeListener(TitleChangeListener titleChangeListener) {
        this.titleChangeListener = titleChangeListener;
    }

    public void scrollToTop() {
        // Position 0 is the first adapter row, so this scrolls smoothly back to the top of the
        // list.
        rvList.smoothScrollToPosition(0);
    }

    public interface TitleChangeListener {
        void onTitleVisibilityChanged(int visibility);

        void onTitleChanged(String title);

        void onSongsCountChanged(int songsCount);
    }
}
