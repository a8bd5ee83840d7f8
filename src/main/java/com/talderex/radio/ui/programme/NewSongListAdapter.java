/*
 * Binds the rows of a song list in a RecyclerView, using the list data, the highlighted position
 * and the select colour inherited from BaseSongListAdapter. A full bind goes through
 * producerItemView, which fills song or alert text, the heart, download and QQMusicUtil badges and
 * the more button. A partial bind through producePartItemView reruns only updateView. Tapping more
 * opens a MenuDialog: getMenuIds picks the entries from the song's state, and the listener built
 * in showMenu maps each chosen id to an action and then dismisses the dialog.
 */
package com.talderex.radio.ui.programme;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.apimodel.song.Release;
import com.talderex.radio.component.dialog.MenuDialog;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newview.utils.QQMusicUtil;
import com.talderex.radio.newview.utils.SongListPlayManager;
import com.talderex.radio.newview.view.CustomToasts;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.UIUtils;
import com.talderex.radio.view.CircleProgressBarView;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class NewSongListAdapter extends BaseSongListAdapter {

    private boolean isUserMake = false;

    public NewSongListAdapter(Context context, int programmeId, int programmeType) {
        super(context, programmeId, programmeType);
    }

    /**
     * Types 0 and 1 share the song row layout and type 2 uses the alert layout, so one ViewHolder
     * class serves all three.
     */
    @Override
    protected RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        layoutInflater = LayoutInflater.from(parent.getContext());
        View v = null;
        switch (viewType){
            // song items
            case 0:
            case 1:
                v = layoutInflater.inflate(com.talderex.radio.R.layout.item_list_detail,parent,false);
                break;
            // alert message item
            case 2:
                v = layoutInflater.inflate(com.talderex.radio.R.layout.red_heart_item_put_off,parent,false);
                break;
        }
        return new ViewHolder(v);
    }

    /**
     * Full bind of one row, reading the song at the same position that getRealItemViewType
     * classifies.
     */
    @Override
    protected void producerItemView(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        final Songs.Song song = data.get(position);
        // Types 0 and 1 are song rows and type 2 is an alert row. Type 1 is filled like type 0 but
        // dimmed further down.
        int type = getRealItemViewType(position);
        if (type == 0 || type == 1) {
            viewHolder.tvSongTitle.setText(song.title);
            viewHolder.tvArtist.setText(song.artist);

            updateView(position, viewHolder);
            viewHolder.ivMore.setVisibility(View.VISIBLE);
            viewHolder.ivMore.setEnabled(true);
            // Applied on every bind, because recycled holders keep the heart visibility from the
            // row they showed before.
            updateHeartState(viewHolder, song.like);

            // The indicator shows only when song.offline is 1 and the base adapter allows it. GONE
            // gives its space back to the row.
            if (song.offline == 1 && canShowDownloadIndicator()) {
                viewHolder.rlDownloadIndicator.setVisibility(View.VISIBLE);
            } else {
                viewHolder.rlDownloadIndicator.setVisibility(View.GONE);
            }

            boolean isQQMusic = QQMusicUtil.isQQMusic(song);
            viewHolder.ivQQMusicLogo.setVisibility(isQQMusic ? View.VISIBLE : View.GONE);

        } else if (type == 2){
            viewHolder.tvSongTitle.setText(song.alertMessage);
            viewHolder.ivMore.setVisibility(View.GONE);
        }

        // Rows of type 1 and type 2 are disabled and drawn at 40% opacity. tvArtist is
        // null-checked because findViewById returns null when the inflated layout has no such id.
        if (type != 0){
            viewHolder.tvSongTitle.setEnabled(false);
            viewHolder.tvSongTitle.setAlpha(0.4f);
            if (viewHolder.tvArtist != null){
                viewHolder.tvArtist.setEnabled(false);
                viewHolder.tvArtist.setAlpha(0.4f);
            }

            viewHolder.ivRedHeartLogo.setAlpha(0.4f);
        }

        // The bind-time position is stored as an Integer tag and read back on click. For example,
        // position 3 becomes "3" and then 3 for showMenu.
        viewHolder.ivMore.setTag(position);
        viewHolder.ivMore.setImageResource(R.drawable.ic_more_for_song_list_item);
        viewHolder.ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAlbum()) {
                    StaticsUtils.recordEvent(context, "AlbumPageSongExpand");
                }
                showMenu(Integer.parseInt(v.getTag().toString()));
            }
        });

    }

    /**
     * Partial refresh: only the order number, the highlight and the playing indicator change, and
     * text, heart and listeners stay as last bound.
     */
    @Override
    protected void producePartItemView(RecyclerView.ViewHolder holder, int position) {
        updateView(position, (ViewHolder) holder);
    }

    private void showMenu(final int position) {
        final OfflineSong song = data.get(position);
        // The dialog shows only the ids that getMenuIds returns, so the cases below react only to
        // ids offered for this song.
        final MenuDialog menuDialog = new MenuDialog(context,getMenuIds(song));
        menuDialog.setOnMenuItemClicked(new MenuDialog.OnMenuItemClicked() {
            @Override
            public void clicked(int itemId) {
                switch (itemId) {
                    // Ids 0 and 1 both go to the base toggle; the id only decides which label was
                    // shown.
                    case 0: //红心 / 取消红心
                    case 1:
                        redHeartMenuClick(position);
                        break;
                    case 2: //分享歌曲
                        shareSong(song);
                        break;
                    case 3: //删除离线歌曲
                        FMApp.getFMApp().getDownloaderManagerNew().deleteSong(song);
                        break;
                    case 4: //离线歌曲
                        checkNetworkThenOfflineSong(song);
                        break;
                    case 7://查看此歌手
                        seeArtistDetail(song);
                        break;
                    case 11: //查看专辑
                        if (isRedHeart()){
                            StaticsUtils.recordEvent(context, "RedheartlistEnteredAlbumPage");
                        } else if (isSongList()){
                            StaticsUtils.recordEvent(context, "PlaylistEnteredAlbumPage");
                        }
                        Release release = song.release;
                        // Same test getMenuIds uses before offering id 11, so the album page opens
                        // only with a non-empty release id and ssid.
                        if (release != null && release.id != null && !release.id.isEmpty()
                                && release.ssid != null && !release.ssid.isEmpty()){
                            // context is cast to Activity here and for the single-song page, so
                            // the adapter must be built with an Activity.
                            UIUtils.startAlbumActivity((Activity) context, release.id, release.ssid, -1);
                        }

                        break;
                    case 8: //查看单曲
                    {
                        // The analytics event depends on whether programmeType is an offline list,
                        // and the page opens the same either way.
                        if (isOfflineSongList(programmeType)){
                            StaticsUtils.recordEvent(context, "OfflinePlaylistEnteredSongPage");
                        } else {
                            StaticsUtils.recordEvent(context, "PlaylistEnteredSongPage");
                        }
                        UIUtils.startSingleSongActivity((Activity) context,song.sid, song.ssid, 2);
                    }
                    break;
                    case 14: //下一首播放
                        // Queues the song to play next, then confirms with a toast.
                        SongListPlayManager.getInstance().addSongBack(song, context, programmeType);
                        CustomToasts.MakeText(getContext(), com.talderex.radio.R.string.str_song_add_to_list_next).show();
                        break;
                    default:
                        break;
                }
                // Runs after every id, including unhandled ones, so the dialog always closes once
                // an item is clicked.
                menuDialog.dismissWithAnimation();
            }
        });
        menuDialog.show();
    }

    /**
     * Builds the menu in display order. Example: a liked song that passes the QQMusicUtil check
     * and has a full release gives [1, 14, 2, 4, 8, 7, 11]. An unliked song that fails it and has
     * no release gives [0, 4, 8, 7].
     */
    private List<Integer> getMenuIds(OfflineSong song) {
        List<Integer> menuIds = new ArrayList<>();
        if (song.like == 0) { //未红心
            menuIds.add(0);
        } else {
            menuIds.add(1);
        }

        // Play-next (14) and share (2) are added or left out together, based on
        // isShowQQMusicDialog.
        if (!QQMusicUtil.isShowQQMusicDialog(song)){
            menuIds.add(14);
            menuIds.add(2);
        }

        menuIds.add(4);

        menuIds.add(8);

        menuIds.add(7);
        if (song.release != null && song.release.id != null && !song.release.id.isEmpty()
                && song.release.ssid != null && !song.release.ssid.isEmpty()){
            menuIds.add(11);
        } else {
            // A missing album is only logged with the title, and the menu simply lacks id 11.
            LogUtils.e("*****", "*************album empty:" + song.title);
        }
        return menuIds;
    }

    /**
     * On the red heart list the logo's visibility is never changed here. Elsewhere like 0 hides it
     * and any other value shows it.
     */
    private void updateHeartState(ViewHolder viewHolder,int like) {
        if (like == 0) {//没有红心，是否有前置
            if (!isRedHeart()){
                viewHolder.ivRedHeartLogo.setVisibility(View.GONE);
            }

        } else if(!isRedHeart()) {
            viewHolder.ivRedHeartLogo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The order number is one-based, so position 0 shows "1". The checked row swaps that number
     * for the playing indicator.
     */
    private void updateView(int position, ViewHolder holder) {
        holder.tvOrder.setText("" + (position + 1));
        if (position == checkedItem) {
            holder.indicator.setVisibility(View.VISIBLE);
            holder.tvOrder.setVisibility(View.GONE);

            // Color.parseColor throws for a null or unparseable selectColor, and the catch falls
            // back to a transparent background.
            try {
                holder.llContainer.setBackgroundColor(Color.parseColor(selectColor));
            } catch (Exception e) {
                holder.llContainer.setBackgroundResource(R.color.transparent);
            }

            //控制动图的开关
            Drawable drawable = holder.indicator.getDrawable();
            // The background is already set before this return, so only the animation control is
            // skipped for a non-GIF drawable.
            if (!(drawable instanceof GifDrawable)) {
                return;
            }
            // The GIF animates only while ServiceUtils.isPlaying() is true and is stopped
            // otherwise.
            boolean playing = ServiceUtils.isPlaying();
            if (playing) {
                ((GifDrawable) drawable).start();
            } else {
                ((GifDrawable) drawable). stop();
            }
        } else {
            // Resets a recycled row that was highlighted before to the plain white background with
            // its number.
            holder.indicator.setVisibility(View.GONE);
            holder.tvOrder.setVisibility(View.VISIBLE);
            holder.llContainer.setBackgroundColor(context.getResources().getColor(R.color.bg_white));
        }
    }

    /**
     * Looks up every child view once per inflated row. Fields whose id is absent from the inflated
     * layout stay null.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        private RelativeLayout rlDownloadIndicator;
        private CircleProgressBarView circleProgressBar;
        private ImageView ivDownloadState;
        private TextView tvSongTitle;
        private TextView tvArtist;
        private ImageView ivRedHeartLogo;
        private ImageView ivMore;
        private LinearLayout llContainer;
        private TextView tvOrder;
        private GifImageView indicator;
        private ImageView ivQQMusicLogo;

        public ViewHolder(View itemView) {
            super(itemView);
            rlDownloadIndicator = (RelativeLayout)itemView.findViewById(R.id.rlDownloadIndicator);
            circleProgressBar = (CircleProgressBarView)itemView.findViewById(R.id.circleProgressBar);
            ivDownloadState = (ImageView)itemView.findViewById(R.id.ivDownloadState);
            tvSongTitle = (TextView)itemView.findViewById(R.id.tvSongTitle);
            tvArtist = (TextView)itemView.findViewById(R.id.tvArtist);
            ivRedHeartLogo = (ImageView)itemView.findViewById(R.id.ivRedHeartLogo);
            ivMore = (ImageView)itemView.findViewById(R.id.ivMore);
            llContainer = (LinearLayout) itemView.findViewById(R.id.ll_container);
            tvOrder = (TextView)itemView.findViewById(R.id.tv_order);
            indicator = (GifImageView)itemView.findViewById(R.id.img_player_indicator);
            ivQQMusicLogo = itemView.findViewById(R.id.ivQQMusicLogo);
        }
    }

}
