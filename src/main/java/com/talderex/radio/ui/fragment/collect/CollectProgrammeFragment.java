/*
 * Lists programmes in pages of 30: the user's collected programmes, or search results for query
 * when isCollect is false. getLatestData reloads from offset 0 and sets loadCount to 1. getOldData
 * fetches from loadCount*30 and then increments it. Both go through loadPage, which stores the
 * server total that onLoadComplete uses to decide whether auto-loading continues. In collect mode
 * a long press asks for confirmation and runs DeleteTask, which uncollects the programme and then
 * reloads through startInitTask. Bus events and play state changes only redraw the adapter, so the
 * playing indicator follows playback.
 */
package com.talderex.radio.ui.fragment.collect;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentActivity;

import com.talderex.api.ApiError;
import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.api.FMApi;
import com.talderex.radio.apimodel.SearchProgrammes;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.apimodel.SimpleProgrammes;
import com.talderex.radio.dialogfragment.AlertDialogFragment;
import com.talderex.radio.dialogfragment.DialogResultListener;
import com.talderex.radio.dialogfragment.ProgressDialogTask;
import com.talderex.radio.manager.EmptyViewManager;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.ui.EndlessListBaseFragment;
import com.talderex.radio.ui.ListDataOperatorInterface;
import com.talderex.radio.ui.programme.ProgrammeUtils;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.ProgrammeRecordUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.UIUtils;
import com.talderex.radio.view.endless.EndlessListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class CollectProgrammeFragment extends EndlessListBaseFragment<SimpleProgramme>
        implements ListDataOperatorInterface<SimpleProgramme> {
    private String TAG = getClass().getName();
    private FMApi newFMApi;
    /**
     * Pages fetched since the last refresh; multiplied by 30 it gives the offset of the next page.
     */
    private int loadCount;
    /**
     * Server-reported count for the current mode, overwritten by every page load.
     */
    private int total;
    private boolean isCollect = true;
    private boolean showPlayButton;
    private String query;
    private int clickedPosition = -1;

    public CollectProgrammeFragment() {
    }

    public static CollectProgrammeFragment newInstance(boolean isCollect,
            String searchKeyword, boolean showActionBar, boolean showPlayButton) {
        // Passes an empty emptyTip, which bindView treats as absent, so the no-collection empty
        // view is shown.
        return newInstance(isCollect, searchKeyword, showActionBar, showPlayButton, "");
    }

    public static CollectProgrammeFragment newInstance(boolean isCollect,
            String searchKeyword, boolean showActionBar, boolean showPlayButton,
            String emptyTip) {
        CollectProgrammeFragment f = new CollectProgrammeFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("com.talderex.radio.extra_key", isCollect);
        bundle.putString("com.talderex.radio.extra_key_1", searchKeyword);
        bundle.putBoolean("show_action_bar", showActionBar);
        bundle.putBoolean("showPlayButton", showPlayButton);
        bundle.putString("emptyTip", emptyTip);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Each value falls back to a default when its key is missing: collect mode stays on,
            // query becomes null and the play button is off.
            isCollect = bundle.getBoolean("com.talderex.radio.extra_key", isCollect);
            query = bundle.getString("com.talderex.radio.extra_key_1");
            showPlayButton = bundle
                    .getBoolean("showPlayButton", false);
        }
        adapter = new CollectProgrammeAdapter(getActivity());
        newFMApi = FMApp.getFMApp().getFmApi();
        // Matched by the unregister in onDestroy, so the fragment stays registered between the two
        // calls.
        FMBus.getInstance().register(this);
    }

    /**
     * A pause button click only redraws the rows, letting the adapter start or stop the indicator
     * animation. A collect tab click scrolls the list back to the top.
     */
    public void onEventMainThread(FMBus.BusEvent busEvent) {
        switch (busEvent.eventId) {
            case FMBus.BUS_ID_PAUSE_BUTTON_CLICK:
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            case FMBus.BUS_ID_MY_COLLECT_TAB_CLICK:
                listView.smoothScrollToPosition(0);
                break;
        }
    }

    @Override
    public void updateState(boolean playing) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FMBus.getInstance().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Resetting here makes paging start again from offset 0 whenever the view is recreated.
        loadCount = 0;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void bindView() {
        super.bindView();
        String tip = null;
        if (getArguments() != null) {
            tip = getArguments().getString("emptyTip");
        }
        // A non-empty emptyTip argument replaces the default no-collection empty view with plain
        // text.
        if (!TextUtils.isEmpty(tip)) {
            super.setEmptyText(tip);
        } else {
            listView.setEmptyView(
                    EmptyViewManager.getInstance(getActivity()).getNoCollect(listView));
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                StaticsUtils.recordEvent(getActivity(), "MyCollectionSongListSelected");
                // List positions include header rows but adapter positions do not, so the header
                // count is subtracted. With one header, tapping list position 3 selects adapter
                // item 2.
                clickedPosition = position - listView.getHeaderViewsCount();
                SimpleProgramme item = adapter.getItem(
                        position - listView.getHeaderViewsCount());
                // Taps open the programme only outside action mode. The playback source type
                // follows the mode, and isSearch is true whenever a query is set.
                if (actionMode == null) {
                    int sourceType = isCollect ? MediaPlaybackService.PLAYBACKLIST_TYPE_COLLECT_PROGRAMME : MediaPlaybackService.PLAYBACKLIST_TYPE_PROGRAMME;
                    boolean isSearch = !TextUtils.isEmpty(query);
                    // A missing item or a missing creator counts as not user-made.
                    boolean isUserMade = item != null && item.creator != null ? ProgrammeUtils.checkIsUserMake(item.creator.id) : false;
                    if (item != null) {
                        ProgrammeRecordUtils.recordUserActionCommon(item.id, 0);
                    }
                    UIUtils.startProgrammeInfo(getActivity(),
                            false, isSearch, sourceType, item, isUserMade, false, 1);

                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Uncollecting applies only in collect mode. In search mode the long press is
                // still consumed, because the method returns true either way.
                if (isCollect) {
                    showConfirmDialog(position - listView.getHeaderViewsCount());
                }
                return true;
            }
        });
    }

    /**
     * position is already an adapter index. The item is looked up only when the user confirms, so
     * it comes from the adapter contents at that moment.
     */
    private void showConfirmDialog(final int position) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(R.string.collect_programme_cancel)
                .setCancelable(true)
                .setListener(new DialogResultListener() {
                    @Override
                    public void onDialogResult(int requestCode, int resultCode, Bundle data) {
                        if (resultCode == Activity.RESULT_OK) {
                            SimpleProgramme sp = adapter.getItem(position);
                            List<SimpleProgramme> splist = new ArrayList<SimpleProgramme>();
                            splist.add(sp);
                            new DeleteTask(getActivity(), R.string.uncollecting_programme, splist)
                                    .start();
                        }
                    }
                });
        AlertDialogFragment dialog = builder.create();
        dialog.show(getActivity());
    }

    @Override
    protected void updatePlayingIndicator(int position) {
        ((CollectProgrammeAdapter) adapter).setCheckedItem(position);
    }

    @Override
    protected void onLoadComplete() {
        // size is how many items loadCount pages can hold. Auto-loading stays on only while both
        // the shown count and size are below total. For example, with total 75, two pages give
        // size 60 and a third page loads; after it, size 90 turns loading off.
        int size = loadCount * 30;

        if (adapter.getCount() < total
                && size < total) {
            listView.setRefreshMode(EndlessListView.RefreshMode.AUTO);
        } else {
            listView.setRefreshMode(EndlessListView.RefreshMode.NONE);
        }
        listView.showFooterEmpty();

        // header
        if (total > 0) {
            // With a total of 0 the count header is left as it was.
            layoutFloatingHeader.setVisibility(View.VISIBLE);
            layoutFloatingHeader.setTipText(getString(R.string.count_programme, total));
        }
    }

    @Override
    public List<SimpleProgramme> getInitData() throws IOException, ApiError {
        return null;
    }

    @Override
    public List<SimpleProgramme> getLatestData(int count) throws IOException, ApiError {
        // A refresh always restarts at offset 0, so loadCount becomes 1 however many pages were
        // loaded before.
        List<SimpleProgramme> page = loadPage(0);
        loadCount = 1;
        return page;
    }

    @Override
    public List<SimpleProgramme> getOldData(int start) throws IOException, ApiError {
        // loadCount is incremented only after loadPage returns. If the request throws, the next
        // attempt retries the same offset.
        List<SimpleProgramme> page = loadPage(loadCount * 30);
        loadCount++;
        return page;
    }

    /**
     * The page of 30, the size onLoadComplete counts with, from start: the collection in collect
     * mode, else the results for query. The server total decides whether more pages exist.
     */
    private List<SimpleProgramme> loadPage(int start) throws IOException, ApiError {
        if (isCollect) {
            SimpleProgrammes collected = newFMApi.getCollectProgramme(start, 30);
            total = collected.total;
            return collected.programmes;
        }
        SearchProgrammes found = newFMApi.searchProgramme(query, start, 30);
        total = found.total;
        return found.programmes;
    }

    public void search(String query) {
        // Ignored in collect mode. Otherwise it stores the new query and reloads from the
        // beginning through startInitTask.
        if (!isCollect) {
            this.query = query;
            startInitTask();
        }
    }

    public String getQuery() {
        return query;
    }

    private class DeleteTask extends ProgressDialogTask<Void> {
        private final List<SimpleProgramme> selectProgrammes;

        public DeleteTask(FragmentActivity activity, int msgId, List<SimpleProgramme> selectlist) {
            super(activity, msgId);
            selectProgrammes = selectlist;
        }

        @Override
        protected Void run() throws Exception {
            // Joins the ids with commas and no trailing separator; ids 12 and 34 give "12,34".
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < selectProgrammes.size(); i++) {
                SimpleProgramme simpleProgramme = selectProgrammes.get(i);
                sb.append(simpleProgramme.id);
                if (i != selectProgrammes.size() - 1) {
                    sb.append(',');
                }
            }
            newFMApi.unCollectMultipleProgramme(sb.toString());
            return null;
        }

        @Override
        protected void onFinally() throws RuntimeException {
            super.onFinally();
            // Restarts loading once the task finishes, so the list is fetched again from the
            // server.
            startInitTask();
        }
    }
}
