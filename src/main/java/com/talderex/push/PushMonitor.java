/*
 * Keeps one process-wide binding to the push service and reads its state through the IPushService
 * binder. start() binds through PushClient.Helper and schedules a log task that prints service
 * status, MQTT state, process name and version every ten seconds. stop() unbinds and cancels that
 * task. The connection callbacks store or clear mPushService. Each getter returns a fixed default
 * when no binder is held or when a call throws RemoteException, and in the latter case it also
 * clears the binder, so later calls skip the remote side until onServiceConnected fires again.
 */
package com.talderex.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.talderex.push.internal.Logger;
import com.talderex.push.utils.ArteryUtils;

public class PushMonitor {

    private static final String TAG = "DPush-v216:" + PushMonitor.class.getSimpleName();

    /**
     * Created lazily by getInstance; the constructor is public, so other instances can still be
     * created next to this one.
     */
    private static PushMonitor sInstance;
    private Context mContext;

    /**
     * Synchronized so that concurrent first calls create a single instance; later calls ignore
     * their context argument and return the first instance.
     */
    public static synchronized PushMonitor getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushMonitor(context);
        }
        return sInstance;
    }

    public PushMonitor(Context context) {
        mContext = context;
        // A Handler built with no Looper uses the calling thread's looper, so the constructor must
        // run on a thread that has one, and mLogRunnable later runs on that thread.
        mHandler = new Handler();
    }

    /**
     * mComponentName and mPushService are written only through setService; mServiceConnection
     * lives from the first bind until unbindPushService drops it.
     */
    private ComponentName mComponentName;
    private IPushService mPushService;
    private ServiceConnection mServiceConnection;

    private void bindPushService() {
        Context context = mContext;
        // Binds only while no binder is held, and reuses one connection object so that
        // unbindPushService passes the same instance that was bound.
        if (mPushService == null) {
            if (mServiceConnection == null) {
                mServiceConnection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        Logger.v(TAG, "bindService() connected, name=" + name);
                        Logger.v(TAG, "bindService() connected, binder=" + service);
                        setService(name, IPushService.Stub.asInterface(service));
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        Logger.v(TAG, "bindService() disconnected, name=" + name);
                        // Clearing the binder here makes every getter return its default until the
                        // service connects again.
                        setService(name, null);
                    }
                };
            }

            // ret is only logged; the binder arrives later through onServiceConnected, so
            // getService() can still return null right after start().
            boolean ret = PushClient.Helper.bindService(context, mServiceConnection);
            Logger.v(TAG, "bindService() ret=" + ret);
        }
    }

    private void unbindPushService() {
        final Context context = mContext;
        // The binder is cleared before unbinding, and the connection is dropped afterwards, so the
        // next bind creates a fresh one.
        setService(null, null);
        if (mServiceConnection != null) {
            boolean ret = PushClient.Helper.unbindService(context, mServiceConnection);
            mServiceConnection = null;
            Logger.v(TAG, "unbindService() ret=" + ret);
        }
    }

    private void setService(ComponentName componentName, IPushService service) {
        Logger.v(TAG, "setService() service=" + service);
        mComponentName = componentName;
        mPushService = service;
    }

    private Handler mHandler;
    /**
     * Reads all four values through the public getters, so a RemoteException here also clears the
     * binder and the log shows their defaults.
     */
    private Runnable mLogRunnable = new Runnable() {
        @Override
        public void run() {
            int st = getServiceStatus();
            int ct = getConnectionStatus();
            int sv = getServiceVersion();
            String sp = getServiceProcess();
            StringBuilder builder = new StringBuilder();
            builder.append("PushService:{");
            builder.append("service.status:").append(ArteryUtils.getMessageByServiceStatus(st)).append(",");
            builder.append("service.mqtt:").append(ArteryUtils.getMessageByMqttStatus(ct)).append(",");
            builder.append("service.process:").append(sp).append("-").append(sv).append(") ");
            builder.append("}");
            Logger.d(TAG, builder.toString());
            // Reposts itself, so it repeats every 10 000 ms until endLogging removes the pending
            // post.
            mHandler.postDelayed(mLogRunnable, 10 * 1000);
        }
    };

    private void startLogging() {
        // The first log line appears ten seconds after start(), not at once.
        mHandler.postDelayed(mLogRunnable, 10 * 1000);
    }

    private void endLogging() {
        mHandler.removeCallbacks(mLogRunnable);
    }

    public void start() {
        bindPushService();
        startLogging();
    }

    public void stop() {
        unbindPushService();
        endLogging();
    }

    public IPushService getService() {
        return mPushService;
    }

    /**
     * Returns null when unbound or when the remote call fails.
     */
    public String getDeviceId() {
        String result = null;
        if (mPushService != null) {
            try {
                result = mPushService.getDeviceId();
            } catch (RemoteException e) {
                setService(null, null);
            }
        }
        return result;
    }

    /**
     * Falls back to -1 when unbound or when the remote call fails; getConnectedTime and
     * getServiceVersion use the same fallback.
     */
    public long getActiveTime() {
        if (mPushService != null) {
            try {
                return mPushService.getActiveTime();
            } catch (RemoteException e) {
                setService(null, null);
            }
        }
        return -1;
    }

    public long getConnectedTime() {
        if (mPushService != null) {
            try {
                return mPushService.getConnectedTime();
            } catch (RemoteException e) {
                setService(null, null);
            }
        }
        return -1;
    }

    public boolean isServerConnected() {
        if (mPushService != null) {
            try {
                return mPushService.isConnected();
            } catch (RemoteException e) {
                setService(null, null);
            }
        }
        return false;
    }

    public int getServiceStatus() {
        if (mPushService != null) {
            try {
                return mPushService.getStatus();
            } catch (RemoteException e) {
                setService(null, null);
            }
        }
        // 0 is the fallback status when no usable binder is present.
        return 0;
    }

    public int getConnectionStatus() {
        if (mPushService != null) {
            try {
                return mPushService.getMqttStatus();
            } catch (RemoteException e) {
                setService(null, null);
            }
        }
        // 4 is returned as the MQTT status whenever the service cannot be asked.
        return 4;
    }

    public int getServiceVersion() {
        if (mPushService != null) {
            try {
                return mPushService.getVersion();
            } catch (RemoteException e) {
                setService(null, null);
            }
        }
        return -1;
    }

    public String getServiceProcess() {
        String result = null;
        if (mPushService != null) {
            try {
                result = mPushService.getProcessName();
            } catch (RemoteException e) {
                setService(null, null);
            }
        }
        return result;
    }

    /**
     * Returns null when unbound or when the remote call fails; verbose is passed through to the
     * service unchanged.
     */
    public Bundle getDebug(boolean verbose) {
        Bundle result = null;
        if (mPushService != null) {
            try {
                result = mPushService.getDebug(verbose);
            } catch (RemoteException e) {
                setService(null, null);
            }
        }
        return result;
    }
}
