package com.tencent.qqmusic.module.common.freeflow;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The kind of request asking whether it goes through the free-flow proxy: one bit each, matched
 * against the bits of the free-flow server switch.
 */
@IntDef(flag = true, value = {1, 2, 4})
@Retention(RetentionPolicy.SOURCE)
public @interface FreeFlowProxyReqType {
}
