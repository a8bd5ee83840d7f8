/*
 * Starts and binds the WnsMain service in this package and forwards client requests to it over the
 * IWnsService binder. Each remote command is a RemoteCode: it is registered in pendingCodes with a
 * timeout on the timeout-monitor thread and then sent from the invoker thread. The service answers
 * through onRemoteCallback. A timeout, a disconnect or a missing service ends the code in onError
 * with 528. Connection callbacks are handled on the worker thread, which pings the binder,
 * registers the client and publishes service, waking getService() callers blocked on bindLock.
 */
package com.tencent.wns.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;

import com.tencent.base.AppContextHolder;
import com.tencent.base.os.WorkerThread2;
import com.tencent.base.os.error.ClientNotReady;
import com.tencent.wns.data.Client;
import com.tencent.wns.data.PrefStore;
import com.tencent.wns.data.PushReportItem;
import com.tencent.wns.ipc.IRemoteCallback;
import com.tencent.wns.ipc.IWnsService;
import com.tencent.wns.ipc.IpcCallback;
import com.tencent.wns.ipc.IpcProtocol;
import com.tencent.wns.ipc.TransferCallback;
import com.tencent.wns.jce.QMF_SERVICE.WNS_PUSH_SDK.PushReportElement;
import com.tencent.wns.jce.QMF_SERVICE.WNS_PUSH_SDK.WnsPushReportReq;
import com.tencent.wns.service.WnsGlobal;
import com.tencent.wns.service.WnsNative;
import com.tencent.wns.service.WnsNativeCallback;
import ext.wns.util.jce.JceUtil;
import ext.wns.util.log.WnsLog;
import ext.wns.util.report.PushRspBuilder;
import ext.wns.util.report.PushRspSender;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;

/**
 * Observers receive each Message the service sends to the notifier's Messenger. The exception is
 * run-mode messages (what 12), which go to native code instead.
 */
public class WnsServiceHost extends Observable implements ServiceConnection {
    private Client client;
    /**
     * Set only after ping and setClientInfo succeed, and cleared by stopAndUnbindService. Readers
     * copy it into a local first, since another thread may clear it between the check and the
     * call.
     */
    private volatile IWnsService service;
    /**
     * Integer.MIN_VALUE is both the starting value and the setClientInfo result that makes
     * handleServiceConnected stop the service.
     */
    private volatile int clientInfoResult = Integer.MIN_VALUE;
    /**
     * True from an accepted bindService until the connection is handled or the service is stopped.
     * While true, bindService returns true without binding again.
     */
    private volatile boolean connecting = false;
    /**
     * getService() waits on this for up to 20 s per round. handleServiceConnected notifies all
     * waiters whether the connection worked or not.
     */
    private volatile Object bindLock = new Object();
    private volatile boolean restartOnDisconnect = true;
    /**
     * notifier delivers service messages, invoker runs remote calls, timeoutMonitor fires
     * RemoteCode timeouts and disconnect recovery, and worker handles connection callbacks.
     */
    private WorkerThread2 notifier;
    private WorkerThread2 invoker;
    private WorkerThread2 timeoutMonitor;
    private WorkerThread2 worker;
    /**
     * Returning false after handling lets the Handler continue its own dispatch. Run-mode messages
     * skip the observers.
     */
    private Handler.Callback eventCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (handleRunModeMessage(msg)) {
                return false;
            }
            setChanged();
            notifyObservers(msg);
            return false;
        }
    };
    /**
     * This callback and the two below do nothing, so these threads are driven by the Runnables
     * posted to their handlers.
     */
    private Handler.Callback invokerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    };
    private Handler.Callback timeoutCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    };
    private Handler.Callback workerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    };

    /**
     * RemoteCodes that were scheduled and are not yet done. Guarded by synchronizing on the set
     * itself.
     */
    private HashSet<RemoteCode> pendingCodes;

    /**
     * Each RemoteCode.invoke resets this to 0, and each disconnect increments it. Automatic
     * rebinding is skipped from the third disconnect with no invoke in between: counts 1 and 2
     * rebind, count 3 does not.
     */
    private volatile int disconnectCount = 0;
    /**
     * Sent to the service as wns.debug.ip on each successful connection while non-null.
     */
    private String debugServer = null;
    /**
     * Null means unknown. When set, it is sent as idle.timespan after connecting. A known false
     * makes the bind report in getService() use type 603 instead of 602.
     */
    protected Boolean background = null;

    /**
     * Handed to the service in the start intent under onStartCommandReturn.
     */
    private int serviceFlags;

    /**
     * Initial per-round wait budget and upper limit for getService()'s retry loop. Both are
     * reloaded from PrefStore whenever getService() finds no service.
     */
    private long bindWaitMin = 20000;//20S
    private long bindWaitMax = 2*60*1000;//2minute

    /**
     * Only creates the client and the four threads. Nothing binds until startService or getService
     * runs.
     */
    public WnsServiceHost(Client host) {
        new Handler(Looper.getMainLooper());
        setClient(host);
        notifier = new WorkerThread2("Wns.Event.Notifier", true, 10, eventCallback);
        invoker = new WorkerThread2("Wns.Service.Invoker", true, 0, invokerCallback);
        timeoutMonitor = new WorkerThread2("Wns.Timeout.Monitor", true, 0, timeoutCallback);
        worker = new WorkerThread2("Wns.Service.Worker", true, 0, workerCallback);
        pendingCodes = new HashSet<RemoteCode>();
    }

    /**
     * For what 12, arg1 is an ordinal of WnsGlobal.RuntimeState. It is converted and posted to
     * native code as a runmode notification. Returning true keeps the message away from observers.
     */
    protected boolean handleRunModeMessage(Message msg) {
        if(msg.what == 12) {
            WnsNative.nativePostNotification(
                    "runmode",
                    WnsNativeCallback.runModeToNative(WnsGlobal.RuntimeState.values()[msg.arg1])
            );
            return true;
        }
        return false;
    }

    /**
     * The caller returns at once. The Runnable runs later on the invoker thread, where a blocking
     * getService() holds up only the remote calls queued behind it.
     */
    protected void postToInvoker(Runnable code) {
        invoker.getHandler().post(code);
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public void setDebugServer(String server) {
        this.debugServer = server;
    }

    /**
     * Base for work posted to the invoker: execute() makes the binder call and run() handles its
     * failures. A DeadObjectException stops and unbinds the service and runs the task again. A
     * task whose execute() goes through getService() therefore rebinds before retrying. Any other
     * RemoteException is only logged.
     */
    protected abstract class RemoteTask implements Runnable {
        public abstract void execute() throws RemoteException;

        @Override
        public void run() {
            try {
                execute();
            } catch(DeadObjectException ex) {
                stopService(StopReason.RemoteDead);
                run();
            } catch (RemoteException e) {
                ClientLog.logException("WnsClient", "Remote Code Exception : ", e);
            }
        }
    }

    /**
     * One request/response exchange with the service. It is its own binder callback, so replies
     * arrive in onRemoteCallback. It is also its own Runnable: run() is the failure path, which
     * reports 528 and marks the code done. The code also serves as the token of its timeout
     * posting, so removeCallbacks(code, code) cancels exactly that timeout.
     */
    protected class RemoteCode extends IRemoteCallback.Stub implements Runnable {
        private IpcProtocol request;
        private IpcCallback callback;
        private int command;
        /**
         * Makes response delivery and the failure path in run() exclusive. Once run() has marked
         * the code done under this lock, onRemoteCallback drops any reply.
         */
        private Object lock = new Object();
        private long timeoutMs = 150 * 1000;

        /**
         * done ends the exchange, and replies are ignored afterwards. ready is true only once a
         * request has been handed to the service and the call has returned. flushReadyCodes fails
         * only those codes.
         */
        protected volatile boolean done = false;
        protected volatile boolean ready = false;

        public RemoteCode (int cmd, IpcProtocol req, IpcCallback _callback) {
            // Default timeout is 150 s.
            this(cmd, req, _callback, 150*1000);
        }

        public RemoteCode (int cmd, IpcProtocol req, IpcCallback _callback, long _timeoutMs) {
            setCommand(cmd);
            setRequest(req);
            setCallback(_callback);
            setTimeoutMs(_timeoutMs);
            setDone(false);
        }

        public void setReady(boolean ready) {
            this.ready = ready;
        }

        /**
         * Posts the timeout first, then queues the binder call, so a request that waits long for a
         * bind can still time out. Resetting disconnectCount lets a new request turn automatic
         * rebinding back on after repeated disconnects.
         */
        public void invoke() {
            disconnectCount = 0;
            scheduleCode(this);
            postToInvoker(new RemoteTask() {
                public void execute() throws RemoteException {
                    // A code that already timed out or failed is never sent.
                    if(!isDone()) {
                        // getService() may block this invoker thread for a long time while it
                        // binds.
                        IWnsService serv = getService();
                        if(serv != null) {
                            IpcProtocol req = getRequest();
                            if(req != null) {
                                // Must set ready before remote call
                                // There maybe callback comes before the call function return if IPC delivers faster
                                setReady(false);
                                // The code passes itself as the IRemoteCallback, so the reply
                                // arrives in onRemoteCallback on a binder thread.
                                serv.invoke(command, req.toBundle(), RemoteCode.this);
                                setReady(true);
                            }
                        } else {
                            timeoutMonitor.getHandler().removeCallbacks(this, this);
                            // run() reports 528 and calls setDone(true), which also cancels the
                            // timeout and drops the code from pendingCodes.
                            RemoteCode.this.run();
                        }
                    }
                }
            });
        }

        final public IpcProtocol getRequest() {
            return request;
        }

        public long getTimeoutMs() {
            return timeoutMs;
        }

        public boolean isDone() {
            synchronized (this) {
                return done;
            }
        }

        public boolean isReady() {
            return ready;
        }

        /**
         * Clears request and callback only once done is set, so any later reply or timeout finds a
         * null callback and returns. Called from removeScheduledCode.
         */
        protected void release() {
            if(done) {
                request = null;
                callback = null;
            }
        }

        @Override
        public void onRemoteCallback(Bundle resp) throws RemoteException {
            try {
                synchronized (lock) {
                    if (callback == null || isDone()) {
                        return;
                    }

                    if (resp == null) {
                        resp = new Bundle();
                    }

                    setRequest(callback.onResponse(request, resp));
                }
            } catch(Exception e) {
                // Callback exceptions are logged here instead of propagating back over the binder
                // call.
                ClientLog.logException("Binder", "Remote Exception Protection : ", e);
            }
        }

        @Override
        public void run() {
            synchronized (lock) {
                if (callback == null || isDone()){
                    return;
                }

                if (request != null) {
                    callback.onError(request, 528);
                }
                setDone(true);
            }
        }

        final public void setRequest(IpcProtocol req) {
            request = req;
        }

        final public void setCallback(IpcCallback _callback) {
            callback = _callback;
        }

        final public void setCommand(int cmd) {
            command = cmd;
        }

        public void setTimeoutMs(long _timeoutMs) {
            timeoutMs = _timeoutMs;
        }

        /**
         * Skips work when the value is unchanged. Marking done removes the code from pendingCodes,
         * cancels its timeout and releases its references.
         */
        public void setDone(boolean _done) {
            if(done == _done)
                return;
            synchronized (this) {
                done = _done;
            }
            if(_done)
                removeScheduledCode(this);
        }
    }

    /**
     * A timeout of 0 or 1 ms posts no timeout at all, but the code is still tracked. With the
     * 150000 ms default, run() fires at the current uptime plus 150 s.
     */
    private void scheduleCode(RemoteCode code) {
        if(code.getTimeoutMs() > 1)
            timeoutMonitor.getHandler().postAtTime(code, code, SystemClock.uptimeMillis() + code.getTimeoutMs());
        synchronized (pendingCodes) {
            pendingCodes.add(code);
        }
    }

    /**
     * Reached from setDone(true), so done is already set and release() does clear the fields.
     */
    private void removeScheduledCode(RemoteCode code) {
        synchronized (pendingCodes) {
            timeoutMonitor.getHandler().removeCallbacks(code, code);
            pendingCodes.remove(code);
            code.release();
        }
    }

    /**
     * Collects ready codes under the lock and fails them outside it, so onError callbacks don't
     * run while the set is locked. Codes not yet sent stay pending and go out on the next
     * connection. Each timeout is cancelled before run() so it cannot fire again.
     */
    private void flushReadyCodes() {
        HashSet<RemoteCode> flushed = null;
        synchronized (pendingCodes) {
            flushed = new HashSet<RemoteCode>();
            for (Iterator<RemoteCode> it = pendingCodes.iterator(); it.hasNext();) {
                RemoteCode code = it.next();
                if(code.isReady()) {
                    flushed.add(code);
                    it.remove();
                }
            }
        }

        for (Iterator<RemoteCode> it = flushed.iterator(); it.hasNext();) {
            RemoteCode code = it.next();
            timeoutMonitor.getHandler().removeCallbacks(code, code);
            code.run();
        }
    }

    /**
     * Uses command 5 and allows 90 s beyond the transfer's own timeout. For example, a 60000 ms
     * transfer gets a 150000 ms timeout.
     */
    public void invokeCommand(final IpcProtocol.TransferArgs args, TransferCallback callback) {
        RemoteCode code = new RemoteCode(5, args, callback, args.getTimeout() + 90 * 1000);
        code.invoke();
    }

    /**
     * Queued on the invoker, so it runs after remote calls posted earlier and may wait for a bind.
     */
    public void setExtraParam(final String name, final String value) {
        postToInvoker(new ExtraParamsTask(this, name, value));
    }

    /*WNS Process Lifecycle Management*/

    private enum StopReason {
        /**
         * Each label is returned by toString() and printed in the start/stop log lines.
         */
        UserCall("用户调用"),
        Restart("断开后重连"),
        Disconnect("服务主动断开"),
        ClientError("发生错误断开"),
        RemoteDead("服务挂了"),
        SystemFatal("服务启动失败");

        private String reason;
        StopReason(String r) {
            reason = r;
        }

        @Override
        public String toString() {
            return reason;
        }
    }

    /**
     * Starts WnsMain explicitly by component so it keeps running independently of the binding.
     * Failures are only printed, and bindService goes on to bind anyway.
     */
    private void launchService() {
        try {
            Intent it = new Intent();
            ClientLog.debug("WnsClient", "Service Prepared Flag = " + it.getFlags());
            it.putExtra("onStartCommandReturn", serviceFlags);
            it.setComponent(new ComponentName(AppContextHolder.getPackageName(), "com.tencent.wns.service.WnsMain"));
            ComponentName cp = AppContextHolder.startService(it);
            ClientLog.debug("WnsClient", "Service Prepared as <" + cp + "> with flag = " + it.getFlags());
            ClientLog.info("WnsClient", "Service prepared by startService(), and componentName is " + cp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears connecting so the next bindService() really binds. Each step has its own try, so a
     * failed unbind still stops the service. service is cleared last.
     */
    private void stopAndUnbindService() {
        ClientLog.warn("WnsClient", "stopAndUnbindService now");
        connecting = false;

        try {
            AppContextHolder.unbindService(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Intent it = new Intent();
            it.setComponent(new ComponentName(AppContextHolder.getPackageName(), "com.tencent.wns.service.WnsMain"));
            AppContextHolder.stopService(it);
        } catch (Exception e) {
            e.printStackTrace();
        }
        service = null;
    }

    /**
     * Holds the host's monitor, so it cannot interleave with stopService or connection handling.
     * When a bind is already pending it returns true without binding. If two binds 100 ms apart
     * both fail, it stops the service. Then, 200 ms later on the main thread, it passes a null
     * binder to onServiceConnected. The connection handling fails on it and still wakes the
     * threads waiting in getService().
     */
    private boolean bindService(StopReason reason) {
        synchronized (this) {
            ClientLog.warn("WnsClient", "Service START for " + reason);
            if (connecting) {
                ClientLog.warn("WnsClient", "I'm Connecting now, Take it Easy, Man?");
                return true;
            }
            restartOnDisconnect = true;
            launchService();
            Intent it = new Intent();
            it.setComponent(new ComponentName(AppContextHolder.getPackageName(), "com.tencent.wns.service.WnsMain"));
            boolean bindOK = AppContextHolder.bindService(it, this, Context.BIND_AUTO_CREATE);
            if(!bindOK)
            {
                ClientLog.info("WnsClient","bindService() first time failed!!");
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                bindOK = AppContextHolder.bindService(it, this, Context.BIND_AUTO_CREATE);
                if(!bindOK)
                {
                    ClientLog.info("WnsClient","bindService() second time failed too!!");
                    stopService(StopReason.SystemFatal);
                    // 仅当Service未生效的情况调用。
                    Handler mainHandler = new Handler(AppContextHolder.getMainLooper());
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ClientLog.info("WnsClient","bindService() twice failed , then inform the client by called onServiceConnected()");
                            onServiceConnected(new ComponentName(AppContextHolder.getPackageName(), "com.tencent.wns.service.WnsMain"),null);
                        }
                    }, 200);
                    return false;
                }

            }

            ClientLog.info("WnsClient","bindService() success!!");
            // connecting is set only for an accepted bind. handleServiceConnected or
            // stopAndUnbindService clears it.
            if (bindOK) {
                connecting = true;
            }
            return bindOK;
        }
    }

    protected void onInterfaceAttached(IInterface iface) {}

    public enum StartResult {
        Success,
        SystemError,
        NativeDownloadFailed,
        NativeUnzipFailed,
        NativeLoadFailed;
    }

    public interface ResultCallback {
        void onResult(StartResult result);
    }

    /**
     * Delegates with a callback that only logs. The returned boolean still reflects the bind
     * attempt.
     */
    public boolean startService() throws ClientNotReady {
        return startServiceWithCallback(false, new ResultCallback() {
            @Override
            public void onResult(StartResult result) {
                WnsLog.debug("WnsClient", "THE startService(void) is NOT supported from Now");
            }
        });
    }

    /**
     * The callback is called on the caller's thread before returning. Success means the bind was
     * accepted or already pending, not that the service is connected.
     */
    public boolean startServiceWithCallback(boolean sync, final ResultCallback callback) {
        boolean ret = false;
        try {
            ret = bindService(StopReason.UserCall);
        } catch(Exception e) {
            ClientLog.error("WnsClient", "startService(Reason.Restart) exception  :" + e.getMessage());
            ret = false;
        }

        if(callback != null)
            callback.onResult(ret ? StartResult.Success : StartResult.SystemError);
        return ret;
    }

    /**
     * Synchronizes on the same monitor as bindService and connection handling.
     */
    private void stopService(StopReason reason) {
        synchronized (this) {
            try {
                ClientLog.warn("WnsClient", "Service STOP for " + reason);
                stopAndUnbindService();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*Service Instance & Client IPC Management*/

    public IWnsService getService() {
            // With no service bound, this retries binding on the calling thread, up to 100 rounds.
            // After an accepted bind it waits up to 20 s on bindLock, and after a refused one it
            // sleeps 1 s. The bind report below is sent after the loop whether binding succeeded
            // or not.
            if(service == null) {
                long currentWaitTime = bindWaitMin;   //单位 ms
                long totalWaitTime = currentWaitTime; //单位 ms，bindWaitMax是最大等待时间
                long startWaitTime = System.currentTimeMillis();
                boolean restarted = false;
                int idx = 0;
                bindWaitMin = PrefStore.getLong("BindWaitTimeMin" , 20000L) ;//20S
                bindWaitMax = PrefStore.getLong("BindWaitTimeMax" , 2*60*1000L);//2Minute

                while (service==null && idx++ < 100) {
                    try {
                        // Each round after an accepted bind spends 20 s of currentWaitTime. When
                        // the budget runs out, the loop gives up if totalWaitTime has reached
                        // bindWaitMax. Otherwise it unbinds and retries with a budget 20 s larger.
                        // With the defaults, the budgets run 20, 40 … 120 s, about 420 s in all if
                        // every wait times out.
                        if (restarted) {
                            currentWaitTime -= 20 * 1000;
                            if (currentWaitTime <= 0) {
                                if (totalWaitTime >= bindWaitMax && bindWaitMax>= bindWaitMin) {
                                    ClientLog.warn("WnsClient", "wns start service fail !! wait monitor to notify user");
                                    stopService(StopReason.SystemFatal);
                                    break;
                                } else {
                                    ClientLog.warn("WnsClient", "stop and unbind service ,wait time = " + totalWaitTime);
                                    stopAndUnbindService();
                                    totalWaitTime += 20 * 1000;
                                    currentWaitTime = totalWaitTime;
                                }
                            }
                        }

                        // restarted records whether this bindService call was accepted, which
                        // includes the case where a bind was already pending.
                        if(!(restarted =bindService(StopReason.Restart)))
                            SystemClock.sleep(1*1000);
                        else {
                            synchronized (bindLock) {
                                try {
                                    bindLock.wait(20 * 1000);
                                } catch (InterruptedException e1) {
                                }
                            }
                        }

                    } catch (Exception e) {
                        // An unexpected error pauses 5 s and still uses up one of the 100 rounds.
                        ClientLog.error("WnsClient", "startService(Reason.Restart) exception  :" + e.getMessage());
                        SystemClock.sleep(5*1000);
                    }
                }
                long finishWaitTime = System.currentTimeMillis();
                //检查是否绑定失败
                Map<Long, String> infoMap = fetchLoginedAccounts();
                // 10000 is the fallback when no accounts are available. With several accounts, the
                // loop keeps the last one in the map's iteration order.
                long uin = 10000;//获取不到uin
                if (infoMap != null) {
                    for(Map.Entry<Long, String> entry : infoMap.entrySet()) {
                        uin = entry.getKey();
                    }
                }

                PushRspBuilder info = PushRspSender.getInstance().createBuilder();
                info.put(4, uin);
                info.put(0,"wns.bind.fail");
                info.put(5, finishWaitTime - startWaitTime);

                // Type stays 0 when a service was obtained. Otherwise it is 603 if background is
                // known to be false, and 602 if background is true or unknown.
                int type = 0 ;
                if (null == this.service) {
                    if (background != null && background.booleanValue() == false) {
                        type = 603;
                    } else {
                        type = 602;
                    }
                }
                info.put(2, type);
                PushRspSender.getInstance().report(info);
                ClientLog.info("WnsClient","wns.bind.fail report to mm , errCode = " + type);
            }
        return service;
    }

    /**
     * Uses only the current binding, without getService()'s wait. Returns null when unbound or
     * when the call fails.
     */
    public String getSvrAddress() {
        try {
            IWnsService serv = service;
            if(serv != null)
                return serv.getSvrAddress();
        } catch (RemoteException e) {}
        return null;
    }

    /**
     * Same pattern as getSvrAddress, returning 0 when unbound or on failure.
     */
    public long getWid() {
        try {
            IWnsService serv = service;
            if(serv != null)
                return serv.getWid();
        } catch (RemoteException e) {}
        return 0;
    }

    /**
     * Moved to the worker thread because handling makes binder calls and may wait on the host's
     * monitor. bindService also calls this directly with a null binder.
     */
    @Override
    public void onServiceConnected(final ComponentName compName, final IBinder binder) {
        worker.getHandler().post(new Runnable() {
            @Override
            public void run() {
                handleServiceConnected(compName, binder);
            }
        });
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        worker.getHandler().post(new Runnable() {
            @Override
            public void run() {
                handleServiceDisconnected(name);
            }
        });
    }

    /**
     * service is published only after ping and setClientInfo have returned, and bindLock is
     * notified after every outcome.
     */
    private void handleServiceConnected(ComponentName name, IBinder binder) {
        synchronized (this) {
            try {
                ClientLog.error("WnsClient", "onServiceConnected, service=" + binder);
                if(connecting)
                    connecting = false;

                IWnsService s = IWnsService.Stub.asInterface(binder);
                if(!s.ping())
                {
                    ClientLog.warn("WnsClient", "ping failed");
                    stopService(StopReason.ClientError);
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putParcelable("ipc.client.info", getClient());
                bundle.putParcelable("ipc.client.notifier", notifier.getMessenger());
                // The notifier's Messenger lets the service send Messages that end up in
                // eventCallback.
                clientInfoResult = s.setClientInfo(bundle);
                service = s;

                onInterfaceAttached(service);

                if(clientInfoResult == Integer.MIN_VALUE) {
                    stopService(StopReason.ClientError);
                    return;
                } else {
                    if(debugServer != null) {
                        ClientLog.info("WnsClient", "Set Debug Server => " + debugServer);
                        // This call is made directly on this thread, while the background value
                        // below is queued on the invoker.
                        service.setExtraParams("wns.debug.ip", debugServer);
                    }

                    if(background != null) {
                        ClientLog.info("WnsClient", "Set background => " + background);
                        // The queued ExtraParamsTask picks up the service just published through
                        // getService().
                        setExtraParam("idle.timespan", String.valueOf(background));
                    }
                }
            } catch (Exception e) {
                // Any failure here, including the null binder passed after failed binds, stops and
                // unbinds the service.
                stopService(StopReason.ClientError);
            }

            if (service != null) {
                ClientLog.error("WnsClient", "onServiceConnected got a binder");
            }
            // Waiters in getService() recheck service in their loop, so a failed connection simply
            // starts their next round.
            synchronized(bindLock) {
                bindLock.notifyAll();
            }
        }
    }

    /**
     * Clears the binding at once. If rebinding is enabled, a task is posted to the front of the
     * timeout thread's queue. It fails the codes already sent to the lost service, pauses 500 ms,
     * then rebinds unless disconnectCount has reached 3.
     */
    private void handleServiceDisconnected(ComponentName name) {
        synchronized (this) {
            disconnectCount++;
            stopService(StopReason.Disconnect);

            if(restartOnDisconnect) {
                timeoutMonitor.getHandler().postAtFrontOfQueue(new Runnable() {
                    @Override
                    public void run() {
                        flushReadyCodes();
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                        }
                        if (disconnectCount < 3) {
                            try {
                                bindService(StopReason.Restart);
                            } catch (Exception e) {
                                ClientLog.error("WnsClient", "startService(Reason.Restart) exception  :" + e.getMessage());
                            }
                        }
                    }
                });
            }
        }
    }

    public boolean isConnected() {
        return service != null;
    }

    /*Session Holding & Inquiry & Operations*/

    public Client getClient() {
        return client;
    }

    /**
     * Uses the current binding only. Returns null when unbound or on RemoteException. A
     * ClassCastException from the returned map is logged.
     */
    public Map<Long, String> fetchLoginedAccounts() {
        Map<Long, String> out = null;
        IWnsService serv = service;
        if(serv != null) {
            try {
                out = serv.getLoginedAccounts();
            } catch (RemoteException e) {
            } catch (ClassCastException e) {
                ClientLog.logException("WnsClient", "Cannot use the Map", e);
            }
        }
        return out;
    }

    /*Push Report Management*/

    public void reportPush(ArrayList<PushReportItem> reportList) {

        // A null or empty list sends nothing.
        if (reportList == null || reportList.isEmpty()) {
            return;
        }

        // Copies each item field by field into the JCE element type, wrapped in a single
        // WnsPushReportReq.
        ArrayList<PushReportElement> eleList = new ArrayList<PushReportElement>();
        for (PushReportItem ele : reportList) {

            PushReportElement serverEle = new PushReportElement();
            serverEle.iReportType = ele.reportType;
            serverEle.strPushID = ele.pushId;
            serverEle.iSendTime = ele.sendTime;
            serverEle.iClientTime = ele.clientTime;
            serverEle.strTag = ele.tag;
            serverEle.iPlatform = ele.platform;
            serverEle.iBlockedReason = ele.blockedReason;

            eleList.add(serverEle);
        }

        WnsPushReportReq wnsPushReportReq = new WnsPushReportReq();
        wnsPushReportReq.setVctReport(eleList);
        byte[] buffer;
        buffer = JceUtil.encode(wnsPushReportReq);
        // Nothing is sent when encoding yields no bytes.
        if (buffer == null || buffer.length == 0) {
            return;
        }

        // Like the getters, this uses the current binding and drops the report when unbound
        // instead of waiting in getService().
        IWnsService serv = service;
        if (serv == null)
            return;

        try {
            serv.reportPush(buffer);
        } catch (RemoteException e) {
            ClientLog.logException("WnsClient", "getthirdexpirein", e);
        }
    }
}
