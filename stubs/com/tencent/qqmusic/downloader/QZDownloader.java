/*
 * Stand-in for the downloader SDK's engine (QZDownloader): downloads over HTTP(S) with
 * HttpURLConnection on a small pool, highest priority first. The request's params are sent as
 * headers; a "Range" request answered with 206 is appended to the file, any other answer rewrites
 * it. A streaming request, and one that resumes a file (a "Range" request), is written in place;
 * any other is written to "<path>.tmp" and moved to its path once complete. Requests go to whatever host their URL names (the local stand-in servers in runs and tests).
 */
package com.tencent.qqmusic.downloader;

import android.content.Context;
import android.os.Bundle;

import com.tencent.qqmusic.download.DownloadCallback;
import com.tencent.qqmusic.downloader.core.base.contracts.DownloadLogger;
import com.tencent.qqmusic.downloader.core.base.contracts.DownloaderConfig;
import com.tencent.qqmusic.downloader.core.base.contracts.FreeFlowHandler;
import com.tencent.qqmusic.module.common.connect.RequestMsg;
import com.tencent.qqmusic.module.common.http.HttpRequest;
import com.tencent.qqmusic.qzdownloader.downloader.DownloadReport;
import com.tencent.qqmusic.qzdownloader.downloader.DownloadResult;
import com.tencent.qqmusic.qzdownloader.downloader.Downloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class QZDownloader implements com.tencent.qqmusic.download.Downloader, Downloader {
    private static final String TAG = "QZDownloader";

    private DownloaderConfig config;
    private DownloadLogger logger;
    private FreeFlowHandler freeFlowHandler;

    private final AtomicInteger nextId = new AtomicInteger(1);
    private final Map<Integer, Job> jobs = new ConcurrentHashMap<>();
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 3, 30L, TimeUnit.SECONDS,
            new PriorityBlockingQueue<Runnable>());

    public QZDownloader(Context context) {
        executor.allowCoreThreadTimeOut(true);
    }

    public void setConfig(DownloaderConfig config) {
        this.config = config;
    }

    public void setLogger(DownloadLogger logger) {
        this.logger = logger;
    }

    public void setFreeFlowHandler(FreeFlowHandler handler) {
        this.freeFlowHandler = handler;
    }

    /** Where the callbacks of one request go. */
    private interface Sink {
        void progress(Job job, long downloaded, long total);

        void succeeded(Job job, DownloadResult result);

        void failed(Job job, DownloadResult result);

        void cancelled(Job job);
    }

    private final class Job implements Runnable, Comparable<Job> {
        final int id = nextId.getAndIncrement();
        final RequestMsg msg;
        final int priority;
        final String path;
        final Sink sink;
        volatile boolean cancelled;
        volatile boolean deleteFile;

        Job(RequestMsg msg, int priority, String path, Sink sink) {
            this.msg = msg;
            this.priority = priority;
            this.path = path;
            this.sink = sink;
        }

        @Override
        public int compareTo(Job o) {
            return priority != o.priority ? Integer.compare(o.priority, priority) : Integer.compare(id, o.id);
        }

        Bundle bundle() {
            Bundle b = new Bundle();
            b.putInt("index", id);
            b.putString("url", msg.action);
            b.putString("path", path);
            return b;
        }

        @Override
        public void run() {
            long start = System.currentTimeMillis();
            DownloadReport report = new DownloadReport();
            report.url = msg.action;
            DownloadResult result = new DownloadResult(path, report);
            HttpURLConnection conn = null;
            // set while the file is being made, written or moved
            boolean fileStage = false;
            try {
                HttpRequest request = new HttpRequest(msg.action);
                if (msg.getParams() != null) {
                    for (Map.Entry<String, String> e : msg.getParams().entrySet()) {
                        request.addHeader(e.getKey(), e.getValue());
                    }
                }
                if (config != null && !request.getHeaders().containsKey("User-Agent")) {
                    request.addHeader("User-Agent", config.getUserAgent());
                }
                if (freeFlowHandler != null && freeFlowHandler.isFreeFlowEnabled() && freeFlowHandler.isFreeFlowActive()) {
                    freeFlowHandler.handleRequest(request);
                }
                if (cancelled) {
                    finishCancelled();
                    return;
                }
                conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                for (Map.Entry<String, String> e : request.getHeaders().entrySet()) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
                int code = conn.getResponseCode();
                report.httpCode = code;
                result.getStatus().httpCode = code;
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    result.getStatus().failReason = DownloadResult.FAIL_HTTP;
                    finish(result, start, false);
                    return;
                }
                boolean append = code == HttpURLConnection.HTTP_PARTIAL;
                File target = new File(path);
                boolean inPlace = msg.isStreaming || msg.resumable || request.getHeaders().containsKey("Range");
                File file = inPlace ? target : new File(path + ".tmp");
                fileStage = true;
                File parent = file.getParentFile();
                if (parent != null && !parent.exists() && !parent.mkdirs()) {
                    throw new IOException("cannot create " + parent);
                }
                long offset = append ? file.length() : 0L;
                long length = conn.getContentLengthLong();
                long total = length < 0 ? -1L : offset + length;
                long downloaded = offset;
                byte[] buffer = new byte[16 * 1024];
                try (OutputStream out = new FileOutputStream(file, append); InputStream in = conn.getInputStream()) {
                    int n;
                    while (true) {
                        fileStage = false;
                        n = in.read(buffer);
                        if (n == -1 || cancelled) {
                            break;
                        }
                        fileStage = true;
                        out.write(buffer, 0, n);
                        downloaded += n;
                        sink.progress(this, downloaded, total);
                    }
                }
                report.downloadedSize = downloaded;
                if (cancelled) {
                    finishCancelled();
                    return;
                }
                fileStage = true;
                if (file != target && !file.renameTo(target)) {
                    throw new IOException("cannot move " + file + " to " + target);
                }
                finish(result, start, true);
            } catch (IOException e) {
                log(e);
                if (cancelled) {
                    finishCancelled();
                    return;
                }
                result.getStatus().failReason = fileStage ? DownloadResult.FAIL_FILE : DownloadResult.FAIL_NETWORK;
                finish(result, start, false);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        private void finish(DownloadResult result, long start, boolean ok) {
            jobs.remove(id);
            result.getReport().costTime = System.currentTimeMillis() - start;
            if (ok) {
                sink.succeeded(this, result);
            } else {
                sink.failed(this, result);
            }
        }

        private void finishCancelled() {
            jobs.remove(id);
            if (deleteFile) {
                new File(path).delete();
                new File(path + ".tmp").delete();
            }
            sink.cancelled(this);
        }
    }

    private void log(IOException e) {
        if (logger != null) {
            logger.e(TAG, "download failed", e);
        }
    }

    private int start(RequestMsg msg, int priority, String path, Sink sink) {
        if (msg == null || msg.action == null || path == null || executor.isShutdown()) {
            return -1;
        }
        Job job = new Job(msg, priority, path, sink);
        jobs.put(job.id, job);
        if (logger != null) {
            logger.i(TAG, "download " + job.id + ": " + msg.action + " -> " + path);
        }
        executor.execute(job);
        return job.id;
    }

    @Override
    public int download(RequestMsg msg, int priority, String path, final DownloadCallback callback) {
        return start(msg, priority, path, new Sink() {
            @Override
            public void progress(Job job, long downloaded, long total) {
                callback.onProgress(job.bundle(), downloaded, total);
            }

            @Override
            public void succeeded(Job job, DownloadResult result) {
                callback.onSuccess(0, result.getStatus().httpCode, 0, job.bundle());
            }

            @Override
            public void failed(Job job, DownloadResult result) {
                callback.onFailure(result.getStatus().failReason, result.getStatus().httpCode, 0, job.bundle());
            }

            @Override
            public void cancelled(Job job) {
                callback.onFailure(DownloadCallback.STATE_CANCELLED, 0, 0, job.bundle());
            }
        });
    }

    @Override
    public int enqueue(RequestMsg msg, int priority, String path, DownloadCallback callback) {
        return download(msg, priority, path, callback);
    }

    @Override
    public int download(String url, String path, DownloadListener listener) {
        return download(new RequestMsg(url), 2, path, listener);
    }

    @Override
    public int download(RequestMsg msg, int priority, String path, final DownloadListener listener) {
        return start(msg, priority, path, new Sink() {
            @Override
            public void progress(Job job, long downloaded, long total) {
                listener.onDownloadProgress(job.msg.action, total, downloaded, 0L);
            }

            @Override
            public void succeeded(Job job, DownloadResult result) {
                listener.onDownloadSucceed(job.msg.action, result);
            }

            @Override
            public void failed(Job job, DownloadResult result) {
                listener.onDownloadFailed(job.msg.action, result);
            }

            @Override
            public void cancelled(Job job) {
                listener.onDownloadCanceled(job.msg.action);
            }
        });
    }

    @Override
    public void cancel(int taskId) {
        Job job = jobs.get(taskId);
        if (job != null) {
            job.cancelled = true;
            // A job still waiting for a thread never starts.
            if (executor.remove(job)) {
                job.finishCancelled();
            }
        }
    }

    @Override
    public void abort(int taskId) {
        Job job = jobs.get(taskId);
        if (job != null) {
            job.deleteFile = true;
            cancel(taskId);
        }
    }
}
