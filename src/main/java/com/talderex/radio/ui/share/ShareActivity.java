/*
 * Lets the user edit and send a share of an item carried in the launching intent, either to Douban
 * (target 0) or to Weibo (target 1). onCreate reads the item, the content type and the target from
 * the intent bundle. It then fills the preview through updateShareType and keeps a character
 * counter current through updateCount. The send button checks the text and then either hands it to
 * the Weibo client or runs ShareToDoubanTask, which calls SnsManager and reports back through its
 * callbacks. Both success paths end in finishAndReturn, and the item and the two type codes are
 * fields that every one of these steps reads.
 */
package com.talderex.radio.ui.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.dialogfragment.ProgressDialogFragment;
import com.talderex.radio.dialogfragment.ProgressDialogTask;
import com.talderex.radio.manager.SnsManager;
import com.talderex.radio.model.ShareData;
import com.talderex.radio.ui.BaseActivity;
import com.talderex.radio.utils.ImageUtils;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.Toaster;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class ShareActivity extends BaseActivity {
    private static final String TAG = "ShareActivity";
    /**
     * Weibo text limit, used both to block sending longer text and as the base of the
     * remaining-characters counter.
     */
    private static final int MAX_WEIBO_CONTENT = 140;

    @BindView(android.R.id.edit)
    EditText editText;
    @BindView(R.id.img_cover)
    ImageView cover;
    @BindView(android.R.id.text1)
    TextView text1;
    @BindView(android.R.id.text2)
    TextView text2;
    @BindView(R.id.tv_share_content_count)
    TextView count;
    @BindView(R.id.right_cover)
    ImageView rightCover;
    @BindView(R.id.frame_layout)
    RelativeLayout layout;

    private RelativeLayout rlBack;
    private TextView tvSend;
    private TextView tvTitle;

    /**
     * Item being shared, read from the intent; onCreate finishes early when it is absent, so the
     * later code assumes it is set.
     */
    private ShareData shareData;
    /**
     * Taken from the application at the end of onCreate; only the send handler and the task it
     * starts use it, and both run after onCreate.
     */
    SnsManager snsManager;
    /**
     * Content kind code from the bundle: 2 selects the song fields sid and trackCoverUrl, 3 the
     * avatar, 5 img, and other values the playlist fields.
     */
    private int shareContentType;
    private int shareTargetType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_share);
        ButterKnife.bind(this);
        tvTitle = findViewById(R.id.tvTitle);
        tvSend = findViewById(R.id.tvSend);
        rlBack = findViewById(R.id.rlBack);
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Sending reads the edited text at click time, so edits made after the prefill are what
        // gets shared.
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtils shareUtils = new ShareUtils();
                String content = editText.getText().toString();
                // share target 1 is Weibo, 0 is Douban
                if (shareTargetType == 1) {
                    // Only the Weibo target checks length: for example, 141 characters shows the
                    // over-limit toast and nothing is sent, while Douban text goes straight to the
                    // task.
                    if (content.length() == 0) {
                        Toaster.showShort(ShareActivity.this, R.string.cannot_empty);
                    } else if (content.length() > MAX_WEIBO_CONTENT) {
                        Toaster.showShort(
                                ShareActivity.this,
                                R.string.cannot_exceed_weibo_content_length);
                    } else {
                        // Song shares are also passed to addSongToUserShareSongList; sid must hold
                        // a decimal integer for parseInt, and the Weibo entry is recorded with
                        // empty text.
                        if (shareContentType == 2
                                && (shareData != null && !shareData.sid.isEmpty())) {
                            shareUtils.addSongToUserShareSongList(Integer.parseInt(shareData.sid), "",
                                    "weibo");
                        }
                        // Without the Weibo client the text still goes to Weibo:
                        // ShareToDoubanTask.run branches on shareTargetType, which is 1 here, and
                        // calls snsManager.shareToWeibo.
                        if (!snsManager.isWeiboIntalled()) {
                            new ShareToDoubanTask(ShareActivity.this, R.string.sharing,
                                    content).start();
                        } else {
                            // Picks the image field by content type, the same mapping the Douban
                            // preview uses.
                            String cover;
                            if (shareContentType == 2) {
                                cover = shareData.trackCoverUrl;
                            } else if (shareContentType == 3) {
                                cover = shareData.avatar;
                            }else if(shareContentType == 5){
                                cover = shareData.img;
                            } else {
                                cover = shareData.playListCover;
                            }
                            Bitmap bitmap = SnsManager.getCoverBitmap(ShareActivity.this, cover);
                            WeiboHelper weiboHelper = new WeiboHelper();
                            // The activity finishes with RESULT_OK right after handing off to the
                            // client, without waiting for any result from it.
                            weiboHelper.shareToWeiboByWeiboClient(ShareActivity.this, content, bitmap);
                            finishAndReturn();
                        }
                    }
                } else if (shareTargetType == 0){
                    // Douban text is sent whatever its length, including empty; the song record
                    // below passes the same text and is made after the task is started.
                    new ShareToDoubanTask(ShareActivity.this, R.string.sharing,
                            content).start();
                    if (shareContentType == 2
                            && shareData != null
                            && !shareData.sid
                            .isEmpty()) {
                        shareUtils
                                .addSongToUserShareSongList(
                                        (Integer
                                                .parseInt(shareData.sid)),
                                        content, "douban");
                    }
                }
            }
        });
        // The extras hold one bundle under share_data, which in turn holds the parcelable item and
        // the two codes; Bundle.getInt returns 0 for a missing key, which selects Douban and
        // content type 0.
        Intent intent = getIntent();
        Bundle bundle = null;
        String shareTitle = null;
        if (intent != null) {
            bundle = intent.getBundleExtra("share_data");
        }
        if (bundle != null) {
            shareData = bundle.getParcelable("share_data");
            shareContentType = bundle.getInt("share_content_type");
            shareTargetType = bundle.getInt("share_type");
            shareTitle = bundle.getString("share_title");
        }
        // With no item there is nothing to show or send, so the activity closes before any view is
        // filled or snsManager is set.
        if (shareData == null) {
            LogUtils.e(TAG, "shareData is null");
            finish();
            return;
        }
        String tail = SnsManager.getTail(this, shareContentType, shareTargetType, shareData);
        String title = SnsManager.getTitle(this, shareContentType, shareTargetType, shareData);
        // updateShareType must run before updateCount: it writes the Weibo prefill and only then
        // adds the text watcher, so this explicit updateCount is what counts the prefill.
        updateShareType(shareTargetType, shareContentType, tail, title);
        updateCount();
        tvTitle.setText(shareTitle);
        snsManager = FMApp.getFMApp().getSnsManager();
    }

    /**
     * For Douban the title and tail go into two text views, the cover into the cover image,
     * rightCover is hidden and the edit text starts empty; for Weibo the title, link and tail are
     * joined into the edit text, the cover goes into rightCover and the preview block is hidden.
     */
    private void updateShareType(int shareTargetType, int shareContentType, String tail,
                                 String title) {
        if (shareTargetType == 0) {
            text1.setText(title);
            text2.setText(tail);
            if (shareContentType == 2) {
                ImageUtils.displayImage(shareData.trackCoverUrl, cover);
            } else if (shareContentType == 3) {
                ImageUtils.displayImage(shareData.avatar, cover);
            } else if(shareContentType == 5){
                ImageUtils.displayImage(this, shareData.img, cover, R.drawable.ic_default_cover);
            }else {
                ImageUtils.displayImage(shareData.playListCover, cover, false, false);
            }
            rightCover.setVisibility(View.GONE);
        } else if (shareTargetType == 1) {
            String url = SnsManager.getUrl(this, shareContentType, shareTargetType, shareData,
                    "weibo");
            // Here content types 3 and 5 fall through to the playlist cover, unlike the Douban
            // branch.
            if (shareContentType == 2) {
                ImageUtils.displayImage(shareData.trackCoverUrl, rightCover);
            } else {
                ImageUtils.displayImage(shareData.playListCover, rightCover, false, false);
            }
            // Joined with single spaces: title A, link u and tail t give "A u t", five characters,
            // so the counter then shows 135.
            editText.setText(title + " " + url + " " + tail);
            // Places the cursor after the prefilled text so typing appends to it.
            editText.setSelection(editText.getText().toString().length());
            layout.setVisibility(View.GONE);
        }
        // Registered for every target and after any prefill, so each later edit refreshes the
        // counter.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCount();
            }
        });
    }

    /**
     * Counts characters as Java string length. Weibo shows 140 minus the length, so 150 characters
     * show -10 in red; Douban shows the length itself; any other target leaves the counter
     * untouched.
     */
    private void updateCount() {
        int size = editText.getText().toString().length();
        if (shareTargetType == 1) {
            // Weibo shows the remaining characters, turning red when over the limit
            int num = MAX_WEIBO_CONTENT - size;
            if (num < 0) {
                count.setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_light));
            } else {
                count.setTextColor(ContextCompat.getColor(this, R.color.primary_text_color));
            }
            count.setText(String.valueOf(num));
        } else if (shareTargetType == 0) {
            count.setText(String.valueOf(size));
        }
    }

    /**
     * Runs the share under a progress dialog from ProgressDialogTask, reading the activity's
     * shareData and type fields; only the text is passed in and kept.
     */
    private class ShareToDoubanTask extends ProgressDialogTask<Boolean> {
        private String content;

        public ShareToDoubanTask(FragmentActivity activity,
                                 int titleResId, String content) {
            super(activity, titleResId);
            this.content = content;
        }

        @Override
        protected void onPreExecute() throws Exception {
            super.onPreExecute();
            // Records a statistics event keyed by the song sid or the playlist id; content types 3
            // and 5 record nothing.
            if (shareContentType == 2) {
                StaticsUtils.recordEvent(ShareActivity.this, "share_song",
                        shareData.sid);
            } else if(shareContentType == 1){
                StaticsUtils.recordEvent(ShareActivity.this, "share_channel",
                        String.valueOf(shareData.playListId));
            }else if(shareContentType == 0){ // 节目
                StaticsUtils.recordEvent(ShareActivity.this, "share_programme",
                        String.valueOf(shareData.playListId));
            }
        }

        @Override
        protected Boolean run() throws Exception {
            // Only the Douban result can be false; the Weibo call's outcome shows only as an
            // exception, and any other target returns true without sharing.
            if (shareTargetType == 0) {
                return snsManager.shareToDouban(ShareActivity.this, shareContentType,
                        shareTargetType, content, shareData);
            } else if (shareTargetType == 1) {
                LogUtils.e("ShareActivity", "shareActivity-----------");
                snsManager.shareToWeibo(ShareActivity.this, shareContentType, content, shareData);
            }
            return true;
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            ProgressDialogFragment.dismiss(ShareActivity.this);
            if (shareTargetType == 1) {
                Toaster.showShort(ShareActivity.this, R.string.share_to_weibo_failed);
                // The exception message is tried as a Weibo JSON error body; text that isn't valid
                // JSON is logged raw and leaves messages null, so nothing more happens.
                String errorMessageStr = e.getMessage();
                if (errorMessageStr != null && !errorMessageStr.isEmpty()) {
                    WeiboErrorMessage messages = null;
                    try {
                        messages = new Gson().fromJson(errorMessageStr, WeiboErrorMessage.class);
                    } catch (JsonParseException parseException) {
                        LogUtils.e(TAG, "weiboErrorMessage:" + errorMessageStr);
                    }
                    if (messages != null) {
                        String content = "weiboErrorMessage:" + messages.error + ":" + messages.error_code + "::" + messages;
                        LogUtils.e("ShareActivity", content);
                        // 21327: the Weibo authorization has expired, so rebind
                        if ("21327".equals(messages.error_code)) {
                            // The stored binding is dropped first; the authorization flow starts
                            // only if SnsManager then reports Weibo as unbound.
                            snsManager.unbindWeibo(ShareActivity.this);
                            if (!snsManager.isWeiboBind()) {
                                WeiboAuthorListener weiboAuthorListener = new WeiboAuthorListener(ShareActivity.this);
                                // A successful rebind shows a fixed toast; a failed one does
                                // nothing further, and the text isn't resent in either case.
                                weiboAuthorListener.setOnBindStateListener(new WeiboAuthorListener.OnBindStateListener() {
                                    @Override
                                    public void onSuccess(String accessToken) {
                                        Toaster.show("\u5fae\u535a\u8ba4\u8bc1\u8fc7\u671f\uff0c\u91cd\u65b0\u7ed1\u5b9a\u6210\u529f");
                                    }

                                    @Override
                                    public void onFail() {

                                    }
                                });
                                snsManager.bindWeibo(ShareActivity.this, weiboAuthorListener);
                            }
                        }
                    }
                }
            } else {
                // Douban failures, and those of any other target, get a generic toast with no
                // parsing of the message.
                Toaster.showShort(ShareActivity.this, R.string.share_failed);
            }
        }

        @Override
        protected void onSuccess(Boolean t) throws Exception {
            super.onSuccess(t);
            // Finishes with RESULT_OK only on true; false, which only the Douban call can give,
            // keeps the activity open with a toast.
            if (t) {
                finishAndReturn();
            } else {
                Toaster.showShort(ShareActivity.this, R.string.share_failed);
            }
        }

        /**
         * Gson target for the error body: the field names match the JSON keys, and error_code is a
         * String, so the check above compares text.
         */
        class WeiboErrorMessage {
            public String error;
            public String error_code;
            public String request;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Marks the share done for the calling activity and closes; this is reached from the Weibo
     * client path and from a successful task.
     */
    private void finishAndReturn() {
        setResult(RESULT_OK);
        finish();
    }
}
