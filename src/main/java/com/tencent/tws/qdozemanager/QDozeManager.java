/*
 * Client-side proxy that binds to a remote doze service and passes listener registrations,
 * screen-on requests and sensor wake requests to it. Each public request becomes an
 * IDozeServiceReady task given to waitDozeServiceReady, which runs it at once when the service
 * proxy is set and otherwise queues it until onServiceConnected. Listener wrappers are kept in two
 * maps keyed by the caller's listener, so that after a disconnect and reconnect they can be
 * registered again. Queued tasks and screen-on guards are dropped on disconnect. Screen-on guards
 * count references per tag and call the service only on the first acquire and the last release.
 */
package com.tencent.tws.qdozemanager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.tencent.tws.qdozeservice.IDozeModeListener;
import com.tencent.tws.qdozeservice.IDozeService;
import com.tencent.tws.qdozeservice.IScreenStatusChangedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class QDozeManager {

    private final String TAG = "QDozeManager";
    private static final String DOZE_SERVICE = "com.tencent.tws.qdozeservice.QDozeService";
    private static final String TARGET_PACKAGENAME = "com.tencent.tws.qdozemanager";

    // listeners may come from multiple threads, so we need syncrhonize for
    // listener map to protect
    // the access error
    private HashMap<DozeModeListener, DozeModeListenerBinder> mListeners = new HashMap<DozeModeListener, DozeModeListenerBinder>();
    /**
     * Maps each caller's screen-status listener to the binder the service holds, so that
     * unregistering can find the same binder object that was registered.
     */
    private HashMap<ScreenStatusChangedListener, ScreenStatusChangedListenerBinder> mScreenListeners = new HashMap<ScreenStatusChangedListener, ScreenStatusChangedListenerBinder>();

    /**
     * Active screen-on guards, at most one per distinct tag. Code reading or changing this list
     * synchronizes on the list itself.
     */
    private ArrayList<InnerActionGuard> mActionGuards = new ArrayList<InnerActionGuard>();

    private Context mContext = null;
    /**
     * Shared instance created lazily by getInstance under mInstanceLock.
     */
    private static QDozeManager mDozeManager;
    private static Object mInstanceLock = new Object();

    // module which hold service proxy
    private Object mServiceLock = new Object();
    private IDozeService mService = null;
    /**
     * Tasks waiting for a connection. waitDozeServiceReady adds to this list, connecting runs it
     * and clears it, and disconnecting clears it without running it.
     */
    private ArrayList<IDozeServiceReady> mServiceReadyCallbackList = new ArrayList<QDozeManager.IDozeServiceReady>();

    public static final String QDOZE_STATUS_CHANGED = "Action.Tws.QDoze_status_changed";
    public static final String IS_AUTO_SCREEN_OFF = "is_auto_screen_off";

    /**
     * Set by a disconnect so that the next connect registers the mapped listeners again. It starts
     * false, so the first connect skips that step.
     */
    private boolean mReConnected;

    ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName comp, IBinder service) {
            synchronized (mServiceLock) {
                mService = IDozeService.Stub.asInterface(service);
                // On every connection the queued requests are run. After a reconnect, listeners
                // kept in the maps are first registered again with their stored timeout, freq and
                // priority.
                if (mReConnected) {
                    registerFromListenerMapLocked();
                }
                // Queued tasks run after the mapped listeners are registered again. A queued
                // register for a listener already in the map therefore calls the service a second
                // time for the same binder.
                registerFromCallbackListLocked();
                mReConnected = false;
                Log.d("ActionGuard", "onServiceConnected");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName comp) {
            synchronized (mServiceLock) {
                // Clearing the guards loses their counts. A later release for such a tag finds no
                // guard, so deleteActionGuard does nothing.
                mReConnected = true;
                mService = null;
                mServiceReadyCallbackList.clear();
                mActionGuards.clear();
                Log.d("ActionGuard", "onServiceDisconnected");
            }
        }
    };

    public QDozeManager(Context context) {
        mContext = context;
        mReConnected = false;
    }

    /**
     * Searches by tag equality. The caller must hold the mActionGuards lock, as the Locked suffix
     * shows. Returns null for a null tag or when no guard matches.
     */
    private InnerActionGuard findActionGuardLocked(String tag) {
        // Finds an existing action guard.
        if (tag == null) {
            // tag can not be null
            return null;
        }

        int count = mActionGuards.size();
        for (int i = 0; i < count; i++) {
            InnerActionGuard actionGuard = mActionGuards.get(i);
            if (actionGuard.isSameActionGuard(tag)) {
                return actionGuard;
            }
        }

        return null;
    }

    /**
     * Example: two acquires with tag "a:B" share one guard whose count becomes 2. Only the first
     * acquire sends ensureScreenOn true to the service.
     */
    private void addActionGuard(String tag) {
        synchronized (mActionGuards) {

            // if it exist then increase reference
            InnerActionGuard actionGuard = findActionGuardLocked(tag);

            if (actionGuard == null) {
                actionGuard = new InnerActionGuard(tag);
                mActionGuards.add(actionGuard);
            }
            actionGuard.incrementReference();
        }
    }

    /**
     * A guard is removed once its count reaches zero. A later acquire with the same tag then
     * creates a new guard with a new binder token.
     */
    private void deleteActionGuard(String tag) {
        synchronized (mActionGuards) {

            // if this exist or not of tag
            InnerActionGuard actionGuard = findActionGuardLocked(tag);
            Log.d("ActionGuard", "actionGuard = " + actionGuard);

            if (actionGuard != null) {
                actionGuard.dedecrementReference();
                if (actionGuard.isFree()) {
                    mActionGuards.remove(actionGuard);
                }
            }

        }
    }

    /**
     * Runs with mServiceLock held by onServiceConnected and with mService set. A task that calls
     * waitDozeServiceReady again on this thread re-enters the lock and runs at once instead of
     * being queued.
     */
    private void registerFromCallbackListLocked() {
        int count = mServiceReadyCallbackList.size();
        for (int i = 0; i < count; i++) {
            Log.d(TAG, "registerFromCallbackListLocked: " + i);
            mServiceReadyCallbackList.get(i).onDozeServiceReady();
        }
        mServiceReadyCallbackList.clear();
    }

    /**
     * Registers every stored binder with the new service, using the timeout and freq kept in the
     * binder and the priority last set on it. A RemoteException for one listener is logged and the
     * loop goes on to the rest.
     */
    private void registerFromListenerMapLocked() {

        for (Iterator iterator = mListeners.values().iterator(); iterator.hasNext();) {
            DozeModeListenerBinder transport = (DozeModeListenerBinder) iterator.next();
            try {
                Log.d(TAG, "registerFromListenerMapLocked, transport = " + transport
                        + ", timeout = " + transport.mTimeout + ", freq = " + transport.mFreq);
                mService.registerDozeModeListenerWithPriority(transport, transport.mTimeout,
                        transport.mFreq, transport.mPriority);
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException", e);
            }
        }

        for (Iterator iterator = mScreenListeners.values().iterator(); iterator.hasNext();) {
            ScreenStatusChangedListenerBinder transport = (ScreenStatusChangedListenerBinder) iterator
                    .next();
            try {
                Log.d(TAG, "registerFromListenerMapLocked, transport = " + transport
                        + ", hashCode = " + transport.hashCode());
                mService.registerCompletelyScreenOffListener(transport);
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException", e);
            }
        }
    }

    /**
     * The application context of the first non-null context is stored, and later calls ignore
     * their argument. Returns null while no instance exists and the context is null. The result of
     * binding is not checked here.
     */
    public static QDozeManager getInstance(Context context) {
        synchronized (mInstanceLock) {
            if (mDozeManager == null && context != null) {
                mDozeManager = new QDozeManager(context.getApplicationContext());
                mDozeManager.bindService();
            }
        }
        return mDozeManager;
    }

    /**
     * Unbinds the service connection when the instance is finalized.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        unbindService();
        mContext = null;
    }

    private boolean bindService() {
        // Binds with the service action and the target package. BIND_AUTO_CREATE makes the system
        // create the service if it is not running.
        Intent intent = new Intent(DOZE_SERVICE);
        intent.setPackage(TARGET_PACKAGENAME);
        return mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindService() {
        mContext.unbindService(mServiceConnection);
    }

    /**
     * Returns null for a null listener. A listener already in the map keeps its first binder, with
     * the timeout and freq it was first given. Re-putting an existing binder leaves the map
     * unchanged.
     */
    private DozeModeListenerBinder wrapListener(DozeModeListener listener, long timeout, int freq) {
        if (listener == null) {
            // listeners with null can not be happening
            return null;
        }

        DozeModeListenerBinder binder = null;
        synchronized (mListeners) {
            binder = mListeners.get(listener);
            if (binder == null) {
                binder = new DozeModeListenerBinder(listener, timeout, freq);
            }
            mListeners.put(listener, binder);
            return binder;
        }
    }

    private ScreenStatusChangedListenerBinder wrapListener(ScreenStatusChangedListener listener) {
        if (listener == null) {
            // listeners with null can not be happening
            return null;
        }

        ScreenStatusChangedListenerBinder binder = null;
        synchronized (mScreenListeners) {
            binder = mScreenListeners.get(listener);
            if (binder == null) {
                binder = new ScreenStatusChangedListenerBinder(listener);
            }
            mScreenListeners.put(listener, binder);
            return binder;
        }
    }

    /**
     * Runs the task on the caller's thread while holding mServiceLock, or queues it if there is no
     * service yet. None of the task classes here override equals, so the contains check only skips
     * the same object added twice.
     */
    private void waitDozeServiceReady(IDozeServiceReady statusCallback) {
        synchronized (mServiceLock) {
            if (mService != null) {
                statusCallback.onDozeServiceReady();
            } else {
                if (!mServiceReadyCallbackList.contains(statusCallback)) {
                    // avoid add duplicate ready callback
                    mServiceReadyCallbackList.add(statusCallback);
                }
            }
        }
    }

    static public interface DozeActionDone {
        public void actionDone();
    }

    static public interface DozeModeListener {
        public void dozeModeEntered(DozeActionDone done);

        public void dozeModeExited(DozeActionDone done);

        public void dozeModeUpdate(DozeActionDone done);

        public void dozeActionTimeout();
    }

    /**
     * Receives callbacks from the service and forwards them to the caller's listener. Each doze
     * event hands the listener a proxy holding the event's serial, and the listener calls
     * actionDone on that proxy to report completion.
     */
    private class DozeModeListenerBinder extends IDozeModeListener.Stub {
        private static final String TAG = "DozeModeListenerBinder";

        private final DozeModeListener mListener;
        private Object mActionDoneSync = new Object();
        private boolean mActionDone = false;
        private final long mTimeout;
        private final int mFreq;
        /**
         * Not final and not set by the constructor. registerDozeModeListenerImpl sets it after
         * wrapping, and re-registration after a reconnect reads it.
         */
        private int mPriority;

        DozeModeListenerBinder(DozeModeListener listener, long timeout, int freq) {
            mListener = listener;
            mTimeout = timeout;
            mFreq = freq;
        }

        @Override
        public void dozeModeEntered(int serial) throws RemoteException {
            mListener.dozeModeEntered(new DozeActionDoneProxy(serial));
        }

        @Override
        public void dozeModeExited(int serial) throws RemoteException {
            mListener.dozeModeExited(new DozeActionDoneProxy(serial));
        }

        @Override
        public void dozeModeUpdate(int serial) throws RemoteException {
            mListener.dozeModeUpdate(new DozeActionDoneProxy(serial));
        }

        @Override
        public void dozeActionTimeout() throws RemoteException {
            mListener.dozeActionTimeout();
        }

        private class DozeActionDoneProxy implements DozeActionDone {
            private int mSerial;

            DozeActionDoneProxy(int serial) {
                mSerial = serial;
            }

            @Override
            public void actionDone() {
                // comfirm to server that actionDone
                IDozeService service = mService;
                if (service != null) {
                    try {
                        service.dozeActionDone(mSerial);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    public interface IDozeServiceReady {
        public void onDozeServiceReady();
    }

    private class registerDozeModeListenerImpl implements IDozeServiceReady {
        private DozeModeListener mListener;
        private long mTimeout;
        private int mFreq;
        private int mPriority;

        registerDozeModeListenerImpl(DozeModeListener listener, long timeout, int freq,
                int priority) {
            this.mListener = listener;
            this.mTimeout = timeout;
            this.mFreq = freq;
            this.mPriority = priority;
        }

        /**
         * Runs only when the service is connected, either at once or from the queue on connect.
         */
        public void onDozeServiceReady() {
            DozeModeListenerBinder transport = wrapListener(mListener, mTimeout, mFreq);
            if (transport != null) {
                // Overwritten on every registration, even when the binder already existed from an
                // earlier call.
                transport.mPriority = mPriority;
                try {
                    Log.d("DozeModeListener", "registerDozeModeListener, transport = " + transport
                            + ", listener = " + mListener + ", timeout = " + mTimeout + ", freq = "
                            + mFreq + " kkkkkk");
                    mService.registerDozeModeListenerWithPriority(transport, mTimeout, mFreq,
                            mPriority);
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException", e);
                }
            }
        }
    }

    private class unregisterDozeModeListenerImpl implements IDozeServiceReady {
        private DozeModeListener mListener;

        unregisterDozeModeListenerImpl(DozeModeListener listener) {
            mListener = listener;
        }

        @Override
        public void onDozeServiceReady() {
            if (mListener != null) {
                DozeModeListenerBinder transport = null;
                synchronized (mListeners) {
                    transport = mListeners.remove(mListener);
                }
                Log.d("DozeModeListener", "unregisterDozeModeListener, transport = " + transport + ", listener = "
                        + mListener + " kkkkkk");
                if (transport != null) {

                    try {
                        mService.unregisterDozeModeListener(transport);
                    } catch (RemoteException e) {
                        Log.e(TAG, "RemoteException", e);
                    }
                }
            }
        }
    }

    /**
     * Same as registerDozeModeListenerWithPriority with a priority of 0.
     */
    public void registerDozeModeListener(DozeModeListener listener, long timeout, int freq) {
        Log.d("DozeModeListener", "registerDozeModeListener, listener = " + listener + ", timeout = " + timeout
                + ", freq = " + freq + " oooooo");
        waitDozeServiceReady(new registerDozeModeListenerImpl(listener, timeout, freq, 0));
    }

    public void unregisterDozeModeListener(DozeModeListener listener) {
        Log.d("DozeModeListener", "unregisterDozeModeListener, listener = " + listener + " oooooo");
        waitDozeServiceReady(new unregisterDozeModeListenerImpl(listener));
    }

    private class ScreenOnImpl implements IDozeServiceReady {
        private String mTag;
        private boolean mOn;

        ScreenOnImpl(String tag, boolean on) {
            this.mTag = tag;
            this.mOn = on;
        }

        @Override
        public void onDozeServiceReady() {
            // true acquires the guard for the tag and false releases it. Acquires and releases
            // must balance per tag for the screen-on request to end.
            if (mOn) {
                addActionGuard(mTag);
            } else {
                deleteActionGuard(mTag);
            }

            Log.d("ActionGuard", "tag = " + mTag + ", on = " + mOn + " kkkkkk");
        }

    }

    /**
     * A null tag is ignored before anything is queued.
     */
    public void ensureScreenOn(String tag, boolean on) {
        Log.d("ActionGuard", "tag = " + tag + ", on = " + on + " oooooo");
        if (tag == null) {
            return;
        }

        waitDozeServiceReady(new ScreenOnImpl(tag, on));
    }

    // maybe the interface for customer is tag string, in order to avoid tag is
    // the same as another module
    // tag string format is app-name:class-name or package-name:class-name
    private final class InnerActionGuard {
        private final String mTag;
        private int mCount;
        /**
         * A fresh binder per guard, sent with both the on and off calls so the service can match
         * them to this guard.
         */
        private final IBinder mToken;

        InnerActionGuard(String tag) {
            mTag = tag;
            mCount = 0;
            mToken = new Binder();
        }

        public boolean isSameActionGuard(String tag) {
            return mTag.equals(tag);
        }

        /**
         * Calls the service only when the count goes from 0 to 1. Later acquires only raise the
         * count.
         */
        public void incrementReference() {
            mCount++;
            if (mCount == 1) {
                try {
                    mService.ensureScreenOn(mToken, mTag, true);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            Log.d("ActionGuard", "incrementReference(), mCount = " + mCount);
        }

        public void dedecrementReference() {
            // The count never drops below zero, so extra releases are ignored.
            if (mCount <= 0) {
                return;
            }

            mCount--;
            // Sends the off request when the count falls from 1 to 0, the same point at which
            // isFree becomes true.
            if (mCount == 0) {
                try {
                    mService.ensureScreenOn(mToken, mTag, false);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            Log.d("ActionGuard", "dedecrementReference(), mCount = " + mCount);
        }

        public boolean isFree() {
            return mCount == 0;
        }
    }

    private class registerScreenStatusChangedListenerImpl implements IDozeServiceReady {
        private ScreenStatusChangedListener mListener;

        registerScreenStatusChangedListenerImpl(ScreenStatusChangedListener listener) {
            this.mListener = listener;
        }

        /**
         * Wraps the listener, reusing any existing binder, and registers it for the
         * completely-screen-off callbacks. A null listener is skipped.
         */
        public void onDozeServiceReady() {
            ScreenStatusChangedListenerBinder transport = wrapListener(mListener);
            if (transport != null) {
                try {
                    Log.d("DozeModeListener", "registerDozeModeListener, transport = " + transport
                            + ", listener = " + mListener + " kkkkkk");
                    mService.registerCompletelyScreenOffListener(transport);
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException", e);
                }
            }
        }
    }

    private class unregisterScreenStatusChangedListenerImpl implements IDozeServiceReady {
        private ScreenStatusChangedListener mListener;

        unregisterScreenStatusChangedListenerImpl(ScreenStatusChangedListener listener) {
            mListener = listener;
        }

        @Override
        public void onDozeServiceReady() {
            // As with doze listeners, the map entry is removed before the remote unregister, so a
            // failed call is still not repeated on reconnect.
            if (mListener != null) {
                ScreenStatusChangedListenerBinder transport = null;
                synchronized (mScreenListeners) {
                    transport = mScreenListeners.remove(mListener);
                }
                Log.d("DozeModeListener", "unregisterDozeModeListener, transport = " + transport + ", listener = "
                        + mListener + " kkkkkk");
                if (transport != null) {

                    try {
                        mService.unregisterCompletelyScreenOffListener(transport);
                    } catch (RemoteException e) {
                        Log.e(TAG, "RemoteException", e);
                    }
                }
            }
        }
    }

    static public interface ScreenStatusChangedListener {
        public void onCompletelyScreenOffEntered();

        public void onCompletelyScreenOffExited();
    }

    /**
     * Forwards the service's completely-screen-off enter and exit callbacks to the caller's
     * listener.
     */
    private class ScreenStatusChangedListenerBinder extends IScreenStatusChangedListener.Stub {
        private static final String TAG = "DozeModeListenerBinder";

        private final ScreenStatusChangedListener mListener;

        ScreenStatusChangedListenerBinder(ScreenStatusChangedListener listener) {
            mListener = listener;
        }

        @Override
        public void onCompletelyScreenOffEntered() throws RemoteException {
            mListener.onCompletelyScreenOffEntered();
        }

        @Override
        public void onCompletelyScreenOffExited() throws RemoteException {
            mListener.onCompletelyScreenOffExited();
        }

    }

    /**
     * The priority is stored on the binder and reused when listeners are registered again after a
     * reconnect.
     */
    public void registerDozeModeListenerWithPriority(QDozeManager.DozeModeListener listener,
            long timeout, int freq, int priority) {
        Log.d("DozeModeListener", "registerDozeModeListener, listener = " + listener + ", timeout = " + timeout
                + ", freq = " + freq + ", priority = " + priority + " oooooo");
        waitDozeServiceReady(new registerDozeModeListenerImpl(listener, timeout, freq, priority));
    }

    public void registerScreenStatusChangedListener(ScreenStatusChangedListener listener) {
        Log.d("DozeModeListener", "registerScreenStatusChangedListener, listener = " + listener + " oooooo");
        waitDozeServiceReady(new registerScreenStatusChangedListenerImpl(listener));
    }

    /**
     * Queues or runs removal of the screen-status listener, matched by the caller's listener
     * object.
     */
    public void unregisterregisterScreenStatusChangedListener(ScreenStatusChangedListener listener) {
        Log.d("DozeModeListener", "unregisterDozeModeListener, listener = " + listener + " oooooo");
        waitDozeServiceReady(new unregisterScreenStatusChangedListenerImpl(listener));
    }

    /**
     * The timeout is passed to the service unchanged. Before a connection the request waits in the
     * queue, and it is dropped if the service disconnects first.
     */
    public void wakeSensor(final long timeout) {
        waitDozeServiceReady(new IDozeServiceReady() {
            public void onDozeServiceReady() {
                try {
                    mService.wakeSensor(timeout);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
