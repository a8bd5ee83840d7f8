/*
 * Connects a caller to a remote API service in two steps. First it binds a version service and
 * checks that the local API version is no newer than the remote one. Then it binds the API service
 * named by the subclass's intent, in the package picked by the configured side type. Callers
 * register a connect callback and hear of connection, disconnection or incompatibility through
 * messages handled on the main looper. The binder, the version service and the callback set are
 * read and changed under the instance's own lock. init must run before connectApi, since notices
 * are posted through the handler it creates.
 */
package com.tencent.tws.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import java.util.HashSet;

public abstract class TwsApiConnector
{
    private final String PHONE_SIDE_PKG = "com.tencent.tws.devicemanager";
    private final String WATCH_SIDE_PKG = "com.tencent.tws.watchside";
    private final String API_SERVICE_ACTION = "com.tencent.tws.commonbusiness.TwsApiVersionService";

    protected Context m_oContext = null;
    /**
     * Subclasses supply the API service's intent and the name used for both the local and the
     * remote version lookup.
     */
    protected abstract Intent getBindIntent();
    protected abstract String getApiName();

    /**
     * Set in onServiceConnected, cleared on disconnect, and returned by getService to subclasses;
     * null means the API service is not connected.
     */
    private IBinder m_oBinder = null;
    private ITwsVersionService m_oApiVersionService = null;
    /**
     * Created in init on the context's main looper; every postNotify method sends through it.
     */
    private Handler m_oHandler = null;

    /**
     * Created lazily by getSetOfConnectCallBack, and every caller of that method holds the
     * instance lock.
     */
    private HashSet<ITwsApiConnectCallBack> m_oSetOfConnectCallBack;


    public void init(Context oContext) {
        m_oHandler = new Handler(oContext.getMainLooper(), m_oNotifyHandlerCallBack);
        m_oContext = oContext;
    }

    protected IBinder getService() {
        synchronized (TwsApiConnector.this) {
            return m_oBinder;
        }
    }

    /**
     * Always returns true. If the API binder is already held, only this callback gets a connected
     * notice; otherwise the bind chain is started or continued and every registered callback is
     * told once the API service connects.
     */
    protected boolean connectApi(ITwsApiConnectCallBack oCallBack) {
        synchronized (TwsApiConnector.this) {
            // The callback is recorded first, so it is in the set both when its own notice runs
            // and when the notice for all callbacks fires.
            recordApiCallBackIfNeed(oCallBack);

            if (m_oBinder != null) {
                postNotifyApiConnected(oCallBack);
                return true;
            }

            // A false result means a bind is pending or a failure notice is already posted, so
            // nothing more is done.
            if (!canContinueToBindApiService()) {
                return true;
            }

            bindApiService();

            return true;
        }
    }

    /**
     * Only removes the callback; both bindings stay in place.
     */
    protected void disconnectApi(ITwsApiConnectCallBack oCallBack) {
        synchronized (TwsApiConnector.this) {
            getSetOfConnectCallBack().remove(oCallBack);
        }
    }

    /**
     * On the first call this only starts the version-service bind and returns false. The API bind
     * then continues from m_oApiVerServiceCon.onServiceConnected. A RemoteException stops the
     * attempt and posts a disconnect notice.
     */
    private boolean canContinueToBindApiService() {
        if (m_oApiVersionService == null) {
            bindTwsVersionService();
            return false;
        }

        try {
            if (!apiCompatible()) {
                postNotifyApiUnCompatible();
                return false;
            }
        } catch (RemoteException oException) {
            postNotifyApiDisconnected();
            return false;
        }

        return true;
    }

    /**
     * The chain continues from m_oApiVerServiceCon once that connection arrives.
     */
    private boolean bindTwsVersionService() {
        Intent oIntent = new Intent(API_SERVICE_ACTION);
        oIntent.setPackage(getBindPkgName());

        return m_oContext.bindService(
                oIntent,
                m_oApiVerServiceCon,
                Context.BIND_AUTO_CREATE);
    }

    private boolean bindApiService() {
        // The subclass's intent is narrowed to the same package as the version service.
        Intent oIntent = getBindIntent();
        oIntent.setPackage(getBindPkgName());

        return m_oContext.bindService(
                oIntent,
                m_oServiceCon,
                Context.BIND_AUTO_CREATE);
    }

    // 如果传进来的api版本大于手机已有的api版本，则本地api不存在。
    private boolean apiCompatible() throws RemoteException {
        // A null result, or one reporting the API as absent, counts as incompatible; a
        // RemoteException from the remote call reaches the callers, which turn it into a
        // disconnect notice.
        ApiVersionResult oResult = m_oApiVersionService.getTwsApiVersion(getApiName());
        if (oResult == null || !oResult.apiExist()) {
            return false;
        }

        int n32CurrApiVer = TwsApiVersion.getApiVersion(getApiName());
        long n32ResultApiVer = oResult.apiVersion();

        // Compatible when the local version is at most the remote one: local 3 with remote 5
        // passes, while local 6 with remote 5 fails and posts the incompatible notice.
        return n32CurrApiVer <= n32ResultApiVer;
    }

    /**
     * The package depends only on TwsApiCfg.API_SIDE_TYPE: the phone side gets the phone-side
     * package, and any other side type gets the watch-side package.
     */
    private String getBindPkgName() {
        if (TwsApiCfg.API_SIDE_TYPE == TwsApiCfg.TwsApiSideType.TYPE_PHONE) {
            return PHONE_SIDE_PKG;
        }
        else {
            return WATCH_SIDE_PKG;
        }
    }

    /**
     * Carries the single target callback in msg.obj, whereas the other post methods send a bare
     * code that reaches every registered callback.
     */
    private void postNotifyApiConnected(ITwsApiConnectCallBack oCallBack) {
        Message oMsg = Message.obtain();

        oMsg.what = MSG_NOTIFY_CONNECTED_ON_DST_CALLBACK;
        oMsg.obj  = oCallBack;

        m_oHandler.sendMessage(oMsg);
    }

    private void postNotifyApiDisconnected() {
        Message oMsg = Message.obtain();

        oMsg.what = MSG_NOTIFY_DISCONNECT_ON_ALL_CALLBACK;

        m_oHandler.sendMessage(oMsg);
    }

    private void postNotifyApiConnected() {
        Message oMsg = Message.obtain();

        oMsg.what = MSG_NOTIFY_CONNECTED_ON_ALL_CALLBACK;

        m_oHandler.sendMessage(oMsg);
    }

    private void postNotifyApiUnCompatible() {
        Message oMsg = Message.obtain();

        oMsg.what = MSG_NOTIFY_API_UNCOMPATIBLE;

        m_oHandler.sendMessage(oMsg);
    }

    private void notifyApiUnCompatible() {
        HashSet<ITwsApiConnectCallBack> oSetOfCallBack = new HashSet<ITwsApiConnectCallBack>(getSetOfConnectCallBack());

        for (ITwsApiConnectCallBack oTmpCallBack : oSetOfCallBack) {
            oTmpCallBack.onApiUncompatible();
        }
    }

    private void notifyApiConnected(Message oMsg) {
        // 必须在connect的时候调用者里就注册了
        ITwsApiConnectCallBack oCallBack = (ITwsApiConnectCallBack)oMsg.obj;
        HashSet<ITwsApiConnectCallBack> oSetOfConnectCallBack = getSetOfConnectCallBack();

        // Delivers only if the callback is still registered when the message runs, so a callback
        // removed through disconnectApi after the post is not told.
        if (!oSetOfConnectCallBack.contains(oCallBack)) {
            return;
        }

        oCallBack.onConnect(TwsApiConnector.this);
    }

    private void notifyApiDisconnected() {
        HashSet<ITwsApiConnectCallBack> oSetOfCallBack = new HashSet<ITwsApiConnectCallBack>(getSetOfConnectCallBack());

        for (ITwsApiConnectCallBack oTmpCallBack : oSetOfCallBack) {
            oTmpCallBack.onDisconnect();
        }
    }

    private void notifyApiConnected() {
        HashSet<ITwsApiConnectCallBack> oSetOfCallBack = new HashSet<ITwsApiConnectCallBack>(getSetOfConnectCallBack());

        for (ITwsApiConnectCallBack oTmpCallBack : oSetOfCallBack) {
            oTmpCallBack.onConnect(TwsApiConnector.this);
        }
    }

    /**
     * A set keeps one entry per callback, so repeated connectApi calls with the same callback
     * register it once.
     */
    private void recordApiCallBackIfNeed(ITwsApiConnectCallBack oCallBack) {
        HashSet<ITwsApiConnectCallBack> oSetOfConnectCallBack = getSetOfConnectCallBack();

        if (!oSetOfConnectCallBack.contains(oCallBack)) {
            oSetOfConnectCallBack.add(oCallBack);
        }
    }

    private HashSet<ITwsApiConnectCallBack> getSetOfConnectCallBack() {
        if (m_oSetOfConnectCallBack == null) {
            m_oSetOfConnectCallBack = new HashSet<ITwsApiConnectCallBack>();
        }

        return m_oSetOfConnectCallBack;
    }

    /**
     * Codes for m_oHandler: 1 notifies one callback, and 2 to 4 notify every registered callback.
     */
    private static final int MSG_NOTIFY_CONNECTED_ON_DST_CALLBACK = 0X1;
    private static final int MSG_NOTIFY_CONNECTED_ON_ALL_CALLBACK = 0X2;
    private static final int MSG_NOTIFY_DISCONNECT_ON_ALL_CALLBACK  = 0X3;
    private static final int MSG_NOTIFY_API_UNCOMPATIBLE  = 0X4;


    /**
     * Runs on the main looper under the same lock as connectApi and the binding callbacks. The
     * loops iterate over a copy of the callback set, so callbacks may connect or disconnect while
     * being notified. Callbacks therefore run while the lock is held.
     */
    private Handler.Callback m_oNotifyHandlerCallBack = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            synchronized (TwsApiConnector.this) {

                switch (msg.what) {
                    case MSG_NOTIFY_CONNECTED_ON_DST_CALLBACK: {
                        notifyApiConnected(msg);
                        return true;
                    }

                    case MSG_NOTIFY_CONNECTED_ON_ALL_CALLBACK: {
                        notifyApiConnected();
                        return true;
                    }

                    case MSG_NOTIFY_DISCONNECT_ON_ALL_CALLBACK : {
                        notifyApiDisconnected();
                        return true;
                    }

                    case MSG_NOTIFY_API_UNCOMPATIBLE: {
                        notifyApiUnCompatible();
                        return false;
                    }
                }

                return false;
            }
        }
    };

    private ServiceConnection m_oServiceCon = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (TwsApiConnector.this) {
                // With the binder cleared, the next connectApi repeats the version check and binds
                // again, and every registered callback gets onDisconnect.
                m_oBinder = null;
                postNotifyApiDisconnected();
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (TwsApiConnector.this) {
                // Every callback registered when the message runs gets onConnect, and getService
                // returns this binder from here on.
                m_oBinder = service;
                postNotifyApiConnected();
            }
        }
    };

    private ServiceConnection m_oApiVerServiceCon = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (TwsApiConnector.this) {
                // A null version service makes the next connectApi rebind it before any further
                // API bind.
                m_oApiVersionService = null;
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (TwsApiConnector.this) {
                // Checks compatibility as soon as the version service arrives, which finishes the
                // bind that connectApi started on its first call.
                m_oApiVersionService = ITwsVersionService.Stub.asInterface(service);

                try {
                    if (!apiCompatible()) {
                        postNotifyApiUnCompatible();
                        return;
                    }
                }
                catch (RemoteException oException) {
                    postNotifyApiDisconnected();
                    return;
                }

                // Binds only if the API binder is not already set. An incompatible version posts
                // the notice, and a RemoteException posts a disconnect notice.
                if (m_oBinder == null) {
                    bindApiService();
                }
            }
        }
    };
}
