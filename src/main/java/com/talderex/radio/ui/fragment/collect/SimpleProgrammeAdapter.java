/*
 * Renders programme rows with a cover, a title and a collected count, and marks at most one row as
 * playing with an animated indicator and a bold title. The fragment chooses that row through
 * setCheckedItem. Rows are recycled, with a holder kept in each view's tag.
 */
package com.talderex.radio.ui.fragment.collect;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.BindView;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.ui.ArrayAdapterCompact;
import com.talderex.radio.utils.ImageUtils;

public class SimpleProgrammeAdapter extends ArrayAdapterCompact<SimpleProgramme> {
    private LayoutInflater inflater;
    /**
     * Index of the playing row, or -1 for none; -1 never matches a position, so no row is marked.
     */
    private int checkedItem;

    public SimpleProgrammeAdapter(Context context, boolean isCollect) {
        super(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        checkedItem = -1;
    }

    public void setCheckedItem(int newCheckedItem) {
        // Redraws only on a real change, so repeated playback updates with the same index do not
        // rebuild the list.
        if (checkedItem != newCheckedItem) {
            checkedItem = newCheckedItem;
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view already carries its holder in its tag, so inflation and view lookups
        // happen only for new rows.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.programme_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SimpleProgramme item = getItem(position);

        if (item != null) {
            ImageUtils.displayImage(item.cover, holder.cover, true, true);
            holder.title.setText(item.title);
            holder.collectedCount.setText(getContext().getString(R.string.programme_list_collected_count, item.collectedCount));

            // Both branches set the animation, visibility and typeface, because a recycled view
            // may still show the previous row's playing state. The indicator's drawable is cast to
            // AnimationDrawable, so the layout must supply one.
            if (position == checkedItem) {
                AnimationDrawable anim = (AnimationDrawable) holder.indicator.getDrawable();
                anim.start();
                holder.indicator.setVisibility(View.VISIBLE);
                holder.title.setTypeface(null, Typeface.BOLD);
            } else {
                AnimationDrawable anim = (AnimationDrawable) holder.indicator.getDrawable();
                anim.stop();
                holder.indicator.setVisibility(View.GONE);
                holder.title.setTypeface(null, Typeface.NORMAL);
            }
        }

        return convertView;
    }

    class ViewHolder {
        @BindView(R.id.img_cover)
        ImageView cover;
        @BindView(android.R.id.text1)
        TextView title;
        @BindView(android.R.id.text2)
        TextView collectedCount;
        @BindView(R.id.img_player_indicator)
        ImageView indicator;

        /**
         * Binds the annotated fields to the views inside the row.
         */
        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
