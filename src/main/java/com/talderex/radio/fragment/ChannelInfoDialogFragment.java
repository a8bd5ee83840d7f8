/*
 * Builds the channel info dialog from a Channels.Channel passed in the arguments bundle: it shows
 * the name, cover and an intro whose bracketed links become HTML anchors, and offers share,
 * collect/uncollect and offline-sync controls. The collect button runs CollectChannelAsyncTask,
 * which calls the API off the UI thread and then flips mIsCollect and the offline switch rows on
 * success. The sync checkbox adds or clears the channel in OfflineManager. A self-reposting
 * UpdateProgressThread refreshes the cached song count, spinner and progress bar every two seconds
 * while the fragment is added.
 */
package com.talderex.radio.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.DialogFragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talderex.api.ApiError;
import com.talderex.fm.model.Channels;
import com.talderex.radio.FmApp;
import com.talderex.radio.R;
import com.talderex.radio.app.OfflineManageActivity;
import com.talderex.radio.offline.OfflineManager;
import com.talderex.radio.offline.task.AsyncTaskBase;
import com.talderex.radio.util.StringUtils;
import com.talderex.radio.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import priberix.log.NLog;

public class ChannelInfoDialogFragment extends DialogFragment {
    public static final String TAG = ChannelInfoDialogFragment.class.getSimpleName();

    /**
     * Non-greedy match of a bracketed block starting with "http", so each match stops at the first
     * closing bracket.
     */
    private Pattern mPattern = Pattern.compile("\\[http.*?\\]");

    private Button mCollectBtn;
    private View mOfflineSwitchLay;
    private View mOfflineDividerView;

    private Channels.Channel mChannel;
    /**
     * Collected state as last confirmed; it is set from the channel and flipped only after a
     * successful API call.
     */
    private boolean mIsCollect = false;
    /**
     * Held only in a field, not in the arguments, so an instance built through the no-arg
     * constructor has a null listener; the success path null-checks it.
     */
    private ChannelDialogListener mChannelDialogListener;
    /**
     * Found by the same view id as mOfflineDividerView, so the sync checkbox and the collect
     * result toggle one shared divider view.
     */
    private View mSplitView;

    public ChannelInfoDialogFragment() {
    }

    public ChannelInfoDialogFragment(ChannelDialogListener listener) {
        mChannelDialogListener = listener;
    }

    /**
     * The channel travels in the arguments under the key "channel", which onCreateDialog reads
     * back; the listener goes only to the constructor.
     */
    public static ChannelInfoDialogFragment newInstance(Channels.Channel channel, ChannelDialogListener listener) {
        ChannelInfoDialogFragment cf = new ChannelInfoDialogFragment(listener);
        Bundle bundle = new Bundle();
        bundle.putParcelable("channel", channel);
        cf.setArguments(bundle);
        return cf;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog;
        // With no arguments or no channel, the else branch returns the base dialog with none of
        // this content.
        if (getArguments() != null && (mChannel = getArguments().getParcelable("channel")) != null) {
            // The collected string is trimmed and compared ignoring case, so " TRUE " counts as
            // collected; it must not be null.
            mIsCollect = mChannel.collected.trim().equalsIgnoreCase("true");

            NLog.d(TAG, "mChannel:" + mChannel);
            String intro = mChannel.intro;
            intro = replaceLink(intro);

            View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.act_channel_info, null);
            TextView channelNameTv = (TextView) rootView.findViewById(R.id.channel_name_tv);
            TextView channelIntroTv = (TextView) rootView.findViewById(R.id.channel_intro_tv);
            ImageView coverImg = (ImageView) rootView.findViewById(R.id.channel_cover_img);
            ImageButton shareBtn = (ImageButton) rootView.findViewById(R.id.channel_share_btn);
            View offlineProgressLay = rootView.findViewById(R.id.offline_progress_lay);
            View offlineManualLay = rootView.findViewById(R.id.offline_manual_lay);
            mCollectBtn = (Button) rootView.findViewById(R.id.channel_collect_btn);
            mOfflineSwitchLay = rootView.findViewById(R.id.offline_switch_lay);
            mOfflineDividerView = rootView.findViewById(R.id.offline_divider_view);

            mSplitView = rootView.findViewById(R.id.offline_divider_view);
            mSplitView.setVisibility(View.GONE);
            rootView.findViewById(R.id.offline_progress_lay).setVisibility(View.GONE);
            CheckBox syncCheckBox = (CheckBox) rootView.findViewById(R.id.offline_automatic_cb);
            NLog.d(TAG, "channel id:" + mChannel.id);
            // The checkbox is checked here, before applySyncLayUI attaches its listener, so
            // restoring an offline channel's state does not call addNewOfflineChannel again.
            if (OfflineManager.getInstance().isOffline(String.valueOf(mChannel.id))) {
                NLog.d(TAG, "offline channel:" + mChannel.id);
                syncCheckBox.setChecked(true);
                mSplitView.setVisibility(View.VISIBLE);
            }

            channelNameTv.setText(mChannel.name);
            channelIntroTv.setText(Html.fromHtml(intro));
            channelIntroTv.setMovementMethod(LinkMovementMethod.getInstance());

            applyShareChannel(shareBtn);

            applySyncLayUI(syncCheckBox, offlineProgressLay, offlineManualLay);

            ImageLoader.getInstance().displayImage(
                    FmApp.getInstance().getWoFMManager().replaceImgUrl(mChannel.cover, getActivity()), coverImg);
            // The first progress refresh runs after 500 ms; UpdateProgressThread then reposts
            // itself.
            mHandler.postDelayed(new UpdateProgressThread(rootView), 500);

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            dialogBuilder.setCancelable(true);
            dialogBuilder.setView(rootView);
            dialog = dialogBuilder.create();
        } else {
            dialog = super.onCreateDialog(savedInstanceState);
        }
        return dialog;
    }

    private void applyShareChannel(ImageButton shareBtn) {
        // Channels with id -3 or 0 get no share action, and their share button is hidden.
        if (mChannel.id != -3 && mChannel.id != 0) {
            shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = String.format(getString(R.string.share_channel_url), mChannel.id);
                    String title = String.format(getString(R.string.share_channel), mChannel.name);
                    String tail;
                    // Pro users get a share tail that is formatted with the pro label; others get
                    // the plain tail.
                    if (FmApp.getQualityManager(getActivity()).isPro()) {
                        tail = String.format(getString(R.string.share_channel_tail_pro), getString(R.string.pro));
                    } else {
                        tail = getString(R.string.share_channel_tail);
                    }
                    ShareDialogFragment dialogFragment = new ShareDialogFragment(getActivity(), null, url, title, title);
                    dialogFragment.setDoubanTail(tail);
                    dialogFragment.show();
                }
            });
        } else {
            shareBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 更新频道离线进度
     */
    private void updateSyncProgress(View rootView) {
        // Progress ticks can still fire after the fragment is detached; getString and getActivity
        // need it to be added.
        if (!isAdded()) {
            return;
        }
        OfflineManager offlineManager = OfflineManager.getInstance();
        TextView syncCountTv = (TextView) rootView.findViewById(R.id.offline_song_count_tv);
        ImageView syncImg = (ImageView) rootView.findViewById(R.id.offline_small_syncing_img);
        ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.offline_channel_pb);

        // The label is the count prefix, then the channel's cached song count, then the unit
        // string.
        syncCountTv.setText(getString(R.string.offline_count)
                + offlineManager.getCacheCount(String.valueOf(mChannel.id)) + getString(R.string.song_unit));

        // While the channel is syncing, each tick restarts the rotating spinner with a linear
        // interpolator; otherwise the spinner is stopped.
        if (offlineManager.isSyncing(String.valueOf(mChannel.id))) {
            Animation smallSyncAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_rotate);
            smallSyncAnimation.setInterpolator(new LinearInterpolator());
            syncImg.startAnimation(smallSyncAnimation);
        } else {
            syncImg.clearAnimation();
        }
        // Cached bytes over the per-channel cap gives the fill fraction, e.g. 25 MB cached of a
        // 100 MB cap gives 0.25 and a progress of 25.
        double scale = ((double) OfflineManager.getInstance().getCacheBytes(String.valueOf(mChannel.id)))
                / OfflineManager.getInstance().getMaxCacheSizePerChannel();
        progressBar.setProgress((int) (100.0 * scale));
    }

    /**
     * Used only for posting delayed Runnables; handleMessage adds nothing to the default.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Never started as a thread: it is posted to mHandler as a Runnable, so run executes on the
     * handler's looper.
     */
    public class UpdateProgressThread extends Thread {
        private View rootView;

        public UpdateProgressThread(View rv) {
            rootView = rv;
        }

        @Override
        public void run() {
            // The loop ends on the first tick after the fragment is no longer added, because this
            // is the only place it reposts.
            if (isAdded()) {
                NLog.d(TAG, "update progress ");
                updateSyncProgress(rootView);
                mHandler.postDelayed(this, 2000);
            }
        }
    }

    private void applySyncLayUI(CheckBox syncCheckBox, View offlineProgressLay, View offlineManualLay) {
        if (OfflineManager.getInstance().isOffline(String.valueOf(mChannel.id))) {
            offlineProgressLay.setVisibility(View.VISIBLE);
        }

        // Sets the initial label from mIsCollect; the collected check further down sets it again
        // and also hides the offline switch rows for channels that are not collected.
        mCollectBtn.setText(mIsCollect ? R.string.uncollect_channel : R.string.collect_channel);
        mCollectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NLog.v(TAG, "CollectChannel:" + mChannel.id + "|collect:" + mIsCollect);
                // A channel kept offline cannot be collected or uncollected here; the user gets a
                // toast telling them to remove it from offline first.
                if (OfflineManager.getInstance().isOffline(String.valueOf(mChannel.id))) {
                    Toast.makeText(getActivity(), R.string.remove_offline_uncollect, 2000).show();
                    return;
                }

                CollectChannelAsyncTask task = new CollectChannelAsyncTask(mChannel.id);
                FmApp.executeCompat(task, new Void[0]);
                NLog.d(TAG, "collect channel:" + mChannel.toString());
            }
        });
        applySyncCheckBoxUI(syncCheckBox, offlineProgressLay);

        // The same -3 and 0 ids that lose sharing also lose the collect button.
        if (mChannel.id == -3 || mChannel.id == 0) {
            mCollectBtn.setVisibility(View.GONE);
        } else {
            if (mChannel.collected.trim().equalsIgnoreCase("true")) {
                mCollectBtn.setText(R.string.uncollect_channel);
            } else {
                hideOfflineProgressLay();
                mCollectBtn.setText(R.string.collect_channel);
            }
        }

        // Both the manual row and the progress row open the offline management screen.
        offlineManualLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), OfflineManageActivity.class));
            }
        });
        offlineProgressLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), OfflineManageActivity.class));
            }
        });
    }

    public void hideOfflineProgressLay() {
        mOfflineSwitchLay.setVisibility(View.GONE);
        mOfflineDividerView.setVisibility(View.GONE);
    }

    public void displayOfflineProgressLay() {
        mOfflineSwitchLay.setVisibility(View.VISIBLE);
        mOfflineDividerView.setVisibility(View.VISIBLE);
    }

    /**
     * Checking the box asks OfflineManager to add the channel and shows the progress row only if
     * that succeeds. Unchecking clears the channel's offline data and hides the row.
     */
    public void applySyncCheckBoxUI(CheckBox syncCheckBox, View offlineProgressLay) {
        syncCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (OfflineManager.getInstance().addNewOfflineChannel(mChannel)) {
                        offlineProgressLay.setVisibility(View.VISIBLE);
                        mSplitView.setVisibility(View.VISIBLE);
                        Toast.makeText(getActivity(), R.string.add_offline_channel_success, 2000).show();
                    } else {
                        Toast.makeText(getActivity(), R.string.add_offline_channel_fail, 2000).show();
                        // Unchecking here fires this listener again with false, which runs the
                        // clearChannel branch for the channel that failed to be added.
                        syncCheckBox.setChecked(false);
                    }
                } else {
                    OfflineManager.getInstance().clearChannel(String.valueOf(mChannel.id));
                    mSplitView.setVisibility(View.GONE);
                    offlineProgressLay.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Works against the shared mIsCollect field: the background step reads it to pick collect or
     * uncollect, and only onPostExecute changes it.
     */
    private class CollectChannelAsyncTask extends AsyncTaskBase<Void, Void, Boolean> {
        private int cid;

        private CollectChannelAsyncTask(int cid) {
            this.cid = cid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // While the request runs, the button shows the in-progress prefix plus the intended
            // action and stays disabled, which stops repeat clicks.
            mCollectBtn.setText(getString(R.string.in_the_process)
                    + (mIsCollect ? getString(R.string.uncollect_channel) : getString(R.string.collect_channel)));

            if (getActivity() != null && !getActivity().isFinishing()) {
                mCollectBtn.setBackgroundColor(getActivity().getResources().getColor(R.color.loading_button_background));
                mCollectBtn.setTextColor(getActivity().getResources().getColor(R.color.loading_text_color));
            }
            mCollectBtn.setEnabled(false);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            super.doInBackground(params);
            try {
                // Offline status is checked again at run time; an offline channel makes the task
                // fail without an API call.
                if (OfflineManager.getInstance().isOffline(String.valueOf(cid))) {
                    return false;
                }
                NLog.d(TAG, "is Collect:" + mIsCollect + "|cid:" + cid);
                if (!mIsCollect) {
                    FmApp.getInstance().getFmApi().collectChannel(cid);
                } else {
                    FmApp.getInstance().getFmApi().unCollectChannel(cid);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } catch (ApiError e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Button styling needs a live activity for resources; the button is re-enabled either
            // way.
            if (getActivity() != null && !getActivity().isFinishing()) {
                Utils.setCompatibleBackground(mCollectBtn, getActivity().getResources().getDrawable(R.drawable.login_button));
                mCollectBtn.setTextColor(getActivity().getResources().getColor(R.color.white));
            }
            mCollectBtn.setEnabled(true);
            if (result) {
                if (mChannelDialogListener != null) {
                    mChannelDialogListener.reload();
                }
                // Uses the state from before the flip: a new collect shows the offline switch
                // rows, and an uncollect hides them.
                if (!mIsCollect) {
                    displayOfflineProgressLay();
                } else {
                    hideOfflineProgressLay();
                }

                mIsCollect = !mIsCollect;
                mCollectBtn.setText(mIsCollect ? R.string.uncollect_channel : R.string.collect_channel);
            } else {
                if (getActivity() != null) {
                    // On failure the label goes back to the unchanged state, and the toast names
                    // the action that failed.
                    mCollectBtn.setText(mIsCollect ? R.string.uncollect_channel : R.string.collect_channel);
                    Toast.makeText(getActivity(), mIsCollect ? R.string.uncollect_fail : R.string.collect_fail, 2000).show();
                }

            }
        }
    }

    private String replaceLink(String intro) {
        String result = "";
        if (StringUtils.isEmpty(intro)) {
            return result;
        }
        // Matches are found in mChannel.intro, while each replacement edits the first remaining
        // bracketed block in the working copy, so the two walk in the same order.
        Matcher matcher = mPattern.matcher(mChannel.intro);
        while (matcher.find()) {
            String group = matcher.group();
            group = group.substring(1, group.length() - 1);
            // Text inside the brackets is split on spaces: the first token is the URL and only the
            // second becomes the link text, or the URL itself when there is no second token.
            String[] parts = group.split(" ");
            String url = parts[0];
            String name = parts.length > 1 ? parts[1] : url;
            // The regex here is the same pattern as mPattern, so each pass replaces exactly one
            // block.
            intro = intro.replaceFirst("\\[http.*?\\]", String.format("<a href=\\\"%1$s\\\"> %2$s</a>", url, name));
        }
        result = intro;
        return result;
    }

    /**
     * Called after a successful collect or uncollect so the host can refresh its channel list.
     */
    public interface ChannelDialogListener {
        public void reload();
    }

}
