/*
 * Feeds a sticky-header list from a list of SimpleSongRelateList groups, laying each group's
 * programmes out as consecutive rows so that row positions run across the groups in order.
 * getCount, getItem, getRelatedSonglist and getHeaderId each walk the groups summing programme
 * sizes, so they agree on which group and which programme a position falls in. Row 0 is drawn as a
 * disabled channel row that shows the first group's related channel with a play/pause button.
 * Every later row shows a song list with its cover, title and collected count. The checked
 * position and the playing flag are shared state, and changing them through the setters redraws
 * the list.
 */
package com.talderex.radio.ui.fragment.singlesong;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.song.RelatedChannel;
import com.talderex.radio.apimodel.song.RelatedSonglists;
import com.talderex.radio.apimodel.song.SimpleSongRelateList;
import com.talderex.radio.ui.ArrayAdapterCompact;
import com.talderex.radio.utils.ImageUtils;
import com.talderex.radio.utils.ServiceUtils;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class SingleSongFragmentAdapter extends ArrayAdapterCompact<SimpleSongRelateList> implements
        StickyListHeadersAdapter {

    /**
     * Flat position of the row that shows the playing indicator; -1, set in the constructor,
     * matches no row because positions start at 0.
     */
    private int checkedItem;
    private boolean isOnline;
    private final LayoutInflater layoutInflater;
    /**
     * Receives taps on the channel row's play button; it may stay null, in which case taps do
     * nothing.
     */
    private OnPlayMhzButtonClickListener onPlayMhzButtonClickListener;
    /**
     * Chooses the pause or play icon on the channel row; it is separate from
     * ServiceUtils.isPlaying(), which drives the song-list indicator.
     */
    private boolean isPlaying = false;

    public interface OnPlayMhzButtonClickListener {
        public void onClick();
    }

    public SingleSongFragmentAdapter(Activity activity) {
        super(activity);
        layoutInflater = LayoutInflater.from(activity);
        checkedItem = -1;
        isOnline = true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each row, which row 0 needs in order to
        // be disabled.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // getItemViewType returns 0 only for position 0, so this disables exactly the channel row
        // and enables every other row.
        return !(0 == position && getItemViewType(position) == 0);
    }

    public void setCheckedItem(int checkedItem) {
        // An unchanged value returns early, which avoids redrawing the whole list.
        if (this.checkedItem == checkedItem)
            return;

        this.checkedItem = checkedItem;

        notifyDataSetChanged();
    }

    public void setIsOnline(boolean isOnline) {
        if (this.isOnline == isOnline)
            return;

        this.isOnline = isOnline;

        notifyDataSetChanged();
    }

    public void setMHzPlayingState(boolean isPlaying) {
        // Unlike the other setters this always redraws, so the play icon is refreshed even when
        // the flag is set to the same value.
        this.isPlaying = isPlaying;
        notifyDataSetChanged();
    }

    public int getCheckedItem() {
        return checkedItem;
    }

    /**
     * The channel row always takes its channel from the first group; with no groups this is null,
     * and getView then leaves the row's title and button as they were.
     */
    public RelatedChannel getRelatedChannel() {
        List<SimpleSongRelateList> songRelateLists = getAllItems();
        if (songRelateLists == null || songRelateLists.isEmpty()) {
            return null;
        } else {
            return songRelateLists.get(0).relatedChannel;
        }
    }

    /**
     * Walks the groups, subtracting each group's programme count until the remaining position
     * fits. With programme counts [3, 2], position 4 becomes 1 after the first group and returns
     * programmes.get(1) of the second group; positions 5 and up return null.
     */
    public RelatedSonglists getRelatedSonglist(int position) {
        for (SimpleSongRelateList songRelateList : getAllItems()) {
            int size = songRelateList.programmes.size();
            if (position < size) {
                return songRelateList.programmes.get(position);
            }
            position -= size;
        }
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first flat row uses the channel layout, and type 1 covers all song-list rows.
        // Separate types make the list recycle a row only into a view of the same layout, so the
        // ViewHolder fields read below are the ones that were filled in.
        if (0 == position) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The channel row still needs a programme at position 0 even though it does not display
        // it; where no programme exists, the recycled view is returned unchanged.
        RelatedSonglists relatedSonglist = getRelatedSonglist(position);
        if (null == relatedSonglist) {
            return convertView;
        }

        ViewHolder vh;
        int viewType = getItemViewType(position);
        // Each layout fills only its own ViewHolder fields, and the holder is stored as the tag so
        // that recycled views skip the lookups.
        if (null == convertView) {
            vh = new ViewHolder();
            if (viewType == 0) {
                convertView = layoutInflater.inflate(R.layout.list_item_single_song_channel, null);
                vh.ivPlay = (ImageView) convertView.findViewById(R.id.ivPlay);
                vh.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            } else {
                convertView = layoutInflater.inflate(R.layout.list_item_single_song_song_list,
                        null);
                vh.cover = (ImageView) convertView.findViewById(R.id.ivSongListCover);
                vh.title = (TextView) convertView.findViewById(android.R.id.text1);
                vh.collectedCount = (TextView) convertView.findViewById(android.R.id.text2);
                vh.indicator = (ImageView) convertView.findViewById(R.id.img_player_indicator);
            }
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        boolean enable = isEnabled(position);
        if (viewType == 0) {
            RelatedChannel channel = getRelatedChannel();
            if (channel != null) {
                vh.tvTitle.setText(channel.getName());
                vh.ivPlay.setImageResource(isPlaying ? R.drawable.ic_mine_play_small_pause :
                        R.drawable.ic_mine_play_small);
                // The click handler reads the listener field at tap time, so a listener set after
                // binding still receives the tap.
                vh.ivPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onPlayMhzButtonClickListener != null) {
                            onPlayMhzButtonClickListener.onClick();
                        }
                    }
                });
            }
        } else {
            ImageUtils.displayImage(relatedSonglist.getCover(), vh.cover, true, false);
            vh.title.setText(relatedSonglist.getTitle());
            // The enabled state is set on every bind so that a recycled view cannot keep an
            // earlier state.
            vh.title.setEnabled(enable);
            vh.collectedCount.setText(getContext().getString(R.string.programme_list_collected_count,
                    relatedSonglist.getCollectedCount()));
            vh.collectedCount.setEnabled(enable);
            // Runs on every bind because a recycled view may still show another row's running
            // indicator.
            updateCheckedItem(position, vh);
        }
        return convertView;
    }

    /**
     * The checked row shows the indicator and runs its frames only while ServiceUtils.isPlaying()
     * reports playback, and stops them otherwise; every other row stops the animation and hides
     * the indicator. The indicator's drawable must be an AnimationDrawable or the cast fails.
     */
    private void updateCheckedItem( int position, ViewHolder vh) {
        if(position == checkedItem) {
            final AnimationDrawable drawable = (AnimationDrawable) vh.indicator.getDrawable();
            vh.indicator.setVisibility(View.VISIBLE);
            boolean _isPlaying = ServiceUtils.isPlaying();

            if(_isPlaying){
                drawable.start();
            } else {
                drawable.stop();
            }
        }else {
            final AnimationDrawable drawable = (AnimationDrawable) vh.indicator.getDrawable();
            drawable.stop();
            vh.indicator.setVisibility(View.GONE);
        }
    }


    @Override
    public View getHeaderView(final int position, View convertView, ViewGroup parent) {
        LinearLayout headerContainer;
        // The header container is kept as the tag so that recycled headers skip the lookup.
        if (null == convertView) {
            convertView = layoutInflater.inflate(R.layout.list_header_item, parent, false);
            headerContainer = (LinearLayout) convertView.findViewById(R.id.llHeader);
            convertView.setTag(headerContainer);
        } else {
            headerContainer = (LinearLayout) convertView.getTag();
        }
        if (null != headerContainer) {
            // The header id is the group index, so one group name labels every row of that group.
            // A null or empty name hides the text and both divider lines, leaving a header with no
            // visible label.
            int headerInex  =  (int) getHeaderId(position);
            String grounpName = getAllItems().get(headerInex).groupName;
            if (grounpName == null || grounpName.isEmpty()) {
                headerContainer.findViewById(android.R.id.text1).setVisibility(View.GONE);
                headerContainer.findViewById(R.id.topLine).setVisibility(View.GONE);
                headerContainer.findViewById(R.id.bottomLine).setVisibility(View.GONE);
            } else {
                TextView headerText = (TextView) headerContainer.findViewById(android.R.id.text1);
                headerText.setText(grounpName);
                headerContainer.findViewById(android.R.id.text1).setVisibility(View.VISIBLE);
                headerContainer.findViewById(R.id.topLine).setVisibility(View.VISIBLE);
                headerContainer.findViewById(R.id.bottomLine).setVisibility(View.VISIBLE);
            }
            // Opaque white, applied on every bind.
            headerContainer.setBackgroundColor(0xFFFFFFFF);
        }
        return convertView;
    }

    public void setHeaderViewBackground(View v, int resId) {
        v.setBackgroundResource(resId);
    }

    @Override
    public SimpleSongRelateList getItem(int position) {
        // Returns the group that holds the position, not the programme; with counts [3, 2],
        // positions 0–2 give the first group and positions 3–4 give the second.
        int count = 0;
        for (SimpleSongRelateList channelResult : getAllItems()) {
            count += channelResult.programmes.size();
            if (position < count) {
                return channelResult;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        // The row count is the total of all groups' programmes; the channel row takes the first of
        // these rather than adding a row of its own.
        int count = 0;
        for (SimpleSongRelateList channelResult : getAllItems()) {
            count += channelResult.programmes.size();
        }
        return count;
    }

    @Override
    public long getHeaderId(int position) {
        List<SimpleSongRelateList> channelResultList = getAllItems();
        int count = 0;
        int size = channelResultList.size();
        for (int i = 0; i < size; i++) {
            count += channelResultList.get(i).programmes.size();
            if (position < count) {
                return i;
            }
        }
        // Positions past the last row fall back to the first group's index.
        return 0;
    }

    public int getGroupId(int position) {
        long id = getHeaderId(position);
        // The bound check returns -1 when there are no groups, because getHeaderId still gives 0
        // in that case.
        if (id < getAllItems().size()) {
            return getAllItems().get((int) id).groupId;
        }
        return -1;
    }

    class ViewHolder {
        private ImageView cover;
        private TextView title;
        private TextView collectedCount;
        private ImageView indicator;
        private ImageView ivPlay;
        private TextView tvTitle;
    }

    public void setOnPlayMhzButtonClickListener(
            OnPlayMhzButtonClickListener onPlayMhzButtonClickListener) {
        this.onPlayMhzButtonClickListener = onPlayMhzButtonClickListener;
    }
}
