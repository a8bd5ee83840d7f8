/*
 * Lists songs with a checkbox, title and artist, and tracks the selection by song sid in
 * selectedSids. updateSelectedItem toggles one sid, selectedAll fills the list with each real
 * item's sid, and cancelSelectAll clears it. Each change calls notifyDataSetChanged, so convert
 * redraws the checkboxes from the list. getRealCount leaves header and footer rows out of the
 * counts.
 */
package com.talderex.radio.newview.view.adapter;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calrolix.ironcard.utils.StringUtils;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.Songs;

import java.util.ArrayList;
import java.util.List;

public class ImportSongListAdapter extends BaseQuickAdapter<Songs.Song, BaseViewHolder> {

    /**
     * Holds sids rather than positions, so the selection follows the same songs if the list order
     * changes. getSelectedSids returns this list itself.
     */
    private List<String> selectedSids = new ArrayList<>();

    public ImportSongListAdapter(List<Songs.Song> beList) {
        super(R.layout.item_import_song, beList);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    protected void convert(BaseViewHolder holder, Songs.Song song) {
        String sid = song.sid;
        // For a song with no sid the checkbox follows whatever the stored selection holds for it.
        if (!TextUtils.isEmpty(sid)) {
            if (selectedSids.contains(sid)) {
                holder.setChecked(R.id.cb_checkbox, true);
            } else {
                holder.setChecked(R.id.cb_checkbox, false);
            }
        } else {
            holder.setChecked(R.id.cb_checkbox, selectedSids.contains(sid));
        }
        holder.setText(R.id.tv_title, StringUtils.getString(song.title));
        holder.setText(R.id.tv_singer, StringUtils.getString(song.artist));
    }

    public void updateSelectedItem(int position) {
        Songs.Song song = getItem(position);
        if (song == null) {
            return;
        }
        String sid = song.sid;
        // Songs with no sid cannot be toggled, so tapping them leaves the selection unchanged.
        if (TextUtils.isEmpty(sid)) {
            return;
        }
        if (selectedSids.contains(sid)) {
            selectedSids.remove(sid);
        } else {
            selectedSids.add(sid);
        }
        notifyDataSetChanged();
    }

    public void selectedAll() {
        selectedSids.clear();
        // The loop runs over real items only. A null item ends the method at once, so items after
        // it are not added.
        for (int i = 0; i < getRealCount(); i++) {
            Songs.Song song = getItem(i);
            if (song == null) {
                return;
            }
            String sid = song.sid;
            selectedSids.add(sid);
        }
        notifyDataSetChanged();
    }

    public void cancelSelectAll() {
        selectedSids.clear();
        notifyDataSetChanged();
    }

    public boolean isSelectedAll() {
        // True when the number of stored sids equals the real item count, for example 12 selected
        // of 12 songs.
        return selectedSids.size() == getRealCount();
    }

    public int getRealCount() {
        // getItemCount includes header and footer rows, and subtracting them leaves the song
        // count; 14 rows with one header and one footer give 12.
        return getItemCount() - getFooterLayoutCount() - getHeaderLayoutCount();
    }

    public List<String> getSelectedSids() {
        return selectedSids;
    }
}
