/*
 * Handles submission for an existing song list. fetchData compares the form's title, description
 * and visibility with the baseline stored through setProgrammeCreation. If only a new local cover
 * was given, it just uploads the cover. Otherwise it sends the edit request and then uploads the
 * cover when a path is present. Every successful path posts a BUS_ID_EDIT_SONG_LIST event with the
 * updated creation and finishes the activity that context refers to, so context must be an
 * Activity.
 */
package com.talderex.radio.ui.fragment.make;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.api.FMApi;
import com.talderex.radio.apimodel.ImageInfo;
import com.talderex.radio.apimodel.ProgrammeCreations;
import com.talderex.radio.newview.presenter.BasePresenter;
import com.talderex.radio.newview.utils.ApiTaskUtils;
import com.talderex.radio.utils.FMBus;

public class EditSongListState extends SongListState {
    public EditSongListState(Context context) {
        super(context);
    }

    @Override
    public String getActionBarTitle() {
        // Reads the title through the application object, not through the context passed in.
        return FMApp.getFMApp().getString(R.string.edit_song_list);
    }

    @Override
    public void fetchData(final BasePresenter presenter, final ProgrammeCreations.ProgrammeCreation programmeCreation, final String localPicPath) {
        final ProgrammeCreations.ProgrammeCreation programmeDetail = getProgrammeCreation();
        // The baseline and the submitted title and description must all be non-null. If title,
        // description and visibility are unchanged and localPicPath is set, the upload-only branch
        // runs. If they are unchanged but the path is empty, the else branch still resends the
        // edit.
        if (programmeCreation.title.equals(programmeDetail.title) &&
                programmeCreation.description.equals(programmeDetail.description)
                && programmeCreation.isPublic == programmeDetail.isPublic
                && !TextUtils.isEmpty(localPicPath)) {
            presenter.loading();
            // Uploads against the baseline's id, and on success reports the submitted creation
            // with the new cover URL.
            postUploadCover(String.valueOf(programmeDetail.id), localPicPath, new Callback() {
                @Override
                public void onUploadSuccess(ImageInfo imageInfo) {
                    handleUploadSuccess(programmeCreation, imageInfo);
                    presenter.hideLoadingView();
                }

                @Override
                public void onFail(Exception e) {
                    presenter.hideLoadingView();
                }
            });
        } else {
            // The loading view is shown from the prepare hook, and hidden again from the success
            // and upload callbacks and from the finally hook.
            apiTaskUtils.setPreparListener(new ApiTaskUtils.PrepareListener() {
                @Override
                public void onPre() {
                    presenter.loading();
                }
            });
            apiTaskUtils.fetchDataFromNet(new ApiTaskUtils.CallListener<ProgrammeCreations.ProgrammeCreation>() {
                @Override
                public ProgrammeCreations.ProgrammeCreation call() throws Exception {
                    FMApi fmApi = FMApp.getFMApp().getFmApi();
                    // The id comes from the state's stored creation, while the request body is the
                    // submitted one.
                    return fmApi.editSongList(String.valueOf(EditSongListState.this.programmeCreation.id), programmeCreation);
                }
            }, new ApiTaskUtils.SuccessListener<ProgrammeCreations.ProgrammeCreation>() {
                @Override
                public void onSuccess(final ProgrammeCreations.ProgrammeCreation result) throws Exception {
                    if (!TextUtils.isEmpty(localPicPath)) {
                        // After the edit succeeds, the cover is uploaded against the id the server
                        // returned.
                        postUploadCover(String.valueOf(result.id), localPicPath, new Callback() {
                            @Override
                            public void onUploadSuccess(ImageInfo imageInfo) {
                                handleUploadSuccess(result, imageInfo);
                                presenter.hideLoadingView();
                            }

                            @Override
                            public void onFail(Exception e) {
                                presenter.hideLoadingView();
                            }
                        });
                    } else {
                        sendBusEvent(result);
                        ((Activity) context).finish();
                        presenter.hideLoadingView();
                    }
                }
            });
            apiTaskUtils.setFinallyListener(new ApiTaskUtils.FinallyListener() {
                @Override
                public void onFinally() {
                    presenter.hideLoadingView();
                }
            });
        }
    }

    private void handleUploadSuccess(ProgrammeCreations.ProgrammeCreation programmeCreation, ImageInfo imageInfo) {
        // The cover is replaced before the event is posted so listeners see the uploaded image;
        // then the screen closes.
        programmeCreation.cover = imageInfo.coverUrl;
        sendBusEvent(programmeCreation);
        ((Activity) context).finish();
    }

    private void sendBusEvent(ProgrammeCreations.ProgrammeCreation result) {
        Bundle bundle = new Bundle();
        // Receivers of this event read the creation under this key.
        bundle.putParcelable("programmeCreation", result);
        FMBus.BusEvent busEvent = new FMBus.BusEvent(FMBus.BUS_ID_EDIT_SONG_LIST, bundle);
        FMBus.getInstance().post(busEvent);
    }
}
