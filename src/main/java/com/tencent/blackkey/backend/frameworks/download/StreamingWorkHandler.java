package com.tencent.blackkey.backend.frameworks.download;

import android.os.Bundle;

import com.tencent.blackkey.backend.frameworks.download.exception.DownloadException;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.functions.Function;

/**
 * Error step of a task's transfer: when several errors were gathered, the task ends with the
 * download error among them (so its codes are kept); any other error goes on as it is.
 */
final class StreamingWorkHandler implements Function<Throwable, SingleSource<Bundle>> {
    static final StreamingWorkHandler INSTANCE = new StreamingWorkHandler();

    private StreamingWorkHandler() {
    }

    @Override
    public SingleSource<Bundle> apply(Throwable throwable) {
        if (throwable instanceof CompositeException) {
            for (Throwable t : ((CompositeException) throwable).getExceptions()) {
                if (t instanceof DownloadException) {
                    return Single.error(t);
                }
            }
        }
        return Single.error(throwable);
    }
}
