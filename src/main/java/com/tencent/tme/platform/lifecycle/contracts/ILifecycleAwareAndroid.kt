/*
 * Lifecycle listener that also receives a creation callback with a Context.
 */
package com.tencent.tme.platform.lifecycle.contracts

import android.content.Context

interface ILifecycleAwareAndroid : ILifecycleAware {

    fun onCreate(context: Context)

}
