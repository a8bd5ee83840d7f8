/*
 * Renders each programme row with its cover, title and collected count, plus an animated playing
 * indicator shown only on the row at checkedItem. setCheckedItem moves that mark and redraws the
 * list. getView reuses recycled rows through a ViewHolder stored as the view's tag. On every bind
 * it starts or stops the indicator animation from ServiceUtils.isPlaying(), so any redraw after a
 * playback change keeps the animation in step.
 */
package com.talderex.radio.ui.fragment.collect;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.ui.ArrayAdapterCompact;
import com.talderex.radio.utils.ImageUtils;
import com.talderex.radio.utils.ServiceUtils;

public class CollectProgrammeAdapter extends ArrayAdapterCompact<SimpleProgramme> {
    private LayoutInflater inflater;
    /**
     * Position of the row that shows the playing indicator; -1 marks none, because no list
     * position is negative.
     */
    private int checkedItem;
    private Context context;

    public CollectProgrammeAdapter(Context context) {
        super(context);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        checkedItem = -1;
    }

    /**
     * Redraws only when the position actually changes, so repeated calls with the same position do
     * no work.
     */
    public void setCheckedItem(int position) {
        if (checkedItem != position) {
            checkedItem = position;
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // With no recycled row, inflate one and cache its four child views in a ViewHolder stored
        // as the tag; a recycled row hands them back through the tag without further lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.programme_item, null);
            holder = new ViewHolder();
            holder.ivSongListCover = (ImageView) convertView.findViewById(R.id.ivSongListCover);
            holder.tvTitle = (TextView) convertView.findViewById(android.R.id.text1);
            holder.tvCollectCount = (TextView) convertView.findViewById(android.R.id.text2);
            holder.indicator = (ImageView) convertView
                    .findViewById(R.id.img_player_indicator);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SimpleProgramme sp = getItem(position);
        String cover = sp.cover;
        // A null or empty cover falls back to the default image. Setting that image explicitly
        // also clears a cover left behind by the recycled row's previous item.
        if (cover != null && !cover.isEmpty()) {
            ImageUtils.displayImage(context, cover, holder.ivSongListCover, R.drawable.ic_default_cover);
        } else {
            holder.ivSongListCover.setImageResource(R.drawable.ic_default_cover);
        }
        holder.tvTitle.setText(sp.title);
        holder.tvCollectCount.setText(
                getContext().getString(R.string.programme_list_collected_count, sp.collectedCount));

        // A recycled row may still carry a running animation from another position, so the other
        // branch both stops and hides it. Both branches cast the indicator's drawable to
        // AnimationDrawable, so the layout must give it one.
        if (position == checkedItem) {
            AnimationDrawable drawable = ((AnimationDrawable) holder.indicator.getDrawable());
            if (ServiceUtils.isPlaying()) {
                drawable.start();
            } else {
                drawable.stop();
            }
            holder.indicator.setVisibility(View.VISIBLE);
        } else {
            ((AnimationDrawable) holder.indicator.getDrawable()).stop();
            holder.indicator.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView ivSongListCover;
        TextView tvTitle;
        TextView tvCollectCount;
        ImageView indicator;
    }
}
