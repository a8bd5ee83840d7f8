/*
 * Builds an artist page: a collapsing header with cover, blurred cover and like button above a
 * ViewPager of fragments with a tab indicator. The constructor makes the pager adapter from the
 * FragmentManager. findView sizes the header views from screen width, status bar and action bar
 * heights, and ties the AppBarLayout offset to the cover position. setData installs fragments and
 * tab labels, and updateHeadView fills name, like state and images. Back and like clicks pass
 * through onClick to listeners the caller sets.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.artist.Artist;
import com.talderex.radio.component.CustomTabsIndicator;
import com.talderex.radio.newview.model.ArtistDetailEntity;
import com.talderex.radio.newview.view.adapter.ArtistAdapter;
import com.talderex.radio.utils.BlurUtils;
import com.talderex.radio.utils.ImageUtils;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.MiscUtils;
import com.google.android.material.appbar.AppBarLayout;

import java.util.List;

public class ArtistView extends BaseView<ArtistDetailEntity> implements View.OnClickListener {

    public CoordinatorLayout clArtist;
    public CustomTabsIndicator indicator;
    private final int MAX_TEXT_SIZE = 20;
    private final int MINE_TEXT_SIZE = 14;
    /**
     * Blur radius passed to BlurUtils for the background cover.
     */
    private int blurRadius = 15;
    private RelativeLayout rlCover;
    private ImageView ivCover;
    private ImageView ivMask;
    private ImageView ivBlurCover;

    private TextView tvTitle;
    private TextView tvLike;
    private TextView tvArtistName;
    private RelativeLayout rlBack;

    private ViewPager vpArtist;
    private AppBarLayout ablArtist;
    private ArtistAdapter artistAdapter;

    private View.OnClickListener likeListener;
    private View.OnClickListener backListener;

    private Artist artist;
    /**
     * How far the cover may scroll: screen width minus status bar and action bar heights.
     */
    private int headViewHeight;

    public ArtistView(Context context, FragmentManager fm) {
        super(context);
        artistAdapter = new ArtistAdapter(fm);
    }

    @Override
    protected void findView(View view) {
        vpArtist = view.findViewById(R.id.vp_artist);
        indicator = view.findViewById(R.id.csi_indicator);
        rlCover = view.findViewById(R.id.rl_cover);
        ivMask = view.findViewById(R.id.iv_mask);
        ivBlurCover = view.findViewById(R.id.iv_cover_blur);
        ViewGroup.LayoutParams layoutParams = ivBlurCover.getLayoutParams();
        // Makes the blurred cover as tall as the screen is wide, giving a square header.
        layoutParams.height = MiscUtils.getScreenWidth();
        RelativeLayout.LayoutParams maskLayoutParams = (RelativeLayout.LayoutParams) ivMask.getLayoutParams();
        // Pushes the mask down below the status bar and action bar, and gives it the same
        // screen-width height.
        maskLayoutParams.topMargin += (MiscUtils.getStatusBarHeight() + mContext.getResources().getDimension(R.dimen.action_bar_height));
        maskLayoutParams.height = MiscUtils.getScreenWidth();

        // For example, a 1080 px wide screen with a 72 px status bar and a 168 px action bar gives
        // 1080 - 72 - 168 = 840.
        headViewHeight = (int) (MiscUtils.getScreenWidth() - MiscUtils.getStatusBarHeight() - mContext.getResources().getDimension(R.dimen.action_bar_height));

        tvTitle = view.findViewById(R.id.tvTitle);
        tvArtistName = view.findViewById(R.id.tv_artist);
        ivCover = view.findViewById(R.id.iv_cover);
        rlBack = view.findViewById(R.id.rl_back_arrow);
        rlBack.setOnClickListener(this);
        tvLike = view.findViewById(R.id.tv_collect);
        tvLike.setOnClickListener(this);
        clArtist = view.findViewById(R.id.cl_artist);
        ablArtist = view.findViewById(R.id.abl_artist);

        //封面随 AppBarLayout 的偏移滚动
        ablArtist.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                LogUtils.e("verticalOffset===>" + verticalOffset);
                scrollCover(verticalOffset);
            }
        });
    }


    /**
     * 设置封面图的滚动，达到跟随滚动的效果
     *
     * @param offset AppBarLayout 的纵向偏移
     */
    private void scrollCover(float offset) {
        // AppBarLayout offsets of zero or below take the first branch and move the cover by the
        // same amount, e.g. -300 gives setY(-300); a positive offset pins it at -headViewHeight.
        if (offset <= 0 && offset <= headViewHeight) {
            rlCover.setY(offset);
        } else {
            rlCover.setY(-headViewHeight);
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.view_artist;
    }

    @Override
    protected ViewGroup getViewGroup() {
        return null;
    }

    @Override
    public void loading() {

    }

    /**
     * Throws NullPointerException, with a message from resources, if the entity is null or its
     * fragments or indicators are null or empty.
     */
    @Override
    public void setData(ArtistDetailEntity artistDetailEntity) {
        if (artistDetailEntity == null) {
            throw new NullPointerException(mContext.getString(R.string.err_null_fav));
        }
        List<Fragment> fragments = artistDetailEntity.fragments;
        List<String> indicators = artistDetailEntity.indicators;
        if (fragments == null || fragments.size() == 0) {
            throw new NullPointerException(mContext.getString(R.string.err_null_fav));
        }
        if (indicators == null || indicators.size() == 0) {
            throw new NullPointerException(mContext.getString(R.string.err_null_fav));
        }
        indicator.setIndicators(indicators);
        artistAdapter.setFragments(fragments);
        vpArtist.setAdapter(artistAdapter);
        // The offscreen limit equals the tab count, so with 3 tabs every page stays alive while
        // switching.
        vpArtist.setOffscreenPageLimit(indicators.size());
        // Binds the indicator after the adapter is set, so it sees the finished pager.
        indicator.setViewPager(vpArtist);
    }

    public void updateHeadView(Artist artist) {
        this.artist = artist;
        iniData(artist);
    }

    /**
     * Does nothing before findView has found the pager.
     */
    public void setCurrentPage(int position, boolean smoothScroll) {
        if (vpArtist == null) {
            return;
        }
        vpArtist.setCurrentItem(position, smoothScroll);
    }

    public void setOnIndicatorChangeListener(CustomTabsIndicator.OnIndicatorChangeListener listener) {
        indicator.setOnIndicatorChangeListener(listener);
    }

    /**
     * The title text is set but kept hidden, and a null or empty name becomes "". The cover shows
     * a default drawable when needed, and the blurred copy is made only for a non-empty avatar
     * URL.
     */
    private void iniData(Artist artist) {
        if (artist == null) {
            return;
        }
        tvTitle.setVisibility(View.GONE);
        String artistNameStr = TextUtils.isEmpty(artist.getNameUsual()) ? "" : artist.getNameUsual();
        tvTitle.setText(artistNameStr);
        tvArtistName.setText(artistNameStr);
        updateLikeButton(artist);
        ImageUtils.displayImage(mContext, artist.getAvatar(), ivCover, R.drawable.ic_default_cover);
        if (TextUtils.isEmpty(artist.getAvatar())) {
            return;
        }
        BlurUtils.setBlurImage(mContext, artist.getAvatar(), ivBlurCover, blurRadius);
    }


    public void setLikeListener(View.OnClickListener listener) {
        this.likeListener = listener;
    }

    public void setBackListener(View.OnClickListener listener) {
        this.backListener = listener;
    }

    /**
     * The like flag picks one of two background, text and colour sets.
     */
    public void updateLikeButton(Artist artist) {
        if (artist == null) {
            return;
        }
        if (artist.getLike()) {
            tvLike.setBackgroundResource(R.drawable.bg_list_detail_collected);
            tvLike.setText(R.string.string_text_liked);
            tvLike.setTextColor(mContext.getResources().getColor(R.color.color_white));
        } else {
            tvLike.setBackgroundResource(R.drawable.bg_list_detail_uncollect);
            tvLike.setText(R.string.string_text_like);
            tvLike.setTextColor(mContext.getResources().getColor(R.color.color_large_title));
        }
    }

    public void onDestroy() {
        mContext = null;
        mView = null;
    }

    /**
     * Routes by view id to the caller's listeners; a listener not yet set is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back_arrow:
                if (this.backListener != null) this.backListener.onClick(v);
                break;
            case R.id.tv_collect:
                if (this.likeListener != null) this.likeListener.onClick(v);
                break;
            default:
                break;
        }
    }

    /**
     * Lets the caller turn off the like button while a request is in progress.
     */
    public void setLikeButtonEnable(boolean enable) {
        tvLike.setEnabled(enable);
    }

    public void setOnTabItemClickListener(CustomTabsIndicator.OnTabItemClickListener listener) {
        indicator.setOnTabItemClickListener(listener);
    }
}
