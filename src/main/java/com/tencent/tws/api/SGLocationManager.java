/*
 * Singleton client that forwards location requests to a bound remote service and routes the
 * service's replies to per-request listeners. postSGLocationRequest gives each request an id,
 * stores its listener in mMap under that id and posts the package to one worker thread. The worker
 * binds the service on demand, holds packages in mSendCache until onServiceConnected, and then
 * sends them through the binder. Replies arrive on a binder stub, are reposted to the worker, and
 * dealReply finds the listener by id and reports a location or an error. The listener collections
 * are touched under the instance lock from both caller threads and the worker, and
 * stopSougouService clears all state and unbinds.
 */
package com.tencent.tws.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * <div class="zh-cn">
 * <h1>位置服务管理类，SDK接口的唯一入口。</h1>
 * <p>
 * SGLocationManager使用工作线程异步处理多个请求，
 * 请求结果通过用户注册的 {@link SGLocResultListener}监听器返回给用户
 * </p>
 * <h3>一般使用方法：</h3>
 * <ol>
 * <li>获取单例,调用方法：SGLocationManager.getInstance(Context context)</li>
 * <li>构造请求参数SGLocationRequestParams，传递null时请求被忽略</li>
 * <li>创建SGLocResultListener用于监听返回值</li>
 * <li>发送请求，对应的方法public void postSGLocationRequest(SGLocationRequestParams, SGLocResultListener)</li>
 * <li>在listener的对应函数处理结果，错误或者定位结果</li>
 * <li>持续定位的监听器需要通过removeSGLocationListener方法关闭</li>
 * <li>不再使用时，调用stopSougouService()清理请求、监听器并解绑服务</li>
 * </ol>
 * </div>
 * 
 */
public class SGLocationManager implements Handler.Callback {

	/**
	 * toString of a Class yields "class " plus the full name; the same string also names the
	 * worker thread.
	 */
	private static final String TAG = SGLocationManager.class.toString();
	private static SGLocationManager sInstance;

	ISGLocation mSGLocationService;
	private final static String SGLOCATION_SERVICE_INTENT = "com.tencent.tws.commonservice.SGLocationDMAService";
	private Context mContext;
	/**
	 * Holds packages posted before the service connects, in FIFO order; it is drained and cleared
	 * on connect, on final bind failure and on CLEAR_MANAGER_CONTENT.
	 */
	private static BlockingQueue<SGLocationPackage> mSendCache =  new LinkedBlockingQueue<SGLocationPackage>() ;
	/**
	 * Incremented only inside synchronized postSGLocationRequest and never reset, not even by
	 * CLEAR_MANAGER_CONTENT, so ids stay distinct across stop and restart.
	 */
	private static long id = 0;
	private HandlerThread mWorkerThread;
	private Handler mThreadHandler;
	/**
	 * Request id to listener; the value is null for requests posted without a listener, and
	 * replies for such ids are dropped.
	 */
	private HashMap<Long, SGLocResultListener> mMap = new HashMap<Long, SGLocResultListener>();
	//持续回调的监听器，用于监听错误，包括网络链路错误，以及上层链接是否存在的各种错误，关闭ask时移除，
	private List<SGLocResultListener> mListeners = new ArrayList<SGLocResultListener>();
	// 用于存储listener与SGLID的对应关系，以便关闭在永久方式进行缓存的listener
	private HashMap<SGLocResultListener, Long> mListenersRecord = new HashMap<SGLocResultListener, Long>();

	
	/**
	 * handleMessage switches on these values; each must stay distinct.
	 */
	private final int ADD_SGLOCATION_REQUEST = 1; // 添加新的请求
	private final int ADD_SGLOCATION_REPLY = 2; // 添加服务返回
	private final int DEAL_SGLOCATION_REPLY = 3; // 开始处理服务发送回来的最新的信息
	private final int WHEN_SERVICE_CONNECT = 7; // 当服务连接上，这时需要优先发送
	private final int WHEN_SERVICE_DISCONNECT = 8; // 当服务断开连接
	private final int RETRY_BIND_SERVICE = 4; // 绑定服务失败时重试绑定
	private final int CLEAR_MANAGER_CONTENT = 10; // 清理即只工作线程，集合等工作，服务连接，以及TAG和context除外

	//java交互需要用到的东西
	SGLocationCallback mLocationCallBack = new UserSGLocationCallback();

	/**
	 * Counts consecutive bind failures; each success resets it to 0, and failure number 11 stops
	 * retrying and fails every cached request.
	 */
	int retryTimes = 0; // 决定什么时候可以抛出错误
	boolean isServiceStart = false;
	/**
	 * serviceIsok is true between onServiceConnected and onServiceDisconnected, registerResultIsOk
	 * records whether callback registration succeeded, and ifDMAExsitThisService turns false after
	 * retries run out in RETRY_BIND_SERVICE, making later requests fail at once until the next
	 * clear.
	 */
	boolean serviceIsok = false;
	boolean registerResultIsOk = false; // 这样表示错误，
	boolean ifDMAExsitThisService = true;

	/**
	 * 服务连接时
	 * 
	 */
	private ServiceConnection m_oServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Runs on the main thread. The callback is registered before the flush message is
			// posted, so replies to the flushed requests already have a receiver.
			mSGLocationService = ISGLocation.Stub.asInterface(service);
			registerResultIsOk = true;// 这样表示没有错误
			try {
				mSGLocationService.registerSGLocationCallback(
						mContext.getPackageName(), mLocationCallBack);
			} catch (RemoteException e) {
				e.printStackTrace();
				registerResultIsOk = false; // 这样表示错误，
			}
			serviceIsok = true;
			// Flushing is left to the worker so cached packages go out on the same thread, and in
			// the same order, as newly posted requests.
			mThreadHandler.sendEmptyMessage(WHEN_SERVICE_CONNECT);
			Log.d(TAG, "binder service is ok now. serviceIsok :" + serviceIsok
					+ ",registerResultIsOk:" + registerResultIsOk);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// isServiceStart stays true, so enSureBindService does not rebind; requests posted
			// after this wait in mSendCache for the next onServiceConnected.
			mSGLocationService = null;
			serviceIsok = false;
			mThreadHandler.sendEmptyMessage(WHEN_SERVICE_DISCONNECT);
		}
	};

	/**
	 * handleMessage runs on this worker thread because the Handler is built on its looper with
	 * this as callback.
	 */
	private SGLocationManager(Context context) {
		mContext = context;
		mWorkerThread = new HandlerThread(TAG);
		mWorkerThread.start();
		mThreadHandler = new Handler(mWorkerThread.getLooper(), this);
	}

	/**
	 * 
	 * <div class="zh-cn">
	 * 本方法用于获取SGLocationManager，为单例模式，不再使用时通过方法stopSougouService()进行关闭操作
	 * </div>
	 * 
	 * @param context
	 *            使用其Application的context
	 * @return 单例实例
	 * 
	 */

	public synchronized static SGLocationManager getInstance(Context context) {
		// The singleton keeps the application context, so no Activity is retained; later calls
		// return the existing instance whatever context they pass.
		if (context == null) {
			throw new NullPointerException("context is null");
		}
		if(context.getApplicationContext() == null){
			throw new NullPointerException("application context is null");
		}
		if (sInstance == null) {
			sInstance = new SGLocationManager(context.getApplicationContext());
		}
		return sInstance;
	}

	private void unBindConnectService() {
		Intent intent = new Intent();
		intent.setAction(SGLOCATION_SERVICE_INTENT);
		// unbindService throws IllegalArgumentException for a connection that is not bound, so
		// callers invoke this only when isServiceStart is true.
		mContext.unbindService(m_oServiceConnection);
	}

	private boolean bindConnectService() {
		Intent intent = new Intent();
		intent.setAction(SGLOCATION_SERVICE_INTENT);
		intent.setPackage("com.tencent.tws.watchside");
		// A true result only means binding started; the connection arrives later through
		// onServiceConnected.
		return mContext.bindService(intent, m_oServiceConnection,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * 确保有一个链接
	 * 
	 * @return 服务是否已绑定
	 */
	private boolean enSureBindService() {
		// Returns at once after any successful bind. On failure it posts RETRY_BIND_SERVICE while
		// retryTimes is 10 or less; for example, going from 10 to 11 fails all cached requests
		// instead. Its caller ignores the return value.
		if (isServiceStart)
			return true;
		boolean success = bindConnectService();
		Log.d(TAG, "now we enter enSureBindService ,binder service reult is "
				+ success);
		if (!success) {
			retryTimes++;
			if (retryTimes <= 10) {
				mThreadHandler.sendEmptyMessage(RETRY_BIND_SERVICE);
			} else {
				// 进行所有错误处理
				dealAllErrorProcess();
			}
			return false;
		} else {
			isServiceStart = true;
			retryTimes = 0;
			return true;
		}
	}

	
	/**
	 * <div class="zh-cn">
	 * 本方法用于发送定位请求，结果通过对应的监听器返回。
	 * 持续定位请求的监听器会被保留，直到调用removeSGLocationListener方法关闭。
	 * </div>
	 * 
	 * @param params
	 *            请求参数，为null时直接返回
	 * @param listener
	 *            结果监听器
	 */
	public synchronized void postSGLocationRequest( SGLocationRequestParams params,
			SGLocResultListener listener) {
		// A null params records nothing and does not consume an id.
		if (params == null) {
			Log.e(TAG, "forbiden params not match ,directly return");
			return;
		}
		// Built with id before the increment below, so the package id equals the mMap key.
		SGLocationPackage locPackage = new SGLocationPackage(id,
				params.mCmdType, mContext.getPackageName(),
				params.mills, params.mKey, params.mStrategy,
				params.mExtraRegion, "");
		if (listener != null) {
			// 说明比较重要，需要回值
			if (params.mCmdType == 3) {
				registerFullStatusListener(listener);
				mListenersRecord.put(listener, id);
			}
		}
		// Stored even when listener is null; the id then has no receiver.
		mMap.put(id++, listener);
		mThreadHandler.obtainMessage(ADD_SGLOCATION_REQUEST, locPackage)
				.sendToTarget();
		Log.d(TAG, "postSGLocationRequest now start");

	}

	/**
	 * <div class="zh-cn">
	 * 本方法用于取消回调监听。如果要取消这个监听，或者上层不需要的，直接调用本方法。
	 * </div>
	 *
	 * @param listener
	 */

	public synchronized void removeSGLocationListener(
			SGLocResultListener listener) {
		// 如果存在，那么需要移除这个监听器的引用
		if (!mListeners.contains(listener)) {
			// Only listeners registered through a type 3 request are in mListeners; any other
			// listener is logged and ignored.
			Log.d(TAG, "removeSGLocationListener fail");
			return;
		}
		if(mListenersRecord.containsKey(listener)){
			long sgids = mListenersRecord.get(listener);
			mMap.remove(sgids); // 不再接受回调
			mListenersRecord.remove(listener);
			mListeners.remove(listener);
			// The cancel package carries the removed request's id with command 4 and goes through
			// the same worker path, so it is cached or fails like any request.
			SGLocationPackage locPackage = new SGLocationPackage(sgids,
					4,
					mContext.getPackageName(), 200L, "", 1, 1,
					"");
			// 移除操作通知给Service
			mThreadHandler.obtainMessage(ADD_SGLOCATION_REQUEST, locPackage)
					.sendToTarget();
			Log.d(TAG, "removeSGLocationListener send message is ok");
		}
	}

	/**
	 * 注册永久修改，直到明确取消才能移除
	 * 
	 * @param listener
	 */
	private void registerFullStatusListener(SGLocResultListener listener) {
		if (listener == null)
			return;
		if (!mListeners.contains(listener)) {
			// 用于持久状态
			mListeners.add(listener);
			Log.d(TAG, "add permenant listner now");
		}
	}

	/**
	 * 在用户不使用时候，需要主动调用此方法进行关闭，防止内存泄漏
	 */
	public void stopSougouService() {
		// Runs later on the worker; messages already queued ahead of it are handled first, and the
		// rest are dropped by removeCallbacksAndMessages.
		mThreadHandler.sendEmptyMessage(CLEAR_MANAGER_CONTENT);
	}
	
	private void sendTaskToService(SGLocationPackage locPackage){
		// Reads the field once, so onServiceDisconnected nulling it between the check and the call
		// cannot cause a NullPointerException here.
		ISGLocation service = mSGLocationService;
		if (service == null) {
			doErrorProcess(locPackage); // 服务已断开
			return;
		}
		try {
			service.sendSGLocationRequest(locPackage);
		} catch (RemoteException e) {
			e.printStackTrace();
			doErrorProcess(locPackage); // 这里有可能服务挂了
		}
	}

	/**
	 * Calls the listener with -1 outside the lock, then removes it from all three collections. A
	 * null listener is skipped, and its mMap entry is still removed.
	 */
	private void doErrorProcess(SGLocationPackage mPackage) {
		SGLocResultListener listener;
		synchronized (this) {
			listener = mMap.get(mPackage.mSGIds);
		}
		if (listener != null) {
			listener.onError( -1,
					"service binder fail, give up retry, please check your WATCH-DMA version");
		}
		synchronized (this) {
			if (mListeners.contains(listener)) {
				// 减少引用，避免错误的引用导致内存泄漏
				mListeners.remove(listener);
				mListenersRecord.remove(listener);
				Log.d(TAG, "doErrorProcess and remove from mListeners");
			}
			mMap.remove(mPackage.mSGIds);
		}
	}

	private void dealAllErrorProcess() {
		// The failed requests leave mSendCache, so a later connect does not send them.
		for (SGLocationPackage mPackage : mSendCache) {
			doErrorProcess(mPackage);
		}
		mSendCache.clear();
	}

	/**
	 * Selects by mRequestHead: -3 always drops the listener, continuous ones included, and reports
	 * -2; -1 reports code 1 with mData as the message; 1 delivers a parsed location. Any other
	 * head is ignored.
	 */
	private void dealReply(SGLocationPackage sglPackage) {
		// 手表与手机之间连接断开：移除监听器，只回调一次错误
		if (sglPackage.mRequestHead == -3) {
			SGLocResultListener listener;
			synchronized (this) {
				listener = mMap.get(sglPackage.mSGIds);
				mMap.remove(sglPackage.mSGIds);
				mListeners.remove(listener);
				mListenersRecord.remove(listener);
			}
			if (listener != null) {
				listener.onError(-2, "connection between watch and phone is broken,so only show one times");
			}

		// 服务返回的错误信息
		} else if (sglPackage.mRequestHead == -1) {
			SGLocResultListener listener;
			synchronized (this) {
				listener = mMap.get(sglPackage.mSGIds);
				// Continuous listeners keep their mapping after an error; other listeners lose it
				// after the first reply.
				if(!mListeners.contains(listener)){
					mMap.remove(sglPackage.mSGIds);
				}
			}
			if (listener != null) {
				listener.onError(1, sglPackage.mData);
				Log.d(TAG, "error return now");
			}
		// 定位结果
		} else if (sglPackage.mRequestHead == 1) {
			SGLocationInfo locInfo = SGLocationInfo
					.StringToSGLocationInfo(sglPackage.mData);
			// An unparseable location reply is dropped without notice, and the mapping stays in
			// place.
			if (locInfo == null){
				return;
			}

			SGLocResultListener listener;
			// 根据其他的集合来判断是否冲mMap删除
			synchronized (this) {
				listener = mMap.get(sglPackage.mSGIds);
				// A one-shot request is unmapped after its first result, while a continuous one
				// keeps receiving.
				if(!mListeners.contains(listener)){
					mMap.remove(sglPackage.mSGIds);
				}
			}
			if (listener != null) {
				listener.onLocationUpdate(SGLocationInfo.CODE_OK, locInfo);
				Log.d(TAG, "sucess return now");
			}
		}
	}


	@Override
	public boolean handleMessage(Message msg) {
		// Returns true for handled messages; CLEAR_MANAGER_CONTENT and unknown codes return false,
		// which lets the Handler's own handleMessage run, and that does nothing for a plain
		// Handler.
		switch (msg.what) {
		case DEAL_SGLOCATION_REPLY:
			SGLocationPackage mPackage = (SGLocationPackage) msg.obj;
			if (mPackage == null) {
				Log.d(TAG, "DEAL_SGLOCATION_REPLY mPackage is null");
				return true;
			}
			dealReply(mPackage);
			return true;
		case RETRY_BIND_SERVICE:
			// The next retry is posted at once; after more than 10 failures the service is marked
			// absent and the cached requests fail.
			isServiceStart = bindConnectService();
			if (isServiceStart) {
				retryTimes = 0;
				Log.d(TAG, "RETRY_BIND_SERVICE isServiceStart is ok");
				return true;
			} else {
				retryTimes++;
				if (retryTimes <= 10) {
					mThreadHandler.sendEmptyMessage(RETRY_BIND_SERVICE);
					Log.d(TAG, "RETRY_BIND_SERVICE retry times is ok");
					return true;
				} else { // 说明不存在这种服务
					ifDMAExsitThisService = false;
					dealAllErrorProcess();
					return true;
				}
			}
		case WHEN_SERVICE_CONNECT:
			// Drains in posting order; if registration failed, each cached request gets the -1
			// error instead of being sent.
			for (SGLocationPackage mlocPackage : mSendCache) {
				// 这里需要调用服务
				if (!registerResultIsOk) {
					doErrorProcess(mlocPackage);
					continue;
				}
			    sendTaskToService(mlocPackage);
				Log.d(TAG, "when service is connect we send a  value");
			}
			mSendCache.clear();
			return true;
		case ADD_SGLOCATION_REQUEST:
			// Binding starts before the checks, so the connection is already in progress even when
			// this request only gets cached.
			enSureBindService(); // 初始化request的时候，要兼容下，先启动服务
			SGLocationPackage rPackage = (SGLocationPackage) msg.obj;
			if (rPackage == null) {
				Log.d(TAG, "when send SGLocationPackage, we find null object");
				return true;
			}

			if (!ifDMAExsitThisService) {
				doErrorProcess(rPackage);
				Log.d(TAG, "DMA SERVICE not exist");
				return true;
			}

			// Not connected yet: the package waits for WHEN_SERVICE_CONNECT.
			if (!serviceIsok) {
				mSendCache.add(rPackage);
				Log.d(TAG, "DMA SERVICE not exist");
				return true;

			} else {
				if (!registerResultIsOk) {
					// 回调注册失败，按错误处理
					doErrorProcess(rPackage);
					Log.d(TAG, "registerResultIsOk is false");
					return true;
				} else {
					sendTaskToService(rPackage);
					return true;
				}
			}
		case CLEAR_MANAGER_CONTENT:
			// Clears state, drops pending messages, unregisters the callback and unbinds, then
			// resets flags so the next request binds from scratch.
			mSendCache.clear();
			synchronized (this) {
				mMap.clear();
				mListeners.clear();
				mListenersRecord.clear();
			}
			// Pending requests dropped here get no error callback, since their listeners were
			// already cleared.
			mThreadHandler.removeCallbacksAndMessages(null);
			if (mSGLocationService != null) {
				try {
					mSGLocationService.unRegisterSGLocationCallback(
							mContext.getPackageName(), mLocationCallBack);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			if (isServiceStart) {
				unBindConnectService();
			}

			isServiceStart = false;
			retryTimes = 0;
			serviceIsok = false;
			registerResultIsOk = false;
			ifDMAExsitThisService = true;
			return false;
		}
		return false;
	}
	
	/**
	 * showResult runs on a binder thread; reposting to the worker handles replies one at a time,
	 * in order with requests.
	 */
	class UserSGLocationCallback extends SGLocationCallback.Stub {

		@Override
		public void showResult(SGLocationPackage stPackage)
				throws RemoteException {
			// 将服务返回的结果交给工作线程处理
			if (mThreadHandler != null) {
				mThreadHandler.obtainMessage(DEAL_SGLOCATION_REPLY, stPackage)
						.sendToTarget();
				Log.d(TAG,	"app receive result now");
			}

		}
	}
}
