/*
 * Fills multi-select rows for offline songs with the song title, and forwards each checkbox click
 * to the shared checked array and to the optional listener.
 */
package com.talderex.radio.ui.fragment.actionadpater;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.model.OfflineSong;

public class OfflineSongActionAdapter
        extends ActionAdapter<OfflineSong> {

    public OfflineSongActionAdapter(Context context,
                                    CompoundButton.OnCheckedChangeListener listener) {
        super(context, listener);
    }

    @Override
    public void buildChildView(final int position, final ViewHolder holder) {
        // The OfflineSong from getItem is held as its Songs.Song type, since only the title is
        // read.
        Songs.Song item = getItem(position);
        holder.checkBox.setFocusable(false);
        holder.checkBox.setChecked(checkedArray.get(position));
        holder.title.setText(item.title);
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // By the time onClick runs the checkbox has toggled, so isChecked is the state the
                // user just chose; it is stored under this row's position.
                boolean isChecked = holder.checkBox.isChecked();
                checkedArray.put(position, isChecked);
                if (listener != null)
                    listener.onCheckedChanged(holder.checkBox, isChecked);
            }
        });
    }
}
