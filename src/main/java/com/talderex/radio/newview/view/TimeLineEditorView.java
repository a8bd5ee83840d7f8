/*
 * Shows a vertical list backed by TimeLineEditorAdapter inside a SmartRefreshLayout that only
 * loads more at the bottom, and also provides follow-state updates and heart animations for row
 * views. findView binds the views, sets the title and list styling and turns pull-to-refresh off.
 * setData then installs the adapter and a space footer, and each later page goes through addData,
 * while loadMoreCompleted and isHasMoreData drive the refresh layout's load-more state. Click,
 * heart and load-more listeners are passed straight to the adapter or the refresh layout, so the
 * caller owns the paging.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.graphics.Typeface;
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
import com.talderex.radio.apimodel.Creator;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.model.TimeLineEditorListEntity;
import com.talderex.radio.newview.utils.SpaceFooterHelper;
import com.talderex.radio.newview.view.adapter.TimeLineEditorAdapter;
import com.talderex.radio.utils.TextUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

public class TimeLineEditorView extends BaseView<TimeLineEditorListEntity> {
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private RelativeLayout rlBackArrow;
    private TextView tvTitle;
    /**
     * Created when the field is initialised and reused on every setData call, so listeners set
     * through the setters below stay attached across data reloads.
     */
    public TimeLineEditorAdapter timeLineEditorAdapter = new TimeLineEditorAdapter(mContext);

    /**
     * Length in milliseconds of every animation here: the heart shrink, the container nudge and
     * the shadow pop all run for 300 ms, so they finish together.
     */
    private final long duration = 300;

    public TimeLineEditorView(Context context) {
        super(context);
    }

    @Override
    protected void findView(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        rlBackArrow = view.findViewById(R.id.rl_back_arrow);
        tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText("编辑者");
        tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        final LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);//设置为垂直布局，这也是默认的
        // Row spacing comes from the item_decoration_20 dimension; the float pixel value is
        // truncated to a whole pixel by the int cast.
        final LinearItemDecoration decoration = new LinearItemDecoration(
                (int) mContext.getResources().getDimension(R.dimen.item_decoration_20));

        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(decoration);

        // Pull-to-refresh is off and load-more fires on its own as the list nears its end;
        // isHasMoreData later switches load-more off once the caller reports the last page.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableAutoLoadMore(true);
    }

    @Override
    public void loading() {

    }

    @Override
    public void setData(TimeLineEditorListEntity data) {
        // The first page replaces the adapter's data, and the adapter is attached here rather than
        // in findView, before the footer is set on the now-attached adapter.
        timeLineEditorAdapter.setData(data.result);
        recyclerView.setAdapter(timeLineEditorAdapter);
        SpaceFooterHelper.setFooter(recyclerView, timeLineEditorAdapter);
    }

    public void setItemClickListener(OnItemClickListener listener) {
        timeLineEditorAdapter.setOnItemClickListener(listener);
    }

    public void setRedHeartClickListener(TimeLineEditorAdapter.RedHeartClickListener listener) {
        timeLineEditorAdapter.setRedHeartClickListener(listener);
    }

    /**
     * Reflects a follow state already stored in creator without animation: the heart drawable is
     * swapped, the count is reformatted through TextUtils.formatNum, and only the followed branch
     * shows the toast. requestLayout lets the container remeasure after the count text changes
     * width.
     */
    public void updateCollectButton(Creator creator, ViewGroup rlRedHeart, ImageView ivRedHeart, TextView tvFollowedCount, ImageView ivLikeShadow) {
        if (creator.isFollowedByUser) {
            ivRedHeart.setImageResource(R.drawable.ic_red_heart_sel);
            tvFollowedCount.setText(TextUtils.formatNum(creator.followedCount));
            CustomToasts.MakeText(mContext, R.string.str_title_already_attention).show();
            rlRedHeart.requestLayout();
        } else {
            //取消收藏
            ivRedHeart.setImageResource(R.drawable.ic_red_heart_unsel);
            tvFollowedCount.setText(TextUtils.formatNum(creator.followedCount));
            rlRedHeart.requestLayout();
        }
    }

    /**
     * Plays the follow effect: the heart shrinks and then shows the selected drawable, the
     * container nudges up, and the shadow pops upward.
     */
    private void collectAnimation(ViewGroup rlRedHeart, ImageView ivRedHeart, TextView tvFollowedCount, ImageView ivLikeShadow) {
        //收藏特效
        ivHeartAnimation(ivRedHeart, R.drawable.ic_red_heart_sel);
        rlRedHeartAnimation(true, rlRedHeart);
        ivLikeShadowAnimation(true, ivLikeShadow);
    }

    /**
     * Mirror of collectAnimation: the heart ends on the unselected drawable, and the container and
     * shadow move downward instead of up.
     */
    private void unCollectAnimation(ViewGroup rlRedHeart, ImageView ivRedHeart, TextView tvFollowedCount, ImageView ivLikeShadow) {
        //取消收藏
        ivHeartAnimation(ivRedHeart, R.drawable.ic_red_heart_unsel);
        rlRedHeartAnimation(false, rlRedHeart);
        ivLikeShadowAnimation(false, ivLikeShadow);
    }

    private void ivLikeShadowAnimation(boolean isCollect, View ivLikeShadow) {
        // Passing true makes the translate and scale parts share the set's interpolator.
        final AnimationSet animationSet = new AnimationSet(true);
        // Vertical offset as a fraction of the shadow's own height: -1.5 moves it up by one and a
        // half heights on follow, +1.5 moves it down on unfollow. For a 40 px tall shadow that is
        // 60 px.
        float margin = isCollect ? -1.5f : 1.5f;

        final TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, margin);
        translateAnimation.setDuration(duration);

        // Grows the shadow from zero to full size about its centre while it travels, so it appears
        // to pop out of the heart.
        final Animation animation = new ScaleAnimation(0f, 1f, 0f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(duration);

        // The scale part's listener sets the shadow VISIBLE at start and INVISIBLE at end, so
        // between runs it keeps its layout space but is not drawn.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ivLikeShadow.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ivLikeShadow.setVisibility(View.INVISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(animation);
        ivLikeShadow.startAnimation(animationSet);
    }

    private void rlRedHeartAnimation(boolean isCollect, View rlRedHeart) {
        // A smaller nudge than the shadow: 0.2 of the container's own height, up on follow and
        // down on unfollow. No fill-after is set, so the container returns to its place once the
        // 300 ms end.
        float margin = isCollect ? -0.2f : 0.2f;

        final TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, margin);
        translateAnimation.setDuration(duration);
        rlRedHeart.startAnimation(translateAnimation);
    }

    private void ivHeartAnimation(ImageView ivRedHeart, int drawableId) {
        // Shrinks the heart from full size to nothing about its centre.
        final Animation animation = new ScaleAnimation(1f, 0f, 1f, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(duration);
        // With fill-after off the view returns to full size when the animation ends, and the
        // listener swaps the drawable at that same moment, so the new heart appears at full size
        // right after the old one vanishes.
        animation.setFillAfter(false);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ivRedHeart.setImageResource(drawableId);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        ivRedHeart.startAnimation(animation);
    }




    /**
     * Closes the load-more footer after the caller's page request; passing false marks the attempt
     * as failed.
     */
    public void loadMoreCompleted(boolean success) {
        refreshLayout.finishLoadMore(success);
    }

    /**
     * Turning load-more off when no pages remain stops auto load-more from firing again at the
     * bottom.
     */
    public void isHasMoreData(boolean hasMoreData) {
        if (hasMoreData) {
            refreshLayout.setEnableLoadMore(true);
        } else {
            refreshLayout.setEnableLoadMore(false);
        }
    }
    /**
     * Appends a later page; a null entity or null result list is ignored. New items go straight
     * into the list returned by getData, so it must be the adapter's live list. The footer is
     * removed before the list grows and set again afterwards, then notifyDataSetChanged redraws
     * every row.
     */
    public void addData(TimeLineEditorListEntity data) {
        if (data == null || data.result == null)
            return;
        SpaceFooterHelper.removeRecyclerViewFooter(recyclerView, timeLineEditorAdapter);
        timeLineEditorAdapter.getData().addAll(data.result);

        SpaceFooterHelper.setFooter(recyclerView, timeLineEditorAdapter);
        timeLineEditorAdapter.notifyDataSetChanged();
    }

    /**
     * This view never requests pages itself; the load-more callback goes only to the listener the
     * caller supplies here.
     */
    public void setRefreshLayoutLoadMoreListener(OnLoadMoreListener listener) {
        refreshLayout.setOnLoadMoreListener(listener);
    }

    public void setRlBackArrowClickListener(View.OnClickListener onClickListener) {
        rlBackArrow.setOnClickListener(onClickListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_time_line_editor;
    }

    @Override
    protected ViewGroup getViewGroup() {
        return null;
    }
}
