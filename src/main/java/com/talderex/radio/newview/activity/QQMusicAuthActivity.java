/*
 * Base activity that links the app to the installed QQ Music app through its AIDL service and runs
 * the authorization flow. Subclasses must supply the content through getContainerView, which
 * onCreate calls first. onServiceConnected greets the service, and startAIDLAuth then gets openId,
 * openToken and expireTime. getQQUserInfo, getGreenVipInfo and uploadQQMusicInfo then run in that
 * order over the network. That order matters because the upload sends the account info cached by
 * the first call. Results are shown by starting QQMusicPowerActivity with one of its type codes.
 */
package com.talderex.radio.newview.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.ViewGroup;

import com.talderex.radio.FMApp;
import com.talderex.radio.api.QQMusicOpenApi;
import com.talderex.radio.apimodel.QQAccountInfo;
import com.talderex.radio.apimodel.QQGreenVipInfo;
import com.talderex.radio.apimodel.QQMusicResponse;
import com.talderex.radio.newview.utils.ApiTaskUtils;
import com.talderex.radio.newview.utils.QQMusicUtil;
import com.talderex.radio.newview.view.BaseLoadingView;
import com.talderex.radio.ui.BasePlayActivity;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.UIUtils;
import com.google.gson.Gson;
import com.tencent.qqmusic.third.api.contract.CommonCmd;
import com.tencent.qqmusic.third.api.contract.IQQMusicApi;
import com.tencent.qqmusic.third.api.contract.IQQMusicApiCallback;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class QQMusicAuthActivity extends BasePlayActivity implements ServiceConnection {

    /**
     * Built from the runtime class, so log lines from subclasses carry the subclass name.
     */
    private String TAG = getClass().getName();

    public static final String QQ_MUSIC_DOWNLOAD = "https://fm.example/j/v2/kiss_penguin";
    public static final String QQ_MUSIC_BUY =  "https://y.qq.com/msa/461/0_7893.html";

    //AIDL参数
    public static final String QQ_MUSIC_ACTION = "com.tencent.qqmusic.third.api.QQMusicApiService";

    /**
     * Set only in onServiceConnected; startAIDLAuth dereferences it, so it may run only after the
     * service has connected.
     */
    protected IQQMusicApi qqmusicApi;
    protected QQAccountInfo qqAccountInfo;
    protected ViewGroup container;
    protected BaseLoadingView loadingView;
    /**
     * openId, openToken and expireTime are filled from a signed requestAuth reply and are reused
     * by every later network call.
     */
    protected String openId;
    protected String openToken;
    protected String expireTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = getContainerView();
        if (container == null) {
            // The base getContainerView returns null, so any subclass that does not override it
            // fails here at startup.
            throw new IllegalArgumentException("must override getContainerView()!");
        }
        setContentView(container);
        loadingView = new BaseLoadingView(this);
        // Binds only when the app is present; onDestroy checks the same condition before
        // unbinding.
        if (QQMusicUtil.isQQMusicInstalled(this)) {
            bindService();
        }
    }

    @Override
    public void bindService() {
        // If binding fails and startQQMusicProcess returns 0, the bind is retried every 500 ms.
        // This repeats until a bind succeeds or the start call returns something other than 0.
        if (bindQQMusicApiService() == false) {
            if (startRequest() == 0) {
                container.postDelayed(this::bindService,500);
            }
        }
    }

    private boolean bindQQMusicApiService() {
        Intent intent = new Intent(QQ_MUSIC_ACTION);
        intent.setPackage("com.tencent.qqmusic");
        // BIND_AUTO_CREATE lets the system create the service if it is not already running.
        return bindService(intent, this, BIND_AUTO_CREATE);
    }

    //api客户端获取到服务端的binder对象
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Turns the raw binder into the typed API proxy; CommonCmd.init must be called before the
        // handshake that follows.
        qqmusicApi = IQQMusicApi.Stub.asInterface(service);
        CommonCmd.init("phone");
        sayHi();
    }

    //断开连接
    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.d("QQMusicAuthActivity","disconnected");
    }

    private void sayHi() {
        try {
            Bundle params = new Bundle();
            params.putInt("sdkVersionCode",10000);
            // The reply's code goes through commonOpen, which may start identity verification or
            // login on its own.
            commonOpen(qqmusicApi.execute("hi", params));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Branches on the reply's "code": 5 starts verifyRequest, 7 starts loginQQMusic, 2 and a null
     * bundle return false, and any other code returns true. A missing code reads as 0 and returns
     * true.
     */
    private Boolean commonOpen(Bundle bundle) {
        if (bundle != null) {
            int code = bundle.getInt("code");
            if (code == 5) {//验证身份
                verifyRequest();
                return false;
            } else if (code == 7) {//未登录，要求用户登录
                loginQQMusic();
                return false;
            } else if (code == 2) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    private void verifyRequest() {
        // The nonce is the current time in milliseconds, encrypted together with the login
        // callback URI.
        String nonce = QQMusicUtil.getEncryptString(String.valueOf(System.currentTimeMillis()).toString(),"doubanradio://qqmusic.douban.fm/login");
        int i = CommonCmd.verifyCallerIdentity(this, "YOUR_QQ_MUSIC_APP_ID", this.getPackageName(), nonce, "doubanradio://qqmusic.douban.fm/login");
        // A result of -1 launches the QQ Music process so that a later attempt can succeed.
        if (i == -1) {
            // 验证失败时启动QQ音乐进程
            startRequest();
        }
    }

    protected int startRequest() {
        return CommonCmd.startQQMusicProcess(this, this.getPackageName());
    }

    protected void loginQQMusic() {
        CommonCmd.loginQQMusic(this, "doubanradio://qqmusic.douban.fm/login");
    }

    /**
     * Success caches the account in qqAccountInfo before calling back with true; failure calls
     * back with false and null.
     */
    protected void getQQUserInfo(QQAccountCallback callback) {
        ApiTaskUtils apiTaskUtils = new ApiTaskUtils(this);
        apiTaskUtils.fetchDataFromNet(() -> new QQMusicOpenApi(this).getAccountInfo(openId, openToken)
                , (ApiTaskUtils.SuccessListener<QQAccountInfo>) qqAccountInfo -> {
                this.qqAccountInfo = qqAccountInfo;
                callback.getQQUserInfo(true, qqAccountInfo);
                });
        apiTaskUtils.setFailListener(e -> {
            callback.getQQUserInfo(false, null);
        });
    }

    /**
     * On success it moves straight on to the upload. On failure it hides the spinner and opens the
     * result screen with GET_POWER_GREEN_VIP_MESSAGE_ERROR.
     */
    protected void getGreenVipInfo(GetGreenVipCallback callback) {
        ApiTaskUtils greenVipTaskUtils = new ApiTaskUtils(this);
        greenVipTaskUtils.fetchDataFromNet(() -> new QQMusicOpenApi(this)
                .getGreenVipInfo(openId, openToken), (ApiTaskUtils.SuccessListener<QQGreenVipInfo>) qqGreenVipInfo -> {
            uploadQQMusicInfo(qqGreenVipInfo, callback);
        });
        greenVipTaskUtils.setFailListener(e -> {
            hideLoadingView();
            UIUtils.startQQMusicPowerResActivity(this, QQMusicPowerActivity.GET_POWER_GREEN_VIP_MESSAGE_ERROR);
        });
    }

    protected void uploadQQMusicInfo(QQGreenVipInfo qqGreenVipInfo, GetGreenVipCallback callback) {
        ApiTaskUtils uploadQQMusicInfoTaskUtils = new ApiTaskUtils(this);
        uploadQQMusicInfoTaskUtils.fetchDataFromNet(() -> {
            // Falls back to an empty JSON object when getQQUserInfo has not stored an account yet.
            String accountInfo = "{}";
            if (qqAccountInfo != null) {
                Gson gson = new Gson();
                accountInfo = gson.toJson(qqAccountInfo);
            }
            return FMApp.getFMApp().getFmApi().uploadQQMusicInfo(openId, openToken, expireTime, new Gson().toJson(qqGreenVipInfo)
                        , accountInfo);
                }, (ApiTaskUtils.SuccessListener<QQMusicResponse>) qqMusicResponse -> {
                        // A response field r of 0 counts as success. Any other value opens the
                        // POWER_ERROR screen and calls back with false.
                        if (qqMusicResponse.r == 0) {//success
                        // Tells other bus listeners that QQ authorization has changed before the
                        // new info is stored.
                        FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_KEY_QQ_AUTH));
                        QQMusicUtil.saveQQMusicInfo(qqMusicResponse.qqMusicInfo);
                        // The server can ask for a purchase prompt, and that prompt takes priority
                        // over the result screen. Otherwise an authState of 1 shows POWER_SUCCESS,
                        // and any other value shows POWER_ERROR.
                        if (qqMusicResponse.qqMusicInfo.shouldGuideToBuy) {
                            UIUtils.startQQMusicPowerResActivity(this, QQMusicPowerActivity.OPEN_GREEN_VIP);
                        } else {
                            UIUtils.startQQMusicPowerResActivity(this,
                                qqMusicResponse.qqMusicInfo.authState == 1 ? QQMusicPowerActivity.POWER_SUCCESS : QQMusicPowerActivity.POWER_ERROR);
                        }
                            if (callback != null) callback.getGreenVip(true);
                        } else {
                            UIUtils.startQQMusicPowerResActivity(this, QQMusicPowerActivity.POWER_ERROR);
                            if (callback != null) callback.getGreenVip(false);
                        }
                });
        uploadQQMusicInfoTaskUtils.setFailListener(e -> {
            UIUtils.startQQMusicPowerResActivity(this, QQMusicPowerActivity.POWER_ERROR);
            if (callback != null) callback.getGreenVip(false);
        });
        // Hides the spinner once the upload ends, whether it succeeded or failed.
        uploadQQMusicInfoTaskUtils.setFinallyListener(() -> hideLoadingView());
    }

    /**
     * Asks the service for an authorization ticket. The reply arrives on a binder thread, which is
     * why subclasses wrap view changes in runOnUiThread.
     */
    public void startAIDLAuth(Callback callback) {
        //加密串
        String nonce = QQMusicUtil.getEncryptString(String.valueOf(System.currentTimeMillis()).toString(),
                "doubanradio://qqmusic.douban.fm/buyGreenVip");
        Bundle params = new Bundle();
        params.putString("encryptString",nonce);
        try {
            qqmusicApi.executeAsync("requestAuth", params, new IQQMusicApiCallback.Stub() {
                @Override
                public void onReturn(final Bundle bundle) throws RemoteException {
                    // Runs the shared code handling first, so a code of 5 or 7 also triggers
                    // verification or login here.
                    commonOpen(bundle);
                    int code = bundle.getInt("code");
                    if (code == 0) {
                        String encryptString = QQMusicUtil.decryptQQMEncryptString(bundle.getString("encryptString"));
                        if (encryptString != null) {
                            JSONTokener tokener = new JSONTokener(encryptString);
                            try {
                                JSONObject jsonObject = (JSONObject) tokener.nextValue();
                                // Credentials are stored only when the decrypted JSON's sign
                                // matches its nonce. A JSON error or a failed check leaves the
                                // earlier values in place.
                                if (QQMusicUtil.checkQMSign(jsonObject.getString("sign"),jsonObject.getString("nonce"))) {
                                    openId = jsonObject.getString("openId");
                                    openToken = jsonObject.getString("openToken");
                                    expireTime = jsonObject.getString("expireTime");
                                    Log.d(TAG,"授权成功 票据：$openId=" + openId + " ,expireTime=" + expireTime);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    } else {
                        Log.e(TAG,"授权失败：$code=" + code);
                    }
                    // Called for every code, including 0 with a failed signature check, so callers
                    // must not assume that the credentials were refreshed.
                    callback.finishBlock(code);
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    protected void loadingView() {
        // Fills the container. hideLoadingView runs first, and index -1 then appends the loading
        // view as the container's last child.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        hideLoadingView();
        container.addView(loadingView.getView(), -1, layoutParams);
    }

    protected void hideLoadingView() {
        loadingView.hideLoadingView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (QQMusicUtil.isQQMusicInstalled(this)) {
            unbindService(this);
        }
    }

    /**
     * Subclasses override this to build and return their content view; it is called at the start
     * of onCreate.
     */
    protected ViewGroup getContainerView() {
        return null;
    }

    /**
     * Receives the raw code from the requestAuth reply, where 0 means the ticket step succeeded.
     */
    interface Callback {
        void finishBlock(int code);
    }

    /**
     * Receives the upload outcome. getGreenVipInfo and uploadQQMusicInfo accept a null callback.
     */
    interface GetGreenVipCallback {
        void getGreenVip(boolean result);
    }

    interface QQAccountCallback {
        void getQQUserInfo(boolean result, QQAccountInfo qqAccountInfo);
    }

}
