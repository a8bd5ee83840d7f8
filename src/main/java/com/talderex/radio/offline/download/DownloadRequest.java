/*
 * Request to download a url into a local path, carried between components as a Parcel. Two
 * requests are equal when url and path match, and hashCode mixes the same two strings. compareTo
 * uses only the creation timestamp, so sorting puts older requests first. The two boolean options
 * are mutable and take no part in equality or ordering.
 */
package com.talderex.radio.offline.download;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadRequest implements Parcelable, Comparable<DownloadRequest> {

    /**
     * Url to download
     */
    public final String url;

    /**
     * Download destination
     */
    public final String path;

    /**
     * Download request create time
     */
    public final long timestamp;

    /**
     * whether override existed file when download file exists
     */
    public boolean overrideExists;

    /**
     * whether to notify download progress
     */
    public boolean notifyProgress;

    /**
     * Constructor
     *
     * @param url  notnull
     * @param path notnull
     */
    public DownloadRequest(String url, String path) {
        // Rejects a null or empty url or path with NullPointerException before any field is set.
        checkUrlAndPath(url, path);
        this.url = url;
        this.path = path;
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * Copy constructor
     */
    public DownloadRequest(DownloadRequest downloadRequest) {
        // Keeps the source's timestamp, so the copy sorts in the same place; a null argument
        // throws NullPointerException.
        this.url = downloadRequest.url;
        this.path = downloadRequest.path;
        this.timestamp = downloadRequest.timestamp;
        this.overrideExists = downloadRequest.overrideExists;
        this.notifyProgress = downloadRequest.notifyProgress;
    }

    /**
     * Reads in the order writeToParcel writes and takes the values as given, without the
     * checkUrlAndPath check.
     */
    public DownloadRequest(Parcel in) {
        this.url = in.readString();
        this.path = in.readString();
        this.timestamp = in.readLong();
        this.overrideExists = (in.readInt() == 1 ? true : false);
        this.notifyProgress = (in.readInt() == 1 ? true : false);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(path);
        dest.writeLong(timestamp);
        dest.writeInt(overrideExists ? 1 : 0);
        dest.writeInt(notifyProgress ? 1 : 0);
    }

    public static final Parcelable.Creator<DownloadRequest> CREATOR = new Parcelable.Creator<DownloadRequest>() {
        @Override
        public DownloadRequest createFromParcel(Parcel in) {
            return new DownloadRequest(in);
        }

        @Override
        public DownloadRequest[] newArray(int size) {
            return new DownloadRequest[size];
        }
    };

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("DownloadRequest{");
        sb.append("url='").append(url).append('\'');
        sb.append(", path='").append(path).append('\'');
        sb.append(", timestamp=").append(timestamp);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null) {
            return false;
        }

        if (o instanceof DownloadRequest) {
            final DownloadRequest info = (DownloadRequest) o;

            // timestamp and the two options are ignored, so a second request for the same url and
            // path equals the first.
            return (this.path.equals(info.path)
                    && this.url.equals(info.url));
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares: with url "a" (hash 97) and path "b"
        // (hash 98) the result is 97*31+98 = 3105.
        int hash = url.hashCode();

        hash = hash * 31 + path.hashCode();

        return hash;
    }

    private void checkUrlAndPath(String url, String path) {
        if (isNullOrEmpty(url) || isNullOrEmpty(path)) {
            throw new NullPointerException("url or path must not be null or empty.");
        }
    }

    private static boolean isNullOrEmpty(CharSequence s) {
        return (s == null || s.length() == 0);
    }

    @Override
    public int compareTo(DownloadRequest another) {
        // Compares instead of subtracting, since a long difference cast to int could overflow;
        // with this at 100 and another at 200 the result is -1, so this sorts first.
        if (another.timestamp < this.timestamp) {
            return 1;
        } else if (another.timestamp > this.timestamp) {
            return -1;
        } else {
            return 0;
        }
    }

}
