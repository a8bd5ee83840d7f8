/*
 * Handles the result of Weibo OAuth. On a valid token it fetches the user's profile in a
 * background task behind a progress dialog and stores the account through SnsManager. It then
 * reports the bound name, or a failure, with a toast and through the optional OnBindStateListener.
 * Control runs from onSuccess through GetWeiboUserInfo.run to that task's onSuccess or
 * onException. A listener set with setOnBindStateListener must be in place before those callbacks
 * fire to be notified.
 */
package com.talderex.radio.ui.share;

import androidx.fragment.app.FragmentActivity;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.dialogfragment.ProgressDialogFragment;
import com.talderex.radio.dialogfragment.ProgressDialogTask;
import com.talderex.radio.manager.SnsManager;
import com.talderex.radio.model.WeiboUser;
import com.talderex.radio.utils.Toaster;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class WeiboAuthorListener implements WbAuthListener {

    /**
     * Callback for the outcome of binding: the Weibo screen name on success, or nothing on
     * failure.
     */
    public interface OnBindStateListener {
        void onSuccess(String name);

        void onFail();
    }

    private FragmentActivity context;

    private SnsManager snsManager;

    private OnBindStateListener onBindStateListener;

    public WeiboAuthorListener(FragmentActivity ctx) {
        this.context = ctx;
        snsManager = FMApp.getFMApp().getSnsManager();
    }

    @Override
    public void onSuccess(Oauth2AccessToken token) {
        // A null token or one without a valid session is dropped silently: no toast and no
        // listener call.
        if (token != null && token.isSessionValid()) {
            new GetWeiboUserInfo(context, R.string.get_weibo_user_info, token).start();
        }
    }

    /**
     * A user cancel only shows a toast; onBindStateListener is not notified.
     */
    @Override
    public void cancel() {
        Toaster.showShort(context, R.string.cancel_auth);
    }

    @Override
    public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
        Toaster.showShort(context, R.string.bind_failed);
        if (onBindStateListener != null) {
            onBindStateListener.onFail();
        }
    }

    /**
     * Runs the profile lookup in run() and delivers the result to onSuccess or onException. A null
     * result means the profile response could not be parsed into a user.
     */
    class GetWeiboUserInfo extends ProgressDialogTask<String> {

        Oauth2AccessToken accessToken;

        public GetWeiboUserInfo(FragmentActivity activity, int labelResourceId, Oauth2AccessToken accessToken) {
            super(activity, labelResourceId);
            this.accessToken = accessToken;
        }

        @Override
        protected String run() throws Exception {
            // Blocking HTTP call, acceptable here because run() is the task's background step.
            String ret = snsManager.getWeiboUserInfoSync(
                    accessToken.getUid(), accessToken.getToken());
            WeiboUser user = WeiboUser.parse(ret);
            if (user != null) {
                // The account is saved before the name is returned, so it is already stored when
                // the listener hears of success.
                snsManager.updateWeiboAccount(context, accessToken, user.name);
                return user.name;
            }
            return null;
        }

        @Override
        protected void onSuccess(String userName) throws Exception {
            super.onSuccess(userName);
            // A null name means WeiboUser.parse gave no user. That counts as a failure, with the
            // same toast and listener call as an exception.
            if (userName != null) {
                if (onBindStateListener != null) {
                    onBindStateListener.onSuccess(userName);
                }
                Toaster.showShort(context, R.string.bind_sucessful);
            } else {
                if (onBindStateListener != null) {
                    onBindStateListener.onFail();
                }
                Toaster.showShort(context, R.string.get_weibo_user_info_failed);
            }
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            // The progress dialog is dismissed explicitly on this path before the failure is
            // reported.
            ProgressDialogFragment.dismiss(context);

            Toaster.showShort(context, R.string.get_weibo_user_info_failed);
            if (onBindStateListener != null) {
                onBindStateListener.onFail();
            }
        }
    }

    public void setOnBindStateListener(OnBindStateListener onBindStateListener) {
        this.onBindStateListener = onBindStateListener;
    }
}
