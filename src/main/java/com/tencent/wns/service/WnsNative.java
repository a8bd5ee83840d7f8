/*
 * Java bridge to the native library "wnscloudsdk": it declares the native entry points and adds a
 * few Java wrappers around them. safeBindUid, safeReportData and transfer catch
 * UnsatisfiedLinkError, reload the library and retry the call once. auth and login choose a login
 * path from the numeric login type. authLogin checks the stored login state through native code,
 * then either quick-logs in and hands off to registerPush, or reports an error code. registerPush
 * updates the caller's PushRegData in place and keeps the last non-zero push scene in a static
 * field shared across calls.
 */
package com.tencent.wns.service;

import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.base.util.LibLoader;
import com.tencent.base.text.StringUtils;
import com.tencent.wns.data.ResultMessages;
import com.tencent.wns.ipc.IRemoteCallback;
import com.tencent.wns.ipc.IpcProtocol;

import ext.sdk.debug.app.config.DebugFlags;
import ext.sdk.wns.account.AccountStore;
import ext.sdk.wns.log.WnsLog;

public class WnsNative {

	public static final String TAG = "WnsNativeTag";
	private static boolean sLibLoaded = false;
	/**
	 * Last non-zero imageVer passed to registerPush; starts at 0 and is reused whenever a caller
	 * passes 0.
	 */
	private static short sLastPushScene = 0;

	public static native void testNative();

	/**
	 * authLogin reads the result as 1 for a usable login and 4 for an expired one; any other value
	 * ends as error 581.
	 */
	public static native int nativeGetUserLoginState(String uin,
			boolean withoutExpireLogin);

	public static native long nativeInitLogger(boolean encrypted, String docDir, String redirectUrl);

	public static native void nativeSetAppInfo(int appid, int subAppid,
			String qua, String packageName, String vecX86Sign, String vec3gSign,
			String key, String version, String tmeAppId,
			String tmeAccessToken, String cloudUrl, String localConfigPath, boolean isDebug, int bugId, String magicKey, String magicVal);
	
	public static native void nativeUpdateAppInfo(int appid, int subAppid,
			String qua, String packageName, String key, String version, String cloudUrl, String localConfigPath, String extraInfo, boolean isDebug);

	public static native void nativeSetLoginAccType(int accountType);

	public static native boolean nativeCheckFirst(String version);

	public static native void nativeCallNativeStrFunc(long sid, String methodName);

	public static native void nativeSetTmePushInfo(int pushAppInfoId, String pushAppInfoKey);

	public static native void nativeReportPush(byte[] content);

	public static native int nativeGetSessionState();

	public static native String nativeGetCurSessionSvrAddr();

	public static native boolean nativeGetCode(String url,
			WnsNativeCallback callback);

	public static native String nativeShowLogFile(long beginTimeStamp,
			long endTimeStamp, String outFilePath, String logReportPath, String logPathEx);

	public static native String nativeShowLogsFile(long beginTimeStamp,
			long endTimeStamp, String outFilePath, String outFileName, String logReportPath, String logPathEx);

        public static native String nativeGetLogsFile(String startTime, String endTime, int source);

	public static native void nativeFlushLog(long sid);

	public static native void nativeLog(long sid, int level, String module,
			String msg);

	public static native void nativeClearLogsFile(String logReportPath, String logPathEx);

	public static native int nativeQuickLogin(String uin);

	public static native int nativeLoginAnonymous(String anonymousId,
			WnsNativeCallback callback);

	public static native int nativeLoginWid(WnsNativeCallback callback);

	public static native int nativeLoginQQ(String uin, String password,
			String appId, String signature, WnsNativeCallback callback);

	public static native int nativeLoginWX(String code,
			WnsNativeCallback callback);

	public static native long nativeSendBizData(String uin, byte[] data,
			int serviceID, boolean needAck, int dataType, int cmdType,
			int subCmdType, boolean isRetry, boolean withOpenId,
			int reservedMask, int flags, long reservedBin, String reserved,
			String token, WnsNativeCallback callback);

	public static native int nativeRegisterRemoteNotification(String uin,
			boolean appEnableNotification, boolean systemEnableNotification,
			int pushToken, String miToken, String vivoToken, String oppoToken,
			String fcmToken, String huaweiToken, String meizuToken, boolean shouldRegister);

	public static native int nativeBindUid(String uin, boolean sure, WnsNativeCallback callback);

	public static native void nativeReportData(boolean loginSwitch,
								String kernelVer,
								int wtLoginSuccess,
								long wtLoginCgi,
								int onlineSwitch,
								int qidSuccess,
								int qidCgi,
								String busiName,
								String busiErrMsg,
								String expand,
								short errorCode,
								String reportTime,
								int hasAccount,
								String refer,
								String accountType);

	public static native void nativePostNotification(String eventType,
			String info);

	public static native int nativeLogout(boolean networkChange);

	public static native String nativeGetErrorMsg(int errorCode);

	public static native String nativeGetConfigErrorMessage(String url);

	public static native void nativeFlushReportData();

	public static native void nativeSetDebugSever(String url, short port);

	public static native boolean nativeIsWebKeyValid(boolean first);

	public static native long nativeSuperFastHash(String data);

	public static native byte[] nativeCompress(byte[] data);

	public static native byte[] nativeUncompress(byte[] data);

	public static native byte[] nativeTeaEncrypt(byte[] data, byte[] key);

	public static native byte[] nativeTeaDecrypt(byte[] data, byte[] key);

	public static native void nativeReportLog(String host, String port, String ssid, String logPath, long begin, long end);
    
    static {
		// A load failure that arrives as an Exception is only logged, so class initialisation
		// still completes.
		try{
			sLibLoaded = LibLoader.load("wnscloudsdk");
		} catch (Exception re){
			Log.e(TAG, "load lib wnscloudsdk fail");
		}
		sLibLoaded = true;
	}

	/**
	 * Returns the native result. If the native symbol is not linked, it reloads the library once
	 * and retries. If the second attempt also fails, it returns -1.
	 */
	public static int safeBindUid(String uid, boolean sure, WnsNativeCallback cb) {
		try {
			return nativeBindUid(uid, sure, cb);
		} catch (UnsatisfiedLinkError e) {
			Log.e(TAG, "call native error:" + e);
			try {
				LibLoader.load("wnscloudsdk");
			} catch (Exception re){
				Log.e(TAG, "load lib wnscloudsdk fail");
			}
		}
		try {
			return nativeBindUid(uid, sure, cb);
		} catch (UnsatisfiedLinkError e) {
			Log.e(TAG, "call native error:" + e);

		}
        return -1;
	}

	public static void safeReportData(boolean loginSwitch,
		String kernelVer,
		int wtLoginSuccess,
		long wtLoginCgi,
		int onlineSwitch,
		int qidSuccess,
		int qidCgi,
		String busiName,
		String busiErrMsg,
		String expand,
		short errorCode,
		String reportTime,
		int hasAccount,
		String refer,
		String accountType) {

		// The return here keeps a successful first call from reaching the retry block below.
		try {
			nativeReportData(loginSwitch,
				kernelVer,
				wtLoginSuccess,
				wtLoginCgi,
				onlineSwitch,
				qidSuccess,
				qidCgi,
				busiName,
				busiErrMsg,
				expand,
				errorCode,
				reportTime,
				hasAccount,
				refer,
				accountType);
			return;
		} catch (UnsatisfiedLinkError e) {
			Log.e(TAG, "call native error:" + e);
			try {
				LibLoader.load("wnscloudsdk");
			} catch (Exception re){
				Log.e(TAG, "load lib wnscloudsdk fail");
			}
		}
		// This second attempt runs only after an UnsatisfiedLinkError and a reload; a second
		// failure is only logged.
		try {
			nativeReportData(loginSwitch,
				kernelVer,
				wtLoginSuccess,
				wtLoginCgi,
				onlineSwitch,
				qidSuccess,
				qidCgi,
				busiName,
				busiErrMsg,
				expand,
				errorCode,
				reportTime,
				hasAccount,
				refer,
				accountType);
		} catch (UnsatisfiedLinkError e) {
			Log.e(TAG, "call second native error:" + e);
		}
	}

	public static void transfer(IpcProtocol.TransferArgs args,
			IRemoteCallback callback) {
		try {
			// Besides the values taken from args, the call passes fixed arguments: 2 for dataType,
			// true for withOpenId and an empty reserved string.
			nativeSendBizData(args.getUin(), args.getData(), args.getServiceId(),
					args.isNeedAck(), 2, args.getCmdType(), args.getSubCmdType(),
					args.isRetry(), true, args.getReservedMask(), args.getFlags(),
					args.getReservedBin(), "", args.getToken(),
					new WnsNativeCallback(callback));
		} catch (UnsatisfiedLinkError e) {
			Log.e(TAG, "call native error:" + e);
			try {
				LibLoader.load("wnscloudsdk");
			} catch (Exception re){
				Log.e(TAG, "load lib wnscloudsdk fail");
			}
			// The retry sits inside the catch, so it runs only when the first send threw
			// UnsatisfiedLinkError.
			try {
				nativeSendBizData(args.getUin(), args.getData(), args.getServiceId(),
						args.isNeedAck(), 2, args.getCmdType(), args.getSubCmdType(),
						args.isRetry(), true, args.getReservedMask(), args.getFlags(),
						args.getReservedBin(), "", args.getToken(),
						new WnsNativeCallback(callback));
			} catch (UnsatisfiedLinkError e2) {
				Log.e(TAG, "call second native error:" + e2);
			}
		}
	}

	/**
	 * Sets the native account type before the switch, so it is also set for a login type that
	 * matches no case and ends with -1.
	 */
	public static int auth(final IpcProtocol.AuthArgs args,
			final IRemoteCallback callback) {
		final int originId = args.getLoginType();
		nativeSetLoginAccType(originId);

		String uin;
		String sigtoken;
		String authToken;
		switch (originId) {
			case 2:// anonymous
				return nativeLoginAnonymous(args.getAnonymousId(), new WnsNativeCallback(callback));
			case 3:
			case 9:
			case 10:
			case 13:
				uin = args.getUin();
				authToken = args.getPassword();
				sigtoken = args.getSigToken();
				// The numeric app id is passed as its decimal string, so 1001 becomes "1001".
				return nativeLoginQQ(uin, authToken, Long.toString(args.getAppId()), sigtoken, new WnsNativeCallback(callback));
			case 1:
			case 11:
				// Login types 1 and 11 both take the code-based path, reading only
				// args.getWxCode().
				return nativeLoginWX(args.getWxCode(), new WnsNativeCallback(callback));
			default:
				break;
		}
		return -1;
	}

	public static int login(final IpcProtocol.LoginArgs args,
			final boolean forceQuickLogin, final WnsBinder.PushRegData regData,
			final short imageVer, final IRemoteCallback remoteCallback)
			throws RemoteException {
		// Unlike auth, this switch also accepts type 7, and every accepted type goes through the
		// stored-state check in authLogin rather than a fresh credential login.
		final int originId = args.getLoginType();

		switch (originId) {
			case 1:
			case 2:
			case 3:
			case 7:
			case 9:
			case 10:
			case 11:
			case 13:
				return authLogin(args, forceQuickLogin, regData, imageVer, remoteCallback);
			default:
				break;
		}
		return -1;
	}

	public static int widLogin() {
		// Sets account type 7 before the native call, the same order auth uses; the callback wraps
		// a null remote callback.
		nativeSetLoginAccType(7);
		return nativeLoginWid(new WnsNativeCallback(null));
	}

	private static int authLogin(final IpcProtocol.LoginArgs args,
			final boolean forceQuickLogin, final WnsBinder.PushRegData regData,
			final short imageVer, final IRemoteCallback remoteCallback)
			throws RemoteException {

		final String uin = args.getAccount();
		// With no account there is nothing to look up, so the caller gets result code -1 through
		// the callback when one is given and as the return value.
		if (StringUtils.isEmpty(uin)) {
			IpcProtocol.LoginResult result = new IpcProtocol.LoginResult();
			result.setCode(-1);// no account
			if (remoteCallback != null)
				remoteCallback.onRemoteCallback(result.toData());
			return -1;
		}

		nativeSetLoginAccType(args.getLoginType());
		int loginState = nativeGetUserLoginState(uin, args.isForce());
		int errorCode = 0;
		// An expired state (4) counts as logged in only when DebugFlags.expiredLoginAllowed is
		// set, and expiredLogin records which case applied; errorCode stays 0 on this path.
		if (loginState == 1
				|| (loginState == 4 && DebugFlags.expiredLoginAllowed)) {
			DebugFlags.expiredLogin = loginState == 4;
			WnsLog.d(TAG, "login state:" + loginState);
			nativeQuickLogin(uin);
			WnsBinder.Instance.onAuthLoginSucc(uin, AccountStore.getInstance()
					.getAccountType(uin), args.getLoginType(), args);
			// Setting needRegister first lets registerPush fold it into doRegister if it decides
			// to register.
			regData.needRegister = true;
			registerPush(uin, forceQuickLogin, regData, imageVer);

		} else if (loginState == 4) {
			WnsLog.d(TAG, "login expire");
			AccountStore.getInstance().updateAccountState(uin,
					17, "null");
			errorCode = 584;

			WnsBinder.Instance.onAuthLoginFail();
		} else {
			errorCode = 581;
			WnsBinder.Instance.onAuthLoginFail();
		}
		// Every path that gets past the empty-account check reports here, success included, with
		// the message looked up for errorCode.
		if (remoteCallback != null) {
			IpcProtocol.LoginResult result = new IpcProtocol.LoginResult(errorCode, AccountStore
					.getInstance().getAccountInfo(uin),
					ResultMessages.getMessage(errorCode));
			remoteCallback.onRemoteCallback(result.toData());
		}

		return errorCode;
	}

	public static int registerPush(String uin, boolean forceQuickLogin,
			WnsBinder.PushRegData regData, short imageVer) {
		// With no uin, registration is skipped and isDirty is set to true; in every other case it
		// starts as false.
		if (TextUtils.isEmpty(uin)) {
			regData.isDirty = true;
			return -1;
		}
		regData.isDirty = false;

		boolean needRegisterPush = false;
		// NotDone and Failed always register, Success registers only when forceQuickLogin is true,
		// and Doing never does. A pushState matching no case also skips registration.
		switch (regData.pushState) {
			case NotDone:
				needRegisterPush = true;
				break;
			case Success:
				needRegisterPush = forceQuickLogin;
				break;
			case Doing:
				needRegisterPush = false;
				if (forceQuickLogin) {
					// A forced request that arrives while registration is Doing is not sent;
					// isDirty stays true to record that it was skipped.
					regData.isDirty = true;
				}
				break;
			case Failed:
				needRegisterPush = true;
				break;
			default:
				break;
		}

		int result = 0;
		if (needRegisterPush) {
			// Example: a call with imageVer 5 stores 5, and a later call with 0 sends 5 again.
			if (imageVer == 0) {
				imageVer = sLastPushScene;
			} else {
				sLastPushScene = imageVer;
			}

			// doRegister, once true, stays true across calls, while needRegister is consumed here.
			regData.doRegister = regData.doRegister || regData.needRegister;
			regData.needRegister = false;
			result = nativeRegisterRemoteNotification(uin,
					regData.bAppEnableNotification,
					regData.bSystemEnableNotification,
					imageVer, regData.xiaomiId, regData.vivoId,
					regData.oppoId, regData.fcmId, regData.huaweiId,
					regData.meizuId, regData.doRegister);
			// pushState becomes Doing whatever the native call returns, and the two enable flags
			// are copied to record what was sent.
			regData.pushState = WnsBinder.PushRegState.Doing;
			regData.bActiveAppEnableNotification = regData.bAppEnableNotification;
			regData.bActiveSystemEnableNotification = regData.bSystemEnableNotification;
		}
		// Returns 0 when no registration was needed; otherwise it returns the native call's
		// result.
		return result;
	}

}
