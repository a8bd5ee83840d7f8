/*
 * Keeps the live state of one download and copies its state, error and run flag into each of its
 * stored entities, so saving those entities records them. The constructor rebuilds the state and
 * error from the first entity. For a task that has not ended, it also takes the length of the file
 * already written as the downloaded size. Stage subscriptions go through setDisposable, which
 * disposes the one they replace. reset returns the task to None with no error, no request and
 * zeroed figures.
 */
package com.tencent.blackkey.backend.frameworks.download;

import androidx.annotation.Nullable;

import com.tencent.blackkey.backend.frameworks.download.exception.DownloadException;
import com.tencent.blackkey.backend.frameworks.download.persistence.entity.DownloadEntity;
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext;

import java.io.File;
import java.util.List;

import io.reactivex.disposables.Disposable;

/**
 * One download as DownloadManager runs it: its model, its stored entities (state, error and
 * running flag are written through to them), the resolved request and the transfer figures.
 */
public class DownloadTask {
    private final DownloadModel model;
    private final List<DownloadEntity> entities;

    /**
     * Starts as Ended or None only; any other state is set while the task runs.
     */
    private TaskState state;
    @Nullable
    private DownloadException error;
    @Nullable
    private DownloadRequest request;
    @Nullable
    private Disposable disposable;

    private boolean executing;
    private boolean downloading;
    private boolean removeFiles;

    private long downloadedSize;
    private long totalSize;
    private long startTime;
    private long costTime;

    /**
     * entities must not be empty, because the first entity stands for the whole task when state,
     * error and file are restored.
     */
    public DownloadTask(RuntimeContext context, DownloadModel model, List<DownloadEntity> entities) {
        this.model = model;
        this.entities = entities;
        model.setEntities(entities);
        DownloadEntity first = entities.get(0);
        // Only the ended flag is stored, so a task that was queued or prepared when stored comes
        // back as None.
        this.state = first.isEnded() ? TaskState.Ended : TaskState.None;
        // A stored error code of 0 means no error, matching what setError(null) writes.
        if (first.getError() != 0) {
            // The rebuilt error is not retryable and has no cause, whatever the original exception
            // carried.
            this.error = new DownloadException(first.getError(), first.getErrorCode(), first.getErrorMessage(), false, null);
        }
        // A task read back from the database resumes from what its file already holds.
        if (!first.isEnded() && first.getPath() != null && !first.getPath().isEmpty() && first.getRoot() != null) {
            // Counts bytes already on disk; for example, a partial file of 1,048,576 bytes makes
            // downloadedSize 1,048,576, and a missing file gives 0.
            this.downloadedSize = new File(first.getRoot(), first.getPath()).length();
        }
    }

    public String getId() {
        return model.getKey();
    }

    public DownloadModel getModel() {
        return model;
    }

    public List<DownloadEntity> getEntities() {
        return entities;
    }

    public TaskState getState() {
        return state;
    }

    public void setState(TaskState state) {
        this.state = state;
        // Every state but Ended clears the flag, so moving an ended task back to None or Queued
        // marks all entities as not ended.
        for (DownloadEntity entity : entities) {
            entity.setEnded(state == TaskState.Ended);
        }
    }

    @Nullable
    public DownloadException getError() {
        return error;
    }

    public void setError(@Nullable DownloadException error) {
        this.error = error;
        for (DownloadEntity entity : entities) {
            // Clearing stores 0, 0 and no message, which the constructor reads back as no error.
            if (error == null) {
                entity.setError(0, 0L, null);
            } else {
                entity.setError(error.getErrorInfo(), error.getErrorCode(), error.getMessage());
            }
        }
    }

    @Nullable
    public DownloadRequest getRequest() {
        return request;
    }

    public void setRequest(@Nullable DownloadRequest request) {
        this.request = request;
    }

    /** Whether every entity of the task should run. */
    public boolean isRunning() {
        // A single entity not set to run makes the whole task not running.
        for (DownloadEntity entity : entities) {
            if (!entity.isRunning()) {
                return false;
            }
        }
        return true;
    }

    public void setRunning(boolean running) {
        for (DownloadEntity entity : entities) {
            entity.setRunning(running);
        }
    }

    public void setExecuting(boolean executing) {
        this.executing = executing;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public boolean shouldRemoveFiles() {
        return removeFiles;
    }

    public void setRemoveFiles(boolean removeFiles) {
        this.removeFiles = removeFiles;
    }

    /** Keeps the subscription of the task's current stage; the one it replaces is disposed. */
    public void setDisposable(Disposable disposable) {
        Disposable old = this.disposable;
        this.disposable = disposable;
        // Passing the same subscription again does not dispose it; passing null disposes the old
        // one and keeps none.
        if (old != null && old != disposable) {
            old.dispose();
        }
    }

    /** Back to a task that never ran: no error, no request, nothing downloaded. */
    public void reset() {
        // The run flag, subscription, executing flag and remove-files choice are left as they are.
        setState(TaskState.None);
        setError(null);
        request = null;
        downloadedSize = 0L;
        totalSize = 0L;
        startTime = 0L;
        costTime = 0L;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
        // Any progress report also marks the task as downloading.
        this.downloading = true;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setCostTime(long costTime) {
        this.costTime = costTime;
    }

    /** Milliseconds the last transfer took. */
    public long getDownloadTime() {
        return costTime;
    }

    @Override
    public String toString() {
        return "DownloadTask{" + model.getKey() + ", " + state + ", error=" + error + "}";
    }
}
