/*
 * Shows the signed-in QQ Music account's nickname and avatar on a fixed-title page whose only
 * action is closing. onCreate sets the layout and then calls inflateViews, which finds the views,
 * wires the back arrow and finally calls initData. initData reads the account once from
 * QQMusicUtil and fills whatever fields are present. The avatar is loaded through ImageUtils with
 * a Glide listener that redraws the surrounding shadow layout when the image arrives.
 */
package com.talderex.radio.newview.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.QQAccountInfo;
import com.talderex.radio.newview.utils.QQMusicUtil;
import com.talderex.radio.ui.BasePlayActivity;
import com.talderex.radio.utils.ImageUtils;
import com.ytjojo.shadowlayout.ShadowLayout;

public class QQMusicPowerDescActivity extends BasePlayActivity implements View.OnClickListener {

    /**
     * Redrawn after the avatar image is ready, so the shadow is repainted around the new content.
     */
    private ShadowLayout shadowLayout;
    private TextView tvTitle;
    private RelativeLayout rlBack;
    private TextView tvRight;
    private TextView tvName;
    private TextView tvPowerTime;
    private ImageView userAvatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qq_power_desc_activity);
        // inflateViews must run after setContentView, because every findViewById in it searches
        // the layout just set.
        inflateViews();
    }

    private void inflateViews() {
        shadowLayout = (ShadowLayout) findViewById(R.id.shadow_layout);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        rlBack = (RelativeLayout) findViewById(R.id.rl_back_arrow);
        tvRight = (TextView) findViewById(R.id.tvRight);
        // The right-hand header text is hidden on this page; the header shows only the back arrow
        // and the title.
        tvRight.setVisibility(View.GONE);

        tvName = (TextView) findViewById(R.id.tv_name);
        tvPowerTime = (TextView) findViewById(R.id.tv_power_time);
        userAvatar = (ImageView) findViewById(R.id.iv_user_avatar);

        rlBack.setOnClickListener(this);
        tvTitle.setText(getString(R.string.qq_music_vip_power));
        // Called last, so every view field is already assigned before account data is written into
        // them.
        initData();
    }

    private void initData() {
        // Read once at creation. A null account, null user info or missing field leaves the
        // layout's default text and image in place.
        QQAccountInfo qqAccountInfo = QQMusicUtil.getQQAccountInfo();
        if (qqAccountInfo != null) {
            QQAccountInfo.UserInfo userInfo = qqAccountInfo.userInfo;
            if (userInfo != null) {
                // An empty or null nickname leaves the name view as the layout defines it.
                if (!TextUtils.isEmpty(userInfo.nickname)) {
                    tvName.setText(userInfo.nickname);
                }

                // Only null is checked here, so an empty URL string still goes to ImageUtils
                // together with the default cover drawable.
                if (userInfo.headimgurl != null) {
                    ImageUtils.displayImage(QQMusicPowerDescActivity.this, userInfo.headimgurl,
                            userAvatar, R.drawable.ic_default_cover, new RequestListener() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                                    // Returning false leaves the failure to Glide's own handling
                                    // instead of consuming it here.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                                    // The shadow layout is invalidated so its shadow redraws
                                    // around the loaded avatar. Returning false still lets Glide
                                    // put the image into the view.
                                    shadowLayout.postInvalidate();
                                    return false;
                                }
                            });
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is registered with this listener, so every other id falls through to
        // the empty default.
        switch (v.getId()) {
            case R.id.rl_back_arrow:
                finish();
                break;
            default:
                break;
        }
    }
}
