/*
 * Binds channel search results to list rows showing a cover, a name and a play indicator, and
 * reuses row views through a ViewHolder kept as the view's tag. A single checked position, set
 * from outside when a row is tapped, picks the one row that may show the playing icon, and the
 * icon also depends on whether playback is running. Setting the checked item does not redraw
 * anything, so the caller must refresh the adapter afterwards.
 */
package com.talderex.radio.ui.search;

import android.content.Context;
import android.text.TextUtils;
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
import com.talderex.radio.view.CheckableRelativeLayout;

import de.hdodenhof.circleimageview.CircleImageView;

public class SearchChannelAdapter extends ArrayAdapterCompact<Channels.Channel> {
    LayoutInflater inflater;
    /**
     * Adapter position of the row last chosen for playback; -1 means none, so no row can show the
     * playing icon.
     */
    private int checkedItem = -1;

    private int gifPadding;

    public SearchChannelAdapter(Context context) {
        super(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Padding in pixels put around the playing icon, read from resources once.
        gifPadding = (int) getContext().getResources().getDimension(R.dimen.padding_playing_gif);
    }

    /**
     * Only stores the position; rows change the next time getView runs for them.
     */
    public void setCheckedItem(int position) {
        checkedItem = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates a row and caches its child views only when there is no recycled view; a
        // recycled view brings its holder in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.channel_item, parent, false);
            holder = new ViewHolder();
            holder.rlLayout = (CheckableRelativeLayout) convertView
                        .findViewById(R.id.rlLayout);
            holder.ivMhzCover = (CircleImageView) convertView
                        .findViewById(R.id.ivMhzCover);
            holder.tvChannel = (TextView) convertView
                        .findViewById(R.id.tvChannel);

            holder.indicator = (ImageView) convertView
                .findViewById(R.id.img_player_indicator);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Channels.Channel channel = getItem(position);
        // A null or empty cover gets the default drawable, which also clears an image left over
        // from a recycled row.
        if (!TextUtils.isEmpty(channel.cover)) {
            ImageUtils.displayImage(getContext(),
                        channel.cover, holder.ivMhzCover, R.drawable.ic_default_cover);
        } else {
            holder.ivMhzCover.setImageResource(R.drawable.ic_default_cover);
        }
        holder.tvChannel.setText(channel.name);

        updatePlayState(position, holder);

        return convertView;
    }

    /**
     * Only the checked row during playback gets the playing icon with padding; every other row,
     * and the checked row when paused, gets the play icon with zero padding, which also resets
     * recycled views.
     */
    public void updatePlayState(int position, ViewHolder holder) {
        if (position == checkedItem) {
            if (ServiceUtils.isPlaying()) {
                holder.indicator.setImageResource(R.drawable.ic_list_playing);
                holder.indicator.setPadding(gifPadding, gifPadding, gifPadding, gifPadding);
            } else {
                holder.indicator.setImageResource(R.drawable.ic_channel_sort_play);
                holder.indicator.setPadding(0, 0, 0, 0);
            }
        } else {
            holder.indicator.setImageResource(R.drawable.ic_channel_sort_play);
            holder.indicator.setPadding(0, 0, 0, 0);
        }
    }

    class ViewHolder {
        CheckableRelativeLayout rlLayout;
        CircleImageView ivMhzCover;
        TextView tvChannel;
        ImageView indicator;
    }


}
