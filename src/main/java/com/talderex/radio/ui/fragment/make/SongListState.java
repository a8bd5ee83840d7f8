/*
 * Base for the song-list screen states: it holds the context, a shared request helper and the list
 * being worked on, and subclasses supply the title and the fetchData flow. It also provides a
 * two-step cover change. postUploadCover sends the image file, then postUpdateCover assigns the
 * returned file to the song list with a crop string. The result reaches the caller's Callback. Any
 * failure in either step goes through ErrorHandler first, then Callback.onFail, and the chain
 * stops there.
 */
package com.talderex.radio.ui.fragment.make;

import android.app.Activity;
import android.content.Context;

import com.talderex.radio.FMApp;
import com.talderex.radio.apimodel.ImageInfo;
import com.talderex.radio.apimodel.ProgrammeCreations;
import com.talderex.radio.newview.presenter.BasePresenter;
import com.talderex.radio.newview.utils.ApiTaskUtils;
import com.talderex.radio.utils.ErrorHandler;

import java.io.File;

public abstract class SongListState {

    protected ProgrammeCreations.ProgrammeCreation programmeCreation;
    protected Context context;
    /**
     * Shared helper for the subclass's main request; the cover methods create their own helpers so
     * they do not disturb its listeners.
     */
    protected ApiTaskUtils<ProgrammeCreations.ProgrammeCreation> apiTaskUtils;

    public SongListState(Context context) {
        this.context = context;
        apiTaskUtils = new ApiTaskUtils<>(context);
    }

    protected abstract String getActionBarTitle();
    public abstract void fetchData(final BasePresenter presenter, final ProgrammeCreations.ProgrammeCreation programmeCreation, final String localCoverPath);

    /**
     * The Callback gets exactly one result from the chain: onUploadSuccess only after both
     * requests succeed, onFail at the first failure. The context must be an Activity for the error
     * handler cast.
     */
    public void postUploadCover(final String songListId, final String localCoverPath, final Callback callback) {
        ApiTaskUtils<ImageInfo> apiTaskUtils = new ApiTaskUtils<ImageInfo>(context);
        apiTaskUtils.setFailListener(new ApiTaskUtils.FailListener() {
                @Override
                public void onFail(Exception e) throws RuntimeException {
                    ErrorHandler.handleException((Activity) context, e);
                    callback.onFail(e);
                }
            });
        apiTaskUtils.fetchDataFromNet(new ApiTaskUtils.CallListener<ImageInfo>() {
            @Override
            public ImageInfo call() throws Exception {
                return FMApp.getFMApp().getFmApi().uploadCover(songListId, new File(localCoverPath));
            }
        }, new ApiTaskUtils.SuccessListener<ImageInfo>() {
            @Override
            public void onSuccess(ImageInfo imageInfo) throws Exception {
                postUpdateCover(songListId, imageInfo, callback);
            }
        });
    }

    /**
     * The crop string always starts at 0_0 and covers the whole uploaded image; for a 640×480
     * image it is "0_0_640_480".
     */
    private void postUpdateCover(final String songListId, final ImageInfo imageInfo, final Callback callback) {
        ApiTaskUtils<ImageInfo> apiTaskUtils = new ApiTaskUtils<ImageInfo>(context);
        apiTaskUtils.setFailListener(new ApiTaskUtils.FailListener() {
                @Override
                public void onFail(Exception e) throws RuntimeException {
                    ErrorHandler.handleException((Activity) context, e);
                    callback.onFail(e);
                }
            });
        apiTaskUtils.fetchDataFromNet(new ApiTaskUtils.CallListener<ImageInfo>() {
            @Override
            public ImageInfo call() throws Exception {
                return FMApp.getFMApp().getFmApi().updateCover(songListId, imageInfo.fileId,
                        "0_0" + "_" + imageInfo.width + "_" + imageInfo.height);
            }
        }, new ApiTaskUtils.SuccessListener<ImageInfo>() {
            @Override
            public void onSuccess(ImageInfo imageInfo) throws Exception {
                // The caller receives the ImageInfo returned by the update call, not the one from
                // the upload.
                callback.onUploadSuccess(imageInfo);
            }
        });
    }

    public interface Callback {
        void onUploadSuccess(ImageInfo imageInfo);
        void onFail(Exception e);
    }

    /**
     * Only stored and returned here; which of them is read depends on the subclass.
     */
    public void setProgrammeCreation(ProgrammeCreations.ProgrammeCreation creation) {
        this.programmeCreation = creation;
    }

    public ProgrammeCreations.ProgrammeCreation getProgrammeCreation() {
        return this.programmeCreation;
    }

}
