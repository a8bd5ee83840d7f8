/*
 * Holds a single, lazily created play-page manager that gathers the play screen's state in one
 * place. That state includes list and paging flags, offline-state codes, and references to the
 * screen's views, presenters, list views and helper managers. Outside code cannot call the private
 * constructor, so getInstance is the only way to reach the shared object, and all callers see the
 * same fields. No field is given a value here other than the defaults and constants.
 */
package com.talderex.radio.newview.factory;

import android.content.BroadcastReceiver;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talderex.radio.api.FMApi;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.component.AutoSeekBar;
import com.talderex.radio.component.dialog.MenuDialog;
import com.talderex.radio.component.redhearteffect.LikeButtonView;
import com.talderex.radio.manager.PlaybackListManager;
import com.talderex.radio.manager.QualityManager;
import com.talderex.radio.manager.TimingManager;
import com.talderex.radio.newdb.DownloaderManagerNew;
import com.talderex.radio.view.lyric.LyricView;
import com.talderex.radio.view.playervp.CarouselRecyclerView;
import com.talderex.radio.view.playervp.CarouselViewPresenter;
import com.talderex.radio.view.playervp.ChannelPlayListPresenter;
import com.talderex.radio.view.playervp.DragRecyclerView;
import com.talderex.radio.view.playervp.GetDataListener;
import com.talderex.radio.view.playervp.PlayListPresenter;

public class PlayPageManager {
    public static final String SHARE_SONG = "SHARE_SONG";

    private static PlayPageManager playPageManager;

    /**
     * Private so that getInstance is the one point of creation.
     */
    private PlayPageManager(){

    }

    /**
     * The first null check skips the lock on every call once the instance exists. The second
     * check, inside the lock, stops two threads that both saw null from each building their own
     * copy.
     */
    public static PlayPageManager getInstance(){
        if(playPageManager==null){
            synchronized (PlayPageManager.class){
                if(playPageManager==null){
                    playPageManager = new PlayPageManager();
                }
            }
        }
        return playPageManager;
    }


    /**
     * Starts at -1 rather than the int default of 0.
     */
    private int lastPlayListId = -1;
    private FMApi newFMApi;
    private View vPause;
    private boolean isRelocation;
    private CarouselViewPresenter carouselViewPresenter;
    private CarouselRecyclerView carouselRecyclerView;
    private PlaybackListManager playbackListManager;
    private ChannelPlayListPresenter channelPlayListPresenter;
    private DragRecyclerView channelRecyclerView;
    private GetDataListener<Songs.Song> dataListener;
    private boolean isGetPrev;
    private DragRecyclerView listRecyclerView;
    private FrameLayout flHeaderContainer;
    private PlayListPresenter playListPresenter;
    private boolean isMeasured;
    /**
     * Explicitly starts false; stays so until something records that initial data arrived.
     */
    private boolean isInitHasData = false;
    private QualityManager qualityManager;
    private TimingManager timingManager;
    private DownloaderManagerNew downloaderManagerNew;
    private BroadcastReceiver shareSongReceiver;
    private MenuDialog menuDialog;
    /**
     * The lyric view starts hidden.
     */
    private boolean isLyricShow = false;
    private boolean isLiked;
    private int prevPosition;
    private ImageButton ibOfflineFinished;
    private AutoSeekBar autoSeekBar;
    /**
     * Zero is used as a message code for timing.
     */
    private final int MESSAGE_WHAT_TIMING = 0;
    /**
     * Three distinct codes for a song's offline state: not offline, offline in progress, offline
     * done.
     */
    private final int STATE_NO_OFFLINE = 1;
    private final int STATE_OFFLINE_ING = 2;
    private final int STATE_OFFLINE_ED = 3;

    private ImageView ivMiniRedHeart;
    private ImageView ivMiniPlay;
    LinearLayout llNormal;
    RelativeLayout rlTip;
    LikeButtonView likeButtonView;
    LyricView lyricView;
    private ImageView ivCoverDefault;

    // normal view init ,
    FrameLayout flRootView;
    RelativeLayout rlLikeButtonContainer;
    ImageButton songDetail;
    ImageButton more;
    ImageButton songOffline;
    private LinearLayout llBottomTitleAndArtist, llBottomButtons, llBottomBar;
    private LinearLayout llPlayerButtonBar;
    LinearLayout btnPlayerBtnBar;
    ImageButton skip;
    ImageButton ban;
    ImageButton songOrder;
    ImageButton ibPlayOrPause;
    RelativeLayout rlSongTitleAndArtist;
    TextView tvSongTitle;
    TextView tvArtist;

}
