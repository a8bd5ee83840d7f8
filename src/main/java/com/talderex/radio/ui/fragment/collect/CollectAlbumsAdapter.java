/*
 * Binds collected albums to list rows. Each row shows the album's cover, title, joined singer
 * names and publish time, and one marked row also shows an animated playing indicator. The hosting
 * fragment moves the mark through setCheckedItem. Each getView call reads that mark together with
 * ServiceUtils.isPlaying to start or stop the animation, so a plain refresh after playback pauses
 * or resumes is enough to update it.
 */
package com.talderex.radio.ui.fragment.collect;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.Singer;
import com.talderex.radio.apimodel.album.AlbumItem;
import com.talderex.radio.ui.ArrayAdapterCompact;
import com.talderex.radio.utils.ImageUtils;
import com.talderex.radio.utils.ServiceUtils;

import java.util.ArrayList;
import java.util.List;

public class CollectAlbumsAdapter extends ArrayAdapterCompact<AlbumItem> {


    private LayoutInflater inflater;
    private Context context;
    /**
     * Adapter position of the row whose indicator is shown; the constructor sets it to -1, which
     * marks no row.
     */
    private int checkedItem;

    public CollectAlbumsAdapter(Context context) {
        super(context);
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        checkedItem = -1;
    }

    /**
     * Redraws the list only when the mark actually moves, so repeated calls with the same position
     * cost nothing.
     */
    public void setCheckedItem(int checkedItem) {
        if (this.checkedItem != checkedItem) {
            this.checkedItem = checkedItem;
            notifyDataSetChanged();
        }
    }


    /**
     * Holds the row's child views in the row's tag, so recycled rows skip the findViewById
     * lookups.
     */
    public class ViewHolder {
        ImageView ivIcon;
        TextView tvTitle;
        TextView tvPublishTime;
        TextView tvSingers;
        ImageView indicator;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_album, null);

            holder = new ViewHolder();

            holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.tvSingers = (TextView) convertView.findViewById(R.id.tvSingers);
            holder.tvPublishTime = (TextView) convertView.findViewById(R.id.tvPublishTime);
            holder.indicator = (ImageView) convertView.findViewById(R.id.img_player_indicator);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AlbumItem item = getItem(position);
        String url = item.picture;
        // A cover load starts only for a non-empty URL; otherwise the icon shows the default cover.
        if (url != null && !url.isEmpty()) {
            ImageUtils.displayImage(context, url, holder.ivIcon, R.drawable.ic_default_cover);
        } else {
            holder.ivIcon.setImageResource(R.drawable.ic_default_cover);
        }
        holder.tvTitle.setText(item.title);

        // Null singers are skipped and the rest are joined with "/": singers A, null and B give
        // "A/B". A list holding only nulls leaves the string empty, and the field is then hidden.
        String singersStr = "";
        if (item.singers != null && !item.singers.isEmpty()) {
            List<String> singerNames = new ArrayList<>();
            int num = item.singers.size();
            for (int i = 0; i < num; i++) {
                Singer singer = item.singers.get(i);
                if (singer != null) {
                    singerNames.add(singer.name);
                }
            }
            if (!singerNames.isEmpty()) {
                singersStr = TextUtils.join("/", singerNames);
            }
        }
        holder.tvSingers.setVisibility(singersStr.isEmpty() ? View.GONE : View.VISIBLE);
        holder.tvSingers.setText(singersStr);

        // A null time leaves a recycled row's old text in place, but the visibility check below
        // hides the field for both null and empty values.
        String timeStr = item.publicTime;
        if (timeStr != null) {
            holder.tvPublishTime.setText(timeStr);
        }
        holder.tvPublishTime.setVisibility(timeStr != null && !timeStr.isEmpty() ? View.VISIBLE : View.GONE);

        // Both branches cast the indicator's drawable to AnimationDrawable, so the row layout must
        // give that view an animation-list drawable. Unmarked rows stop their animation because a
        // recycled view may still be running the one it started as the marked row.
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
     * There is only one row layout, so any recycled view passed back into getView already carries
     * a ViewHolder tag.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

}
