/*
 * Optionally ends the service process after it has run longer than a set span while in
 * power-saving mode. setEnabled starts a clock that fires every 30 s. On each tick, if
 * isSuicideTime is true, event 4 with the process id is sent to the client. The process calls
 * System.exit(0) only if that send fails and the suicide handler does not veto. rescueClient
 * separately broadcasts a reborn signal after a delay on a daemon thread.
 */
package com.tencent.wns.service;

import android.os.RemoteException;

import com.tencent.base.os.clock.Clock;
import com.tencent.base.os.clock.ClockHandle;
import com.tencent.base.os.clock.ClockListener;
import com.tencent.wns.ipc.IRemoteCallback;
import com.tencent.wns.ipc.IpcProtocol;

import external.framework.wns.log.WnsLog;

public class WnsSuicide {
    /**
     * Disabled by default. The default span is 12 × 3600 × 1000 = 43,200,000 ms, which is 12
     * hours.
     */
    private static boolean SUICIDE_ENABLED = false;
    private static long SUICIDE_TIMESPAN = 12 * 3600 * 1000;
    private static final long INTERVAL_CHECK_SUICIDE = 30 * 1000;
    private static IRemoteCallback SUICIDE_HANDLER = null;
    private static boolean SUICIDE_CUR_VETO = false;

    private static ClockHandle SUICIDE_CLOCK = null;

    private static ClockListener SUICIDE_CLOCK_LISTENER = new ClockListener() {
        @Override
        public boolean onClockArrived(Clock clock) {
            
            if (isSuicideTime()) {
                // A successful event send keeps the process alive, and the handler is not asked in
                // that case.
                if (!WnsNotify.sendEvent(4, android.os.Process.myPid()) && !isVetoCurSuicide()) {

                    System.exit(0);
                }
            }

            return true;
        }
    };
    
    /**
     * Both conditions must hold: uptime beyond SUICIDE_TIMESPAN and power-saving state.
     */
    public static boolean isSuicideTime() {
        if (!SUICIDE_ENABLED) {
            return false;
        }

        // timespan in background
        if (WnsGlobal.startupTimespan() > SUICIDE_TIMESPAN 
                && WnsGlobal.isPowerSave()) {
            return true;
        }

        return false;
    }
    /**
     * The flag is reset, then a veto query with code 0 is sent to the handler. Only a
     * vetoCurSuicide call made before the handler call returns makes this return true. With no
     * handler, or on RemoteException, there is no veto.
     */
    private static boolean isVetoCurSuicide() {
        SUICIDE_CUR_VETO = false;

        if (SUICIDE_HANDLER != null) {

            try {
                IpcProtocol.VetoResultBuilder builder = new IpcProtocol.VetoResultBuilder();
                builder.setVetoCode(0);
                SUICIDE_HANDLER.onRemoteCallback(builder.toBundle());
            }

            catch (RemoteException e) {
            }
        }

        return SUICIDE_CUR_VETO;
    }
    
    public static void rescueClient(final long delay) {
        // A delay of 0 or less falls back to 10,000 ms.
        long timeout = delay > 0 ? delay : 10 * 1000;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                WnsLog.error("WnsBinder", "Client will be Restored in " + delay + " ms"); // 进程服务重生计划
                try {
                    Thread.sleep(timeout);
                }
                catch (InterruptedException exc) {
                }
                WnsNotify.sendReborn();
            }
        }, "Wns.Client.Rescuer");
        // Daemonize
        thread.setDaemon(true);
        // Start thread
        thread.start();
    }
    
    /**
     * Any previous clock is cancelled first, so repeated calls never leave two clocks running.
     * Disabling cancels the clock without scheduling a new one.
     */
    public static final void setEnabled(boolean enabled) {
        SUICIDE_ENABLED = enabled;
        if (SUICIDE_CLOCK != null) {
            ClockHandle.cancel(SUICIDE_CLOCK);
        }

        if (enabled) {
            SUICIDE_CLOCK = ClockHandle.schedule(INTERVAL_CHECK_SUICIDE, INTERVAL_CHECK_SUICIDE, SUICIDE_CLOCK_LISTENER);
            WnsLog.debug("WnsBinder", "Suicide Clock Enabled :) ");
        }
    }

    public static void setSuicideHandler(IRemoteCallback handler) {
        SUICIDE_HANDLER = handler;
    }

    /**
     * In milliseconds, compared against WnsGlobal.startupTimespan().
     */
    public static final void setTimespan(long timespan) {
        SUICIDE_TIMESPAN = timespan;
    }
    
    public static void vetoCurSuicide() {
        SUICIDE_CUR_VETO = true;
    }
}

// end-of-file
