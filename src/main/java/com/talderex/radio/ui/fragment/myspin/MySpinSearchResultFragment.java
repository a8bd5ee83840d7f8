/*
 * Shows paged channel search results for the query passed in the fragment arguments. onCreate
 * reads the query and gets the API, adapter and playback manager. onCreateView resets paging,
 * builds the list and starts the first load. GetChannelTask asks for 30 channels from offset
 * loadCount*30, stores the reported total and appends the page to the adapter. The scroll listener
 * asks for the next page once the last row is visible and fewer than total rows have been
 * requested. The shared isLoading flag keeps a second task from starting while one is running.
 * Tapping a row starts playback and hides the result screens.
 */
package com.talderex.radio.ui.fragment.myspin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.api.FMApi;
import com.talderex.radio.apimodel.ChannelList;
import com.talderex.radio.apimodel.Channels;
import com.talderex.radio.manager.EmptyViewManager;
import com.talderex.radio.manager.PlaybackListManager;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.ui.BasePlayFragment;
import com.talderex.radio.ui.MySpinActivity;
import com.talderex.radio.ui.search.SearchChannelAdapter;
import com.talderex.radio.utils.ErrorHandler;
import com.talderex.radio.utils.StaticsUtils;

import java.util.List;

public class MySpinSearchResultFragment extends BasePlayFragment implements View.OnClickListener, MySpinActivity.OnNightModelChangeListener {
    private String TAG = getClass().getName();
    private TextView tvBack;
    private ListView lvList;
    private RelativeLayout rlBg;
    private View emptyView;
    private LinearLayout llScrollButtons;
    private ImageView ivTop, ivBottom;

    private FMApi newFMApi;
    private SearchChannelAdapter adapter;
    private PlaybackListManager playbackListManager;
    private GetChannelTask getChannelTask;
    /**
     * total is the channel count reported by the latest response; loadCount counts pages fetched,
     * each 30 wide. The scroll listener compares the two.
     */
    private int total, loadCount = 0;
    private String query;
    /**
     * Set before a task starts and cleared in onSuccess or onException; startGetChannelTask checks
     * it to avoid overlapping requests.
     */
    private boolean isLoading = false;


    /**
     * Stage codes for setLoadingEmptyView; they only decide whether the progress bar shows.
     */
    private static final int LOADING = 0;
    private static final int ERROR = 1;
    private static final int SUCCESS = 2;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        newFMApi = FMApp.getFMApp().getFmApi();
        adapter = new SearchChannelAdapter(getActivity());
        playbackListManager = FMApp.getFMApp().getPlaybackListManager();

        // This key must match the one MySpinSearchFragment writes.
        query = getArguments().getString("com.talderex.radio.extra_query");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restarts paging at offset 0 each time the view is built.
        loadCount = 0;
        View view = inflater.inflate(R.layout.fragment_my_spin_search_result, container, false);
        iniComponent(view);
        startGetChannelTask();
        return view;
    }

    private void iniComponent(View view) {
        rlBg =  view.findViewById(R.id.rlBg);
        tvBack = view.findViewById(R.id.tvBack);
        llScrollButtons = (LinearLayout)view.findViewById(R.id.llScrollButtons);
        ivTop = (ImageView)view.findViewById(R.id.ivTop);
        ivBottom = (ImageView)view.findViewById(R.id.ivBottom);
        lvList = view.findViewById(R.id.lvList);


        // The scroll buttons stay hidden until onSuccess gets a non-empty page.
        llScrollButtons.setVisibility(View.INVISIBLE);
        lvList.setAdapter(adapter);
        tvBack.setOnClickListener(this);
        ivTop.setOnClickListener(this);
        ivBottom.setOnClickListener(this);
        lvList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Reaching the last row requests the next page while more channels remain.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && loadCount * 30 < total) {
                    startGetChannelTask();
                }
            }
        });
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Subtracts header rows to turn the list position into an adapter index.
                Channels.Channel channel = adapter.getItem(position - lvList.getHeaderViewsCount());
                // activityListener is not declared in this class, so it comes from
                // BasePlayFragment.
                playbackListManager.switchToChannelFromSearchChannel(false, channel, activityListener);
                adapter.setCheckedItem(position);
                // Records an analytics event carrying the channel id.
                StaticsUtils.recordEvent(getActivity(), "play_search_channel", String.valueOf(channel.id));
                switchToMainFragment();
            }
        });

        // The list shows this view while the adapter is empty; setLoadingEmptyView later drives
        // its loading bar and tip text.
        emptyView = EmptyViewManager.getInstance(getActivity()).getNoMHz(lvList);
        emptyView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        lvList.setEmptyView(emptyView);

        ((MySpinActivity)getActivity()).setOnNightModelChangeListener(this);
        setUIToNightModel(((MySpinActivity)getActivity()).currentIsNightModel);
    }




    /**
     * Returns without changes when the view is not built or the fragment is detached, since task
     * callbacks can arrive after it leaves. A null msg keeps the current tip.
     */
    private void setLoadingEmptyView(int stage, String msg) {
        // fragment not attached
        if (emptyView == null || getActivity() == null || !this.isAdded()) {
            return;
        }
        ProgressBar progressBar = emptyView.findViewById(R.id.loading_bar);
        TextView tvTip = emptyView.findViewById(R.id.tvTip);
        switch (stage) {
            case LOADING:
                progressBar.setVisibility(View.VISIBLE);
                break;
            case ERROR:
                progressBar.setVisibility(View.GONE);
                break;
            case SUCCESS:
                progressBar.setVisibility(View.GONE);
                break;
        }

        if (msg != null) {
            tvTip.setText(msg);
        }
    }

    @Override
    public void onNightModelChange(boolean isNight) {
        setUIToNightModel(isNight);
    }

    private void setUIToNightModel(boolean isNight) {
        if (isNight) {
            rlBg.setBackgroundColor(getResources().getColor(R.color.night_model_background));
        } else {
            rlBg.setBackgroundColor(getResources().getColor(R.color.day_model_background));
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBack:
                switchToSearchFragment();
                break;
            case R.id.ivTop:
                // Scrolls one row past the current first or last visible row.
                lvList.smoothScrollToPosition(lvList.getFirstVisiblePosition() - 1);
                break;
            case R.id.ivBottom:
                lvList.smoothScrollToPosition(lvList.getLastVisiblePosition() + 1);
                break;
        }
    }


    /**
     * Redraws rows so a change in playback state shows up; the null check covers calls made before
     * onCreate creates the adapter.
     */
    @Override
    public void updateState(boolean triggeredFromChannelList) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    private void startGetChannelTask() {
        // Starts a task only if none exists yet or the last one has finished; repeated scroll
        // callbacks during a load are ignored.
        if (getChannelTask == null || !isLoading) {
            isLoading = true;
            getChannelTask = new GetChannelTask();
            getChannelTask.execute();
        }
    }

    /**
     * call does the fetch; onPreExecute, onException and onSuccess update the views and reset
     * isLoading.
     */
    class GetChannelTask extends SafeAsyncTask<List<Channels.Channel>> {

        @Override
        protected void onPreExecute() throws Exception {
            super.onPreExecute();
            setLoadingEmptyView(LOADING, "加载中...");
        }

        @Override
        public List<Channels.Channel> call() throws Exception {
            isLoading = true;

            // For example, after two pages loadCount is 2, so this asks for rows 60 to 89.
            int start = loadCount * 30;
            int count = 30;
            ChannelList channelList = newFMApi.searchChannel(query, start, count);
            // total is overwritten on each page. loadCount rises only after searchChannel returns,
            // so a failed request retries the same offset.
            total = channelList.total;
            loadCount++;
            return channelList.channels;
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            ErrorHandler.handleException(getActivity(), e);
            // Clearing the flag lets the next scroll to the bottom retry.
            isLoading = false;
            setLoadingEmptyView(ERROR, "载入出错，请重试");
        }

        @Override
        protected void onSuccess(List<Channels.Channel> channels) throws Exception {
            super.onSuccess(channels);
            isLoading = false;
            // Appends the page to earlier rows. The empty-view tip set below is visible only while
            // the adapter has no rows.
            adapter.addAll(channels);
            adapter.notifyDataSetChanged();
            if (channels == null || channels.isEmpty()) {
                setLoadingEmptyView(SUCCESS, "没有搜索到相关MHz");
            } else {
                setLoadingEmptyView(SUCCESS, "搜索成功");
                // The scroll buttons appear with the first non-empty page.
                llScrollButtons.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides this screen and shows a fresh search fragment, with a back stack entry so back
     * reverses it.
     */
    private void switchToSearchFragment() {
        MySpinSearchFragment searchFragment = new MySpinSearchFragment();

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.hide(this);
        ft.show(searchFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Hides this screen, and also the search fragment if one is registered under
     * "search_fragment_tag", in one back-stack transaction.
     */
    private void switchToMainFragment() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.hide(this);

        Fragment searchFragment = getActivity().getSupportFragmentManager().findFragmentByTag("search_fragment_tag");
        if (searchFragment != null) {
            ft.hide(searchFragment);
        }
        ft.addToBackStack(null);
        ft.commit();
    }


    @Override
    public void onDestroy() {
        // Drops the night-mode listener added in iniComponent.
        super.onDestroy();
        ((MySpinActivity)getActivity()).unRegisterNightModelListener(this);
    }
}
