/*
 * Shows the songs still queued for offline download and lets the user pause or resume single songs
 * or the whole queue, remove one song, or clear the queue. All setup runs from onCreateView: the
 * download manager's uncompleted songs are copied into the adapter, then the fragment registers as
 * the manager's data-update listener and with FMBus, and both are removed only in onDestroy.
 * Progress, state-change and completion events arrive through onEventMainThread with the song
 * serialized as a string, and each is decoded and applied to the adapter. Removing or clearing
 * songs posts FMBus events so other parts of the app can react.
 */
package com.talderex.radio.ui.fragment.offline;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.dialogfragment.AlertDialogFragment;
import com.talderex.radio.dialogfragment.DialogResultListener;
import com.talderex.radio.dialogfragment.ProgressDialogTask;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newdb.DownloaderManagerNew;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.utils.SpaceFooterHelper;
import com.talderex.radio.newview.utils.StringUtils;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.OfflineUtils;
import com.talderex.radio.utils.Toaster;

import java.util.ArrayList;
import java.util.List;

public class OffliningFragment extends Fragment implements View.OnClickListener, DownloaderManagerNew.OnDataUpdateListener{

    private RecyclerView rvOffliningSongs;
    private OffliningAdapter adapter;
    private ArrayList<OfflineSong> offlineSongs;
    private View vNoData;
    private RelativeLayout RlClear;
    private RelativeLayout rlPause;
    private LinearLayout llDownloadControl;
    private DownloaderManagerNew downloaderManagerNew;
    private TextView tv_back;
    private String TAG = this.getClass().getName();
    private ImageView ivPause;
    private TextView tvPause;
    private TextView tvClearAll;
    private TextView tvTitle;
    /**
     * Last state drawn on the pause button. It starts false, so a first call to
     * updatePauseButtonState(false) returns early and the layout's initial text and icon stay.
     */
    private boolean isDownloading;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offlining, container, false);
        iniComponent(view);
        return view;
    }

    private void iniComponent(View view) {
        this.downloaderManagerNew = FMApp.getFMApp().getDownloaderManagerNew();
        tv_back = (TextView) view.findViewById(R.id.tv_back);
        RlClear = (RelativeLayout) view.findViewById(R.id.rl_clear);
        tvClearAll = (TextView) view.findViewById(R.id.tvClearAll);
        tvPause = (TextView) view.findViewById(R.id.tvPause);
        ivPause = (ImageView) view.findViewById(R.id.iv_pause);
        rlPause = (RelativeLayout) view.findViewById(R.id.rl_pause);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        llDownloadControl = (LinearLayout) view.findViewById(R.id.ll_download_control);
        vNoData = view.findViewById(R.id.view_no_data);
        tvTitle.getPaint().setFakeBoldText(true);
        tvTitle.setText(R.string.download_description);
        rvOffliningSongs = (RecyclerView) view.findViewById(R.id.rlOffliningSongs);
        offlineSongs = new ArrayList<>();

        // Must run before iniUnCompletedSongs and updateButtonEnableState, because both use the
        // adapter.
        setAdapter();

        iniUnCompletedSongs();
        tv_back.setOnClickListener(this);
        RlClear.setOnClickListener(this);

        rlPause.setOnClickListener(this);
        downloaderManagerNew.addOnDataUpdateListener(this);
        updatePauseButtonState(downloaderManagerNew.isDownloading());
        updateButtonEnableState();
        FMBus.getInstance().register(this);
        restartDownload();
    }

    /**
     * Stops every download and starts the queue again only if it was running when the screen
     * opened. An idle queue stays paused, and buttons are enabled or disabled from the item count
     * in between.
     */
    private void restartDownload() {
        boolean isDownloading = downloaderManagerNew.isDownloading();
        downloaderManagerNew.pauseAll();
        updateButtonEnableState();
        if (!isDownloading) {
            return;
        }
        downloaderManagerNew.startDownload();
    }

    /**
     * Every case reads a string payload under its own key and decodes it into an OfflineSong. A
     * null result ends handling of that event, so nothing in the adapter changes.
     */
    public void onEventMainThread(FMBus.BusEvent event) {
        switch (event.eventId) {
            case FMBus.BUS_ID_ALL_SONGS_DOWNLOAD_COMPLETED://全部下载完成
                allCompleted();
                break;
            case FMBus.BUS_ID_SONG_DOWNLOAD_COMPLETED:
                OfflineSong finishedSong = StringUtils.stringToObject(OfflineSong.class, event.data.getString("key_offline_song"));
                if (finishedSong == null) {
                    return;
                }
                updateCompletedSong(finishedSong);
                break;
            case FMBus.BUS_ID_SONG_DOWNLOAD_PROGRESS:
                OfflineSong updatedSong = StringUtils.stringToObject(OfflineSong.class, event.data.getString("key_offline_song_progress"));
                if (updatedSong == null) {
                    return;
                }
                adapter.updateDownloadProgress(updatedSong);
                break;
            case FMBus.BUS_ID_SONG_DOWNLOAD_STATE_CHANGE:
                OfflineSong changedSong = StringUtils.stringToObject(OfflineSong.class, event.data.getString("key_offline_song_state_change"));
                if (changedSong == null) {
                    return;
                }
                updateSongState(changedSong);
                // A single song's change can start or stop the whole queue, so the button is
                // re-read from the manager rather than from the song.
                updatePauseButtonState(downloaderManagerNew.isDownloading());
                break;
        }
    }

    /**
     * Only the toast and the empty view change here. The adapter keeps whatever rows are still in
     * it.
     */
    private void allCompleted() {
        Toaster.showShort(getActivity(), R.string.toast_all_completed);
        showNoData();
    }

    private void updateSongState(OfflineSong changedSong) {
        adapter.updateSongState(changedSong);
    }

    private void updateButtonEnableState() {
        if (adapter.getItemCount() == 0) {
            tvPause.setEnabled(false);
            tvClearAll.setEnabled(false);
        } else {
            tvPause.setEnabled(true);
            tvClearAll.setEnabled(true);
        }
    }

    private void setAdapter() {
        adapter = new OffliningAdapter(getActivity());
        rvOffliningSongs.setLayoutManager(new LinearLayoutManager(getContext()));
        rvOffliningSongs.setAdapter(adapter);
        // Without an animator, the frequent progress updates redraw rows without change
        // animations.
        rvOffliningSongs.setItemAnimator(null);
        SpaceFooterHelper.setFooter(rvOffliningSongs, adapter);
        adapter.setCloseClickListener(new OffliningAdapter.OffliningCloseClickListener() {
            @Override
            public void onCloseClick(int position, View view) {
                // Skips the click when the list is missing or empty, or when the entry at the
                // position is null.
                if (adapter.getData() == null || adapter.getData().isEmpty() || adapter.getData().get(position) == null) {
                    return;
                }
                List<OfflineSong> data = adapter.getData();
                // The manager drops the song first and the row goes second. The clear event and
                // empty view follow only when this removal emptied the list.
                downloaderManagerNew.removeSong(data.get(position));
                adapter.removePosition(position);
                FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_DELETE_SONG_NOTIFY));
                if(adapter.getData().size()==0){
                    FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_SONG_DOWNLOAD_CLEAR));
                    showNoData();
                }
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                if (adapter.getData() == null || adapter.getData().isEmpty()) {
                    return;
                }
                OfflineSong song = adapter.getData().get(position);
                // States 1, 3 and 5 resume, state 2 pauses, and any other state ignores the click.
                switch (song.state) {
                    case 1:
                    case 3:
                    case 5:
                        // The song resumes here only when isOfflineOnMobile returns true.
                        // Otherwise the lambda passed to it is the only other route to
                        // resumeDownloadSong.
                        if (OfflineUtils.isOfflineOnMobile(view.getContext(), () -> resumeDownloadSong(song))) {
                            resumeDownloadSong(song);
                        }
                        break;
                    case 2:
                        downloaderManagerNew.pauseSong(song);
                        break;
                }
            }
        });
    }

    private void resumeDownloadSong(OfflineSong song) {
        downloaderManagerNew.resumeSong(song);
        // The button is set to downloading directly rather than by asking the manager.
        updatePauseButtonState(true);
    }

    /**
     * Hides the control bar and shows the empty view. The RecyclerView itself is left visible.
     */
    private void showNoData() {
        initDownloadControl(false);
        vNoData.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the two registrations made in iniComponent.
        downloaderManagerNew.removeOnDataUpdateListener(this);
        FMBus.getInstance().unregister(this);
    }

    /**
     * contains and indexOf use OfflineSong.equals, and the decoded song is a new object, so a row
     * is removed only if equals matches it with the listed entry.
     */
    private void updateCompletedSong(OfflineSong song) {
        if(song==null)
            return;
        if (adapter.getData().contains(song)){
            int index = adapter.getData().indexOf(song);
            adapter.removePosition(index);
        }
    }

    private void iniUnCompletedSongs() {
        List<OfflineSong> unCompletedSongs = downloaderManagerNew.getUnCompletedSongs();
        // The control bar is visible only when at least one uncompleted song exists.
        initDownloadControl(unCompletedSongs.size() != 0);
        if (unCompletedSongs != null) {
            // The same list instance is cleared and refilled each time before it is handed to the
            // adapter.
            offlineSongs.clear();
            offlineSongs.addAll(unCompletedSongs);
            adapter.setData(offlineSongs);
        }
    }

    private void initDownloadControl(boolean visible) {
        llDownloadControl.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                getActivity().finish();
                break;
            case R.id.rl_clear:
                showConfirmDialog();
                break;
            // Toggles the whole queue. Starting needs a network connection, or a "no network"
            // toast appears, and then passes the same mobile check as single songs. The button is
            // then synced from the manager's actual state.
            case R.id.rl_pause:
                if (downloaderManagerNew.isDownloading()) {
                    downloaderManagerNew.pauseAll();
                } else {
                    if (FMApp.getFMApp().getNetworkManager().isConnected(getActivity())) {
                        if (OfflineUtils.isOfflineOnMobile(getActivity(), () -> downloaderManagerNew.startDownload())) {
                            downloaderManagerNew.startDownload();
                        }
                    } else {
                        Toaster.show("当前无网络");
                    }
                }
                updatePauseButtonState(downloaderManagerNew.isDownloading());
                break;
        }
    }

    /**
     * Returns early when the state is unchanged. For example, true after false shows the pause
     * label with the pause icon, and false shows the resume label with the download icon.
     */
    private void updatePauseButtonState(boolean isDownloading) {
        if (this.isDownloading == isDownloading) {
            return;
        }
        this.isDownloading = isDownloading;
        if (isDownloading) {
            tvPause.setText(getString(R.string.pause_offlining));
            ivPause.setImageResource(R.drawable.icon_play_pause);
        } else {
            tvPause.setText(getString(R.string.resume_offlining));
            ivPause.setImageResource(R.drawable.ic_single_song_download);
        }
    }

    /**
     * Only the positive button starts ClearOfflineTask. Cancelling or dismissing the dialog leaves
     * the queue as it is.
     */
    private void showConfirmDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(R.string.clear_offlining_queue_tip)
                .setCancelable(true)
                .setListener(new DialogResultListener() {
                    @Override
                    public void onDialogResult(int requestCode, int resultCode, Bundle data) {
                        if (resultCode == AlertDialog.BUTTON_POSITIVE) {
                            new ClearOfflineTask(getActivity(), R.string.clear_offlining_task_tip).start();
                        }
                    }
                });
        builder.create().show(getActivity());
    }

    /**
     * These three manager callbacks do nothing, so registering as a listener has no visible effect
     * on this screen.
     */
    @Override
    public void onSongListUpdate() {

    }

    @Override
    public void onAlbumUpdate() {

    }

    @Override
    public void onUnCompletedSongUpdate() {

    }

    /**
     * run clears the queue through the manager with a progress message shown. onSuccess reloads
     * the list, which gives the control-bar and button states for an empty queue, posts the clear
     * event, shows the empty view, and then finishes the activity.
     */
    private class ClearOfflineTask extends ProgressDialogTask<Void> {

        public ClearOfflineTask(FragmentActivity activity, int messageResId) {
            super(activity, messageResId);
        }

        @Override
        protected Void run() throws Exception {
            downloaderManagerNew.clearOffliningSongs();
            return null;
        }

        @Override
        protected void onSuccess(Void result) throws Exception {
            super.onSuccess(result);
            iniUnCompletedSongs();
            updateButtonEnableState();
            FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_SONG_DOWNLOAD_CLEAR));
            showNoData();
            getActivity().finish();
        }
    }
}
