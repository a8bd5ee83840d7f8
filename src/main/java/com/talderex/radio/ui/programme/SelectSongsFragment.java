package com.talderex.radio.ui.programme;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.BatchParams;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newdb.cache.SongCacheHelper;
import com.talderex.radio.newview.presenter.BaseBatchPresenter;
import com.talderex.radio.ui.BaseFragment;
import com.talderex.radio.ui.fragment.main.redheart.OfflineRedHeartUtil;
import com.talderex.radio.ui.fragment.main.redheart.RandomRedHeartDialog;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.OfflineDialogUtil;
import com.talderex.radio.utils.PanelListener;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.Toaster;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectSongsFragment extends BaseFragment implements View.OnClickListener, PanelListener {
    private TextView tvRight;
    private LinearLayout llContainer;
    private Button btnLayer;
    private BaseBatchPresenter selectSongsPresenter;
    private TextView tvTitle;

    public static SelectSongsFragment newInstance(BatchParams batchParams) {
        SelectSongsFragment fragment = new SelectSongsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("batch_params", batchParams);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_select_songs, null, false);
        llContainer = root.findViewById(R.id.ll_container);
        btnLayer = root.findViewById(R.id.btnLayer);
        initActionBar(root);
        // Must run after initActionBar, since it writes to tvRight and tvTitle, and before the
        // presenter's view is added to llContainer.
        initPresenter();
        llContainer.addView(selectSongsPresenter.getView());
        // The fragment is registered here and unregistered in onDestroy, so bus events are handled
        // for the fragment's whole life.
        FMBus.getInstance().register(this);
        return root;
    }

    private void initActionBar(View root) {
        tvTitle = root.findViewById(R.id.tv_title);
        tvRight = root.findViewById(R.id.tvRight);
        tvRight.setTextColor(getResources().getColor(R.color.color_large_title));
        // Clears any compound drawables so the right action shows as text only.
        tvRight.setCompoundDrawables(null, null, null, null);
        tvRight.setTextSize(16f);
        RelativeLayout rlBackArrow = root.findViewById(R.id.rl_back_arrow);
        tvTitle.getPaint().setFakeBoldText(true);
        rlBackArrow.setOnClickListener(this);
    }

    private void initPresenter() {
        BatchParams params = getArguments().getParcelable("batch_params");
        if (params == null) {
            // Without params, no presenter is created, and the title and right action keep their
            // layout defaults.
            return;
        }
        int type = params.type;
        // red heart songs: offer random offline download
        if (type == 6) {
            this.tvRight.setText(getString(R.string.fragment_red_heart_random_offline_songs));
            ViewGroup.LayoutParams lp = this.tvRight.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            this.tvRight.setVisibility(View.VISIBLE);
            this.tvRight.setOnClickListener(this);
            // The action is shown at 0.2 alpha but still receives clicks through the listener set
            // above.
            tvRight.setAlpha(0.2f);
        }

        tvTitle.setText(SelectSongsPresenterHelper.getActionBarTitleRes(type));
        SelectSongsPresenterHelper helper = new SelectSongsPresenterHelper();
        selectSongsPresenter = helper.createPresenter(getActivity(), params);
        selectSongsPresenter.init();
        // Example: 3 checked songs put the formatted selected-count text in the title, and
        // dropping back to 0 restores the batch operation title.
        selectSongsPresenter.setOnCountChangedListener(count -> {
            if (count > 0) {
                tvTitle.setText(String.format(getActivity().getString(R.string.activity_offline_song_operate_selected_count), count));
            } else {
                tvTitle.setText(getString(R.string.batch_operation));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back_arrow:
                getActivity().finish();
                break;
            case R.id.tvRight:
                OfflineDialogUtil.INSTANCE.checkCopyRight(getActivity(),() -> this.showRandomRedHeartDialog());
                break;
            default:
                break;
        }
    }

    private void showRandomRedHeartDialog() {
        final RandomRedHeartDialog dialog = new RandomRedHeartDialog(getContext());
        final int songCount = getUnOfflineRedHeartSongs().size();
        // When there are no red-heart songs left to offline, the OK button is disabled, but the
        // dialog still opens with a count of 0.
        if (songCount == 0) {
            dialog.setOkButtonEnable(false);
        }
        dialog.setDegreeBySongCount(songCount);
        dialog.setOnButtonClicked(new RandomRedHeartDialog.OnButtonClicked() {
            @Override
            public void clicked(int clickedId, int selectedProgress) {
                // Button id 1 starts the offline download of selectedProgress random songs, shows
                // a toast, records the event and closes the activity; other ids do nothing here.
                if (clickedId == 1) {
                    List<OfflineSong> offlineSongs = getRandomSongs(selectedProgress);
                    OfflineRedHeartUtil.offlineRedHeartSongs(offlineSongs);
                    Toaster.show(getString(R.string.fragment_my_offline_start_offline));
                    StaticsUtils.recordEvent(FMApp.getFMApp(), "RedheartOfflineRandomStart");
                    getActivity().finish();
                }
            }
        });
        dialog.show();
    }


    private List<OfflineSong> getRandomSongs(int songCount) {
        List<OfflineSong> offlineSongs = new ArrayList<>();
        // The songs are queried again here rather than reusing the dialog's count, then shuffled
        // in place.
        List<OfflineSong> redHeartSongs = getUnOfflineRedHeartSongs();
        if (redHeartSongs != null && !redHeartSongs.isEmpty()) {
            Collections.shuffle(redHeartSongs);
            // Takes the first songCount songs of the shuffled list, capped at its size. Asking for
            // 20 of 8 songs yields all 8, asking for 3 yields 3 random ones, and a count of 0 or
            // less yields none.
            for (int i = 0; i < songCount && i < redHeartSongs.size(); i++) {
                offlineSongs.add(redHeartSongs.get(i));
            }
        }
        return offlineSongs;
    }

    private List<OfflineSong> getUnOfflineRedHeartSongs() {
        return SongCacheHelper.getAllRedHeartUnOfflineSongs();
    }


    public void onEventMainThread(FMBus.BusEvent busEvent) {
        switch (busEvent.eventId) {
            case FMBus.BUS_ID_BATCH_ADD_RED_HEART:
                final ArrayList<String> songIds = busEvent.data.getStringArrayList("songIdList");
                // The event's data bundle must hold a songIdList; without one, the event is
                // ignored.
                if (songIds == null) {
                    return;
                }
                updateHeartSongs(songIds);
                break;
        }
    }

    public void updateHeartSongs(ArrayList<String> songIds) {
        SelectSongsAdapter adapter = selectSongsPresenter.getSelectSongsView().adapter;
        List<OfflineSong> offlineSongs = adapter.getData();
        // Only songs in the current adapter data whose sid is in the event list become liked.
        // Other songs keep their state, and the whole list is then rebound.
        for (OfflineSong offlineSong : offlineSongs) {
            if (songIds.contains(offlineSong.sid)) {
                offlineSong.like = 1;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPanelCollapsed() {
        btnLayer.setVisibility(View.GONE);
    }

    @Override
    public void onPanelExpanded() {
        btnLayer.setVisibility(View.VISIBLE);
        // The layer button is shown while the panel is expanded. Tapping it hides the button and
        // posts the close-sliding-fragment event on FMBus. The click listener is set again on each
        // expand.
        btnLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnLayer.setVisibility(View.GONE);
                FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_CLOSE_SLIDING_FRAGMENT));
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with onCreateView: the presenter is released, and the bus registration made there
        // is undone.
        selectSongsPresenter.onDestroy();
        FMBus.getInstance().unregister(this);
    }
}
