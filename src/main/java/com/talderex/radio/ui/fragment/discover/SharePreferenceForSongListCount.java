/*
 * Keeps three song-list counts (offline, made and favourite) in shared preferences through the
 * application context, behind one lazily created instance. Each setter writes its count and then
 * tells the single registered listener which type changed and its new value. The getters read
 * preferences on every call and default to 0.
 */
package com.talderex.radio.ui.fragment.discover;

import com.talderex.radio.FMApp;
import com.talderex.radio.utils.SharedPreferenceUtils;

public class SharePreferenceForSongListCount {


    /**
     * These values tell the listener which count changed.
     */
    public static final int TYPE_OFFLINE = 0;
    public static final int TYPE_MAKE = 1;
    public static final int TYPE_FAV = 2;
    private final String COUNT_OFFLINE = "COUNT_OFFLINE";
    private final String COUNT_MAKE = "COUNT_MAKE";
    private final String COUNT_FAV = "COUNT_FAV";

    /**
     * There is only one slot, so registering a listener replaces the previous one, and passing
     * null stops notifications.
     */
    private OnCountChangeListener onCountChangeListener;


    private static SharePreferenceForSongListCount instance;

    private SharePreferenceForSongListCount() {

    }


    public static SharePreferenceForSongListCount getInstance() {

        // The instance is created on first use.
        if (instance == null) {
            instance = new SharePreferenceForSongListCount();
        }
        return instance;
    }

    public void setCountOffline(int count){
        // The value is stored before the listener is called, so a listener that reads the getter
        // sees the new count.
        SharedPreferenceUtils.putInt(FMApp.getFMApp(), COUNT_OFFLINE, count);
        if(onCountChangeListener != null){
            onCountChangeListener.onChanged(TYPE_OFFLINE, count);
        }
    }

    public void setCountFav(int count){
        SharedPreferenceUtils.putInt(FMApp.getFMApp(), COUNT_FAV, count);
        if(onCountChangeListener != null){
            onCountChangeListener.onChanged(TYPE_FAV, count);
        }
    }

    public void setCountMake(int count){
        SharedPreferenceUtils.putInt(FMApp.getFMApp(), COUNT_MAKE, count);
        if(onCountChangeListener != null){
            onCountChangeListener.onChanged(TYPE_MAKE, count);
        }
    }

    public int getCountOffline(){
        // A count that was never written reads as 0.
        return SharedPreferenceUtils.getInt(FMApp.getFMApp(), COUNT_OFFLINE, 0);
    }

    public int getCountFav(){
        return SharedPreferenceUtils.getInt(FMApp.getFMApp(), COUNT_FAV, 0);
    }

    public int getCountMake(){
        return SharedPreferenceUtils.getInt(FMApp.getFMApp(), COUNT_MAKE, 0);
    }



    public void setOnCountChangeListener(OnCountChangeListener onCountChangeListener){
        this.onCountChangeListener = onCountChangeListener;
    }

    public interface OnCountChangeListener{
        void onChanged(int type, int count);
    }
}
