/*
 * Drives the search-history screen: it builds a SearchHistoryView, loads past queries through a
 * CursorLoader on SearchSuggestionProvider, and shows them as tags or hides the history section
 * when there are none. Tapping a tag hands its query to the SearchListener as a new search. A
 * tag's close button removes that one query from the list and from the provider, and the clear
 * button asks the listener to clean and empties the list. historyDatas is the shared list that the
 * loader refills and that the click and delete handlers index into, so init must run before any
 * loader callback or click.
 */
package com.talderex.radio.newview.presenter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.newview.interfaces.TagCloseClickListener;
import com.talderex.radio.newview.model.SongListTag;
import com.talderex.radio.newview.utils.ApiTaskUtils;
import com.talderex.radio.newview.view.FlowLayout;
import com.talderex.radio.newview.view.SearchHistoryView;
import com.talderex.radio.newview.view.TagFlowLayout;
import com.talderex.radio.ui.search.SearchHistoryFragment;
import com.talderex.radio.ui.search.SearchSuggestionProvider;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryPresenter extends BasePresenter<List<SongListTag>>
        implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener{
    private ApiTaskUtils<List<SongListTag>> apiTaskUtils;
    private List<SongListTag> hotTagData;//热门标签
    private SearchHistoryFragment.SearchListener searchlistener;
    private SearchHistoryView searchHistoryView;
    /**
     * Rebuilt from the cursor on every loader result; positions reported by the flow layout are
     * used as indexes into it.
     */
    private List<String> historyDatas;//搜索记录
    private int from;

    public SearchHistoryPresenter(Context context, int from) {
        super(context);
        this.from = from;
        mView = new SearchHistoryView(mContext,from);
    }

    @Override
    public void init() {
        // The list must exist before initLoader, because onLoadFinished clears and fills it.
        historyDatas = new ArrayList<>();
        searchHistoryView  = (SearchHistoryView)mView;
        searchHistoryView.setClickListener(this::onClick);
        setHistoryTagCloseListener();
        setHistoryTagFlowLayoutClick();
        ((FragmentActivity)mContext).getSupportLoaderManager().initLoader(0, null,SearchHistoryPresenter.this);
        apiTaskUtils = new ApiTaskUtils<>(mContext);
    }

    /**
     * Requests hot tags over the network; only a non-empty result is shown through setData and
     * kept in hotTagData, and a null or empty reply leaves the view unchanged.
     */
    private void fetchHotTagData(){
        apiTaskUtils.fetchDataFromNet(()->FMApp.getFMApp().getFmApi().getSearchSongListHotTags(),
            (hotTagData)->{
                if(hotTagData != null && !hotTagData.isEmpty()){
                    setData(hotTagData);
                    this.hotTagData = hotTagData;
                }
            });
    }

    public void setOnSearchListener(SearchHistoryFragment.SearchListener listener){
        this.searchlistener = listener;
    }

    @Override
    public void showNoData() {}

    /**
     * 设置分类删除事件
     */
    private void setHistoryTagCloseListener(){
        searchHistoryView.setTagCloseClickListener(new TagCloseClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The query is read from the tapped view's tag rather than from the position; an
                // empty tag is ignored.
                String tag = (String) view.getTag();
                if(TextUtils.isEmpty(tag)) return;
                doDelete(tag);
            }
        });
    }

    /**
     * 设置分类内name点击事件
     */
    private void setHistoryTagFlowLayoutClick(){
        searchHistoryView.setTagFlowLayoutClick(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // The flow-layout position is used directly as an index into historyDatas, the
                // list last given to setHistoryData.
                String tag = historyDatas.get(position);
                if(searchlistener != null && !TextUtils.isEmpty(tag)){
                    searchlistener.search(tag);
                }
                return true;
            }
        });
    }

    @Override
    public void setData(List<SongListTag> data) {
        searchHistoryView.setData(data);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Asks the provider for the single suggest_text_1 column, which onLoadFinished reads back
        // by name.
        return new CursorLoader(mContext, SearchSuggestionProvider.CONTENT_URL,new String[] { "suggest_text_1" },null,new String[1],null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        historyDatas.clear();
        // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop body
        // never runs and the history section is hidden below.
        for(c.moveToFirst();!c.isAfterLast();c.moveToNext()){
            String value = c.getString(c.getColumnIndex("suggest_text_1"));
            LogUtils.e("onLoadFinished===>"+value);
            historyDatas.add(value);
        }
        // For example, zero rows hide the whole section, while three rows show it with three tags.
        if(historyDatas.size() == 0){
            searchHistoryView.hideHistory();
        }else{
            searchHistoryView.showHistory();
            searchHistoryView.setHistoryData(historyDatas);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {}

    @Override
    public void updatePlayState(int music_state) {}

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.rl_time_line:
                UIUtils.startTimeLine(mContext);
                break;
            case R.id.rl_editor:
                UIUtils.startTimeLineEditor(mContext);
                break;
            case R.id.iv_clear:
                doClear();
                break;
        }
    }

    private void doClear(){
        // The listener is told to clean even when the local list or adapter is missing.
        if(searchlistener != null){
            searchlistener.clean();
        }

        // Without an adapter no tags have been shown yet, so the local list is left untouched.
        if(historyDatas == null || searchHistoryView.tagAdapter == null) return;

        historyDatas.clear();
        searchHistoryView.tagAdapter.notifyDataChanged();
        searchHistoryView.hideHistory();
    }

    private void doDelete(String tag){
        // The first equal query is removed from memory before the adapter check, so when the
        // adapter is null the entry is dropped locally but the provider row is kept.
        historyDatas.remove(tag);
        if(searchHistoryView.tagAdapter == null) return;

        searchHistoryView.tagAdapter.notifyDataChanged();
        if(historyDatas.size() == 0){
            searchHistoryView.hideHistory();
        }
        // The provider row is matched on its query column against the tag text and deleted after
        // the view has been updated.
        mContext.getContentResolver().delete(SearchSuggestionProvider.CONTENT_URI_2,"query=?",new String[]{tag});
    }
}
