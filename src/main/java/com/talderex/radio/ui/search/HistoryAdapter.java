/*
 * Binds rows of a search-suggestion cursor into list items that each show one line of text.
 * newView inflates a row, keeps its TextView in the view's tag and records where the suggestion
 * text column sits in the cursor. bindView then reads that column from each row using the stored
 * index, so newView must have run at least once before any row is bound.
 */
package com.talderex.radio.ui.search;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.talderex.radio.R;

public class HistoryAdapter extends CursorAdapter {

    private final LayoutInflater inflater;
    /**
     * Index of the suggestion-text column. It is set in newView and reused by every bindView call,
     * and it stays 0 until the first row view has been created.
     */
    private int idx;

    public HistoryAdapter(Context context) {
        super(context, null, 0);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public HistoryAdapter(Context context, Cursor c) {
        super(context, c, 0);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(R.layout.search_history_item, parent, false);
        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        view.setTag(textView);
        idx = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Reads the column through the index cached in newView instead of looking it up again for
        // every row.
        String text = cursor.getString(idx);
        TextView textView = (TextView) view.getTag();
        textView.setText(text);
    }
}
