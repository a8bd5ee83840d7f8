/*
 * Hosts the search screen: a text field, a camera button, a cancel label and a content area that
 * shows search history until a query is submitted. Pressing Enter saves the query to recent
 * suggestions, puts a results pager for it in the content area and hides the keyboard. Picking a
 * history entry does the same without saving, and the history fragment can also ask to clear the
 * stored suggestions. Panel callbacks show or hide an overlay button that posts a bus event to
 * close the sliding fragment.
 */
package com.talderex.radio.ui.search;

import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talderex.radio.R;
import com.talderex.radio.newview.utils.PermissionUtils;
import com.talderex.radio.ui.BaseFragment;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.KeyboardUtil;
import com.talderex.radio.utils.PanelListener;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.UIUtils;

public class SearchFragmentContainer extends BaseFragment
        implements View.OnClickListener, PanelListener {
    private static final String TAG = SearchFragmentContainer.class.getSimpleName();

    private EditText searchView;
    private RelativeLayout rlCamera;
    private TextView tvCancel;

    private Button btnLayer;

    /**
     * Origin value from the arguments, passed on to the history fragment; -1 when not supplied.
     */
    private int from;

    public static SearchFragmentContainer newInstance(int from) {

        SearchFragmentContainer fragment = new SearchFragmentContainer();
        Bundle args = new Bundle();
        args.putInt("from", from);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        from = arguments.getInt("from", -1);
        View view = inflater.inflate(R.layout.fragment_container_search, container, false);
        iniComponent(view);
        SearchHistoryFragment fragment = SearchHistoryFragment.newInstance(from);
        // History goes into the same container that switchResultFragment later replaces with
        // results.
        getFragmentManager().beginTransaction().replace(R.id.sliding_fragment, fragment).commit();
        fragment.setOnSearchListener(new SearchHistoryFragment.SearchListener() {
            @Override
            public void search(String queryString) {
                // Empty entries are ignored; otherwise results replace the history and the field
                // shows the chosen text with the cursor at its end.
                if (TextUtils.isEmpty(queryString)) {
                    return;
                }
                switchResultFragment(queryString);
                searchView.setText(queryString);
                searchView.setSelection(queryString.length());
                closeKeyboard();
            }

            @Override
            public void clean() {
                cleanQueryHistory();
            }
        });
        searchView.requestFocus();
        openKeyboard();
        return view;
    }

    private void openKeyboard() {
        // Runs 200 ms after the field takes focus. showOrHide is used both to open and to close
        // the keyboard, which is why closeKeyboard checks isShowing first.
        searchView.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.showOrHide(getActivity());
            }
        }, 200);
    }

    private void closeKeyboard() {
        // Calls showOrHide only while the keyboard is visible, so a hidden keyboard is not opened
        // by accident.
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
        // The listener is set again on each expansion; a tap hides the layer and asks, through the
        // bus, for the sliding fragment to close.
        btnLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnLayer.setVisibility(View.GONE);
                FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_CLOSE_SLIDING_FRAGMENT));
            }
        });
    }

    private void iniComponent(View view) {
        btnLayer = (Button) view.findViewById(R.id.btnLayer);
        rlCamera = (RelativeLayout) view.findViewById(R.id.rlCamera);
        rlCamera.setOnClickListener(this);
        searchView = (EditText) view.findViewById(R.id.svSearchView);
        searchView.requestFocus();

        tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);

        searchView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_DOWN makes one Enter press search once rather than on both
                // down and up.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    String query = searchView.getText().toString();
                    saveQueryHistory(query);
                    switchResultFragment(query);
                    closeKeyboard();
                    StaticsUtils.recordEvent(getActivity(), "search", query);
                }

                // Returning false lets the key event go on to the field's other handlers.
                return false;
            }
        });
    }

    private void saveQueryHistory(String queryText) {
        // cleanQueryHistory uses the same authority and mode, so saving and clearing reach the
        // same stored history.
        SearchRecentSuggestions suggestions =
                new SearchRecentSuggestions(
                        getActivity(),
                        "com.talderex.radio.searchsuggestionprovider",
                        1);
        // No second display line is stored with the query.
        suggestions.saveRecentQuery(queryText, null);
    }

    private void cleanQueryHistory() {
        SearchRecentSuggestions suggestions =
                new SearchRecentSuggestions(
                        getActivity(),
                        "com.talderex.radio.searchsuggestionprovider",
                        1);
        suggestions.clearHistory();
    }

    private void switchResultFragment(String queryText) {
        // Each submitted query builds a new pager that replaces whatever fragment is in the
        // container.
        SearchPagerFragment searchFragment = SearchPagerFragment
                .newInstance(queryText);
        getFragmentManager().beginTransaction().replace(R.id.sliding_fragment, searchFragment)
                .commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlCamera:
                // Without camera permission the tap does nothing.
                if (!PermissionUtils.isHasCameraPermission(getActivity())) {
                    break;
                }
                UIUtils.startCameraActivity(getActivity());
                break;
            case R.id.tv_cancel:
                getActivity().finish();
                break;
            default:
                break;

        }
    }
}
