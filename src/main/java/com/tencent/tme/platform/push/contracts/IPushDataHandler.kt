/*
 * Contract for a handler that takes batches of PushData. Each handler declares an integer
 * acceptType and reports completion of both operations through a Completable.
 */
package com.tencent.tme.platform.push.contracts

import android.content.Context
import io.reactivex.Completable

interface IPushDataHandler {
    val acceptType: Int

    // 处理 push 数据
    fun handle(context: Context, dataList: List<PushData>): Completable

    fun clear(pid: String): Completable
}
