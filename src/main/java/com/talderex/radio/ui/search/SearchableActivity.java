/*
 * Runs the search screen: a SlidingFragment fills the content area, and its upper fragment starts
 * as the search history list and is swapped for a results pager after the first search. The action
 * bar SearchView is tied to this activity's searchable info, and the resulting ACTION_SEARCH
 * intents are handled in onNewIntent. There, a new non-empty query is saved to recent suggestions,
 * recorded as an event, and either opens the results pager or is passed to the one already shown.
 * The history fragment calls search to submit through the SearchView and clean to clear saved
 * queries.
 */
package com.talderex.radio.ui.search;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import androidx.fragment.app.Fragment;
import androidx.core.view.MenuItemCompat;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.talderex.radio.R;
import com.talderex.radio.ui.BasePlayActivity;
import com.talderex.radio.ui.SlidingFragment;
import com.talderex.radio.ui.SlidingInterface;
import com.talderex.radio.utils.StaticsUtils;

public class SearchableActivity extends BasePlayActivity
        implements SearchHistoryFragment.SearchListener,
        SlidingInterface{
    public static final String TAG = SearchableActivity.class.getSimpleName();
    SearchView searchView;
    ActionBar actionBar;
    /**
     * The last query handled, used to ignore an identical query arriving again.
     */
    private String query;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Added only on first creation; after recreation the fragment manager restores the
        // existing SlidingFragment, so adding here would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, SlidingFragment
                            .newInstance("history", false))
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_activity_actions, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchableInfo info =
                searchManager.getSearchableInfo(getComponentName());
        // Binds the view to this activity's searchable configuration, so a submitted query is
        // delivered as an ACTION_SEARCH intent.
        searchView.setSearchableInfo(info);
        searchView.setSubmitButtonEnabled(false);
        // Opens the search field expanded instead of as an icon.
        searchView.setIconified(false);
        searchView
                .setOnSuggestionListener(new SearchView.OnSuggestionListener() {

                    @Override
                    public boolean onSuggestionSelect(int position) {
                        return false;
                    }

                    @Override
                    public boolean onSuggestionClick(int position) {
                        // Takes the suggestion's SUGGEST_COLUMN_TEXT_1 text and submits it as a
                        // query; returning true stops the default suggestion handling.
                        CursorAdapter adapter = searchView
                                .getSuggestionsAdapter();
                        Cursor cursor = (Cursor) adapter.getItem(position);
                        int index = cursor.getColumnIndex(SearchManager
                                .SUGGEST_COLUMN_TEXT_1);
                        String query = cursor.getString(index);
                        searchView.setQuery(query, true);
                        return true;
                    }
                });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The up button closes the screen, which also applies the fade transition from finish.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        String query = intent.getStringExtra(SearchManager.QUERY);
        // Handles only search actions with a non-empty query that differs from the last one, so a
        // repeat submit does nothing.
        if (TextUtils.equals(action, Intent.ACTION_SEARCH)
                && !TextUtils.isEmpty(query)
                && !TextUtils.equals(this.query, query)) {
            // record search history
            SearchRecentSuggestions suggestions =
                    new SearchRecentSuggestions(this,
                            "com.talderex.radio.searchsuggestionprovider",
                            1);
            // Saves the query under the suggestion provider authority that clean also uses.
            suggestions.saveRecentQuery(query, null);

            this.query = query;
            SlidingFragment sf =
                (SlidingFragment) getSupportFragmentManager()
                    .findFragmentById(android.R.id.content);
            // The upper fragment decides the path: the history list is replaced by results, and an
            // existing results pager just searches again.
            Fragment fragment = sf.getUpFragment();
            StaticsUtils.recordEvent(this, "search", query);
            if (fragment instanceof SearchHistoryFragment) {
                switchResultFragment(sf, query);
            } else if (fragment instanceof SearchPagerFragment) {
                ((SearchPagerFragment) fragment).search(query);
            }
        }
    }

    @Override
    public void search(final String query) {
        // History selections go through the SearchView, so they take the same onNewIntent path as
        // typed queries; searchView is set only once the options menu has been created.
        searchView.setQuery(query, true);
    }

    @Override
    public void clean() {
        // Uses the same authority as saving, so it clears the stored queries.
        SearchRecentSuggestions suggestions =
                new SearchRecentSuggestions(
                        this,
                        "com.talderex.radio.searchsuggestionprovider",
                        1);
        suggestions.clearHistory();
    }

    /**
     * The sliding panel callbacks required by SlidingInterface do nothing on this screen.
     */
    @Override
    public void onPanelSlide(View panel, float slideOffset) {

    }

    @Override
    public void onPanelExpanded(View panel) {

    }

    @Override
    public void onPanelCollapsed(View panel) {

    }

    /**
     * Puts a results pager for the query on top under the tag "result".
     */
    private void switchResultFragment(SlidingFragment fragment, String query) {
        Fragment result = SearchPagerFragment.newInstance(query);
        fragment.addUpFragment(result, "result");
    }

    /**
     * Supplies the history list as the initial upper fragment of the SlidingFragment.
     */
    @Override
    public Fragment buildUpFragment() {
        return SearchHistoryFragment.newInstance(-1);
    }

    /**
     * Every exit, including the up button, fades out instead of using the default transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
