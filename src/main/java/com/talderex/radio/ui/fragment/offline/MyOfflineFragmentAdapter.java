/*
 * Legacy ListView adapter for the offline playlist screen. Each row shows a playlist cover or the
 * user daily artwork, a title, an offline progress bar and a play button. The row whose index was
 * given to setPlayFlag gets an animated playing indicator driven by ServiceUtils.isPlaying. Play
 * button taps are reported by position through OnPlayButtonClicked.
 */
package com.talderex.radio.ui.fragment.offline;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talderex.radio.R;
import com.talderex.radio.component.BaseCompatAdapter;
import com.talderex.radio.component.MyOfflineProgressBar;
import com.talderex.radio.utils.ImageUtils;
import com.talderex.radio.utils.ServiceUtils;

import java.util.ArrayList;

@Deprecated
public class MyOfflineFragmentAdapter extends BaseCompatAdapter<MyOfflineFragment.ListItem> {

    private OnPlayButtonClicked onPlayButtonClicked;
    /**
     * Applied to every row's progress bar. Like setPlayFlag, setting it does not redraw, so the
     * change appears on the next getView.
     */
    private boolean isLoading = false;
    /**
     * Index of the playing row, where -1 marks none.
     */
    private int position = -1;

    public MyOfflineFragmentAdapter(Context context, ArrayList<MyOfflineFragment.ListItem> list) {
        super(context, list);
    }

    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    public void setPlayFlag(int position) {
        this.position = position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // Inflates a row and caches its child views only for new rows; recycled rows reuse the
        // ViewHolder stored in the tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_item_my_offline_song_list, null);
            viewHolder = new ViewHolder();
            viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
            viewHolder.ivDate = (ImageView) convertView.findViewById(R.id.ivDate);
            viewHolder.ivPlayIndicator = (ImageView) convertView.findViewById(R.id.img_player_indicator);
            viewHolder.ivPlay = (ImageView) convertView.findViewById(R.id.ivPlay);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            viewHolder.offlineProgressbar = (MyOfflineProgressBar) convertView.findViewById(R.id.offlineProgressbar);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both branches set the indicator and button explicitly, and the non-playing branch stops
        // the animation, because a recycled row may still carry a running one. The casts require
        // the indicator drawable to be an AnimationDrawable.
        if (position == this.position) {
            AnimationDrawable playFlag = (AnimationDrawable) viewHolder.ivPlayIndicator.getDrawable();
            int playState = ServiceUtils.isPlaying() ? View.VISIBLE : View.INVISIBLE;
            if (playState == View.VISIBLE) {
                playFlag.start();
                viewHolder.ivPlay.setImageResource(R.drawable.ic_mine_play_small_pause);
            } else {
                playFlag.stop();
                viewHolder.ivPlay.setImageResource(R.drawable.ic_mine_play_small);
            }
            viewHolder.ivPlayIndicator.setVisibility(View.VISIBLE);
        } else {
            AnimationDrawable playFlag = (AnimationDrawable) viewHolder.ivPlayIndicator.getDrawable();
            playFlag.stop();
            viewHolder.ivPlayIndicator.setVisibility(View.INVISIBLE);
            viewHolder.ivPlay.setImageResource(R.drawable.ic_mine_play_small);
        }
        MyOfflineFragment.ListItem item = getItem(position);
        String url = item.picture;
        // type 0 is the user daily item
        if (item.type == 0) {
            viewHolder.ivDate.setImageBitmap(item.userDailyBitmap);
            viewHolder.ivIcon.setImageResource(R.drawable.bg_user_daily);
        } else {
            // Clears the date bitmap so a recycled user daily row does not keep its date.
            viewHolder.ivDate.setImageBitmap(null);
            if (url != null && !url.isEmpty()) {
                ImageUtils.displayImage(context, url, viewHolder.ivIcon, R.drawable.ic_default_cover);
            } else {
                viewHolder.ivIcon.setImageResource(R.drawable.ic_default_cover);
            }
        }
        // A count of 0 shows the not-offline state; any other count is shown as done with that
        // number.
        if (item.offlineSongCount == 0) {
            viewHolder.offlineProgressbar.setStateUnOffline();
        } else {
            viewHolder.offlineProgressbar.setStateDone(item.offlineSongCount);
        }
        viewHolder.offlineProgressbar.setOfflineing(isLoading);
        viewHolder.tvTitle.setText(item.title);
        // The listener is replaced on every bind so it reports this row's position.
        viewHolder.ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPlayButtonClicked != null) {
                    onPlayButtonClicked.onClicked(position);
                }
            }
        });
        return convertView;
    }

    public void setOnPlayButtonClicked(OnPlayButtonClicked onPlayButtonClicked) {
        this.onPlayButtonClicked = onPlayButtonClicked;
    }

    class ViewHolder {
        ImageView ivIcon, ivDate, ivPlayIndicator, ivPlay;
        TextView tvTitle;
        MyOfflineProgressBar offlineProgressbar;
    }

    public interface OnPlayButtonClicked {
        void onClicked(int position);
    }

}
