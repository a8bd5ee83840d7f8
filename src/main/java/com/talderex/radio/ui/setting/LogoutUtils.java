/*
 * Logs the user out in two chained tasks. First it unregisters this device. Then, whether that
 * succeeded or failed, it calls the logout API, clears the account, switches quality handling to
 * the logged-out state and deletes cached discover data. After a successful logout it broadcasts
 * the change, clears the personal data stores, refreshes user info, resets the artist guide and
 * fetches fresh daily data.
 */
package com.talderex.radio.ui.setting;

import android.app.Activity;
import android.content.Context;

import com.talderex.amonsul.MobileStat;
import com.talderex.radio.FMApp;
import com.talderex.radio.newview.utils.UserDailyCacheHelper;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.ui.fragment.guide.GuideArtistManager;
import com.talderex.radio.utils.AccountDataUtils;
import com.talderex.radio.utils.AccountUtils;
import com.talderex.radio.utils.ErrorHandler;
import com.talderex.radio.utils.FileUtils;
import com.talderex.radio.utils.ServiceUtils;

public class LogoutUtils {
    private Context context;

    public LogoutUtils(Context context) {
        // The context must be an Activity, because both error handlers cast it to one.
        this.context = context;
    }

    public void doLogout() {
        new UnregisterDeviceTask().execute();
    }

    private class UnregisterDeviceTask extends SafeAsyncTask<Boolean> {

        @Override
        public Boolean call() throws Exception {
            return FMApp.getFMApp().getFmApi().unregisterDevice(MobileStat.getDeviceId(context));
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            ErrorHandler.handleException((Activity) context, e);
        }

        @Override
        protected void onSuccess(Boolean aBoolean) throws Exception {
            super.onSuccess(aBoolean);
        }

        /**
         * The logout is started from the finally hook, so a failed device unregister does not stop
         * it.
         */
        @Override
        protected void onFinally() throws RuntimeException {
            super.onFinally();
            new LogoutTask().execute();
        }
    }

    private class LogoutTask extends SafeAsyncTask<Void> {

        @Override
        public Void call() throws Exception {
            // These steps run in order; if one throws, the steps after it, and all of onSuccess,
            // are skipped and only the error handler runs.
            FMApp.getFMApp().getFmApi().logout();
            FMApp.getFMApp().getAccountManager().clearAccount();
            FMApp.getFMApp().getQualityManager().switchLogout();
            clearData();
            return null;
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            ErrorHandler.handleException((Activity) context, e);
        }

        @Override
        protected void onSuccess(Void v) throws Exception {
            // This local cleanup runs only after every server-side and account step in call() has
            // completed without throwing.
            super.onSuccess(v);
            AccountUtils.broadLogout(context);

            AccountDataUtils accountDataUtils = new AccountDataUtils();
            accountDataUtils.ClearPersonalMHz();
            accountDataUtils.ClearPersonalSongList();
            accountDataUtils.ClearSharedSongs();
            accountDataUtils.ClearRedHeartData();

            FMApp.getFMApp().getAccountManager().requestAndUpdateUserInfo();

            GuideArtistManager.getInstance().clear();
            ServiceUtils.layout();

            UserDailyCacheHelper.fetchUserDailyData();
        }
    }

    /**
     * Deletes only the two discover cache entries; other file caches stay.
     */
    private void clearData() {
        FileUtils.deleteFromFileCache(context, "discover_hz");
        FileUtils.deleteFromFileCache(context, "discover_programme");
    }
}
