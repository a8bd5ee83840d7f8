/*
 * Shows a programme's title, background image and scrollable description, all taken from intent
 * extras, with a back arrow that closes the screen. onCreate binds the views first, then reads the
 * extras, then fills the views and attaches the click listener. The views are null before the bind
 * step, so that order must hold.
 */
package com.talderex.radio.newview.activity;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talderex.radio.R;
import com.talderex.radio.newview.utils.TextFontsUtils;
import com.talderex.radio.ui.BaseActivity;
import com.talderex.radio.utils.ImageUtils;
import com.talderex.radio.utils.MiscUtils;

public class ProgrammeDescDetailActivity extends BaseActivity {

    @BindView(R.id.iv_bg)
    ImageView ivBg;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_des)
    TextView tvDes;
    @BindView(R.id.ll_container)
    ConstraintLayout llContainer;
    @BindView(R.id.back_arrow)
    FrameLayout backArrow;

    /**
     * Extra keys that callers use to pass the strings; a key that is missing leaves its matching
     * field null.
     */
    public static final String KEY_TITLE = "key_title";
    public static final String KEY_DESC = "key_desc";
    public static final String KEY_BG = "key_bg";
    public static final String KEY_COLOR = "key_color";

    private String mTitle;
    private String mDesc;
    private String mBgUrl;
    private String mTextColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_professional_song_list_desc);
        ButterKnife.bind(this);
        this.initData();
        this.setView();
        this.setListener();
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        // With no extras at all, every field stays null, and TextView.setText(null) then shows
        // empty text.
        if (bundle != null) {
            mTitle = bundle.getString(KEY_TITLE);
            mDesc = bundle.getString(KEY_DESC);
            mBgUrl = bundle.getString(KEY_BG);
            mTextColor = bundle.getString(KEY_COLOR);
        }

    }

    private void setView() {
        // The cast needs backArrow's parent to be a ConstraintLayout. The params come fresh from
        // the inflated layout on each onCreate, so the status-bar offset is added once and does
        // not pile up, keeping the arrow below the status bar.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)backArrow.getLayoutParams();
        layoutParams.topMargin += MiscUtils.getStatusBarHeight();
        // Loads the image from the URL extra into the background view.
        ImageUtils.displayImage(mBgUrl, ivBg);
        tvTitle.setText(mTitle);
        tvTitle.setTypeface(TextFontsUtils.getFontHeavy());
        tvDes.setText(mDesc);
        // Lets a long description scroll inside its own TextView instead of being cut off at the
        // view's bounds.
        tvDes.setMovementMethod(new ScrollingMovementMethod());
    }

    private void setListener() {
        // Closing the activity is the only action on the back arrow.
        backArrow.setOnClickListener(v -> finish());
    }
}
