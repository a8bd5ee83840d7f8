/*
 * Base activity that gates its content on the required permissions. onCreate is final: it asks
 * AppContainer to ensure the permissions and, only after success, reports the main interface as
 * created and calls doOnCreate, which subclasses override instead.
 */
package com.tencent.tme.platform.container.contracts

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.android.schedulers.AndroidSchedulers

open class ContainerActivity : AppCompatActivity() {
    /**
     * 只进行权限申请
     *
     * 其余的生命周期交给子类处理
     */
    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The result is observed on the main thread and disposed at ON_DESTROY. A permission
        // failure is rethrown from the error callback.
        AppContainer.instance
                .ensureRequiredPermissions(this)
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable<Any>(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe({
                    AppContainer.instance.onMainInterfaceCreated(this@ContainerActivity)
                    doOnCreate(savedInstanceState)
                }, { throw it })
    }

    open fun doOnCreate(savedInstanceState: Bundle?) {

    }
}
