package com.talderex.radio.ui.setting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.talderex.radio.R;
import com.talderex.radio.ui.BaseActivity;
import com.talderex.radio.utils.ApiUtils;
import com.talderex.radio.utils.SharedPreferenceUtils;
import com.talderex.radio.utils.UIUtils;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * About the app: its version, rating it in the store, feedback, the service clause, the privacy
 * policy and the copyright notice the server sent (FMApp keeps it as "copyrightExplainInfo").
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private static final String URL_AGREEMENT = "https://www.talderex.com/about/agreement";
    private static final String URL_PRIVACY = "https://www.talderex.com/about/privacy";
    private static final String URL_ABOUT = "https://www.talderex.com/about";

    TextView version;
    TextView rate;
    Button feedBack;
    TextView copyRight;
    ImageView ivBigLogo;
    TextView tvServiceClause;
    TextView tvPrivacyPolicy;
    TextView tvCopyrightNotice;
    TextView tvLicences;

    /**
     * Returned by ButterKnife.bind in onCreate and released in onDestroy.
     */
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        unbinder = ButterKnife.bind(this);
        findViewById(R.id.rl_back_arrow).setOnClickListener(this);
        version.setText(getString(R.string.about_version, ApiUtils.getVersion(this)));
        rate.setOnClickListener(this);
        feedBack.setOnClickListener(this);
        tvServiceClause.setOnClickListener(this);
        tvPrivacyPolicy.setOnClickListener(this);
        tvCopyrightNotice.setOnClickListener(this);
        tvLicences.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_back_arrow) {
            finish();
        } else if (id == R.id.tv_rate) {
            try {
                // The market scheme needs an installed store app; without one startActivity throws
                // ActivityNotFoundException.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException e) {
                // With no store to open, the rate row is disabled so later taps do nothing.
                rate.setEnabled(false);
            }
        } else if (id == R.id.btn_feedback) {
            UIUtils.startFeedbackActivity(this);
        } else if (id == R.id.tv_service_clause) {
            UIUtils.startWebViewActivity(this, URL_AGREEMENT, getString(R.string.str_service_clause));
        } else if (id == R.id.tv_privacy_policy) {
            UIUtils.startWebViewActivity(this, URL_PRIVACY, getString(R.string.str_privacy_policy));
        } else if (id == R.id.tv_licences) {
            // The page title is the row's own label text rather than a string resource.
            UIUtils.startWebViewActivity(this, URL_ABOUT, tvLicences.getText().toString());
        } else if (id == R.id.tv_copyright_notice) {
            String notice = SharedPreferenceUtils.getString(this, "copyrightExplainInfo", "");
            new AlertDialog.Builder(this)
                    .setTitle(R.string.about_copyright_notice)
                    .setMessage(TextUtils.isEmpty(notice) ? copyRight.getText() : notice)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinding before super.onDestroy drops the view references bound in onCreate.
        unbinder.unbind();
        super.onDestroy();
    }
}
