/*
 * Binds collected channels to rows showing a round cover and the channel name, with an animated
 * indicator on the one row set through setCheckedItem. Each getView call starts the marked row's
 * animation only while ServiceUtils.isPlaying reports playback, so refreshing the list keeps the
 * indicator in step with the player.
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
import com.talderex.radio.apimodel.Channels;
import com.talderex.radio.ui.ArrayAdapterCompact;
import com.talderex.radio.utils.ImageUtils;
import com.talderex.radio.utils.ServiceUtils;

import de.hdodenhof.circleimageview.CircleImageView;

public class CollectChannelAdapter extends ArrayAdapterCompact<Channels.Channel> {

    private final LayoutInflater inflater;

    /**
     * Position of the marked row; the constructor sets it to -1, which means no row.
     */
    private int checkedItem;

    public CollectChannelAdapter(Context context) {
        super(context);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        checkedItem = -1;
    }


    /**
     * Skips the redraw when the mark does not change.
     */
    public void setCheckedItem(int checkedItem) {
        if (this.checkedItem != checkedItem) {
            this.checkedItem = checkedItem;
            notifyDataSetChanged();
        }
    }

    class ViewHolder {
        CircleImageView ivMhzCover;
        TextView tvTitle;
        ImageView indicator;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating against the parent without attaching keeps the layout parameters of the
            // row's root view; the list view attaches the row itself.
            convertView = inflater.inflate(R.layout.channel_item, parent, false);
            holder = new ViewHolder();
            holder.ivMhzCover = (CircleImageView)
                    convertView.findViewById(R.id.ivMhzCover);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvChannel);
            holder.indicator = (ImageView) convertView.findViewById(R.id.img_player_indicator);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Channels.Channel channel = getItem(position);
        holder.tvTitle.setText(channel.name);
        // The cover is loaded only for a non-empty URL; otherwise the default cover shows.
        if (channel.cover != null && !channel.cover.isEmpty()) {
            ImageUtils.displayImage(channel.cover, holder.ivMhzCover, false, false);
        } else {
            holder.ivMhzCover.setImageResource(R.drawable.ic_default_cover);
        }

        // Both branches require the indicator's drawable to be an AnimationDrawable. Unmarked rows
        // stop the animation because a recycled view may still be running it from when it was the
        // marked row.
        if (position == checkedItem) {
            AnimationDrawable drawable = (AnimationDrawable) holder.indicator.getDrawable();
            if (ServiceUtils.isPlaying()) {
                drawable.start();
            } else {
                drawable.stop();
            }
            holder.indicator.setVisibility(View.VISIBLE);
        } else {
            AnimationDrawable drawable = (AnimationDrawable) holder.indicator.getDrawable();
            drawable.stop();
            holder.indicator.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Every row is enabled, so the list dispatches clicks and long clicks at every position.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

}
