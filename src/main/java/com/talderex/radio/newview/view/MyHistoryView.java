/*
 * Shows a tabbed pager of fragments under a tab indicator. findView finds the indicator and the
 * pager and narrows the indicator with a computed right margin. setData validates the page and
 * title lists, gives the fragments to the adapter built in the constructor, and binds the
 * indicator to the pager. The remaining methods switch pages or register tab listeners.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.talderex.radio.R;
import com.talderex.radio.component.CustomTabsIndicator;
import com.talderex.radio.newview.model.IndicatorListEntity;
import com.talderex.radio.newview.utils.DisplayUtils;
import com.talderex.radio.newview.view.adapter.MyFavAdapter;
import com.talderex.radio.utils.MiscUtils;

import java.util.List;

public class MyHistoryView extends BaseView<IndicatorListEntity> {
    public CustomTabsIndicator indicator;
    private ViewPager vpFav;
    private MyFavAdapter myFavAdapter;

    public MyHistoryView(Context c, FragmentManager fm) {
        super(c);
        myFavAdapter = new MyFavAdapter(fm);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_my_history;
    }

    @Override
    protected void findView(@NonNull View rootView) {
        indicator = rootView.findViewById(R.id.csi_indicator);
        vpFav = rootView.findViewById(R.id.vp_my_history);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) indicator.getLayoutParams();
        // Leaves the indicator the width that dip2px gives for 260: right margin = screen width −
        // page padding − that width. For example, 1080 − 48 − 780 = 252 px when dip2px returns
        // 780. The indicator's existing LayoutParams are edited in place, and the cast requires
        // its parent to be a LinearLayout.
        params.rightMargin = MiscUtils.getScreenWidth() - mContext.getResources().getDimensionPixelSize(R.dimen.page_padding_left_right) - DisplayUtils.dip2px(mContext, 260);
    }

    /**
     * Throws NullPointerException with err_null_fav for a null entity, or for a null or empty
     * fragment list or title list.
     */
    @Override
    public void setData(IndicatorListEntity myFavEntity) {
        if (myFavEntity == null) {
            throw new NullPointerException(mContext.getString(R.string.err_null_fav));
        }
        List<Fragment> fragmentList;
        List<String> strings;
        fragmentList = myFavEntity.fragments;
        strings = myFavEntity.indicators;

        if (fragmentList == null || fragmentList.size() == 0) {
            throw new NullPointerException(mContext.getString(R.string.err_null_fav));
        }
        if (strings == null || strings.size() == 0) {
            throw new NullPointerException(mContext.getString(R.string.err_null_fav));
        }

        indicator.setIndicators(strings);
        myFavAdapter.setFragments(fragmentList);
        vpFav.setAdapter(myFavAdapter);
        // The offscreen limit equals the tab count, so every page stays alive once it has been
        // created.
        vpFav.setOffscreenPageLimit(strings.size());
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
        if (vpFav == null) {
            return;
        }
        vpFav.setCurrentItem(position, needAnim);
    }

    public void setOnIndicatorChangeListener(CustomTabsIndicator.OnIndicatorChangeListener l) {
        indicator.setOnIndicatorChangeListener(l);
    }

    public void setOnTabItemClickListener(CustomTabsIndicator.OnTabItemClickListener l) {
        indicator.setOnTabItemClickListener(l);
    }
}
