/*
 * Builds the rows of an expandable list of offline songs for one programme, choosing a row layout
 * from each song's status and showing its download state, playing indicator, comment and like
 * mark. Each row has a title view from getTitleView and a hidden content view from getContentView
 * with like and share buttons. Both methods keep their widgets in the shared viewHolder field, and
 * each wrapper RelativeLayout carries that holder as its tag so recycled rows can find their
 * widgets again. Tapping like sends an action log, flips the song's like flag, writes it to the
 * DownloaderManager copy of the programme's songs and refreshes the list.
 */
package com.talderex.radio.ui.fragment.offline;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import androidx.fragment.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.manager.DownloaderManager;
import com.talderex.radio.mediaplayer.ActionLogManager;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.model.ShareData;
import com.talderex.radio.ui.expandablelistview.ExpandableListItemAdapter;
import com.talderex.radio.ui.share.ShareDialogFragment;
import com.talderex.radio.view.CircleProgressBarView;

import java.util.List;

public class OfflineSongAdapter extends ExpandableListItemAdapter<OfflineSong> {

    /**
     * Not read anywhere in this class.
     */
    private static final String TAG = "OfflineSongAdapter";
    private LayoutInflater layoutInflater;
    /**
     * Holder for the row being built; getTitleView and getContentView both overwrite it, so it is
     * only meaningful during a single getView-style call.
     */
    private ViewHolder viewHolder;

    /**
     * Title colours: enabled for finished downloads, disabled for all other states (see
     * updateView).
     */
    private int enableTextColor,disableTextColor;
    /**
     * Position whose playing indicator is animated; -1 matches no position, so no row is marked.
     */
    private int checkedItem;
    private ActionLogManager actionLogManager;
    private Context mContext;

    /**
     * Sent with like and unlike logs and used to look up the programme's cached songs; the
     * one-argument constructor sets -1.
     */
    private int programmeId;
    private int programmeType;

    public OfflineSongAdapter(Context context) {
        super(context, R.layout.programme_info_item_expendable, R.id.expandablelistitem_card_title, R.id.expandablelistitem_card_content);
        // Default programme id -1 and type 2 for callers that have no programme.
        ini(context,-1,2);
    }

    public  OfflineSongAdapter(Context context, int programmeId, int programmeType){
        super(context, R.layout.programme_info_item_expendable, R.id.expandablelistitem_card_title, R.id.expandablelistitem_card_content);
        ini(context, programmeId, programmeType);
    }


    private void ini(Context context, int programmeId, int programmeType) {

        mContext = context;
        this.programmeId = programmeId;
        this.programmeType = programmeType;
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        disableTextColor = context.getResources().getColor(R.color.disable_text_color);
        enableTextColor = context.getResources().getColor(R.color.primary_text_color);
        // Start with nothing checked.
        checkedItem = -1;
        actionLogManager = ActionLogManager.getInstance();
    }


    /**
     * Redraws the list only when the checked position actually changes, so repeated calls with the
     * same value cost nothing.
     */
    public void setCheckedItem(int checkedItem) {
        if (this.checkedItem != checkedItem) {
            this.checkedItem = checkedItem;
            notifyDataSetChanged();
        }
    }

    public int getCheckedItem() {
        return checkedItem;
    }


    @Override
    public View getTitleView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        View layout = null;
        // Recycled views are the RelativeLayout wrappers created below, so the cast holds for
        // views this adapter returned.
        RelativeLayout rlParent = (RelativeLayout) rowView;
        // The type is song.status (see getItemViewType), which picks both the layout to inflate
        // and the binding branch below.
        int type = getItemViewType(position);

        if (rlParent == null) {
            rlParent = new RelativeLayout(mContext);

            viewHolder = new ViewHolder();

            switch (type) {
                case 0:
                    // normal row
                    layout = layoutInflater.inflate(R.layout.programme_info_item, parent, false);

                    viewHolder.circleProgressBar = (CircleProgressBarView) layout.findViewById(R.id.circleProgressBar);
                    viewHolder.ivDownloadState = (ImageView) layout.findViewById(R.id.ivDownloadState);
                    viewHolder.tvSongTitle = (TextView) layout.findViewById(R.id.tvSongTitle);
                    viewHolder.tvArtist = (TextView) layout.findViewById(R.id.tvArtist);
                    viewHolder.indicator = (ImageView) layout.findViewById(R.id.img_player_indicator);
                    viewHolder.tvComment = (TextView) layout.findViewById(R.id.tvComment);
                    viewHolder.ivMore = (ImageView) layout.findViewById(R.id.ivMore);
                    // Registers the more icon as the view that expands the hidden content.
                    setActionViewResId(R.id.ivMore);

                    break;

                case 1:
                // Statuses 1 and 2 share the simpler layout with no artist, progress, state icon
                // or indicator, so those holder fields stay null for such rows.
                case 2:
                    layout = layoutInflater.inflate(R.layout.programme_info_item_put_off, parent, false);
                    viewHolder.tvSongTitle = (TextView) layout.findViewById(R.id.tvSongTitle);
                    viewHolder.ivMore = (ImageView) layout.findViewById(R.id.ivMore);
                    viewHolder.tvComment = (TextView) layout.findViewById(R.id.tvComment);
                    setActionViewResId(R.id.ivMore);
                    break;

            }

            rlParent.addView(layout);
            // Storing the holder as the tag lets the else branch recover the widgets when the list
            // recycles this row.
            rlParent.setTag(viewHolder);

        } else {
            viewHolder = (OfflineSongAdapter.ViewHolder) rlParent.getTag();
        }

        OfflineSong song = getItem(position);
        if (song != null) {
            switch (type) {
                case 0:
                    viewHolder.tvSongTitle.setText(song.title);
                    viewHolder.tvArtist.setText(song.artist);

                    int state = song.state;
                    if (state == 1) {// wait
                        viewHolder.circleProgressBar.setVisibility(View.INVISIBLE);
                        viewHolder.ivDownloadState.setVisibility(View.VISIBLE);

                        viewHolder.ivDownloadState.setImageResource(R.drawable.ic_download_waiting);

                    } else if (state == 5) {//down fail

                       viewHolder.circleProgressBar.setVisibility(View.INVISIBLE);
                       viewHolder.ivDownloadState.setVisibility(View.VISIBLE);

                       viewHolder.ivDownloadState.setImageResource(R.drawable.ic_download_fail);
                   } else if (state == 3) {// continue
                        viewHolder.circleProgressBar.setVisibility(View.VISIBLE);
                        viewHolder.ivDownloadState.setVisibility(View.VISIBLE);


                        // The progress ring uses the total size as its full span and the
                        // downloaded size as the passed amount, e.g. 4,000 of 10,000 bytes draws
                        // 40%.
                        viewHolder.circleProgressBar.setIntervalTime(song.totalSize);
                        viewHolder.circleProgressBar.setPassedTime(song.downloadSize, true);
                        viewHolder.ivDownloadState.setImageResource(R.drawable.ic_download_resume);
                       // Nothing downloaded yet: hide the ring and show the waiting icon instead
                       // of resume.
                       if(song.downloadSize == 0){
                           viewHolder.circleProgressBar.setVisibility(View.INVISIBLE);
                           viewHolder.ivDownloadState.setImageResource(R.drawable.ic_download_waiting);



                       }

                   } else if (state == 2) {//pause
                        viewHolder.circleProgressBar.setVisibility(View.VISIBLE);
                        viewHolder.ivDownloadState.setVisibility(View.VISIBLE);

                        viewHolder.circleProgressBar.setIntervalTime(song.totalSize);
                        viewHolder.circleProgressBar.setPassedTime(song.downloadSize, true);
                        viewHolder.ivDownloadState.setImageResource(R.drawable.ic_download_pause_ing);
                    }
                    // State 4 counts as complete; updateView then shows the done icon and the
                    // enabled title colour, overriding any icon set above.
                    updateView(position, viewHolder, state == 4);

                    viewHolder.ivMore.setVisibility(View.VISIBLE);

                    // The comment line appears only for a non-empty comment; otherwise it is GONE
                    // so it takes no space.
                    if (song.itemInfo != null && song.itemInfo.comment != null && !song.itemInfo.comment.isEmpty()) {
                        viewHolder.tvComment.setText(song.itemInfo.comment);
                        viewHolder.tvComment.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.tvComment.setVisibility(View.GONE);
                    }
                    // On title rows tvRedHeart may be null, and updateHeartState then only sets
                    // the heart mark beside the title.
                    updateHeartState(viewHolder, song.like);

                    break;
                case 1:
                    viewHolder.tvSongTitle.setText(song.title);
                    viewHolder.ivMore.setVisibility(View.GONE);

                    if (song.itemInfo != null && song.itemInfo.comment != null && !song.itemInfo.comment.isEmpty()) {
                        viewHolder.tvComment.setText(song.itemInfo.comment);
                        viewHolder.tvComment.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.tvComment.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    // Status 2 rows show the song's alert message instead of its title, or an
                    // empty string when there is none.
                    viewHolder.tvSongTitle.setText(song.alertMessage == null ? "" : song.alertMessage);
                    viewHolder.ivMore.setVisibility(View.GONE);

                    if (song.itemInfo != null && song.itemInfo.comment != null && !song.itemInfo.comment.isEmpty()) {
                        viewHolder.tvComment.setText(song.itemInfo.comment);
                        viewHolder.tvComment.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.tvComment.setVisibility(View.GONE);
                    }
                    break;

            }
        }

        return rlParent;
    }

    @Override
    public View getContentView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        RelativeLayout rlParent = (RelativeLayout) rowView;

        // OfflineSong is assigned to Songs.Song here; the final local is captured by the click
        // listeners below.
        final Songs.Song song = getItem(position);
        if (rlParent == null) {
            rlParent = new RelativeLayout(mContext);
            final View layoutContent = layoutInflater.inflate(R.layout.programme_info_item_hidden, parent, false);
            // New content views put their buttons into whichever holder the field currently points
            // to rather than a fresh one.
            viewHolder.tvRedHeart = (TextView) layoutContent.findViewById(R.id.tvRedHeart);
            viewHolder.tvShare = (TextView) layoutContent.findViewById(R.id.tvShare);

            rlParent.addView(layoutContent);
            rlParent.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) rlParent.getTag();
        }

        // Listeners are rebound on every call because a recycled content view may now belong to a
        // different song.
        viewHolder.tvRedHeart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sid = song.sid;
                String programmeId = OfflineSongAdapter.this.programmeId + "";
                int programmeType = OfflineSongAdapter.this.programmeType;

                // Like value 0 means not liked; any other value is treated as liked and is reset
                // to 0.
                if (song.like == 0) {
                    actionLogManager.sendLikeActionLog(sid, programmeId, programmeType);
                    song.like = 1;

                } else {
                    actionLogManager.sendUnLikeActionLog(sid, programmeId, programmeType);
                    song.like = 0;
                }
                // Keeps the downloader's stored copy in step so the like survives outside this
                // adapter's list.
                updateRedHeartCache(sid, song.like);
                // Redraws so both the heart button and the title mark reflect the new value.
                notifyDataSetChanged();
            }
        });
        viewHolder.tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareSong(song);
            }
        });
        updateHeartState(viewHolder, song.like);
        // Share label is reset on each bind.
        viewHolder.tvShare.setText(mContext.getString(R.string.programme_info_list_hidden_heart_share_this_song));

        return rlParent;
    }

    private void shareSong(Songs.Song song){
        ShareData shareData = new ShareData();
        shareData.sid = song.sid;
        shareData.ssid = song.ssid;
        shareData.trackCoverUrl = song.pictureUrl();
        shareData.artistName = song.artist;
        shareData.trackName = song.title;
        // header type of a single song share
        ShareDialogFragment.show((FragmentActivity) mContext, 3, shareData);
    }
    /**
     * 0 shows the plain heart and "add" text with no mark on the title; any other value shows the
     * selected heart, the "cancel" text and a red heart at the right of the title.
     */
    private void updateHeartState(ViewHolder vh, int isLiked) {
        if (isLiked == 0) {
            if (vh.tvRedHeart != null) {
                Drawable dLike = mContext.getResources().getDrawable(R.drawable.ic_red_heart);
                vh.tvRedHeart.setCompoundDrawablesWithIntrinsicBounds(null, dLike, null, null);
                vh.tvRedHeart.setText(mContext.getString(R.string.programme_info_list_hidden_heart_add));
            }
            // tvSongTitle is not null-checked, so the holder must already have a title view.
            vh.tvSongTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        } else {
            if (vh.tvRedHeart != null) {
                Drawable dLike = mContext.getResources().getDrawable(R.drawable.ic_red_heart_sel);
                vh.tvRedHeart.setCompoundDrawablesWithIntrinsicBounds(null, dLike, null, null);
                vh.tvRedHeart.setText(mContext.getString(R.string.programme_info_list_hidden_heart_cancel));
            }
            Drawable dLike = mContext.getResources().getDrawable(R.drawable.ic_red_heart_red);
            vh.tvSongTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, dLike, null);
        }
    }

    /**
     * Looks up the song by sid in the programme's cached list and saves the new like value. If the
     * list is null or no song matches, nothing is written; only the first match is updated.
     */
    private void updateRedHeartCache(String sid,int like) {
        DownloaderManager downloadManager = FMApp.getFMApp().getDownloaderManager();
        List<OfflineSong> offlineSongs = downloadManager.getProgrammeSongs(programmeId);
        OfflineSong offlineSong = null;

        if(offlineSongs != null){
            for(int i=0,size=offlineSongs.size();i<size;i++){
                if(sid.equals(offlineSongs.get(i).sid)){
                    offlineSong = offlineSongs.get(i);
                    break;
                }
            }
        }

        if(offlineSong != null){
            offlineSong.like = like;
            downloadManager.updateSong(offlineSong, programmeId);
        }
    }

    /*update check animation and download progress icon*/
    private void updateView(int position, ViewHolder viewHolder, boolean isComplete) {
        // The indicator drawable is cast to AnimationDrawable and started only for the checked
        // row; other rows hide it.
        if (position == checkedItem) {
            viewHolder.indicator.setVisibility(View.VISIBLE);
            AnimationDrawable animationDrawable = (AnimationDrawable) viewHolder.indicator.getDrawable();
            animationDrawable.start();
        } else {
            viewHolder.indicator.setVisibility(View.GONE);
        }
        if (isComplete) {
            viewHolder.circleProgressBar.setVisibility(View.GONE);
            viewHolder.ivDownloadState.setVisibility(View.VISIBLE);

            viewHolder.ivDownloadState.setImageResource(R.drawable.ic_download_done);
            viewHolder.tvSongTitle.setTextColor(enableTextColor);
        } else {
            viewHolder.tvSongTitle.setTextColor(disableTextColor);
        }
    }

    /*get view type, the number of different kinds of views*/
    @Override
    public int getItemViewType(int position) {
        Songs.Song song = getItem(position);
        // Status doubles as the view type, so it must stay between 0 and getViewTypeCount() - 1
        // for the list's view recycling.
        return song.status;
    }

    @Override
    public int getViewTypeCount() {
        // Three layouts: status 0, 1 and 2.
        return 3;
    }

    /**
     * Holds widgets from both the title and content layouts; fields not present in a row's layout
     * stay null.
     */
    class ViewHolder {
        private CircleProgressBarView circleProgressBar;
        private ImageView ivDownloadState;
        private TextView tvSongTitle;

        private ImageView indicator;
        private ImageView ivMore;
        private TextView tvComment;

        private TextView tvArtist;
        private TextView tvRedHeart;
        private TextView tvShare;
    }

}
