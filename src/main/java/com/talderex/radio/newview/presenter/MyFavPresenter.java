/*
 * Builds a four-tab favourites screen. The constructor stores the FragmentManager and runs init,
 * which creates a MyFavView, pairs the tabs_my_fav titles with four fragments and passes both to
 * the view as one IndicatorListEntity. setData then selects the first tab and registers this
 * presenter for tab changes and tab clicks. Tab changes record analytics events, and a repeat
 * click posts a bus event.
 */
package com.talderex.radio.newview.presenter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talderex.radio.R;
import com.talderex.radio.component.CustomTabsIndicator;
import com.talderex.radio.newview.fragment.MyFavAlbumFragment;
import com.talderex.radio.newview.fragment.MyFavListFragment;
import com.talderex.radio.newview.fragment.MyFollowArtistFragment;
import com.talderex.radio.newview.fragment.MyFollowUserFragment;
import com.talderex.radio.newview.model.IndicatorListEntity;
import com.talderex.radio.newview.view.MyFavView;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.StaticsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyFavPresenter extends BasePresenter<IndicatorListEntity> implements CustomTabsIndicator.OnIndicatorChangeListener, CustomTabsIndicator.OnTabItemClickListener{

    private List<Fragment> fragments;
    private List<String> titles;
    private IndicatorListEntity indicatorListEntity;

    /**
     * Must be set before init runs, because MyFavView is built with it.
     */
    private FragmentManager fragmentManager;

    public MyFavPresenter(Context context, FragmentManager fragmentManager) {
        super(context);
        // Assigned before init so the view is created with this manager.
        this.fragmentManager = fragmentManager;
        init();
    }

    @Override
    public void init() {
        indicatorListEntity = new IndicatorListEntity();
        fragments = new ArrayList<Fragment>();
        titles = new ArrayList<String>();
        mView = new MyFavView(mContext, fragmentManager);
        String[] tabs = mContext.getResources().getStringArray(R.array.tabs_my_fav);
        // Titles keep the string array's order and go into the entity beside the fragment list.
        titles.addAll(Arrays.asList(tabs));
        // The fragment order fixes the indexes onChange switches on: index 0 is the fav list
        // fragment and index 2 the fav album fragment. Each is created with newInstance(false).
        fragments.add(MyFavListFragment.newInstance(false));
        fragments.add(MyFollowArtistFragment.newInstance(false));
        fragments.add(MyFavAlbumFragment.newInstance(false));
        fragments.add(MyFollowUserFragment.newInstance(false));
        indicatorListEntity.indicators = titles;
        indicatorListEntity.fragments = fragments;
        setData(indicatorListEntity);

    }

    @Override
    public void loading() {

    }

    @Override
    public void showNoData() {

    }

    @Override
    public void setData(IndicatorListEntity data) {
        mView.setData(data);
        // Starts on the first tab without animation; this is also where the tab listeners get
        // registered.
        setCurrentPage(0, false);
    }

    /**
     * Does nothing until mView exists; otherwise it moves to the given page and registers this
     * presenter as both listeners on each call.
     */
    public void setCurrentPage(int position, boolean isAnim) {
        if(mView == null){
            return;
        }
        ((MyFavView) mView).setCurrentPage(position, isAnim);
        ((MyFavView) mView).setOnIndicatorChangeListener(this);
        ((MyFavView) mView).setOnTabItemClickListener(this);
    }

    @Override
    public void updatePlayState(int state) {

    }

    @Override
    public void onChange(int position) {
        // Only tabs 0 and 2 record an analytics event. Other tabs are not logged.
        switch (position){
            case 0:
                StaticsUtils.recordEvent(mContext, "MyCollectionSonglistTabEntry");
                break;
            case 2:
                StaticsUtils.recordEvent(mContext, "MyCollectionAlbumTabEntry");
                break;
        }
    }

    @Override
    public void onClick(int position, boolean repeatClick) {
        // Only a click flagged as repeat posts BUS_ID_MY_COLLECT_TAB_CLICK; other clicks do
        // nothing here.
        if(repeatClick){
            FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_MY_COLLECT_TAB_CLICK));
        }
    }
}
