/*
 * Lists a song's related items for a sticky-header list: the constructor flattens the SongDetail
 * into two parallel lists, the items and their group numbers, and each adapter method reads them
 * by position. getView picks the row text from the item's type, while getHeaderView and
 * getHeaderId use the group, so rows of one group share one header.
 */
package com.talderex.radio.ui.song;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.ArtistChannel;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.apimodel.SongDetail;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * What is related to a song, in three groups under sticky headers: the MHz of similar songs (its
 * channel id as an Integer), the artists' channels (ArtistChannel) and the related song lists
 * (SimpleProgramme). SongRelatedFragment plays or opens the item of a tapped row.
 */
public class SongRelatedAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private static final int GROUP_SIMILAR = 0;
    private static final int GROUP_ARTIST = 1;
    private static final int GROUP_PROGRAMME = 2;

    private final LayoutInflater inflater;
    /**
     * items and groups always have equal length and matching indices; add is the only place either
     * list grows.
     */
    private final List<Object> items = new ArrayList<>();
    private final List<Integer> groups = new ArrayList<>();

    public SongRelatedAdapter(Context context, SongDetail song) {
        this.inflater = LayoutInflater.from(context);
        // A channel id of zero or less means there is no similar-songs MHz and adds no row; a
        // positive id is boxed as an Integer, which getView shows with a fixed label.
        if (song.similarSongChannel > 0) {
            add(song.similarSongChannel, GROUP_SIMILAR);
        }
        // Groups are added in the order 0, 1, 2, so each group's rows are contiguous, as sticky
        // headers need. With one similar channel, two artist channels and one programme, groups is
        // [0, 1, 1, 2] and headers appear above positions 0, 1 and 3.
        if (song.artistChannels != null) {
            for (ArtistChannel channel : song.artistChannels) {
                add(channel, GROUP_ARTIST);
            }
        }
        if (song.relatedProgrammes != null) {
            for (SimpleProgramme programme : song.relatedProgrammes) {
                add(programme, GROUP_PROGRAMME);
            }
        }
    }

    private void add(Object item, int group) {
        items.add(item);
        groups.add(group);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position gives null instead of throwing.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; only its title text is set again each time.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_song_related, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.tv_title);
        Object item = items.get(position);
        if (item instanceof ArtistChannel) {
            title.setText(((ArtistChannel) item).name);
        } else if (item instanceof SimpleProgramme) {
            title.setText(((SimpleProgramme) item).title);
        } else {
            // An item of neither type is the similar-songs channel id.
            title.setText(R.string.song_related_similar_mhz);
        }
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_header_item, parent, false);
        }
        TextView headerText = (TextView) convertView.findViewById(android.R.id.text1);
        int group = groups.get(position);
        headerText.setText(group == GROUP_SIMILAR ? R.string.song_related_header_similar
                : group == GROUP_ARTIST ? R.string.song_related_header_artist : R.string.song_related_header_programme);
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // The header id is the group number itself, so ids are only 0, 1 or 2.
        return groups.get(position);
    }

    public void setHeaderViewBackground(View v, int resId) {
        v.setBackgroundResource(resId);
    }
}
