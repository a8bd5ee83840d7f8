/*
 * Persists recent search queries for the framework's search-suggestion UI; the constructor
 * registers AUTHORITY with query-only database mode, which must match the provider's manifest
 * authority.
 */
package com.talderex.radio.provider;

import android.content.SearchRecentSuggestionsProvider;

public class SearchSuggestionProvider extends SearchRecentSuggestionsProvider {

    public final static String AUTHORITY = "com.talderex.radio.SuggestionProvider";

    public final static int MODE = DATABASE_MODE_QUERIES;

    public SearchSuggestionProvider() {
        super();
        setupSuggestions(AUTHORITY, MODE);
    }

    @Override
    public boolean onCreate() {
        super.onCreate();
        return true;
    }

}
