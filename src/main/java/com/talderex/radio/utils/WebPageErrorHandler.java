/*
 * Counts web page load errors and reports needBanXiami once the count reaches BAN_COUNT; callers
 * can reset the count or set it directly.
 */
package com.talderex.radio.utils;

public class WebPageErrorHandler {
    private String TAG = getClass().getName();
    /**
     * With a value of 2, the second recorded error makes needBanXiami return true.
     */
    public  static final int BAN_COUNT = 2;
    private  int errorCount = 0;

    public void recordErrorHappened() {
        errorCount++;
        LogUtils.d(TAG, "recordErrorHappened()->errorCount:" + errorCount);
    }

    public boolean needBanXiami() {
        return errorCount >= BAN_COUNT;
    }

    public void resetErrorCount() {
        errorCount = 0;
    }

    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    public int getErrorCount() {
        return errorCount;
    }
}
