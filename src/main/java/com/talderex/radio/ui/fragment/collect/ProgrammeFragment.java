/*
 * Shows a paged list of programmes, either the user's collection or the results of a search for a
 * query, fetched ten at a time. getLatestData loads offset 0 and getOldData loads later pages;
 * loadCount sets the next offset, and total, taken from the server, tells onLoadComplete whether
 * more can load. Tapping a row opens the programme. In collection mode a long press or the manage
 * menu item starts an action mode that shows a checkbox adapter holding the same rows, and its
 * delete button uncollects the ticked ones in one request and then reloads. A cancel-collect
 * broadcast removes the last tapped row.
 */
package com.talderex.radio.ui.fragment.collect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.talderex.api.ApiError;
import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.api.FMApi;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.apimodel.SearchProgrammes;
import com.talderex.radio.apimodel.SimpleProgrammes;
import com.talderex.radio.dialogfragment.ProgressDialogTask;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.ui.EndlessListBaseFragment;
import com.talderex.radio.ui.ListDataOperatorInterface;
import com.talderex.radio.ui.PlayIndicatorInterface;
import com.talderex.radio.ui.fragment.actionadpater.ProgrammeActionAdapter;
import com.talderex.radio.ui.fragment.discover.SharePreferenceForSongListCount;
import com.talderex.radio.ui.programme.ProgrammeUtils;
import com.talderex.radio.utils.ProgrammeRecordUtils;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.utils.Toaster;
import com.talderex.radio.utils.UIUtils;
import com.talderex.radio.view.endless.EndlessListView;

import java.io.IOException;
import java.util.List;

public class ProgrammeFragment extends EndlessListBaseFragment<SimpleProgramme>
        implements ListDataOperatorInterface<SimpleProgramme>,
        CompoundButton.OnCheckedChangeListener, PlayIndicatorInterface {
    private static final String TAG = "CollectProgrammeFragment";

    /**
     * Defaults to collection mode when no arguments are given; false turns the list into search
     * results for query.
     */
    private boolean isCollect = true;
    private String query;

    /**
     * Number of ten-item pages fetched so far; getOldData uses it to compute the next offset and
     * onLoadComplete uses it to decide whether more remain.
     */
    private int loadCount;

    private FMApi newFMApi;

    private TextView actionTitle;
    private TextView actionDelete;
    private ProgrammeActionAdapter actionAdapter;
    /**
     * Adapter index of the last tapped row, with header rows excluded, or -1 before any tap; the
     * cancel-collect broadcast removes this row.
     */
    private int clickedPosition = -1;
    private BroadcastReceiver cancelCollectReceiver;

    /**
     * Item count the server reported with the latest page, treated as the full size of the list.
     */
    private int total;

    /**
     * Stores the mode and query in the arguments, so they are kept when the fragment is recreated;
     * onCreate reads them back under the same keys.
     */
    public static ProgrammeFragment newInstance(boolean isCollect, String query) {
        ProgrammeFragment f = new ProgrammeFragment();
        Bundle args = new Bundle();
        args.putBoolean("com.talderex.radio.extra_key", isCollect);
        args.putString("com.talderex.radio.extra_key_1", query);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key keeps the current default of true.
            isCollect = bundle.getBoolean("com.talderex.radio.extra_key", isCollect);
            query = bundle.getString("com.talderex.radio.extra_key_1");
        }

        if (isCollect) {
            setEmptyText(getString(R.string.empty_collect_programme));
        } else {
            setEmptyText(getString(R.string.empty_search_programme)); 
        }

        // Two adapters are kept: the plain one for browsing and the checkbox one that action mode
        // swaps in. The fragment itself listens to the checkboxes.
        adapter = new SimpleProgrammeAdapter(getActivity(), isCollect);
        actionAdapter = new ProgrammeActionAdapter(getActivity(), this);

        newFMApi = FMApp.getFMApp().getFmApi();
        setListDataOperatorInterface(this);
        setPlayIndicatorInterface(this);

        // Registered in onCreate and unregistered in onDestroy. On the cancel-collect action it
        // removes the last tapped row locally and refreshes the count without reloading.
        cancelCollectReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("action_cancel_collect")) {
                    if (clickedPosition >= 0) {
                        adapter.getAllItems().remove(clickedPosition);
                        adapter.notifyDataSetChanged();
                        updateCount(getString(R.string.count_programme, adapter.getCount()));
                    }
                }
            }
        };
        registerCancelCollectReceiver();
    }

    private void registerCancelCollectReceiver() {
        IntentFilter screenStateFilter = new IntentFilter();
        screenStateFilter.addAction("action_cancel_collect");
        getActivity().registerReceiver(cancelCollectReceiver, screenStateFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cancelCollectReceiver != null) {
            getActivity().unregisterReceiver(cancelCollectReceiver);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Resets the page counter whenever the view is rebuilt.
        loadCount = 0;

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void bindView() {
        super.bindView();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions include header views, so the header count is subtracted to get
                // the adapter index; with one header, list position 3 is item 2.
                clickedPosition = position - listView.getHeaderViewsCount();

                SimpleProgramme simpleProgramme = adapter.getItem(position
                        - listView.getHeaderViewsCount());

                // Outside action mode a tap opens the programme's detail screen; inside it the tap
                // toggles the row's checkbox and puts the returned count in the title.
                if (actionMode == null) {
                    int type = isCollect ? MediaPlaybackService.PLAYBACKLIST_TYPE_COLLECT_PROGRAMME : MediaPlaybackService.PLAYBACKLIST_TYPE_PROGRAMME;
                    // A non-empty query marks the programme as opened from a search.
                    boolean isRecommend = !TextUtils.isEmpty(query);

                    boolean isUserMake = false;
                    if (simpleProgramme != null && simpleProgramme.creator != null) {
                        isUserMake = ProgrammeUtils
                                .checkIsUserMake(simpleProgramme.creator.id);
                    }

                    // record the user opening this programme
                    if (simpleProgramme != null) {
                        ProgrammeRecordUtils.recordUserActionCommon(simpleProgramme.id, 0);
                    }

                    UIUtils.startProgrammeInfo(getActivity(),
                            false, isRecommend, type, simpleProgramme, isUserMake, false, -1);
                } else {
                    int checkedCount = actionAdapter
                            .toggleChecked(position, view);
                    if (actionTitle != null) {
                        actionTitle.setText(getString(R.string.action_title,
                                checkedCount));
                    }
                }
            }
        });
        listView
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                            View view, int position, long id) {
                        // Only the collection can be edited, and only one action mode runs at a
                        // time. Returning true consumes the long press, so no click follows it.
                        if (isCollect && actionMode == null) {
                            actionMode = ((AppCompatActivity) getActivity())
                                    .startSupportActionMode(callback);
                            return true;
                        }
                        return false;
                    }
                });
    }

    @Override
    protected void updatePlayingIndicator(int playingIndex) {
        // The playing marker is drawn only on the plain adapter; while checkboxes are shown it is
        // skipped, and onDestroyActionMode recomputes it afterwards.
        if (actionMode == null) {
            ((SimpleProgrammeAdapter) adapter).setCheckedItem(playingIndex);
        }
    }

    @Override
    public int getPlayingIndexFromDataChange(int playlistType,
            int playlistId, String channelId) {
        // A playlist from the other mode cannot be in this list, so -1 is returned and no row is
        // marked.
        if (playlistType != (isCollect ? MediaPlaybackService.PLAYBACKLIST_TYPE_COLLECT_PROGRAMME : MediaPlaybackService.PLAYBACKLIST_TYPE_PROGRAMME)) {
            return -1;
        }

        SimpleProgramme programme;
        // Linear search for the loaded programme whose id equals the playing playlist id; -1 if it
        // is not among the loaded rows.
        for (int i = 0; i < adapter.getCount(); i++) {
            programme = adapter.getItem(i);
            if (programme.id == playlistId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onHandleMenuItemClick(int itemId) {
        // The manage item starts selection only in collection mode, with at least one row and no
        // action mode already running.
        if (itemId == R.id.ic_menu_manager_collect_programme
                && isCollect
                && adapter.getCount() != 0
                && actionMode == null) {
            actionMode = ((AppCompatActivity) getActivity())
                    .startSupportActionMode(callback);
        }
    }

    @Override
    public List<SimpleProgramme> getInitData() throws IOException, ApiError {
        return null;
    }

    @Override
    public List<SimpleProgramme> getLatestData(int count) throws IOException,
            ApiError {
        SimpleProgrammes simpleProgrammes = null;
        if (isCollect) {
            // Always requests offset 0 with a page size of 10; setting loadCount to 1 makes the
            // next older page start at 10.
            simpleProgrammes = newFMApi.getCollectProgramme(0, 10);
        } else {
            simpleProgrammes = searchProgramme(0);
        }
        total = simpleProgrammes.total;
        loadCount = 1;
        return simpleProgrammes.programmes;
    }

    @Override
    public List<SimpleProgramme> getOldData(int maxId) throws IOException,
            ApiError {
        SimpleProgrammes simpleProgrammes = null;
        // After two pages loadCount is 2, so this requests offset 20, which is items 21 to 30.
        int offset = loadCount * 10;
        if (isCollect) {
            simpleProgrammes = newFMApi.getCollectProgramme(offset, 10);
        } else {
            simpleProgrammes = searchProgramme(offset);
        }
        total = simpleProgrammes.total;
        loadCount++;
        return simpleProgrammes.programmes;
    }

    /**
     * A search answers with SearchProgrammes; its rows and total fill the same page as a collection.
     */
    private SimpleProgrammes searchProgramme(int start) throws IOException, ApiError {
        SearchProgrammes found = newFMApi.searchProgramme(query, start, 10);
        SimpleProgrammes result = new SimpleProgrammes();
        result.programmes = found.programmes;
        result.total = found.total;
        return result;
    }

    @Override
    protected void onLoadComplete() {
        // More pages are offered only while both the loaded rows and the next offset stay below
        // the total. With a total of 25 after three pages, the offset is 30, so auto loading
        // stops.
        int offset = loadCount * 10;
        if (adapter.getCount() < total && offset < total) {
            listView.setRefreshMode(EndlessListView.RefreshMode.AUTO);
        } else {
            listView.setRefreshMode(EndlessListView.RefreshMode.NONE);
        }
        listView.showFooterEmpty();
        // The header shows the server total, not the number of loaded rows; for the collection it
        // is also stored in the shared count preferences.
        updateCount(getString(R.string.count_programme, total));
        if (isCollect) {
            SharePreferenceForSongListCount.getInstance().setCountFav(total);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Called after a checkbox click in the checkbox adapter; recounts the ticked rows for the
        // title.
        if (actionMode != null) {
            int count = actionAdapter.getCheckedCount();
            if (actionTitle != null) {
                actionTitle.setText(getString(R.string.action_title, count));
            }
        }
    }

    /**
     * Swaps the list to the checkbox adapter, filled with the current items, and swaps it back
     * when the mode ends.
     */
    private final ActionMode.Callback callback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            LayoutInflater flater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A custom view with a title and a delete button is used instead of menu items, so
            // onActionItemClicked has nothing to handle.
            View customView = flater.inflate(R.layout.custom_delete_menu, null);
            mode.setCustomView(customView);

            actionTitle = (TextView) customView.findViewById(R.id.title);
            actionDelete = (TextView) customView
                    .findViewById(R.id.action_delete);

            actionDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int checkedCount = actionAdapter.getCheckedCount();
                    // With nothing ticked, only a toast is shown and no request is made.
                    if (checkedCount == 0) {
                        Toaster.showShort(getActivity(),
                                R.string.empty_uncollect_programme);
                    } else {
                        List<SimpleProgramme> selectProgrammes = actionAdapter
                                .getCheckedItem();
                        new DeleteTask(getActivity(),
                                R.string.uncollecting_programme,
                                selectProgrammes).start();
                    }
                }
            });
            // Clearing before addAll makes the copy match the current list exactly, and the
            // checked array is sized to the new row count before the title shows zero.
            actionAdapter.clear();
            actionAdapter.addAll(adapter.getAllItems());
            actionAdapter.resetCheckedArray(adapter.getCount());

            actionTitle.setText(getString(R.string.action_title, 0));
            listView.setAdapter(actionAdapter);

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Cleared first, so updatePlayingIndicator below actually updates instead of skipping.
            actionMode = null;
            // If every row is gone, the empty view is shown instead of restoring the list.
            if (adapter.getCount() > 0) {
                listView.setAdapter(adapter);
                showListView();
            } else {
                showEmptyView();
            }

            // The marker is recomputed from the service's current playlist, because updates were
            // skipped while checkboxes were shown.
            int playlistId = ServiceUtils.getPlayListId();
            int playlistType = ServiceUtils.getPlaybackListType();

            int counter = getPlayingIndexFromDataChange(playlistType, playlistId, null);
            updatePlayingIndicator(counter);
        }
    };

    /**
     * Sends the uncollect request for the ticked programmes while a progress dialog is shown.
     */
    private class DeleteTask extends ProgressDialogTask<Void> {
        private final List<SimpleProgramme> selectProgrammes;

        public DeleteTask(FragmentActivity activity, int resId,
                List<SimpleProgramme> selectProgrammes) {
            super(activity, resId);
            this.selectProgrammes = selectProgrammes;
        }

        @Override
        protected Void run() throws Exception {
            // Joins the ids with commas and no trailing separator; ids 4, 9 and 12 become
            // "4,9,12".
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < selectProgrammes.size(); i++) {
                builder.append(selectProgrammes.get(i).id);
                if (i != selectProgrammes.size() - 1) {
                    builder.append(',');
                }
            }
            newFMApi.unCollectMultipleProgramme(builder.toString());
            return null;
        }

        @Override
        protected void onFinally() throws RuntimeException {
            // Ends the action mode, which restores the plain adapter, then reloads the list from
            // the server.
            super.onFinally();
            actionMode.finish();
            startInitTask();
        }
    }

    public void search(String query) {
        // Only search mode takes a new query. Setting query before startInitTask makes the reload
        // search for the new text.
        if (!isCollect) {
            this.query = query;
            startInitTask();
        }
    }

    public String getQuery() {
        return query;
    }
}
