/*
 * Checks MyMakeSongListState's paging arithmetic without a server. updateStart is fed made-up
 * ProgrammeCreations pages, and the test reads mStart and the flag the state passes to its Host's
 * isHasMoreData; the other Host callbacks do nothing. The total is two and a half pages: two full
 * pages move mStart to one page and then two, with more reported each time, and a half page ends
 * it.
 */
package com.talderex.radio.newview.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;
import com.talderex.radio.apimodel.ProgrammeCreations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The made song lists page by page: each load moves the offset one page on, and more is offered while lists remain. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MySongListPagingTest {

    /**
     * Builds a page of size empty list objects with the given total by writing a map to JSON and
     * reading it back with Gson, so the fields are filled as from a server answer.
     */
    private static ProgrammeCreations page(int size, int total) {
        List<Object> lists = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            lists.add(new HashMap<>());
        }
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(Map.of("total", total, "songlists", lists)), ProgrammeCreations.class);
    }

    @Test
    public void everyPageIsRequestedOnce() {
        // A one-element array lets the anonymous Host write the flag that the test reads.
        final boolean[] more = new boolean[1];
        MyMakeSongListState state = new MyMakeSongListState(RuntimeEnvironment.getApplication(), new MySongListTypeState.Host() {
            public void showNoData() {
            }

            public void loadMoreCompleted(boolean success) {
            }

            public void isHasMoreData(boolean hasMoreData) {
                more[0] = hasMoreData;
            }

            public void setData(ProgrammeCreations data) {
            }

            public void addData(ProgrammeCreations data) {
            }
        });
        // The page size comes from the state itself. For example, with limit 20 the total is 20 *
        // 2 + 10 = 50.
        int limit = state.pageLimit;
        // First load, with isLoadMore at its default: with limit 20, mStart becomes 20, and 20 of
        // 50 leaves more.
        state.updateStart(page(limit, limit * 2 + limit / 2));
        assertEquals(limit, state.mStart);
        assertTrue(more[0]);

        // Later calls count as load-more, which adds each page to the offset.
        state.isLoadMore = true;
        // With limit 20 the offset reaches 40 of 50, so more is still reported.
        state.updateStart(page(limit, limit * 2 + limit / 2));
        assertEquals(2 * limit, state.mStart);
        assertTrue(more[0]);

        // The half page of 10 brings the lists to 50 of 50, so no more is reported.
        state.updateStart(page(limit / 2, limit * 2 + limit / 2));
        assertFalse(more[0]);
    }
}
