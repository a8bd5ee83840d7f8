/*
 * Binds banned songs to swipe-to-delete rows: a cover, title, artist and an optional comment, with
 * the play-state, heart and more icons hidden. Tapping a row's body opens the single-song screen
 * for that song. Tapping the swipe menu's delete text closes the menu and hands the song's sid to
 * an ItemDelListener. The adapter itself removes nothing: the listener removes the item from the
 * data and then calls delAfter to redraw.
 */
package com.talderex.radio.ui.fragment.bansongs;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.ui.ArrayAdapterCompact;
import com.talderex.radio.utils.ImageUtils;
import com.talderex.radio.utils.UIUtils;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

public class MyBanSongsAdapter extends ArrayAdapterCompact<Songs.Song> {


    private Context context;
    private ItemDelListener itemDelListener;
    private LayoutInflater inflater;

    /**
     * The context is later cast to Activity to open the song screen, so it must be an Activity.
     */
    public MyBanSongsAdapter(Context context) {
        super(context);
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_ban_song, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.rlDownloadIndicator = (RelativeLayout)convertView.findViewById(R.id.rlDownloadIndicator);
            viewHolder.llBodyView = (LinearLayout)convertView.findViewById(R.id.ll_body_view);
            viewHolder.ivCover = (ImageView)convertView.findViewById(R.id.ivCover);
            viewHolder.tvSongTitle = (TextView)convertView.findViewById(R.id.tvSongTitle);
            viewHolder.tvArtist = (TextView)convertView.findViewById(R.id.tvArtist);
            viewHolder.indicator = (ImageView)convertView.findViewById(R.id.giv_state);
            viewHolder.ivRedHeartLogo = (ImageView)convertView.findViewById(R.id.ivRedHeartLogo);
            viewHolder.tvComment = (TextView)convertView.findViewById(R.id.tvComment);
            viewHolder.ivMore = (ImageView)convertView.findViewById(R.id.ivMore);
            viewHolder.tvDel = (TextView)convertView.findViewById(R.id.tv_del);
            viewHolder.swipeMenu = (SwipeMenuLayout)convertView.findViewById(R.id.swipe_menu);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Rows are recycled, so every field below is set again on each bind, including the hidden
        // states, so that nothing from the song shown earlier stays visible.
        final Songs.Song song = getItem(position);
        String imageUrl = song.pictureUrl();
        // A missing or empty picture URL shows the default cover, which also replaces a cover left
        // over from a recycled row.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            ImageUtils.displayImage(context, imageUrl, viewHolder.ivCover, R.drawable.ic_default_cover);
        } else {
            viewHolder.ivCover.setImageResource(R.drawable.ic_default_cover);
        }
        viewHolder.tvSongTitle.setText(song.title);
        viewHolder.tvArtist.setText(song.artist);

        // The comment shows only when itemInfo exists and its comment is non-empty. Otherwise it
        // is hidden, so the row collapses that line.
        if (song.itemInfo != null && song.itemInfo.comment != null && !song.itemInfo.comment.isEmpty()) {
            viewHolder.tvComment.setText(song.itemInfo.comment);
            viewHolder.tvComment.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvComment.setVisibility(View.GONE);
        }

        viewHolder.rlDownloadIndicator.setVisibility(View.GONE);
        viewHolder.indicator.setVisibility(View.INVISIBLE);
        viewHolder.ivRedHeartLogo.setVisibility(View.INVISIBLE);
        viewHolder.ivMore.setVisibility(View.INVISIBLE);

        // The listener needs a final reference to this row's holder so it can close that row's
        // swipe menu.
        final ViewHolder finalViewHolder = viewHolder;
        viewHolder.tvDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener the tap does nothing, and the swipe menu stays open.
                if(itemDelListener == null) {
                    return;
                }
                finalViewHolder.swipeMenu.smoothClose();
                // The sid is captured when the row is bound. When the row is recycled, a new
                // listener replaces this one, so the sid always matches the song currently shown.
                itemDelListener.delItem(song.sid);

            }
        });

        viewHolder.llBodyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the single-song screen with the song's sid and ssid and the code 2.
                UIUtils.startSingleSongActivity((Activity)context, song.sid, song.ssid, 2);
            }
        });

        return convertView;
    }

    /**
     * Called once the data has been changed from outside, so the list redraws without the removed
     * row.
     */
    public void delAfter() {
        notifyDataSetChanged();
    }


    class ViewHolder {
        private SwipeMenuLayout swipeMenu;
        private TextView tvDel;
        private RelativeLayout rlDownloadIndicator;
        private LinearLayout llBodyView;
        private ImageView ivCover;
        private TextView tvSongTitle;
        private TextView tvArtist;
        private ImageView indicator;
        private ImageView ivRedHeartLogo;
        private TextView tvComment;
        private ImageView ivMore;
    }

    public void setItemDelListener(ItemDelListener itemDelListener) {
        this.itemDelListener = itemDelListener;
    }

    public interface ItemDelListener {
        void delItem(String sid);
    }


}
