/*
 * Carries the outcome of one pass-through send across a Parcel: the request id it answers and a
 * result code. PassThroughManager reads it from the send-result broadcast, finds the waiting
 * listener by reqIdRespondTo and passes errCode on to it.
 */
package com.tencent.tws.api;

import android.os.Parcel;
import android.os.Parcelable;

public class PassThroughDataResultInfo implements Parcelable {
    /**
     * Values stored in m_nResult; SUC is the only success code.
     */
    public static final int SUC = 0;
    public static final int FAIL_WITH_NO_RECEIVER = 1;
    public static final int FAIL_WITH_NETWORK = 2;
    public static final int FAIL_WITH_API_NO_COMPATIBLE = 3;

    public static final Creator<PassThroughDataResultInfo> CREATOR = new Creator<PassThroughDataResultInfo>() {
        @Override
        public PassThroughDataResultInfo createFromParcel(Parcel source) {
            return new PassThroughDataResultInfo(source);
        }

        @Override
        public PassThroughDataResultInfo[] newArray(int size) {
            return new PassThroughDataResultInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the long before the int; the private Parcel constructor must read them back in
        // this same order.
        dest.writeLong(m_lReqIdRepondsTo);
        dest.writeInt(m_nResult);
    }

    public PassThroughDataResultInfo(long lReqId, int nResult) {
        m_lReqIdRepondsTo = lReqId;
        m_nResult = nResult;
    }

    public long reqIdRespondTo() {
        return m_lReqIdRepondsTo;
    }

    public int errCode() {
        return m_nResult;
    }

    private PassThroughDataResultInfo(Parcel src) {
        m_lReqIdRepondsTo = src.readLong();
        m_nResult = src.readInt();
    }

    private long m_lReqIdRepondsTo;
    private int m_nResult;
}
