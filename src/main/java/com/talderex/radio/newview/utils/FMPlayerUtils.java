/*
 * Singleton that keeps a list of registered `SlidingFragment`s and sets each one's mini play bar
 * visibility on meta-change or player-restore bus events. The bar is visible when a channel is
 * playing or when `PlayListManager`'s song list is non-empty. The list holds the fragments until
 * `unregister` is called.
 */
package com.talderex.radio.newview.utils;

import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.ui.SlidingFragment;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.ServiceUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class FMPlayerUtils {
    private List<SlidingFragment> slidingFragmentList;

    /**
     * Registers on `FMBus` once, checked with `isRegistered`. The holder class creates the
     * instance on the first `getInstance` call.
     */
    private FMPlayerUtils() {
        slidingFragmentList = new ArrayList<>();
        if (!FMBus.getInstance().isRegistered(this)) {
            FMBus.getInstance().register(this);
        }
    }

    public static FMPlayerUtils getInstance() {
        return FMPlayerUtilsHolder.INSTANCE;
    }

    public void register(SlidingFragment slidingFragment){
        if(slidingFragment == null){
            return;
        }
        // The `contains` check keeps a fragment from being added twice, so it gets one update per
        // event.
        if(!slidingFragmentList.contains(slidingFragment)){
            slidingFragmentList.add(slidingFragment);
        }
    }

    public void unregister(SlidingFragment slidingFragment){
        if(slidingFragment == null){
            return;
        }
        slidingFragmentList.remove(slidingFragment);
    }

    @Subscribe
    public void onEventMainThread(FMBus.BusEvent busEvent) {
        switch (busEvent.eventId) {
            case FMBus.BUS_ID_META_CHANGE:
            case FMBus.BUS_ID_PLAYER_RESTROE:
                changeMiniBarVisibility();
                break;
            default:
                break;
        }
    }

    private void changeMiniBarVisibility(){
        Iterator<SlidingFragment> iterator = slidingFragmentList.iterator();
        while (iterator.hasNext()){
            SlidingFragment fragment = iterator.next();
            changeCurrentMiniBarVisibility(fragment);
        }
    }

    /**
     * Applies the same rule to a single fragment; null is ignored.
     */
    public void changeCurrentMiniBarVisibility(SlidingFragment slidingFragment) {
        if(slidingFragment == null){
            return;
        }
        slidingFragment.setMiniPlayBarVisibility(hasMiniBar());
    }

    /**
     * Channel mode always shows the bar; otherwise a null or empty song list hides it.
     */
    public boolean hasMiniBar(){
        if(isChannel()){
            return true;
        }else{
            List<Songs.Song> playList = PlayListManager.getInstance().getSongList();
            if((playList != null) && (playList.isEmpty() == false)){
                return true;
            }
        }
        return false;
    }

    public boolean isChannel(){
        return ServiceUtils.isChannel();
    }

    private static class FMPlayerUtilsHolder {
        private final static FMPlayerUtils INSTANCE = new FMPlayerUtils();
    }
}
