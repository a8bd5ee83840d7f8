/*
 * Collects or uncollects an album on the server in the background. If the call returns without
 * error, it tells the Cosmos web page about the change and records an analytics event. The flag
 * set at construction decides which API call runs in call(), and which reaction and event name
 * onSuccess reports. Failures go to ErrorHandler, which receives the context cast to an Activity.
 */
package com.talderex.radio.utils.cosmos;

import android.app.Activity;
import android.content.Context;

import com.talderex.api.ApiError;
import com.talderex.radio.FMApp;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.utils.ErrorHandler;
import com.talderex.radio.utils.StaticsUtils;

import java.io.IOException;

public class CollectOperationTask extends SafeAsyncTask<Void> {

    private String albumId;
    private boolean collect;
    private Context context;
    private String actionId;

    public CollectOperationTask(String albumId, boolean collect, Context context, String actionId) {
        this.albumId = albumId;
        this.collect = collect;
        this.context = context;
        this.actionId = actionId;
    }

    @Override
    protected void onPreExecute() throws Exception {

    }

    @Override
    public Void call() throws Exception {
        collectOrUnCollect();
        return null;
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        // The cast means this task must be built with an Activity context; any other Context would
        // throw ClassCastException here instead of reporting the error.
        ErrorHandler.handleException(((Activity)context), e);
    }

    @Override
    protected void onSuccess(Void aVoid) throws Exception {
        // actionId, not albumId, is sent as the reaction id, so the page receives whatever
        // identifier the caller passed in. The event name follows the same flag, e.g.
        // collect=false records "AlbumPageUncollect".
        CosmosEventSender.getInstance().sendUserReactionRelease(actionId, collect);
        StaticsUtils.recordEvent(context, collect? "AlbumPageCollect": "AlbumPageUncollect");
    }

    @Override
    protected void onFinally() throws RuntimeException {

    }

    private void collectOrUnCollect ()throws ApiError, IOException {
        if (collect) {
            FMApp.getFMApp().getFmApi().collectAlbum(albumId);
        } else {
            FMApp.getFMApp().getFmApi().unCollectAlbum(albumId);
        }
    }
}
