/*
 * Shows a tabbed pager of fragments with a custom tab indicator above it. The constructor creates
 * the fragment adapter from the given FragmentManager, findView looks up the indicator and pager,
 * and setData wires tab titles, fragments and indicator together. Tab and page change callbacks
 * are routed through the indicator.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.talderex.radio.R;
import com.talderex.radio.component.CustomTabsIndicator;
import com.talderex.radio.newview.model.MeEntity;
import com.talderex.radio.newview.view.adapter.MyFavAdapter;

import java.util.List;

public class MeView extends BaseView<MeEntity> {
    public CustomTabsIndicator indicator;
    private ViewPager vpFav;
    private MyFavAdapter myFavAdapter;

    public MeView(Context context, FragmentManager fm) {
        super(context);
        // The adapter exists before findView runs, and setData only swaps the fragments it holds.
        myFavAdapter = new MyFavAdapter(fm);
    }

    @Override
    protected void findView(View view) {
        indicator = (CustomTabsIndicator) view.findViewById(R.id.csi_indicator);
        vpFav = (ViewPager) view.findViewById(R.id.vp_me);
    }

    @Override
    public void setData(MeEntity meEntity) {
        // A null entity, or a null or empty fragment or title list, all throw a
        // NullPointerException with the same localized message.
        if (meEntity == null) {
            throw new NullPointerException(mContext.getString(R.string.err_null_fav));
        }
        List<Fragment> fragments = meEntity.fragments;
        List<String> indicators = meEntity.indicators;
        if (fragments == null || fragments.size() == 0) {
            throw new NullPointerException(mContext.getString(R.string.err_null_fav));
        }
        if (indicators == null || indicators.size() == 0) {
            throw new NullPointerException(mContext.getString(R.string.err_null_fav));
        }
        indicator.setIndicators(indicators);
        myFavAdapter.setFragments(fragments);
        vpFav.setAdapter(myFavAdapter);
        // The limit equals the tab count, so with three tabs up to three pages on either side of
        // the current one are kept, which covers every tab.
        vpFav.setOffscreenPageLimit(indicators.size());
        // Runs last, once the pager has its adapter and page limit.
        indicator.setViewPager(vpFav);
    }

    public void setCurrentPage(int page, boolean isSmooth) {
        // Returns silently when called before findView has set up the pager.
        if (null == vpFav) {
            return ;
        }
        vpFav.setCurrentItem(page, isSmooth);
    }

    public void setOnIndicatorChangeListener(CustomTabsIndicator.OnIndicatorChangeListener listener) {
        indicator.setOnIndicatorChangeListener(listener);
    }

    public void setOnTabItemClickListener(CustomTabsIndicator.OnTabItemClickListener listener) {
        indicator.setOnTabItemClickListener(listener);
    }

    @Override
    public void showNoData() {

    }

    @Override
    public void loading() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_me;
    }

    @Override
    protected ViewGroup getViewGroup() {
        return null;
    }
}
