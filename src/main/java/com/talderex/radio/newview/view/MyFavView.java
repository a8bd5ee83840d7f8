/*
 * Hosts the favourites screen as a ViewPager of fragments with a CustomTabsIndicator tab strip.
 * The FragmentManager given to the constructor backs the MyFavAdapter. setData fills in both the
 * tab titles and the fragment pages, then binds the indicator to the pager. Tab changes and taps
 * are reported through the listeners forwarded to the indicator.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.talderex.radio.R;
import com.talderex.radio.component.CustomTabsIndicator;
import com.talderex.radio.newview.model.IndicatorListEntity;
import com.talderex.radio.newview.view.adapter.MyFavAdapter;

import java.util.List;

public class MyFavView extends BaseView<IndicatorListEntity> {

    public CustomTabsIndicator indicator;
    private ViewPager vpFav;
    private MyFavAdapter myFavAdapter;

    public MyFavView(Context context, FragmentManager fm) {
        super(context);
        this.myFavAdapter = new MyFavAdapter(fm);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_my_fav;
    }

    @Override
    protected ViewGroup getViewGroup() {
        return null;
    }

    @Override
    protected void findView(View mView) {
        indicator = mView.findViewById(R.id.csi_indicator);
        vpFav = mView.findViewById(R.id.vp_my_fav);
    }

    @Override
    public void loading() {
    }

    @Override
    public void showNoData() {
    }

    @Override
    public void setData(IndicatorListEntity data) {
        // Missing data, or an empty fragment or title list, throws a NullPointerException with the
        // err_null_fav message instead of showing an empty screen.
        if (data == null) {
            throw new NullPointerException(mContext.getString(R.string.err_null_fav));
        }
        List<Fragment> fragments = data.fragments;
        List<String> indicators = data.indicators;
        if (fragments == null || fragments.size() == 0) {
           throw new NullPointerException(mContext.getString(R.string.err_null_fav));
        }
        if (indicators == null || indicators.size() == 0) {
            throw new NullPointerException(mContext.getString(R.string.err_null_fav));
        }
        indicator.setIndicators(indicators);
        myFavAdapter.setFragments(fragments);
        vpFav.setAdapter(myFavAdapter);
        // Setting the offscreen limit to the tab count keeps every page alive while swiping. With
        // 3 tabs the limit is 3, which is more than the 2 neighbours any page can have.
        vpFav.setOffscreenPageLimit(indicators.size());
        // The pager already has its adapter at this point, so the indicator is bound to a
        // populated pager.
        indicator.setViewPager(vpFav);
    }

    public void setCurrentPage(int positon, boolean smoothScroll) {
        // vpFav is found in findView; before that, the request is ignored.
        if (vpFav == null) {
            return;
        }
        vpFav.setCurrentItem(positon, smoothScroll);
    }

    public void setOnIndicatorChangeListener(CustomTabsIndicator.OnIndicatorChangeListener listener) {
        indicator.setOnIndicatorChangeListener(listener);
    }

    public void setOnTabItemClickListener(CustomTabsIndicator.OnTabItemClickListener listener) {
        indicator.setOnTabItemClickListener(listener);
    }
}
