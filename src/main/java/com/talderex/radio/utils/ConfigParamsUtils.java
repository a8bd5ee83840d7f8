package com.talderex.radio.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.talderex.frodo.utils.AppContext;

/**
 * The app's online switches: the Cosmos entry and its banner, the partner music service entries,
 * song list search, and whether songs of the partner source may play. start() (from the
 * Application) reads the values stored in the "config_params" preferences; keys that were never
 * stored keep the defaults below. The API client has no call that delivers these switches, so
 * nothing in the app writes them yet.
 */
public class ConfigParamsUtils {

    private static final String PREFS_NAME = "config_params";
    private static final String KEY_COSMOS_BANNER = "cosmos_banner";
    private static final String KEY_DISPLAY_QQMUSIC = "display_qqmusic";
    private static final String KEY_DISPLAY_SEARCH_SONGLIST = "display_search_songlist";
    private static final String KEY_SHOW_COSMOS = "show_cosmos";
    private static final String KEY_USE_THIRD_PARTNER_SOURCE = "use_third_partner_source";

    private static final ConfigParamsUtils INSTANCE = new ConfigParamsUtils();

    private String cosmosBanner = "";
    private boolean displayQQMusic = true;
    private boolean displaySearchSongList = true;
    private boolean showCosmos = false;
    private boolean useThirdPartnerSource = false;

    public static ConfigParamsUtils getInstance() {
        return INSTANCE;
    }

    public void start() {
        Context context = AppContext.getInstance();
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        cosmosBanner = prefs.getString(KEY_COSMOS_BANNER, cosmosBanner);
        displayQQMusic = prefs.getBoolean(KEY_DISPLAY_QQMUSIC, displayQQMusic);
        displaySearchSongList = prefs.getBoolean(KEY_DISPLAY_SEARCH_SONGLIST, displaySearchSongList);
        showCosmos = prefs.getBoolean(KEY_SHOW_COSMOS, showCosmos);
        useThirdPartnerSource = prefs.getBoolean(KEY_USE_THIRD_PARTNER_SOURCE, useThirdPartnerSource);
    }

    public String getCosmosBanner() {
        return cosmosBanner;
    }

    public boolean getDisplayQQMusic() {
        return displayQQMusic;
    }

    public boolean getDisplaySearchSongList() {
        return displaySearchSongList;
    }

    public boolean getIsShowCosmos() {
        return showCosmos;
    }

    /**
     * The partner-source switch as the web pages' API parameter: "1" allowed, "0" not.
     */
    public String useThirdPartnerSourceInt() {
        return useThirdPartnerSource ? "1" : "0";
    }
}
