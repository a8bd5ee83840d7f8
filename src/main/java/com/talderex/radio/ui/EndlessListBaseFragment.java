/*
 * Supplies the list page's view layer to AsyncListBaseFragment. It inflates endless_list_base,
 * hands the inherited adapter to the EndlessListView and turns its pull to refresh into
 * startRefreshTask(true). The show and hide callbacks switch between the progress bar, the empty
 * or no-network text and the list, each through runOnUi.
 */
package com.talderex.radio.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talderex.radio.R;
import com.talderex.radio.component.LayoutFloatingHeader;
import com.talderex.radio.view.endless.EndlessListView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * A list page that loads more rows when it is scrolled to its end: AsyncListBaseFragment's tasks
 * over an EndlessListView, under an action bar of its own. A subclass that implements
 * ListDataOperatorInterface is its own loader.
 */
public abstract class EndlessListBaseFragment<T> extends AsyncListBaseFragment<T> {

    protected EndlessListView listView;
    protected ProgressBar progressFrame;
    protected TextView empty;
    protected RelativeLayout actionBar;
    protected RelativeLayout rlBack;
    protected TextView tvTitle;
    protected Button btnLayer;
    protected LayoutFloatingHeader layoutFloatingHeader;
    protected FrameLayout flContainer;

    /**
     * Kept from onCreateView to onDestroyView. Nulling it after unbind stops a second
     * onDestroyView from unbinding again.
     */
    private Unbinder unbinder;

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast is unchecked because the interface's type argument is not known at runtime; the
        // instanceof test only proves the raw type. This runs in onCreate, before any view exists.
        if (this instanceof ListDataOperatorInterface) {
            setListDataOperatorInterface((ListDataOperatorInterface<T>) this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.endless_list_base, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The back row of the page's own action bar closes the whole host activity, not only this
        // fragment.
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    protected void bindView() {
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new EndlessListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startRefreshTask(true);
            }
        });
    }

    /** The tasks call the show methods from their worker thread too, so each runs on the UI thread. */
    private void runOnUi(Runnable r) {
        // The update is dropped when the fragment is detached or its view is not yet created.
        // runOnUiThread runs it at once when already on the UI thread and posts it otherwise.
        if (getActivity() != null && listView != null) {
            getActivity().runOnUiThread(r);
        }
    }

    @Override
    public void showNoNetView() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                progressFrame.setVisibility(View.GONE);
                // The no-network text only replaces an empty list. With 12 rows already loaded,
                // just the spinner is hidden and the rows stay in view.
                if (adapter == null || adapter.getCount() == 0) {
                    empty.setText(R.string.error_no_net);
                    empty.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void showProgress() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // Hiding the text first keeps the spinner and a message from showing at the same
                // time.
                empty.setVisibility(View.GONE);
                progressFrame.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void showListView() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                progressFrame.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void showEmptyView() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                progressFrame.setVisibility(View.GONE);
                empty.setText(getEmptyText());
                empty.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void hideEmptyView() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                empty.setVisibility(View.GONE);
            }
        });
    }

    /**
     * These run directly, not through runOnUi, so callers must be on the UI thread and the view
     * must exist.
     */
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void showActionBar() {
        actionBar.setVisibility(View.VISIBLE);
    }

    public void hideActionBar() {
        actionBar.setVisibility(View.GONE);
    }

    public void updateCount(String countString) {
        layoutFloatingHeader.setTipText(countString);
    }
}
