/*
 * Serves as the Java end of calls that arrive across the JNI boundary. It answers native requests
 * for device, network and path values as strings, runs named timers and a wake lock, and reads and
 * writes stored login data. It also relays auth, transfer, code, push and status results. Results
 * for one request go through a WnsNativeCallback instance, which wraps an IRemoteCallback and
 * sends each result builder as a Bundle. Service-wide events go to WnsBinder.Instance. Byte
 * payloads are decoded and encoded with JniDataCodec. The wake lock and the packet hook set by
 * setCapMockCallback are static and shared by every caller.
 */
package com.tencent.wns.service;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.base.AppContextHolder;
import com.tencent.base.device.network.NetworkInfoHelper;
import com.tencent.base.device.network.NetworkStatus;
import com.tencent.base.device.network.SceneTracker;
import com.tencent.base.os.clock.AlarmClock;
import com.tencent.base.os.clock.AlarmClockRegistry;
import com.tencent.base.os.clock.Clock;
import com.tencent.base.os.clock.ClockListener;
import com.tencent.base.os.clock.JobClock;
import com.tencent.base.os.clock.JobClockRegistry;
import com.tencent.wns.data.AccountInfo;
import com.tencent.wns.data.JniUserData;
import com.tencent.wns.data.JniUserMapData;
import com.tencent.wns.data.UserId;
import com.tencent.wns.data.UserInfoObj;
import com.tencent.wns.ipc.IRemoteCallback;
import com.tencent.wns.ipc.IpcProtocol;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfUpstream;

import external.device.info.DeviceInfoHelper;
import external.framework.common.app.debug.DebugFlags;
import external.framework.wns.account.WnsAccountStore;
import external.framework.wns.config.ConfigCenter;
import external.framework.wns.log.WnsLog;
import external.framework.wns.log.WnsLogFile;
import external.framework.wns.util.JniDataCodec;
import external.framework.wns.util.WnsDeviceUtil;

import java.net.InetAddress;
import java.util.Map;
import java.util.UUID;

/**
 * 用于提供WnsNative向外的回调
 */
public class WnsNativeCallback {
    // debug tag
	public static final String TAG = "WnsNativeCallback";

	/** the callback to remote */
    private IRemoteCallback mCallback;

	/** 
	 * constructor 
	 */
	WnsNativeCallback() {
	}

    /** 
     * constructor 
     */
    WnsNativeCallback(IRemoteCallback callback) {
        // The callback may be null, as with the no-argument constructor; onRemoteCallback then
        // drops every result.
        mCallback = callback;
    }

    /** send to remote */
    private void onRemoteCallback(Bundle argument) {
        // A RemoteException, such as when the receiving process has died, is only logged, so the
        // native caller never learns the result was not delivered.
        try {
            // call it's implement
            if (mCallback != null) {
                mCallback.onRemoteCallback(argument);
            }
        }
        catch (RemoteException e) {
            WnsLog.error(TAG, "onRemoteCallback exception: " + e);
        }
    }
    
    /**
     * An unknown id finds no clock and is ignored, so cancelling the same timer twice does nothing
     * the second time.
     */
    private static void KillAlarmTimer(String timerID) {
        AlarmClock clock = AlarmClockRegistry.findClock(timerID);
        if (clock != null) {
            clock.cancel();
        }
    }

    private static void KillJobTimer(String timerID) {
        JobClock clock = JobClockRegistry.findJob(timerID);
        if(clock != null) {
            clock.cancel();
        }
    }

    /**
     * Only alarm clocks are cancelled, which matches setTimer creating only alarm clocks.
     */
    public static void KillTimer(String timerID) {
        KillAlarmTimer(timerID);
    }
    
    /**
     * The single wake lock shared by the whole process; null means none is held.
     */
    private static PowerManager.WakeLock sWakeLock = null;
    
    /**
     * Calls do not nest. Acquiring while a lock is held does nothing, and one release drops the
     * lock however many acquires came before it. Releasing when none is held is a no-op.
     */
    public static void acquireWakeLock(boolean bAcquire) {
        try {
            if (bAcquire) {
                Context context = AppContextHolder.getContext();
                if (context != null && sWakeLock == null) {
                    WnsLog.warn(TAG, "Wakelock ACQUIRED :)");

                    // A partial wake lock keeps the CPU running while the screen may turn off.
                    PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(android.content.Context.POWER_SERVICE);
                    sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wnsservice:wakelock");
                    sWakeLock.acquire();
                }
            } else {
                if (sWakeLock != null) {
                    WnsLog.warn(TAG, "Wakelock release :)");

                    sWakeLock.release();
                    // Clearing the field lets the next acquire create a fresh lock.
                    sWakeLock = null;
                }
            }
        } catch(Exception e) {
            // Any exception is logged and swallowed, and the caller gets no signal that it failed.
            WnsLog.exception(TAG, "acquireWakeLock exception", e);
        }
    }
    
    /**
     * A blocking name lookup that returns the first resolved address as text, or null when
     * resolution throws.
     */
    public static String getDomainIp(String domain) {
        try {
            return InetAddress.getByName(domain).getHostAddress();
        } catch (Exception e) {
            WnsLog.exception(TAG, "getDomainIp exception:", e);
            return null;
        }
    }
    
    /**
     * 返回runmode
     */
    public static String getRunMode() {
        return runModeToNative(WnsGlobal.getRuntimeState());
    }
    
    /**
     * Native run-mode codes are Foreground "1", Background "2", PowerSaving "3" and "0" for any
     * other state. A null state throws NullPointerException from the enum switch.
     */
    public static String runModeToNative(WnsGlobal.RuntimeState state) {
        String runmode = "0";
        switch (state) {
            case Foreground:
                runmode = "1";
                break;
            case Background:
                runmode = "2";
                break;
            case PowerSaving:
                runmode = "3";
                break;
            default:
                runmode = "0";
                break;
        }
        
        return runmode;
    }
    
    /**
     * Codes share values across meanings: NOWIFI and CMNET are both "1", UNINET and 2G are both
     * "2", and CTNET and 3G are both "3". Which meaning applies depends on the method that
     * returned it.
     */
    private static final String NETTYPE_UNKNOWN = "0";
    private static final String NETTYPE_NOWIFI = "1";
    private static final String NETTYPE_WIFI = "5";
    private static final String NETTYPE_CMNET = "1";
    private static final String NETTYPE_CTNET = "3";
    private static final String NETTYPE_UNINET = "2";
    private static final String NETTYPE_3G = "3";
    private static final String NETTYPE_2G = "2";
    private static final String NETTYPE_4G = "4";

    /**
     * A null or disconnected status gives "1". When connected, WIFI gives "5", MOBILE_2G/3G/4G
     * give "2"/"3"/"4", NONE gives "1" and any other type gives "0".
     */
    public static String networkStatusToNative(NetworkStatus status) {
        if (status != null && status.isConnected()) {
            switch (status.getType()) {
                case WIFI:
                    return NETTYPE_WIFI;
                case MOBILE_2G:
                    return NETTYPE_2G;
                case MOBILE_3G:
                    return NETTYPE_3G;
                case MOBILE_4G:
                return NETTYPE_4G;
                case NONE:
                    return NETTYPE_NOWIFI;
                default:
                    return NETTYPE_UNKNOWN;
            }
        } else {
            return NETTYPE_NOWIFI;
        }
    }

    public static String getNetworkStatus() {
        // The refresh runs first so the status read next reflects it.
        NetworkInfoHelper.refresh();

        return networkStatusToNative(NetworkInfoHelper.getCurrentStatus());
    }
    
    /**
     * return APN list:
     *      1: 中国移动cmnet	APN
     *      2: 中国联通uninet	APN
     *      3: 中国电信ctnet	APN
     *      4: WIFI
     *      0: 非法的APN
     */
    private static String getApn() {
        // This reads the current status without the refresh that getNetworkStatus does. Wi-Fi
        // gives "4". On mobile, the operator maps to "1" for CHINA_MOBILE, "2" for CHINA_UNICOM
        // and "3" for CHINA_TELECOM. Other operators or no connection give "0".
        NetworkStatus status = NetworkInfoHelper.getCurrentStatus();
        boolean isConn = status != null && status.isConnected();
        if (isConn) {
            if ( NetworkInfoHelper.isWifi() ) {
                return NETTYPE_4G;
            } else {
                switch (NetworkInfoHelper.getOperator()) {
                    case CHINA_MOBILE:
                        return NETTYPE_CMNET;
                    case CHINA_UNICOM:
                        return NETTYPE_UNINET;
                    case CHINA_TELECOM:
                        return NETTYPE_CTNET;
                    default:
                        return NETTYPE_UNKNOWN;
                }
            }
        } else {
            return NETTYPE_UNKNOWN;
        }
    }

    /**
     * Keys not listed, and wifibssid with no value, return "" rather than null. A null key throws
     * NullPointerException from the string switch. "uuid" returns a new random value on every
     * call.
     */
    public static String getSingleFeatureByKey(final String key) {
        String result = "";
        switch (key) {
            case "networkstatus":
                result = getNetworkStatus();
                break;
            case "runmode":
                result = getRunMode();
                break;
            case "apn":
                result = getApn();
                break;
            case "wifibssid":
                {
                    // If the tracker has no BSSID, the fallback returns the Wi-Fi network name
                    // instead, so this key can carry either value.
                    String in = SceneTracker.getWifiBssid();
                    if ( in == null ) {
                        in = getWifiSSIDFromNetDash();
                    }
                    result = null != in ? in : "";
                }
                break;
                
            case "homepath":
                result = WnsLogFile.getHomePath();
                
                if (TextUtils.isEmpty(result)) {
                    // The parent of the cache directory is the app's private data directory, the
                    // same value the "documentpath" key returns.
                    result = AppContextHolder.getContext().getCacheDir().getParent();
                }
                break;
            case "documentpath":
                result = AppContextHolder.getContext().getCacheDir().getParent();
                break;
            case "cachepath":
                result = AppContextHolder.getContext().getCacheDir().getAbsolutePath();
                break;
            case "deviceinfo":
                result = WnsDeviceUtil.getInstance().getDeviceInfo(false);
                break;
            case "uuid":
                result = UUID.randomUUID().toString();
                break;
            case "deviceid":
                result = WnsDeviceUtil.getDeviceId();
                break;
            case "platform":
                result = "2";
                break;
            default:
                break;
        }
        
        return result;
    }

    /**
     * Returns null unless the device is on Wi-Fi and reports a non-empty network name.
     */
    private static String getWifiSSIDFromNetDash() {
        if ( !NetworkInfoHelper.isWifi() ) {
            return null;
        }

        String in = NetworkInfoHelper.getWifiName();
        if ( in == null || "".equals(in) ) {
            return null;
        } else {
            // One pair of surrounding quotes is stripped, so "\"home\"" becomes home. A bare
            // two-character "\"\"" has length 2 and is returned unchanged.
            if ( in.length() > 2 && in.startsWith("\"") && in.endsWith("\"") ) {
                in = in.substring(1, in.length() - 1);
            }

            return in;
        }
    }

    /**
     * 真实登录
     */
    public static void onAuthCallback(WnsNativeCallback cb, int status, int ret, String msg, byte[] data,
  		String uid, String szA2, String szNick, int iLoginType, int bMain, int iGrade, String szSuperKey, String szSKey,
  		String szExpire, String szAppSExts, int bAuthDataSync, byte[] cookies, byte[] cookiesEx, byte[] rebound) {
  		// NOTE: If the value of "ret" is < 0, the parameter "msg" will noly be non-null string
    	IpcProtocol.AuthResultBuilder builder = new IpcProtocol.AuthResultBuilder();
	    // The user info is always a new empty UserInfoObj. Account fields are filled only for
	    // status 0.
	    builder.setStatus(status);
	    builder.setRet(ret);
	    builder.setUserInfo(new UserInfoObj());

	    // A negative ret carries only the message and drops data; otherwise only the data is sent
	    // and msg is dropped.
	    if ( ret < 0 ) {
	    	builder.setMessage(msg);
	    } else {
	    	builder.setData(data);
	    }

	    // Status 0 means the login fields are valid. The account, with its account name set to the
	    // A2 value, is put in the result, the rebound bytes are decoded, and the login is recorded
	    // in both the account store and WnsBinder.
	    if ( status == 0 ) {
	    	AccountInfo info = new AccountInfo();
	    	info.setA2(szA2);
	    	info.setUserId(new UserId(uid, 0));
	    	info.setSuperKey(szSuperKey);
	    	info.setSKey(szSKey);
	    	info.setExpire(szExpire);
	    	info.setNickName(szNick);
	    	info.setGrade(iGrade);
	    	info.setAuthDataSync(0 != bAuthDataSync);
	    	info.setAppSExts(szAppSExts);
	    	info.setLoginType(iLoginType);
	    	info.setAccountName(szA2);
	    	info.setMainLogin(0 != bMain);

		    builder.setAccountInfo(info);
		    builder.setRebound(WnsAccountStore.getInstance().decodeRebound(rebound));

		    WnsAccountStore.getInstance().recordLogin(uid, szA2, iLoginType);
		    WnsBinder.Instance.addAuthRecord(szA2, iLoginType);
	    }

	    // A null cb skips only the IPC reply; the store and binder updates above have already
	    // happened.
	    if (cb != null) {
	        cb.onRemoteCallback(builder.toBundle());
	    }

	    // Login type 7 also notifies the binder after the reply, whatever the status or ret.
	    if (iLoginType == 7) {
	    	WnsBinder.Instance.onWidLoginFinished(status, ret, uid, iLoginType);
	    }
    }
    
    /**
     * The request bytes are decoded to get the input map, the store is queried, and its map is
     * re-encoded. If the store returns null, so does this method.
     */
    public static byte[] getUserLoginInfo(String user, int loginType, byte[] data) {
        JniUserData userData = JniDataCodec.decode(JniUserData.class, data);
        
        Map result = WnsAccountStore.getInstance().getUserLoginInfo(user, loginType, userData.data);
        if (result != null) {
            JniUserData nativeData = new JniUserData(result);
            return JniDataCodec.encode(nativeData);
        } else {
            return null;
        }
    }
    
    /**
     * Delegates to the store's byte form, passing subLoginType and an empty byte array.
     */
    public static byte[] getUserLoginInfo(String user, int loginType, int subLoginType) {
        return WnsAccountStore.getInstance().getUserLoginInfoBytes(user, subLoginType, new byte[0]);
    }
    
    public static void delUserLoginInfo(String user, int loginType) {
        WnsAccountStore.getInstance().deleteUserLoginInfo(user, loginType);
    }
    
    /**
     * The request bytes decode into a JniUserData whose map is stored for this user and login
     * type.
     */
    public static void setUserLoginInfo(String user, int loginType, byte[] request) {
        JniUserData data = JniDataCodec.decode(JniUserData.class, request);
        
        WnsAccountStore.getInstance().setUserLoginInfo(user, loginType, data.data);
    }
    
    /**
     * Logout, status changes and push messages are forwarded unchanged to WnsBinder.Instance.
     */
    public static void onLogout(int reason) {
    	WnsBinder.Instance.notifyLogoutResult(reason);
    }

    public static void onStatusChanged(int oldStatus, int newStatus) {
        WnsBinder.Instance.onWnsStatusChanged(oldStatus, newStatus);
    }
    
    public static void onTmePushMsg(int serverId, String cmd) {
        WnsBinder.Instance.onTmePushMsg(serverId, cmd);
    }
    
    /**
     * The reply carries only ret, status and message; isSuccess is not copied into the bundle. A
     * null cb means nothing is sent.
     */
    public static void onBindUidCallback(WnsNativeCallback cb, boolean isSuccess, int ret, int status, String msg) {
        if (cb != null) {
            IpcProtocol.ResultBuilder builder = new IpcProtocol.ResultBuilder();
            builder.setRet(ret);
            builder.setStatus(status);
            builder.setMessage(msg);
            cb.onRemoteCallback(builder.toBundle());
        }
    }

	/**
	 * Flags is set to 1 only when debug flags are on. cb is used without a null check, so it must
	 * be non-null.
	 */
	public static void onTransferCallback(WnsNativeCallback cb, int updown, int ret, String msg, byte[] data, boolean isSuccess, boolean isUp) {
		IpcProtocol.SimpleResult sr = new IpcProtocol.SimpleResult();
		sr.setUpDown(updown);
		sr.setRet(ret);
		sr.setMessage(msg);
		sr.setData(data);
		sr.setIsUp(isUp);
		sr.setSuccess(isSuccess);
        if(DebugFlags.enabled){
            sr.setFlags(1);
        }
		cb.onRemoteCallback(sr.toBundle());
	}
	
	/**
	 * A null or empty payload, or one that fails to decode, returns null. Otherwise the result is
	 * whatever onDownImpl returns.
	 */
	public static byte[] onDown(final byte[] data) {
        if (data != null && data.length != 0) {
            QmfDownstream down = JniDataCodec.decode(QmfDownstream.class, data);
            if (down != null) {
                return onDownImpl(down);
            }
        }
        return null;
    }

	/**
	 * Empty or undecodable payloads, or a decoded map that is null, leave the config unchanged.
	 */
	public static void onConfigUpdate(final byte[] data) {
        if (data != null && data.length != 0) {
            JniUserMapData inMap = JniDataCodec.decode(JniUserMapData.class, data);
            if (inMap != null && inMap.data != null) {
                ConfigCenter.getInstance().update(inMap.data);
            }
        }
    }

	/**
	 * The same contract as onDown, for upstream packets.
	 */
	public static byte[] onUp(final byte[] data) {
        if (data != null && data.length != 0) {
            QmfUpstream up = JniDataCodec.decode(QmfUpstream.class, data);
            if (up != null) {
                return onUpImpl(up);
            }
        }
        return null;
    }
	
	/**
	 * Logs the command and sequence. When a hook is set and returns a packet, that packet is
	 * encoded and returned; in every other case the result is null.
	 */
	public static byte[] onDownImpl(QmfDownstream down) {
        Log.i(TAG, "dev down, cmd:"+down.getServiceCmd()+", seq:"+down.getSeq());
        if (sWireShakeCallback != null) {
            QmfDownstream fakeDown = sWireShakeCallback.onDownStream(down);
            if (fakeDown != null) {
                return JniDataCodec.encode(fakeDown);
            }
        }
        return null;
    }

    public static byte[] onUpImpl(QmfUpstream up) {
        Log.i(TAG, "dev up, cmd:"+up.getServiceCmd()+", seq:"+up.getSeq());
        if(sWireShakeCallback != null) {
            QmfUpstream fakeUp = sWireShakeCallback.onUpStream(up);
            if (fakeUp != null) {
                return JniDataCodec.encode(fakeUp);
            }
        }
        return null;
    }
    
    public static void onPushCallback(String cmd, byte[] stream) {
        WnsBinder.Instance.onPushData(cmd, stream);
    } 

    public static void onRegisterCallback(int loginType, int ret, String uid) {
        WnsBinder.Instance.onPushRegister(loginType, ret, uid);
    }
    
    /**
     * Null strings are skipped, so the bundle lacks those entries. cb must be non-null.
     */
    public static void onGetCodeCallback(WnsNativeCallback cb, int ret, int sType, String msg, String context, String appString) {
        IpcProtocol.CodeResultBuilder builder = new IpcProtocol.CodeResultBuilder();
        builder.setRet(ret);
        builder.setCodeType(sType);
        if (msg != null) builder.setMessage(msg);
        if (context != null) builder.setContext(context);
        if (appString != null) builder.setAppString(appString);
        cb.onRemoteCallback(builder.toBundle());
    }
    
    /**
     * The numeric UDID is stored as its decimal string, so 42 becomes "42".
     */
    public static void setUDID(long udid) {
        DeviceInfoHelper.getInstance().setUdid(Long.toString(udid));
    }
    
    public static void onWebTokenUpdated(String newToken) {
        WnsLog.info(TAG, "web token update");
        WnsBinder.Instance.onWebTokenUpdated(newToken);
    }

    /**
     * A hook that sees each decoded packet and may return a replacement; returning null leaves the
     * encoded result null.
     */
    public static interface WnsWireShakeCallback{
        QmfDownstream onDownStream(QmfDownstream down);
        QmfUpstream onUpStream(QmfUpstream up);
    }

    /**
     * Replaces the single process-wide hook; passing null turns interception off.
     */
    public static void setCapMockCallback(WnsWireShakeCallback callback) {
        sWireShakeCallback = callback;
    }

    private static WnsWireShakeCallback sWireShakeCallback = null;
    
    /**
     * An empty id, a timeout of 0 or less, or a zero callback handle is logged at level 16 and
     * ignored.
     */
    private static void setAlarmTimer(final String timerID, final long timeOut, final long callbackFunc) {
        if ( TextUtils.isEmpty(timerID) || timeOut <= 0 || callbackFunc == 0 ) {
            WnsLogFile.write(16, TAG, "setTimer invalid param", null);
            return;
        }

        {
            // Timers are keyed by id. An existing clock gets the new interval if it differs and is
            // started again; otherwise a new clock is created and started.
            AlarmClock clock = AlarmClockRegistry.findClock(timerID);
            if (clock == null) {
                clock = new AlarmClock(timerID, timeOut, new ClockListener() {
                    @Override
                    public boolean onClockArrived(Clock aClock) {
                        AlarmClock clock = (AlarmClock) aClock;

                        String timerID = clock.getAlarmId();

                        // The firing timer's id is passed back to the native function named by
                        // callbackFunc.
                        WnsNative.nativeCallNativeStrFunc(callbackFunc, timerID);
                        return false;
                    }
                });
                AlarmClockRegistry.startClock(clock);
            } else {
                // Set it againt in case of the delay is changed
                if (clock.getInterval() != timeOut) {
                    clock.setInterval(timeOut);
                }

                AlarmClockRegistry.startClock(clock);
            }
        }
    }

    /**
     * The same validation as setAlarmTimer. startJob is called only when the job is new; an
     * existing job only has its interval updated.
     */
    private static void setJobTimer(final String timerID, final long timeOut, long callbackFunc) {
        if (TextUtils.isEmpty(timerID) || timeOut <= 0 || callbackFunc == 0) {
            WnsLogFile.write(16, TAG, "setTimer invalid param", null);
            return;
        }

        {
            JobClock clock = JobClockRegistry.findJob(timerID);
            if (clock == null) {
                clock = new JobClock(timerID, timeOut, new ClockListener() {
                    @Override
                    public boolean onClockArrived(Clock arrived) {
                        JobClock clock = (JobClock) arrived;

                        String timerID = clock.getJobId();
                        WnsNative.nativeCallNativeStrFunc(callbackFunc, timerID);
                        return false;
                    }
                });
                JobClockRegistry.startJob(clock);
            }
            else {
                // Set if again in case of
                // the delay is changed
                if (clock.getInterval() != timeOut) {
                    clock.setInterval(timeOut);
                }
            }
        }
    }

    /**
     * Every timer requested through this entry point is alarm-based.
     */
    public static void setTimer(final String timerID, final long timerOut, final long callbackFunc) {
        setAlarmTimer(timerID, timerOut, callbackFunc);
    }
    
    /**
     * new String yields a distinct object with the same characters; null stays null.
     */
    private static String deepCopyString(final String content) {
        if (null == content) {
            return null;
        }

        return new String(content);
    }

    public static void onNativePostNotification(String tmeName, String message, String uniqMsgId, String pkgName,
            String title, String summary, String content) {
        // Every string argument is copied before being forwarded to the binder.
        WnsBinder.Instance.onNativePostNotification(deepCopyString(tmeName), deepCopyString(message),
                deepCopyString(uniqMsgId), deepCopyString(pkgName), deepCopyString(title), deepCopyString(summary),
                deepCopyString(content));
    }
}
