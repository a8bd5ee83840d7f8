/*
 * Shows a user's song lists. `init` builds the view, wires its click listeners, registers on the
 * event bus and starts an asynchronous fetch. The fetch result is stored in `dataEntity` and
 * pushed into the view. The follow button reads `dataEntity.isFollowedByUser` and flips it after
 * each successful put or delete call, so it does nothing until a fetch has succeeded. An
 * account-change bus event re-runs the fetch, and `onDestroy` is needed to unregister from the
 * bus.
 */
package com.talderex.radio.newview.presenter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.model.UserSongListEntity;
import com.talderex.radio.newview.utils.ApiTaskUtils;
import com.talderex.radio.newview.utils.ItemClickHelper;
import com.talderex.radio.newview.view.UserSongListView;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.GuideDialogUtils;

public class UserSongListPresenter extends BasePresenter<UserSongListEntity> implements View.OnClickListener,OnItemClickListener{
    private UserSongListView songListView;
    /**
     * Kept for list loads only; the follow requests create their own helpers. Each fetch sets this
     * helper's listeners again, replacing any set before.
     */
    private ApiTaskUtils<UserSongListEntity> apiTaskUtils;
    private String userId;

    /**
     * Only stores `userId`; the view and the task helper are created in `init`, so `init` must run
     * before any other method here.
     */
    public UserSongListPresenter(Context context, String origin, String  userId){
        super(context);
        this.userId = userId;
    }

    @Override
    public void init() {
        mView = new UserSongListView(mContext);
        songListView = (UserSongListView) mView;
        apiTaskUtils = new ApiTaskUtils<>(mContext);
        fetchDataFromNet(userId);
        songListView.setOnBackListener(this);
        songListView.setItemClickListener(this);
        songListView.setCollectClickListener(this);
        songListView.setListTitleClickListener(this);
        // Pairs with the unregister in `onDestroy`; without it the account-change handler below is
        // never called.
        FMBus.getInstance().register(this);
    }

    @Override
    public void showNoData() {
    }

    private void fetchDataFromNet(String userId) {
        // The prepare listener is set before the fetch starts because `onPreExecute` reads it at
        // start; the fail and finally listeners are set afterwards and are read only when the task
        // finishes.
        apiTaskUtils.setPreparListener(new ApiTaskUtils.PrepareListener() {
            @Override
            public void onPre() {
                loading();
            }
        });
        apiTaskUtils.fetchDataFromNet(new ApiTaskUtils.CallListener<UserSongListEntity>() {
            @Override
            public UserSongListEntity call() throws Exception {
                return FMApp.getFMApp().getFmApi().getUserSongList(userId);
            }
        }, new ApiTaskUtils.SuccessListener<UserSongListEntity>() {
            @Override
            public void onSuccess(UserSongListEntity dataEntity) throws Exception {
                hideLoadingView();
                // A missing or empty result leaves `dataEntity` as it was, so on a first load the
                // follow button stays inert and the view gets no data.
                if (dataEntity == null || dataEntity.songlists == null ||
                        dataEntity.songlists.size() == 0){
                    return;
                }
                // Stored before `setData` so the click handlers work on the same entity the view
                // shows.
                UserSongListPresenter.this.dataEntity = dataEntity;
                UserSongListPresenter.this.setData(dataEntity);
            }
        });
        apiTaskUtils.setFailListener(new ApiTaskUtils.FailListener() {
            @Override
            public void onFail(Exception e) throws RuntimeException {
                hideLoadingView();
            }
        });
        apiTaskUtils.setFinallyListener(new ApiTaskUtils.FinallyListener() {
            @Override
            public void onFinally() {
                // `ApiTaskUtils` calls this after the success or fail listener, so the loading
                // view is hidden even when `onSuccess` returns early.
                hideLoadingView();
            }
        });
    }

    @Override
    public void setData(UserSongListEntity entity) {
        mView.setData(entity);
    }

    @Override
    public void updatePlayState(int position) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_back:
                ((Activity)mContext).finish();
                break;
            case R.id.tv_collect:
                // Follow state is only known after a successful fetch; before that the tap is
                // ignored.
                if (dataEntity == null) {
                    break;
                }
                // The current flag picks the direction. Each request flips the flag only in its
                // success callback, so a failed request leaves the button and the flag unchanged.
                if(dataEntity.isFollowedByUser){
                    delFollowUser();
                }else{
                    putFollowUser();
                }
                break;
            case R.id.tv_list_title:
            case R.id.tv_desc:
                songListView.showDescDialog();
                break;
        }
    }

    private void putFollowUser() {
        // Following requires a logged-in account; otherwise only the login dialog is shown and
        // nothing is sent.
        if(!FMApp.getFMApp().getAccountManager().isLogin()){
            GuideDialogUtils.showLoginDialog((FragmentActivity) mContext, 0, false, null);
        }else{
            // No fail listener is set, so errors go to `ErrorHandler` with the context cast to
            // `Activity`.
            ApiTaskUtils<Object> apiTaskUtils = new ApiTaskUtils<>(mContext);
            apiTaskUtils.fetchDataFromNet(new ApiTaskUtils.CallListener<Object>() {
                @Override
                public Object call() throws Exception {
                    FMApp.getFMApp().getFmApi().putFollowUser(dataEntity.id);
                    return null;
                }
            }, new ApiTaskUtils.SuccessListener<Object>() {
                @Override
                public void onSuccess(Object o) throws Exception {
                    // Button and flag change together so the next tap sends the opposite request.
                    songListView.setCollectButton(true);
                    dataEntity.isFollowedByUser = true;
                }
            });
        }
    }

    private void delFollowUser() {
        ApiTaskUtils<Object> apiTaskUtils = new ApiTaskUtils<>(mContext);
        apiTaskUtils.fetchDataFromNet(new ApiTaskUtils.CallListener<Object>() {
            @Override
            public Object call() throws Exception {
                FMApp.getFMApp().getFmApi().delFollowUser(dataEntity.id);
                return null;
            }
        }, new ApiTaskUtils.SuccessListener<Object>() {
            @Override
            public void onSuccess(Object o) throws Exception {
                songListView.setCollectButton(false);
                dataEntity.isFollowedByUser = false;
            }
        });
    }

    @Override
    public void onItemClick(int position, View view) {
        // `position` indexes `dataEntity.songlists` directly, so the view's item order must match
        // this list.
        SimpleProgramme programme = dataEntity.songlists.get(position);
        if (programme == null) {
            return;
        }
        ItemClickHelper.SongListItem(mContext, position, programme);
    }

    public void onDestroy() {
        FMBus.getInstance().unregister(this);
    }

    public void onEventMainThread(FMBus.BusEvent busEvent) {
        switch (busEvent.eventId) {
            case FMBus.BUS_ID_ACCOUNT_CHANGE:
                // Re-fetches with the same `userId`, so `isFollowedByUser` reflects the newly
                // signed-in account.
                fetchDataFromNet(userId);
                break;
            default:
                break;
        }
    }
}
