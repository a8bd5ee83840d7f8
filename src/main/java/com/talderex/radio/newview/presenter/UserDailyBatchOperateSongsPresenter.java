/*
 * Supplies the song list for batch operations on the user's daily programme. Songs come from the
 * programme held by UserDailyCacheHelper instead of a network request. They are handed to the base
 * class callback at once, and an InitOfflineSongsTask is then started on the same list.
 */
package com.talderex.radio.newview.presenter;

import android.content.Context;
import android.view.View;

import com.talderex.radio.apimodel.BatchParams;
import com.talderex.radio.apimodel.Programme;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newview.utils.UserDailyCacheHelper;
import com.talderex.radio.newview.view.SongsBatchOperateBottomView;

import java.util.List;

public class UserDailyBatchOperateSongsPresenter extends BaseBatchOperatePresenter<OfflineSong> implements View.OnClickListener {

    public UserDailyBatchOperateSongsPresenter(Context context, BatchParams batchParams) {
        super(context, batchParams);
    }

    @Override
    protected void loadData(Callback<OfflineSong> callback) {
        fetchDataFromNet(callback);
    }

    @Override
    protected void setBottomClickListener() {
        ((SongsBatchOperateBottomView)bottomView).setConfirmClickListener(this);
    }

    @Override
    protected void setBottomData(int checkCount) {
        // checkCount is forwarded unchanged for the bottom bar to display.
        bottomView.setData(checkCount); 
        
    }

    private void fetchDataFromNet(Callback<OfflineSong> callback) {
        Programme programme =  UserDailyCacheHelper.getProgramme();
        // Without a cached programme the callback is never called, so no list is delivered.
        if (programme == null) return ;
        
        final List <OfflineSong> songs = programme.songs;
        // The callback gets the list before InitOfflineSongsTask runs, and both receive the same
        // list object.
        callback.onSuccess(songs); 
        new InitOfflineSongsTask(songs).execute();
        
    }

}
