/*
 * Fills each row of a selectable channel list: the checkbox shows the stored state for its
 * position, the channel view is made visible and the channel name becomes the title.
 */
package com.talderex.radio.ui.fragment.actionadpater;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import com.talderex.radio.apimodel.Channels;

public class ChannelActionAdapter extends ActionAdapter<Channels.Channel> {

    public ChannelActionAdapter(Context context, CompoundButton.OnCheckedChangeListener listener) {
        super(context, listener);
    }

    @Override
    public void buildChildView(final int position, final ActionAdapter<Channels.Channel>.ViewHolder holder) {
        Channels.Channel item = getItem(position);
        // Not focusable, so the checkbox does not take focus from the row and row clicks still
        // reach the list.
        holder.checkBox.setFocusable(false);
        holder.checkBox.setChecked(checkedArray.get(position));
        holder.channel.setVisibility(View.VISIBLE);
        holder.title.setText(item.name);

        // Reads the state after the click has toggled it, stores it under this position, then
        // tells the constructor's listener, if one was given.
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
