/*
 * Drives the personal MHz footer of the offline screen. init builds the view, registers this
 * presenter for the play and setting buttons, and fills the status text through getMhzState.
 * getMhzState makes the setting button unclickable and clears downloaded songs when the feature is
 * disabled. It then shows a "downloaded/pending" count or a not-offline message. onClick toggles
 * playback, switches to personal MHz, or opens the management screen.
 */
package com.talderex.radio.newview.presenter;

import android.content.Context;
import android.view.View;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newdb.DownloaderManagerMHz;
import com.talderex.radio.newview.view.OffLineFootView;
import com.talderex.radio.ui.PlayActivityListener;
import com.talderex.radio.utils.ProgrammeSwitchUtils;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.UIUtils;

import java.util.List;

public class OffLineFootPresenter extends BasePresenter implements View.OnClickListener{
    protected OffLineFootView footView;
    protected PlayActivityListener activityListener;

    public OffLineFootPresenter(Context context, PlayActivityListener activityListener) {
        super(context);
        this.activityListener = activityListener;
        init();
    }

    public void updatePlayState(int id) {
        footView.updatePlayState(id);
    }

    @Override
    public void init() {
        footView = new OffLineFootView(mContext);
        footView.setPlayStateClickListener(this);
        footView.setSettingClickListener(this);
        // getMhzState already writes the same text to the view, so this call sets it a second
        // time.
        String comment = getMhzState();
        footView.setRadioDesc(comment);
    }

    public void setData(Object data) {

    }

    @Override
    public View getView() {
        return footView.getView();
    }

    public String getMhzState() {
        DownloaderManagerMHz downloaderManagerMHz = FMApp.getFMApp().getDownloaderManagerMHz();
        // When personal MHz is disabled, the setting button is made unclickable, and the
        // downloader is cleared only if it still holds offline songs. Nothing in this class makes
        // the button clickable again.
        if (!downloaderManagerMHz.isPersonalMhzEnable()) {
            footView.setSettingClickable(false);

            List<OfflineSong> personalHMzOfflineSongs = downloaderManagerMHz.getPersonalHMzOfflineSongs();
            if (personalHMzOfflineSongs != null && !personalHMzOfflineSongs.isEmpty()) {
                downloaderManagerMHz.clear();
            }
        }

        String comment;
        // A count is shown only when the feature is both enabled and opened for offline use. For
        // example, 12 downloaded songs out of 30 pending gives "12/30首", and a null song list
        // counts as 0.
        if (downloaderManagerMHz.isPersonalMhzEnable() && downloaderManagerMHz.isOpenOfflinePersonalMhz()) {
            int waitting = downloaderManagerMHz.getPersonalMHzSongCountToBeOffline();
            List<OfflineSong> songs = downloaderManagerMHz.getPersonalHMzOfflineSongs();
            int current = 0;
            if (songs != null) {
                current = songs.size();
            }
            comment = current + "/" + waitting + "首";
        } else {
            comment = mContext.getResources().getString(R.string.not_offline);
        }
        footView.setRadioDesc(comment);
        return comment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.giv_play:
                // When the current play-list id equals 114, the button toggles play and pause. Any
                // other list switches to personal MHz. The statistics event is recorded in both
                // branches.
                if (ServiceUtils.getPlayListId() == 114) {
                    if (ServiceUtils.isPlaying()) {
                        ServiceUtils.pause();
                    } else {
                        ServiceUtils.play();
                    }
                } else {
                    ProgrammeSwitchUtils.switchPersonalMHz(activityListener);
                }
                StaticsUtils.recordEvent(mContext, "OfflineMHzQuickstart");
                break;
            case R.id.tv_setting:
                // This is the last case, so the missing break cannot fall through.
                UIUtils.startPersonalMHzManageActivity(mContext);

        }
    }

    @Override
    public void showNoData() {

    }

    @Override
    public void loading() {

    }
}
