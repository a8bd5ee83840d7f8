/*
 * Loads the song-list categories from the network and stacks one presenter view per category in
 * the container. The loading view is shown before the request and hidden when it ends. An empty
 * category list shows the no-data view with a "no data" entity, and a failure shows it with the
 * default entity. Categories that are null or hold no lists are skipped, so the number of views
 * can be smaller than the number of categories.
 */
package com.talderex.radio.newview.factory;

import android.view.ViewGroup;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.newview.model.EmptyEntity;
import com.talderex.radio.newview.model.SongListCategoryEntity;
import com.talderex.radio.newview.presenter.BasePresenter;
import com.talderex.radio.newview.presenter.SongListCategoryPresenter;
import com.talderex.radio.newview.utils.ApiTaskUtils;

import java.util.ArrayList;
import java.util.List;

public class SongListCategoryFactory extends BaseSmartViewFactory<SongListCategoryEntity.Category> {
    /**
     * Keeps every category presenter made, in the order their views were added.
     */
    private List<BasePresenter> presenters = new ArrayList<>();

    public SongListCategoryFactory(ViewGroup viewGroup) {
        super(viewGroup);
    }

    @Override
    protected void fetchDataFromNet() {
        ApiTaskUtils taskUtils = new ApiTaskUtils<SongListCategoryEntity>(context);
        taskUtils.setPreparListener(new ApiTaskUtils.PrepareListener() {
            @Override
            public void onPre() {
                loadingView();
            }
        });
        taskUtils.fetchDataFromNet(new ApiTaskUtils.CallListener<SongListCategoryEntity>() {
            @Override
            public SongListCategoryEntity call() throws Exception {
                return FMApp.getFMApp().getFmApi().getSongListCategory();
            }
        }, new ApiTaskUtils.SuccessListener<SongListCategoryEntity>() {
            @Override
            public void onSuccess(SongListCategoryEntity result) throws Exception {
                // Loading is hidden here as well as in the finally step. A null result then leaves
                // the container empty, and no no-data view is shown.
                hideLoadingView();
                if(result==null){
                    return;
                }
                if(result.data.isEmpty()){
                    // The entity is set before showNoData so the empty state shows the no-collect
                    // image and the "not data" text instead of the default.
                    setNoDataEntity(new EmptyEntity(R.drawable.ic_empty_view_no_collect, context.getString(R.string.empty_view_not_data)));
                    showNoData();
                    return;
                }
                producerView(result.data);
            }
        });

        taskUtils.setFailListener(new ApiTaskUtils.FailListener() {
            @Override
            public void onFail(Exception e) throws RuntimeException {
                // Uses whatever no-data entity is already set; it is not replaced here.
                showNoData();
            }
        });

        taskUtils.setFinallyListener(new ApiTaskUtils.FinallyListener() {
            @Override
            public void onFinally() {
                hideLoadingView();
            }
        });
    }

    @Override
    protected void producerView(List<SongListCategoryEntity.Category> data) {
        // Guards against direct calls with a null or empty list; the success path has already
        // handled the empty case.
        if(data==null || data.size()==0){
            return;
        }
        produceBodyView(data);
    }

    @Override
    protected void produceHeadView() {

    }

    @Override
    protected void produceBodyView(List<SongListCategoryEntity.Category> data) {
        // For example, with categories [A with 3 lists, null, B with 0 lists, C with 1 list], only
        // A and C get a presenter, in that order.
        for (int i=0; i<data.size(); i++){
            SongListCategoryEntity.Category category = data.get(i);
            if(category==null){
                continue;
            }
            if(category.lists==null || category.lists.size()==0){
                continue;
            }

            SongListCategoryPresenter presenter = new SongListCategoryPresenter(context);
            presenter.setData(category);
            container.addView(presenter.getView());
            presenters.add(presenter);
        }
    }

    @Override
    protected void setTopMargin(int index, BasePresenter presenter) {

    }

    @Override
    protected void cancelLoadView() {

    }

    @Override
    public void onDestroy() {

    }
}
