/*
 * Deprecated sticky-header list adapter that shows grouped programme rows followed by album rows
 * in one list. refresh flattens the programme groups into simpleProgrammeItemList, feeds the
 * groups to DiscoverProgrammeFragmentAdapter and the albums to CollectAlbumsAdapter, and getView
 * hands each position to one of these. Album positions are shifted down by the programme-row
 * count. Header ids and names come from running totals of group sizes, and every row past the
 * programme rows shares the hot-album header. getCount reads the constructor's item list while the
 * position math uses what refresh stored, so both must describe the same rows.
 */
package com.talderex.radio.ui.fragment.main.songlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.apimodel.SimpleProgrammes;
import com.talderex.radio.apimodel.album.AlbumItem;
import com.talderex.radio.ui.ArrayAdapterCompact;
import com.talderex.radio.ui.fragment.collect.CollectAlbumsAdapter;
import com.talderex.radio.ui.fragment.main.songlist.DiscoverProgrammeFragment.ProgrammeAndAlbumItem;
import com.talderex.radio.utils.StaticsUtils;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

@Deprecated
public class DiscoverProgrammeAndAlbumAdapter extends ArrayAdapterCompact<ProgrammeAndAlbumItem> implements StickyListHeadersAdapter {
    private String TAG = this.getClass().getName();
    private Context context;

    /**
     * getView treats inner types 0 and 1 as programme rows, so these must equal the values
     * DiscoverProgrammeFragmentAdapter reports.
     */
    public static final int VIEW_TYPE_SONG_LIST_USER_DAILY = 0;
    public static final int VIEW_TYPE_SONG_LIST_COMMON = 1;
    private static final int VIEW_TYPE_ALBUM = 2;
    private static final int VIEW_TYPE_INVALID = -1;

    /**
     * Only getCount and getItem read this constructor list; refresh does not change it.
     */
    private List<ProgrammeAndAlbumItem> albumFragmentAdapterItemList;
    private List<SimpleProgrammes> simpleProgrammes;
    /**
     * Flattened programmes in group order, so a programme row's list position is its index here.
     */
    private List<SimpleProgramme> simpleProgrammeItemList;
    private List<AlbumItem> albumItemList;

    public DiscoverProgrammeFragmentAdapter discoverProgrammeFragmentAdapter;
    private CollectAlbumsAdapter collectAlbumsAdapter;

    public DiscoverProgrammeAndAlbumAdapter(Context context, List<ProgrammeAndAlbumItem> items) {
        super(context);
        this.context = context;
        simpleProgrammeItemList = new ArrayList<>();
        this.albumFragmentAdapterItemList = items;
        discoverProgrammeFragmentAdapter = new DiscoverProgrammeFragmentAdapter(context);
        collectAlbumsAdapter = new CollectAlbumsAdapter(context);
    }

    @Override
    public int getCount() {
        // Type 0 items add all their programmes and type 1 items add one row each; other types add
        // nothing. For example, one group of 3 programmes plus 2 album items gives 5. A type 0
        // object is cast to SimpleProgrammes.
        int size = 0;
        if (albumFragmentAdapterItemList != null) {
            for (ProgrammeAndAlbumItem item: albumFragmentAdapterItemList) {
                if (item.type == 0) {
                    SimpleProgrammes the = (SimpleProgrammes) item.object;
                    size += the.programmes.size();
                }
                if (item.type == 1) {
                    size++;
                }
            }
        }
        return size;
    }

    /**
     * Returns null for a position outside the flattened list.
     */
    public SimpleProgramme getSimpleProgrammeItem(int position) {
        SimpleProgramme simpleProgramme = null;
        if (simpleProgrammeItemList != null) {
            if (position >= 0 && position < simpleProgrammeItemList.size()) {
                simpleProgramme = simpleProgrammeItemList.get(position);
            }
        }
        return simpleProgramme;
    }

    public AlbumItem getAlbumItem(int position) {
        AlbumItem albumItem = null;
        if (albumItemList != null) {
            if (position >= 0 && position < albumItemList.size()) {
                albumItem = albumItemList.get(position);
            }
        }
        return albumItem;
    }

    public int getSongListSize() {
        if (simpleProgrammeItemList != null) {
            return simpleProgrammeItemList.size();
        }
        return 0;
    }

    public int getAlbumSize() {
        if (albumItemList != null) {
            return albumItemList.size();
        }
        return 0;
    }

    /**
     * Reads the constructor's item list by raw index with no range check.
     */
    public ProgrammeAndAlbumItem getItem(int position) {
        return albumFragmentAdapterItemList.get(position);
    }

    public void refresh(List<SimpleProgrammes> simpleProgrammes, List<AlbumItem> albumItems) {
        // Both inner adapters and the flattened list are emptied first. A null argument leaves the
        // matching stored group or album field as it was.
        discoverProgrammeFragmentAdapter.clear();
        simpleProgrammeItemList.clear();
        if (simpleProgrammes != null) {
            this.simpleProgrammes = simpleProgrammes;
            discoverProgrammeFragmentAdapter.addAll(simpleProgrammes);
            for (SimpleProgrammes item: simpleProgrammes) {
                if (item.programmes != null) {
                    simpleProgrammeItemList.addAll(item.programmes);
                }
            }
        }
        collectAlbumsAdapter.clear();
        if (albumItems != null) {
            this.albumItemList = albumItems;
            collectAlbumsAdapter.addAll(albumItems);
        }
    }

    @Override
    public long getHeaderId(int position) {
        // means not in list area
        if (position >= getSongListSize()) {
            return -1;
        }
        int totalProgramCount = 0;
        if (simpleProgrammes != null) {
            for (SimpleProgrammes simpleProgrammes: simpleProgrammes) {
                if (simpleProgrammes == null || simpleProgrammes.programmes == null) {
                    continue;
                }
                totalProgramCount += simpleProgrammes.programmes.size();
                if (totalProgramCount > position) {
                    return simpleProgrammes.groupId;
                }
            }
        }
        return -1;
    }

    /**
     * Repeats the running-total walk of getHeaderId but returns the group name. Album rows get the
     * hot-album string, and a programme position with no matching group gives "".
     */
    private String getGroupNameByPosition(int position) {
        String groupName = "";
        if (position < getSongListSize()) {
            int totalProgramCount = 0;
            if (simpleProgrammes != null) {
                for (SimpleProgrammes simpleProgrammes: simpleProgrammes) {
                    if (simpleProgrammes == null || simpleProgrammes.programmes == null) {
                        continue;
                    }
                    totalProgramCount += simpleProgrammes.programmes.size();
                    if (totalProgramCount > position) {
                        groupName = simpleProgrammes.groupName;
                        break;
                    }
                }
            }
        } else {
            groupName = context.getResources().getString(R.string.hot_album);
        }

        return groupName;
    }

    public void setHeaderViewBackground(View view, int resId) {
        view.setBackgroundResource(resId);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        LinearLayout holder;
        // The llHeader layout is stored as the view tag, so recycled header views skip that
        // lookup.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_header_item, parent, false);

            holder =  (LinearLayout) convertView.findViewById(R.id.llHeader);
            convertView.setTag(holder);
        } else {
            holder = (LinearLayout) convertView.getTag();
        }
        if (holder != null) {
            String groupName = getGroupNameByPosition(position);
            if (groupName !=  null && !groupName.isEmpty()) {
                String hotAlbum = context.getResources().getString(R.string.hot_album);
                if (groupName.equals(hotAlbum)) {
                    TextView textView = (TextView) holder.findViewById(android.R.id.text1);
                    // The event fires only when this view's text was not already the hot-album
                    // label, so rebinding the same header does not count it again.
                    if (!textView.getText().equals(hotAlbum)) {
                        StaticsUtils.recordEvent(context, "HotAlbumShowed");
                    }
                }
                ((TextView) holder.findViewById(android.R.id.text1)).setText(groupName);
                holder.findViewById(android.R.id.text1).setVisibility(View.VISIBLE);
                holder.findViewById(R.id.topLine).setVisibility(View.VISIBLE);
                holder.findViewById(R.id.bottomLine).setVisibility(View.VISIBLE);
            } else {
                // An empty name hides the title and both divider lines rather than showing a blank
                // header.
                holder.findViewById(android.R.id.text1).setVisibility(View.GONE);
                holder.findViewById(R.id.topLine).setVisibility(View.GONE);
                holder.findViewById(R.id.bottomLine).setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // The sum of both inner counts, so every type either inner adapter returns must stay below
        // it.
        return discoverProgrammeFragmentAdapter.getViewTypeCount() + collectAlbumsAdapter.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Programme positions take the inner adapter's type; positions from the programme count up
        // to getCount minus one are albums; anything further is invalid.
        int listCount = getSongListSize();
        if (position < listCount) {
            return discoverProgrammeFragmentAdapter.getItemViewType(position);
        } else if (position >= listCount && position < getCount()) {
            return VIEW_TYPE_ALBUM;
        } else {
            return VIEW_TYPE_INVALID;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == VIEW_TYPE_SONG_LIST_USER_DAILY || getItemViewType(position) == VIEW_TYPE_SONG_LIST_COMMON) {
            return discoverProgrammeFragmentAdapter.getView(position, convertView, parent);
        } else if (getItemViewType(position) == VIEW_TYPE_ALBUM) {
            // Example: with 5 programme rows, position 7 maps to album 2. When simpleProgrammes
            // was never set, the flattened list is empty and no shift is needed.
            int albumPosition = position;
            if (simpleProgrammes != null) {
                albumPosition = position - getSongListSize();
            }
            return collectAlbumsAdapter.getView(albumPosition, convertView, parent);
        } else {
            // Invalid positions get no view.
            return null;
        }
    }
}
