/*
 * Shows a list of user-made song lists, each row with a cover image, a title, a play button and a
 * playing indicator. A single checked position marks the row that is playing: that row shows the
 * indicator and picks its icon from ServiceUtils.isPlaying(). The host sets the checked row with
 * setCheckedItem and can hide every play button with showPlayButton. Taps on a play button go to
 * the registered OnPlayButtonClickListener with the row's position.
 */
package com.talderex.radio.ui.fragment.make;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.ProgrammeCreations;
import com.talderex.radio.component.MyOfflineProgressBar;
import com.talderex.radio.ui.ArrayAdapterCompact;
import com.talderex.radio.utils.ImageUtils;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.ServiceUtils;

public class MakeProgrammeFragmentAdapter extends ArrayAdapterCompact<ProgrammeCreations.ProgrammeCreation> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Position of the row treated as currently playing; -1 (set in the constructor) matches no
     * row, so no indicator shows.
     */
    private int checkedItem;
    /**
     * Read only inside getView, so a change made through showPlayButton is seen only on rows bound
     * after the change.
     */
    private boolean showPlayButton = true;
    /**
     * May stay null; the click handler checks for null before calling it.
     */
    public OnPlayButtonClickListener onPlayButtonClickListener;

    public MakeProgrammeFragmentAdapter(Context context) {
        super(context);
        this.context = context;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.checkedItem = -1;
    }

    /**
     * Triggers no refresh by itself; callers need notifyDataSetChanged or a later rebind for
     * visible rows to update.
     */
    public void showPlayButton(boolean showPlayButton) {
        this.showPlayButton = showPlayButton;
    }

    /**
     * Refreshes only when the value really changes, so calling it again with the current position
     * does no redraw.
     */
    public void setCheckedItem(int checkedItem) {
        if(this.checkedItem != checkedItem) {
            this.checkedItem = checkedItem;
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Uses the view-holder pattern: lookups run once per inflated row, and recycled rows reuse
        // the holder stored in the view tag.
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_my_offline_song_list, null);
            holder = new ViewHolder();
            holder.ivIcon = (ImageView)convertView.findViewById(R.id.ivIcon);
            holder.ivPlay = (ImageView)convertView.findViewById(R.id.ivPlay);
            holder.tvTitle = (TextView)convertView.findViewById(R.id.tvTitle);
            holder.indicator = (ImageView)convertView.findViewById(R.id.img_player_indicator);

            holder.offlineProgressbar = (MyOfflineProgressBar) convertView.findViewById(R.id.offlineProgressbar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        // The offline progress bar is part of the shared row layout but is never used here, so it
        // is hidden on every bind, including recycled rows.
        holder.offlineProgressbar.setVisibility(View.GONE);
        ProgrammeCreations.ProgrammeCreation item = getItem(position);
        String url = item.cover;
        // A null or empty cover URL falls back to the default cover; the explicit set also clears
        // an image left over from a recycled row.
        if(null != url && !url.isEmpty())
            ImageUtils.displayImage(context, url, holder.ivIcon, R.drawable.ic_default_cover);
        else
            holder.ivIcon.setImageResource(R.drawable.ic_default_cover);
        holder.tvTitle.setText(item.title);

        LogUtils.d("make getView()-------------:", "position:" + position + " checkedItem:" + checkedItem);
        // Example: with checkedItem 2 and the player running, row 2 starts the indicator animation
        // and shows the pause icon, and every other row stops its animation and shows the play
        // icon. The indicator view's drawable must be an AnimationDrawable, or the cast fails.
        if(position == checkedItem) {
            AnimationDrawable animDrawable = (AnimationDrawable)holder.indicator.getDrawable();
            if(ServiceUtils.isPlaying()) {
                animDrawable.start();
                holder.ivPlay.setImageResource(R.drawable.ic_mine_play_small_pause);
            } else {
                animDrawable.stop();
                holder.ivPlay.setImageResource(R.drawable.ic_mine_play_small);
            }
            holder.indicator.setVisibility(View.VISIBLE);
        } else {
            AnimationDrawable animDrawable = (AnimationDrawable)holder.indicator.getDrawable();
            animDrawable.stop();
            holder.indicator.setVisibility(View.GONE);
            holder.ivPlay.setImageResource(R.drawable.ic_mine_play_small);
        }

        holder.ivPlay.setVisibility(showPlayButton ? View.VISIBLE : View.GONE);
        // A new listener is set on each bind so a recycled row reports its current position, not
        // the one it was first built for.
        holder.ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPlayButtonClickListener != null) {
                    onPlayButtonClickListener.onPlayButtonClick(position);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView ivIcon;
        TextView tvTitle;
        ImageView indicator;
        MyOfflineProgressBar offlineProgressbar;
        ImageView ivPlay;
    }

    public void setOnPlayButtonClickListener(OnPlayButtonClickListener onPlayButtonClickListener) {
        this.onPlayButtonClickListener = onPlayButtonClickListener;
    }

    public interface OnPlayButtonClickListener {
        void onPlayButtonClick(int position);
    }

}
