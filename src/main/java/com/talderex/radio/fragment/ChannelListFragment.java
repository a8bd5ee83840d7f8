/*
 * Shows the channel list: channels the channel manager already holds appear at once, then a
 * background task fetches channels from the API and, if it gets a non-empty result, stores its
 * JSON through the manager and replaces the list. buildChannelList turns each group into a header
 * paired with rows of one or two channels, which the adapter draws under sticky headers. On each
 * resume the fragment compares login state, user id and offline state with the values it recorded,
 * starts a new load when one of them changed, and reacts when the force-offline preference flips.
 * It also records the heart count taken from the channel with id -3 and passes channel switches to
 * a hosting PlayActivity.
 */
package com.talderex.radio.fragment;

import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.ListFragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.talderex.api.ApiError;
import com.talderex.fm.model.Channels;
import com.talderex.radio.FmApp;
import com.talderex.radio.R;
import com.talderex.radio.app.PlayActivity;
import com.talderex.radio.controller.AccountManager;
import com.talderex.radio.controller.ChannelManager;
import com.talderex.radio.controller.RadioManager;
import com.talderex.radio.model.ChannelItem;
import com.talderex.radio.model.FMSharedPreferences;
import com.talderex.radio.offline.OfflineManager;
import com.talderex.radio.offline.task.AsyncTaskBase;
import com.talderex.radio.service.RadioService;
import com.talderex.radio.util.StringUtils;
import com.talderex.radio.view.ChannelListAdapter;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;

import java.io.IOException;
import java.util.ArrayList;

import priberix.log.NLog;

public class ChannelListFragment extends ListFragment {
  private static final String TAG = ChannelListFragment.class.getSimpleName();

  /**
   * Most recent load task; initViews and reload each start a new one.
   */
  private LoadChannelsAsyncTask mLoadChannelsAsyncTask;
  private ChannelListAdapter mChannelAdapter;
  /**
   * Login state seen at the last check; onResume compares the current value with it.
   */
  private boolean mIsLogin = false;
  /**
   * Offline state seen at the last check; only the offline branch of onResume and the
   * force-offline handling update it.
   */
  private boolean mIsOffline = false;

  /**
   * Set by onResume when a reload is due, and cleared by a load that returns a non-empty channel
   * list.
   */
  boolean mNeedReload = false;

  private StickyListHeadersListView mAmazingListView;

  private FmApp mFmApp;
  private RadioManager mRadioManager;
  private ChannelManager mChannelManager;
  private FMSharedPreferences mFmSharedPreferences;

  /**
   * User id seen at the last check, first read in onActivityCreated; null means no user was known
   * then.
   */
  private String mLastUserId;
  /**
   * Last seen value of pref_key_force_offline, so onResume acts only when the preference changes
   * and not on every resume.
   */
  private boolean mForceOffline = false;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    NLog.d(TAG, "onCreateView");
    return inflater.inflate(R.layout.act_channelselector_new, null);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    NLog.d(TAG, "onActivityCreated");
    // mFmApp must be set before initViews, because buildChannelList calls mFmApp.setHeartCount.
    mFmApp = FmApp.getInstance();
    mIsLogin = mFmApp.isLogin();
    mLastUserId = mFmApp.getAccountManager().getUserId();

    initData();
    initViews();
  }

  private void initData() {
    mRadioManager = FmApp.getRadioManager(getActivity());
    mFmSharedPreferences = mRadioManager.getSharedPreferences();
    mChannelManager = mRadioManager.getChannelManager();

    mForceOffline = mFmSharedPreferences.getBoolean("pref_key_force_offline", false);
  }

  private void initViews() {
    View rootView = getView();
    // The adapter starts with an empty list so the list view has an adapter before any channels
    // exist.
    mChannelAdapter = new ChannelListAdapter(new ArrayList<Pair<String, ArrayList<ChannelItem>>>(), this);

    mAmazingListView = (StickyListHeadersListView) rootView.findViewById(android.R.id.list);
    mAmazingListView.setDrawingListUnderStickyHeader(true);
    mAmazingListView.setAdapter(mChannelAdapter);

    // setChoiceMode is only called on HONEYCOMB and later.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      mAmazingListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
    }

    // Shows the channels the manager holds at once, so the list is not empty while the network
    // load runs.
    Channels channels = mChannelManager.getChannels(getActivity());
    if (channels != null && channels.groups != null && channels.groups.size() > 0) {
      ArrayList<Pair<String, ArrayList<ChannelItem>>> items = buildChannelList(channels);
      mChannelAdapter.setList(items);
      mChannelAdapter.update(isOffline());
    }

    // The network load starts even when channels were already shown; a non-empty result replaces
    // them.
    mLoadChannelsAsyncTask = new LoadChannelsAsyncTask();
    FmApp.executeCompat(mLoadChannelsAsyncTask);
  }

  /**
   * Returns one pair per group, holding the group name and its rows. A channel with layoutType 2
   * gets a row of its own. A pending channel takes the next channel as its right half only if that
   * channel has layoutType 1. Any other pending channel is closed at the group's end or when the
   * next channel can't pair with it. Example with layoutTypes [1, 1, 2, 0]: A and B share a row, C
   * is alone, D is alone. The result is empty if channels or its groups are null or empty.
   */
  public ArrayList<Pair<String, ArrayList<ChannelItem>>> buildChannelList(Channels channels) {
    ArrayList<Pair<String, ArrayList<ChannelItem>>> dataList = new ArrayList<Pair<String, ArrayList<ChannelItem>>> ();
    if (channels != null && channels.groups != null && channels.groups.size() > 0) {
      Channels.Channel c = null;
      // for each channel group
      for (int i = 0; i < channels.groups.size(); i++) {
        ArrayList<ChannelItem> channelItemList = new ArrayList<ChannelItem>();
        ChannelItem channelItem = null;
        Channels.Group group = channels.groups.get(i);
        // Each group's chls list must be non-null; a group with no channels still adds a header
        // with an empty row list.
        for (int j = 0; j < group.chls.size(); j++) {
          c = group.chls.get(j);
          if (null == channelItem) { // first channel
            channelItem = new ChannelItem(c, isOneColumn(c));
          } else { // second channel
            // The pairing test looks only at the incoming channel's layoutType, so a pending
            // channel of any type can take a type-1 channel as its right half.
            if (null == channelItem.getRightChannel() && c.style.layoutType == 1) {
              channelItem.setRightChannel(c);
            } else {
              // Flushes the pending row as a copy before channelItem is replaced by a new row for
              // c.
              channelItemList.add(new ChannelItem(channelItem));
              channelItem = new ChannelItem(c, isOneColumn(c));
            }
          }

          //one column
          if (isOneColumn(c)) {
            // A one-column row is complete as soon as it is made. It is never left pending, so it
            // never gets a right channel.
            channelItemList.add(channelItem);
            channelItem = null;
          }

          // normal channel
          if (channelItem != null && channelItem.getRightChannel() != null) {
            channelItemList.add(channelItem);
            channelItem = null;
          }

          // A channel left pending at the end of the group still gets a row, so an odd last
          // channel is not lost.
          if (channelItem != null && j == group.chls.size() - 1) {
            channelItemList.add(channelItem);
            channelItem = null;
          }

          // the heart channel carries the liked song count
          if (c.id == -3) {
            // If several groups hold the channel with id -3, the last one processed sets the
            // count.
            mFmApp.setHeartCount(c.songNum);
          }
        }
        dataList.add(new Pair<String, ArrayList<ChannelItem>>(group.groupName,channelItemList));
      }
    }
    return dataList;
  }

  public boolean isOneColumn(Channels.Channel c) {
    return c.style.layoutType == 2;
  }

  @Override
  public void onResume() {
    super.onResume();
    AccountManager am = FmApp.getAccountManager(getActivity());
    String userId = am.getUserId();
    // With no previous id, any non-empty userId counts as a change. Otherwise the ids are compared
    // ignoring case, so "ab" then "AB" is no change, while a null userId after "ab" is a change.
    boolean changed = mLastUserId == null?StringUtils.isNotEmpty(userId):!mLastUserId.equalsIgnoreCase(userId);
    mLastUserId = userId;

    boolean isLogin = mFmApp.isLogin();
    boolean isOffline = isOffline();
    // Cleared first, so only the checks below decide whether this resume reloads.
    mNeedReload = false;

    //用户登陆状态变化
    if (mIsLogin != isLogin) {
      mIsLogin = isLogin;
      NLog.v(TAG, "login changed.");
      mNeedReload = true;

      //用户变了
    } else if (changed) {
      NLog.v(TAG, "user changed");
      mNeedReload = true;

      //在线状态变化
    } else if (mIsOffline != isOffline) {
      NLog.v(TAG, "offline_mode:" + isOffline + "|m:" + mIsOffline);
      NLog.v(TAG, "offline changed");
      mIsOffline = isOffline;
      mNeedReload = true;
    }

    // The preference turned on since the last check: sends service command 13, stops any running
    // sync and marks the fragment offline.
    if (mFmSharedPreferences.getBoolean("pref_key_force_offline", false) && !mForceOffline) {
      mForceOffline = true;
      RadioService.sendCommand(getActivity(), 13);
      OfflineManager.getInstance().stopSync();
      mIsOffline = true;
    }

    // The preference turned off since the last check: sends service command 12 and marks the
    // fragment online.
    if (!mFmSharedPreferences.getBoolean("pref_key_force_offline", false) && mForceOffline) {
      mForceOffline = false;
      RadioService.sendCommand(getActivity(), 12);
      mIsOffline = false;
    }

    // Runs after the force-offline handling, so a sync is stopped whenever the fragment ends up
    // offline, including a forced switch made just above.
    if (mIsOffline && OfflineManager.getInstance().isSyncing()) {
      OfflineManager.getInstance().stopSync();
    }

    NLog.v(TAG, "onResume userId="+userId+" isLogin="+isLogin+
        " mLastUserId="+mLastUserId+" isOffline="+isOffline+" needReload="+mNeedReload);
    if (mNeedReload) {
      reload();
    }

    // Runs on every resume, reload or not, so the adapter reflects the current offline state while
    // a load is pending.
    update();
  }

  public void reload() {
    NLog.d(TAG, "reload()");
    mLoadChannelsAsyncTask = new LoadChannelsAsyncTask();
    FmApp.executeCompat(mLoadChannelsAsyncTask);
  }

  /**
   * Does nothing unless the host activity is a PlayActivity; after switching it closes the sliding
   * menu to show the content.
   */
  private void switchChannel(Channels.Channel channel) {
    NLog.v(TAG, "switch channel channel=" + channel);
    if (getActivity() instanceof PlayActivity) {
      PlayActivity playActivity = (PlayActivity) getActivity();
      playActivity.switchChannel(channel);
      playActivity.getSlidingMenu().showContent();
    }
  }

  public void showContent() {
    if (getActivity() instanceof PlayActivity) {
      PlayActivity playActivity = (PlayActivity) getActivity();
      playActivity.getSlidingMenu().showContent();
    }
  }

  private class LoadChannelsAsyncTask extends AsyncTaskBase<Void, Void, Channels> {
    @Override
    protected Channels doInBackground(Void... params) {
      Channels channels = null;
      try {
        channels = mFmApp.getFmApi().getChannels();
      } catch (IOException e) {
        e.printStackTrace();
      } catch (ApiError apiError) {
        apiError.printStackTrace();
      } catch (Exception e) {
        e.printStackTrace();
      }
      return channels;
    }

    @Override
    protected void onPostExecute(Channels channels) {
      // Skips the update when the fragment is detached or the result is empty, keeping the list
      // that is already shown.
      if (getActivity() != null && channels != null && channels.groups != null && channels.groups.size()!=0) {
        // Saves the fresh list through the channel manager before the list is rebuilt from the
        // same result.
        mChannelManager.saveChannels(channels.jsonString());
        ArrayList<Pair<String, ArrayList<ChannelItem>>> items = buildChannelList(channels);
        mChannelAdapter.setList(items);
        mChannelAdapter.update(isOffline());
        mNeedReload = false;
      }
    }
  }

  private boolean isOffline() {
    return mFmApp.isOffline();
  }

  /**
   * Refreshes the adapter's offline display without fetching anything.
   */
  public void update() {
    mChannelAdapter.update(isOffline());
  }

  public ChannelListAdapter getAdapter() {
    return mChannelAdapter;
  }
}
