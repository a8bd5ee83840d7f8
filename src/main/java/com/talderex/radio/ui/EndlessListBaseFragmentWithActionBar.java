/*
 * Provides the same progress, empty and list switching as EndlessListBaseFragment, but over
 * endless_list_base_with_action_bar and with no back button. Title and action bar belong to the
 * host activity: setTitle sets the activity's title, and showActionBar or hideActionBar act on its
 * support action bar only when the host is an AppCompatActivity. The header and its two dividers
 * can be hidden together.
 */
package com.talderex.radio.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.talderex.radio.R;
import com.talderex.radio.view.endless.EndlessListView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * The endless list page under the activity's action bar, with a sticky header that shows the
 * count of rows (text1) and the offline switch (text2). A subclass that implements
 * ListDataOperatorInterface is its own loader.
 */
public abstract class EndlessListBaseFragmentWithActionBar<T> extends AsyncListBaseFragment<T> {

    protected EndlessListView listView;
    protected ProgressBar progressFrame;
    protected TextView empty;
    protected View divider0;
    protected View divider1;
    protected TextView count;
    protected TextView tvOffline;
    protected RelativeLayout rlStickyHeader;

    /**
     * Released and nulled in onDestroyView, so a repeated call does not unbind twice.
     */
    private Unbinder unbinder;

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the subclass as the loader in onCreate, before any view exists. The cast is
        // unchecked, hence the suppressed warning.
        if (this instanceof ListDataOperatorInterface) {
            setListDataOperatorInterface((ListDataOperatorInterface<T>) this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.endless_list_base_with_action_bar, container, false);
        unbinder = ButterKnife.bind(this, view);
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
        // The adapter is inherited from AsyncListBaseFragment. A pull to refresh starts
        // startRefreshTask(true).
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new EndlessListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startRefreshTask(true);
            }
        });
    }

    private void runOnUi(Runnable r) {
        // The show methods may be called off the UI thread. An update is skipped when the fragment
        // has no activity or its list view does not exist yet.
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
                // With rows already shown, a lost network only hides the spinner. The message
                // appears only when the adapter is missing or has 0 rows.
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
                // Clearing the message first means spinner and text never show together.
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

    private ActionBar getSupportActionBar() {
        // Null when the host is not an AppCompatActivity or has no action bar; then show and hide
        // do nothing.
        return getActivity() instanceof AppCompatActivity
                ? ((AppCompatActivity) getActivity()).getSupportActionBar() : null;
    }

    public void setTitle(String title) {
        // The title goes to the activity, not to a view of this fragment, so getActivity must not
        // be null here.
        getActivity().setTitle(title);
    }

    public void showActionBar() {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.show();
        }
    }

    public void hideActionBar() {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.hide();
        }
    }

    /**
     * Hides (or shows again) the sticky header with the count and its dividers.
     */
    public void hideStickyListHeader(boolean hide) {
        // The header and both dividers always share one visibility, so no divider is left around a
        // hidden header.
        int visibility = hide ? View.GONE : View.VISIBLE;
        rlStickyHeader.setVisibility(visibility);
        divider0.setVisibility(visibility);
        divider1.setVisibility(visibility);
    }

    public void updateCount(String countString) {
        count.setText(countString);
    }
}
