/*
 * Shows the offline programmes held by the DownloaderManager in an endless list, and lets the user
 * open one or select several and delete them. The list is loaded through getInitData, and it is
 * filled again from the manager on any of these events: a broadcast that reports an added, deleted
 * or updated offline programme; a login-state change; or a RESULT_OK reply from the info screen. A
 * long press or the manage menu item starts an action mode. The mode swaps the list's adapter for
 * a checkable OfflineProgrammeActionAdapter, and ending it restores the normal adapter and the
 * now-playing indicator. A DeleteTask removes the checked programmes and resets the player's list
 * if the playing programme was among them.
 */
package com.talderex.radio.ui.fragment.offline;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.FragmentActivity;

import com.talderex.api.ApiError;
import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.dialogfragment.ProgressDialogTask;
import com.talderex.radio.manager.DownloaderManager;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.model.OfflineProgramme;
import com.talderex.radio.ui.EndlessListBaseFragmentWithActionBar;
import com.talderex.radio.ui.ListDataOperatorInterface;
import com.talderex.radio.ui.PlayIndicatorInterface;
import com.talderex.radio.ui.fragment.actionadpater.OfflineProgrammeActionAdapter;
import com.talderex.radio.ui.programme.ProgrammeInfoActivity;
import com.talderex.radio.ui.programme.ProgrammeUtils;
import com.talderex.radio.utils.ProgrammeRecordUtils;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.utils.Toaster;

import java.io.IOException;
import java.util.List;

public class OfflineProgrammeFragment extends EndlessListBaseFragmentWithActionBar<OfflineProgramme>
        implements ListDataOperatorInterface<OfflineProgramme>, CompoundButton.OnCheckedChangeListener,
        PlayIndicatorInterface {

    /**
     * Only a ProgrammeInfoActivity reply that carries this code together with RESULT_OK triggers
     * refreshData in onActivityResult.
     */
    private static final int REQUEST_CODE = 1001;
    private DownloaderManager downloaderManager;
    /**
     * Rebuilds the whole list from the manager when one of three actions arrives, but unlike
     * refreshData it leaves the count text as it was. It is registered in onCreateView and
     * unregistered in onDestroyView, so it is active only while the view exists.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.talderex.radio.add.offline.programme".equals(action)
                    || "com.talderex.radio.delete.offline.programme".equals(action)
                    || "com.talderex.radio.update.offline.programme".equals(action)) {
                List<OfflineProgramme> programmes = FMApp
                        .getFMApp()
                        .getDownloaderManager()
                        .getProgrammes();
                adapter.clear();
                adapter.addAll(programmes);
                adapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Created and registered in onCreate and unregistered in onDestroy, so it stays active across
     * view recreation; the null check there covers the case where onCreate never assigned it.
     */
    private BroadcastReceiver accountChangeReceiver;
    /**
     * Checkable copy of the list, attached to listView only while an action mode is active.
     */
    private OfflineProgrammeActionAdapter actionAdapter;
    /**
     * Both views come from the custom action-mode layout and stay null until the first
     * onCreateActionMode, which is why the count updates check actionTitle first.
     */
    private TextView actionTitle;
    private TextView actionDelete;

    /**
     * onCreateView reads the "show_action_bar" flag from the arguments to decide whether to show
     * or hide the action bar, so instances should be built here so the bundle holds it.
     */
    public static OfflineProgrammeFragment newInstance(boolean showActionBar) {
        OfflineProgrammeFragment fragment = new OfflineProgrammeFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_action_bar", showActionBar);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new OfflineProgrammeAdapter(getActivity());
        actionAdapter = new OfflineProgrammeActionAdapter(getActivity(), this);
        downloaderManager = FMApp.getFMApp().getDownloaderManager();
        setEmptyText(getResources().getString(R.string.empty_offline_programme));
        // The fragment itself supplies the list data, through getInitData, getLatestData and
        // getOldData.
        setListDataOperatorInterface(this);

        accountChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.talderex.radio.login.state.change")) {
                    // The refresh is posted to the list view's queue to run 200 ms later instead
                    // of running inside onReceive; it needs listView to exist.
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshData();
                        }
                    }, 200);
                }
            }
        };

        registerAccountChangeReceiver();
    }

    private void registerAccountChangeReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.talderex.radio.login.state.change");
        getActivity().registerReceiver(accountChangeReceiver, intentFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.talderex.radio.add.offline.programme");
        intentFilter.addAction("com.talderex.radio.delete.offline.programme");
        intentFilter.addAction("com.talderex.radio.update.offline.programme");
        // This registration is paired with the unregister in onDestroyView, so each created view
        // registers the receiver once.
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
        super.setTitle(getString(R.string.my_offline));
        Bundle bundle = getArguments();
        // A missing key reads as false, which hides the action bar.
        if (bundle.getBoolean("show_action_bar", false)) {
            super.showActionBar();
        } else {
            super.hideActionBar();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Must balance the registerReceiver in onCreateView; without it, a recreated view would
        // register the same receiver again.
        getActivity().unregisterReceiver(broadcastReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (accountChangeReceiver != null) {
            getActivity().unregisterReceiver(accountChangeReceiver);
        }
    }

    /**
     * Check-box changes only update the "n selected" title while an action mode is active; for
     * example, 3 checked rows format action_title with 3.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (actionMode != null) {
            int counts = actionAdapter.getCheckedCount();
            if (actionTitle != null) {
                actionTitle.setText(getString(R.string.action_title, counts));
            }
        }
    }

    @Override
    protected void bindView() {
        super.bindView();
        setPlayIndicatorInterface(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // In action mode a tap toggles the row's check instead of opening the programme,
                // and toggleChecked returns the new checked count for the title.
                if (actionMode != null) {
                    int counts = actionAdapter.toggleChecked(position, view);
                    if (actionTitle != null) {
                        actionTitle.setText(getString(R.string.action_title, counts));
                    }
                } else {
                    SimpleProgramme programme = adapter.getItem(position);
                    // entry type for the info screen depends on the programme type
                    int type = MediaPlaybackService.PLAYBACKLIST_TYPE_OFFLINE_PROGRAMME;
                    // For example, type 1 opens as USER_DAILY_OFFLINE and records action code 8,
                    // type 2 opens as SHARE_OFFLINE with code 11, and type 0 keeps
                    // OFFLINE_PROGRAMME with code 1. Any other type keeps the default and records
                    // nothing.
                    if (programme.type == 1) {
                        type = MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY_OFFLINE;
                        ProgrammeRecordUtils.recordUserActionCommon(programme.id, 8);
                    }
                    if (programme.type == 2) {
                        type = MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE_OFFLINE;
                        ProgrammeRecordUtils.recordUserActionCommon(programme.id, 11);
                    }
                    if (programme.type == 0) {
                        ProgrammeRecordUtils.recordUserActionCommon(programme.id, 1);
                    }
                    // A programme with no creator counts as not user-made; otherwise
                    // ProgrammeUtils decides from the creator's id.
                    boolean isUserMake = programme != null && programme.creator != null ?
                            ProgrammeUtils.checkIsUserMake(programme.creator.id) : false;
                    Intent intent = new Intent(getActivity(), ProgrammeInfoActivity.class);
                    intent.putExtra("type", type);
                    intent.putExtra("has_mini", false);
                    intent.putExtra("from_search", false);
                    intent.putExtra("programme", programme);
                    intent.putExtra("is_user_make", isUserMake);
                    // The reply comes back to onActivityResult under REQUEST_CODE.
                    startActivityForResult(intent, REQUEST_CODE);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A long press only starts a mode when none is running; once one is active it
                // returns false, so the press is not consumed.
                if (actionMode == null) {
                    actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(callback);
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            refreshData();
        }
    }

    /**
     * Reloads the list from the manager and updates the count text; it does nothing before
     * onCreate has set the adapter.
     */
    private void refreshData() {
        if (adapter != null) {
            adapter.clear();
            adapter.addAll(downloaderManager.getProgrammes());
            adapter.notifyDataSetChanged();
            updateCount(getString(R.string.count_programme, adapter.getCount()));
        }
    }

    /**
     * Creating the mode swaps in the checkable adapter, and destroying it swaps the normal adapter
     * back.
     */
    private ActionMode.Callback callback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customMenu = inflater.inflate(R.layout.custom_delete_menu, null);
            mode.setCustomView(customMenu);
            actionTitle = (TextView) customMenu.findViewById(R.id.title);
            actionDelete = (TextView) customMenu.findViewById(R.id.action_delete);
            actionDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int size = actionAdapter.getCheckedCount();
                    // Pressing delete with nothing checked only shows a toast and starts no task.
                    if (size == 0) {
                        Toaster.showShort(getActivity(), R.string.empty_delete_offline_programme);
                    } else {
                        List<OfflineProgramme> songs = actionAdapter.getCheckedItem();
                        new DeleteTask(getActivity(), R.string.deleting_offline_programme, songs).start();
                    }
                }
            });
            // The checkable adapter is refilled from the current list each time a mode starts, and
            // its checked array is sized to the item count so every row starts unchecked, matching
            // the title's 0.
            actionAdapter.clear();
            actionAdapter.addAll(adapter.getAllItems());
            actionAdapter.resetCheckedArray(adapter.getCount());
            actionTitle.setText(getString(R.string.action_title, 0));
            listView.setAdapter(actionAdapter);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Nothing needs preparing, because the mode uses a custom view rather than menu items.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // actionMode must be cleared before updatePlayingIndicator runs below, because that
            // method returns early while a mode is set.
            actionMode = null;
            // If deletion emptied the list, the empty view is shown instead of reattaching the
            // adapter.
            if (adapter.getCount() > 0) {
                listView.setAdapter(adapter);
                showListView();
            } else {
                showEmptyView();
            }
            int playingListId = ServiceUtils.getPlayListId();
            int type = ServiceUtils.getPlaybackListType();
            // This fragment's implementation ignores the collId argument, so null is passed.
            int index = getPlayingIndexFromDataChange(type, playingListId, null);
            updatePlayingIndicator(index);
        }

    };

    @Override
    public void onHandleMenuItemClick(int id) {
        if (id == R.id.ic_menu_manager_programme) {
            // The manage item does nothing on an empty list, so an action mode never starts with
            // no rows to select.
            if (adapter.getCount() == 0) return;
            if (actionMode == null) {
                actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(callback);
            }
        }
    }

    /**
     * run deletes the given programmes through the manager. onFinally then rebuilds the list,
     * closes the action mode and checks the playing list.
     */
    private class DeleteTask extends ProgressDialogTask<Void> {
        List<OfflineProgramme> programmes;

        public DeleteTask(FragmentActivity activity, int title, List<OfflineProgramme> programmes) {
            super(activity, title);
            this.programmes = programmes;
        }

        @Override
        protected Void run() throws Exception {
            downloaderManager.deleteProgrammes(programmes, true);
            return null;
        }

        @Override
        protected void onFinally() throws RuntimeException {
            adapter.clear();
            adapter.addAll(downloaderManager.getProgrammes());
            updateCount(getString(R.string.count_programme, adapter.getCount()));
            // Finishing the mode triggers onDestroyActionMode, which reattaches the refilled
            // normal adapter, or shows the empty view, and restores the indicator.
            actionMode.finish();
            int type = ServiceUtils.getPlaybackListType();
            int id = ServiceUtils.getPlayListId();
            // reset the play list if the playing offline programme was deleted
            if (type == MediaPlaybackService.PLAYBACKLIST_TYPE_OFFLINE_PROGRAMME) {
                // Only when the playing list type is OFFLINE_PROGRAMME is its id compared with
                // each deleted programme; the first match resets the player's list and stops the
                // loop.
                for (OfflineProgramme programme : programmes) {
                    if (programme.id == id) {
                        ServiceUtils.updatePlayList(null, -1, 1, -1L);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onLogout() {
        // Logging out reruns the initial load from the base class.
        startInitTask();
    }

    @Override
    public int getPlayingIndexFromDataChange(int type, int id, String collId) {
        // For the three listed playback types, returns the first adapter position whose programme
        // id equals the playing id, for example id 42 at row 3 gives 3. It returns -1 when no row
        // matches or the type is another one.
        if (type == MediaPlaybackService.PLAYBACKLIST_TYPE_OFFLINE_PROGRAMME
                || type == MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE
                || type == MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY) {
            for (int i = 0; i < adapter.getCount(); i++) {
                OfflineProgramme programme = adapter.getItem(i);
                if (programme.id == id) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    protected void updatePlayingIndicator(int index) {
        // While an action mode is active, listView shows the action adapter, so the indicator is
        // skipped; onDestroyActionMode applies it again afterwards.
        if (actionMode != null) return;
        ((OfflineProgrammeAdapter) adapter).setCheckedItem(index);
    }

    @Override
    public List<OfflineProgramme> getInitData() throws IOException, ApiError {
        // Reads the same manager list that refreshData and the broadcast receiver use.
        return FMApp.getFMApp().getDownloaderManager().getProgrammes();
    }

    @Override
    protected void onLoadComplete() {
        // Sets the count text once the initial load has finished.
        updateCount(getString(R.string.count_programme, adapter.getCount()));
    }

    @Override
    public List<OfflineProgramme> getLatestData(int count) throws IOException, ApiError {
        // Both paging hooks return null; the full list comes from getInitData alone.
        return null;
    }

    @Override
    public List<OfflineProgramme> getOldData(int count) throws IOException, ApiError {
        return null;
    }

}
