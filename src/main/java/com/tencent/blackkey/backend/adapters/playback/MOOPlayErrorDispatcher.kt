/*
 * Turns playback failures into user feedback. handleError unwraps the root cause. A cellular
 * restriction opens a prompt through CellularRestrictHandler, and the user's answer becomes a
 * restriction policy run by CellularRestrictUseCase. Other errors may show a toast built by
 * getMessage and are then re-emitted as a Flowable error. The RuntimeContext stored by onCreate
 * supplies the top activity, the handler and the use case runner, so it must be set before the
 * cellular path is subscribed.
 */
package com.tencent.blackkey.backend.adapters.playback

import com.tencent.blackkey.apn.restrict.RestrictType
import com.tencent.blackkey.apn.restrict.error.CellularRestrictedException
import com.tencent.blackkey.backend.frameworks.media.error.MediaErrorException
import com.tencent.blackkey.backend.frameworks.network.NetworkCodes
import com.tencent.blackkey.backend.frameworks.network.NetworkError
import dordara.wave.PlaybackException
import com.tencent.blackkey.backend.frameworks.streaming.audio.error.SongUrlException
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.common.frameworks.usecase.UseCaseHandler
import com.tencent.blackkey.common.utils.ThrowableUtils
import com.tencent.blackkey.exception.ExceptionMessages
import com.tencent.blackkey.frontend.frameworks.media.CellularRestrictHandler
import com.tencent.blackkey.frontend.frameworks.media.IPlayErrorDispatcher
import com.tencent.blackkey.frontend.widget.Toaster
import com.tencent.blackkey.media.player.error.MediaNetworkException
import com.tencent.blackkey.usecase.network.restrict.CellularRestrictUseCase

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe

import dordara.paradox.data.entity.PlayMediaInfo

class MOOPlayErrorDispatcher : IPlayErrorDispatcher {
    /**
     * Set in onCreate and read only when the cellular Flowable is subscribed; subscribing before
     * onCreate throws an uninitialized property error.
     */
    private lateinit var context: RuntimeContext

    override fun handleError(error: Throwable, info: PlayMediaInfo?): Flowable<Any> {
        // Matching on the root cause lets a restriction or media error wrapped in other exceptions
        // still reach the right branch.
        val rootCause = ThrowableUtils.rootCause(error)
        if (rootCause is CellularRestrictedException) {
            // Let the user decide on the cellular restriction, then apply the chosen policy
            return Flowable.create<Boolean>(FlowableOnSubscribe { emitter ->
                val activity = context.topActivityOwner.activity
                // The handler receives the emitter and the user's Boolean answer comes through it;
                // LATEST keeps only the newest answer if several arrive before downstream consumes
                // them.
                context.getConfig(CellularRestrictHandler::class.java)
                        .handle(activity, error, emitter)
            }, BackpressureStrategy.LATEST)
                    .flatMap { answer ->
                        val period = when (answer) {
                            true -> CellularRestrictUseCase.RestrictPolicy.Period.Temporary
                            false -> CellularRestrictUseCase.RestrictPolicy.Period.Eternal
                        }
                        context.getManager(UseCaseHandler::class.java)
                                .execute(CellularRestrictUseCase(), when (period) {
                                    CellularRestrictUseCase.RestrictPolicy.Period.Temporary -> CellularRestrictUseCase.RestrictPolicy.TemporaryRestrict(RestrictType.MediaPlay, period)
                                    CellularRestrictUseCase.RestrictPolicy.Period.Eternal -> CellularRestrictUseCase.RestrictPolicy.PermanentRestrict(RestrictType.MediaPlay, false)
                                })
                                .toFlowable<Any>()
                    }
        } else if (rootCause !is MediaErrorException || rootCause.isVisibleToUser) {
            getMessage(rootCause).let {
                // An empty message shows no toast.
                if (it.isNotEmpty()) {
                    Toaster.show(it)
                }
            }
        }
        // Both the toast and the silent paths pass on the original error, not its root cause, so
        // callers still see the whole chain.
        return Flowable.error(error)
    }

    override fun onCreate(context: RuntimeContext) {
        this.context = context
    }

    /**
     * Text is chosen by exception type and mostly ends with its codes in parentheses. For
     * SongUrlException, codes 104003 and 26 get fixed texts, and any other code is split by
     * NetworkCodes.isNetworkError.
     */
    private fun getMessage(throwable: Throwable): String {
        return when (throwable) {
            is NetworkError -> {
                "未连接网络，请检查网络连接后重试播放"
            }
            is MediaNetworkException -> {
                "网络异常，请检查网络连接后重试播放 (${throwable.errorType}:${throwable.errorCode})"
            }
            is SongUrlException -> {
                "${when (throwable.errorCode) {
                    104003 -> {
                        "没有播放权限"
                    }
                    26 -> {
                        "请求播放链接超时，请重试"
                    }
                    else -> {
                        if (NetworkCodes.isNetworkError(throwable.errorCode)) {
                            "网络环境异常"
                        } else {
                            "请求播放链接失败"
                        }
                    }
                }} (${throwable.errorCode})"
            }
            is PlaybackException -> {
                // Error code 66 gets a dedicated message without codes; every other playback error
                // lists type, code and extra code.
                if (throwable.errorCode == 66) {
                    "播放错误：系统资源紧张，可重启手机后重试播放"
                } else {
                    "播放错误 (${throwable.errorType}:${throwable.errorCode}:${throwable.extraCode})"
                }
            }
            else -> {
                // Falls back from ExceptionMessages to the exception's own localized message, then
                // to a fixed text, so the result is never null.
                ExceptionMessages.describe(throwable, BaseContext.get().rootContext) ?: throwable.localizedMessage ?: "未知错误"
            }
        }
    }

    /**
     * Nothing is released here; the stored context stays referenced.
     */
    override fun onDestroy(context: RuntimeContext) {
    }
}
