/*
 * Presenter for the daily private card, which stays hidden until a banner of that kind arrives
 * over FMBus. The constructor creates the view and registers for bus events, so onDestroy must be
 * called to unregister. Tapping the card or its play button requires login. Play resumes the
 * current playback when it is already the newest daily list; otherwise it loads the list
 * asynchronously and switches playback to it. Player bus events keep the play button in step with
 * whether the daily list is the one playing.
 */
package com.talderex.radio.newview.presenter;

import android.content.Context;
import android.view.View;

import com.talderex.radio.FMApp;
import com.talderex.radio.apimodel.Programme;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.newdb.Converter;
import com.talderex.radio.newview.model.BannerModel;
import com.talderex.radio.newview.model.UserDailyBannerModel;
import com.talderex.radio.newview.utils.BannerManager;
import com.talderex.radio.newview.utils.UserDailyCacheHelper;
import com.talderex.radio.newview.view.DailyPrivateView;
import com.talderex.radio.newview.view.PlayBtnView;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.ui.PlayActivityListener;
import com.talderex.radio.ui.programme.SharePreferenceForSongListPlayOrder;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.GuideDialogUtils;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.utils.Toaster;

import java.util.List;

public class DailyPrivatePresenter extends BasePresenter<UserDailyBannerModel> {

    public DailyPrivatePresenter(Context context) {
        super(context);
        // The view is created in the constructor, not in init, so init can cast mView directly.
        mView = new DailyPrivateView(context);
        FMBus.getInstance().register(this);
    }

    @Override
    public void init() {
        DailyPrivateView dailyPrivateView = (DailyPrivateView) mView;
        dailyPrivateView.setContentClickListener(v -> {
            // Logged-out users get the login dialog instead of the daily page.
            if (!FMApp.getFMApp().getAccountManager().isLogin()) {
                GuideDialogUtils.showLoginDialog(mContext, 0, false, null);
                return;
            }
            UserDailyCacheHelper.goUserDailyActivity(mContext);
        });
        dailyPrivateView.setPlayListener(new PlayBtnView.OnPlayBtnClickListener() {
            @Override
            public void onOpen() {
                if (!FMApp.getFMApp().getAccountManager().isLogin()) {
                    // The dialog and the button reset are posted to the view's message queue.
                    // Setting the button back to not playing undoes the open state, since nothing
                    // starts playing.
                    mView.getView().post(() -> {
                        GuideDialogUtils.showLoginDialog(mContext, 0, false, null);
                        updatePlayButton(false);
                    });
                    return;
                }
                // If the newest daily list is already loaded in the player, play only resumes and
                // nothing is reloaded.
                if (ServiceUtils.isNewestUserDaily()) {
                    ServiceUtils.play();
                } else {
                    new PlayUserDailyTask().execute();
                }
            }

            @Override
            public void onClose() {
                pauseUserDaily();
            }
        });
        // Hidden until setData gets a non-null model.
        mView.getView().setVisibility(View.GONE);
    }

    @Override
    public void setData(UserDailyBannerModel object) {
        if (object == null) {
            return;
        }
        mView.getView().setVisibility(View.VISIBLE);
        mView.setData(object);
    }

    @Override
    public void showNoData() {

    }

    @Override
    public void updatePlayState(int playState) {

    }

    private void pauseUserDaily() {
        // Pausing needs a cached daily programme and a context that implements
        // PlayActivityListener. pausePlayProgramme then pauses only when the daily list is the
        // current playback.
        if (UserDailyCacheHelper.getProgramme() != null && mContext instanceof PlayActivityListener) {
            pausePlayProgramme();
        }
    }


    /**
     * 异步方式播放歌单列表
     */
    private class PlayUserDailyTask extends SafeAsyncTask<Void> {

        public PlayUserDailyTask() {
        }

        @Override
        public Void call() throws Exception {
            // call returns at once; playback starts later in the callback. The callback casts
            // mContext to PlayActivityListener.
            UserDailyCacheHelper.getProgrammeAsync(programme -> {
                playProgramme(programme, (PlayActivityListener) mContext);
            });
            return null;
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            super.onException(e);
            LogUtils.e(e.getMessage());
        }
    }

    public void playProgramme(final Programme programme, final PlayActivityListener listener) {
        FMApp.getFMApp().getNetworkManager().checkNet(mContext, () -> {
            // Runs only after the network check passes; a null or empty programme shows a toast
            // and plays nothing.
            if (programme == null || programme.songs == null || programme.songs.isEmpty()) {
                Toaster.show("歌单播放列表为空");
                return;
            }
            List<Songs.Song> list = Converter.convertOfflineSongListToSongList(programme.songs);
            // Playback switches to the converted songs from index 0, with the current time as the
            // timestamp.
            FMApp.getFMApp().getPlaybackListManager().switchToOnLineProgramme(MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY, list, 0, System.currentTimeMillis(), programme, listener);
            // The stored song-list play order is reset to 0 whenever the daily list starts.
            SharePreferenceForSongListPlayOrder.setOrder(0);
        });
    }

    /**
     * 暂停歌单播放
     */
    public void pausePlayProgramme() {
        if (ServiceUtils.isNewestUserDaily()) {
            ServiceUtils.pause();
        }
    }

    public void onEventMainThread(FMBus.BusEvent event) {
        switch (event.eventId) {
            case FMBus.BUS_KEY_GET_BANNER:
                List<BannerModel> bannerEntity = BannerManager.getInstance().getBannerEntity();
                if (bannerEntity != null) {
                    // Each daily banner in the list is passed to setData, so if there are several,
                    // the last one is shown.
                    for (BannerModel bannerModel : bannerEntity) {
                        // 私人日报
                        if (bannerModel instanceof UserDailyBannerModel) {
                            setData((UserDailyBannerModel) bannerModel);
                        }
                    }
                }
                break;
            case FMBus.BUS_ID_PLAYER_START:
                // On any player start, the button shows playing only when the daily list is the
                // source.
                if (ServiceUtils.isNewestUserDaily()) {
                    updatePlayButton(true);
                } else {
                    updatePlayButton(false);
                }
                break;
            case FMBus.BUS_ID_PLAYER_PAUSE:
            case FMBus.BUS_ID_PLAYER_PLAY_ERROR:
                // Pause or error events reset the button only when the daily list is current, so
                // events from other playback leave it alone.
                if (ServiceUtils.isNewestUserDaily()) {
                    updatePlayButton(false);
                }
                break;
            case FMBus.BUS_ID_SONG_LIST_CLEAR:
                // Clearing the song list always resets the button.
                updatePlayButton(false);
                break;
        }
    }

    private void updatePlayButton(boolean isPlaying) {
        ((DailyPrivateView)mView).updatePlayButton(isPlaying);
    }

    public void onDestroy() {
        FMBus.getInstance().unregister(this);
    }

}
