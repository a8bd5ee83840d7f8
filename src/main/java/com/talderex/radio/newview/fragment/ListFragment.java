/*
 * Builds a song-list page once and reuses it across view recreations. A SongListPageFactory fills
 * ll_container inside an over-scrolling GetTopAndBottomScrollView, and reaching the bottom posts a
 * scroll-to-bottom event on FMBus. Hiding the fragment calls the factory's updateViewVisibility
 * and showing it calls showAllView. The isUpdate flag makes each switch run once per hide and show
 * cycle. onDestroy detaches the cached view and destroys the factory.
 */
package com.talderex.radio.newview.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.talderex.radio.R;
import com.talderex.radio.newview.factory.SongListPageFactory;
import com.talderex.radio.newview.view.GetTopAndBottomScrollView;
import com.talderex.radio.utils.FMBus;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class ListFragment extends Fragment {
    /**
     * Cached root view; once it is set, onCreateView returns it instead of inflating again.
     */
    private View contentView;

    private LinearLayout llContainer;
    private SongListPageFactory factory;

    // 是否刷新过界面
    private boolean isUpdate;
    private GetTopAndBottomScrollView svContainer;

    public static ListFragment newInstance() {
        Bundle args = new Bundle();
        ListFragment fragment = new ListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Everything is built only on the first call; later calls reuse contentView, the factory
        // and the scroll listener.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_main_page, container, false);
            llContainer = (LinearLayout) contentView.findViewById(R.id.ll_container);
            svContainer = (GetTopAndBottomScrollView) contentView.findViewById(R.id.sv_container);
            OverScrollDecoratorHelper.setUpOverScroll(svContainer);
            factory = new SongListPageFactory(llContainer);
            // setSvSongList is called before startProducerView, and that order is kept here.
            factory.setSvSongList(svContainer);
            factory.startProducerView();

            svContainer.setScrollStateChangeListener(new GetTopAndBottomScrollView.OnScrollStateListener() {
                // Reaching the top is ignored; only the bottom edge is reported.
                @Override
                public void onScrollToTop() {
                }

                @Override
                public void onScrollToBottom() {
                    // Broadcast on the shared FMBus; this fragment does not handle the event
                    // itself.
                    FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_SCROLL_TO_BOTTOM));
                }
            });
        }
        return contentView;
    }

    /**
     * Acts only when the factory exists and the page is not already updated. Setting isUpdate
     * makes repeat calls do nothing until showAllView resets it.
     */
    public void updateViewVisibility() {
        if (factory != null && !isUpdate) {
            factory.updateViewVisibility();
            isUpdate = true;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This hint can arrive before onCreateView; the factory is then null and both branches do
        // nothing.
        if (isVisibleToUser) {
            showAllView();
        } else {
            updateViewVisibility();
        }
    }

    /**
     * Inverse of updateViewVisibility: it acts only after an update has happened, then clears
     * isUpdate.
     */
    private void showAllView() {
        if (factory != null && isUpdate) {
            factory.showAllView();
            isUpdate = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // contentView outlives each onCreateView, so it is removed from whatever parent still
        // holds it.
        if (contentView != null && contentView.getParent() != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        if (factory != null) {
            factory.onDestroy();
        }
    }
}
