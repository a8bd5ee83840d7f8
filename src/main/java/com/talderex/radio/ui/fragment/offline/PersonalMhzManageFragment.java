/*
 * Screen for managing offline personal MHz songs: an on/off switch, a choice of 10, 20 or 30 songs
 * to keep, a change-songs action and a progress display. iniComponent binds the views, takes the
 * DownloaderManagerMHz from FMApp and registers a listener whose callbacks update the song count,
 * done icon and spinner; onDestroy removes that listener. Count choices store the count in
 * preferences, trim and re-check the download, refresh the UI and post a bus event.
 * ClearPersonalMHz empties the offline songs and may start a new download. When playlist 114 is
 * playing, playback is switched again after a change.
 */
package com.talderex.radio.ui.fragment.offline;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.component.settingsitem.SwitchSettingItem;
import com.talderex.radio.dialogfragment.AlertDialogFragment;
import com.talderex.radio.dialogfragment.DialogResultListener;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newdb.DownloaderManagerMHz;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.ui.BasePlayFragment;
import com.talderex.radio.utils.ErrorHandler;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.PanelListener;
import com.talderex.radio.utils.ProgrammeSwitchUtils;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.utils.SharedPreferenceForOfflinePersonalMHzSongs;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.Toaster;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class PersonalMhzManageFragment extends BasePlayFragment implements PanelListener, View.OnClickListener {

    private Button btnLayer;
    private RelativeLayout rlBack;
    private TextView tvBack;
    private TextView tvChangeSongs;
    private SwitchSettingItem switchItemOfflinePersonalMhz;
    private TextView tvOfflineTip;
    private TextView tvSongCount;
    private ImageView ivOfflineDone;
    private ProgressBar pbLoading;
    private LinearLayout llOfflineChoice;
    private TextView tvOfflineDoneTip;
    private LinearLayout llCount30;
    private LinearLayout llCount20;
    private LinearLayout llCount10;

    /**
     * Log tag taken from the runtime class name, used by needToSwitchToOnlinePersonalMHz.
     */
    private String TAG = getClass().getName();
    /**
     * Assigned in iniComponent; updateProgressBarState and the network callbacks read it, so they
     * need the view to have been created first.
     */
    private DownloaderManagerMHz downloaderManagerMHz;



    // 离线兆赫的listener
    private DownloaderManagerMHz.OnOfflineStateListener onOfflineStateListener = new DownloaderManagerMHz.OnOfflineStateListener() {
        @Override
        public void onStateChanged(int songSize, int total) {
            // Passes the counts straight to updateLoadingState, which sets views on whatever
            // thread calls this.
            updateLoadingState(songSize, total);
        }

        @Override
        public void onDownloadDone() {

            updateComponentVisibility();

        }

        @Override
        public void isDownloading(final boolean isDownloading) {
            // When the fragment is detached the update is dropped; otherwise the view changes are
            // moved onto the UI thread.
            if (getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A download starting also refreshes the change-songs link and the
                        // last-update tip before the spinner is shown.
                        if (isDownloading) {
                            updateComponentVisibility();
                            pbLoading.setVisibility(View.VISIBLE);
                        }
                        else {
                            pbLoading.setVisibility(View.INVISIBLE);
                        }
                    }
                });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onChangeToMobile() {
        super.onChangeToMobile();
        updateProgressBarState();

    }

    @Override
    public void onChangeToOffline() {
        super.onChangeToOffline();
        updateProgressBarState();
    }

    /**
     * The spinner shows only while the manager reports a download in progress. It runs after a
     * switch to mobile data or offline, and at the end of iniComponent.
     */
    private void updateProgressBarState(){
        boolean isDownloading = downloaderManagerMHz.isDownloading();
        int status;
        if (isDownloading)
            status = View.VISIBLE;
        else status = View.INVISIBLE;

        pbLoading.setVisibility(status);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal_mhz_manage, container, false);

        iniComponent(view);

        return view;
    }

    private void iniComponent(View view) {
        btnLayer = (Button) view.findViewById(R.id.btnLayer);

        rlBack = (RelativeLayout) view.findViewById(R.id.rlBack);
        tvBack = (TextView) view.findViewById(R.id.tvBack);
        tvChangeSongs = (TextView) view.findViewById(R.id.tvChangeSongs);
        switchItemOfflinePersonalMhz = (SwitchSettingItem) view.findViewById(R.id.switchItemOfflinePersonalMhz);

        tvOfflineTip = (TextView) view.findViewById(R.id.tvOfflineTip);
        tvSongCount = (TextView) view.findViewById(R.id.tvSongCount);
        ivOfflineDone = (ImageView) view.findViewById(R.id.ivOfflineDone);
        pbLoading = (ProgressBar) view.findViewById(R.id.pbLoading);
        llOfflineChoice = (LinearLayout) view.findViewById(R.id.llOfflineChoice);
        tvOfflineDoneTip = (TextView) view.findViewById(R.id.tvOfflineDoneTip);
        llCount30 = (LinearLayout) view.findViewById(R.id.llCount30);
        llCount20 = (LinearLayout) view.findViewById(R.id.llCount20);
        llCount10 = (LinearLayout) view.findViewById(R.id.llCount10);
        llCount30.setOnClickListener(this);
        llCount20.setOnClickListener(this);
        llCount10.setOnClickListener(this);
        tvChangeSongs.setOnClickListener(this);
        rlBack.setOnClickListener(this);

        tvBack.setText(getString(R.string.offline_personal_mhz_manage));
        switchItemOfflinePersonalMhz.setTitle("离线兆赫歌曲");
        // Must come before setChecked and updateOfflineUpdateUI, because both read from the
        // manager.
        downloaderManagerMHz = FMApp.getFMApp().getDownloaderManagerMHz();
        switchItemOfflinePersonalMhz.setChecked(downloaderManagerMHz.isOpenOfflinePersonalMhz());
        updateOfflineUpdateUI();

        // The listener is attached after the initial setChecked, so restoring the saved state
        // cannot fire it.
        switchItemOfflinePersonalMhz.setOnCheckChangeListener(new SwitchSettingItem.OnCheckChangeListener() {
            @Override
            public void onChanged(boolean checked) {
                // The new state is saved and broadcast before the off dialog appears. If the
                // dialog is cancelled, its listener writes the on state back.
                downloaderManagerMHz.openOfflinePersonalMhz(checked);
                FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_CHANGE_OFFLINE_PERSONAL_MHZ));

                // Turning the switch off clears nothing here. Songs are cleared only when the
                // dialog is confirmed.
                if (!checked)
                    showConfirmCloseOfflineDialog();
                else {
                    downloaderManagerMHz.checkAndUpdate();
                    Toaster.show("开启离线私人兆赫");
                    updateOfflineUpdateUI();
                    StaticsUtils.recordEvent(FMApp.getFMApp(), "OfflineMHzSwitchOn");

                }
            }
        });

        // Paired with removeOnOfflineStateListener in onDestroy.
        downloaderManagerMHz.addOnOfflineStateListener(onOfflineStateListener);

        updateComponentVisibility();
        updateProgressBarState();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        downloaderManagerMHz.removeOnOfflineStateListener(onOfflineStateListener);
    }

    /**
     * Builds the count label. With 7 of 20 songs it shows "·7/20" with the spinner and no done
     * icon. With 20 of 20 it shows "·20首" with the done icon. Zero of zero also counts as equal
     * and shows as done.
     */
    private void updateLoadingState(int songSize, int total) {

        String songCount;
        if (songSize == total) {
            songCount = "·" + total + "首";
            ivOfflineDone.setVisibility(View.VISIBLE);
            pbLoading.setVisibility(View.GONE);

        }
        else {
            songCount = "·" + songSize + "/" + total;
            ivOfflineDone.setVisibility(View.GONE);
            pbLoading.setVisibility(View.VISIBLE);
        }

        tvSongCount.setText(songCount);
    }



    /**
     * Offline counts as complete only when the song list is non-null, non-empty and its size
     * equals the chosen count. For example, 20 stored songs with 30 chosen is not complete, so the
     * change-songs link and the tip stay invisible.
     */
    private void updateComponentVisibility() {

        boolean isOfflineSuccess;
        List<OfflineSong> songList = downloaderManagerMHz.getPersonalHMzOfflineSongs();

        if(  songList != null &&
                !songList.isEmpty()&&
                songList.size() == downloaderManagerMHz.getPersonalMHzSongCountToBeOffline()) {

            isOfflineSuccess = true;

        }
        else isOfflineSuccess = false;


        final int visibility;

        if (isOfflineSuccess) {
            visibility = View.VISIBLE;
            tvChangeSongs.setVisibility(visibility);
            tvOfflineDoneTip.setVisibility(visibility);
            // updateTime is read as epoch milliseconds. Calendar.MONTH starts at zero, hence the
            // +1 when building the month/day text.
            long lastUpdateTime = downloaderManagerMHz.getPersonalMHz().updateTime;
            Date lastUpdateDate = new Date(lastUpdateTime);
            GregorianCalendar gregorianCalendar = new GregorianCalendar();
            gregorianCalendar.setTime(lastUpdateDate);
            tvOfflineDoneTip.setText("离线歌曲最后更新于" + (gregorianCalendar.get(Calendar.MONTH) + 1) + "月" +
                     gregorianCalendar.get(Calendar.DAY_OF_MONTH) +  "日，每30天自动更新");
        }
        else {
            visibility = View.INVISIBLE;
            tvChangeSongs.setVisibility(visibility);

            tvOfflineDoneTip.setVisibility(visibility);
        }

    }

    /**
     * A null song list counts as zero songs against the chosen count.
     */
    private void updateLoadingState(){

        List<OfflineSong> songs = downloaderManagerMHz.getPersonalHMzOfflineSongs();
        int songCount = (songs != null) ? songs.size() : 0;
        updateLoadingState(songCount, downloaderManagerMHz.getPersonalMHzSongCountToBeOffline());

    }

    /**
     * Marks the stored count as selected. Any value other than 10, 20 or 30 leaves the three rows
     * as they were. It then refreshes the count label and posts the offline-state bus event.
     */
    private void updateOfflineChoiceState(){

        int selectCount = SharedPreferenceForOfflinePersonalMHzSongs.getCurrentMHzSongCount(getActivity());

        switch (selectCount) {
            case 10:
                llCount30.setSelected(false);
                llCount20.setSelected(false);
                llCount10.setSelected(true);

                break;
            case 20:
                llCount30.setSelected(false);
                llCount20.setSelected(true);
                llCount10.setSelected(false);
                break;

            case 30:
                llCount30.setSelected(true);
                llCount20.setSelected(false);
                llCount10.setSelected(false);
                break;
            default:

              break;
        }

        updateLoadingState();
        notifyChange();
    }

    private void notifyChange(){

        FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_PERSONAL_MHZ_OFFLINE_STATE_CHANGE));
    }

    /**
     * When offline is closed, the hint is shown and both the choices and the done tip are hidden.
     * updateOfflineChoiceState already refreshes the count label, and the extra updateLoadingState
     * call does the same again.
     */
    private void updateOfflineUpdateUI() {

        boolean isOpenOffline = downloaderManagerMHz.isOpenOfflinePersonalMhz();
        if (isOpenOffline) {
            tvOfflineTip.setVisibility(View.GONE);
            llOfflineChoice.setVisibility(View.VISIBLE);
        }
        else {
            tvOfflineTip.setVisibility(View.VISIBLE);
            llOfflineChoice.setVisibility(View.GONE);
            tvOfflineDoneTip.setVisibility(View.GONE);
        }

        updateOfflineChoiceState();
        updateLoadingState();

    }

    /**
     * Confirm dialog shown after the switch is turned off. Its result decides whether the switch
     * stays off.
     */
    private void showConfirmCloseOfflineDialog() {

        String message = getString(R.string.close_personal_offline_tip);

        new AlertDialogFragment.Builder(getActivity())
                .setMessage(message)
                .setShowTitle(false)
                .setHasCancelOk(true)
                .setListener(new DialogResultListener() {
                    @Override
                    public void onDialogResult(int requestCode, int resultCode, Bundle data) {

                        // OK clears the offline songs without fetching new ones. Cancel puts the
                        // switch back on and restores the on state saved in onChanged.
                        if (resultCode == Activity.RESULT_OK) {
                            new ClearPersonalMHz(false).execute();
                            StaticsUtils.recordEvent(FMApp.getFMApp(), "OfflineMHzSwitchOff");

                        } else {
                            downloaderManagerMHz.openOfflinePersonalMhz(true);
                            FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_CHANGE_OFFLINE_PERSONAL_MHZ));
                            switchItemOfflinePersonalMhz.setChecked(true, false);
                        }

                    }
                }).create().show(getActivity());
    }

    /**
     * Acts only when playlist 114 is playing. With no offline songs it hands playback to the
     * playback list manager's personal channel; otherwise it uses
     * ProgrammeSwitchUtils.switchPersonalMHz.
     */
    private void needToSwitchToOnlinePersonalMHz(){
        int playingChannel = ServiceUtils.getPlayListId();
        // 114 is the personal MHz playlist
        if (playingChannel == 114) {
            LogUtils.d(TAG, "切换到私人兆赫");
            // The same manager instance as the field, fetched again from FMApp.
            DownloaderManagerMHz downloaderManagerMHz = FMApp.getFMApp().getDownloaderManagerMHz();
            List<OfflineSong> songList = downloaderManagerMHz.getPersonalHMzOfflineSongs();
            if (songList == null || songList.isEmpty()) {
                FMApp.getFMApp().getPlaybackListManager().switchToPersonalChannel(null, null);
            }
            else {
                ProgrammeSwitchUtils.switchPersonalMHz(null);
            }
        }

    }

    /**
     * Hides the overlay button that onPanelExpanded shows.
     */
    public void onPanelCollapsed() {

        btnLayer.setVisibility(View.GONE);

    }

    /**
     * Each expand sets a fresh click listener. A tap hides the button and posts the
     * close-sliding-fragment event.
     */
    public void onPanelExpanded() {

        btnLayer.setVisibility(View.VISIBLE);
        btnLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnLayer.setVisibility(View.GONE);
                FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_CLOSE_SLIDING_FRAGMENT));
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Back closes the whole host activity, not just this fragment.
            case R.id.rlBack:

                getActivity().finish();

                break;

            case R.id.tvChangeSongs:
                StaticsUtils.recordEvent(FMApp.getFMApp(), "OfflineMHzRefresh");
                // A refresh needs Wi-Fi. ClearPersonalMHz(true) stops and clears the current
                // songs, then asks the manager to download again.
                if (checkNetworkEnable()) {
                    new ClearPersonalMHz(true).execute();
                }

                break;

            case R.id.llCount30:
                StaticsUtils.recordEvent(FMApp.getFMApp(), "OfflineMHzSelect30");
                if (checkNetworkEnable()) {
                    // The count is stored before the trim, because updateOfflineChoiceState reads
                    // it back from preferences to mark the selected row.
                    SharedPreferenceForOfflinePersonalMHzSongs.setCurrentMHzSongCount(getActivity(), 30);
                    deleteMoreSongs(30);
                    updateOfflineChoiceState();

                    needToSwitchToOnlinePersonalMHz();

                }

                break;

            case R.id.llCount20:
                StaticsUtils.recordEvent(FMApp.getFMApp(), "OfflineMHzSelect20");
                if (checkNetworkEnable()) {
                    // Same sequence as the 30-song choice, with 20.
                    SharedPreferenceForOfflinePersonalMHzSongs.setCurrentMHzSongCount(getActivity(), 20);
                    deleteMoreSongs(20);
                    updateOfflineChoiceState();
                    needToSwitchToOnlinePersonalMHz();


                }

                break;

            case R.id.llCount10:
                StaticsUtils.recordEvent(FMApp.getFMApp(), "OfflineMHzSelect10");
                if (checkNetworkEnable()) {
                    // Same sequence as the 30-song choice, with 10.
                    SharedPreferenceForOfflinePersonalMHzSongs.setCurrentMHzSongCount(getActivity(), 10);
                    deleteMoreSongs(10);
                    updateOfflineChoiceState();
                    needToSwitchToOnlinePersonalMHz();

                }

                break;
        }
    }

    /**
     * Only Wi-Fi passes. Otherwise a toast is shown, and the caller saves and changes nothing.
     */
    private boolean checkNetworkEnable() {

        FMApp.getFMApp().getNetworkManager();
        if (NetworkManager.isWifiConnected(getActivity())) return true;
        else {
            Toaster.show("请在Wi-Fi环境下操作");
            return false;
        }

    }

    /**
     * Trims the stored songs to selectCount, then has the manager check for and fetch what is
     * missing. Does nothing if the manager has not been set.
     */
    private void deleteMoreSongs(int selectCount){

        if (downloaderManagerMHz != null) {

            downloaderManagerMHz.deleteMoreSongs(selectCount);

            downloaderManagerMHz.checkAndUpdate();
        }
    }

    /**
     * Async clear of the offline songs. updateNewSongs is true for the change-songs action and
     * false for closing offline from the dialog.
     */
    private class ClearPersonalMHz extends SafeAsyncTask<Void> {
        private boolean updateNewSongs = false;
        public ClearPersonalMHz(boolean update) {

            this.updateNewSongs = update;
        }

        @Override
        public Void call() throws Exception {
            downloaderManagerMHz.stopDownload();
            downloaderManagerMHz.clearPersonalMHz();
            return null;
        }

        @Override
        protected void onPreExecute() throws Exception {

        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            // Failures go to ErrorHandler with the current activity, and the UI refresh in
            // onSuccess is skipped.
            ErrorHandler.handleException(getActivity(), e);
        }

        @Override
        protected void onSuccess(Void t) throws Exception {
            super.onSuccess(t);
            // With an update requested, checkAndUpdate is posted to the main looper rather than
            // called here. Without one, only a toast confirms the clear.
            if (updateNewSongs) {
                if (downloaderManagerMHz != null) {
                    Looper mainLooper = Looper.getMainLooper();
                    Handler handler = new Handler(mainLooper);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            downloaderManagerMHz.checkAndUpdate();
                        }
                    });
                }
            }
            else Toaster.show("成功清除私人兆赫歌曲");

            // After clearing, playback is re-switched if playlist 114 is playing, the UI and count
            // are refreshed, and listeners are notified. The change-songs link and the last-update
            // tip are hidden because the list is now empty.
            needToSwitchToOnlinePersonalMHz();
            updateOfflineUpdateUI();
            updateLoadingState();
            notifyChange();
            tvChangeSongs.setVisibility(View.INVISIBLE);
            tvOfflineDoneTip.setVisibility(View.GONE);

        }
    }
}
