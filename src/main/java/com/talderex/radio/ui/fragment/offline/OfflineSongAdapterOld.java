/*
 * Renders offline songs in one of three row layouts chosen by each song's status, with download
 * state and an animated playing indicator on the downloadable layout. getItemViewType returns the
 * status, so getView inflates a layout and caches a ViewHolder per type, then fills only the
 * fields that type has. Only type 0 rows hold artist, progress and indicator views. setCheckedItem
 * records which position shows the indicator and redraws the list only when that position changes.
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
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.ui.ArrayAdapterCompact;
import com.talderex.radio.utils.MiscUtils;

public class OfflineSongAdapterOld extends ArrayAdapterCompact<OfflineSong> {

    private static final String TAG = "OfflineSongAdapter";

    final private LayoutInflater layoutInflater;
    /**
     * Both colours are resolved once here: the primary colour for finished downloads and the
     * disabled colour for every other state.
     */
    final private int disableTextColor;
    final private int enableTextColor;
    /**
     * -1 means no row shows the playing indicator.
     */
    private int checkedItem;

    public OfflineSongAdapterOld(Context context) {
        super(context);
        layoutInflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        disableTextColor = context.getResources().getColor(R.color.disable_text_color);
        enableTextColor = context.getResources().getColor(R.color.primary_text_color);
        checkedItem = -1;
    }

    public void setCheckedItem(int checkedItem) {
        // Setting the same position again skips notifyDataSetChanged and so avoids a redraw.
        if (this.checkedItem != checkedItem) {
            this.checkedItem = checkedItem;
            notifyDataSetChanged();
        }
    }

    public int getCheckedItem() {
        return checkedItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // view type: 0 offline song, 1 normal song, 2 song taken off the shelf
        int type = getItemViewType(position);
        // A new row inflates the layout for its type, and a recycled row reuses the holder stored
        // in its tag. This relies on the list passing back only views of the same type.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            switch (type) {
                case 0: {
                    convertView = layoutInflater.inflate(R.layout.offline_song_item,
                            parent, false);
                    viewHolder.progress = (TextView) convertView.findViewById(R.id.progress);
                    viewHolder.title = (TextView) convertView.findViewById(android.R.id.title);
                    viewHolder.artist = (TextView) convertView.findViewById(android.R.id.text2);
                    viewHolder.indicator = (ImageView) convertView.findViewById(
                            R.id.img_player_indicator);
                }
                break;
                case 1: {
                    convertView = layoutInflater.inflate(R.layout.programme_info_item_put_off,
                            parent, false);
                    viewHolder.title = (TextView) convertView.findViewById(android.R.id.title);
                }
                break;
                case 2: {
                    convertView = layoutInflater.inflate(R.layout.programme_info_item_put_off,
                            parent, false);
                    viewHolder.title = (TextView) convertView.findViewById(android.R.id.title);
                }
                break;
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        OfflineSong song = getItem(position);
        // A null item leaves the row's recycled content unchanged.
        if (song != null) {
            switch (type) {
                case 1: {
                    viewHolder.title.setText(song.title);
                }
                break;
                case 2: {

                    viewHolder.title.setText("内容下架");
                }
                break;
                case 0: {
                    // Rows are numbered from 1, so position 0 shows "1 " followed by the title.
                    viewHolder.title.setText((position + 1) + " " + song.title);
                    viewHolder.artist.setText(song.artist);
                    int status = song.state;
                    // States 1, 5 and 3 show the idle, failed and paused texts, and state 2 shows
                    // the progress computed from the downloaded and total sizes. Any other state
                    // leaves the text as it was.
                    if (status == 1) {
                        viewHolder.progress.setText(R.string.download_state_idle);
                    } else if (status == 5) {
                        viewHolder.progress.setText(R.string.download_state_failed);
                    } else if (status == 3) {
                        viewHolder.progress.setText(R.string.download_state_paused);
                    } else if (status == 2) {
                        String progress = MiscUtils.getProgress(song.downloadSize,
                                song.totalSize);
                        viewHolder.progress.setText(progress);
                    }
                    // state 4 means the download is finished
                    boolean enable = status == 4;
                    updateView(position, viewHolder, enable);
                }
                break;
            }
        }
        return convertView;
    }

    private void updateView(int position, ViewHolder viewHolder, boolean enable) {
        // Only the row at checkedItem shows and animates the indicator; every other row hides it.
        if (position == checkedItem) {
            viewHolder.indicator.setVisibility(View.VISIBLE);
            // The indicator image's drawable must be an AnimationDrawable for this cast and start
            // to work.
            AnimationDrawable animationDrawable =
                    (AnimationDrawable) viewHolder.indicator.getDrawable();
            animationDrawable.start();
        } else {
            viewHolder.indicator.setVisibility(View.GONE);
        }
        // Finished rows hide the progress text and use the primary colour; unfinished rows show
        // the progress and use the disabled colour.
        if (enable) {
            viewHolder.progress.setVisibility(View.GONE);
            viewHolder.title.setTextColor(enableTextColor);
        } else {
            viewHolder.progress.setVisibility(View.VISIBLE);
            viewHolder.title.setTextColor(disableTextColor);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The item is read through Songs.Song, and its status becomes the view type, so status
        // must lie between 0 and 2 to fit the count of 3.
        return ((Songs.Song) getItem(position)).status;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    class ViewHolder {
        private ImageView indicator;
        private TextView title;
        private TextView artist;
        private TextView progress;
    }

    /**
     * One holder field is shared by every getView call and overwritten each time, so it holds only
     * the row being bound.
     */
    private ViewHolder viewHolder;

}
