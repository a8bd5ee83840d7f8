/*
 * Shows the rating details of the song that is playing and lets the user submit their own star
 * rating. onCreate binds views with ButterKnife and takes the song from ChannelSongManager. It
 * closes at once when no song is playing. Otherwise it fills the score, count and five
 * distribution bars from the song's rating data, and sets the stars from the user's earlier
 * rating. Picking a star value on the rating bar sends it to the server through ApiTaskUtils, and
 * the response is ignored.
 */
package com.talderex.radio.newview.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.ResponseSongGrade;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.newview.utils.ApiTaskUtils;
import com.talderex.radio.newview.utils.ChannelSongManager;
import com.talderex.radio.newview.utils.TextFontsUtils;
import com.talderex.radio.newview.view.RatingBarView;
import com.talderex.radio.ui.BaseActivity;

import java.util.List;

public class SongGradeActivity extends BaseActivity {

    @BindView(R.id.progressBar5)
    ProgressBar progressBar5;
    @BindView(R.id.progressBar4)
    ProgressBar progressBar4;
    @BindView(R.id.progressBar3)
    ProgressBar progressBar3;
    @BindView(R.id.progressBar2)
    ProgressBar progressBar2;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    @BindView(R.id.rl_back_arrow)
    RelativeLayout rlBackArrow;
    @BindView(R.id.view_rating_bar)
    RatingBarView viewRatingBar;
    @BindView(R.id.tv_grade_title)
    TextView tvGradeTitle;
    @BindView(R.id.tv_grade_num)
    TextView tvGradeNum;
    @BindView(R.id.tv_grade_des)
    TextView tvGradeDes;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    /**
     * Set only by initData. It stays null when nothing is playing, and onCreate then finishes
     * before any view code can read it.
     */
    private Songs.Song mSong;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_grade);
        // Binding must come after setContentView so the annotated fields resolve against this
        // layout.
        ButterKnife.bind(this);

        initData();
        // Leaving here before setView and setListener keeps every later use of mSong from seeing
        // null.
        if (mSong == null) {
            finish();
            return;
        }
        setView();
        setListener();
    }

    private void setListener() {
        rlBackArrow.setOnClickListener(v -> finish());

        // Each rating change posts at once; there is no separate confirm button.
        viewRatingBar.setOnRatingListener((simpleRatingBar, rating) -> confirm(rating));
    }

    private void confirm(int rating) {
        ApiTaskUtils<ResponseSongGrade> taskUtils = new ApiTaskUtils<>(this);
        // The song id is the two identifiers joined by the letter g, for example sid 12 and ssid
        // 34 give "12g34". The result callback is empty, so neither success nor failure changes
        // the screen.
        taskUtils.fetchDataFromNet(() -> FMApp.getFMApp().getFmApi()
                .postSongGrade(mSong.sid + "g" + mSong.ssid, String.valueOf(rating)), songGrade -> {
        });
    }

    private void setView() {
        tvTitle.setTypeface(TextFontsUtils.getFontBold());

        Songs.RatingBean songGrade = mSong.rating;
        if (songGrade != null) {

            // The score comes from the song's own rating data, not from the server's response to a
            // new rating.
            tvGradeNum.setText(String.valueOf(songGrade.getValue()));
            tvGradeDes.setText(String.format("%d人评分", songGrade.getCount()));

            // Each fraction becomes a percentage: 0.35 becomes progress 35, and the cast drops any
            // remainder. Index 0 fills progressBar and index 4 fills progressBar5.
            List<Double> stats = songGrade.getStats();
            if (songGrade.getStats() != null && !stats.isEmpty()) {
                progressBar.setProgress((int) (stats.get(0) * 100));
                progressBar2.setProgress((int) (stats.get(1) * 100));
                progressBar3.setProgress((int) (stats.get(2) * 100));
                progressBar4.setProgress((int) (stats.get(3) * 100));
                progressBar5.setProgress((int) (stats.get(4) * 100));
            }
        }
        // The stored rating is halved by integer division to give stars, so 8 shows 4 stars and 7
        // shows 3.
        if (mSong.ownRating != null) {
            int rating = mSong.ownRating.getRating();
            viewRatingBar.setStar(rating / 2);
        }
    }

    private void initData() {
        // Takes whatever the manager reports as playing at this moment; a later change of song
        // does not update this screen.
        Songs.Song playing = ChannelSongManager.getInstance().getPlayingChannel();
        if (playing == null) {
            return;
        }
        mSong = playing;
    }

}
