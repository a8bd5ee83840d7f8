/*
 * Builds a two-tab follow screen. The constructor stores the FragmentManager and runs init, which
 * creates a MyFollowView, pairs the tabs_my_follow titles with a user fragment and an artist
 * fragment, and hands both to the view as a MyFollowEntity. setData selects the first tab and
 * registers this presenter for indicator changes and tab clicks.
 */
package com.talderex.radio.newview.presenter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talderex.radio.R;
import com.talderex.radio.component.CustomScaleIndicator;
import com.talderex.radio.newview.fragment.MyFollowArtistFragment;
import com.talderex.radio.newview.fragment.MyFollowUserFragment;
import com.talderex.radio.newview.model.MyFollowEntity;
import com.talderex.radio.newview.view.MyFollowView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyFollowPresenter extends BasePresenter<MyFollowEntity> implements CustomScaleIndicator.OnIndicatorChangeListener, CustomScaleIndicator.OnTabItemClickListener{

    private List<Fragment> fragments;
    private List<String> titles;
    private MyFollowEntity myFollowEntity;
    private MyFollowView myFollowView;

    /**
     * Must be set before init runs, because MyFollowView is built with it.
     */
    private FragmentManager fragmentManager;

    public MyFollowPresenter(Context context, FragmentManager fragmentManager) {
        super(context);
        this.fragmentManager = fragmentManager;
        init();
    }

    @Override
    public void init() {
        myFollowEntity = new MyFollowEntity();
        mView = new MyFollowView(mContext, fragmentManager);
        myFollowView = (MyFollowView) mView;

        fragments = new ArrayList<Fragment>();
        titles = new ArrayList<String>();
        String[] tabs = mContext.getResources().getStringArray(R.array.tabs_my_follow);
        titles.addAll(Arrays.asList(tabs));
        // Fragment order is user first, then artist, and the list sits in the entity next to the
        // titles in array order.
        fragments.add(new MyFollowUserFragment());
        fragments.add(new MyFollowArtistFragment());
        myFollowEntity.indicators = titles;
        myFollowEntity.fragments = fragments;
        setData(myFollowEntity);
    }

    @Override
    public void loading() {

    }

    @Override
    public void showNoData() {

    }

    @Override
    public void setData(MyFollowEntity data) {
        mView.setData(data);
        // Opens on the first tab without animation; setCurrentPage also registers the listeners.
        setCurrentPage(0,false);
    }

    /**
     * Does nothing until mView exists; otherwise it moves to the page and registers this presenter
     * as both listeners on each call.
     */
    public void setCurrentPage(int position,boolean isAnim){
        if(mView == null){
            return;
        }
        ((MyFollowView) mView).setCurrentPage(position, isAnim);
        ((MyFollowView) mView).setOnIndicatorChangeListener(this);
        ((MyFollowView) mView).setOnTabItemClickListener(this);
    }

    @Override
    public void updatePlayState(int state) {

    }

    @Override
    public void onChange(int position) {

    }

    /**
     * Every tab click, repeated or not and at any position, calls setSelectedIndicator(0, 1.0f) on
     * the view's indicator.
     */
    @Override
    public void onClick(int position, boolean repeatClick) {
        myFollowView.indicator.setSelectedIndicator(0,1.0f);
    }
}
