/*
 * Hosts a tabbed ViewPager of fragments under a bottom-line indicator, with a back button and a
 * time-selector icon. The constructor builds the page adapter from the supplied FragmentManager,
 * findView binds the views, and setData wires titles, fragments, pager and indicator in one pass.
 * Tab, page-change and click events go out to listeners the caller registers, and showTimeSelector
 * lets the caller hide the time selector on pages where it does not apply.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.talderex.radio.R;
import com.talderex.radio.component.CustomBottomLineIndicator;
import com.talderex.radio.newview.model.TimeLineSelectorEntity;
import com.talderex.radio.newview.view.adapter.ViewPagerPageAdapter;

import java.util.List;

public class TimeLineSelectorView extends BaseView<TimeLineSelectorEntity> {
    public CustomBottomLineIndicator indicator;
    private ViewPager vpFav;
    private ImageView ivTimeSelector;
    private TextView tvBack;
    private ViewPagerPageAdapter viewPagerPageAdapter;

    public TimeLineSelectorView(Context context, FragmentManager fragmentManager) {
        super(context);
        // Built before findView runs so setData can hand it fragments later; the same adapter
        // serves this view for its whole life.
        viewPagerPageAdapter = new ViewPagerPageAdapter(fragmentManager);
    }

    @Override
    protected void findView(View view) {
        indicator = view.findViewById(R.id.csi_indicator);
        vpFav = view.findViewById(R.id.vp_my_fav);
        tvBack = view.findViewById(R.id.tv_back);
        ivTimeSelector = view.findViewById(R.id.iv_time_selector);
    }

    @Override
    public void loading() {

    }

    @Override
    public void showNoData() {

    }

    @Override
    public void setData(TimeLineSelectorEntity data) {
        // Null data, and null or empty fragment or title lists, each fail fast with a
        // NullPointerException carrying the err_null_fav string instead of showing an empty pager.
        if (data == null)
            throw new NullPointerException(mContext.getString(R.string.err_null_fav));

        List<Fragment> fragments = data.fragments;
        List<String> titles = data.indicators;

        if (fragments == null || fragments.size() == 0) {
            throw new NullPointerException(mContext.getString(R.string.err_null_fav));
        }
        if (titles == null || titles.size() == 0) {
            throw new NullPointerException(mContext.getString(R.string.err_null_fav));
        }

        // The indicator gets its titles and places its line under tab 0 before the pager has an
        // adapter, and is bound to the pager only at the end, after setAdapter.
        indicator.setIndicators(titles);
        indicator.setTextMargins((int) mContext.getResources().getDimension(R.dimen.margin_list_title));
        indicator.initLineState(0);
        viewPagerPageAdapter.setFragments(fragments);
        vpFav.setAdapter(viewPagerPageAdapter);
        // The limit equals the tab count, so with 3 tabs up to 3 pages on each side of the current
        // one stay alive and no fragment is torn down while swiping.
        vpFav.setOffscreenPageLimit(titles.size());
        indicator.setViewPager(vpFav);

        //不在第一页时隐藏时间的选取框
        if (vpFav.getCurrentItem() != 0) {
            ivTimeSelector.setVisibility(View.GONE);
        }
    }

    public void showTimeSelector(boolean isShow) {
        if (isShow) {
            ivTimeSelector.setVisibility(View.VISIBLE);
        } else {
            ivTimeSelector.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing if findView has not yet bound the pager; isScroll chooses a smooth scroll over
     * a jump.
     */
    public void setCurrentPage(int curIndex, boolean isScroll) {
        if (vpFav == null)
            return;
        vpFav.setCurrentItem(curIndex, isScroll);
    }

    public void setOnIndicatorChangeListener(CustomBottomLineIndicator.OnIndicatorChangeListener listener) {
        indicator.setOnIndicatorChangeListener(listener);
    }

    public void setOnTabItemClickListener(CustomBottomLineIndicator.OnTabItemClickListener listener) {
        indicator.setOnTabItemClickListener(listener);
    }

    public void setTvBackClickListener(View.OnClickListener onClickListener) {
        tvBack.setOnClickListener(onClickListener);
    }

    public void setTimeSelectorClickListener(View.OnClickListener onClickListener) {
        ivTimeSelector.setOnClickListener(onClickListener);
    }

    public void setViewPagerChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        // addOnPageChangeListener adds rather than replaces, so each call stacks another listener.
        vpFav.addOnPageChangeListener(onPageChangeListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_time_line_selector;
    }

    @Override
    protected ViewGroup getViewGroup() {
        return null;
    }
}
