/*
 * Uploads the extra log files for one crash key through the use-case handler, and logs when the
 * upload starts, succeeds or fails.
 */
package com.tencent.blackkey.backend.crash

import com.tencent.blackkey.backend.adapters.modular.DoubanFMContext
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.common.frameworks.usecase.UseCaseHandler
import com.tencent.blackkey.component.logger.L
import com.tencent.blackkey.feature.log.upload.usecase.UploadLogUseCase
import io.reactivex.functions.Consumer

/**
 * MOOCrashManager builds this with the key of the crash it finds at startup and runs it on the io
 * scheduler after a 15-second delay.
 */
internal class LogUploadTask(private val crashKey: String) : Runnable {

    override fun run() {
        L.info(MOOCrashManager.TAG, "[onCreate] start log uploading. crash: $crashKey")
        // The request holds the context, the extra log file directory and a name ending in the
        // crash key, which lets each upload be matched to its crash.
        BaseContext.get()
                .getManager(UseCaseHandler::class.java)
                .execute(
                        UploadLogUseCase(),
                        UploadLogUseCase.Request(
                                DoubanFMContext.get(),
                                DoubanFMContext.get().env.extraLogFileDir,
                                "ExampleCrashReport$crashKey",
                                1
                        )
                )
                .subscribe(Consumer {
                    // Each log line includes the crash key, so the outcome can be traced back to
                    // the crash that triggered it.
                    L.info(MOOCrashManager.TAG, "[onCreate] finish log uploading. crash: $crashKey")
                }, Consumer<Throwable> {
                    L.error(MOOCrashManager.TAG, "[onCreate] log uploading fail. crash: $crashKey", it)
                })
    }
}
