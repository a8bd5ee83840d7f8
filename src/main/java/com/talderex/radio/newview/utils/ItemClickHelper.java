/*
 * Handles a tap on a song-list item by logging a statistics event and opening the programme info
 * screen for the tapped entry.
 */
package com.talderex.radio.newview.utils;

import android.app.Activity;
import android.content.Context;

import com.talderex.radio.FMApp;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.UIUtils;

public class ItemClickHelper {
    /**
     * The context must be an Activity, as each branch casts it; position is not used, and a null
     * item does nothing.
     */
    public static void SongListItem(Context context, int position, SimpleProgramme simpleProgramme) {
        if (simpleProgramme != null) {
            switch (simpleProgramme.type) {
                case 0:
                    StaticsUtils.recordEvent(FMApp.getFMApp(), "programmeEntry2");
                    UIUtils.startProgrammeInfo((Activity) context, false, false, MediaPlaybackService.PLAYBACKLIST_TYPE_PROGRAMME, simpleProgramme, -1);
                    break;
                // Type 1 logs a different event and opens the screen with the user-daily
                // playback-list type; type 0 and any other type take the same programme path.
                case 1:
                    //私人歌单项 点击事件统计
                    StaticsUtils.recordEvent(FMApp.getFMApp(), "dailyPrivateEntry2");
                    UIUtils.startProgrammeInfo((Activity) context, false, false, MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY, simpleProgramme, -1);
                    break;
                default:
                    StaticsUtils.recordEvent(FMApp.getFMApp(), "programmeEntry2");
                    UIUtils.startProgrammeInfo((Activity) context, false, false, MediaPlaybackService.PLAYBACKLIST_TYPE_PROGRAMME, simpleProgramme, -1);
                    break;
            }
        }
    }
}
