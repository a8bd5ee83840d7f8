/*
 * Stores a map of string keys to integer play sources under one shared-preference key through
 * SharedPreferenceUtils. Saving null is ignored, and clearing writes a null string to the key.
 */
package com.talderex.radio.newview.utils;

import com.talderex.radio.FMApp;
import com.talderex.radio.utils.SharedPreferenceUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class PlaySourcePreUtils {

    private static final String PRE_KEY_SONGS_PLAY_SOURCE = "pre_key_songs_play_source";

    public static void saveSongsPlaySource(HashMap<String, Integer> source){
        if(source == null){
            return;
        }
        SharedPreferenceUtils.setDataMap(PRE_KEY_SONGS_PLAY_SOURCE,source);
    }

    public static void clearSongsPlaySource(){
        SharedPreferenceUtils.putString(FMApp.getFMApp(),PRE_KEY_SONGS_PLAY_SOURCE,null);
    }

    public static HashMap<String,Integer> getSongsPlaySource(){
        // The TypeToken gives Gson the full generic type, so the values come back as Integer.
        Type type=new TypeToken<HashMap<String,Integer> >(){}.getType();
        return SharedPreferenceUtils.getDataMap(PRE_KEY_SONGS_PLAY_SOURCE,type);
    }
}
