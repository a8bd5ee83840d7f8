/*
 * Adapts a list of channel groups to a flat list of channel rows, with one sticky header per
 * group. Positions run through every group's channels in order, so getCount, getChannel, getItem
 * and getHeaderId each walk the groups to turn a position into a group and an index within it. The
 * isOnline flag decides which rows are enabled, and each row's checked state drives its animated
 * playing indicator.
 */
package com.talderex.radio.ui.fragment.discover;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.BindView;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.Channels;
import com.talderex.radio.ui.ArrayAdapterCompact;
import com.talderex.radio.view.CheckableRelativeLayout;
import com.talderex.radio.view.MyCheckedTextView;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class DiscoverChannelFragmentAdapter extends ArrayAdapterCompact<Channels.Group> implements StickyListHeadersAdapter {

    private final LayoutInflater inflater;
    private boolean isOnline;

    public DiscoverChannelFragmentAdapter(Context context) {
        super(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        isOnline = true;
    }

    /**
     * Redraws only when the flag actually changes.
     */
    public void setIsOnline(boolean isOnLine) {
        if (this.isOnline != isOnLine) {
            this.isOnline = isOnLine;
            notifyDataSetChanged();
        }
    }

    /**
     * Example: with group sizes [3, 2], position 4 gives index 4 in the first group, which is out
     * of range, so first becomes 3 and index 1 of the second group is returned. Negative or
     * past-the-end positions return null.
     */
    public Channels.Channel getChannel(int position) {
        int first = 0;
        List<Channels.Group> groups = getAllItems();

        for (Channels.Group group : groups) {
            final int index = position - first;
            if (index < group.chls.size() && index >= 0) {
                return group.chls.get(index);
            } else {
                first += group.chls.size();
            }
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // A new row gets a ViewHolder stored as its tag, so recycled rows skip the view
            // lookups.
            convertView = inflater.inflate(R.layout.channel_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Channels.Channel channel = getChannel(position);
        if (channel != null) {
            // A row that cannot be clicked is also drawn disabled, matching isEnabled.
            boolean isEnable = isEnabled(position);
            holder.channel.setText(channel.name);
            holder.channel.setEnabled(isEnable);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        int count = 0;
        List<Channels.Group> groups = getAllItems();
        for (Channels.Group group : groups) {
            count += group.chls.size();
        }
        return count;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TextView tv;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_header_item, parent, false);
            tv = (TextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(tv);
        } else {
            tv = (TextView) convertView.getTag();
        }
        // The header id doubles as an index into the group list.
        int groupId = (int) getHeaderId(position);
        List<Channels.Group> groups = getAllItems();
        tv.setText(groups.get(groupId).groupName);
        return convertView;
    }

    /**
     * Returns the index of the group that holds the position. With sizes [3, 2], position 3 is not
     * below the first total of 3 but is below 5, giving 1. Positions past the end fall back to 0.
     */
    @Override
    public long getHeaderId(int position) {
        int begin = 0;
        List<Channels.Group> groups = getAllItems();
        for (int i = 0; i < groups.size(); i++) {
            begin += groups.get(i).chls.size();
            if (position < begin) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Returns the whole group containing the row, not the channel, and null past the end.
     */
    @Override
    public Channels.Group getItem(int position) {
        List<Channels.Group> groups = getAllItems();
        int begin = 0;
        for (Channels.Group group : groups) {
            begin += group.chls.size();
            if (position < begin) {
                return group;
            }
        }
        return  null;
    }

    /**
     * False makes the list ask isEnabled for each row.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * While offline, only the channel with id -3 can be clicked; online, every row can.
     */
    @Override
    public boolean isEnabled(int position) {
        if (!isOnline) {
            Channels.Channel channel = getChannel(position);
            if (channel.id != -3) {
                return false;
            }
        }
        return true;
    }

    class ViewHolder {

        @BindView(R.id.rl_layout)
        CheckableRelativeLayout layout;
        @BindView(android.R.id.text1)
        MyCheckedTextView channel;
        @BindView(R.id.img_player_indicator)
        ImageView indicator;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
            // The row layout's checked state, set by the list's single-choice mode, either shows
            // and starts the indicator animation or stops and hides it. The indicator's drawable
            // must be an AnimationDrawable for these casts.
            layout.setOnCheckedChangeListener(new CheckableRelativeLayout.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CheckableRelativeLayout layout, boolean isChecked) {
                    if (isChecked) {
                        indicator.setVisibility(View.VISIBLE);
                        (((AnimationDrawable) indicator.getDrawable())).start();
                    } else {
                        ((AnimationDrawable) indicator.getDrawable()).stop();
                        indicator.setVisibility(View.GONE);
                    }

                }
            });
        }
    }
}
