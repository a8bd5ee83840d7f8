package com.talderex.radio.utils;

import com.talderex.radio.FMApp;
import com.talderex.radio.apimodel.APPTextConfiguration;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;

/**
 * The app's online switches: the Cosmos entry and its banner, the partner music service entries,
 * song list search, and whether songs of the partner source may play. start() (from FMApp, once
 * the API client is made) fetches the server's config answer in the background and takes the
 * switches from it; a switch that the answer leaves out, or that has not arrived yet, keeps its
 * default below.
 */
public class ConfigParamsUtils {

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
        new SafeAsyncTask<APPTextConfiguration>() {
            @Override
            public APPTextConfiguration call() throws Exception {
                return FMApp.getFMApp().getFmApi().getAPPTextConfig();
            }

            @Override
            protected void onSuccess(APPTextConfiguration config) throws Exception {
                if (config.cosmosBanner != null) {
                    cosmosBanner = config.cosmosBanner;
                }
                if (config.displayQQMusic != null) {
                    displayQQMusic = config.displayQQMusic;
                }
                if (config.displaySearchSongList != null) {
                    displaySearchSongList = config.displaySearchSongList;
                }
                if (config.showCosmos != null) {
                    showCosmos = config.showCosmos;
                }
                if (config.useThirdPartnerSource != null) {
                    useThirdPartnerSource = config.useThirdPartnerSource;
                }
            }
        }.execute();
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
