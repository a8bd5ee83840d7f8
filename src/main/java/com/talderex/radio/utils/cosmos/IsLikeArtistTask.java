/*
 * Likes or unlikes an artist on the server in the background. When the call succeeds, it sends the
 * matching artist user-reaction to the Cosmos web page. On error, ErrorHandler handles it instead,
 * no reaction is sent, and the context must be an Activity for that cast.
 */
package com.talderex.radio.utils.cosmos;

import android.app.Activity;
import android.content.Context;

import com.talderex.api.ApiError;
import com.talderex.radio.FMApp;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.utils.ErrorHandler;

import java.io.IOException;

public class IsLikeArtistTask extends SafeAsyncTask<Void> {

    private Context context;
    private String artistId;
    private boolean isLike;

    public IsLikeArtistTask(Context context, String artistId, boolean isLike) {
        this.context = context;
        this.artistId = artistId;
        this.isLike = isLike;
    }

    @Override
    protected void onPreExecute() throws Exception {

    }

    @Override
    public Void call() throws Exception {
        setIsLike(isLike);
        return null;
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        ErrorHandler.handleException((Activity)context, e);
    }

    @Override
    protected void onSuccess(Void aVoid) throws Exception {
        // artistId doubles as the reaction id, so the page receives the same id that was sent to
        // the like API.
        CosmosEventSender.getInstance().sendUserReactionArtist(artistId, isLike);
    }

    @Override
    protected void onFinally() throws RuntimeException {

    }

    /**
     * The parameter shadows the field, but call() passes the field's own value, so the branch
     * always follows the constructor's flag.
     */
    private void setIsLike (boolean isLike) throws ApiError, IOException {
        if (isLike) {
            FMApp.getFMApp().getFmApi().setLikeArtist(artistId);
        } else {
            FMApp.getFMApp().getFmApi().setUnLikeArtist(artistId);
        }
    }
}
