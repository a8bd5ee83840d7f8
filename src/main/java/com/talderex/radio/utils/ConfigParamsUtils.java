package com.talderex.radio.utils;

import com.talderex.radio.apimodel.APPTextConfiguration;

/**
 * The app's online switches: the Cosmos entry and its banner, the partner music service entries,
 * song list search, and whether songs of the partner source may play. They come in the server's
 * config answer, which FMApp's config task fetches at start and hands to update(); a switch that
 * the answer leaves out, or that has not arrived yet, keeps its default below.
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

    /**
     * Called by FMApp beside the config task it starts: the switches come with that task's answer
     * (see update), so there is nothing more to fetch here.
     */
    public void start() {
    }

    /** Takes the switches that the server's config answer holds; those it leaves out keep their values. */
    public void update(APPTextConfiguration config) {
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
