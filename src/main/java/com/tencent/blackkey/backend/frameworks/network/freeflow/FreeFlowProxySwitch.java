package com.tencent.blackkey.backend.frameworks.network.freeflow;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 控制是否走代理的开关。
 */
@Retention(RetentionPolicy.SOURCE)
public @interface FreeFlowProxySwitch {
    /**
     * 不走代理
     */
    int noProxy = 0;
    /**
     * 正向代理
     */
    int forward = 1;
    /**
     * 反向代理
     */
    int reverse = 2;
    /**
     * 联通代理
     */
    int unicom = 4;
    /**
     * 其他
     */
    int other = 8;
}
