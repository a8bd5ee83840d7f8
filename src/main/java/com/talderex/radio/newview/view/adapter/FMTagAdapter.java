/*
 * Builds one view per tag string for a TagFlowLayout by inflating a tag layout and setting its
 * text; TagFlowLayout calls getView for each position.
 */
package com.talderex.radio.newview.view.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.talderex.radio.R;
import com.talderex.radio.newview.view.FlowLayout;
import com.talderex.radio.newview.view.TagAdapter;

import java.util.List;

public class FMTagAdapter extends TagAdapter<String> {
    private final Context mContext;

    public FMTagAdapter(List<String> dataList, Context mContext) {
        super(dataList);
        this.mContext = mContext;
    }

    @Override
    public View getView(FlowLayout parent, int position, String name) {
        // Inflated with no parent, so the flow layout supplies layout params when it adds the
        // view.
        View linearLayout = View.inflate(mContext, R.layout.item_tage_hot, null);
        TextView tvName = (TextView) linearLayout.findViewById(R.id.tv_tag_text);
        tvName.setText(name);
        return linearLayout;
    }
}
