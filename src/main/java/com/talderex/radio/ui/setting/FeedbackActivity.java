/*
 * Collects feedback text, checks it, and submits it with the current user id. The submission runs
 * in a progress-dialog task that closes the screen on success, or shows a failure toast and keeps
 * the screen and text on error.
 */
package com.talderex.radio.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talderex.model.Session;
import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.api.FMApi;
import com.talderex.radio.dialogfragment.ProgressDialogTask;
import com.talderex.radio.ui.BaseActivity;
import com.talderex.radio.utils.Toaster;
import com.talderex.radio.utils.UIUtils;

public class FeedbackActivity extends BaseActivity {
    private EditText ed;
    private RelativeLayout rlBack;
    private TextView tvTitle;
    private TextView tvSend;
    private TextView tvSeeCommonQuestion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_feedback);
        // The text box uses the platform id android.R.id.edit, not an app id.
        ed = (EditText) findViewById(android.R.id.edit);
        rlBack = (RelativeLayout) findViewById(R.id.rl_back_arrow);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvSend = (TextView) findViewById(R.id.tvSend);
        tvSeeCommonQuestion = (TextView) findViewById(R.id.tvSeeCommonQuestion);

        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTitle.setText(getResources().getString(R.string.feed_back_title));
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedBack();
            }
        });

        tvSeeCommonQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIUtils.startFaqActivity(FeedbackActivity.this);
            }
        });

    }

    /**
     * Checks the raw text before any prefix is added: empty text is rejected, and 500 characters
     * pass while 501 are refused.
     */
    private void sendFeedBack() {
        String content = ed.getText().toString();
        if (content.isEmpty()) {
            Toaster.showShort(FeedbackActivity.this, R.string.feed_back_cannot_null);
        } else if (content.length() > 500) {
            Toaster.showShort(FeedbackActivity.this, R.string.feed_back_exceed);
        } else {
            new FeedTask(content).start();
        }
    }

    private class FeedTask extends ProgressDialogTask<Void> {
        private String content;

        /**
         * When the launching intent has a user_info extra, the text is tagged with it and marked
         * as from a banned user. This happens after the length check, so the text sent can be
         * longer than 500 characters.
         */
        public FeedTask(String content) {
            super(FeedbackActivity.this, R.string.submitting);
            this.content = content;
            String userInfo = getIntent().getStringExtra("user_info");
            if (userInfo != null && !userInfo.isEmpty()) {
                this.content = "[" + userInfo + ": user is banned] " + this.content;
            }
        }

        @Override
        protected Void run() throws Exception {
            FMApi api = FMApp.getFMApp().getFmApi();
            Session s = FMApp.getFMApp().getAccountManager().getSession();
            // The user id is sent only for a session with a positive userId; otherwise it is null,
            // and the feedback goes out without a user id.
            String userId = s != null && s.userId > 0 ? String.valueOf(s.userId) : null;
            api.feedback(FeedbackActivity.this, userId, null,
                    content, FMApp.getFMApp().getFmApi().getClient());
            return null;
        }

        @Override
        protected void onSuccess(Void result) throws Exception {
            super.onSuccess(result);
            Toaster.showShort(FeedbackActivity.this, R.string.submit_feedback_successed);
            finish();
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            super.onException(e);
            Toaster.showShort(FeedbackActivity.this, R.string.submit_feedback_failed);
        }
    }
}
