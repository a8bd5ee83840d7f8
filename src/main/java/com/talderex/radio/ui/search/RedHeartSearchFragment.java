/*
 * Provides the red-heart song search screen: a search field whose text is passed to a
 * RedHeartSearchPresenter on every change, with the presenter's result view added below it. The
 * keyboard opens shortly after the view is created, Enter closes it, and cancel finishes the host
 * activity. Once registered on FMBus, a red-heart change event updates that song's like state in
 * the results, and a meta-change event updates the play indicator. As a panel listener it shows a
 * covering layer button while the panel is expanded, and tapping that button posts a
 * close-sliding-fragment event.
 */
package com.talderex.radio.ui.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talderex.radio.R;
import com.talderex.radio.newview.presenter.RedHeartSearchPresenter;
import com.talderex.radio.ui.BaseFragment;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.KeyboardUtil;
import com.talderex.radio.utils.PanelListener;

public class RedHeartSearchFragment extends BaseFragment implements View.OnClickListener, PanelListener {

    private EditText searchView;
    private RedHeartSearchPresenter presenter;
    private LinearLayout llContainer;
    private Button btnLayer;
    private TextView tvCancel;

    public RedHeartSearchFragment() {
        super();
    }

    public static RedHeartSearchFragment newInstance() {
        return new RedHeartSearchFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_red_heart_search, container, false);
        // Wires the text watcher before the presenter exists; this holds only because the watcher
        // first reads the presenter when the text changes, after onCreateView has assigned it.
        iniComponent(view);
        llContainer = (LinearLayout) view.findViewById(R.id.ll_container);
        presenter = new RedHeartSearchPresenter(getActivity(), 10);
        presenter.init();
        llContainer.addView(presenter.getView());
        openKeyboard();
        // Registered last, once the presenter used by the event handler is set.
        FMBus.getInstance().register(this);
        return view;
    }

    private void iniComponent(View view) {

        btnLayer = (Button) view.findViewById(R.id.btnLayer);

        searchView = (EditText) view.findViewById(R.id.etSearchView);
        searchView.requestFocus();

        tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        tvCancel.setVisibility(View.VISIBLE);
        tvCancel.setOnClickListener(this);

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Sends the whole current text on each edit, including an empty string when the
                // field is cleared.
                presenter.onSearch(s.toString());
            }
        });

        searchView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Matching only ACTION_DOWN keeps a single Enter press, which also sends an up
                // event, from closing the keyboard twice.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {

                    closeKeyboard();

                }

                // Returning false leaves the Enter key unconsumed, so the EditText still handles
                // it normally.
                return false;
            }

        });
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();

        switch (viewId) {

        case R.id.tv_cancel:
            getActivity().finish();
            break;
        }
    }

    private void openKeyboard() {
        // Posts the toggle 200 ms later on the search view's queue, so it runs after onCreateView
        // has returned.
        searchView.postDelayed(new Runnable() {

            @Override
            public void run() {
                KeyboardUtil.showOrHide(getActivity());
            }
        }, 200);
    }

    private void closeKeyboard() {
        // Checks isShowing first, so the toggle here can only hide the keyboard and never opens
        // it.
        if (KeyboardUtil.isShowing(getActivity())) {
            KeyboardUtil.showOrHide(getActivity());
        }
    }

    @Override
    public void onPanelCollapsed() {
        btnLayer.setVisibility(View.GONE);
    }

    @Override
    public void onPanelExpanded() {
        btnLayer.setVisibility(View.VISIBLE);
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
        FMBus.getInstance().unregister(this);
    }

    public void onEventMainThread(FMBus.BusEvent event) {
        // Events carry "song_id" and "like" in their Bundle; an event without data is ignored.
        if (event.eventId == FMBus.BUS_ID_SINGLE_SONG_RED_HEART_CHANGED) {
            if (event.data != null) {
                Bundle bundle = event.data;
                presenter.changeRedHeart(bundle.getString("song_id"), bundle.getBoolean("like"));
            }
        } else if (event.eventId == FMBus.BUS_ID_META_CHANGE) {
            // The player's current track changed, so the presenter updates which result shows as
            // playing.
            presenter.updatePlayIndicator();
        }
    }
}
