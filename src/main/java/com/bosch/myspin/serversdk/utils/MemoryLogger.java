/*
 * Logs Java and native heap figures at debug level once a second, from construction until destroy
 * is called. A Timer thread runs the task. Each run reads the Java heap from Runtime and the
 * native heap from Debug, fills a MemoryInfo and logs one line under the ScreenCapturing
 * component.
 */
package com.bosch.myspin.serversdk.utils;

import android.os.Debug;

import java.util.Timer;
import java.util.TimerTask;

public class MemoryLogger {
    private Timer logTimer = new Timer("MemoryLogTimer");
    private TimerTask logTask;
    public MemoryLogger(){
        logTask = new TimerTask() {
            @Override
            public final void run() {
                MemoryInfo mi = new MemoryInfo();
                Runtime rt = Runtime.getRuntime();
                mi.maxHeap = rt.maxMemory();
                mi.heapTotal = rt.totalMemory();
                // Used heap is total minus free, so 64 MB total with 16 MB free gives 48 MB.
                mi.heapUsed = rt.totalMemory() - rt.freeMemory();
                mi.nativeHeapSize = Debug.getNativeHeapSize();
                mi.nativeHeapAllocated = Debug.getNativeHeapAllocatedSize();
                mi.totalHeap = mi.heapTotal + mi.nativeHeapSize;
                mi.totalAlloc = mi.heapUsed + mi.nativeHeapAllocated;
                String message = "MemInfo(Heap: " + mi.heapTotal
                        + ", Alloc: " + mi.heapUsed
                        + ",NativeHeap: " + mi.nativeHeapSize
                        + ",NativeAlloc: " + mi.nativeHeapAllocated
                        + ", TotalHeap: " + mi.totalHeap
                        + ", TotalAlloc: " + mi.totalAlloc
                        + ", MaxHeap: " + mi.maxHeap + ")";
                Logger.logDebug(Logger.LogComponent.ScreenCapturing, "MemoryLogger/" + message);
            }
        };
        // Runs at once with no delay, then every 1000 ms at a fixed delay.
        logTimer.schedule(logTask, 0, 1000);
    }

    public void destroy(){
        // A cancelled Timer cannot schedule again, so logging can only restart with a new
        // MemoryLogger.
        logTask.cancel();
        logTimer.cancel();
    }

    final class MemoryInfo {
        long maxHeap = -1;
        long heapTotal = -1;
        long heapUsed = -1;
        long nativeHeapSize = -1;
        long nativeHeapAllocated = -1;
        long totalHeap = -1;
        long totalAlloc = -1;
    }
}
