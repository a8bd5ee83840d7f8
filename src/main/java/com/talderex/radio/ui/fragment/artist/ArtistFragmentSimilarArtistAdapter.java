/*
 * Binds similar-artist entries to list rows that show an avatar and a display name, reusing
 * recycled rows through a ViewHolder kept in the row's tag. It also holds a checked position,
 * starting at -1 for none, and redraws the list when that position changes.
 */
package com.talderex.radio.ui.fragment.artist;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.artist.SimilarArtists;
import com.talderex.radio.ui.ArrayAdapterCompact;
import com.talderex.radio.utils.ImageUtils;

public class ArtistFragmentSimilarArtistAdapter extends ArrayAdapterCompact<SimilarArtists> {

    private final LayoutInflater layoutInflater;
    private Activity activity;
    private int checkedItem;

    /**
     * The list is redrawn only when the value actually changes, so setting the same position again
     * costs nothing.
     */
    public void setCheckedItem(int item) {
        if(checkedItem != item) {
            checkedItem = item;
            notifyDataSetChanged();
        }
    }

    public int getCheckedItem() {
        return checkedItem;
    }

    public ArtistFragmentSimilarArtistAdapter(Activity activity) {
        super(activity);
        this.activity = activity;
        layoutInflater = LayoutInflater.from(activity);
        checkedItem = -1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SimilarArtists similarArtists = getItem(position);
        // With no item at this position, the recycled view is returned as is, and that view may be
        // null.
        if(similarArtists == null) {
            return convertView;
        }
        // The holder stays null on a recycled row and is then read from the tag below.
        ViewHolder holder = null;
        if(convertView == null) {
            holder = new ViewHolder();
            // The row is inflated without a parent, so the root's layout params from the XML are
            // not applied.
            convertView = layoutInflater.inflate(
                    R.layout.list_item_artist_similar_artist, null);
            holder.llLayout = (LinearLayout) convertView.findViewById(R.id.llLayout);
            holder.ivArtistAvatar = (ImageView) convertView
                    .findViewById(R.id.ivArtistAvatar);
            holder.tvArtistName = (TextView) convertView
                    .findViewById(R.id.tvArtistName);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);

            // The time field is hidden once, when the row is inflated. Nothing here shows it
            // again, so recycled rows keep it hidden.
            holder.tvTime.setVisibility(View.GONE);

            convertView.setTag(holder);
        }

        if(holder == null) {
            holder = (ViewHolder) convertView.getTag();
        }


        String avatarUrl = similarArtists.getAvatar();
        // Without an avatar URL the image view shows the default cover.
        if (avatarUrl != null && !avatarUrl.isEmpty()) {
            ImageUtils.displayImage(activity, avatarUrl,
                    holder.ivArtistAvatar, R.drawable.ic_default_cover);
        } else {
            // Setting the default image explicitly clears any avatar left on a recycled row.
            holder.ivArtistAvatar.setImageResource(R.drawable.ic_default_cover);
        }

        holder.tvArtistName.setText(similarArtists.getNameUsual());

        return convertView;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    class ViewHolder {
        private LinearLayout llLayout;
        private ImageView ivArtistAvatar;
        private TextView tvArtistName;
        private TextView tvTime;
    }
}
