/*
 * Shows the search history panel. onCreate reads the int "from" out of the arguments. onCreateView
 * then builds a SearchHistoryPresenter with that value, inflates the layout and places the
 * presenter's view in the container. Finally it hands the presenter the search listener.
 */
package com.talderex.radio.ui.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talderex.radio.R;
import com.talderex.radio.newview.presenter.SearchHistoryPresenter;
import com.talderex.radio.ui.BaseFragment;

public class SearchHistoryFragment extends BaseFragment {
    private SearchHistoryPresenter presenter;

    private RelativeLayout rlContainer;

    private static final String FROM = "from";
    private int from;

    private SearchListener searchlistener;

    /**
     * Create instances only through this factory, because onCreate reads the arguments and would
     * fail if none were set.
     */
    public static SearchHistoryFragment newInstance(int from) {
        SearchHistoryFragment fg = new SearchHistoryFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(FROM, from);
        fg.setArguments(bundle);
        return fg;
    }

    /**
     * Call this before onCreateView, which passes the listener to the presenter once; a later call
     * does not reach the presenter.
     */
    public void setOnSearchListener(SearchListener searchlistener) {
        this.searchlistener = searchlistener;
    }

    public interface SearchListener {
        void search(String key);

        void clean();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is -1 when the key is absent.
        from = getArguments().getInt(FROM, -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        presenter = new SearchHistoryPresenter(getContext(), from);

        View view = inflater.inflate(R.layout.search_history_fragment, container, false);
        rlContainer = (RelativeLayout) view.findViewById(R.id.rl_container);
        presenter.init();
        rlContainer.addView(presenter.getView());
        presenter.setOnSearchListener(searchlistener);
        return view;

    }
}
