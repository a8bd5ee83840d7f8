/*
 * Fills an artist intro panel from an ArtistIntro: genres become label TextViews in a flow layout,
 * the intro text gets tap targets that open web pages, and an empty tip shows when there is
 * nothing to show. findView caches every child view and sets the fixed station header title and
 * icon, and setData works only on those cached views, so findView must have run first. Sections
 * are only ever set to GONE here (the empty tip is the one view switched both ways), and genre
 * labels are added to the flow layout without clearing it, so a later setData call adds to what an
 * earlier one left.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.artist.ArtistIntro;
import com.talderex.radio.newview.utils.SpaceFooterHelper;
import com.talderex.radio.utils.UIUtils;

import java.util.List;

public class ArtistDetailItemView extends BaseView<ArtistIntro> {
    private FlowLayout flowLayout;
    private NestedScrollView scrollView;
    private TextView tvArtistDetail;
    private TextView tvArtistSeeAll;
    private TextView tvArtistSeeAgreement;
    private TextView tvTitle;
    private ImageView ivHeadLogo;
    private LinearLayout llArtistStyle;
    private LinearLayout llTop;
    private RelativeLayout rlArtistSeeAgreement;
    private RelativeLayout rlArtistSeeAll;
    private RelativeLayout musicStation;
    private LinearLayout llArtistDetail;
    private LinearLayout llArtistIntroEmptyTip;

    public ArtistDetailItemView(Context context) {
        super(context);
    }

    @Override
    protected void findView(View view) {
        flowLayout = view.findViewById(R.id.fl_container);
        scrollView = view.findViewById(R.id.scrollView);
        tvArtistDetail = view.findViewById(R.id.tvArtistDetail);
        tvArtistSeeAll = view.findViewById(R.id.tvArtistSeeAll);
        tvArtistSeeAgreement = view.findViewById(R.id.tvArtistSeeAgreement);
        llArtistStyle = view.findViewById(R.id.llArtistStyle);
        rlArtistSeeAgreement = view.findViewById(R.id.rlArtistSeeAgreement);
        rlArtistSeeAll = view.findViewById(R.id.rlArtistSeeAll);
        llArtistDetail = view.findViewById(R.id.llArtistDetail);
        llArtistIntroEmptyTip = view.findViewById(R.id.llArtistIntroEmptyTip);
        llTop = view.findViewById(R.id.llTop);
        tvTitle = view.findViewById(R.id.tv_title);
        // The header title and icon come from fixed resources, not from the ArtistIntro data.
        tvTitle.setText(mContext.getText(R.string.toast_artist_to_music_station));
        ivHeadLogo = view.findViewById(R.id.iv_head_logo);
        ivHeadLogo.setImageResource(R.drawable.icon_artist_station);
        musicStation = view.findViewById(R.id.rl_container);
    }

    @Override
    public void loading() {

    }

    @Override
    protected ViewGroup getViewGroup() {
        return null;
    }

    @Override
    public void setData(ArtistIntro artistIntro) {
        // Gives the scroll view bottom footer spacing before the content is filled.
        SpaceFooterHelper.setFooter(scrollView);
        updateArtistIntroRelatedComponent(artistIntro);
        // The station row gets a click listener whose body is empty.
        musicStation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Decides section visibility from genre and text; for example genre ["rock"] with empty text
     * gives one label, hides the detail block, and hides the empty tip because genre is non-empty.
     */
    private void updateArtistIntroRelatedComponent(ArtistIntro artistIntro) {
        if (artistIntro != null) {
            List<String> genre = artistIntro.getGenre();
            // A null or empty genre list hides the whole style row instead of leaving an empty
            // flow layout.
            if (genre == null || genre.isEmpty()) {
                llArtistStyle.setVisibility(View.GONE);
            } else {
                produceFlowLayout(genre);
            }
            String text = artistIntro.getText();
            if (text != null && !text.isEmpty()) {
                tvArtistDetail.setText(text);
                // Link rows are handled only when intro text exists; without a wiki URL both the
                // see-all and the agreement rows are hidden.
                String wikiUrl = artistIntro.getWikiUrl();
                if (wikiUrl != null && !wikiUrl.isEmpty()) {
                    tvArtistSeeAll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // wikiUrl is effectively final here, so the listener keeps the value
                            // read at bind time.
                            UIUtils.startWebViewActivity(mContext, wikiUrl, false);
                        }
                    });
                    tvArtistSeeAgreement.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UIUtils.startWebViewActivity(mContext, "http://fm.example/ccbysa", false);
                        }
                    });
                } else {
                    rlArtistSeeAgreement.setVisibility(View.GONE);
                    rlArtistSeeAll.setVisibility(View.GONE);
                }
            } else {
                llArtistDetail.setVisibility(View.GONE);
            }
            // The empty tip shows only when both genre and text are missing or empty; either one
            // alone hides it.
            if ((genre == null || genre.isEmpty()) && (text == null || text.isEmpty())) {
                llArtistIntroEmptyTip.setVisibility(View.VISIBLE);
            } else {
                llArtistIntroEmptyTip.setVisibility(View.GONE);
            }
        } else {
            // With no intro at all the top block is hidden and only the empty tip remains.
            llTop.setVisibility(View.GONE);
            llArtistIntroEmptyTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds one label per string in list order; margins are read from dimension resources and
     * truncated to whole pixels by the int cast.
     */
    private void produceFlowLayout(List<String> data) {
        for (int i = 0; i < data.size(); i++) {
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                    ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
            params.topMargin = (int) mContext.getResources().getDimension(R.dimen.top_margin_label);
            params.rightMargin = (int) mContext.getResources().getDimension(R.dimen.left_right_margin_label);

            String str = data.get(i);
            TextView tvLabel = new TextView(mContext);
            tvLabel.setBackgroundResource(R.drawable.bg_label_selector);
            tvLabel.setText(str);
            tvLabel.setTextColor(mContext.getResources().getColor(R.color.text_mini_title));
            // Each label gets its own params object, so margins are not shared between labels.
            flowLayout.addView(tvLabel, params);
        }
    }

    /**
     * Drops the context and root view references; call only once the view is finished, since the
     * other methods use mContext.
     */
    public void onDestroy() {
        mContext = null;
        mView = null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_artist_detail_item;
    }
}
