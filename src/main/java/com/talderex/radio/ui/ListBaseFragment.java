/*
 * A list fragment with a back-arrow action bar, a loading bar, an empty-state text and a count
 * row, all bound from one layout. onCreateView inflates and binds that layout, wires the back
 * arrow and adds an optional header. The show methods switch between the list, the progress and
 * the empty states. updatePlayingIndicator uses single-choice checking to mark the playing row.
 */
package com.talderex.radio.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talderex.radio.R;
import com.talderex.radio.utils.ImageUtils;

public class ListBaseFragment<T> extends AsyncListBaseFragment<T> {
    @BindView(android.R.id.list)
    protected ListView listView;
    @BindView(R.id.loading_bar)
    protected ProgressBar progressFrame;
    @BindView(R.id.tv_empty)
    protected TextView empty;
    @BindView(R.id.ll_no_offline_tip)
    protected LinearLayout llNoOfflineTip;
    @BindView(R.id.divider0)
    View divider0;
    @BindView(android.R.id.text1)
    TextView count;
    @BindView(R.id.divider1)
    View divider1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // listView stays null until ButterKnife.bind in onCreateView assigns it.
        listView = null;
    }

    @Override
    public void showNoNetView() {

    }

    public void showNoOfflineSongTip() {
        llNoOfflineTip.setVisibility(View.VISIBLE);
    }

    public void hideNoOfflineSongTip() {
        llNoOfflineTip.setVisibility(View.GONE);
    }

    private RelativeLayout rlBack;
    private TextView tvTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.base_list_with_back_action_bar, container, false);
        // Fills every @BindView field from root; each id must exist in
        // base_list_with_back_action_bar, or binding throws.
        ButterKnife.bind(this, root);
        // rlBack and tvTitle are not bind targets, so they are looked up by hand.
        rlBack = root.findViewById(R.id.rl_back_arrow);
        tvTitle = root.findViewById(R.id.tv_title);
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow finishes the hosting activity rather than popping this fragment.
                getActivity().finish();
            }
        });
        // A subclass supplies a header by overriding getHeaderView; the default null adds none.
        View headerView = getHeaderView(inflater, container, savedInstanceState);
        if (headerView != null) {
            listView.addHeaderView(headerView);
        }
        return root;
    }

    public void setTitle(String str) {
        tvTitle.setText(str);
    }

    protected View getHeaderView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        return null;
    }

    @Override
    protected void bindView() {
        // Single choice lets exactly one row show as checked, which marks the playing item.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        if (adapter != null) {
            listView.setAdapter(adapter);
        }
        listView.setOnScrollListener(ImageUtils.createScrollListener());
    }

    /**
     * Compares the wanted row with the checked one. If the checked row is 3 and the indicator is
     * 5, row 5 is checked. An indicator of -1 while row 3 is checked clears the choice. If the
     * indicator already matches the checked row, nothing changes.
     */
    @Override
    protected void updatePlayingIndicator(int playingIndicator) {
        // leave the checked state alone while an action mode is active
        if (actionMode != null) {
            return;
        }
        int ci = listView.getCheckedItemPosition();

        if (playingIndicator < 0) {
            if (ci >= 0) {
                clearChecked();
            }
        } else if (ci != playingIndicator) {
            listView.setItemChecked(playingIndicator, true);
        }
    }

    /**
     * Switches to no-choice mode and back to single choice, setting the adapter after each switch,
     * so the list rebuilds its rows and none stays drawn as checked.
     */
    protected void clearChecked() {
        listView.clearChoices(); // 执行后，getCheckedItemCount() getCheckedItemPosition()等都会返回初始值
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        listView.setAdapter(adapter);

        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);
    }

    /**
     * The list, progress and empty views are shown one at a time; the count row is shown with the
     * list and hidden with the empty view.
     */
    @Override
    public void showListView() {
        listView.setVisibility(View.VISIBLE);
        progressFrame.setVisibility(View.GONE);
        empty.setVisibility(View.GONE);
        showCount(true);
    }

    @Override
    public void showProgress() {
        listView.setVisibility(View.GONE);
        progressFrame.setVisibility(View.VISIBLE);
        empty.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyView() {
        listView.setVisibility(View.GONE);
        progressFrame.setVisibility(View.GONE);
        // If emptyText is null, the text from the layout is kept.
        if (emptyText != null) {
            empty.setText(emptyText);
        }
        empty.setVisibility(View.VISIBLE);
        showCount(false);
    }

    /**
     * The count text and both dividers are always shown or hidden together.
     */
    protected void showCount(boolean show) {
        if (show) {
            divider0.setVisibility(View.VISIBLE);
            count.setVisibility(View.VISIBLE);
            divider1.setVisibility(View.VISIBLE);
        } else {
            divider0.setVisibility(View.GONE);
            count.setVisibility(View.GONE);
            divider1.setVisibility(View.GONE);
        }

    }

    public void setSelection(int position) {
        // Calls made before the view is bound are ignored.
        if (listView != null) {
            listView.setSelection(position);
        }
    }

    private void setSelectionFromTop(int position, int y) {
        if (listView != null) {
            // y is the pixel offset of the row from the top of the list.
            listView.setSelectionFromTop(position, y);
        }
    }

    public void updateCount(String countString) {
        count.setText(countString);
    }
}
