/*
 * Supplies the song picker with the user's red-heart songs from the local cache and adds the
 * chosen ones in a batch. Loading is synchronous: loadData hands the cached list straight to the
 * callback, so no loading view is shown. The confirm button in the red-heart bottom view sends its
 * click back to this presenter.
 */
package com.talderex.radio.newview.presenter;

import android.content.Context;
import android.view.View;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.BatchParams;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newdb.cache.SongCacheHelper;
import com.talderex.radio.newview.view.BaseView;
import com.talderex.radio.newview.view.SongsRedHeartBottomView;

import java.util.List;

public class AddHeartSongsPresenter extends BaseAddSongsPresenter<OfflineSong> implements View.OnClickListener {

    public AddHeartSongsPresenter(Context mContext, BatchParams batchParams) {
        super(mContext, batchParams);
    }

    @Override
    protected BaseView initBottomView() {
        return new SongsRedHeartBottomView(mContext);
    }

    @Override
    protected void loadData(Callback<OfflineSong> callback) {
        callback.onSuccess(getAllRedHeartSongs());
    }

    @Override
    protected void setBottomData(int selectedCount) {
        bottomView.setData(selectedCount);
    }

    @Override
    protected void setBottomClickListener() {
        ((SongsRedHeartBottomView) bottomView).setConfirmClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button is handled; clicks from any other view that uses this listener
        // are ignored.
        if (v.getId() == R.id.tv_confirm) {
            batchAdd();
        }
    }

    private List<OfflineSong> getAllRedHeartSongs() {
        return SongCacheHelper.getAllRedHeartSongs();
    }
}
