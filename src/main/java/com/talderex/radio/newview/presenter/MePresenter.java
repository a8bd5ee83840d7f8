/*
 * Builds the four-tab personal screen. init reads the tab titles from a resource array, creates
 * four fragments in a fixed order, packs both lists into a MeEntity and hands it to MeView. It
 * then opens page 0 and registers this presenter for indicator changes and tab clicks. A tab
 * change records an analytics event chosen by tab index, and a repeated click on tab 0 posts a
 * main-tab-click bus event.
 */
package com.talderex.radio.newview.presenter;

import android.content.Context;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talderex.radio.R;
import com.talderex.radio.component.CustomTabsIndicator;
import com.talderex.radio.newview.fragment.MyFollowUserFragment;
import com.talderex.radio.newview.model.MeEntity;
import com.talderex.radio.newview.view.MeView;
import com.talderex.radio.ui.fragment.main.me.MeFragment;
import com.talderex.radio.ui.fragment.main.redheart.RedHeartFragment;
import com.talderex.radio.ui.fragment.make.MyMakeAndFavSongListFragment;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.StaticsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MePresenter extends BasePresenter<MeEntity> implements CustomTabsIndicator.OnIndicatorChangeListener, CustomTabsIndicator.OnTabItemClickListener {
    private List<String> titles;
    private List<Fragment> fragments;
    private FragmentManager fragmentManager;
    private MeEntity meEntity;

    public MePresenter(Context context, FragmentManager fragmentManager) {
        super(context);
        this.fragmentManager = fragmentManager;
        init();
    }

    @Override
    public void init() {
        meEntity = new MeEntity();
        fragments = new ArrayList<>();
        titles = new ArrayList<>();
        mView = new MeView(mContext, fragmentManager);
        // Titles keep the resource array's order; the fragments below are added in the order
        // onChange assumes (0 red heart, 1 song lists, 2 followed users, 3 more), so reordering
        // the adds changes which event each tab logs.
        String[] tabs = mContext.getResources().getStringArray(R.array.tabs_me);
        titles.addAll(Arrays.asList(tabs));
        fragments.add(RedHeartFragment.newInstance(false));
        fragments.add(new MyMakeAndFavSongListFragment());
        fragments.add(MyFollowUserFragment.newInstance(false));
        fragments.add(new MeFragment());
        meEntity.indicators = titles;
        meEntity.fragments = fragments;
        setData(meEntity);
    }

    @Override
    public void showNoData() {

    }

    @Override
    public void updatePlayState(int state) {

    }

    @Override
    public void setData(MeEntity item) {
        // Every setData call resets the view to page 0 without animation and registers the
        // listeners again.
        mView.setData(item);
        setCurrentPage(0, false);
    }

    public void setCurrentPage(int currentPage, boolean withAnimation) {
        // Returns silently while no view exists; init creates the view before setData reaches this
        // call.
        if (mView == null) {
            return;
        }
        ((MeView) mView).setCurrentPage(currentPage, withAnimation);
        ((MeView) mView).setOnIndicatorChangeListener(this);
        ((MeView) mView).setOnTabItemClickListener(this);
    }

    @Override
    public void onChange(int index) {
        // Indices outside 0 to 3 record nothing.
        switch (index) {
            case 3:
                StaticsUtils.recordEvent(mContext, "My_more_click");
                break;
            case 2:
                StaticsUtils.recordEvent(mContext, "My_editor_view");
                break;
            case 1:
                StaticsUtils.recordEvent(mContext, "My_songlist_view");
                break;
            case 0:
                StaticsUtils.recordEvent(mContext, "My_redheart_songpage_view");
                break;
        }

    }

    @Override
    public void onClick(int pos, boolean isChange) {//点亮2次刷新当前界面
        // Only a click on tab 0 with isChange true posts the event; every other click is ignored.
        if (isChange && pos == 0) {
            FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_MAIN_TAB_CLICK));
        }
    }
}
