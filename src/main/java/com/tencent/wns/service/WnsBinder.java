/*
 * Exposes the service-side IPC entry point as one eagerly created instance. It forwards client
 * requests such as auth, login, transfer, logout and push tokens to WnsNative, and relays native
 * callbacks back through WnsNotify events and IRemoteCallback. The current account lives in the
 * volatile fields mUin, mUid and mOpenId: onAuthLoginSucc sets them, notifyLogoutResult resets
 * them, and an empty mUid means nobody is logged in. The client description and the last login
 * arguments are saved in PrefStore, so the constructor and start can restore them after a restart.
 * When no uid exists and the client's account type is 3, requests that need an account start
 * WnsNative.widLogin and wait in mWidDelayTask until onWidLoginFinished runs them on the
 * binderWorker thread.
 */
package com.tencent.wns.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.tencent.base.AppContextHolder;
import com.tencent.base.data.NumberParser;
import com.tencent.base.os.clock.AlarmClockReceiver;
import com.tencent.base.system.network.CarrierType;
import com.tencent.base.system.network.NetworkInfoHelper;
import com.tencent.base.system.network.NetworkStateListener;
import com.tencent.base.system.network.NetworkStatus;
import com.tencent.base.system.thread.WorkerThread2;
import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.AccountInfo;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.data.Client;
import com.tencent.wns.data.PrefStore;
import com.tencent.wns.data.PushMessage;
import com.tencent.wns.data.WnsConfig;
import com.tencent.wns.ipc.IRemoteCallback;
import com.tencent.wns.ipc.IWnsService;
import com.tencent.wns.ipc.IpcProtocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

import support.core.common.base.ConfigKeys;
import support.core.common.base.debug.DebugFlags;
import support.core.service.account.WnsAccountStore;
import support.core.service.config.ConfigCenter;
import support.core.service.config.ConfigWriter;
import support.core.service.log.WnsLog;
import support.core.service.report.PushRspBuilder;
import support.core.service.report.PushRspSender;
import support.platform.device.DeviceInfoHelper;

public final class WnsBinder
        extends IWnsService.Stub
        implements Observer, NetworkStateListener {
    public static final boolean USE_WNS_NATIVE = true;
    private static final String TAG = "WnsBinder";
    /**
     * Created at class initialisation, so the constructor's config loading, receiver registration
     * and client recovery all run the first time the class is touched.
     */
    public static final WnsBinder Instance = new WnsBinder();
    /**
     * Registered with the application context by the constructor.
     */
    AlarmClockReceiver mAlarmClockReceiver = new AlarmClockReceiver();
    /**
     * Assigned inside the task that listenScreenEvent posts to the worker, so it stays null until
     * that task has run.
     */
    private ScreenReceiver mScreenReceiver;
    /**
     * All posted Runnables in this class go through this worker's handler, which serialises native
     * callback handling with startup recovery.
     */
    private WorkerThread2 binderWorker;
    /**
     * Returning false means plain Messages do nothing here; only posted Runnables do work on this
     * thread.
     */
    private Handler.Callback binderWorkerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    };
    /**
     * Holds the callbacks of logout requests that asked to be answered later; notifyLogoutResult
     * drains and then clears it.
     */
    private ArrayList<IRemoteCallback> mLogoutCallbacks;
    /**
     * -1 is the not-logged-in value; onAuthLoginSucc sets it from the uid parsed as a long.
     */
    private volatile long mUin = -1L;
    /**
     * Most methods test this for emptiness, not mUin, to decide whether an account exists before
     * calling native.
     */
    private volatile String mUid = "";
    private volatile String mOpenId = "";
    private int mLoginType = -1;
    /**
     * A bindUid request parked while no uid exists; it is set together with mBindCallback and
     * consumed by onWidLoginFinishedImpl, or replaced by the next bindUid.
     */
    private volatile IpcProtocol.BindUidArgs mBindArgs;
    private volatile IRemoteCallback mBindCallback;
    /**
     * Shared with WnsNative.registerPush as one object; its fields are volatile because IPC
     * threads and the worker both write them.
     */
    private PushRegData mPushData;
    /**
     * Set once by start under mInitNativeLock with double-checked locking, so client setup and
     * account recovery happen a single time per process.
     */
    private volatile boolean mDidInitNative;
    private byte[] mInitNativeLock;
    /**
     * Tested and set only under synchronized(this) before widLogin is called, so concurrent
     * callers start at most one wid login at a time.
     */
    private volatile boolean mWidLoging;//全局的登陆状态
    private byte[] mLoginLock;//全局的登陆锁
    /**
     * Runnables queued by doWidTask until the wid login ends; read and changed only under
     * synchronized(this).
     */
    private ArrayList<Runnable> mWidDelayTask;
    /**
     * The last country written to config; onNativePostNotification skips the write and device-info
     * update when native repeats it.
     */
    private volatile String backupCountryID;
    /**
     * Keys of the form openId_loginType, recorded after a successful auth and consumed by
     * loginImpl; guarded by the map's own monitor.
     */
    private final Map<String, Boolean> authRecord;
    private WnsGlobal.RuntimeStateListener mRuntimeStateListener;

    /**
     * Order matters: config is loaded before anything reads it, and the worker thread is created
     * before recoveryClient and listenScreenEvent post to its handler. recoveryClient only posts
     * start, so a recovered client is applied after the constructor returns. setBackground(true)
     * marks the process as background until setExtraParams changes it.
     */
    private WnsBinder() {
        authRecord = new HashMap(5);
        mLogoutCallbacks = new ArrayList();
        mPushData = new PushRegData();
        mDidInitNative = false;
        mInitNativeLock = new byte[0];
        mWidLoging = false;
        mLoginLock = new byte[0];
        mWidDelayTask = new ArrayList();
        backupCountryID = "";
        mRuntimeStateListener = new WnsGlobal.RuntimeStateListener() {
            @Override
            public void onRuntimeStateListener(WnsGlobal.RuntimeState newState, WnsGlobal.RuntimeState curState) {
                // Leaving Foreground, or leaving Background, posts the run mode computed from
                // curState; a transition out of any other state posts nothing.
                if ((curState == WnsGlobal.RuntimeState.Foreground) && (newState != WnsGlobal.RuntimeState.Foreground)) {
                    int runMode = WnsNativeCallback.runModeToNative(curState);
                    WnsNative.nativePostNotification("runmode", runMode);
                    return;
                }
                if ((curState == WnsGlobal.RuntimeState.Background) && (newState != WnsGlobal.RuntimeState.Background)) {
                    int runMode = WnsNativeCallback.runModeToNative(curState);
                    WnsNative.nativePostNotification("runmode", runMode);
                }

            }
        };
        this.mBindArgs = null;
        WnsConfig.getInstance().load();
        WnsConfig.getInstance().refresh();
        initWorkerThread();
        mAlarmClockReceiver.register(AppContextHolder.getContext());
        ConfigCenter.getInstance().addObserver(this);
        // Suicide handling starts disabled; setExtraParams with key suicide.enabled can turn it on
        // later.
        WnsSuicide.setEnabled(false);
        WnsGlobal.setBackground(true);
        recoveryClient();
        WnsSuicide.rescueClient(5000L);
        WnsGlobal.addRuntimeStateListener(mRuntimeStateListener);
        listenScreenEvent();
    }

    /**
     * Errors go to the callback, not the return value. An invalid arg sets -101, but the network
     * check runs second and overwrites it with -602 when offline, so an invalid arg sent while
     * offline reports -602. Any error returns -1; otherwise native auth's result is returned.
     */
    private int authImpl(final IpcProtocol.AuthArgs args, final IRemoteCallback callback)
            throws RemoteException {
        int code = 0;
        if (!isValidAuthArg(args)) {
            code = -101;
        }
        boolean networkAvailable = NetworkInfoHelper.isAvailable();
        if (!networkAvailable) {
            code = -602;
        }
        if (code != 0) {
            if (callback != null) {
                IpcProtocol.AuthResultBuilder resultBuilder = new IpcProtocol.AuthResultBuilder();
                resultBuilder.setCode(code);
                Bundle bundle = resultBuilder.toBundle();
                callback.onRemoteCallback(bundle);
            }
            return -1;
        }
        return WnsNative.auth(args, callback);
    }

    /**
     * Removing the saved client leaves recoveryClient nothing to restore at the next start.
     */
    private final void cancelProtection() {
        PrefStore.remove("protect.client.new").apply();
        WnsLog.warn(TAG, "Client Protection Cleared : " + WnsGlobal.getClient());
    }

    /**
     * A stored account counts as usable only if its B2 ticket is exactly 40 bytes and its session
     * key exactly 16 bytes. An empty uid or missing ticket fails. recoverOriginAccount relies on
     * this to avoid replaying a login without complete tickets.
     */
    private boolean checkUserDataValid(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return false;
        }
        B2Ticket b2Ticket = WnsAccountStore.getInstance().getB2Ticket(uid);
        if (b2Ticket == null) {
            return false;
        }
        byte[] bs = b2Ticket.getTicket();
        if ((bs == null) || (bs.length != 40)) {
            return false;
        }
        byte[] bsA2Key = b2Ticket.getSessionKey();
        if ((bsA2Key == null) || (bsA2Key.length != 16)) {
            return false;
        }
        return true;
    }

    /**
     * Only the persisted login args are dropped; the in-memory account fields keep their values.
     */
    private void clearAccount() {
        PrefStore.remove("protect.biz.new").apply();
    }

    /**
     * The outer checks avoid taking the monitor on the common path; both are repeated under the
     * lock, so two racing callers call widLogin once. Unlike doWidTask, nothing is queued here.
     */
    private void doWidLogin() {
        if (!mWidLoging) {
            if (TextUtils.isEmpty(mUid)) {
                synchronized (this) {
                    if ((!this.mWidLoging) && (TextUtils.isEmpty(this.mUid))) {
                        this.mWidLoging = true;
                        WnsNative.widLogin();
                    }
                }
            }
        }
    }

    /**
     * With a uid present the runnable runs at once on the caller's thread. Otherwise it is queued
     * and a wid login is started if none is pending. onWidLoginFinishedImpl holds the same monitor
     * while it sets the account and drains the queue, so a task is either queued before the drain
     * or sees the new uid. A null runnable is ignored.
     */
    private void doWidTask(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        synchronized (this) {
            if (TextUtils.isEmpty(mUid)) {
                if (!mWidLoging) {
                    mWidLoging = true;
                    WnsNative.widLogin();
                }
                mWidDelayTask.add(runnable);
            } else {
                runnable.run();
            }
        }
    }

    private void initWorkerThread() {
        binderWorker = new WorkerThread2("Wns.Binder.Worker", true, 0, binderWorkerCallback);
    }

    /**
     * True when nobody is logged in, when a non-negative uin equals mUin, or when the uin is
     * negative and the openId is null or equals mOpenId. Example: with mUin 100, uin 200 gives
     * false, and uin -1 with a null openId gives true.
     */
    private boolean isNotLogout(IpcProtocol.LogoutArgs logoutArgs) {
        if (mUin == -1L) {
            return true;
        }
        long uin = logoutArgs.getUin();
        boolean noUin = uin < 0;
        if (!noUin) {
            return (uin == mUin);
        }
        String openId = logoutArgs.getOpenId();
        if (openId == null) {
            return true;
        }
        return openId.equals(mOpenId);
    }

    /**
     * Any exception from the compat query counts as enabled, so a failed query never reports
     * notifications as off.
     */
    private boolean isNotificationEnabled() {
        try {
            return NotificationManagerCompat.from(AppContextHolder.getContext()).areNotificationsEnabled();
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Types 1 and 11 need an auth code; 3, 9, 10 and 13 need both openId and access token. Any
     * other type passes unchecked, and only a null args object fails outright.
     */
    private boolean isValidAuthArg(IpcProtocol.AuthArgs args) {
        if (args == null) {
            return false;
        }

        final int loginType = args.getLoginType();
        switch (loginType) {
            case 1:
            case 11:
                return !TextUtils.isEmpty(args.getAuthCode());
            case 3:
                return !TextUtils.isEmpty(args.getOpenId())
                        && !TextUtils.isEmpty(args.getAccessToken());
            case 9:
            case 10:
                return !TextUtils.isEmpty(args.getOpenId())
                        && !TextUtils.isEmpty(args.getAccessToken());
            case 13:
                return !TextUtils.isEmpty(args.getOpenId())
                        && !TextUtils.isEmpty(args.getAccessToken());
        }


        return true;
    }


    /**
     * The work is posted, so it runs on the worker after the constructor has returned. It logs the
     * current screen state, using isInteractive above KITKAT and isScreenOn otherwise, then
     * registers ScreenReceiver for screen on and off. Nothing happens if the worker or the
     * application context is missing.
     */
    private void listenScreenEvent() {
        if (binderWorker != null) {
            binderWorker.getHandler().post(new Runnable() {
                public void run() {
                    Context context = AppContextHolder.getContext();
                    if (context == null) {
                        return;
                    }
                    PowerManager powerManager = (PowerManager) context.getSystemService("power");
                    if (powerManager != null) {
                        boolean interactive;
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                            interactive = powerManager.isInteractive();
                        } else {
                            interactive = powerManager.isScreenOn();
                        }
                        WnsLog.warn(TAG, "screen is " + (interactive ? "on" : "off"));
                    }
                    mScreenReceiver = new ScreenReceiver();
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("android.intent.action.SCREEN_OFF");
                    filter.addAction("android.intent.action.SCREEN_ON");
                    context.registerReceiver(mScreenReceiver, filter);
                }
            });
        }
    }

    /**
     * Under mLoginLock, a login for the current uid, or with none logged in, goes straight to
     * loginImpl. A different uid first logs out the current account, and loginImpl then runs from
     * the logout callback. That callback fires either inside logout or later from
     * notifyLogoutResult, so the second step may run after the lock is released and on another
     * thread.
     */
    private int login(final IpcProtocol.LoginArgs loginArgs,
                      final IRemoteCallback callback)
            throws RemoteException {
        WnsLog.info(TAG, "BEGIN Login => " + loginArgs);
        synchronized (mLoginLock) {
            if ((TextUtils.isEmpty(mUid)) || (mUid.equals(loginArgs.getUid()))) {
                return loginImpl(loginArgs, callback);
            } else {
                return logoutSelf(new IRemoteCallback() {
                    public void onRemoteCallback(Bundle result)
                            throws RemoteException {
                        loginImpl(loginArgs, callback);
                    }

                    public IBinder asBinder() {
                        return null;
                    }
                });
            }
        }
    }

    private int loginImpl(IpcProtocol.LoginArgs args, IRemoteCallback callback)
            throws RemoteException {
        // The push flags are refreshed before the native call, so the login carries the client's
        // choice and the current system notification setting.
        mPushData.bAppEnableNotification = args.isPushEnabled();
        mPushData.bSystemEnableNotification = isNotificationEnabled();
        mPushData.isDirty = true;
        // remove=true consumes the auth record, so flag 1 goes only with the first login after a
        // recorded auth for this openId and type; every later login sends 3.
        boolean authed = Instance.isAuthed(args.getOpenId(), args.getLoginType(), true);
        short loginFlag = (authed) ? (short) 1 : (short) 3;
        return WnsNative.login(args, true, mPushData, loginFlag, callback);
    }

    /**
     * mUid must be numeric, because it is parsed as a long for the uin. The logout outcome reaches
     * only the given callback; this method returns 0 in every case.
     */
    private int logoutSelf(IRemoteCallback callback) throws RemoteException {
        IpcProtocol.LogoutArgs logoutArgs = new IpcProtocol.LogoutArgs();
        logoutArgs.setUin(Long.parseLong(mUid));
        logout(logoutArgs, callback);
        return 0;
    }

    /**
     * Sends the complete push data with flag 2 for the current uid and returns true without
     * waiting for a result.
     */
    private boolean onChangePushArg() {
        WnsNative.registerPush(mUid, true, mPushData, (short) 2);
        return true;
    }

    /**
     * Runs on the worker. A zero code clears doRegister and marks Success; any other code marks
     * Failed. Codes 1907, 3020 and -602 go to the client as event 7 with the uin and a non-null
     * message. Every other code, 0 included, registers again with flag 0 if isDirty is set.
     * Example: code 0 with isDirty true sends one more registerPush.
     */
    private boolean onPushRegisterImpl(int wnsCode, int bizCode, String msg) {
        if (wnsCode == 0) {
            PushRegData pushRegData = mPushData;
            pushRegData.doRegister = false;
            pushRegData.pushState = PushRegState.Success;
            WnsLog.info(TAG, "PushRegister of " + mUin + " Success，Ticket Saved");
        } else {
            PushRegData pushRegData = mPushData;
            pushRegData.pushState = PushRegState.Failed;
            WnsLog.warn(TAG, "PushRegister of " + mUin + " Failed，ret = " + wnsCode);
        }
        if ((wnsCode != 1907) && (wnsCode != 3020) && (wnsCode != -602)) {
            if (mPushData.isDirty) {
                WnsNative.registerPush(mUid, true, mPushData, (short) 0);
            }
        } else {
            String str = msg;
            if (msg == null) {
                str = "";
            }
            WnsNotify.sendEvent(7, wnsCode, Long.valueOf(mUin), str);
        }
        return true;
    }

    /**
     * On success the auth is recorded, and then, in one synchronized block, the account is set,
     * the in-flight flag cleared and queued tasks drained; push is then registered with flag 1 and
     * any parked bind is performed. On failure only the flag is cleared and the queue drained, so
     * queued transfers see an empty uid and answer -603, and a parked bind is answered -603.
     */
    private void onWidLoginFinishedImpl(final int resultCode, final int bizCode, String uid, final int loginType) {
        WnsLog.info(TAG, "result:" + resultCode + ", biz:" + bizCode);
        if (resultCode == 0) {
            String openId = WnsAccountStore.getInstance().getOpenId(uid);
            IpcProtocol.LoginArgs loginArgs = new IpcProtocol.LoginArgs();
            loginArgs.setOpenId(openId);
            loginArgs.setUid(uid);
            loginArgs.setLoginType(loginType);
            // The app push flag and forceLogin false are stored with the account through
            // onAuthLoginSucc, so recoverOriginAccount replays the same settings.
            loginArgs.setPushEnabled(mPushData.bAppEnableNotification);
            loginArgs.setForceLogin(false);
            addAuthRecord(openId, loginType);
            synchronized (this) {
                mWidLoging = false;
                onAuthLoginSucc(uid, openId, loginType, loginArgs);
                runDelayWidTask();
            }
            WnsNative.registerPush(uid, true, mPushData, (short) 1);
            if (mBindCallback != null) {
                // mBindArgs is read only after mBindCallback is non-null, because bindUid always
                // sets the two together.
                WnsNative.safeBindUid(mBindArgs.getOpenId(), mBindArgs.getAccessToken(), new WnsNativeCallback(mBindCallback));
                mBindArgs = null;
                mBindCallback = null;
            }
        } else {
            synchronized (this) {
                mWidLoging = false;
                runDelayWidTask();
            }

            if (mBindCallback != null) {
                IpcProtocol.ResultBuilder resultBuilder = new IpcProtocol.ResultBuilder();
                resultBuilder.setCode(-603);
                try {
                    mBindCallback.onRemoteCallback(resultBuilder.toBundle());
                } catch (RemoteException e) {
                }
                mBindArgs = null;
                mBindCallback = null;
            }
        }
    }

    /**
     * Picks one address string from a JSON document keyed by network type: wifi, a carrier key
     * inside mobile, or default. A parse failure, an unrecognised carrier or a null pick returns
     * the input unchanged, so a plain host:8080 string passes through. org.json's optString yields
     * an empty string for a missing key, which setWnsDebugIPList turns into empty ip and port 0.
     */
    private String parseWnsServiceIP(String info) {
        String ipInfo;

        try {
            JSONObject jsonObject = new JSONObject(info);
            if (NetworkInfoHelper.isWifi()) {
                //wifi
                ipInfo = jsonObject.optString("wifi");
            } else if (NetworkInfoHelper.isMobile()) {
                // A missing mobile object makes the next optString throw, and the catch then
                // returns the input unchanged.
                JSONObject mobileObject = jsonObject.optJSONObject("mobile");
                if (NetworkInfoHelper.getCarrier() == CarrierType.CHINA_MOBILE) {
                    //cmcc
                    ipInfo = mobileObject.optString("cmcc");
                } else if (NetworkInfoHelper.getCarrier() == CarrierType.CHINA_UNICOM) {
                    //unicom
                    ipInfo = mobileObject.optString("unicom");
                } else if (NetworkInfoHelper.getCarrier() == CarrierType.CHINA_TELECOM) {
                    //telecom
                    ipInfo = mobileObject.optString("telecom");
                } else {
                    return info;
                }
            } else {
                //others
                ipInfo = jsonObject.optString("default");
            }
            if (ipInfo == null) {
                return info;
            }
        } catch (Exception e) {
            return info;
        }
        return ipInfo;
    }

    /**
     * Stores the client string so recoveryClient can rebuild the client after a restart;
     * cancelProtection removes it.
     */
    private final void protectClient() {
        PrefStore.putString("protect.client.new", WnsGlobal.getClient().toString()).apply();
        WnsLog.warn(TAG, "Client Protection Saved : " + WnsGlobal.getClient().toString());
    }

    /**
     * The saved login is tried first, and a wid login starts only if the account type is 3 and
     * mUid is still empty after that attempt.
     */
    private void recoverAccount() {
        recoverOriginAccount();
        if ((WnsGlobal.getClient().getAccountType() == 3) && (TextUtils.isEmpty(mUid))) {
            doWidLogin();
        }
    }

    /**
     * Returns true once a login was issued, not once it succeeded. A missing or unparsable string,
     * or tickets that fail checkUserDataValid, return false. The null callback means no one is
     * told the result of the replayed login.
     */
    private boolean recoverOriginAccount() {
        String str = PrefStore.getString("protect.biz.new", null);
        Log.e(TAG, "do recoverOriginAccount, ss:" + str);
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        IpcProtocol.LoginArgs loginArgs = new IpcProtocol.LoginArgs();
        if (!loginArgs.parse(str)) {
            return false;
        }
        if (!checkUserDataValid(loginArgs.getUid())) {
            return false;
        }
        try {
            login(loginArgs, null);
        } catch (RemoteException e) {
        }

        return true;
    }

    /**
     * A saved string that Client cannot parse is logged and ignored. The messenger stays null
     * until setClientInfo installs one. start runs later on the worker with source 0, which skips
     * the branch in start that replaces an already-installed client.
     */
    private final void recoveryClient() {
        String str = PrefStore.getString("protect.client.new", null);
        if (TextUtils.isEmpty(str)) {
            return;
        }
        WnsLog.warn(TAG, "Client Protection Loaded : " + str);
        try {
            final Client client = new Client(str);
            WnsNotify.setMessenger(null);
            binderWorker.getHandler().post(new Runnable() {
                public void run() {
                    start(client, 0);
                }
            });
        } catch (Exception e) {
            WnsLog.error(TAG, "Client Protection Failed", e);
        }
    }

    /**
     * A null args object answers 582 through the callback and returns -1. Otherwise the end time
     * passed to native is startTime plus duration, so 1000 and 500 give 1500, and the callback
     * gets 0. A RemoteException from the callback is logged and 0 is still returned.
     */
    private int reportLog(IpcProtocol.ReportLogArgs args, IRemoteCallback callback)
            throws RemoteException {
        try {
            if (args == null) {
                if (callback != null) {
                    IpcProtocol.SimpleResult result = new IpcProtocol.SimpleResult();
                    result.setCode(582);
                    callback.onRemoteCallback(result.toBundle());
                    return -1;
                }
                return -1;
            }
            WnsNative.nativeReportLog(args.getAccount(), args.getTitle(), args.getContent(), args.getCategory(),
                    args.getStartTime(), args.getStartTime() + args.getDuration());
            if (callback != null) {
                IpcProtocol.SimpleResult result = new IpcProtocol.SimpleResult();
                result.setCode(0);
                callback.onRemoteCallback(result.toBundle());
            }
        } catch (RemoteException e) {
            WnsLog.warn(TAG, e.getMessage(), e);
        }

        return 0;
    }

    /**
     * Reports 1 only when both active notification flags are set, and 0 otherwise. Each report is
     * flushed at once, so every incoming push produces its own send.
     */
    private void reportPushRsp() {
        PushRspBuilder builder = PushRspSender.getInstance().newBuilder();
        int enabled = 0;
        if (mPushData.bActiveAppEnableNotification) {
            if (mPushData.bActiveSystemEnableNotification) {
                enabled = 1;
            }
        }
        builder.put(0, "karaoke.wns.pushrsp");
        builder.put(2, Integer.valueOf(enabled));
        PushRspSender.getInstance().add(builder);
        PushRspSender.getInstance().flush();
    }

    /**
     * Tasks run inline on the caller's thread while the caller holds synchronized(this). If one
     * throws, the remaining tasks are skipped and the exception propagates before clear runs.
     */
    private void runDelayWidTask() {
        Iterator iterator = mWidDelayTask.iterator();
        while (iterator.hasNext()) {
            Runnable runnable = (Runnable) iterator.next();
            runnable.run();
        }

        mWidDelayTask.clear();
    }

    /**
     * A null args clears the saved login; otherwise the serialised args become what
     * recoverOriginAccount parses at the next start.
     */
    private void saveAccount(IpcProtocol.LoginArgs args) {
        if (args == null) {
            clearAccount();
        } else {
            PrefStore.putString("protect.biz.new", args.serialize()).apply();
        }

    }

    /**
     * The callback is handed to WnsSuicide and 0 is returned in every case.
     */
    private int setSuicideHandler(IRemoteCallback callback) {
        WnsSuicide.setSuicideHandler(callback);
        return 0;
    }

    /**
     * Splits the chosen address at its first colon: host:8080 gives ip host and port 8080, host:
     * gives port 0, and no colon or empty input gives empty ip and port 0. The port is narrowed to
     * short, so 65535 becomes -1. A non-empty ip under account type 3, after start has finished,
     * then starts a wid login or re-registers push.
     */
    private void setWnsDebugIPList(String debugip) {
        int port;
        String ip;

        debugip = parseWnsServiceIP(debugip);
        try {
            if (TextUtils.isEmpty(debugip)) {
                ip = "";
                port = 0;
            } else {
                int index = debugip.indexOf(":");
                if (index >= 0) {
                    ip = debugip.substring(0, index);
                    if (index < (debugip.length() - 1)) {
                        port = NumberParser.parseInt(debugip.substring(index + 1), 0);
                    } else {
                        port = 0;
                    }
                } else {
                    ip = "";
                    port = 0;
                }
            }

        } catch (Exception e) {
            WnsLog.warn(TAG, "debugip error, exception = " + e.getMessage());
            return;
        }

        WnsNative.nativeSetDebugSever(ip, (short) port);
        if ((!TextUtils.isEmpty(ip)) && (WnsGlobal.getClient().getAccountType() == 3)) {
            if (mDidInitNative) {
                if (TextUtils.isEmpty(mUid)) {
                    doWidLogin();
                } else {
                    onChangePushArg();
                }
            }
        }

    }

    /**
     * A uin of 0 with no current uid is the case without an account. Under account type 3 the
     * request is deferred until a wid login ends and 0 is returned at once; otherwise the callback
     * gets -603 and -1 is returned. Any other combination goes straight to native, including an
     * empty mUid with a non-zero uin.
     */
    private int transfer(final IpcProtocol.TransferArgs transferArgs,
                         final IRemoteCallback callback)
            throws RemoteException {
        WnsLog.info(TAG, "BEGIN Transfer => " + transferArgs);
        if ((transferArgs.getUin() == 0) && (TextUtils.isEmpty(mUid))) {
            if (WnsGlobal.getClient().getAccountType() == 3) {
                doWidTask(new Runnable() {
                    public void run() {
                        transferWid(transferArgs, callback);
                    }
                });
                return 0;
            }

            if (callback != null) {
                IpcProtocol.SimpleResult simpleResult = new IpcProtocol.SimpleResult();
                simpleResult.setCode(-603);
                callback.onRemoteCallback(simpleResult.toBundle());
            }
            return -1;
        } else {
            WnsNative.transfer(transferArgs, callback);
            return 0;
        }
    }

    private int transferAnonymous(IpcProtocol.TransferArgs transferArgs, IRemoteCallback callback)
            throws RemoteException {
        WnsLog.info(TAG, "BEGIN transferAnonymous => " + transferArgs);
        return -1;
    }


    /**
     * Runs from the delay queue, so it checks mUid again: a failed wid login leaves it empty and
     * the caller gets -603. A RemoteException from that callback is dropped.
     */
    private void transferWid(IpcProtocol.TransferArgs transferArgs, IRemoteCallback callback) {
        IpcProtocol.SimpleResult simpleResult;
        if (TextUtils.isEmpty(mUid)) {
            if (callback != null) {
                try {
                    simpleResult = new IpcProtocol.SimpleResult();
                    simpleResult.setCode(-603);
                    callback.onRemoteCallback(simpleResult.toBundle());
                } catch (RemoteException ignored) {
                }

            }
        } else {
            WnsNative.transfer(transferArgs, callback);
        }
    }

    /**
     * The fresh system setting is stored either way. Push is re-registered with flag 2 only when
     * logged in and the new value differs from the active one.
     */
    private void updateSystemNotificationSetting() {
        mPushData.bSystemEnableNotification = isNotificationEnabled();
        if ((!TextUtils.isEmpty(mUid)) &&
                (mPushData.bSystemEnableNotification != mPushData.bActiveSystemEnableNotification)) {
            mPushData.needRegister = true;
            WnsNative.registerPush(mUid, true, mPushData, (short) 2);
        }
    }

    /**
     * Key example: openId abc with type 3 gives abc_3; a null openId is appended as the text null,
     * so it still forms a key.
     */
    public void addAuthRecord(String openId, int loginType) {
        synchronized (this.authRecord) {
            StringBuilder builder = new StringBuilder().append(openId).append("_");
            String key = builder.append(loginType).toString();
            this.authRecord.put(key, Boolean.valueOf(true));
            return;
        }
    }

    /**
     * With an account present it logs out first and runs authImpl from the logout callback, so the
     * value returned is logoutSelf's 0 and authImpl's code reaches the client only through the
     * callback. With no account, authImpl's code is returned directly.
     */
    public int auth(final IpcProtocol.AuthArgs args, final IRemoteCallback callback)
            throws RemoteException {
        if (TextUtils.isEmpty(mUid)) {
            return authImpl(args, callback);
        } else {
            return logoutSelf(new IRemoteCallback() {
                public void onRemoteCallback(Bundle result)
                        throws RemoteException {
                    authImpl(args, callback);
                }

                public IBinder asBinder() {
                    return null;
                }
            });
        }

    }

    /**
     * Without a uid the request is parked: any earlier parked bind is answered 528 and dropped,
     * the new one stored, and a wid login started; onWidLoginFinishedImpl finishes it. The parking
     * does not depend on account type. With a uid the bind goes to native at once. Returns 0 in
     * both cases.
     */
    public int bindUid(IpcProtocol.BindUidArgs bindUidArgs, IRemoteCallback callback) {
        if (TextUtils.isEmpty(mUid)) {
            if (mBindCallback != null) {
                IpcProtocol.ResultBuilder resultBuilder = new IpcProtocol.ResultBuilder();
                resultBuilder.setCode(528);
                try {
                    mBindCallback.onRemoteCallback(resultBuilder.toBundle());
                } catch (RemoteException e) {
                }
                mBindArgs = null;
                mBindCallback = null;
            }
            this.mBindArgs = bindUidArgs;
            this.mBindCallback = callback;
            if (!mWidLoging) {
                doWidLogin();
            }
            return 0;
        }
        WnsNative.safeBindUid(bindUidArgs.getOpenId(), bindUidArgs.getAccessToken(), new WnsNativeCallback(callback));
        return 0;
    }

    public A2Ticket getA2Ticket(String openId) {
        WnsLog.debug(TAG, "getA2TicketByOpenId begin");
        return WnsAccountStore.getInstance().getA2Ticket(openId);
    }

    /* 返回与openid 关联的 openid/wid pair 与 tickets */
    public Map<AccountInfo, A2Ticket> getA2TicketList(String[] openIds)
            throws RemoteException {
        WnsLog.debug(TAG, "getA2TicketList begin");
        try {
            // An openId whose uid is missing or not numeric is skipped, because Long.parseLong
            // throws NumberFormatException for null too, so the map may hold fewer entries than
            // the array. A null array or any other exception is rethrown as Error.
            HashMap<AccountInfo, A2Ticket> tickets = new HashMap<AccountInfo, A2Ticket>();
            int count = openIds.length;
            int j = 0;
            while (j < count) {
                String openId = openIds[j];
                AccountInfo ai = new AccountInfo();
                ai.setOpenId(openId);
                try {
                    String uid = WnsAccountStore.getInstance().getUid(openId);
                    long uin = Long.parseLong(uid);
                    ai.setUin(uin);
                    tickets.put(ai, WnsAccountStore.getInstance().getA2Ticket(uid));
                } catch (NumberFormatException ignored) {
                }
                j += 1;
            }
            return tickets;
        } catch (Exception e) {
            throw new Error(e);
        }
    }

    public AccountInfo getAccountInfo(String paramString)
            throws RemoteException {
        return WnsAccountStore.getInstance().getAccountInfo(paramString);
    }

    public List<AccountInfo> getAccountList()
            throws RemoteException {
        return WnsAccountStore.getInstance().getAccountList();
    }

    /* 根据业务输入的wid，获取b2 */
    public B2Ticket getB2Ticket(long wid) {
        WnsLog.debug(TAG, "getB2Ticket begin");
        // B2 tickets are keyed by the decimal string of the wid, the same form checkUserDataValid
        // receives as a uid.
        return WnsAccountStore.getInstance().getB2Ticket(Long.toString(wid));
    }

    /* 获取授权码 */
    public int getCode(IpcProtocol.CodeArgs codeArgs, IRemoteCallback callback) {
        // Both an openId and a callback are required; if either is missing, -1 is returned without
        // contacting native or calling back.
        String openId = codeArgs.getOpenId();
        if ((TextUtils.isEmpty(openId)) || (callback == null)) {
            WnsLog.warn(TAG, "openid or region or callback is null");
            return -1;
        }
        WnsNative.nativeGetCode(openId, new WnsNativeCallback(callback));
        return 0;
    }

    public Map<String, byte[]> getConfig()
            throws RemoteException {
        try {
            Map localMap = ConfigCenter.getInstance().getConfig();
            return localMap;
        } catch (Exception e) {
            throw new Error(e);
        }
    }

    public Map<Long, String> getLoginedAccounts()
            throws RemoteException {
        WnsLog.debug(TAG, "getLoginedAccounts begin");
        // Holds at most one entry, the current uin and openId; it is empty when mUin is -1.
        HashMap accounts = new HashMap();
        if (mUin == -1L) {
            return accounts;
        }
        accounts.put(new Long(mUin), mOpenId);
        return accounts;
    }

    public String getOpenId(String wid)
            throws RemoteException {
        WnsLog.debug(TAG, "getOpenId begin");
        return WnsAccountStore.getInstance().getOpenId(wid);
    }

    public int getServerState() {
        return WnsNative.nativeGetSessionState();
    }

    public String getSvrAddress()
            throws RemoteException {
        return WnsNative.nativeGetCurSessionSvrAddr();
    }

    public int getThirdExpireIn(String openId) {
        return WnsAccountStore.getInstance().getThirdExpireIn(openId);
    }

    public String getUDID()
            throws RemoteException {
        String str = DeviceInfoHelper.getInstance().getDeviceId();
        return str == null ? "" : str;
    }

    public String getUid() {
        return this.mUid;
    }

    public String getWKey(String uid)
            throws RemoteException {
        // Only the logged-in uid gets a key, and only while native reports it valid when called
        // with false; every other case returns an empty string.
        if ((TextUtils.isEmpty(uid)) || (!uid.equals(mUid))) {
            return "";
        }
        if (!WnsNative.nativeIsWebKeyValid(false)) {
            return "";
        }
        return WnsAccountStore.getInstance().getWebKey(uid);
    }

    public long getWid()
            throws RemoteException {
        return this.mUin;
    }

    public int invoke(int cmd, Bundle bundle, IRemoteCallback callback)
            throws RemoteException {
        // Each case builds its args object from the bundle. RemoteException is rethrown unchanged,
        // any other exception is wrapped in Error, and unknown commands return -1. Command 10
        // refreshes device and app info and returns 0 without touching the callback.
        WnsLog.info(TAG, "invoke begin. cmd:" + cmd);
        try {
            switch (cmd) {
                default:
                    return -1;
                case 12:
                    return bindUid(new IpcProtocol.BindUidArgs(bundle), callback);
                case 1:
                    return auth(new IpcProtocol.AuthArgs(bundle), callback);
                case 2:
                    return register(new IpcProtocol.RegisterArgs(bundle), callback);
                case 4:
                    return login(new IpcProtocol.LoginArgs(bundle), callback);
                case 5:
                    return transfer(new IpcProtocol.TransferArgs(bundle), callback);
                case 6:
                    return logout(new IpcProtocol.LogoutArgs(bundle), callback);
                case 7:
                    return regGid(new IpcProtocol.GidArgs(bundle), callback);
                case 8:
                    return reportLog(new IpcProtocol.ReportLogArgs(bundle), callback);
                case 9:
                    return transferAnonymous(new IpcProtocol.TransferArgs(bundle), callback);
                case 10:
                    WnsGlobal.tryUpdateDeviceInfoAndAppInfo();
                    return 0;
                case 20:
                    return setSuicideHandler(callback);
                case 21:
                    return getCode(new IpcProtocol.CodeArgs(bundle), callback);
                case 22:
                    IpcProtocol.TmePushArgs pushArgs = new IpcProtocol.TmePushArgs(bundle);
                    return setTmePushInfo(pushArgs.getType(), pushArgs.getInfo());
                case 13:
                    return setPushToken(new IpcProtocol.PushTokenArgs(bundle), callback);
            }
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new Error(e);
        }
    }

    /* 第三方授权成功 */
    public boolean isAuthed(String openId, int loginType, boolean remove) {
        // With remove true the record is consumed, so a second query for the same key returns
        // false. A key stored as false would also give false.
        synchronized (this.authRecord) {
            StringBuilder builder = new StringBuilder().append(openId).append("_");
            String key = builder.append(loginType).toString();
            Boolean record = this.authRecord.get(key);
            if (remove) {
                this.authRecord.remove(key);
            }
            boolean found = record != null;
            if ((found) && (record.booleanValue()))
                return true;
            return false;
        }
    }

    public int logout(IpcProtocol.LogoutArgs logoutArgs, IRemoteCallback callback)
            throws RemoteException {
        // Result is -101 when neither a uin of at least 0 nor an openId is given, and -603 when
        // nobody is logged in. A negative mUin other than -1 is matched by openId against mOpenId
        // or mUid; otherwise the uins must be equal. wnsAuth forces the logout even without a
        // match and is cleared on the args. If the args ask for a callback, the client's callback
        // is parked for notifyLogoutResult; otherwise it is answered now, with 0 on a mismatch
        // where nothing was done.
        int isCallBack = 1;
        int result = 0;
        long wid = logoutArgs.getUin();
        String openId = logoutArgs.getOpenId();
        if ((wid < 0) && (openId == null)) {
            result = -101;
        } else if (mUin == -1) {
            result = -603;
        } else {
            boolean authUin = false;
            if (mUin < 0) {
                authUin = (mOpenId.equals(openId)) || (mUid.equals(openId));
            } else {
                authUin = (mUin == wid);
            }
            boolean wnsAuth = logoutArgs.isWnsAuth();
            if (wnsAuth) {
                logoutArgs.setWnsAuth(false);
            }
            if (authUin || wnsAuth) {
                boolean hasCallback = logoutArgs.hasCallback();
                if (hasCallback) {
                    isCallBack = 0x0;
                    if (callback != null) {
                        mLogoutCallbacks.add(callback);
                    }
                }
                result = WnsNative.nativeLogout(hasCallback);
            }
        }

        if ((isCallBack != 0) && (callback != null)) {
            IpcProtocol.LogoutResult logoutResult = new IpcProtocol.LogoutResult();
            logoutResult.setCode(result);
            callback.onRemoteCallback(logoutResult.toBundle());
        }
        return 0;
    }

    /**
     * Sends the code to every parked callback, then clears the list, resets the account to its
     * not-logged-in values, sets push state NotDone and drops the saved login. A RemoteException
     * stops delivery to the remaining callbacks, but the reset still runs.
     */
    public void notifyLogoutResult(int code) {
        synchronized (this.mLogoutCallbacks) {
            IpcProtocol.LogoutResult logoutResult = new IpcProtocol.LogoutResult();
            logoutResult.setCode(code);
            try {
                Iterator iterator = this.mLogoutCallbacks.iterator();
                while (iterator.hasNext()) {
                    IRemoteCallback irc = (IRemoteCallback) iterator.next();
                    irc.onRemoteCallback(logoutResult.toBundle());
                }
            } catch (RemoteException e) {
            }
            this.mLogoutCallbacks.clear();
            mUin = -1L;
            mUid = "";
            mOpenId = "";
            mLoginType = -1;
            this.mPushData.pushState = PushRegState.NotDone;
            clearAccount();
        }

    }

    /**
     * Only the persisted login is cleared; the in-memory account fields keep their values.
     */
    public void onAuthLoginFail() {
        clearAccount();
    }

    /**
     * A non-numeric uid still updates mUid, mOpenId and mLoginType, but mUin keeps its previous
     * value, for example -1. The args are persisted so the account can be recovered after a
     * restart.
     */
    public void onAuthLoginSucc(String uid, String openId, int loginType, IpcProtocol.LoginArgs newArg) {
        this.mUid = uid;
        this.mOpenId = openId;
        this.mLoginType = loginType;
        try {
            this.mUin = Long.parseLong(uid);
        } catch (NumberFormatException e) {
            WnsLog.warn(TAG, "uid error " + e);
        }
        saveAccount(newArg);
    }

    public void onNativePostNotification(String name, String localIp, String country, String province,
                                         String apn, String carrier, String remoteIp) {
        // Only WnsClientInfoNotify is handled. A non-empty country that differs from
        // backupCountryID is written to config once and triggers a device and app info update;
        // then all six fields go to the client as event 15, even if the country was unchanged.
        binderWorker.getHandler().post(new Runnable() {
            public void run() {
                if ("WnsClientInfoNotify".equals(name)) {
                    if (!TextUtils.isEmpty(country) && !country.equals(backupCountryID)) {
                        WnsLog.info(TAG, "setCountryID=" + country);
                        backupCountryID = country;
                        ConfigWriter.put(ConfigKeys.COUNTRY_ID, country);
                        WnsGlobal.tryUpdateDeviceInfoAndAppInfo();
                    }
                    HashMap<String, String> map = new HashMap();
                    map.put("ClientInfoLocalIp", localIp);
                    map.put("ClientInfoCountry", country);
                    map.put("ClientInfoProv", province);
                    map.put("ClientInfoApn", apn);
                    map.put("ClientInfoCarrier", carrier);
                    map.put("RemoteIpAddress", remoteIp);
                    WnsNotify.sendEvent(15, 0, map);
                }
            }
        });
    }

    /**
     * The new status always goes to native first. When the network becomes available under account
     * type 3 with no uid and start finished, a wid login is retried; both conditions are checked
     * again under mInitNativeLock before that.
     */
    @Override
    public void onNetworkStateChanged(NetworkStatus oldStatus, NetworkStatus newStatus) {
        int nativeStatus = WnsNativeCallback.networkStatusToNative(newStatus);
        WnsNative.nativePostNotification("networkstatus", nativeStatus);
        if ((newStatus != null)
                && (newStatus.isAvailable())
                && (WnsGlobal.getClient().getAccountType() == 3)
                && (TextUtils.isEmpty(mUid))
                && (mDidInitNative)) {
            synchronized (mInitNativeLock) {
                if ((mDidInitNative) && (TextUtils.isEmpty(mUid))) {
                    doWidLogin();
                }
            }
        }
    }

    public void onPushData(String cmd, byte[] pushData) {
        // The response report is sent before the enabled check, so a push is reported even when
        // the app has push off and the message is dropped.
        reportPushRsp();
        if (!mPushData.bActiveAppEnableNotification) {
            WnsLog.info(TAG, "app disable push");
            return;
        }

        PushMessage message = PushMessage.obtain();
        message.setData(pushData);
        // With debug flags on, the debug extra is attached to every delivered message.
        if (DebugFlags.enabled) {
            message.setExtra(DebugFlags.pushExtra);
        }
        WnsNotify.sendPush(message);
    }

    public void onPushRegister(final int wnsCode, final int bizCode, final String msg) {
        // Posting to the worker serialises push state changes with the other posted callbacks.
        binderWorker.getHandler().post(new Runnable() {
            public void run() {
                onPushRegisterImpl(wnsCode, bizCode, msg);
            }
        });
    }

    public void onTmePushMsg(final int cmd, final String data) {
        binderWorker.getHandler().post(new Runnable() {
            @Override
            public void run() {
                WnsNotify.sendEvent(16, cmd, data);
            }
        });
    }

    public void onWebTokenUpdated(String weky) {
        Intent intent = new Intent("RECEIVER_ACTION_REFRESH_WEKY_FINISH");
        // setPackage restricts the broadcast to this application's own package.
        intent.setPackage(AppContextHolder.getContext().getPackageName());
        intent.putExtra("KEY_WEKY", weky);
        AppContextHolder.sendBroadcast(intent);
    }

    public void onWidLoginFinished(final int resultCode, final int bizCode, final String uid, final int loginType) {
        // Running on the worker keeps the account switch and the queue drain in order with other
        // posted work.
        binderWorker.getHandler().post(new Runnable() {
            public void run() {
                onWidLoginFinishedImpl(resultCode, bizCode, uid, loginType);
            }
        });
    }

    public void onWnsStatusChanged(int old, int newState) {
        WnsNotify.sendEvent(6, old, Integer.valueOf(newState));
    }

    public void refreshWKey(String uid)
            throws RemoteException {
        // Only the current uid triggers a refresh, by passing true to native; empty or other uids
        // are ignored.
        WnsLog.info(TAG, "refreshWKey, uid: " + uid);
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        if (uid.equals(mUid)) {
            WnsNative.nativeIsWebKeyValid(true);
        }
    }

    public int regGid(IpcProtocol.GidArgs gidArgs, IRemoteCallback callback)
            throws RemoteException {
        // Types 1, 3, 9, 10 and 11 fall through the empty case list to regGidOAuth; any other type
        // returns -1. Type 13, accepted by auth, is not accepted here.
        int loginType = gidArgs.getLoginType();
        WnsLog.info(TAG, "regGid begin. loginType:" + loginType);
        switch (loginType) {
            default:
                return -1;
            case 1:
            case 3:
            case 9:
            case 10:
            case 11:
        }
        return regGidOAuth(gidArgs, callback);
    }

    public int regGidOAuth(IpcProtocol.GidArgs gidArgs, IRemoteCallback callback)
            throws RemoteException {
        // An empty openId answers -101 and returns -1. A non-zero uin returns -1 without calling
        // back. Otherwise the command and data go to native with a 60000 timeout, and the callback
        // is wrapped in WnsNativeCallback.
        String openId = gidArgs.getOpenId();
        IpcProtocol.SimpleResult simpleResult;
        if ((gidArgs == null) || (TextUtils.isEmpty(openId))) {
            simpleResult = new IpcProtocol.SimpleResult();
            simpleResult.setCode(-101);
            if (callback != null) {
                callback.onRemoteCallback(simpleResult.toBundle());
            }
            return -1;
        }
        if (gidArgs.getUin() != 0) {
            return -1;
        }
        WnsNative.nativeSendBizData(gidArgs.getCommand(), gidArgs.getData(), 60000, false, 2, 0, 1,
                false, true, 0, 0, 0L, "", null, new WnsNativeCallback(callback));
        return 0;
    }

    public int register(IpcProtocol.RegisterArgs registerArgs, IRemoteCallback callback)
            throws RemoteException {
        WnsLog.info(TAG, "register dont support. ");
        return -1;
    }

    public void reportPush(byte[] pushData) throws RemoteException {
        // Empty data, or no logged-in account, is logged and dropped without an error to the
        // caller.
        if ((pushData == null) || (pushData.length == 0)) {
            WnsLog.info(TAG, "reportPush data is empty");
            return;
        }

        if (TextUtils.isEmpty(mUid)) {
            WnsLog.info(TAG, "reportPush uid is empty");
            return;
        }

        WnsNative.nativeReportPush(pushData);
    }

    public void setAccountInfo(String openId, AccountInfo info)
            throws RemoteException {
        WnsAccountStore.getInstance().setAccountInfo(openId, info);
    }

    public int setClientInfo(Bundle bundle)
            throws RemoteException {
        // Returns Integer.MIN_VALUE for a null bundle, client or messenger, and this process's pid
        // otherwise. The class loader must be set before getParcelable so Client can be
        // unparcelled. The messenger is installed before start, so the events start sends reach
        // this client.
        WnsLog.info(TAG, "setClientInfo begin");
        if (bundle == null) {
            return Integer.MIN_VALUE;
        }
        try {
            bundle.setClassLoader(Client.class.getClassLoader());
            Client client = bundle.getParcelable("ipc.client.info");
            if (client == null) {
                return Integer.MIN_VALUE;
            }
            Messenger msg = bundle.getParcelable("ipc.client.notifier");
            if (msg == null) {
                return Integer.MIN_VALUE;
            }
            WnsNotify.setMessenger(msg);
            start(client, 1);
        } catch (Exception e) {
            throw new Error(e);
        }
        return Process.myPid();
    }

    public void setExtraParams(String key, String value)
            throws RemoteException {
        // Unknown keys are ignored. idle.timespan is read as a boolean background flag, and
        // becoming foreground rechecks the system notification setting. A value that cannot parse,
        // such as a non-numeric suicide.time.startup, is rethrown as Error.
        WnsLog.debug(TAG, "setExtraParams begin");
        try {
            if ("idle.timespan".equals(key)) {
                WnsGlobal.setBackground(Boolean.valueOf(value));
                if (WnsGlobal.isForeground()) {
                    updateSystemNotificationSetting();
                }
            } else if ("suicide.enabled".equals(key)) {
                WnsSuicide.setEnabled(Boolean.valueOf(value));
            } else if ("suicide.time.startup".equals(key)) {
                WnsSuicide.setTimespan(Long.valueOf(value));
            } else if ("guest.postfix".equals(key)) {
                WnsGlobal.setGuestPrefix(value);
            } else if ("wns.debug.ip".equals(key)) {
                setWnsDebugIPList(value);
            } else if ("suicide.current.veto".equals(key)) {
                WnsSuicide.vetoCurSuicide();
            }
        } catch (Exception e) {
            throw new Error(e);
        }
    }

    public boolean setFcmId(long uin, String token)
            throws RemoteException {
        // The token is stored and marked dirty even when the uin does not match, so the next
        // registration carries it; only a matching uin re-registers now. setHuaweiId, setMeizuId,
        // setOppoId, setVivoId and setXiaoMiId follow the same steps for their own field.
        this.mPushData.fcmId = token;
        this.mPushData.isDirty = true;
        WnsLog.info(TAG, "set fcm id:" + token + ", uin:" + uin);
        if (uin != this.mUin) {
            WnsLog.warn(TAG, "set fcm id fail, uid(" + uin + ") != curuid(" + this.mUin + ")");
            return false;
        }
        return onChangePushArg();
    }

    public void setGuestMode(long uin, boolean guestMode)
            throws RemoteException {
        WnsLog.info(TAG, "BEGIN GuestMode => " + guestMode);
    }

    public boolean setHuaweiId(long uin, String token)
            throws RemoteException {
        this.mPushData.huaweiId = token;
        this.mPushData.isDirty = true;
        WnsLog.info(TAG, "set huawei id:" + token + ", uin:" + uin);
        if (uin != this.mUin) {
            WnsLog.warn(TAG, "set huawei id fail, uid(" + uin + ") != curuid(" + this.mUin + ")");
            return false;
        }
        return onChangePushArg();
    }

    public boolean setMeizuId(long uin, String token)
            throws RemoteException {
        this.mPushData.meizuId = token;
        this.mPushData.isDirty = true;
        WnsLog.info(TAG, "set meizu id:" + token + ", uin:" + uin);
        if (uin != this.mUin) {
            WnsLog.warn(TAG, "set meizu id fail, uid(" + uin + ") != curuid(" + this.mUin + ")");
            return false;
        }
        return onChangePushArg();
    }

    public boolean setOppoId(long uin, String token)
            throws RemoteException {
        this.mPushData.oppoId = token;
        this.mPushData.isDirty = true;
        WnsLog.info(TAG, "set oppo id:" + token + ", uin:" + uin);
        if (uin != this.mUin) {
            WnsLog.warn(TAG, "set oppo id fail, uid(" + uin + ") != curuid(" + this.mUin + ")");
            return false;
        }
        return onChangePushArg();
    }

    public void setPushState(long wid, boolean enabled) {
        WnsLog.info(TAG, "BEGIN PushState " + wid + " => " + enabled);
        // Setting the same value returns early. Otherwise the flag is stored, and native hears of
        // it only for a non-zero wid equal to the logged-in uin. Example: with mUin 100, wid 0
        // stores the flag without re-registering.
        if (enabled == mPushData.bAppEnableNotification) {
            return;
        }
        mPushData.bAppEnableNotification = enabled;
        mPushData.isDirty = true;
        mPushData.needRegister = true;
        if ((wid == 0) || (TextUtils.isEmpty(this.mUid)) || (this.mUin == -1) || (wid != this.mUin)) {
            return;
        }
        onChangePushArg();
    }

    public int setPushToken(IpcProtocol.PushTokenArgs pushTokenArgs, IRemoteCallback callback) {
        try {
            // The type selects which token field is set. The current mUin is passed, so the
            // setter's uin check passes unless mUin changes during the call. Unknown types set
            // nothing. The callback gets a null bundle whatever the setter returned.
            String token = pushTokenArgs.getToken();
            switch (pushTokenArgs.getType()) {
                case 1:
                    setXiaoMiId(mUin, token);
                    break;
                case 2:
                    setHuaweiId(mUin, token);
                    break;
                case 3:
                    setOppoId(mUin, token);
                    break;
                case 4:
                    setVivoId(mUin, token);
                    break;
                case 5:
                    setMeizuId(mUin, token);
                    break;
                case 6:
                    setFcmId(mUin, token);
                    break;
            }

            if (callback != null) {
                callback.onRemoteCallback(null);
            }
        } catch (RemoteException ignored) {
        }
        return 0;
    }

    int setTmePushInfo(int pushType, String pushInfo) {
        WnsNative.nativeSetTmePushInfo(pushType, pushInfo);
        return 0;
    }

    public boolean setVivoId(long uin, String token)
            throws RemoteException {
        this.mPushData.vivoId = token;
        this.mPushData.isDirty = true;
        WnsLog.info(TAG, "set vivo id:" + token + ", uin:" + uin);
        if (uin != this.mUin) {
            WnsLog.warn(TAG, "set vivo id fail, uid(" + uin + ") != curuid(" + this.mUin + ")");
            return false;
        }
        return onChangePushArg();
    }

    public boolean setXiaoMiId(long uin, String token)
            throws RemoteException {
        this.mPushData.xiaomiId = token;
        this.mPushData.isDirty = true;
        WnsLog.info(TAG, "set xiaomi id:" + token + ", uin:" + uin);
        if (uin != this.mUin) {
            WnsLog.warn(TAG, "set xiaomi id fail, uid(" + uin + ") != curuid(" + this.mUin + ")");
            return false;
        }
        return onChangePushArg();
    }

    public WnsBinder start(Client client, int source) {
        WnsLog.info(TAG, "start begin:" + source);
        // Events 10 and 1 are sent on every call, before any initialisation.
        WnsNotify.sendEvent(10, 0, Long.valueOf(System.currentTimeMillis()));
        WnsNotify.sendEvent(1, 0, ConfigCenter.getInstance().getConfig());
        WnsAccountStore.getInstance();
        // The first call, under double-checked locking, installs and saves the client, registers
        // the network listener and recovers the account.
        if (!mDidInitNative) {
            synchronized (mInitNativeLock) {
                if (!mDidInitNative) {
                    WnsGlobal.setClient(client);
                    protectClient();
                    WnsGlobal.setAppInfo(client, false);
                    NetworkInfoHelper.addListener(this);
                    recoverAccount();
                    mDidInitNative = true;
                }
            }
        }
        Client current = WnsGlobal.getClient();
        // Later calls from setClientInfo (source 1) replace the client only when its string
        // differs from the current one. Calls from recovery (source 0) never reach this
        // replacement.
        if ((source == 1) && ((current == null) || (!client.toString().equals(current.toString())))) {
            WnsGlobal.setClient(client);
            protectClient();
            WnsGlobal.updateAppInfo(client, false);
        }
        WnsLog.info(TAG, "start end:" + source);
        return this;
    }

    /**
     * Clears both the saved client and the saved login, so the next process start recovers
     * nothing.
     */
    public void stop() {
        WnsLog.info(TAG, "top");
        cancelProtection();
        clearAccount();
    }

    /**
     * Config changes that arrive as a HashMap are forwarded to the client as event 1; other
     * payloads are ignored.
     */
    public void update(Observable observable, Object data) {
        if ((data instanceof HashMap)) {
            WnsNotify.sendEvent(1, 0, data);
        }
    }

    public void ackPush(long paramLong1, long paramLong2)
            throws RemoteException {
    }

    public boolean checkTimer(String paramString)
            throws RemoteException {
        return false;
    }

    public String getReportSvr()
            throws RemoteException {
        return null;
    }

    public Map<String, Object> getServiceInfos(String paramString)
            throws RemoteException {
        return null;
    }

    public boolean ping()
            throws RemoteException {
        return true;
    }

    public int removeTimer(String paramString)
            throws RemoteException {
        return 0;
    }

    public void setExtraParamsMemKV(String paramString1, String paramString2, String paramString3)
            throws RemoteException {
    }

    public int setTimer(String paramString, long paramLong1, long paramLong2, boolean paramBoolean)
            throws RemoteException {
        return 0;
    }

    /**
     * Stored in PushRegData.pushState: onPushRegisterImpl sets Success or Failed, and
     * notifyLogoutResult sets NotDone.
     */
    public static enum PushRegState {
        NotDone, Doing, Success, Failed;
    }

    /**
     * Only logs screen on and off transitions; a null intent is ignored.
     */
    class ScreenReceiver
            extends BroadcastReceiver {
        ScreenReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if ("android.intent.action.SCREEN_OFF".equals(intent.getAction())) {
                WnsLog.warn(TAG, "screen is off");
            } else if ("android.intent.action.SCREEN_ON".equals(intent.getAction())) {
                WnsLog.warn(TAG, "screen is on");
            }
        }
    }

    /**
     * Passed as a whole to WnsNative.registerPush. The client's requested flags are kept apart
     * from the Active flags, which onPushData and reportPushRsp check. isDirty is set whenever a
     * token or the app flag changes.
     */
    public static class PushRegData {
        public volatile boolean bActiveAppEnableNotification = false;
        public volatile boolean bActiveSystemEnableNotification = false;
        public volatile boolean bAppEnableNotification = true;
        public volatile boolean bSystemEnableNotification = true;
        public volatile boolean doRegister = false;
        public volatile String fcmId = "";
        public volatile String huaweiId = "";
        public volatile boolean isDirty = false;
        public volatile String meizuId = "";
        public volatile boolean needRegister = true;
        public volatile String oppoId = "";
        public volatile PushRegState pushState = PushRegState.NotDone;
        public volatile String vivoId = "";
        public volatile String xiaomiId = "";
    }
}
