/*
 * Hosts a song-list picker screen. newInstance stores a BatchParams in the argument bundle.
 * onCreateView inflates the layout, wires the back arrow, and builds a list presenter from those
 * params through SelectSongsPresenterHelper. It then adds that presenter's view to the container,
 * and the action bar title is picked from the params type. As a PanelListener, the fragment shows
 * a covering button while a sliding panel is expanded; tapping the button hides it and posts a bus
 * event asking the sliding fragment to close.
 */
package com.talderex.radio.ui.programme;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.BatchParams;
import com.talderex.radio.newview.presenter.SelectSongsListPresenter;
import com.talderex.radio.ui.BaseFragment;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.PanelListener;

public class SelectSongsListFragment extends BaseFragment implements View.OnClickListener,PanelListener {

    private SelectSongsListPresenter selectSongsListPresenter;

    private LinearLayout llContainer;

    private Button btnLayer;

    private TextView tvTitle;

    /**
     * The params travel in the argument bundle under BATCH_PARAMS, which is the key initPresenter
     * reads them back from.
     */
    public static SelectSongsListFragment newInstance(BatchParams params) {
        SelectSongsListFragment fragment = new SelectSongsListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(SelectSongsPresenterHelper.BATCH_PARAMS, params);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_select_songs, null, false);
        llContainer = root.findViewById(R.id.ll_container);
        btnLayer = root.findViewById(R.id.btnLayer);
        // initActionBar has to run before initPresenter, because initPresenter sets text on the
        // tvTitle that initActionBar looks up.
        initActionBar(root);
        initPresenter();
        llContainer.addView(selectSongsListPresenter.getView());
        return root;
    }

    private void initActionBar(View view) {
        tvTitle = view.findViewById(R.id.tv_title);
        RelativeLayout rlBack = view.findViewById(R.id.rl_back_arrow);
        tvTitle.getPaint().setFakeBoldText(true);
        rlBack.setOnClickListener(this);
    }

    private void initPresenter() {
        BatchParams batchParams = getArguments().getParcelable(SelectSongsPresenterHelper.BATCH_PARAMS);
        // With no params this returns early, so no presenter is built and selectSongsListPresenter
        // stays null.
        if (batchParams == null) return;
        SelectSongsPresenterHelper selectSongsPresenterHelper = new SelectSongsPresenterHelper();
        selectSongsListPresenter = selectSongsPresenterHelper.createListPresenter(getActivity(), batchParams);
        selectSongsListPresenter.init();
        // The title comes from the same type code that chose the presenter, so type 2 shows
        // my_fav_song_list and type 3 shows my_make_song_list.
        tvTitle.setText(SelectSongsPresenterHelper.getActionBarTitleRes(batchParams.type));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back_arrow:
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onPanelCollapsed() {
        btnLayer.setVisibility(View.GONE);
    }

    @Override
    public void onPanelExpanded() {
        btnLayer.setVisibility(View.VISIBLE);
        // A new listener is attached on each expansion; it hides the button itself before asking,
        // through FMBus, for the sliding fragment to close.
        btnLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnLayer.setVisibility(View.GONE);
                FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_CLOSE_SLIDING_FRAGMENT));
            }
        });
    }
}
