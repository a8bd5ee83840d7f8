/*
 * Shows share targets as rows of an icon and a label. getViewHolder inflates the menu item layout
 * into a ShareViewHolder, and producerItemView sets the text from ShareItemData.title and the
 * image from its icon resource id.
 */
package com.talderex.radio.newview.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.R;
import com.talderex.radio.ui.share.ShareItemData;

public class ShareAdapter extends SmartBaseAdapter<ShareItemData> {

    public ShareAdapter(Context context) {
        super(context);
    }

    @Override
    protected RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row layout params from the
        // RecyclerView without adding it; RecyclerView attaches the row itself later.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.menu_item_view, parent, false);
        return new ShareViewHolder(view);
    }

    @Override
    protected void producerItemView(RecyclerView.ViewHolder holder, final int position) {
        ShareViewHolder shareViewHolder = (ShareViewHolder) holder;
        shareViewHolder.desc.setText(data.get(position).title);
        // icon is passed to setImageResource, so it has to be a drawable resource id.
        shareViewHolder.icon.setImageResource(data.get(position).icon);

    }

    private class ShareViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView desc;

        public ShareViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_menu_icon);
            desc = (TextView) itemView.findViewById(R.id.tv_desc);
        }
    }

    /**
     * Payload rebinds and play state changes leave share rows as they are.
     */
    @Override
    protected void producePartItemView(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public void updatePlayState(int playState) {

    }
}
