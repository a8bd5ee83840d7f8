/*
 * Renders artist search results as rows showing an avatar and a name, and reuses recycled row
 * views through a holder kept in each view's tag.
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
import com.talderex.radio.apimodel.search.artist.Items;
import com.talderex.radio.ui.ArrayAdapterCompact;
import com.talderex.radio.utils.ImageUtils;

public class SearchArtistFragmentAdapter extends ArrayAdapterCompact<Items> {

    LayoutInflater inflater;

    public SearchArtistFragmentAdapter(Context context) {
        super(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is passed in; otherwise the holder stored
        // at inflation is read back from the tag.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.list_item_artist_similar_artist, parent, false);
            holder = new ViewHolder();
            holder.ivArtistAvatar = (ImageView) convertView.findViewById(R.id.ivArtistAvatar);
            holder.tvArtistName = (TextView) convertView.findViewById(R.id.tvArtistName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Items item = getItem(position);
        String avatar = item.getAvatar();
        // An avatar is loaded only when its URL is non-empty.
        if (!TextUtils.isEmpty(avatar)) {
            ImageUtils.displayImage(avatar, holder.ivArtistAvatar, false, false);
        } else {
            // Clearing the image keeps a recycled row from still showing the previous artist's
            // picture.
            holder.ivArtistAvatar.setImageDrawable(null);
        }
        holder.tvArtistName.setText(item.getName());

        return convertView;
    }

    /**
     * Holds a row's two child views so each is looked up once, when its row is inflated.
     */
    class ViewHolder {
        ImageView ivArtistAvatar;
        TextView tvArtistName;
    }

}
