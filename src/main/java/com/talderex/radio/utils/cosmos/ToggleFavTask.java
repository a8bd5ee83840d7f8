/*
 * Likes or unlikes one song through the app's API in a SafeAsyncTask. call() picks likeSong or
 * unLikeSong from the like flag, a success reports the reaction to CosmosEventSender, and an
 * exception goes to ErrorHandler.
 */
package com.talderex.radio.utils.cosmos;

import android.app.Activity;
import android.content.Context;

import com.talderex.radio.FMApp;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.utils.ErrorHandler;

public class ToggleFavTask extends SafeAsyncTask<Boolean> {
    private boolean like;
    private String sid;
    private Context context;
    public ToggleFavTask(boolean like, String sid, Context context) {
        this.like = like;
        this.sid = sid;
        this.context = context;
    }

    @Override
    public Boolean call() throws Exception {
        if(like)
            return FMApp.getFMApp().getFmApi().likeSong(sid);
        else
            return FMApp.getFMApp().getFmApi().unLikeSong(sid);
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        // context must be an Activity, or this cast throws.
        ErrorHandler.handleException((Activity)context, e);
    }

    @Override
    protected void onSuccess(Boolean success) throws Exception {
        // The returned Boolean is not read, so the reaction is sent whenever call() returns.
        CosmosEventSender.getInstance().sendUserReactionRecording(sid, like);
    }
}
