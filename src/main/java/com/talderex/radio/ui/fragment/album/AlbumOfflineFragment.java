/*
 * Shows one album from the local cache and plays its offline songs. The album id comes from the
 * fragment arguments, and getData loads the album and its songs through the cache helpers. iniData
 * then fills the header view (cover, title, singers, publish time, rating) and the
 * RedHeartAdapter. A row tap or the cover play button goes through playAlbum to AlbumPlayer. The
 * button pauses or resumes instead when the service already plays this album as an offline list.
 * Bus events, playback callbacks and the scroll listener keep the play button, the checked row,
 * the blur offset and the toolbar title in step with the service and the scroll position.
 */
package com.talderex.radio.ui.fragment.album;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.Singer;
import com.talderex.radio.apimodel.album.Album;
import com.talderex.radio.blur.BlurView;
import com.talderex.radio.component.RatingStarBar;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newdb.Converter;
import com.talderex.radio.newdb.cache.AlbumCacheHelper;
import com.talderex.radio.newdb.cache.SongCacheHelper;
import com.talderex.radio.ui.BasePlayFragment;
import com.talderex.radio.ui.fragment.artist.ArtistChooseDialog;
import com.talderex.radio.ui.fragment.main.redheart.RedHeartAdapter;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.ImageUtils;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.PanelListener;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.utils.Toaster;

import java.util.ArrayList;
import java.util.List;

public class AlbumOfflineFragment extends BasePlayFragment implements View.OnClickListener,
        PanelListener {
  private String TAG = getClass().getName();

  /**
   * Inflated by getHeaderView; onScroll reads its top edge to work out how far the list has
   * scrolled.
   */
  private View headerView;
  private ImageView ivCover;
  private BlurView blurView;
  private ImageView ivPlay;
  private TextView tvAlbumTitle;
  private TextView tvSeeArtistDetail;
  private TextView tvPublishTime;
  private RatingStarBar ratingStarBar;
  private TextView tvRatingValue;
  private TextView tvRatingCount;
  private LinearLayout llToolbar;
  private Button btnLayer;
  private RelativeLayout rlBackArrow;
  private TextView tvTitle;
  private ListView listView;
  private RedHeartAdapter redHeartAdapter;
  /**
   * Measured once in getHeaderView and used as the largest distance the blur view moves up.
   */
  private int headViewHeight;
  /**
   * Stays null until getData finds the album; the click handlers and playAlbum check it before
   * use.
   */
  private Album album;

  public static AlbumOfflineFragment newInstance() {
    return new AlbumOfflineFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registration here is paired with unregister in onDestroy; events arrive in
    // onEventMainThread.
    FMBus.getInstance().register(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_album_offline, container, false);
    // 隐藏底部线条
    v.findViewById(R.id.bottomLine).setVisibility(View.INVISIBLE);
    blurView = (BlurView) v.findViewById(R.id.blurView); // 毛玻璃效果
    rlBackArrow = (RelativeLayout) v.findViewById(R.id.rl_back_arrow);
    btnLayer = (Button) v.findViewById(R.id.btnLayer);
    tvTitle = (TextView) v.findViewById(R.id.tvTitle);
    listView = (ListView) v.findViewById(android.R.id.list);

    rlBackArrow.setOnClickListener(this);
    tvTitle.setText(getString(R.string.album_title));

    // The header is added before setAdapter, which older platform versions require; passing false
    // as selectable stops taps on it from reaching the item listener.
    listView.addHeaderView(getHeaderView(), null, false);
    redHeartAdapter = new RedHeartAdapter(getActivity(), -1, MediaPlaybackService.PLAYBACKLIST_TYPE_ALBUM_OFFLINE,
        listView);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (album == null) {
          return;
        }
        // List positions count header rows, so with one header a tap on the first song gives 1 and
        // becomes 0; negative results are clamped to 0.
        position = position - listView.getHeaderViewsCount();
        position = position < 0 ? 0 : position;
        playAlbum(position);
      }
    });
    listView.setOnScrollListener(mOnScrollListener);
    listView.setAdapter(redHeartAdapter);

    String id = getAlbumIdFromIntent();
    // The cache is read synchronously here, so the list is filled each time the view is created.
    getData(id);

    return v;
  }

  public void onEventMainThread(FMBus.BusEvent busEvent) {
    switch (busEvent.eventId) {
      case FMBus.BUS_ID_DELETE_SONG_NOTIFY:
        // Reloads from the cache so a deleted song drops out of the album's list.
        getData(getAlbumIdFromIntent());
        break;
      case FMBus.BUS_ID_SONG_LIST_CLEAR:
        updatePlayIndicator();
        break;
    }
  }

  private void getData(String id) {
    // An empty id comes from missing arguments and a null one from a missing key; both skip
    // loading.
    if (id == null || id.isEmpty()) {
      return;
    }
    // The id must be numeric, because Integer.parseInt throws on anything else.
    album = AlbumCacheHelper.getAlbumById(Integer.parseInt(id));
    if (album != null) {
      List<String> songIdList = album.getIdListByIdStr();
      if (songIdList != null && !songIdList.isEmpty()) {
        List<OfflineSong> songList = SongCacheHelper.getOfflineSongsById(songIdList);
        for(OfflineSong song : songList) {
          LogUtils.e(TAG, "******:" + song.singerJson);
        }
        // offlineSongs is replaced only when the lookup returned a list; otherwise the album keeps
        // its earlier value.
        if (songList != null) {
          album.offlineSongs = songList;
        }
      }
      iniData(album);
    } else {
      // When no album is found only the song list is emptied; the header views keep what they last
      // showed.
      redHeartAdapter.clear();
    }
  }

  /**
   * 从参数中获取专辑id
   *
   * @return
   */
  private String getAlbumIdFromIntent() {
    Bundle args = getArguments();
    // The empty default makes getData return early when the fragment has no arguments.
    String id = "";
    if (args != null) {
      id = args.getString("id");
    }
    return id;
  }

  protected View getHeaderView() {
    headerView = getActivity().getLayoutInflater().inflate(R.layout.list_header_album, null, false);
    ivCover = (ImageView) headerView.findViewById(R.id.ivCover);
    ivPlay = (ImageView) headerView.findViewById(R.id.ivPlay);
    tvAlbumTitle = (TextView) headerView.findViewById(R.id.tvAlbumTitle);
    tvSeeArtistDetail = (TextView) headerView.findViewById(R.id.tvSeeArtistDetail);
    tvPublishTime = (TextView) headerView.findViewById(R.id.tvPublishTime);
    ratingStarBar = (RatingStarBar) headerView.findViewById(R.id.ratingStarBar);
    tvRatingValue = (TextView) headerView.findViewById(R.id.tvRatingValue);
    tvRatingCount = (TextView) headerView.findViewById(R.id.tvRatingCount);
    llToolbar = (LinearLayout) headerView.findViewById(R.id.llToolbar);
    // 显示底部线条
    headerView.findViewById(R.id.viewBottomLine).setVisibility(View.VISIBLE);
    // 隐藏工具栏
    llToolbar.setVisibility(View.GONE);

    tvSeeArtistDetail.setOnClickListener(this);
    ivPlay.setOnClickListener(this);

    // Unspecified specs let the header report its natural height before any layout pass, and
    // onScroll needs that height.
    int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    headerView.measure(w, h);
    headViewHeight = headerView.getMeasuredHeight(); // 获取HeadView高度

    return headerView;
  }

  private void iniData(Album album) {
    if (album == null) {
      return;
    }
    // 封面
    String coverUrl = album.picture;
    // Cover and blur are updated only when a URL is present; otherwise the views keep their
    // previous content.
    if (coverUrl != null && !coverUrl.isEmpty()) {
      ImageUtils.displayImage(getActivity(), coverUrl, ivCover, R.drawable.ic_widget_cover_default);
      blurView(coverUrl);
    }
    // 标题
    String title = album.title;
    if (title != null && !title.isEmpty()) {
      tvAlbumTitle.setText(title);
    }
    // 显示演唱者信息
    String singers = "";
    List<Singer> singerList = album.getSingersFromJson();
    if (singerList != null && !singerList.isEmpty()) {
      List<String> singerNameList = new ArrayList<>();
      for (Singer s : singerList) {
        if (s != null) {
          singerNameList.add(s.name);
        }
      }
      // Null singers are skipped; for example, singers A and B produce "A/B >".
      singers = TextUtils.join("/", singerNameList) + " >";
    } else {
      tvSeeArtistDetail.setVisibility(View.GONE);
    }
    tvSeeArtistDetail.setText(singers);
    // 显示发表时间
    String publicTime = album.publicTime;
    if (publicTime != null && !publicTime.isEmpty()) {
      tvPublishTime.setText(publicTime);
    } else {
      tvPublishTime.setVisibility(View.GONE);
    }
    // 豆瓣评价信息
    if (album.rating != null) {
      // 评分值
      String ratingValue = album.rating.value;
      if (ratingValue != null && !ratingValue.isEmpty()) {
        // The rating string must parse as a float, and the count below as an int; both calls throw
        // otherwise.
        ratingStarBar.setValue(Float.valueOf(ratingValue));
        tvRatingValue.setText(ratingValue);
      }
      // 参与评价人数
      String ratingCount = album.rating.count;
      if (ratingCount != null && !ratingCount.isEmpty()) {
        tvRatingCount.setText(getString(R.string.album_list_header_rating_count,
                Integer.parseInt(ratingCount)));
      }
    }

    iniListView(album);
  }

  private void iniListView(Album album) {
    if (album == null) {
      return;
    }
    // Clearing comes before the empty check, so an album without songs shows an empty list instead
    // of stale rows.
    redHeartAdapter.clear();
    List<OfflineSong> songList = album.offlineSongs;
    if (songList == null || songList.isEmpty()) {
      return;
    }
    redHeartAdapter.addAll(songList);
    redHeartAdapter.notifyDataSetChanged();
  }

  private void blurView(String coverUrl) {
    if (coverUrl == null || coverUrl.isEmpty()) {
      return;
    }
    final Handler handler = new Handler();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.rl_back_arrow:
        getActivity().finish();
        break;
      case R.id.ivPlay:
        // Three cases: this album is playing, so pause; this album is loaded but paused, so
        // resume; otherwise start it from the first song.
        if (isCurrentPlaying() && ServiceUtils.isPlaying()) {
          ServiceUtils.pause();
        } else if (isCurrentPlaying()) {
          ServiceUtils.play();
        } else {
          playAlbum(0);
        }
        break;
      case R.id.tvSeeArtistDetail:
        // A null album passes null, which seeArtistDetail answers with the empty-info toast.
        List<Singer> singerList = album == null ? null : album.getSingersFromJson();
        seeArtistDetail(singerList);
        break;
      default:
        break;
    }
  }

  private void seeArtistDetail(List<Singer> singers) {
    // 显示演唱者详情
    if (singers == null || singers.isEmpty()) {
      Toaster.show(getString(R.string.toast_artist_info_empty));
      return;
    }
    chooseArtist(singers);
  }

  private void chooseArtist(final List<Singer> singers) {
    // One singer is opened directly; several are offered in a chooser dialog built from the
    // converted list.
    if (singers.size() == 1) {
      seeArtist(0, singers);
    } else {
      final ArtistChooseDialog artistChooseDialog = new ArtistChooseDialog(
          getActivity(), Converter.convertSingerToSimilarArtists(singers));
      artistChooseDialog.setOnItemClicked(new ArtistChooseDialog.OnItemClicked() {
        @Override
        public void onClick(int index) {
          seeArtist(index, singers);
          // The dialog is dismissed only after the chosen index has been handled.
          artistChooseDialog.dismiss();
        }
      });
      artistChooseDialog.show();
    }
  }

  private void seeArtist(int index, List<Singer> singers) {
    Singer s = singers.get(index);
    if (s != null) {
      String artistId = s.id;
      if (artistId != null && !artistId.isEmpty()) {
        // An artist id of "0" shows the no-such-artist toast.
        if (artistId.equals("0")) {
          Toaster.show(getString(R.string.toast_artist_info_no_exist));
        }
      }
    }
  }

  private void playAlbum(int position) {
    if (album == null || album.offlineSongs == null) {
      return;
    }
    // Positions outside the song list are ignored; AlbumPlayer receives the whole album and the
    // start index.
    if (position >= 0 && position < album.offlineSongs.size()) {
      new AlbumPlayer().playOfflineAlbum(album, position);
    }
  }

  private boolean isCurrentPlaying() {
    if (album != null) {
      // album.id is parsed as an int and compared with the service's current playlist id.
      if (ServiceUtils.getPlayListId() == Integer.parseInt(album.id)) {
        // 这里需要判断一下是离线列表还是在线列表。所以取出playbackType
        int playbackType = ServiceUtils.getPlaybackListType();
        if (playbackType == MediaPlaybackService.PLAYBACKLIST_TYPE_ALBUM_OFFLINE) {
          return true;
        }
      }
    }
    return false;
  }

  private void updatePlayingState() {
    // The pause icon appears only while this album's offline list is actually playing; every other
    // state shows play.
    if (isCurrentPlaying()) {
      if (ServiceUtils.isPlaying()) {
        ivPlay.setImageResource(R.drawable.btn_songlist_cover_pause);
      } else {
        ivPlay.setImageResource(R.drawable.btn_songlist_cover_play);
      }
    } else {
      ivPlay.setImageResource(R.drawable.btn_songlist_cover_play);
    }
  }

  private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      // 滚动监听实现毛玻璃移动效果
      int scrolledY = -headerView.getTop(); // 获取已滚动距离
      if (scrolledY >= 0 && scrolledY <= headViewHeight){
        blurView.setY(-scrolledY);
      } else {
        blurView.setY(-headViewHeight);
      }
      // 滚动监听实现显示和隐藏TextView标题
      int tvTitleVisible = tvTitle.getVisibility();
      // Item 0 is the header row: while it is visible the toolbar title is hidden, and after it
      // scrolls away the title shows.
      if (firstVisibleItem == 0) {
        if (tvTitleVisible == View.VISIBLE) {
          tvTitle.setVisibility(View.GONE);
        }
      } else {
        if (tvTitleVisible == View.GONE) {
          tvTitle.setVisibility(View.VISIBLE);
        }
      }
    }
  };

  @Override
  public void onPanelExpanded() {
    // While the panel is expanded the layer button covers the content; tapping it hides the button
    // and posts the event that closes the sliding fragment.
    btnLayer.setVisibility(View.VISIBLE);
    btnLayer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        btnLayer.setVisibility(View.GONE);
        FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_CLOSE_SLIDING_FRAGMENT));
      }
    });
  }

  @Override
  public void onPanelCollapsed() {
    btnLayer.setVisibility(View.GONE);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    FMBus.getInstance().unregister(this);
  }

  @Override
  public void updateMeta(String channelName, String songTitle, String artists, boolean isStar,
                         boolean isLooping) {
    updatePlayIndicator();
  }

  @Override
  public void updateState(boolean playing) {
    if (redHeartAdapter != null) {
      // Rows are redrawn so they reflect the new playing state.
      redHeartAdapter.notifyDataSetChanged();
    }
    updatePlayingState();
  }

  @Override
  public void updateServiceConnected() {
    updatePlayIndicator();
    updatePlayingState();
  }

  @Override
  public void updateServiceDisconnected() {
    updatePlayIndicator();
    updatePlayingState();
  }

  private void updatePlayIndicator() {
    // Only the offline album list type marks a row here; any other list type clears the mark with
    // -1.
    if (ServiceUtils.getPlaybackListType() == MediaPlaybackService.PLAYBACKLIST_TYPE_ALBUM_OFFLINE) {
      String sid = ServiceUtils.getTrackId();
      int indicatorIndex = getPlayIndicatorIndex(sid);
      indicatorIndex = indicatorIndex < 0 ? 0 : indicatorIndex;
      // The index includes the single header row, so 1 is subtracted. A song at adapter index 2
      // gives 3 and checks row 2. A missing song gives -1, which is clamped to 0, so the checked
      // item is -1 and nothing is marked.
      redHeartAdapter.setCheckedItem(indicatorIndex - 1);
    } else {
      redHeartAdapter.setCheckedItem(-1);
    }
  }

  private int getPlayIndicatorIndex(String sid) {
    if (sid != null) {
      List<OfflineSong> allItems = redHeartAdapter.getAllItems();
      if (allItems != null && allItems.size() > 0) {
        int length = allItems.size();
        for (int i = 0; i < length; i++) {
          OfflineSong item = allItems.get(i);
          if (sid.equals(item.sid)) {
            // Returns a ListView position, so the header count is added to the adapter index.
            return i + listView.getHeaderViewsCount();
          }
        }
      }
    }

    return -1;
  }
}
