/*
 * Lists artists similar to a channel in a vertical list, with a header row made from the channel
 * name placed first. findView builds the adapter, layout manager and footer; setData stores the
 * channel, inserts the header into the list returned by getSimilarArtists and hands both to the
 * adapter. getItem reads back from that stored channel by position.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.artist.RelatedChannel;
import com.talderex.radio.apimodel.artist.SimilarArtists;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.utils.SpaceFooterHelper;
import com.talderex.radio.newview.view.adapter.ArtistSimilarAdapter;

import java.util.List;

public class ArtistSimilarView extends BaseView<RelatedChannel> {
    private RecyclerView rvSimilar;
    private ArtistSimilarAdapter artistSimilarAdapter;
    private RelatedChannel relatedChannel;

    public ArtistSimilarView(Context context) {
        super(context);
    }

    @Override
    protected void findView(View view) {
        rvSimilar = view.findViewById(R.id.rv_artist_similar);
        artistSimilarAdapter = new ArtistSimilarAdapter(mContext);
        rvSimilar.setAdapter(artistSimilarAdapter);
        SmartLinearLayoutManager linearLayoutManager = new SmartLinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rvSimilar.setLayoutManager(linearLayoutManager);
        SpaceFooterHelper.setFooter(rvSimilar,artistSimilarAdapter);
    }

    @Override
    protected ViewGroup getViewGroup() {
        return null;
    }

    @Override
    public void loading() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_artist_similar;
    }

    @Override
    public void setData(RelatedChannel relatedChannel) {
        if (relatedChannel == null) {
            return;
        }
        // A missing or empty artist list returns early, leaving the adapter and stored channel
        // unchanged.
        if (relatedChannel.getSimilarArtists() == null || relatedChannel.getSimilarArtists().size() == 0) {
            return;
        }
        if (artistSimilarAdapter == null) {
            return;
        }
        this.relatedChannel = relatedChannel;
        List<SimilarArtists> similarArtistsList = relatedChannel.getSimilarArtists();
        // The header item has type 0 and the channel name. It goes in at index 0, so three artists
        // become four rows with the header first.
        SimilarArtists similarArtists = new SimilarArtists();
        similarArtists.type = 0;
        similarArtists.name = relatedChannel.getName();
        similarArtistsList.add(0, similarArtists);
        artistSimilarAdapter.setChannelData(relatedChannel);
        artistSimilarAdapter.setData(similarArtistsList);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        artistSimilarAdapter.setOnItemClickListener(listener);
    }

    /**
     * Indexes the stored channel's list, which after setData holds the header at 0. Returns null
     * before any setData call has got this far.
     */
    public SimilarArtists getItem(int position) {
        if (relatedChannel == null) {
            return null;
        }
        return relatedChannel.getSimilarArtists().get(position);
    }

    /**
     * Forwards the playing row position to the adapter.
     */
    public void updatePlayState(int position) {
        artistSimilarAdapter.updatePlayState(position);
    }
}
