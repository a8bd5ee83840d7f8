/*
 * Shows a search box above a presenter-driven result list for local content. onCreateView wires up
 * the text field, builds a presenter chosen by the search-type argument, places the presenter's
 * view in the container, raises the keyboard and registers on the event bus. Every edit of the
 * text is passed to the presenter. Bus events for a song's heart state or a playback metadata
 * change are also forwarded to it so the shown results stay current. Panel callbacks show or hide
 * a layer button that asks the sliding container to close.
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
import com.talderex.radio.newview.presenter.BaseLocalSearchPresenter;
import com.talderex.radio.ui.BaseFragment;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.KeyboardUtil;
import com.talderex.radio.utils.PanelListener;

public class LocalSearchFragment extends BaseFragment
        implements View.OnClickListener, PanelListener {

    private TextView tvCancel;
    private EditText searchView;

    private LinearLayout llContainer;
    private BaseLocalSearchPresenter searchPresenter;
    private Button btnLayer;

    public static LocalSearchFragment newInstance() {
        return new LocalSearchFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_red_heart_search, container, false);
        // The components must be bound first, because initPresenter sets the hint on searchView.
        iniComponent(rootView);
        llContainer = (LinearLayout) rootView.findViewById(R.id.ll_container);
        initPresenter();
        // searchPresenter is null until initPresenter has run, so this line depends on the call
        // order above.
        llContainer.addView(searchPresenter.getView());
        openKeyboard();
        // Registration here is paired with the unregister call in onDestroy.
        FMBus.getInstance().register(this);
        return rootView;
    }

    private void initPresenter() {
        // Defaults to 0, which is SEARCH_RED_HEART, when there are no arguments or no SEARCH_TYPE
        // key.
        int searchType = 0;
        if (getArguments() != null) {
            searchType = getArguments().getInt(LocalSearchHelper.SEARCH_TYPE, 0);
        }
        LocalSearchHelper searchHelper = new LocalSearchHelper();
        searchPresenter = searchHelper.createPresenter(getActivity(), searchType);
        searchPresenter.init();
        searchView.setHint(searchHelper.getEditTextSearchHintRes(searchType));
    }

    private void iniComponent(View rootView) {
        btnLayer = (Button) rootView.findViewById(R.id.btnLayer);
        searchView = (EditText) rootView.findViewById(R.id.etSearchView);
        searchView.requestFocus();
        tvCancel = (TextView) rootView.findViewById(R.id.tv_cancel);
        tvCancel.setVisibility(View.VISIBLE);
        tvCancel.setOnClickListener(this);

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A search runs on every change, including when the field is cleared, so the
                // presenter can receive an empty string.
                searchPresenter.onSearch(editable.toString());
            }
        });
        searchView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    closeKeyboard();
                }
                // Returning false leaves the event unconsumed, so the field still handles Enter
                // normally after the keyboard is closed.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                getActivity().finish();
                break;
        }
    }

    private void openKeyboard() {
        // The keyboard request is posted to the search field's queue and runs 200 ms after the
        // view is built.
        searchView.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.showOrHide(getActivity());
            }
        }, 200);
    }

    private void closeKeyboard() {
        // showOrHide is called only when the keyboard is reported as showing, so pressing Enter
        // with the keyboard already hidden changes nothing.
        if (KeyboardUtil.isShowing(getActivity())) {
            KeyboardUtil.showOrHide(getActivity());
        }
    }

    @Override
    public void onPanelCollapsed() {
        // Hides the layer button whenever the panel collapses, matching the state after a button
        // click.
        btnLayer.setVisibility(View.GONE);
    }

    @Override
    public void onPanelExpanded() {
        btnLayer.setVisibility(View.VISIBLE);
        // Each expand sets a new click listener that replaces the previous one. A click hides the
        // button and posts a bus event that asks the sliding fragment to close.
        btnLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        // Event ids other than the two handled below are ignored.
        switch (event.eventId) {
            case FMBus.BUS_ID_SINGLE_SONG_RED_HEART_CHANGED:
                Bundle data = event.data;
                // Events without a data bundle are skipped. A bundle missing its keys gives a null
                // song id and false for like.
                if (data != null) {
                    String songId = data.getString("song_id");
                    boolean like = data.getBoolean("like");
                    searchPresenter.changeRedHeart(songId, like);
                }
                break;
            case FMBus.BUS_ID_META_CHANGE:
                // A metadata change only refreshes the presenter's play indicator and leaves the
                // result list as it is.
                searchPresenter.updatePlayIndicator();
                break;

        }
    }
}
