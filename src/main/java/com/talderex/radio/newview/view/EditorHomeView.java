/*
 * Shows an editor's profile page: a blurred cover image behind a RecyclerView whose header holds
 * the avatar, name, description and follow heart, with the editor's song lists as rows. The list's
 * scroll listener moves the cover up together with the header until it is pinned at
 * headViewHeight. setData fills the header and first page of rows, addData appends later pages,
 * and the host tells the refresh layout when loading has finished and whether more pages exist.
 * The host calls updateCollectButton to play the heart animations and refresh the follower count
 * after a follow or unfollow.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.R;
import com.talderex.radio.newview.model.EditorDetailEntity;
import com.talderex.radio.newview.utils.SpaceFooterHelper;
import com.talderex.radio.newview.view.adapter.EditorHomeAdapter;
import com.talderex.radio.utils.BlurUtils;
import com.talderex.radio.utils.ImageUtils;
import com.talderex.radio.utils.MiscUtils;
import com.talderex.radio.utils.TextUtils;
import com.talderex.radio.view.CircleImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

public class EditorHomeView extends BaseView<EditorDetailEntity> {
    public EditorHomeAdapter adapter;
    /**
     * Cover height as a fraction of screen width; on a 1080-pixel-wide screen the cover is
     * (int)(1080 * 0.623) = 672 pixels tall.
     */
    private final float coverWHScale = 0.623F;
    /**
     * Passed to BlurUtils when the cover is drawn from the avatar picture.
     */
    private final int blurSize = 8;
    /**
     * Lines of description shown before it is collapsed behind the show-more icon.
     */
    private final int maxDescLine = 3;
    /**
     * Length in milliseconds of each animation in this view.
     */
    private final long duration = 300;
    private RelativeLayout rlBack;
    private RecyclerView rvList;
    private RelativeLayout rlCover;
    private ImageView ivCover;
    private ImageView ivMask;
    private ImageView ivShowMore;
    private CircleImageView ivEditorAvatar;
    private RelativeLayout rlRedHeart;
    private ImageView ivRedHeart;
    private TextView tvLikeNum;
    private TextView tvEditorName;
    private TextView tvEditorDesc;
    private ImageView ivLikeShadow;
    private SmartRefreshLayout refreshLayout;
    /**
     * How far the cover may slide up: cover height minus margin_top_list. With a 672.84-pixel
     * cover and a 30-pixel margin it is (int) 642.84 = 642.
     */
    private int headViewHeight;
    /**
     * Cached on the first scroll event and used for every later offset.
     */
    private View targetView;

    public EditorHomeView(Context context) {
        super(context);
    }

    @Override
    protected void findView(View itemView) {
        rlBack = itemView.findViewById(R.id.rl_back_arrow);
        rvList = itemView.findViewById(R.id.rv_list);
        rlCover = itemView.findViewById(R.id.rl_cover);
        ivCover = itemView.findViewById(R.id.iv_cover);
        ivMask = itemView.findViewById(R.id.iv_mask);
        refreshLayout = itemView.findViewById(R.id.refresh_layout);
        // Pull-to-refresh is off; only paging at the bottom is on, and it starts on its own when
        // the list nears the end.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableAutoLoadMore(true);

        // The cover and its mask get the same height, so the mask covers the whole image.
        ivCover.getLayoutParams().height = (int) (MiscUtils.getScreenWidth() * coverWHScale);
        float controlHeight = mContext.getResources().getDimension(R.dimen.margin_top_list);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivMask.getLayoutParams();
        params.height = (int) (MiscUtils.getScreenWidth() * coverWHScale);
        headViewHeight = (int) (MiscUtils.getScreenWidth() * coverWHScale - controlHeight);
        adapter = new EditorHomeAdapter(mContext);
        // The header must be added before initRecyclerView, which sets the footer on this adapter.
        adapter.addHeaderView(getHeaderView());
        initRecyclerView(rvList);
        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // No child exists before the first layout, so the lookup runs again on every
                // scroll until one is found.
                if (targetView == null) {
                    targetView = recyclerView.getChildAt(0);
                }
                if (targetView == null) return;
                // A child above the list top has a negative Y, so top grows as the user scrolls
                // down.
                float top = -targetView.getY();
                scrollCover(top);
            }
        });
    }

    /**
     * Within 0 to headViewHeight the cover moves up pixel for pixel with the content; outside that
     * range, including negative values, it stays at -headViewHeight. With headViewHeight 642, top
     * 100 puts it at -100 and top 900 at -642.
     */
    private void scrollCover(float top) {
        if(top>=0 && top<=headViewHeight){
            rlCover.setY(-top);
        }else{
            rlCover.setY(-headViewHeight);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_editor_home;
    }

    @Override
    protected ViewGroup getViewGroup() {
        return null;
    }

    @Override
    public void loading() {
    }

    private void initRecyclerView(RecyclerView recyclerView) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        LinearItemDecoration mDecoration = new LinearItemDecoration((int) (mContext.getResources().getDimension(R.dimen.margin_top_list)));
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(mDecoration);
        SpaceFooterHelper.setFooter(recyclerView, adapter);
    }

    private View getHeaderView() {
        // Inflated with no parent, so the header gets default layout params; the header's views
        // are stored in fields here for setData and the click setters.
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.view_editor_home_head, null, false);
        ivShowMore = headerView.findViewById(R.id.iv_show_more);
        ivEditorAvatar = headerView.findViewById(R.id.iv_editor_avatar);
        rlRedHeart = headerView.findViewById(R.id.rl_red_heart);
        ivRedHeart = headerView.findViewById(R.id.iv_red_heart);
        tvLikeNum = headerView.findViewById(R.id.tv_like_num);
        tvEditorName = headerView.findViewById(R.id.tv_editor_name);
        tvEditorDesc = headerView.findViewById(R.id.tv_editor_desc);
        ivLikeShadow = headerView.findViewById(R.id.iv_like_shadow);
        return headerView;
    }

    @Override
    public void setData(EditorDetailEntity datas) {
        // The avatar and the blurred cover both come from the same picture URL.
        ImageUtils.displayImage(datas.picture, ivEditorAvatar);
        BlurUtils.setBlurImage(mContext, datas.picture, ivCover, blurSize);
        tvEditorName.setText(datas.name);
        tvEditorDesc.setText(datas.intro);
        // The first count is shown as the raw number, while updateCollectButton later formats it
        // with TextUtils.formatNum.
        tvLikeNum.setText(String.valueOf(datas.followedCount));
        if (datas.isFollowedByUser) {
            ivRedHeart.setImageResource(R.drawable.ic_red_heart_sel);
        } else {
            ivRedHeart.setImageResource(R.drawable.ic_red_heart_unsel);
        }
        // The list stays hidden until initShowMoreIcon has decided whether to collapse the
        // description.
        rvList.setVisibility(View.INVISIBLE);
        // getLineCount needs the text to be laid out, so the check is posted to run after layout.
        tvEditorDesc.post(new Runnable() {
            @Override
            public void run() {
                initShowMoreIcon();
            }
        });
        // The adapter is set on the list only after its data is set.
        adapter.setData(datas.songLists.result);
        rvList.setAdapter(adapter);
    }

    public void addData(EditorDetailEntity datas) {
        if (datas != null) {
            if (datas.songLists != null) {
                // The spacer footer is taken off before the new page is appended and put back
                // after it.
                SpaceFooterHelper.removeRecyclerViewFooter(rvList, adapter);
                // Adds to the adapter's own list; a null songLists skips the page without error.
                adapter.getData().addAll(datas.songLists.result);
                SpaceFooterHelper.setFooter(rvList, adapter);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Ends the current load-more; success tells the refresh layout whether the page arrived.
     */
    public void loadMoreCompleted(boolean success) {
        refreshLayout.finishLoadMore(success);
    }

    /**
     * Turning load-more off once there are no more pages stops further automatic requests.
     */
    public void isHasMoreData(boolean hasMore) {
        if (hasMore) {
            refreshLayout.setEnableLoadMore(true);
        } else {
            refreshLayout.setEnableLoadMore(false);
        }
    }

    private void initShowMoreIcon() {
        // Example: a five-line description is cut to three lines and the show-more icon appears; a
        // two-line one hides the icon.
        if (tvEditorDesc.getLineCount() > maxDescLine) {
            tvEditorDesc.setMaxLines(maxDescLine);
            ivShowMore.setVisibility(View.VISIBLE);
        } else {
            ivShowMore.setVisibility(View.GONE);
        }
        // Makes visible the list that setData hid.
        rvList.setVisibility(View.VISIBLE);
    }

    public void showOrCloseMoreIcon() {
        // A count at or below maxDescLine is taken as the collapsed state, so the text expands to
        // unlimited lines and the icon changes to close-more; otherwise it collapses back to three
        // lines.
        if (tvEditorDesc.getLineCount() <= maxDescLine) {
            tvEditorDesc.setMaxLines(Integer.MAX_VALUE);
            ivShowMore.setImageResource(R.drawable.icon_close_more);
        } else {
            tvEditorDesc.setMaxLines(maxDescLine);
            ivShowMore.setImageResource(R.drawable.icon_show_more);
        }
    }

    public void backArrowClickListener(View.OnClickListener clickListener) {
        rlBack.setOnClickListener(clickListener);
    }

    public void showMoreIconClickListener(View.OnClickListener clickListener) {
        ivShowMore.setOnClickListener(clickListener);
    }

    public void setRefreshLayoutLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        refreshLayout.setOnLoadMoreListener(onLoadMoreListener);
    }

    public void setRlRedHeartClickListener(View.OnClickListener clickListener) {
        rlRedHeart.setOnClickListener(clickListener);
    }

    /**
     * The host sets isFollowedByUser and followedCount before calling, so the animation and the
     * count match the new state.
     */
    public void updateCollectButton(EditorDetailEntity editorDetailEntity) {
        if (editorDetailEntity.isFollowedByUser) {
            collectAnimation(rlRedHeart, ivRedHeart, tvLikeNum, ivLikeShadow);
            // The number is formatted with TextUtils.formatNum, unlike the raw value setData
            // shows.
            tvLikeNum.setText(TextUtils.formatNum(editorDetailEntity.followedCount));
            // Only a follow shows a toast; unfollowing updates the count silently.
            CustomToasts.MakeText(mContext, R.string.str_title_already_attention).show();
        } else {
            unCollectAnimation(rlRedHeart, ivRedHeart, tvLikeNum, ivLikeShadow);
            tvLikeNum.setText(TextUtils.formatNum(editorDetailEntity.followedCount));
        }
    }

    /**
     * Three animations start together: the heart shrinks and then changes image, its parent nudges
     * up, and the shadow rises while it grows.
     */
    private void collectAnimation(ViewGroup parentView, ImageView imageView, TextView tvCount, ImageView ivCollectAnim) {
        ivHeartAnimation(imageView, R.drawable.ic_red_heart_effect_sel);
        rlRedHeartAnimation(true, parentView);
        ivLikeShadowAnimation(true, ivCollectAnim);
    }

    private void unCollectAnimation(ViewGroup parentView, ImageView imageView, TextView tvCount, ImageView ivCollectAnim) {
        ivHeartAnimation(imageView, R.drawable.ic_red_heart_effect_unsel);
        rlRedHeartAnimation(false, parentView);
        ivLikeShadowAnimation(false, ivCollectAnim);
    }

    private void ivLikeShadowAnimation(boolean isCollect, View view) {
        // The translation and the scale share one interpolator and run at the same time.
        AnimationSet animationSet = new AnimationSet(true);
        // The shadow moves up one and a half of its own heights on follow and down by the same
        // amount on unfollow.
        float toY = isCollect ? -1.5f : 1.5f;
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, toY);
        translateAnimation.setDuration(duration);
        // It grows from nothing to full size around its centre.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        scaleAnimation.setDuration(duration);
        // The listener shows the shadow at the start and makes it invisible again at the end.
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(scaleAnimation);
        view.startAnimation(animationSet);
    }

    private void rlRedHeartAnimation(boolean isCollected, View view) {
        // The parent moves a fifth of its height up on follow and down on unfollow, and with no
        // fill-after it returns to place when done.
        float fromY = isCollected ? -0.2f : 0.2f;
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, fromY);
        translateAnimation.setDuration(duration);
        view.startAnimation(translateAnimation);
    }

    private void ivHeartAnimation(final ImageView imageView, final int resid) {
        // The heart shrinks to nothing around its centre.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(duration);
        // Without fill-after the heart returns to full size once the shrink ends, already showing
        // the new image set in onAnimationEnd.
        scaleAnimation.setFillAfter(false);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The image changes only once the heart has shrunk away, so the old one is not
                // seen at full size after the change.
                imageView.setImageResource(resid);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        imageView.startAnimation(scaleAnimation);
    }
}
