/*
 * Offers song lists from the getCreations API as targets for a batch of songs, leaving out the one
 * whose id equals batchParams.listId. Paging and view updates live in the base presenter, which
 * calls call for each page and onSuccess with each result. onSuccess converts each creation into a
 * SimpleProgramme before handing the page back. A tap closes this screen and reopens song
 * selection for the chosen list.
 */
package com.talderex.radio.newview.presenter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.talderex.api.ApiError;
import com.talderex.radio.FMApp;
import com.talderex.radio.apimodel.BatchParams;
import com.talderex.radio.apimodel.ProgrammeCreations;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.newview.interfaces.LoadMoreListener;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.utils.ApiTaskUtils;
import com.talderex.radio.utils.UIUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SelectMakeSongsListPresenter extends SelectSongsListPresenter<SimpleProgramme, ProgrammeCreations> implements OnItemClickListener, LoadMoreListener, ApiTaskUtils.CallListener<ProgrammeCreations>, ApiTaskUtils.SuccessListener<ProgrammeCreations> {

    public SelectMakeSongsListPresenter(Context context, BatchParams batchParams) {
        super(context, batchParams);
        setCallListener(this);
        setSuccessListener(this);
    }

    @Override
    public ProgrammeCreations call() throws IOException, ApiError {
        // Requests up to 30 creations from offset mStart, which updateStart moves forward by 30
        // after each page.
        return FMApp.getFMApp().getFmApi().getCreations(mStart, 30);
    }

    @Override
    public void onSuccess(ProgrammeCreations creations) throws Exception {
        // Total is set before handleSuccess, because updateStart inside it compares the advanced
        // offset with total.
        setTotal(creations.total);
        List<SimpleProgramme> list = new ArrayList<>();
        for (ProgrammeCreations.ProgrammeCreation creation : creations.songlists) {
            // Ids are compared as strings because listId is held as a String, and listId must be
            // non-null since equals is called on it.
            if (batchParams.listId.equals(String.valueOf(creation.id))) {
                // The excluded list is dropped only from this page's items, so such a page can
                // hold 29 items while the offset still advances by 30.
                continue;
            }
            list.add(new SimpleProgramme(creation));
        }
        handleSuccess(list);
    }

    @Override
    public void onItemClick(int position, View view) {
        SimpleProgramme programme = selectSongsListView.adapter.getItem(position);
        ((Activity)mContext).finish();
        BatchParams params = new BatchParams();
        params.type = batchParams.type;
        params.targetId = String.valueOf(programme.id);
        // isUserMake is true here, unlike the getCollectProgramme picker. targetId is the chosen
        // list's id, and type, listId and songIds carry over unchanged.
        params.isUserMake = true;
        params.listId = batchParams.listId;
        params.songIds = batchParams.songIds;
        UIUtils.startSelectSongsActivity(mContext, params);
    }

}
