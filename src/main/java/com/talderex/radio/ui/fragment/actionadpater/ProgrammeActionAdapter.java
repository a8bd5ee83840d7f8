/*
 * Fills each row of a selectable programme list: the checkbox shows the state stored for its
 * position and the programme title fills the title view.
 */
package com.talderex.radio.ui.fragment.actionadpater;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import com.talderex.radio.apimodel.SimpleProgramme;

public class ProgrammeActionAdapter extends ActionAdapter<SimpleProgramme> {

    public ProgrammeActionAdapter(Context context, CompoundButton.OnCheckedChangeListener listener) {
        super(context, listener);
    }

    @Override
    public void buildChildView(final int position, final ActionAdapter<SimpleProgramme>.ViewHolder holder) {
        SimpleProgramme item = getItem(position);
        // Keeps row clicks reaching the list instead of the checkbox taking focus.
        holder.checkBox.setFocusable(false);
        holder.checkBox.setChecked(checkedArray.get(position));
        // Unlike the channel and song rows, the channel view's visibility is left as the holder
        // already has it.
        holder.title.setText(item.title);

        // Saves the toggled state under this position and then notifies the listener, so the owner
        // can recount the ticked rows.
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
