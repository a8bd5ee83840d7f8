/*
 * Builds the screen for importing an outside song list. setData copies the response's found and
 * not-found songs into local lists, shows the found ones in the recycler and the not-found ones in
 * a footer view, prefills the title and shows the match count. The adapter owns the selection;
 * this view reads it to toggle select-all, show the selected count, return the chosen ids and
 * check input before import. setData, the listener setters and the selection methods all use
 * widgets assigned in findView, so findView must have run first.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calrolix.ironcard.utils.StringUtils;
import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.ImportSongListResponse;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.newview.view.adapter.ImportSongListAdapter;
import com.talderex.radio.utils.Toaster;

import java.util.ArrayList;
import java.util.List;

public class CreateOutSongListView extends BaseView<ImportSongListResponse.Result> {
    private TextView tvTitle;
    private RelativeLayout rlBackArrow;
    private RecyclerView rvImportSongList;
    private TextView tvAddToSongList;
    private LinearLayout llSelectAll;
    private CheckBox cbSelectAll;
    /**
     * Refilled in place by setData, so the adapter and the match count read the same list.
     */
    private List<Songs.Song> foundSongs = new ArrayList<>();
    private List<Songs.Song> notFoundSongs = new ArrayList<>();
    private ImportSongListAdapter adapter;
    private TextView tvMatchNum;
    private NotFoundSongsView notFoundSongsView;
    private TextView tvSelectedNumb;
    private EditText etTitle;


    public CreateOutSongListView(Context context) {
        super(context);
        // Starts with no data; setData supplies the found songs and attaches the adapter to the
        // recycler.
        adapter = new ImportSongListAdapter(null);
        notFoundSongsView = new NotFoundSongsView(mContext);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.create_outside_songlist_view;
    }

    @Override
    protected ViewGroup getViewGroup() {
        return null;
    }

    @Override
    protected void findView(View view) {
        tvTitle = view.findViewById(R.id.tvTitle);
        rlBackArrow = view.findViewById(R.id.rl_back_arrow);
        rvImportSongList = view.findViewById(R.id.rv_import_song_list);
        tvAddToSongList = view.findViewById(R.id.tv_add_to_song_list);
        tvTitle.setText(mContext.getResources().getString(R.string.import_outside_song_list));
        LinearLayoutManager llm = new LinearLayoutManager(mContext);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rvImportSongList.setLayoutManager(llm);
        llSelectAll = view.findViewById(R.id.ll_select_all);
        cbSelectAll = view.findViewById(R.id.cb_select_all);

        etTitle = view.findViewById(R.id.et_songlist_title);
        tvMatchNum = view.findViewById(R.id.tv_match_num);
        tvSelectedNumb = view.findViewById(R.id.tv_selected_numb);
    }

    /**
     * Checks the title first, moving focus to the field if it is empty, then checks that at least
     * one song is selected; each failure shows a toast and returns false.
     */
    public boolean checkBeforeImport(){
        if (TextUtils.isEmpty(etTitle.getText().toString())){
            Toaster.show("请输入歌单标题");
            etTitle.requestFocus();
            return false;
        }
        if (adapter.getSelectedSids().size()==0){
            Toaster.show("请至少选择一首歌曲");
            return false;
        }
        return true;
    }

    @Override
    public void setData(ImportSongListResponse.Result result) {
        // Clearing before adding keeps songs from an earlier result from mixing with the new ones.
        foundSongs.clear();
        notFoundSongs.clear();
        foundSongs.addAll(result.foundSongs);
        notFoundSongs.addAll(result.notFoundSongs);
        adapter.setNewData(foundSongs);
        rvImportSongList.setAdapter(adapter);
        notFoundSongsView.setData(notFoundSongs);
        // The not-found songs appear as a footer below the found songs, not as selectable rows.
        adapter.addFooterView(notFoundSongsView.getView());

        etTitle.setText(StringUtils.getString(result.title));

        updateMatchNum();
    }

    private void updateMatchNum() {
        // Shows found over total; for example, 8 found and 2 not found gives "8/10".
        tvMatchNum.setText(foundSongs.size() + "/" + (foundSongs.size() + notFoundSongs.size()));
    }

    @Override
    public void loading() {

    }

    /**
     * One listener serves all four controls, so it must tell them apart by the clicked view.
     */
    public void setViewClickListener(View.OnClickListener onClickListener) {
        rlBackArrow.setOnClickListener(onClickListener);
        llSelectAll.setOnClickListener(onClickListener);
        cbSelectAll.setOnClickListener(onClickListener);
        tvAddToSongList.setOnClickListener(onClickListener);
    }

    public void setOnItemClickListener(BaseQuickAdapter.OnItemClickListener onItemClickListener) {
        adapter.setOnItemClickListener(onItemClickListener);
    }

    public void selectedAll() {
        // The box is set to the opposite of the current all-selected state, so it already shows
        // the state after the toggle; if all songs are selected, it is unchecked and the selection
        // is cleared.
        cbSelectAll.setChecked(!adapter.isSelectedAll());
        if (adapter.isSelectedAll()) {
            adapter.cancelSelectAll();
        } else {
            adapter.selectedAll();
        }
        updateSelectedNumb();
    }

    /**
     * Keeps the box in step with the adapter after a single row changes the selection.
     */
    public void updateSelectAllState() {
        cbSelectAll.setChecked(adapter.isSelectedAll());
    }

    public String getTitle() {
        return etTitle.getText().toString();
    }

    public List<String> getSelectedSids(){
        return adapter.getSelectedSids();
    }

    public void updateSelectedNumb() {
        int num = getSelectedSids().size();
        // The count is hidden at zero, but its text is still updated below, so it is current when
        // shown again.
        if (num == 0) {
            tvSelectedNumb.setVisibility(View.GONE);
        } else {
            tvSelectedNumb.setVisibility(View.VISIBLE);
        }
        tvSelectedNumb.setText(String.format(FMApp.getFMApp().getString(R.string.activity_offline_song_operate_selected_count), num));
    }
}
