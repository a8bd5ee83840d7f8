/*
 * Fills each row of a selectable song list: the checkbox shows the state stored for its position,
 * the channel view is shown and the song title fills the title view.
 */
package com.talderex.radio.ui.fragment.actionadpater;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import com.talderex.radio.apimodel.Songs;

public class SongActionAdapter extends ActionAdapter<Songs.Song> {

    public SongActionAdapter(Context context, CompoundButton.OnCheckedChangeListener listener) {
        super(context, listener);
    }

    @Override
    public void buildChildView(final int position, final ActionAdapter<Songs.Song>.ViewHolder holder) {
        Songs.Song item = getItem(position);
        // Keeps row clicks reaching the list instead of the checkbox.
        holder.checkBox.setFocusable(false);
        holder.checkBox.setChecked(checkedArray.get(position));
        holder.channel.setVisibility(View.VISIBLE);
        holder.title.setText(item.title);

        // The state is read after the click has toggled it, stored under this position, and then
        // passed to the listener if one exists.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = holder.checkBox.isChecked();
                checkedArray.put(position, isChecked);
                if (listener != null) {
                    listener.onCheckedChanged(holder.checkBox, isChecked);
                }
            }
        });
    }
}
