/*
 * Native ad loader that never supplies ads: the constructors keep only the listener, the setters
 * ignore their values, and loadData logs the requested count and then reports a no-ad error with
 * code -1 through that listener.
 */
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.GDTLogger;

/**
 * 混合模式广告（模拟实现，不会返回任何广告）。
 */
public class NativeUnifiedAD {

    NativeADUnifiedListener listener;

    /**
     * Context and position id are ignored; a null listener is accepted and makes loadData only
     * log.
     */
    public NativeUnifiedAD(Context context, String posId, NativeADUnifiedListener listener){
        this.listener = listener;
    }
    
    @Deprecated
    public NativeUnifiedAD(Context context, String appId, String posId, NativeADUnifiedListener listener) {
        this.listener = listener;
    }

    public void setVideoPlayPolicy(int videoPlayPolicy) {
        /*
         * no op
         */
    }

    public void setMaxVideoDuration(int maxVideoDuration) {
        /*
         * no op
         */
    }

    public void setVideoADContainerRender(int videoAdContainerRender) {
        /*
         * no op
         */
    }

    /**
     * 模拟拉取广告：始终通过监听器回调无广告。
     * 
     * @param count 请求的广告数量
     */
    public void loadData(int count) {
        GDTLogger.i("loadData count=" + count);
        if (listener != null) {
            // The count is never checked, so zero or negative requests get the same error.
            AdError error = new AdError(-1, "ad mock");
            listener.onNoAD(error);
        }
    }

}
