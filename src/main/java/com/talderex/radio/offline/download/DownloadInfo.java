/*
 * Mutable record of one download, holding the values DownloadDB reads and writes, that can be
 * passed between Android components in a Parcel. The Parcel constructor reads fields in exactly
 * the order writeToParcel writes them, and CREATOR links the two; adding or reordering a field
 * means changing both in step. isDownloadComplete, isFileExists and getFileSize derive status from
 * the fields and from the file at mPath.
 */
package com.talderex.radio.offline.download;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class DownloadInfo implements Parcelable {

    public long mId;

    public String mUid;

    public String mHash;

    public Uri mContentUri;

    public String mUrl;

    public String mPath;

    /**
     * Must be non-null before writeToParcel or a DownloadDB insert or update, since both call
     * name() on it.
     */
    public DownloadState mState;

    public int mType;

    public int mQuality;

    public String mPackage;

    public String mMimeType;

    public long mTotalSize;

    public long mDownloadSize;

    public String mDescription;

    public int mNotificationType;

    public long mBeginTime;

    public long mLastMofified;

    public long mEndTime;

    public boolean mOverrideExists;

    public boolean mNotifyProgress;

    public String mData;

    public DownloadInfo() {
        super();

    }

    public DownloadInfo(Parcel in) {
        mId = in.readLong();
        mUid = in.readString();
        mHash = in.readString();
        mContentUri = in.readParcelable(Uri.class
                .getClassLoader());
        mUrl = in.readString();
        mPath = in.readString();
        // The state travels as its enum name; a name that is not a DownloadState constant throws
        // IllegalArgumentException.
        mState = DownloadState.valueOf(in.readString());
        mType = in.readInt();
        mQuality = in.readInt();
        mPackage = in.readString();
        mMimeType = in.readString();
        mTotalSize = in.readLong();
        mDownloadSize = in.readLong();
        mDescription = in.readString();
        mNotificationType = in.readInt();
        mBeginTime = in.readLong();
        mLastMofified = in.readLong();
        mEndTime = in.readLong();
        // Booleans travel as ints; only 1 reads back as true, matching the 1 or 0 that
        // writeToParcel writes.
        mOverrideExists = (in.readInt() == 1 ? true : false);
        mNotifyProgress = (in.readInt() == 1 ? true : false);
        mData = in.readString();
    }

    /**
     * Download is finished and the content is valid
     *
     * @return true or false
     */
    public boolean isDownloadComplete() {
        // All four conditions must hold: SUCCESS with 500 of 500 bytes is complete, while SUCCESS
        // with sizes 0 and 0, or with 400 of 500, is not.
        return mState == DownloadState.SUCCESS
                && mTotalSize > 0
                && mDownloadSize > 0
                && mDownloadSize == mTotalSize;
    }

    /**
     * Download file is exists or not
     *
     * @return true or false
     */
    public boolean isFileExists() {
        // mPath must be non-null, since the File constructor throws NullPointerException on null;
        // a missing path, a directory or an empty file all give false.
        final File file = new File(mPath);

        return (file != null && file.isFile() && file.length() > 0);
    }

    public long getFileSize() {
        // File.length returns 0 for a file that does not exist, so a missing file and an empty one
        // both give 0.
        return (new File(mPath)).length();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mUid);
        dest.writeString(mHash);
        // writeParcelable also records a null Uri, which readParcelable in the Parcel constructor
        // turns back into null.
        dest.writeParcelable(mContentUri, flags);
        dest.writeString(mUrl);
        dest.writeString(mPath);
        dest.writeString(mState.name());
        dest.writeInt(mType);
        dest.writeInt(mQuality);
        dest.writeString(mPackage);
        dest.writeString(mMimeType);
        dest.writeLong(mTotalSize);
        dest.writeLong(mDownloadSize);
        dest.writeString(mDescription);
        dest.writeInt(mNotificationType);
        dest.writeLong(mBeginTime);
        dest.writeLong(mLastMofified);
        dest.writeLong(mEndTime);
        dest.writeInt(mOverrideExists ? 1 : 0);
        dest.writeInt(mNotifyProgress ? 1 : 0);
        dest.writeString(mData);
    }

    public static final Parcelable.Creator<DownloadInfo> CREATOR = new Parcelable.Creator<DownloadInfo>() {
        @Override
        public DownloadInfo createFromParcel(Parcel in) {
            return new DownloadInfo(in);
        }

        @Override
        public DownloadInfo[] newArray(int size) {
            return new DownloadInfo[size];
        }
    };

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("DownloadInfo{");
        sb.append("mId=").append(mId);
        sb.append(", mUid='").append(mUid).append('\'');
        sb.append(", mHash='").append(mHash).append('\'');
        sb.append(", mContentUri=").append(mContentUri);
        sb.append(", mUrl='").append(mUrl).append('\'');
        sb.append(", mPath='").append(mPath).append('\'');
        sb.append(", mState=").append(mState);
        sb.append(", mType=").append(mType);
        sb.append(", mQuality=").append(mQuality);
        sb.append(", mPackage='").append(mPackage).append('\'');
        sb.append(", mMimeType='").append(mMimeType).append('\'');
        sb.append(", mTotalSize=").append(mTotalSize);
        sb.append(", mDownloadSize=").append(mDownloadSize);
        sb.append(", mDescription='").append(mDescription).append('\'');
        sb.append(", mNotificationType=").append(mNotificationType);
        sb.append(", mBeginTime=").append(mBeginTime);
        sb.append(", mLastMofified=").append(mLastMofified);
        sb.append(", mEndTime=").append(mEndTime);
        sb.append(", mOverrideExists=").append(mOverrideExists);
        sb.append(", mNotifyProgress=").append(mNotifyProgress);
        sb.append(", mData='").append(mData).append('\'');
        sb.append('}');
        return sb.toString();
    }

}
