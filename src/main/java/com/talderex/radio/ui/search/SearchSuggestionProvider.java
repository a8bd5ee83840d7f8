/*
 * Provides recent-search suggestions through the platform's SearchRecentSuggestionsProvider, which
 * stores past query strings under a fixed authority and exposes two content URIs for them.
 */
package com.talderex.radio.ui.search;

import android.app.SearchManager;
import android.content.SearchRecentSuggestionsProvider;
import android.net.Uri;

public class SearchSuggestionProvider extends SearchRecentSuggestionsProvider {

    public static final String AUTHORITY = "com.talderex.radio.searchsuggestionprovider";
    /**
     * DATABASE_MODE_QUERIES stores only the query text, with no second line.
     */
    public final static int MODE = DATABASE_MODE_QUERIES;
    public final static Uri CONTENT_URL = Uri.parse("content://" + AUTHORITY + "/" +
            SearchManager.SUGGEST_URI_PATH_QUERY);
    public final static Uri CONTENT_URI_2 = Uri.parse("content://" + AUTHORITY + "/" +
            "suggestions");

    public SearchSuggestionProvider() {
        // The authority and mode given here must match what the suggestions helper saves with, and
        // the authority declared for this provider.
        setupSuggestions(AUTHORITY, MODE);
    }
}
