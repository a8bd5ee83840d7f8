/*
 * Lists programmes as RecyclerView rows showing a title, publish time text and a cover image.
 * getViewHolder inflates the row layout with the adapter's context and caches its three views in
 * EditorHomeHolder. producerItemView reads the item at the given position from the shared data
 * list and fills those views, loading the cover from its auto URL through ImageUtils. Partial
 * updates and play state are ignored.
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
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.utils.ImageUtils;

public class EditorHomeAdapter extends SmartBaseAdapter<SimpleProgramme> {

    public EditorHomeAdapter(Context context) {
        super(context);
    }

    @Override
    protected RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false lets the row keep the layout params
        // from its XML, while the RecyclerView attaches it itself.
        return new EditorHomeHolder(LayoutInflater.from(context).
                inflate(R.layout.view_editor_home_item, parent, false));
    }

    @Override
    protected void producerItemView(RecyclerView.ViewHolder holder, int position) {
        EditorHomeHolder editorHomeHolder = (EditorHomeHolder) holder;
        editorHomeHolder.tvTitle.setText(data.get(position).title);
        editorHomeHolder.tvTime.setText(data.get(position).publishTimeName);
        // covers must be non-null for each item, since its auto field is read directly.
        ImageUtils.displayImage(data.get(position).covers.auto, editorHomeHolder.ivCover);
    }

    @Override
    protected void producePartItemView(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public void updatePlayState(int position) {

    }

    class EditorHomeHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private TextView tvTime;
        private ImageView ivCover;

        public EditorHomeHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            ivCover = (ImageView) itemView.findViewById(R.id.iv_cover);
        }
    }
}
