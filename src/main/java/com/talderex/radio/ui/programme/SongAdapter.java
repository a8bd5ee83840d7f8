/*
 * Binds Songs.Song items into two-part expandable list rows: a title row and a hidden content row
 * with like, share and delete actions. The title row's layout depends on the song's status: 0 gets
 * the full layout with artist, comment, like icon and playing indicator, while 1 and 2 share a
 * reduced layout, and 2 shows alertMessage in place of the title. getTitleView and getContentView
 * share one viewHolder field, so a newly built content row is filled into whichever holder
 * getTitleView assigned last. Like clicks toggle song.like, send a log through ActionLogManager
 * and redraw the list, and setCheckedItem marks the playing row.
 */
package com.talderex.radio.ui.programme;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import androidx.fragment.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.mediaplayer.ActionLogManager;
import com.talderex.radio.model.ShareData;
import com.talderex.radio.ui.expandablelistview.ExpandableListItemAdapter;
import com.talderex.radio.ui.share.ShareDialogFragment;
import com.talderex.radio.view.CircleProgressBarView;

public class SongAdapter extends ExpandableListItemAdapter<Songs.Song> {
    /**
     * Used for drawables and strings, and cast to FragmentActivity when the share dialog is shown.
     */
    private Context mContext;
    private LayoutInflater layoutInflater;
    private ProgrammeInfoFragment programmeInfoFragment;
    /**
     * Holds the holder of the row bound most recently, not one holder per position; getContentView
     * reads it after getTitleView has set it.
     */
    private ViewHolder viewHolder;
    /**
     * Sent as the song-list id in like and unlike logs.
     */
    private int programmeId;
    /**
     * Passed as the playlist type in like logs; the value 11 also makes the delete action visible.
     */
    private int programmeType;
    /**
     * Position drawn bold with an animated indicator; -1 matches no row because positions start at
     * 0.
     */
    private int checkedItem;

    private ActionLogManager actionLogManager;

    public SongAdapter(Context context, int programmeId,
                       int programmeType,
                       ProgrammeInfoFragment programmeInfoFragment) {
        super(context, R.layout.programme_info_item_expendable,
                R.id.expandablelistitem_card_title,
                R.id.expandablelistitem_card_content);
        mContext = context;
        this.programmeInfoFragment = programmeInfoFragment;
        this.programmeId = programmeId;
        this.programmeType = programmeType;
        layoutInflater = LayoutInflater.from(context);
        // Starts with no row marked as playing.
        checkedItem = -1;
        actionLogManager = ActionLogManager.getInstance();
    }

    @Override
    public View getTitleView(int position, View convertView,
                             ViewGroup parent) {
        // A recycled row is the RelativeLayout wrapper this method returns, so the cast holds for
        // views it produced.
        RelativeLayout rlParent = (RelativeLayout) convertView;
        // The type is song.status, taken from getItemViewType; it picks both the layout to inflate
        // and the binding branch below.
        int type = getItemViewType(position);
        if (rlParent == null) {
            rlParent = new RelativeLayout(mContext);
            View

                    layoutTitle = null;
            // A fresh holder is stored in the shared field so the content view built next for this
            // row writes into it.
            viewHolder = new ViewHolder();
            switch (type) {
                case 0:
                    layoutTitle = layoutInflater.inflate(
                            R.layout.programme_info_item, parent, false);
                    viewHolder.circleProgressBar = (CircleProgressBarView)
                            layoutTitle.findViewById(R.id.circleProgressBar);
                    viewHolder.ivDownloadState = (ImageView)
                            layoutTitle.findViewById(R.id.ivDownloadState);
                    viewHolder.tvSongTitle = (TextView) layoutTitle
                            .findViewById(R.id.tvSongTitle);
                    viewHolder.tvArtist = (TextView) layoutTitle
                            .findViewById(R.id.tvArtist);
                    viewHolder.indicator = (ImageView)
                            layoutTitle.findViewById(R.id.img_player_indicator);

                    viewHolder.tvComment = (TextView) layoutTitle
                            .findViewById(R.id.tvComment);
                    viewHolder.ivMore = (ImageView) layoutTitle
                            .findViewById(R.id.ivMore);
                    setActionViewResId(R.id.ivMore);
                    break;
                case 1:
                case 2:
                    // Types 1 and 2 share a layout without artist, progress, download or indicator
                    // views, so those holder fields stay null and only title, comment and more are
                    // bound for them.
                    layoutTitle = layoutInflater.inflate(
                            R.layout.programme_info_item_put_off,
                            parent, false);
                    viewHolder.tvSongTitle = (TextView) layoutTitle
                            .findViewById(R.id.tvSongTitle);
                    viewHolder.tvComment = (TextView) layoutTitle
                            .findViewById(R.id.tvComment);
                    viewHolder.ivMore = (ImageView) layoutTitle
                            .findViewById(R.id.ivMore);
                    setActionViewResId(R.id.ivMore);
                    break;
            }
            rlParent.addView(layoutTitle);
            // The tag lets a recycled convertView hand back its holder in the else branch.
            rlParent.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rlParent.getTag();
        }
        final Songs.Song song = getItem(position);
        switch (type) {
            case 0:
                viewHolder.tvSongTitle.setText(song.title);
                viewHolder.tvArtist.setText(song.artist);
                // Applies bold text and the animated indicator only when this position equals
                // checkedItem.
                updateView(position,viewHolder);
                viewHolder.ivMore.setVisibility(View.VISIBLE);
                // The comment is shown only when itemInfo exists and its comment is non-empty;
                // otherwise it is hidden so a recycled row does not keep an earlier song's
                // comment.
                if(song.itemInfo != null && song.itemInfo.comment!= null
                        && ! song.itemInfo.comment.isEmpty()) {
                    viewHolder.tvComment.setText(song.itemInfo.comment);
                    viewHolder.tvComment.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tvComment.setVisibility(View.GONE);
                }
                // When liked, adds a red heart after the title; tvRedHeart is updated only if a
                // content view has already filled it.
                updateHeartState(viewHolder, song.like);

                // The progress bar and download state are always hidden by this adapter.
                viewHolder.circleProgressBar.setVisibility(View.GONE);
                viewHolder.ivDownloadState.setVisibility(View.GONE);


                break;
            case 1:
                viewHolder.tvSongTitle.setText(song.title);
                viewHolder.ivMore.setVisibility(View.GONE);
                if(song.itemInfo != null && song.itemInfo.comment!= null
                        && ! song.itemInfo.comment.isEmpty()) {
                    viewHolder.tvComment.setText(song.itemInfo.comment);
                    viewHolder.tvComment.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tvComment.setVisibility(View.GONE);
                }
                break;
            case 2:
                // Status 2 puts the alert message in the title slot instead of the song title.
                viewHolder.tvSongTitle.setText(song.alertMessage);
                viewHolder.ivMore.setVisibility(View.GONE);
                if(song.itemInfo != null && song.itemInfo.comment!= null
                        && ! song.itemInfo.comment.isEmpty()) {
                    viewHolder.tvComment.setText(song.itemInfo.comment);
                    viewHolder.tvComment.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tvComment.setVisibility(View.GONE);
                }

                break;
        }
        return rlParent;
    }

    @Override
    public View getContentView(int position, View convertView,
                               ViewGroup parent) {
        RelativeLayout rlParent = (RelativeLayout) convertView;
        final Songs.Song song = getItem(position);
        if (rlParent == null) {
            rlParent = new RelativeLayout(mContext);
            // The content views are written into the current shared holder, that is the holder of
            // the last title built, and that holder is tagged onto this wrapper.
            View layoutContent = layoutInflater .inflate(
                        R.layout.programme_info_item_hidden, parent, false);
            viewHolder.tvRedHeart = (TextView) layoutContent
                        .findViewById(R.id.tvRedHeart);
            viewHolder.tvShare = (TextView) layoutContent
                        .findViewById(R.id.tvShare);
            viewHolder.tvDelete = (TextView) layoutContent
                        .findViewById(R.id.tvDelete);

            rlParent.addView(layoutContent);
            rlParent.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rlParent.getTag();
        }

        // Listeners are reattached on every bind because each one captures this position's song; a
        // recycled row would otherwise act on an older song.
        viewHolder.tvRedHeart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String songId = song.sid;
                // The id is turned into a string by concatenation, for example programmeId 42
                // becomes "42".
                final String songListId = "" + programmeId ;
                int playListType = programmeType;

                // Only 0 counts as not liked; any other value is treated as liked and becomes 0
                // after the click. For example like 0 sends a like log and sets 1.
                if (song.like == 0) {
                    actionLogManager.sendLikeActionLog(
                            songId, songListId, playListType);
                    song.like = 1;
                } else {
                    actionLogManager.sendUnLikeActionLog(
                            songId, songListId, playListType);
                    song.like = 0;
                }
                // A redraw updates both the heart in the content row and the heart after the
                // title.
                notifyDataSetChanged();
            }
        });

        viewHolder.tvDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Removal is left to the owning fragment, keyed by the song's sid.
                programmeInfoFragment.deleteSharedSong(song.sid);
            }
        });
        viewHolder.tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareSong(song);
            }
            });
        // Delete is offered only when programmeType is 11.
        if (programmeType == 11) {
                viewHolder.tvDelete.setVisibility(View.VISIBLE);
        } else {
                viewHolder.tvDelete.setVisibility(View.GONE);
        }
        updateHeartState(viewHolder, song.like);
        viewHolder.tvShare
                    .setText(mContext
                            .getString(R.string.programme_info_list_hidden_heart_share_this_song));
        return rlParent;
    }

    /**
     * Copies the song's ids, cover URL, artist and title into a ShareData and opens the share
     * dialog with header type 3.
     */
    private void shareSong(Songs.Song song) {
                final ShareData share = new ShareData();
                share.sid = song.sid;
                share.ssid = song.ssid;
                share.trackCoverUrl = song.pictureUrl();
                share.artistName = song.artist;
                share.trackName = song.title;
                int headerType = 3;
                // The context must be a FragmentActivity, or this cast throws ClassCastException.
                ShareDialogFragment.show((FragmentActivity) mContext,
                        headerType, share);
    }

    /**
     * For like 0, shows the plain heart with the add text and clears the title icon. Otherwise it
     * shows the selected heart with the cancel text and puts a red heart at the right end of the
     * title (the third drawable slot).
     */
    private void updateHeartState(ViewHolder viewHolder, int like) {
        if(like == 0) {
            // tvRedHeart is null until a content view has been built for this holder, so it is
            // checked, while tvSongTitle exists in every title layout.
            if (viewHolder.tvRedHeart != null) {
                viewHolder.tvRedHeart.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        mContext.getResources().getDrawable(
                                R.drawable.ic_red_heart), null, null);
                viewHolder.tvRedHeart
                        .setText(mContext.getString(R.string.programme_info_list_hidden_heart_add));
            }
            viewHolder.tvSongTitle.setCompoundDrawablesWithIntrinsicBounds(
                    null, null, null, null);
        } else {

            if (viewHolder.tvRedHeart != null) {
                viewHolder.tvRedHeart
                        .setCompoundDrawablesWithIntrinsicBounds(null, mContext
                                        .getResources().getDrawable(
                                                R.drawable.ic_red_heart_sel),
                                null, null);
                viewHolder.tvRedHeart
                        .setText(mContext
                                .getString(R.string.programme_info_list_hidden_heart_cancel));
            }
            viewHolder.tvSongTitle.setCompoundDrawablesWithIntrinsicBounds(
                    null, null,
                    mContext.getResources().getDrawable(
                            R.drawable.ic_red_heart_red), null);
        }
    }


    /**
     * Carries views from both the title and the content layouts; which fields are non-null depends
     * on the row's status and on whether a content view has been built.
     */
    static class ViewHolder {
        private CircleProgressBarView circleProgressBar;
        private ImageView ivDownloadState;
        private TextView tvSongTitle;
        private TextView tvComment;

        private TextView tvRedHeart, tvShare, tvArtist;
        private ImageView ivMore;
        private ImageView indicator;
        private TextView tvDelete;
    }

    /**
     * Called only for status 0, whose layout is the only one holding the indicator. The cast needs
     * the indicator's drawable to be an AnimationDrawable.
     */
    private void updateView(int position, ViewHolder holder) {
        if(position == checkedItem) {
            holder.tvSongTitle.setTypeface(null,Typeface.BOLD);
            holder.indicator.setVisibility(View.VISIBLE);
            AnimationDrawable drawable = (AnimationDrawable)
                    holder.indicator.getDrawable();
            drawable.start();
        } else {
            holder.tvSongTitle.setTypeface(null,Typeface.NORMAL);
            holder.indicator.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws only when the marked position actually changes.
     */
    public void setCheckedItem(int item) {
        if(checkedItem != item) {
            checkedItem = item;
            notifyDataSetChanged();
        }
    }

    public int getCheckedItem() {
        return checkedItem;
    }

    /**
     * Statuses must lie in 0..2 to fit the three view types declared below.
     */
    @Override
    public int getItemViewType(int position) {
        Songs.Song song = getItem(position);
        return song.status;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

}
