/*
 * Gives an app a connector to the pass-through service: each instance method fetches the binder
 * held by the base connector, wraps it as IPassThroughService and forwards the call with this
 * app's package name. These methods throw TwsServiceUnbindedException when no binder is held. The
 * static side keeps one shared instance that setContext creates and initialises and connect then
 * binds, so setContext must run before connect. getBindIntent and getApiName supply the action and
 * API name the base class binds with.
 */
package com.tencent.tws.api;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

public class PassThroughApi extends TwsApiConnector {
    private static final String PASS_THROUGH_SERVICE_ACTION = "com.tencent.tws.commonbusiness.PassThroughService";

    private static PassThroughApi g_instance;
    private static Object g_oLock = new Object();

    /**
     * Returns whatever the service's sendData yields; PassThroughManager treats a positive value
     * as the request id that a later send-result broadcast answers.
     */
    public long sendData(byte[] byData, String strTargetPkgName) throws RemoteException, TwsServiceUnbindedException {
        IBinder passThrough = getService();
        if(passThrough == null) {
            throw new TwsServiceUnbindedException("IPassThroughService is null");
        } else {
            IPassThroughService svr = IPassThroughService.Stub.asInterface(passThrough);
            return svr.sendData(m_oContext.getPackageName(), byData, strTargetPkgName);
        }
    }

    public boolean regDataRecver() throws RemoteException, TwsServiceUnbindedException {
        IBinder passThrough = getService();
        if(passThrough == null) {
            throw new TwsServiceUnbindedException("IPassThroughService is null");
        } else {
            IPassThroughService svr = IPassThroughService.Stub.asInterface(passThrough);
            return svr.regDataRecver(m_oContext.getPackageName());
        }
    }

    public boolean unRegDataRecver() throws RemoteException, TwsServiceUnbindedException {
        IBinder passThrough = getService();
        if(passThrough == null) {
            throw new TwsServiceUnbindedException("IPassThroughService is null");
        } else {
            IPassThroughService svr = IPassThroughService.Stub.asInterface(passThrough);
            return svr.unRegDataRecver(m_oContext.getPackageName());
        }
    }

    /**
     * Creation is double-checked under g_oLock, but init runs on every call, so a later call
     * re-initialises the one shared instance with the new application context.
     */
    public static void setContext(Context oContext) {
        if(g_instance == null) {
            synchronized (g_oLock) {
                if(g_instance == null) {
                    g_instance = new PassThroughApi();
                }
            }
        }

        g_instance.init(oContext.getApplicationContext());
    }

    /**
     * g_instance is only assigned in setContext, so calling this before setContext fails with a
     * NullPointerException.
     */
    public static boolean connect(ITwsApiConnectCallBack cb) {
        return g_instance.connectApi(cb);
    }

    @Override
    protected Intent getBindIntent() {
        return new Intent(PASS_THROUGH_SERVICE_ACTION);
    }

    @Override
    protected String getApiName() {
        return "tws_passthrough_api";
    }
}
