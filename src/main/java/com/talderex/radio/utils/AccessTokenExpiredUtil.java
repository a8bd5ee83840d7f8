/*
 * Keeps a logged-in session fresh. checkExpiredAndReLogin compares the current time with a login
 * time stored in shared preferences. When the device is connected, an account is logged in and
 * more than 30 days have passed, it runs ReLoginTask. That task fetches a new session, user info
 * and a share flag, saves the account, switches quality by pro status and stores a new login time
 * through saveLoginTime, which restarts the 30-day window.
 */
package com.talderex.radio.utils;

import android.content.Context;

import com.talderex.model.Session;
import com.talderex.radio.FMApp;
import com.talderex.radio.apimodel.User;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;

public class AccessTokenExpiredUtil {
    private static final String LAST_LOGIN_TIME = "LAST_LOGIN_TIME";
    /**
     * 30 days in milliseconds, 2,592,000,000; the 1000L makes the product a long, because it
     * exceeds the int maximum of about 2.1 billion.
     */
    private static long EXPIRED_TIME = 1000L * 60 * 60 * 24 * 30;

    public static void checkExpiredAndReLogin(Context context) {
        FMApp.getFMApp().getNetworkManager();
        if (!NetworkManager.isConnected(context)) {
            return;
        }

        boolean isLogin = FMApp.getFMApp().getAccountManager().isLogin();
        if (!isLogin) {
            return;
        }

        long currTime = System.currentTimeMillis();
        long lastTime = getLastLoginTime();
        // When no time was stored, getLastLoginTime saves the current time but still returns -1,
        // so this difference exceeds the limit and a relogin starts on that first check.
        if ((currTime - lastTime) > EXPIRED_TIME) {
            LogUtils.e("service/lastLoginTime:", "currTime:" + System.currentTimeMillis() + " lasttime:" + getLastLoginTime() + " expiredTime:" + EXPIRED_TIME);
            ReLoginTask reLoginTask = new ReLoginTask();
            reLoginTask.execute();
        }
    }

    public static void saveLoginTime() {
        long currTime = System.currentTimeMillis();
        SharedPreferenceUtils.putLong(FMApp.getFMApp().getApplicationContext(), LAST_LOGIN_TIME, currTime);
    }

    private static long getLastLoginTime() {
        long lastLoginTime = SharedPreferenceUtils.getLong(FMApp.getFMApp().getApplicationContext(), LAST_LOGIN_TIME, -1);
        if (lastLoginTime == -1) { //未记录上次登录时间
            saveLoginTime();
        }
        return lastLoginTime;
    }

    //重新请求登录
    private static class ReLoginTask extends SafeAsyncTask<Void> {
        private Session session;
        private User user;
        private boolean canShareToDouban;

        public ReLoginTask() {
        }

        @Override
        public Void call() throws Exception {
            LogUtils.e("&&&&&&&&:service", "session111:" + FMApp.getFMApp().getAccountManager().getSession());
            session = FMApp.getFMApp().getFmApi().reLogin();
            user = FMApp.getFMApp().getFmApi().getUserInfo();
            canShareToDouban = FMApp.getFMApp().getFmApi().canShareToDouban();
            return null;
        }

        @Override
        protected void onSuccess(Void aVoid) throws Exception {
            super.onSuccess(aVoid);
            // The account is saved only when both session and user came back; an exception or a
            // null result skips saveLoginTime, so the stored time stays old and the next check
            // retries.
            if (session != null && user != null) {
                FMApp.getFMApp().getAccountManager().saveAccount(session, user, canShareToDouban);
                FMApp.getFMApp().getQualityManager().switchPro(FMApp.getFMApp().getAccountManager().isPro());
                saveLoginTime();
            }
        }

        @Override
        protected void onException(Exception e) {

        }
    }
}
