/*
 * Shows a checkable list of offline songs and applies one bulk action to the checked ones; the
 * OFFLINE_SONG_TYPE intent extra chooses both the list and the action. onCreate reads the type and
 * then builds the list, with the type choosing which source fills offlineSongs. songStateList
 * keeps one Boolean per song at the same index, and the adapter reads it to draw each checkbox.
 * Row taps and the select-all control flip those flags, then refresh the adapter and the count
 * label. The action button either queues the checked red-heart songs for download (add type) or
 * deletes them after a confirm dialog, and then closes the screen.
 */
package com.talderex.radio.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.component.BaseCompatAdapter;
import com.talderex.radio.dialogfragment.AlertDialogFragment;
import com.talderex.radio.dialogfragment.DialogResultListener;
import com.talderex.radio.manager.EmptyViewManager;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newdb.DownloaderManagerNew;
import com.talderex.radio.newdb.cache.SongCacheHelper;
import com.talderex.radio.ui.fragment.main.redheart.OfflineRedHeartUtil;
import com.talderex.radio.ui.fragment.main.redheart.RandomRedHeartDialog;
import com.talderex.radio.utils.ImageUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.Toaster;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

@Deprecated
public class OfflineSongOperateActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key; when it is absent, handleIntent falls back to OFFLINE_SONG_DELETE_ALL.
     */
    public static final String OFFLINE_SONG_TYPE = "OFFLINE_SONG_TYPE";
    /**
     * Values for OFFLINE_SONG_TYPE. Each one picks a song source in iniAdapter, and only
     * OFFLINE_SONG_ADD_RED_HEART turns the action into a download and shows the random-pick
     * button.
     */
    public static final int OFFLINE_SONG_DELETE_ALL = 0; //删除所有歌曲
    public static final int OFFLINE_SONG_DELETE_RED_HEART = 1; // 红心歌曲
    public static final int OFFLINE_SONG_ADD_RED_HEART = 2; // 红心歌曲
    public static final int OFFLINE_SONG_DELETE_SHARE = 3; // 分享歌曲
    private String TAG = getClass().getName();
    private TextView tvBack;
    private TextView tvSelectCount;
    private LinearLayout llSelectAll;
    private ImageView ivSelectAll;
    /**
     * Songs on screen; the song at index i belongs to the flag at index i in songStateList.
     */
    private ArrayList<OfflineSong> offlineSongs;
    /**
     * Selection flags, kept the same length as offlineSongs. The adapter holds this same instance,
     * so changes show after notifyDataSetChanged without setting the adapter again.
     */
    private ArrayList<Boolean> songStateList;

    private ListView lvOfflineSongs;
    private int offlineSongType;
    private OfflineSongsAdapter adapter;
    private DownloaderManagerNew downloaderManagerNew;
    private TextView tvCancel;
    private TextView tvTitle;
    private TextView tvDoOffline;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView (R.layout.act_offline_song_delete);
        handleIntent();
        iniComponent();
    }

    private void handleIntent() {
        offlineSongType = getIntent().getIntExtra(OFFLINE_SONG_TYPE, OFFLINE_SONG_DELETE_ALL);
    }

    private void iniComponent() {
        tvSelectCount = (TextView) findViewById(R.id.tvSelectCount);
        tvBack = (TextView) findViewById(R.id.tv_back);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvDoOffline = (TextView) findViewById(R.id.tv_do_offline);
        tvTitle.setText(getResources().getString(R.string.str_red_song));
        llSelectAll = (LinearLayout) findViewById(R.id.llSelectAll);
        ivSelectAll = (ImageView) findViewById(R.id.ivSelectAll);
        lvOfflineSongs = (ListView) findViewById(R.id.lvOfflineSongs);
        tvBack.setOnClickListener(this);
        llSelectAll.setOnClickListener(this);
        tvDoOffline.setOnClickListener(this);

        // Must be assigned before iniAdapter, because the song getters it calls read this field.
        downloaderManagerNew = FMApp.getFMApp().getDownloaderManagerNew();
        iniAdapter();

        View emptyView = EmptyViewManager.getInstance(this).getNoSongCanBeOffline(lvOfflineSongs);
        emptyView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        lvOfflineSongs.setEmptyView(emptyView);

        // The footer is added with isSelectable false, so it raises no item clicks. With no
        // header, a click position is therefore always a song index.
        lvOfflineSongs.addFooterView(getFooterView(), null, false);

        lvOfflineSongs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Flips the tapped song's flag, e.g. false to true, then redraws the checkbox and
                // the selected count.
                Boolean isSelect = songStateList.get(position);
                songStateList.set(position, !isSelect);
                adapter.notifyDataSetChanged();
                updateButtonState();
            }
        });

        // The three delete types relabel the action button; the add type keeps the text from the
        // layout.
        if (offlineSongType == OFFLINE_SONG_DELETE_ALL || offlineSongType == OFFLINE_SONG_DELETE_RED_HEART || offlineSongType == OFFLINE_SONG_DELETE_SHARE) {
            tvDoOffline.setText(R.string.str_do_del_offline);
        }

        ivSelectAll.setImageResource(R.drawable.ic_checkbox_red_selector);

        // Nothing is selected yet, so this shows a count of 0 and leaves select-all unselected.
        updateButtonState();

        initActionRight(offlineSongType);
    }

    private void initActionRight(int offlineSongType){
        // Only the add type gets the random-offline action in the tvCancel slot, and only then is
        // its click listener set.
        if(offlineSongType == OFFLINE_SONG_ADD_RED_HEART){
            tvCancel.setText(getResources().getString(R.string.fragment_red_heart_random_offline_songs));
            tvCancel.setVisibility(View.VISIBLE);
            tvCancel.setOnClickListener(this);
        }
    }

    private void iniAdapter() {
        offlineSongs = new ArrayList<>();
        List<OfflineSong> tempDownloadingSonglist = new ArrayList<>();
        // An unknown type matches no case and keeps the empty list, so the empty view is shown.
        switch (offlineSongType) {
            case OFFLINE_SONG_DELETE_ALL:
                tempDownloadingSonglist = getAllOfflineSongs();
                break;
            case OFFLINE_SONG_DELETE_RED_HEART:
                tempDownloadingSonglist = getOfflineRedHeartSongs();
                break;
            case OFFLINE_SONG_ADD_RED_HEART:
                tempDownloadingSonglist = getUnOfflineRedHeartSongs();
                break;
            case OFFLINE_SONG_DELETE_SHARE:
                tempDownloadingSonglist = getOfflineShareSongs();
                break;
        }
        offlineSongs.addAll(tempDownloadingSonglist);
        songStateList = new ArrayList<>();
        // Adds one false flag per loaded song, so every song starts unchecked.
        updateStateList();
        adapter = new OfflineSongsAdapter(this, offlineSongs, songStateList);
        lvOfflineSongs.setAdapter(adapter);
    }

    private void updateStateList() {
        if (songStateList != null) {
            // Clears and refills the list in place instead of replacing it, so the adapter keeps
            // seeing the same instance. This also unchecks every song.
            songStateList.clear();
            for (OfflineSong offlineSong : offlineSongs) {
                songStateList.add(false);
            }
        }
    }

    private View getFooterView() {
        return getLayoutInflater().inflate(R.layout.list_footer_offline_song_delete, null);
    }

    private ArrayList<OfflineSong> getAllOfflineSongs() {
        return downloaderManagerNew.getCompletedSongs();
    }

    //已离线的红心
    private List<OfflineSong> getOfflineRedHeartSongs() {
        return downloaderManagerNew.getOfflineRedSongs();
    }

    //红心非离线
    private List<OfflineSong> getUnOfflineRedHeartSongs(){
        return SongCacheHelper.getAllRedHeartUnOfflineSongs();
    }

    //分享 的下载歌曲
    private ArrayList<OfflineSong> getOfflineShareSongs() {
        return downloaderManagerNew.getOfflineShareSongs();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                back();
                break;
            case R.id.llSelectAll:
                // If every song is checked, the tap unchecks them all; in every other case,
                // including a partial selection, it checks them all. For example, 2 of 3 checked
                // becomes 3 of 3.
                boolean isAllSelected = isAllSelected();
                if (isAllSelected) {
                    for (int i = 0; i < songStateList.size(); i++) {
                        songStateList.set(i, false);
                    }
                } else {
                    for (int i = 0; i < songStateList.size(); i++) {
                        songStateList.set(i, true);
                    }
                }
                adapter.notifyDataSetChanged();
                updateButtonState();
                break;
            case R.id.tv_do_offline:
                // The add type queues the download at once with no confirmation; every other type
                // asks first.
                if(offlineSongType == OFFLINE_SONG_ADD_RED_HEART)
                    showConfirmOfflineDialog();
                else
                    showConfirmDeleteDialog();
                break;
            case R.id.tv_cancel:
                if(offlineSongType == OFFLINE_SONG_ADD_RED_HEART)
                    showRandomRedHeartDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Sizes the dialog from a fresh count of red-heart songs that are not offline yet. With 0
     * songs the OK button is disabled.
     */
    private void showRandomRedHeartDialog(){
        RandomRedHeartDialog randomRedHeartDialog = new RandomRedHeartDialog(this);
        int redHeartSongSize = getUnOfflineRedHeartSongs().size();
        if(redHeartSongSize == 0){
            randomRedHeartDialog.setOkButtonEnable(false);
        }
        randomRedHeartDialog.setDegreeBySongCount(redHeartSongSize);
        randomRedHeartDialog.setOnButtonClicked(new RandomRedHeartDialog.OnButtonClicked() {
            @Override
            public void clicked(int which, int subNum) {
                // 1 is the dialog's confirm button
                if(which == 1) {
                    // Takes subNum random songs, queues them, shows a toast and records an event.
                    // It then closes with plain finish(), so the slide animation in back() is not
                    // played.
                    List<OfflineSong> offlineSongs = getRandomSongs(subNum);
                    OfflineRedHeartUtil.offlineRedHeartSongs(offlineSongs);
                    Toaster.show(getString(R.string.fragment_my_offline_start_offline));
                    StaticsUtils.recordEvent(FMApp.getFMApp(), "RedheartOfflineRandomStart");
                    OfflineSongOperateActivity.this.finish();
                }
            }
        });
        randomRedHeartDialog.show();
    }

    /**
     * Fetches the list again, shuffles it and takes the first num entries. A null or empty list
     * gives an empty result. Because shuffle only reorders, 3 picks out of 10 songs are 3
     * different songs.
     */
    private List<OfflineSong> getRandomSongs(int num){
        List<OfflineSong> offlineSongs = new ArrayList<>();
        List<OfflineSong> offlineSongTemps = getUnOfflineRedHeartSongs();

        if(offlineSongTemps == null || offlineSongTemps.isEmpty()) return offlineSongs;
        // Reorders the fetched list in place.
        Collections.shuffle(offlineSongTemps);
        for(int i = 0; i < num; i++){
            offlineSongs.add(offlineSongTemps.get(i));
        }
        return offlineSongs;
    }

    /**
     * Returns true at the first checked flag, and false for an empty list.
     */
    private boolean hasSelectedItem() {
        for (Boolean isSelect : songStateList) {
            if (isSelect) return true;
        }
        return false;
    }

    /**
     * An empty list counts as not all selected, so the select-all control stays unselected, and
     * tapping it loops over nothing.
     */
    private boolean isAllSelected() {
        if (songStateList.size() > 0) {
            for (Boolean isSelect : songStateList) {
                if (!isSelect) return false;
            }
            return true;
        }

        return false;
    }

    private int getSelectedCount() {
        int count = 0;
        for (Boolean isSelect : songStateList) {
            if (isSelect) ++count;
        }
        return count;
    }

    /**
     * Walks the flags by index and takes the song at the same index, so it depends on both lists
     * having the same length.
     */
    private List<OfflineSong> getSelectedOfflineSongs() {
        List<OfflineSong> selectedOfflineSongs = new ArrayList<>();

        for (int i = 0; i < songStateList.size(); i++) {
            Boolean isSelect = songStateList.get(i);
            if (isSelect) {
                selectedOfflineSongs.add(offlineSongs.get(i));
            }
        }
        return selectedOfflineSongs;
    }

    /**
     * Every known type shows the same count format; an unknown type leaves the label unchanged.
     * The select-all state always follows isAllSelected.
     */
    private void updateButtonState() {
        int count = getSelectedCount();

        switch (offlineSongType) {
            case OFFLINE_SONG_DELETE_ALL:
                tvSelectCount.setText(String.format(getString(R.string.activity_offline_song_operate_selected_count), count));
                break;
            case OFFLINE_SONG_DELETE_RED_HEART:
                tvSelectCount.setText(String.format(getString(R.string.activity_offline_song_operate_selected_count), count));
                break;
            case OFFLINE_SONG_ADD_RED_HEART:
                tvSelectCount.setText(String.format(getString(R.string.activity_offline_song_operate_selected_count), count));
                break;
            case OFFLINE_SONG_DELETE_SHARE:
                tvSelectCount.setText(String.format(getString(R.string.activity_offline_song_operate_selected_count), count));
                break;
            default:
                break;
        }
        llSelectAll.setSelected(isAllSelected());
    }

    private void showConfirmDeleteDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
        builder.setMessage(R.string.activity_offline_song_operate_dialog_tip_delete)
                .setCancelable(true)
                .setListener(new DialogResultListener() {
                    @Override
                    public void onDialogResult(int requestCode, int resultCode, Bundle data) {
                        // Only the positive result, -1, acts; any other result just lets the
                        // dialog close.
                        switch (resultCode) {
                            // -1 is the positive button
                            case -1:
                                List<OfflineSong> songsBeingDeleted = getSelectedOfflineSongs();
                                // When nothing is checked, nothing is deleted, but back() still
                                // closes the screen.
                                if (songsBeingDeleted != null && !songsBeingDeleted.isEmpty()) {
                                    // Deletes from storage first, then removes the same songs from
                                    // the visible list.
                                    downloaderManagerNew.deleteSongs(songsBeingDeleted);
                                    removeSongsInCurrentListView(songsBeingDeleted);
                                }
                                back();
                        }
                    }
                });
        builder.create().show(this);
    }

    /**
     * Removes every shown song that the deleted list contains, using OfflineSong equality. It then
     * rebuilds the flags at the new length, all unchecked, so the indexes line up again.
     */
    private void removeSongsInCurrentListView(List<OfflineSong> songs) {
        for (Iterator iterator = offlineSongs.iterator(); iterator.hasNext(); ) {
            OfflineSong songOnCurrentView = (OfflineSong) iterator.next();
            if (songs.contains(songOnCurrentView)) {
                iterator.remove();
            }
        }

        adapter.notifyDataSetChanged();
        updateStateList();
        updateButtonState();
    }

    /**
     * Shows no dialog. It queues the checked songs right away and, only if any are checked, shows
     * a toast and records an event; in every case it then closes.
     */
    private void showConfirmOfflineDialog(){
        List<OfflineSong> offlineSongs = getSelectedOfflineSongs();
        if(offlineSongs != null && !offlineSongs.isEmpty()) {
            OfflineRedHeartUtil.offlineRedHeartSongs(offlineSongs);
            Toaster.show(getString(R.string.fragment_my_offline_start_offline));
            StaticsUtils.recordEvent(FMApp.getFMApp(), "RedheartOfflinePickStart");
        }
        back();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * finish() comes first, then overridePendingTransition sets the slide-to-bottom exit
     * animation. onBackPressed routes here too, so the system back key gets the same animation.
     */
    private void back() {
        finish();
        overridePendingTransition(R.anim.activity_slide_bottom_in, R.anim.activity_slide_bottom_out);
    }

    /**
     * Draws one row per song, and reads each checkbox state from the flag list given to its
     * constructor.
     */
    public class OfflineSongsAdapter extends BaseCompatAdapter<OfflineSong> {
        private ArrayList<Boolean> songStateList;

        public OfflineSongsAdapter(Context context, ArrayList<OfflineSong> list, ArrayList<Boolean> songStateList) {
            super(context, list);
            this.songStateList = songStateList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // The first time a row is built, its views are found and cached in a ViewHolder tag;
            // recycled rows get the holder back from the tag.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.list_item_offline_song_delete, null);

                holder = new ViewHolder();
                holder.ivCheckbox = (ImageView) convertView.findViewById(R.id.ivCheckbox);
                holder.ivSongCover = (ImageView) convertView.findViewById(R.id.ivSongCover);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                holder.tvSinger = (TextView) convertView.findViewById(R.id.tvSinger);
                // All four known types use the red checkbox drawable; an unknown type keeps the
                // layout's default.
                if (offlineSongType == OFFLINE_SONG_DELETE_ALL || offlineSongType == OFFLINE_SONG_DELETE_RED_HEART || offlineSongType == OFFLINE_SONG_ADD_RED_HEART || offlineSongType == OFFLINE_SONG_DELETE_SHARE) {
                    holder.ivCheckbox.setImageResource(R.drawable.ic_checkbox_red_selector);
                }

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            OfflineSong offlineSong = this.getItem(position);
            // Reads the flag at the same position as the song, from the list shared with the
            // activity.
            boolean isSelected = songStateList.get(position);
            holder.ivCheckbox.setSelected(isSelected);
            String cover = offlineSong.picture;
            // A null or empty picture sets the default cover directly. This branch also clears a
            // recycled row's old cover, so it does not show on a song that has none.
            if (cover != null && !cover.isEmpty()) {
                ImageUtils.displayImage(context, cover, holder.ivSongCover, R.drawable.ic_widget_cover_default);
            } else {
                holder.ivSongCover.setImageResource(R.drawable.ic_widget_cover_default);
            }

            holder.tvTitle.setText(offlineSong.title);
            holder.tvSinger.setText(offlineSong.artist);

            return convertView;
        }

        class ViewHolder {
            private ImageView ivCheckbox;
            private ImageView ivSongCover;
            private TextView tvTitle;
            private TextView tvSinger;
        }
    }
}
