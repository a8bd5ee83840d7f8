/*
 * Flattens a list of channel groups into one row per channel for a sticky-header list. Each method
 * maps a flat position to a group by walking the groups and summing their channel counts, and the
 * group's index serves as the header id. Channels in the group with groupId 2 use a layout with a
 * singer line; all others use the plain channel layout. The row whose channel id equals the
 * current playlist id shows an animated indicator and is disabled. setIsOnline redraws only when
 * the value actually changes.
 */
package com.talderex.radio.ui.fragment.main.mhz;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.Channels;
import com.talderex.radio.manager.AccountManager;
import com.talderex.radio.ui.ArrayAdapterCompact;
import com.talderex.radio.utils.ImageUtils;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.view.CheckableRelativeLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class DiscoverChannelFragmentAdapter extends ArrayAdapterCompact<Channels.Group>
        implements StickyListHeadersAdapter {
    private final LayoutInflater mInflater;
    private boolean isOnline;
    private AccountManager accountManager;
    private Context context;

    public DiscoverChannelFragmentAdapter(Context context) {
        super(context);
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Starts true, so the first setIsOnline(true) causes no redraw.
        isOnline = true;
        accountManager = FMApp.getFMApp().getAccountManager();
    }

    public void setIsOnline(boolean isOnline) {
        if (this.isOnline != isOnline) {
            this.isOnline = isOnline;
            notifyDataSetChanged();
        }
    }

    /**
     * Example: with groups of 3 and 5 channels, position 4 is skipped by the first group
     * (childPosition 4, count becomes 3) and matches the second group at index 1. A negative
     * position or one at or beyond the total returns null.
     */
    public Channels.Channel getChannel(int position) {
        int count = 0;
        List<Channels.Group> groupList = getAllItems();
        for (Channels.Group group : groupList) {
            int childPosition = position - count;
            if (childPosition < group.chls.size() && childPosition >= 0) {
                return group.chls.get(childPosition);
            }
            count += group.chls.size();
        }
        return null;
    }

    /**
     * Uses the same walk as getChannel but returns whether the containing group has groupId 2;
     * out-of-range positions give false.
     */
    public boolean isSingleSongChannel(int position) {
        int count = 0;
        List<Channels.Group> groupList = getAllItems();
        for (Channels.Group group : groupList) {
            int childPosition = position - count;
            if (childPosition < group.chls.size() && childPosition >= 0) {
                if (group.groupId == 2) {
                    return true;
                } else {
                    return false;
                }
            }
            count += group.chls.size();
        }
        return false;
    }

    class ViewHolder {
        TextView tvChannel;
        TextView tvSinger;
        TextView tvStartPersonalMhz;
        ImageView indicator;
        CircleImageView ivMhzCover;
        CheckableRelativeLayout layout;

        public ViewHolder(View rootView) {
            tvChannel = (TextView) rootView.findViewById(R.id.tvChannel);
            tvSinger = (TextView) rootView.findViewById(R.id.tvSinger);
            tvStartPersonalMhz = (TextView) rootView.findViewById(R.id.tvStartPersonalMhz);
            indicator = (ImageView) rootView.findViewById(R.id.img_player_indicator);
            ivMhzCover = (CircleImageView) rootView.findViewById(R.id.ivMhzCover);
            layout = (CheckableRelativeLayout) rootView.findViewById(R.id.rlLayout);
        }
    }

    /**
     * Stored in the header view's tag so that reused header views skip the findViewById calls.
     */
    class HeaderViewHolder {
        View topLine;
        View bottomLine;
        TextView text;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        ViewHolder viewHolder;
        Channels.Channel channel = getChannel(position);
        if (!isSingleSongChannel(position)) {
            v = mInflater.inflate(R.layout.channel_item, parent, false);
            viewHolder = new ViewHolder(v);
            boolean isEnabled = isEnabled(position);
            // When logged out, channel id 0 gets a fixed suffix on its name; when logged in, the
            // plain name is shown.
            if (!FMApp.getFMApp().getAccountManager().isLogin()) {
                String channelName = (channel.id == 0) ? channel.name + "(未登录)" : channel.name;
                viewHolder.tvChannel.setText(channelName);
            } else {
                viewHolder.tvChannel.setText(channel.name);
            }
            viewHolder.tvChannel.setEnabled(isEnabled);
            if (channel.cover != null && !channel.cover.isEmpty()) {
                ImageUtils.displayImage(channel.cover, viewHolder.ivMhzCover, false, false);
            }
            updateIndicator(viewHolder, position);
            // Both branches set the prompt's visibility and the text colour explicitly, so no
            // state depends on earlier drawing.
            if (channel.id == 0 && accountManager.getGuideStateValue() == 1) {
                viewHolder.tvStartPersonalMhz.setVisibility(View.VISIBLE);
                viewHolder.tvChannel.setTextColor(ContextCompat.getColor(context, R.color.newS_text_color));
            } else {
                viewHolder.tvStartPersonalMhz.setVisibility(View.GONE);
                viewHolder.tvChannel.setTextColor(ContextCompat.getColor(context, R.color.newL_text_color));
            }
        } else {
            v = mInflater.inflate(R.layout.channel_item_with_singer, parent, false);
            viewHolder = new ViewHolder(v);
            // Expects intro to contain a space and uses the second token as the singer. An intro
            // without a space, or a null intro, gives an empty singer.
            String[] introParts = channel.intro == null ? new String[0] : channel.intro.split(" ");
            String channel_singer = introParts.length > 1 ? introParts[1] : "";
            boolean isEnabled = isEnabled(position);
            viewHolder.tvChannel.setText(channel.name);
            viewHolder.tvChannel.setEnabled(isEnabled);
            viewHolder.tvSinger.setText(channel_singer);
            if (channel.cover != null && !channel.cover.isEmpty()) {
                ImageUtils.displayImage(channel.cover, viewHolder.ivMhzCover, false, false);
            }
            updateIndicator(viewHolder, position);
        }

        return v;
    }

    /**
     * The current channel's indicator is shown, and its animation runs only while the service is
     * playing. Every other row stops the animation and hides it. The indicator's drawable is cast
     * to AnimationDrawable.
     */
    private void updateIndicator(ViewHolder viewHolder, int position) {
        Channels.Channel chanel = getChannel(position);
        if (chanel.id == ServiceUtils.getPlayListId()) {
            viewHolder.indicator.setVisibility(View.VISIBLE);
            AnimationDrawable background = (AnimationDrawable) viewHolder.indicator.getDrawable();
            if (ServiceUtils.isPlaying()) {
                background.start();
            } else {
                background.stop();
            }
        } else {
            AnimationDrawable aniDrawable = (AnimationDrawable) viewHolder.indicator.getDrawable();
            aniDrawable.stop();
            viewHolder.indicator.setVisibility(View.GONE);
        }
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Channels.Group g : getAllItems()) {
            count += g.chls.size();
        }
        return count;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        View v = convertView;

        if (convertView == null) {
            holder = new HeaderViewHolder();
            v = mInflater.inflate(R.layout.list_header_item, parent, false);
            holder.topLine = v.findViewById(R.id.topLine);
            holder.bottomLine = v.findViewById(R.id.bottomLine);
            holder.text = (TextView) v.findViewById(android.R.id.text1);

            v.setTag(holder);
        } else {
            holder = (HeaderViewHolder) v.getTag();
        }

        // getHeaderId returns the group index, so it can be used directly to look up the group.
        int groupPosition = (int) getHeaderId(position);
        String groupName = getAllItems().get(groupPosition).groupName;
        holder.text.setText(groupName == null ? "" : groupName);
        // A null or empty name, or one fixed group name, hides the top line and the text; the
        // bottom line is left as it is.
        if (groupName == null || groupName.isEmpty() || groupName.equals("精选兆赫")) {
            holder.topLine.setVisibility(View.GONE);
            holder.text.setVisibility(View.GONE);
        } else {
            holder.topLine.setVisibility(View.VISIBLE);
            holder.text.setVisibility(View.VISIBLE);
        }

        return v;
    }

    public void setHeaderViewBackground(View header, int id) {
        header.setBackgroundResource(id);
    }

    @Override
    public long getHeaderId(int position) {
        int count = 0;
        List<Channels.Group> groupList = getAllItems();
        for (int i = 0; i < groupList.size(); i++) {
            count += groupList.get(i).chls.size();
            if (position < count) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public Channels.Group getItem(int position) {
        int count = 0;
        List<Channels.Group> groupList = getAllItems();
        for (Channels.Group group : groupList) {
            count += group.chls.size();
            if (position < count) {
                return group;
            }
        }
        return null;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list consult isEnabled row by row.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // The playing channel's row is disabled, so the list does not deliver clicks on it.
        Channels.Channel channel = getChannel(position);
        return channel.id != ServiceUtils.getPlayListId();
    }
}
