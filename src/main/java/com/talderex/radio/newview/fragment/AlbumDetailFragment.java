/*
 * Shows an album's detail page inside the play screen. onCreateView gets an album id from the
 * arguments, either a ready id under KEY_INTENT_ALBUM or one built from the songId and ssid pair.
 * It hands that id and the activity listener to an AlbumDetailFactory, which builds the content
 * into the container. Playback callbacks for meta, play state and service connection go to the
 * factory's presenter once it exists. onDestroy releases the factory, and the panel callbacks do
 * nothing.
 */
package com.talderex.radio.newview.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talderex.radio.R;
import com.talderex.radio.newview.factory.AlbumDetailFactory;
import com.talderex.radio.ui.BasePlayFragment;
import com.talderex.radio.utils.PanelListener;

public class AlbumDetailFragment extends BasePlayFragment implements PanelListener {

    private RelativeLayout rlContainer;
    public static final String KEY_INTENT_ALBUM = "key_intent_album";

    private AlbumDetailFactory albumDetailFactory;
    private String albumId;

    public static AlbumDetailFragment newInstance() {
        return new AlbumDetailFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View itemView = inflater.inflate(R.layout.fragment_album_detail_page, container, false);
        Bundle args = getArguments();
        String sid=args.getString("songId");
        String ssid=args.getString("ssid");
        // A non-empty direct id wins, and the songId and ssid pair is used only when this value is
        // null or empty.
        String albumIdFromDeepLink = args.getString(KEY_INTENT_ALBUM);
        if (TextUtils.isEmpty(albumIdFromDeepLink)) {
            getAlbumId(sid,ssid);
        } else {
            albumId = albumIdFromDeepLink;
        }
        rlContainer = (RelativeLayout) itemView.findViewById(R.id.rl_container);
        // The factory is built after albumId is settled because the id is passed in at
        // construction. If neither source gave an id, it receives null.
        albumDetailFactory = new AlbumDetailFactory(rlContainer, albumId, activityListener);
        albumDetailFactory.startProducerView();
        return itemView;
    }

    /**
     * Joins the two ids with a literal g, so sid 123 and ssid 45 give 123g45. If either is null or
     * empty, albumId keeps its old value, which on a fresh fragment is null.
     */
    private void getAlbumId(String sid,String ssid) {
        StringBuilder sb=new StringBuilder();
            if (sid != null && !sid.isEmpty() && ssid != null && !ssid.isEmpty()) {
                albumId = sb.append(sid).append("g").append(ssid).toString();
            }
    }

    @Override
    public void updateMeta(String title, String intro, String coverUri, boolean isLiked, boolean hasPrev) {
        // Updates that arrive while the factory has no presenter are dropped, not queued. The same
        // guard is repeated in the other three update methods.
        if (albumDetailFactory.presenter == null) {
            return;
        }
        albumDetailFactory.presenter.updateMeta(title, intro, coverUri, isLiked, hasPrev);
    }

    @Override
    public void updateState(boolean isPlaying) {
        if (albumDetailFactory.presenter == null) {
            return;
        }
        albumDetailFactory.presenter.updateState(isPlaying);
    }

    @Override
    public void updateServiceConnected() {
        if (albumDetailFactory.presenter == null) {
            return;
        }
        albumDetailFactory.presenter.updateServiceConnected();
    }

    @Override
    public void updateServiceDisconnected() {
        if (albumDetailFactory.presenter == null) {
            return;
        }
        albumDetailFactory.presenter.updateServiceDisconnected();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The factory is null when onCreateView never ran, for example when the fragment is
        // destroyed before its view is built.
        if (albumDetailFactory != null) {
            albumDetailFactory.onDestroy();
        }
    }

    @Override
    public void onPanelCollapsed() {

    }

    @Override
    public void onPanelExpanded() {

    }

}
