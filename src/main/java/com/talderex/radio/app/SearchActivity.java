/*
 * Runs a channel search for a query and shows the matches in a paged list; picking a channel plays
 * it. `search` resets paging and starts a `SearchChannelTask`, which calls the API off the main
 * thread with `PRE_PAGE_COUNT` and the offset `mStart`. The task's `onPostExecute` fills the
 * adapter, saves the query as a recent suggestion, and shows a "load more" footer when a full page
 * came back. Tapping that footer runs another task from the advanced offset, guarded by
 * `mIsLoading`. Tapping a tag-cloud keyword opens a new instance of this screen with an
 * `ACTION_SEARCH` intent for that word.
 */
package com.talderex.radio.app;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.talderex.api.ApiError;
import com.talderex.fm.model.Channels;
import com.talderex.radio.FmApp;
import com.talderex.radio.R;
import com.talderex.radio.adapter.SearchChannelAdapter;
import com.talderex.radio.util.StringUtils;
import com.talderex.radio.util.Utils;
import com.talderex.radio.view.CloudTagView;

import java.io.IOException;
import java.util.ArrayList;

import priberix.log.NLog;

public class SearchActivity extends SherlockActivity {
    private static final String TAG = SearchActivity.class.getSimpleName();

    private ListView mListView;

    private TextView mStatusTextView;

    private RelativeLayout mSearchTipLay;

    private CloudTagView mTagView;

    private SearchChannelAdapter mAdapter;

    private ActionBar mActionBar;

    private String mQueryText;

    private FmApp mFmApp;

    private RelativeLayout mFooterView;

    /**
     * Page size sent as the count; a result with at least this many channels is taken to mean more
     * may follow.
     */
    private static final int PRE_PAGE_COUNT = 20;

    /**
     * Offset of the next page to request. `search` resets it to 0 and each full page adds its
     * size, so after two full pages of 20 it is 40; a value below 1 marks a first-page request.
     */
    private int mStart = 0;

    /**
     * Footer height in pixels, derived from 60dp in `initView`; `displayFooterView` restores it
     * and `hideFooterView` collapses the footer to 0.
     */
    private int mFooterViewHeight = 0;

    private static final int MENU_SEARCH = 3;

    /**
     * The adapter must exist before `initView` sets it on the list, and `initData` runs last
     * because `search` touches the adapter and views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_search);
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mFmApp = (FmApp) getApplication();
        mAdapter = new SearchChannelAdapter(this);
        initView();
        initData();
    }

    private void initView() {
        mStatusTextView = (TextView) findViewById(R.id.search_status_tv);
        mSearchTipLay = (RelativeLayout) findViewById(R.id.search_tip_lay);
        mTagView = (CloudTagView) findViewById(R.id.search_tag_view);
        mTagView.setDuration(800L);
        mTagView.setOnItemClickListener(mTagViewClickListener);
        mTagView.go2Show(1);
        appendKeyWord();
        mListView = (ListView) findViewById(android.R.id.list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Channels.Channel channel = (Channels.Channel) mAdapter.getItem(position);
                NLog.d(TAG, "click position:" + position + "channel:" + channel.toString());
                switchChannel(channel);
                startActivity(new Intent(SearchActivity.this, PlayActivity.class));
            }
        });

        // Inflated with no parent, so the footer has no layout params until `hideFooterView` or
        // `displayFooterView` creates them; both check for null for this reason.
        mFooterView = (RelativeLayout) getLayoutInflater().inflate(
                R.layout.view_search_list_footer, null);
        mListView.addFooterView(mFooterView);
        mFooterView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // `mIsLoading` stops repeated taps from starting parallel page requests;
                        // `onPostExecute` clears it.
                        if (!mIsLoading) {
                            mIsLoading = true;
                            mFooterView.findViewById(R.id.load_more_tx).setVisibility(View.GONE);
                            mFooterView.findViewById(R.id.load_progress_lay).setVisibility(
                                    View.VISIBLE);
                            // Reuses the current query and `mStart`, so the request continues
                            // after the last full page instead of restarting.
                            SearchChannelTask searchTask = new SearchChannelTask(mQueryText);
                            searchTask.execute();
                        }
                    }
                });

        mListView.setAdapter(mAdapter);
        // Converts 60dp to pixels for this device's density.
        mFooterViewHeight = Utils.dipTopx(this, 60.0F);
    }

    private void initData() {
        // Only an `ACTION_SEARCH` intent carries a query; any other start leaves the tag tips
        // showing and runs no search.
        if (getIntent().getAction() != null
                && Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
            mQueryText = getIntent().getStringExtra(SearchManager.QUERY);
            mActionBar.setTitle(mQueryText);
            search(mQueryText);
        }
    }

    private boolean mIsLoading = false;

    /**
     * Fed into the tag cloud by `appendKeyWord`; tapping one of them starts a search for that
     * word.
     */
    private static final String[] mKeywords = {
        "摇滚", "古典", "爵士", "民谣", "乡村", "流行", "电子", "原声", "配乐", "轻音乐", "说唱", "雷鬼", "拉丁", "世界音乐",
        "布鲁斯", "放克", "灵歌", "R&B"
    };

    private void appendKeyWord() {
        for (String tmp : mKeywords) {
            mTagView.feedKeyword(tmp);
        }
    }

    /**
     * The channel is handed to the channel manager's `saveCollectChannel` before the switch
     * broadcast, which carries it as the "channel" extra.
     */
    private void switchChannel(Channels.Channel channel) {
        FmApp.getRadioManager(this).getChannelManager().saveCollectChannel(channel);

        final Intent intent = new Intent("com.talderex.radio.intent.RADIO_SWITCH_CHANNEL");
        intent.putExtra("channel", channel);
        sendBroadcast(intent);
    }

    private View.OnClickListener mTagViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only `TextView` tags carry keyword text, so clicks on other views are ignored.
            if (view instanceof TextView) {
                String keyword = ((TextView) view).getText().toString();
                // Starts a fresh `SearchActivity` instead of searching in place, so each keyword
                // gets its own screen on the back stack.
                Intent intent = new Intent(SearchActivity.this, SearchActivity.class);
                intent.setAction(Intent.ACTION_SEARCH);
                intent.putExtra(SearchManager.QUERY, keyword);
                startActivity(intent);
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Clearing first keeps a rebuilt menu from holding two search items.
        menu.clear();
        final MenuItem searchItem = menu.add(0, MENU_SEARCH, 0, getString(R.string.search));
        searchItem.setIcon(R.drawable.ic_search);
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
                | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        SearchManager sm = (SearchManager) mFmApp.getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
        searchView.setSearchableInfo(sm.getSearchableInfo(getComponentName()));
        searchView.setSubmitButtonEnabled(true);
        // 输入查询提示，其实就是一个下拉列表，为用户查询提供方便
        searchView.setQueryRefinementEnabled(true);
        searchItem.setActionView(searchView);
        // With no query yet, the search box opens expanded for typing; otherwise it is prefilled
        // with the query without submitting it again.
        if (StringUtils.isEmpty(mQueryText)) {
            searchItem.expandActionView();
        } else {
            searchView.setQuery(mQueryText, false);
        }
        return true;
    }

    private class SearchChannelTask extends AsyncTask<Void, Void, Channels.Group> {

        private String keyword;

        private SearchChannelTask(String keyword) {
            this.keyword = keyword;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only a first-page request replaces the list with the "searching" text; load-more
            // requests keep the list visible and rely on the footer's progress view.
            if (mStart < 1) {
                mSearchTipLay.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
                mStatusTextView.setVisibility(View.VISIBLE);
                mStatusTextView.setText(getString(R.string.searching));
            }
        }

        @Override
        protected Channels.Group doInBackground(Void... voids) {
            // Network and API errors are printed and turned into null, which `onPostExecute`
            // handles the same way as an empty result.
            try {
                return mFmApp.getFmApi().searchChannel(keyword, PRE_PAGE_COUNT, mStart);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ApiError apiError) {
                apiError.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Channels.Group group) {
            // The footer is hidden first and shown again only if this page was full.
            hideFooterView();
            mIsLoading = false;
            if (group != null && group.chls.size() != 0) {
                mStatusTextView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                NLog.d(TAG, "search result:" + group.chls.toString());
                // A full page, for example 20 of 20, shows the footer and advances `mStart` by 20;
                // a short page, for example 7, leaves `mStart` unchanged and the footer hidden,
                // which ends paging.
                if (group.chls.size() >= PRE_PAGE_COUNT) {
                    displayFooterView();
                    mListView.invalidate();
                    mStart += group.chls.size();
                    NLog.d(TAG, "start:" + mStart);
                }

                NLog.d(TAG, "search_result:" + group.toString());

                mAdapter.setChannelList((ArrayList) group.chls);
                mAdapter.notifyDataSetChanged();
                // Records the keyword with the recent-suggestions provider only after a search
                // returned channels.
                SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
                        SearchActivity.this,
                        "com.talderex.radio.SuggestionProvider",
                        1);
                suggestions.saveRecentQuery(keyword, null);
                super.onPostExecute(group);
            } else {
                // A null or empty result only sets the empty-search message.
                mStatusTextView.setText(getString(R.string.empty_search));
            }

        }
    }

    private void search(String query) {
        // A null or blank query is ignored and the current results stay as they are.
        if (query != null) {
            if (query.trim().length() == 0) {
                return;
            }

            // A new query starts again from offset 0 with an emptied adapter, so no rows from the
            // previous query remain.
            mStart = 0;
            mAdapter.clear();

            // `getCurrentFocus` may be null, for example when called from `onCreate`; the catch
            // lets the search go ahead either way.
            try {
                final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            NLog.d(TAG, "search:" + query);
            mQueryText = query;
            SearchChannelTask searchTask = new SearchChannelTask(query);
            searchTask.execute();
        }
    }

    /**
     * Collapses the footer to zero height instead of removing it, so the same view can be shown
     * again by `displayFooterView`.
     */
    private void hideFooterView() {
        mFooterView.findViewById(R.id.load_more_tx).setVisibility(View.GONE);
        mFooterView.findViewById(R.id.load_progress_lay).setVisibility(View.GONE);
        android.view.ViewGroup.LayoutParams params = mFooterView.getLayoutParams();
        if (params == null) {
            params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 0);
            mFooterView.setLayoutParams(params);
        } else {
            params.height = 0;
            mFooterView.setLayoutParams(params);
        }
    }

    private void displayFooterView() {
        mFooterView.findViewById(R.id.load_more_tx).setVisibility(View.VISIBLE);
        mFooterView.findViewById(R.id.load_progress_lay).setVisibility(View.GONE);
        android.view.ViewGroup.LayoutParams params = mFooterView.getLayoutParams();
        if (params == null) {
            // Full width, with the height taken from `mFooterViewHeight`.
            params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, mFooterViewHeight);
            mFooterView.setLayoutParams(params);
        } else {
            params.height = mFooterViewHeight;
            mFooterView.setLayoutParams(params);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button opens the play screen, and the item is still passed on to the
                // superclass afterwards.
                startActivity(new Intent(this, PlayActivity.class));
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
