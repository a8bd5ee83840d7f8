/*
 * List adapter for OfflineProgramme items. Type-0 items show a cover, a title, a collected count
 * and an animated indicator on the single checked position; other types get an empty View.
 * getItemViewType returns the item's own type field and getViewTypeCount declares 3, so type
 * values must stay within 0..2 for row recycling to work. setCheckedItem redraws the list only
 * when the position actually changes.
 */
package com.talderex.radio.ui.fragment.offline;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talderex.radio.R;
import com.talderex.radio.model.OfflineProgramme;
import com.talderex.radio.ui.ArrayAdapterCompact;
import com.talderex.radio.utils.ImageUtils;

public class OfflineProgrammeAdapter extends ArrayAdapterCompact<OfflineProgramme> {

    private final LayoutInflater layoutInflater;
    /**
     * Defaults to 0, so the first row shows the playing indicator until setCheckedItem picks
     * another.
     */
    private int checkedItem;

    public OfflineProgrammeAdapter(Context context) {
        super(context);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setCheckedItem(int checkedItem) {
        if (this.checkedItem != checkedItem) {
            this.checkedItem = checkedItem;
            // Rebinding the visible rows stops the old checked row's animation and starts the new
            // one.
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);
        ViewHolder viewHolder;
        // A recycled convertView always comes from the same view type. Holders for non-zero types
        // keep null fields, which is fine because only type 0 reads them.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            if (type == 0) {
                convertView = layoutInflater.inflate(R.layout.programme_item, null);
                viewHolder.title = (TextView) convertView.findViewById(android.R.id.text1);
                viewHolder.collectedCount = (TextView)
                        convertView.findViewById(android.R.id.text2);
                viewHolder.cover = (ImageView) convertView.findViewById(R.id.img_cover);
                viewHolder.indicator = (ImageView) convertView.findViewById(R.id.img_player_indicator);
            } else {
                convertView = new View(getContext());
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final OfflineProgramme item = getItem(position);
        // Disabled items still show their text, but the two TextViews are drawn in their disabled
        // state.
        final boolean enabled = isEnabled(position);
        if (type == 0) {
            ImageUtils.displayImage(item.cover, viewHolder.cover, true, false);
            viewHolder.title.setText(item.title);
            viewHolder.collectedCount.setText(getContext().getString(
                    R.string.programme_list_collected_count, item.collectedCount));
            viewHolder.title.setEnabled(enabled);
            viewHolder.collectedCount.setEnabled(enabled);
            // Runs on every bind because a recycled row may still carry the running indicator of a
            // previously checked position.
            updateCheckedItem(position, viewHolder);
        }
        return convertView;
    }

    private void updateCheckedItem(int position, ViewHolder viewHolder) {
        if (position == checkedItem) {
            ((AnimationDrawable) viewHolder.indicator.getDrawable()).start();
            viewHolder.indicator.setVisibility(View.VISIBLE);
        } else {
            ((AnimationDrawable) viewHolder.indicator.getDrawable()).stop();
            viewHolder.indicator.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).type;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Caches a row's child views in its tag, so findViewById runs only when a row is first
     * inflated.
     */
    class ViewHolder {
        private TextView title;
        private TextView collectedCount;
        private ImageView cover;
        private ImageView indicator;
    }
}
