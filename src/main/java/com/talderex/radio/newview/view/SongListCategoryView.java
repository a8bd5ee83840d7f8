/*
 * Renders one song-list category as a title above rows of tappable text labels. The base list view
 * holds the bound Category in data. produceHead writes the title, and produceContent turns each
 * inner list of items into its own wrapping row inside llContainer. A label click goes to an
 * optional OnLabelClickListener with the label's index within its row, and the label keeps its
 * item as its tag. The loading, no-data, play-state, footer and scroll hooks are left empty.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talderex.radio.R;
import com.talderex.radio.newview.model.SongListCategoryEntity;

import java.util.List;

public class SongListCategoryView extends BaseSmartListView<SongListCategoryEntity.Category> {

    /**
     * std UI
     */
    private TextView tvTitle;
    private LinearLayout llContainer;

    /**
     * listener
     */
    private OnLabelClickListener onLabelClickListener;

    public SongListCategoryView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_song_list_category;
    }

    @Override
    public void loading() {

    }

    @Override
    public void showNoData() {
    }

    @Override
    protected void findView(View view) {
        tvTitle = view.findViewById(R.id.tv_title);
        llContainer = view.findViewById(R.id.ll_container);
    }

    @Override
    public void updatePlayState(int currentState) {

    }

    @Override
    protected void produceHead() {
        // A null or empty title is written as empty text, so the title view is set on every bind.
        String text = TextUtils.isEmpty(data.title) ? "" : data.title;
        tvTitle.setText(text);
    }

    @Override
    protected void produceContent() {
        List<List<SongListCategoryEntity.Category.CategoryItem>> lists = data.lists;
        // A null or empty list of rows leaves llContainer untouched.
        if (lists == null || lists.size() == 0) {
            return;
        }
        produceFlowLayout(lists);
    }

    private void produceFlowLayout(List<List<SongListCategoryEntity.Category.CategoryItem>> data) {
        for (int i = 0; i < data.size(); i++) {
            List<SongListCategoryEntity.Category.CategoryItem> items = data.get(i);
            // Null or empty rows are skipped, so no blank FlowLayout is added for them.
            if (items == null || items.size() == 0) {
                continue;
            }
            FlowLayout flowLayout = new FlowLayout(mContext);
            flowLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                    .WRAP_CONTENT));
            // One MarginLayoutParams is shared by every label in this row, so each label gets the
            // same top margin and right-hand spacing.
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = (int) mContext.getResources().getDimension(R.dimen.top_margin_label);
            layoutParams.rightMargin = (int) mContext.getResources().getDimension(R.dimen.left_right_margin_label);
            for (int j = 0; j < items.size(); j++) {
                SongListCategoryEntity.Category.CategoryItem item = items.get(j);
                if (item == null) {
                    continue;
                }
                TextView tvLabel = new TextView(mContext);
                tvLabel.setText(TextUtils.isEmpty(item.name) ? "" : item.name);
                // The item is stored as the tag so a listener can read it back with v.getTag().
                tvLabel.setTag(item);

                // This is a copy of j for the anonymous listener. It is the index inside this row,
                // and a null item still uses up an index: items [a, null, b] give b the value 2.
                int finalJ = j;
                tvLabel.setTextColor(ContextCompat.getColorStateList(mContext, R.color.textcolor_label_selector));
                tvLabel.setBackgroundResource(R.drawable.bg_label_selector);
                tvLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener field is read when the label is tapped, so it can be set
                        // after the labels are built.
                        if (onLabelClickListener == null) {
                            return;
                        }
                        onLabelClickListener.click(v, finalJ);
                    }
                });
                flowLayout.addView(tvLabel, layoutParams);
            }
            // Each row is appended after whatever llContainer already holds.
            llContainer.addView(flowLayout);
        }
    }

    @Override
    protected void produceFoot() {

    }

    @Override
    protected void resetScrollEnable() {

    }

    public void setOnLabelClickListener(OnLabelClickListener onLabelClickListener) {
        this.onLabelClickListener = onLabelClickListener;
    }

    public interface OnLabelClickListener {
        /**
         * secdPosition is the label's index within its own row, not across all rows.
         */
        void click(View v, int secdPosition);
    }
}
