/*
 * Fills list rows with a local song's title and artist, reusing row views through a ViewHolder
 * stored in each row's tag. Each bind points the row's icon at the related-songs screen for that
 * row's song and logs an event. The holder also shows and animates the playing indicator while its
 * row layout is checked, and stops and hides it when unchecked.
 */
package com.talderex.radio.ui.fragment.local;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.ui.ArrayAdapterCompact;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.UIUtils;
import com.talderex.radio.view.CheckableRelativeLayout;
import com.talderex.radio.view.MyCheckedTextView;

public class LocalSongAdapter extends ArrayAdapterCompact<LocalSong> {

    private final LayoutInflater layoutInflater;
    private final Activity activity;

    public LocalSongAdapter(Context context) {
        super(context);
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The context must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and bound once, and its holder is kept in the tag; a recycled row
        // reuses that holder, so ButterKnife binding runs once per row view.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.local_song_item,
                    parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Songs.Song song = getItem(position);
        holder.track.setText(song.title);
        holder.artist.setText(song.artist);

        // The listener is replaced on every bind, so a recycled row's icon acts on the song now
        // shown in it rather than the one shown before.
        holder.related.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.startSongRelated(activity, song.sid,
                        song.title);
                StaticsUtils.recordEvent(activity,
                        "get_related_song",
                        "local_song_list");
            }
        });
        return convertView;
    }

    class ViewHolder {

        @BindView(android.R.id.icon)
        ImageView related;
        @BindView(R.id.img_player_indicator)
        ImageView indicator;
        @BindView(R.id.tv_player_track_title)
        MyCheckedTextView track;
        @BindView(R.id.tv_player_artist)
        TextView artist;
        @BindView(R.id.rlLayout)
        CheckableRelativeLayout layout;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);

            // The indicator's drawable must be an AnimationDrawable, or these casts throw. On
            // uncheck the animation is stopped before the view is hidden.
            layout.setOnCheckedChangeListener(new CheckableRelativeLayout.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CheckableRelativeLayout layout,
                        boolean isChecked) {
                    if (isChecked) {
                        indicator.setVisibility(View.VISIBLE);
                        ((AnimationDrawable) indicator.getDrawable()).start();
                    } else {
                        ((AnimationDrawable) indicator.getDrawable()).stop();
                        indicator.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }
}
