package com.tencent.blackkey.core.model.bindable

/**
 * An item a layout binds: the layout observes the object [getData] returns.
 */
interface BindableItem<T> {
    fun getData(): T
}
