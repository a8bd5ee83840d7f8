/*
 * Shows a three-tab history screen. init pairs titles from the tabs_my_history string array with
 * three fragments: play history, shared songs and banned songs. It hands them to a MyHistoryView
 * in an IndicatorListEntity and opens the first tab. The constructor calls init itself, and the
 * tab change and click callbacks do nothing.
 */
package com.talderex.radio.newview.presenter;

import android.content.Context;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talderex.radio.R;
import com.talderex.radio.component.CustomTabsIndicator;
import com.talderex.radio.newview.fragment.MySharedSongsFragment;
import com.talderex.radio.newview.model.IndicatorListEntity;
import com.talderex.radio.newview.view.MyHistoryView;
import com.talderex.radio.ui.fragment.bansongs.MyBanSongsFragment;
import com.talderex.radio.ui.fragment.playhistory.MyPlayHistoryFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyHistoryPresenter extends BasePresenter<IndicatorListEntity> implements
        CustomTabsIndicator.OnIndicatorChangeListener,
        CustomTabsIndicator.OnTabItemClickListener {

    private RelativeLayout rlActionBar;
    private IndicatorListEntity indicatorEntity;
    private List<Fragment> fragments;
    private List<String> titles;
    private FragmentManager fragmentManager;

    public MyHistoryPresenter(Context context, FragmentManager fragmentManager) {
        super(context);
        // Assigned before init runs, because init passes it to the MyHistoryView it creates.
        this.fragmentManager = fragmentManager;
        init();
    }

    @Override
    public void init() {
        indicatorEntity = new IndicatorListEntity();
        fragments = new ArrayList<>();
        titles = new ArrayList<>();
        mView = new MyHistoryView(mContext, fragmentManager);
        String[] tabs = mContext.getResources().getStringArray(R.array.tabs_my_history);
        // Titles and fragments are matched by index, so the order of the fragments added below
        // must follow the order of the string array.
        titles.addAll(Arrays.asList(tabs));
        fragments.add(MyPlayHistoryFragment.newInstance());
        fragments.add(MySharedSongsFragment.newInstance());
        fragments.add(MyBanSongsFragment.newInstance(false));
        indicatorEntity.indicators = titles;
        indicatorEntity.fragments = fragments;
        setData(indicatorEntity);
    }

    @Override
    public void setData(IndicatorListEntity data) {
        mView.setData(data);
        // Each setData opens the first tab without animation.
        setCurrentPage(0, false);
    }

    @Override
    public void showNoData() {

    }

    @Override
    public void updatePlayState(int state) {

    }

    @Override
    public void onChange(int position) {

    }

    @Override
    public void onClick(int position, boolean isScroll) {

    }

    /**
     * Does nothing before a view exists. Each call also registers this presenter again as the
     * view's indicator-change and tab-click listener.
     */
    public void setCurrentPage(int currentPage, boolean animate) {
        if (mView == null) {
            return;
        }
        ((MyHistoryView) mView).setCurrentPage(currentPage, animate);
        ((MyHistoryView) mView).setOnIndicatorChangeListener(this);
        ((MyHistoryView) mView).setOnTabItemClickListener(this);
    }
}
