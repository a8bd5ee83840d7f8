/*
 * Creates a new song list on the server and then finishes the setup. It optionally uploads a local
 * cover for it and batch-adds a preset list of song ids. After these steps it closes the current
 * screen and opens the new list's info page. fetchData drives the sequence: create, then (if a
 * cover path is given) the cover upload from SongListState, then handleSuccess, which picks
 * between batchAdd and direct navigation. Both paths end in goProgrammeInfoActivity, which posts a
 * bus event so listening screens refresh.
 */
package com.talderex.radio.ui.fragment.make;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.talderex.api.ApiError;
import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.ImageInfo;
import com.talderex.radio.apimodel.Programme;
import com.talderex.radio.apimodel.ProgrammeCreations;
import com.talderex.radio.apimodel.song.AddSongsResult;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.newview.presenter.BasePresenter;
import com.talderex.radio.newview.utils.ApiTaskUtils;
import com.talderex.radio.ui.programme.ProgrammeUtils;
import com.talderex.radio.utils.ErrorHandler;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.ProgrammeRecordUtils;
import com.talderex.radio.utils.Toaster;
import com.talderex.radio.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class MakeSongListState extends SongListState {

    /**
     * Songs to add to the new list once it is created; null or empty means the list is created
     * empty.
     */
    private ArrayList<String> songIds;
    /**
     * Server error code that batchAdd treats as "song already in the list" and answers with a
     * toast instead of the generic error handling.
     */
    private static final int ERROR_CODE_DUPLICATE = 2020;

    public MakeSongListState(Context context, ArrayList<String> songIds) {
        super(context);
        this.songIds = songIds;
    }

    @Override
    public String getActionBarTitle() {
        return FMApp.getFMApp().getString(R.string.make_song_list);
    }

    /**
     * Uses the inherited apiTaskUtils for the create call; the loading view is shown before the
     * request and hidden on every outcome handled below.
     */
    @Override
    public void fetchData(final BasePresenter presenter, final ProgrammeCreations.ProgrammeCreation newCreation, final String localCoverPath) {

        apiTaskUtils.setPreparListener(new ApiTaskUtils.PrepareListener() {
            @Override
            public void onPre() {
                presenter.loading();
            }
        });
        apiTaskUtils.fetchDataFromNet(new ApiTaskUtils.CallListener<ProgrammeCreations.ProgrammeCreation>() {
            @Override
            public ProgrammeCreations.ProgrammeCreation call() throws Exception {
                return FMApp.getFMApp().getFmApi().makeSongList(newCreation);
            }
        }, new ApiTaskUtils.SuccessListener<ProgrammeCreations.ProgrammeCreation>() {
            @Override
            public void onSuccess(final ProgrammeCreations.ProgrammeCreation Creation) throws Exception {
                // With a cover path, the list is only finished once the cover upload succeeds. If
                // the upload fails, only the loading view is hidden: no songs are added and the
                // screen stays open.
                if (!TextUtils.isEmpty(localCoverPath)) {
                    postUploadCover(String.valueOf(Creation.id), localCoverPath, new Callback() {
                        @Override
                        public void onUploadSuccess(ImageInfo info) {
                            handleSuccess(Creation);
                            presenter.hideLoadingView();
                        }

                        @Override
                        public void onFail(Exception e) {
                            presenter.hideLoadingView();
                        }
                    });
                } else {
                    handleSuccess(Creation);
                    presenter.hideLoadingView();
                }
            }
        });
        apiTaskUtils.setFailListener(new ApiTaskUtils.FailListener() {
            @Override
            public void onFail(Exception e) throws RuntimeException {
                // The context must be an Activity, because the error handler and the later
                // finish() both cast it.
                ErrorHandler.handleException((Activity) context, e);
                presenter.hideLoadingView();
            }
        });
    }

    /**
     * Choosing the branch here means songs are added before navigation. Navigation then runs from
     * batchAdd's own completion instead of straight away.
     */
    private void handleSuccess(ProgrammeCreations.ProgrammeCreation Creation) {
        if (songIds != null && !songIds.isEmpty()) {
            batchAdd(Creation);
        } else {
            goProgrammeInfoActivity(Creation);
        }
    }

    /**
     * Joins the ids with "|" and drops the trailing separator. Example: ["12","34"] builds
     * "12|34|" and sends "12|34". The early return repeats the caller's check, so the method is
     * also guarded when called on its own.
     */
    private void batchAdd(final ProgrammeCreations.ProgrammeCreation programmeCreation) {
        if (songIds == null || songIds.isEmpty()) {
            return;
        }
        StringBuilder sb = new StringBuilder("");
        for (String songId : songIds) {
            sb.append(songId);
            sb.append("|");
        }
        String strSongIds = (sb.length() > 0) ? sb.subSequence(0, sb.length()-1).toString() : sb.toString();
        // Uses a separate ApiTaskUtils so this request does not replace the listeners of the
        // shared create task.
        ApiTaskUtils apiTaskUtils = new ApiTaskUtils<List<AddSongsResult>>(context);
        apiTaskUtils.setFailListener(new ApiTaskUtils.FailListener() {
            @Override
            public void onFail(Exception e) throws RuntimeException {
                if (e instanceof ApiError) {
                    if (ERROR_CODE_DUPLICATE == ((ApiError)e).code) {
                        Toaster.show(context.getString(R.string.song_already_exist));
                        return;
                    }
                }
                ErrorHandler.handleException((Activity) context, e);
            }
        });
        apiTaskUtils.fetchDataFromNet(new ApiTaskUtils.CallListener<List<AddSongsResult>>() {
            @Override
            public List<AddSongsResult> call() throws Exception {
                return FMApp.getFMApp().getFmApi().batchAddSong(String.valueOf(programmeCreation.id), strSongIds);
            }
        }, new ApiTaskUtils.SuccessListener<List<AddSongsResult>>() {
            @Override
            public void onSuccess(List<AddSongsResult> results) throws Exception {
                Toaster.show(String.format(context.getString(R.string.operate_add_songs_success), programmeCreation.title));
            }
        });
        // Navigation is attached to the finally listener, not to the success listener, so it is
        // not tied to the add request succeeding.
        apiTaskUtils.setFinallyListener(new ApiTaskUtils.FinallyListener() {
            @Override
            public void onFinally() {
                goProgrammeInfoActivity(programmeCreation);
            }
        });

    }

    /**
     * The bus event lets other screens, such as the user's song list fragment, reload their data.
     * The Activity is finished before the info page starts; a null creation still posts the event,
     * finishes and shows the toast, but opens nothing.
     */
    private void goProgrammeInfoActivity(ProgrammeCreations.ProgrammeCreation programmeCreation) {
        FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_MAKE_SONG_LIST));
        ((Activity) context).finish();
        Toaster.show("歌单创建完成");

        // Defaults to true when the creation or its creator is missing; otherwise the creator id
        // decides.
        boolean isUserMake = true;
        if (programmeCreation != null && null != programmeCreation.creator) {
            isUserMake = ProgrammeUtils.checkIsUserMake(programmeCreation.creator.id);
        }

        if (programmeCreation != null) {
            Programme programme = new Programme(programmeCreation);
            UIUtils.startProgrammeInfo((Activity) context, false, false, MediaPlaybackService.PLAYBACKLIST_TYPE_PROGRAMME, programme, isUserMake, false, -1);
            ProgrammeRecordUtils.recordUserActionCommon(programmeCreation.id, 2);
        }

    }

}
