/*
 * Turns a list of programme groups into one flat, scrollable list with a sticky header per group.
 * Each group holds its own programme list. Every positional lookup walks the groups in order and
 * subtracts each group's size until the position falls inside one. The programme's type field
 * picks one of three row layouts. The checked row and the online flag are held here, and changing
 * either redraws the list; the two public badge flags are read only while rows are bound.
 */
package com.talderex.radio.ui.fragment.discover;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.apimodel.SimpleProgrammes;
import com.talderex.radio.ui.ArrayAdapterCompact;
import com.talderex.radio.utils.ImageUtils;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class DiscoverProgrammeFragmentAdapter extends ArrayAdapterCompact<SimpleProgrammes> implements StickyListHeadersAdapter{

    private final LayoutInflater layoutInflater;
    /**
     * Starts at -1, which matches no position, so at first no row is drawn bold with a running
     * indicator.
     */
    private int checkedItem;
    private boolean isOnline;
    /**
     * These flags are read only in getView and setting them does not call notifyDataSetChanged, so
     * a caller must refresh the list for a change to show.
     */
    public boolean isUserDailyClicked = false;
    public boolean isUserShareClicked = false;
    private Activity activity;

    public DiscoverProgrammeFragmentAdapter(Activity context) {
        super(context);
        activity = context;
        layoutInflater = LayoutInflater.from(context);
        checkedItem = -1;
        isOnline = true;
    }

    /**
     * The list is redrawn only when the value really changes, so repeated calls with the same
     * position cost nothing.
     */
    public void setCheckedItem(int checkedItem) {
        if (this.checkedItem != checkedItem) {
            this.checkedItem = checkedItem;
            notifyDataSetChanged();
        }
    }

    public void setIsOnline(boolean isOnline) {
        if (this.isOnline != isOnline) {
            this.isOnline = isOnline;
            notifyDataSetChanged();
        }
    }

    public int getCheckedItem() {
        return checkedItem;
    }

    /**
     * Maps a flat position to a programme inside its group. With group sizes [2, 3], position 3 is
     * not below 2, so it becomes 1 and falls in the second group, giving that group's programme at
     * index 1. A position past the total returns null.
     */
    public SimpleProgramme getSimpleProgramme(int position) {

        int itemCount = 0;
        SimpleProgramme programme = null;
        List<SimpleProgrammes> objects = getAllItems();
        for (SimpleProgrammes pgms : objects) {
            itemCount = pgms.programmes.size();
            if (position < itemCount) {
                programme = pgms.programmes.get(position);
                break;
            } else {
                position -= itemCount;
            }
        }

        return programme;
    }

    /**
     * Returning false makes the ListView ask isEnabled for each row instead of treating all rows
     * as clickable.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row shares the same state: all are enabled while online and all are disabled while
        // offline.
        return isOnline;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SimpleProgramme pgm = getSimpleProgramme(position);
        if (pgm == null) {
            return convertView;
        }

        // The holder is built only when a new view is inflated; recycled views keep theirs through
        // the tag.
        int type = getItemViewType(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
                case 0:
                    convertView = layoutInflater.inflate(R.layout.programme_item, null);
                    holder.title = (TextView) convertView.findViewById(android.R.id.text1);
                    holder.collectedCount = (TextView) convertView.findViewById(android.R.id.text2);
                    holder.cover = (ImageView) convertView.findViewById(R.id.img_cover);
                    holder.indicator = (ImageView) convertView.findViewById(R.id.img_player_indicator);
                    break;
                case 1:
                    convertView = layoutInflater.inflate(R.layout.programme_item_user_daily, null);
                    holder.cover = (ImageView) convertView.findViewById(R.id.img_cover);
                    holder.title = (TextView) convertView.findViewById(android.R.id.text1);
                    holder.collectedCount = (TextView) convertView.findViewById(android.R.id.text2);
                    holder.indicator = (ImageView) convertView.findViewById(R.id.img_player_indicator);
                    break;
                case 2:
                    // The share layout is bound without a second text, so collectedCount stays
                    // null in type 2 holders and the type 2 branch below never uses it.
                    convertView = layoutInflater.inflate(R.layout.programme_item_share, null);
                    holder.cover = (ImageView) convertView.findViewById(R.id.img_cover);
                    holder.title = (TextView) convertView.findViewById(android.R.id.text1);
                    holder.indicator = (ImageView) convertView.findViewById(R.id.img_player_indicator);
                    break;

            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The online state also greys out the row text, not only its clickability.
        boolean isEnabled = isEnabled(position);

        switch (type) {
            case 0:
                // 固定
                ImageUtils.displayImage(pgm.cover, holder.cover, true, false);
                holder.title.setText(pgm.title);
                holder.collectedCount.setText(getContext().getString(
                        R.string.programme_list_collected_count, pgm.collectedCount));
                holder.title.setEnabled(isEnabled);
                holder.title.setEnabled(isEnabled);
                holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                holder.collectedCount.setEnabled(isEnabled);

                // This must run on every bind, because a recycled view may still carry the bold
                // title and running animation of an earlier checked row.
                updateCheckedItem(position, holder);
                break;
            case 1:
                //每日推荐

                ImageUtils.displayImage(pgm.cover, holder.cover, true, false);
                holder.title.setText(pgm.title);
                holder.title.setEnabled(isEnabled);

                // A "new" drawable sits to the right of the title until the daily flag is set.
                if(isUserDailyClicked){
                    holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }else {
                    holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getResources().getDrawable(R.drawable.ic_logo_new), null);
                }

                holder.collectedCount.setText(pgm.description);
                holder.collectedCount.setEnabled(isEnabled);

                updateCheckedItem(position, holder);
                break;
            case 2:
                //分享推荐
                ImageUtils.displayImage(pgm.cover, holder.cover, true, false);
                holder.title.setText(pgm.title);
                holder.title.setEnabled(isEnabled);

                if(isUserShareClicked){
                    holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }else {
                    holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getResources().getDrawable(R.drawable.ic_logo_new), null);
                }
                updateCheckedItem(position, holder);

                break;



        }

        return convertView;
    }

    /**
     * Requires each of the three layouts to give the indicator an AnimationDrawable, since the
     * cast would fail otherwise. The checked row gets a bold title, a started animation and a
     * visible indicator; every other row is reset to normal, stopped and gone.
     */
    private void updateCheckedItem(int position, ViewHolder holder) {
        if (position == checkedItem) {
            holder.title.setTypeface(null, Typeface.BOLD);
            AnimationDrawable anim = (AnimationDrawable) holder.indicator.getDrawable();
            anim.start();
            holder.indicator.setVisibility(View.VISIBLE);
        } else {
            holder.title.setTypeface(null, Typeface.NORMAL);
            AnimationDrawable anim = (AnimationDrawable) holder.indicator.getDrawable();
            anim.stop();
            holder.indicator.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the same walk as getSimpleProgramme but returns the programme's type. Because
     * getViewTypeCount reports 3, each type must lie in 0 to 2; positions past the end fall back
     * to layout 0.
     */
    public int getItemViewType(int position) {

        int itemCount = 0;
        List<SimpleProgrammes> objects = getAllItems();
        for (SimpleProgrammes pgms : objects) {
            itemCount = pgms.programmes.size();
            if (position < itemCount) {
                return pgms.programmes.get(position).type;
            } else {
                position -= itemCount;
            }
        }

        return 0;
    }

    public int getViewTypeCount() {
        return 3;
    }

    static class ViewHolder {
        private TextView title;
        private TextView collectedCount;
        private ImageView cover;
        private ImageView indicator;
    }

    @Override
    public View getHeaderView(int i, View convertView, ViewGroup viewGroup) {
        // The header's LinearLayout is cached as the tag, so a reused header view skips the
        // lookup.
        LinearLayout layout = null;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_header_item, viewGroup, false);
            layout = (LinearLayout) convertView.findViewById(R.id.llHeader);
            convertView.setTag(layout);
        } else {
            layout = (LinearLayout) convertView.getTag();
        }

        if (layout != null) {
            // The header id is the group's index in the list, so it can pick the group directly.
            int groupId = (int)getHeaderId(i);
            SimpleProgrammes pgms = getAllItems().get(groupId);
            String group_name = pgms.groupName;
            // A null or empty group name hides the label and both divider lines, leaving an empty
            // header for that group.
            if (group_name != null && !group_name.isEmpty()) {
                ((TextView)layout.findViewById(android.R.id.text1)).setText(group_name);
                layout.findViewById(android.R.id.text1).setVisibility(View.VISIBLE);
                layout.findViewById(R.id.topLine).setVisibility(View.VISIBLE);
                layout.findViewById(R.id.bottomLine).setVisibility(View.VISIBLE);
            } else {
                layout.findViewById(android.R.id.text1).setVisibility(View.GONE);
                layout.findViewById(R.id.topLine).setVisibility(View.GONE);
                layout.findViewById(R.id.bottomLine).setVisibility(View.GONE);
            }

        }

        return convertView;
    }

    @Override
    public SimpleProgrammes getItem(int i) {
        int sum = 0;
        List<SimpleProgrammes> objects = getAllItems();
        for (SimpleProgrammes pgms : objects) {
            sum += pgms.programmes.size();
            if (i < sum) {
                return pgms;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        // The row count is the sum of all group sizes, so empty groups add no rows.
        int sum = 0;
        List<SimpleProgrammes> objects = getAllItems();
        for (SimpleProgrammes pgs : objects) {
            sum += pgs.programmes.size();
        }
        return sum;
    }

    @Override
    public long getHeaderId(int i) {
        int sum = 0;
        List<SimpleProgrammes> objects = getAllItems();
        for (int j = 0; j < objects.size(); j++) {
            SimpleProgrammes pgms = objects.get(j);
            sum += pgms.programmes.size();
            if (i < sum) {
                return j;
            }
        }
        return 0;

    }

    /**
     * Turns the header index into the group's own groupId. With an empty group list getHeaderId
     * gives 0, which fails the size check, so -1 results.
     */
    public int getGroupId(int i) {
        long i1 = getHeaderId(i);
        if (i1 < getAllItems().size()) {
            return getAllItems().get((int)i1).groupId;
        }
        return -1;
    }
}
