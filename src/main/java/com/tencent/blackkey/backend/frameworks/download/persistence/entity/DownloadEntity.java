/*
 * Room entity whose primary key is dataId; several column names differ from the field names
 * (currentUri for url, filename for path, saveDirPath for root, startWhenReady for running). Key,
 * args and model are fixed when the entity is built. The other fields are changed in place by
 * DownloadTask and saved through the DAO's update. error, errorCode and errorMessage change
 * together through setError, and an error of 0 means none.
 */
package com.tencent.blackkey.backend.frameworks.download.persistence.entity;

import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One download as stored: its key, the arguments and model class that rebuild it, the URL and the
 * file (name and root directory) it goes to, and whether it ended, should run, or failed.
 */
@Entity(tableName = "DownloadEntity")
public final class DownloadEntity {
    /**
     * Inserting another entity with the same key replaces this row.
     */
    @PrimaryKey
    @ColumnInfo(name = "dataId")
    private final String key;
    @ColumnInfo(name = "args")
    private final String args;
    @ColumnInfo(name = "model")
    private final String model;
    @ColumnInfo(name = "currentUri")
    private String url;
    @ColumnInfo(name = "uriExpiration")
    private long uriExpiration;
    @ColumnInfo(name = "filename")
    private String path;
    /**
     * DownloadTask joins this directory with path to find the file already written.
     */
    @ColumnInfo(name = "saveDirPath")
    private String root;
    @ColumnInfo(name = "ended")
    private boolean ended;
    @ColumnInfo(name = "startWhenReady")
    private boolean running;
    @ColumnInfo(name = "error")
    private int error;
    @ColumnInfo(name = "errorCode")
    private long errorCode;
    @Nullable
    @ColumnInfo(name = "errorMessage")
    private String errorMessage;

    /**
     * The parameter order matches the column order that DownloadDao_Impl reads and binds.
     */
    public DownloadEntity(String key, String args, String model, String url, long uriExpiration, String path,
                          String root, boolean ended, boolean running, int error, long errorCode,
                          @Nullable String errorMessage) {
        this.key = key;
        this.args = args;
        this.model = model;
        this.url = url;
        this.uriExpiration = uriExpiration;
        this.path = path;
        this.root = root;
        this.ended = ended;
        this.running = running;
        this.error = error;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getKey() {
        return key;
    }

    public String getArgs() {
        return args;
    }

    /** The simple name of the download model class. */
    public String getModel() {
        return model;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getUriExpiration() {
        return uriExpiration;
    }

    public void setUriExpiration(long uriExpiration) {
        this.uriExpiration = uriExpiration;
    }

    /** The file, relative to the root directory. */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getRoot() {
        return root;
    }

    public void setRoot(String root) {
        this.root = root;
    }

    public boolean isEnded() {
        return ended;
    }

    public void setEnded(boolean ended) {
        this.ended = ended;
    }

    /** Whether the download should run as soon as it can. */
    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public int getError() {
        return error;
    }

    public long getErrorCode() {
        return errorCode;
    }

    @Nullable
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * The three fields are set together so a stored error never mixes codes from different
     * failures.
     */
    public void setError(int error, long errorCode, @Nullable String errorMessage) {
        this.error = error;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
