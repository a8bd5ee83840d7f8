/*
 * Merges an album's songs and its related albums into one list with sticky group headers. refresh
 * fills two inner adapters, a RedHeartAdapter for songs and a CollectAlbumsAdapter for albums, and
 * keeps both lists for header and offset maths. getCount, getItem and the row type come from the
 * outer item list. getView hands each row to the inner adapter that matches its type. Album rows
 * are shifted by the song count, so the outer list must hold the songs first, in the same order as
 * the song list passed to refresh.
 */
package com.talderex.radio.ui.fragment.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.album.AlbumFragmentAdapterItem;
import com.talderex.radio.apimodel.album.AlbumItem;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.ui.ArrayAdapterCompact;
import com.talderex.radio.ui.fragment.collect.CollectAlbumsAdapter;
import com.talderex.radio.ui.fragment.main.redheart.RedHeartAdapter;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class AlbumFragmentAdapter extends ArrayAdapterCompact<AlbumFragmentAdapterItem> implements
  StickyListHeadersAdapter {
  private String TAG = getClass().getName();

  /**
   * Returned for positions outside the outer list; its value, -1, is the platform's ignore type,
   * so such rows are not recycled, and getView returns null for them.
   */
  private static final int VIEW_TYPE_INVALID = -1;
  /**
   * Compared with AlbumFragmentAdapterItem.type; getItemViewType treats any other type value as an
   * album row.
   */
  private static final int VIEW_TYPE_SONG = 0;
  private static final int VIEW_TYPE_ALBUM = 1;
  /**
   * Set by refresh; its size is the boundary between song positions and album positions in
   * getHeaderId and getView.
   */
  private List<OfflineSong> songList;
  private List<AlbumItem> albumItemList;
  private Context context;
  private CollectAlbumsAdapter collectAlbumsAdapter;
  /**
   * Held by reference, so getCount and getItem reflect any later change the caller makes to this
   * list.
   */
  private List<AlbumFragmentAdapterItem> albumFragmentAdapterItemList;
  public RedHeartAdapter redHeartAdapter;
  /**
   * Group ids returned by getHeaderId and turned into header text by getGroupNameByGroupId.
   */
  private static final int GROUP_ID_SONG = 0;
  private static final int GROUP_ID_RELATED_ALBUM = 1;

  public AlbumFragmentAdapter(Context context, List<AlbumFragmentAdapterItem> aafiList,
    ListView listView) {
    super(context);
    this.context = context;
    this.albumFragmentAdapterItemList = aafiList;
    // Song rows are drawn by this adapter, which is tied to the online album playback list type
    // and to the host ListView.
    this.redHeartAdapter = new RedHeartAdapter(context, -1, MediaPlaybackService.PLAYBACKLIST_TYPE_ALBUM_ONLINE, listView);
    collectAlbumsAdapter = new CollectAlbumsAdapter(context);
  }

  @Override
  public int getCount() {
    return albumFragmentAdapterItemList.size();
  }

  @Override
  public AlbumFragmentAdapterItem getItem(int position) {
    return albumFragmentAdapterItemList.get(position);
  }

  /**
   * 更新适配器，加载数据
   *
   * @param songList
   * @param albumItemList
   */
  public void refresh(List<OfflineSong> songList, List<AlbumItem> albumItemList) {
    // A null argument empties the matching inner adapter and clears the field, so getHeaderId
    // and getView count no rows of an earlier refresh.
    redHeartAdapter.clear();
    this.songList = songList;
    if (null != songList) {
      redHeartAdapter.addAll(songList);
    }
    collectAlbumsAdapter.clear();
    this.albumItemList = albumItemList;
    if (null != albumItemList) {
      collectAlbumsAdapter.addAll(albumItemList);
    }
  }

  @Override
  public long getHeaderId(int position) {
    // Example: 3 songs and an outer list of 5 give group 0 for positions 0 to 2, group 1 for 3 and
    // 4 when albums were set, and -1 for anything else.
    if (songList != null && position < songList.size()) {
      return GROUP_ID_SONG;
    } else if (albumItemList != null && position < albumFragmentAdapterItemList.size()) {
      return GROUP_ID_RELATED_ALBUM;
    } else {
      return -1;
    }
  }

  private String getGroupNameByGroupId(int groupId) {
    String groupName = null;
    switch (groupId) {
      case GROUP_ID_SONG:
        // The song header is formatted with the current song count, or 0 when refresh got no
        // songs.
        groupName = context.getString(R.string.album_list_header_song,
          songList == null ? 0 :songList.size());
        break;
      case GROUP_ID_RELATED_ALBUM:
        groupName = context.getString(R.string.album_list_header_related_album);
        break;
      // Unknown ids, including -1, give null, and getHeaderView then hides the header text and its
      // divider lines.
      default:
        break;
    }
    return groupName;
  }

  public void setHeaderViewBackground(View v, int resId) {
    v.setBackgroundResource(resId);
  }

  @Override
   public View getHeaderView(int position, View convertView, ViewGroup parent) {
    LinearLayout layout = null;
    // The header layout is stored as the tag, so a recycled header view skips inflation and the
    // lookup.
    if (convertView == null) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.list_header_item, parent, false);
        layout = (LinearLayout) convertView.findViewById(R.id.llHeader);
        convertView.setTag(layout);
    } else {
        layout = (LinearLayout) convertView.getTag();
    }

    if (layout != null) {
        // The narrowing cast is lossless because getHeaderId only returns -1, 0 or 1.
        int groupId = (int) getHeaderId(position);
        String groupName = getGroupNameByGroupId(groupId);
        if (groupName != null && !groupName.isEmpty()) {
            ((TextView)layout.findViewById(android.R.id.text1)).setText(groupName);
            layout.findViewById(android.R.id.text1).setVisibility(View.VISIBLE);
            layout.findViewById(R.id.topLine).setVisibility(View.VISIBLE);
            layout.findViewById(R.id.bottomLine).setVisibility(View.VISIBLE);
        } else {
          layout.findViewById(android.R.id.text1).setVisibility(View.GONE);
          layout.findViewById(R.id.topLine).setVisibility(View.GONE);
          layout.findViewById(R.id.bottomLine).setVisibility(View.GONE);
        }
    }

     return convertView;
  }

  @Override
  public int getItemViewType(int position) {
    // The bounds check keeps getItem from throwing on positions the list does not hold.
    if (position < 0 || position >= albumFragmentAdapterItemList.size()) {
      return VIEW_TYPE_INVALID;
    }
    AlbumFragmentAdapterItem item = getItem(position);
    if (item.type == VIEW_TYPE_SONG) {
      return VIEW_TYPE_SONG;
    } else {
      return VIEW_TYPE_ALBUM;
    }
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View transformView = null;
    if (getItemViewType(position) == VIEW_TYPE_SONG) {
      // Song rows pass the outer position unchanged, which only works while the songs fill the
      // first positions.
      transformView = redHeartAdapter.getView(position, convertView, parent);
      return transformView;
    } else if (getItemViewType(position) == VIEW_TYPE_ALBUM) {
      int albumPosition = position;
      if (null != songList) {
        // Example: with 3 songs, outer position 4 becomes album position 1.
        albumPosition = position - songList.size();
      }
      transformView = collectAlbumsAdapter.getView(albumPosition, convertView, parent);
      return transformView;
    }

    return null;
  }

  @Override
  public int getViewTypeCount() {
    // Two types match VIEW_TYPE_SONG and VIEW_TYPE_ALBUM; the invalid type falls outside this
    // count on purpose.
    return 2;
  }
}
