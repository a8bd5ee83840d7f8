/*
 * Fetches pages of programmes from the getCollectProgramme API and offers them as targets for a
 * batch of songs. The base presenter drives paging: it calls call for each page and onSuccess with
 * each result, and the constructor registers both. Tapping an item closes this screen and reopens
 * song selection aimed at the chosen programme.
 */
package com.talderex.radio.newview.presenter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.talderex.api.ApiError;
import com.talderex.radio.FMApp;
import com.talderex.radio.apimodel.BatchParams;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.apimodel.SimpleProgrammes;
import com.talderex.radio.newview.interfaces.LoadMoreListener;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.utils.ApiTaskUtils;
import com.talderex.radio.utils.UIUtils;

import java.io.IOException;

public class SelectFavSongsListPresenter extends SelectSongsListPresenter<SimpleProgramme, SimpleProgrammes> implements OnItemClickListener, LoadMoreListener, ApiTaskUtils.CallListener<SimpleProgrammes>, ApiTaskUtils.SuccessListener<SimpleProgrammes> {

    public SelectFavSongsListPresenter(Context context, BatchParams batchParams) {
        super(context, batchParams);
        // The presenter registers itself before init runs fetchData, so the base class has a page
        // source and a result handler; otherwise fetchDataFromNet would receive null listeners.
        setCallListener(this);
        setSuccessListener(this);
    }

    @Override
    public SimpleProgrammes call() throws IOException, ApiError {
        // mStart is the offset the base class advanced after the previous page, and 30 matches its
        // pageLimit, so the third page asks for offset 60.
        return FMApp.getFMApp().getFmApi().getCollectProgramme(mStart, 30);
    }

    @Override
    public void onSuccess(SimpleProgrammes collections) {
        // The total must be stored before handleSuccess, because updateStart inside it compares
        // the new offset with total to decide whether more pages exist.
        setTotal(collections.total);
        handleSuccess(collections.programmes);
    }

    @Override
    public void onItemClick(int position, View view) {
        SimpleProgramme entity = selectSongsListView.adapter.getItem(position);
        ((Activity)mContext).finish();
        // Only the target changes: type, listId and songIds carry over, targetId becomes the
        // tapped programme's id, and isUserMake is false, whereas the creations presenter sets it
        // true.
        BatchParams params = new BatchParams();
        params.type = batchParams.type;
        params.targetId = String.valueOf(entity.id);
        params.isUserMake = false;
        params.listId = batchParams.listId;
        params.songIds = batchParams.songIds;
        UIUtils.startSelectSongsActivity(mContext, params);
    }

}
