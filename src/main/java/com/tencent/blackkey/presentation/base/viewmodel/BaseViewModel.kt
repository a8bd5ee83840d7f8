package com.tencent.blackkey.presentation.base.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.tencent.blackkey.common.frameworks.runtime.FrameworkRuntime
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * A view model of the app: it reaches the runtime of its application, and the subscriptions it
 * hands to autoDispose end when it is cleared.
 */
abstract class BaseViewModel(application: Application) : AndroidViewModel(application) {
    private val disposables = CompositeDisposable()

    protected val context: RuntimeContext
        get() = FrameworkRuntime.from(getApplication<Application>())

    protected fun autoDispose(disposable: Disposable) {
        disposables.add(disposable)
    }

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }
}
