/*
 * Hosts a tabbed pager of fragments under a scaling tab indicator. The constructor builds the
 * pager adapter from the given FragmentManager. setData gives the fragments to that adapter and
 * the titles to the indicator, then links the indicator to the pager so that tabs and pages stay
 * in step. setCurrentPage and the listener setters act on the views found in findView.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.talderex.radio.R;
import com.talderex.radio.component.CustomScaleIndicator;
import com.talderex.radio.newview.model.MyFollowEntity;
import com.talderex.radio.newview.view.adapter.MyFollowAdapter;

import java.util.List;

public class MyFollowView extends BaseView<MyFollowEntity> {
    public CustomScaleIndicator indicator;
    /**
     * Text sizes handed to the indicator for its largest and smallest tab labels.
     */
    private final int MAX_TEXT_SIZE = 20;
    private final int MINE_TEXT_SIZE = 14;
    private ViewPager vpFav;
    private MyFollowAdapter myFollowAdapter;

    public MyFollowView(Context c, FragmentManager fm) {
        super(c);
        myFollowAdapter = new MyFollowAdapter(fm);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_my_follow;
    }

    @Override
    protected void findView(@NonNull View rootView) {
        indicator = rootView.findViewById(R.id.csi_indicator);
        vpFav = rootView.findViewById(R.id.vp_my_fav);
    }

    /**
     * A null entity, or a null or empty fragment list or title list, each throws
     * NullPointerException with the err_null_fav message. The caller must therefore supply at
     * least one page and one title.
     */
    @Override
    public void setData(MyFollowEntity myFollowEntity) {
        if (myFollowEntity == null) {
            throw new NullPointerException(mContext.getString(R.string.err_null_fav));
        }
        List<Fragment> fragmentList;
        List<String> strings;
        fragmentList = myFollowEntity.fragments;
        strings = myFollowEntity.indicators;

        if (fragmentList == null || fragmentList.size() == 0) {
            throw new NullPointerException(mContext.getString(R.string.err_null_fav));
        }
        if (strings == null || strings.size() == 0) {
            throw new NullPointerException(mContext.getString(R.string.err_null_fav));
        }

        indicator.setIndicators(strings);
        indicator.setMaxTextSize(MAX_TEXT_SIZE);
        indicator.setMinTextSize(MINE_TEXT_SIZE);
        indicator.setMaxTextWidth(mContext.getResources().getDimension(R.dimen.width_tab_fav));
        indicator.setSelectedIndicator(0, 1);
        myFollowAdapter.setFragments(fragmentList);
        vpFav.setAdapter(myFollowAdapter);
        // The limit equals the tab count. With 3 tabs, up to 3 pages on each side of the current
        // one are kept, so every page is retained instead of being rebuilt on swipe.
        vpFav.setOffscreenPageLimit(strings.size());
        // Done after setAdapter, so the pager already holds its pages when the indicator is
        // attached.
        indicator.setViewPager(vpFav);
    }

    @Override
    public void loading() {

    }

    @Override
    public void showNoData() {

    }

    @Override
    protected ViewGroup getViewGroup() {
        return null;
    }

    public void setCurrentPage(int position, boolean needAnim) {
        // vpFav is assigned in findView; a call made before then is ignored.
        if (vpFav == null) {
            return;
        }
        vpFav.setCurrentItem(position, needAnim);
    }

    public void setOnIndicatorChangeListener(CustomScaleIndicator.OnIndicatorChangeListener l) {
        indicator.setOnIndicatorChangeListener(l);
    }

    public void setOnTabItemClickListener(CustomScaleIndicator.OnTabItemClickListener l) {
        indicator.setOnTabItemClickListener(l);
    }
}
