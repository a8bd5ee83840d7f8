/*
 * Carries the result of one registration request across a Parcel: the id of the request it answers
 * and one of three codes, with REG_SUC the only success value. The public constructor fills both
 * fields on the sending side and CREATOR rebuilds them on the receiving side.
 */
package com.tencent.tws.api;

import android.os.Parcel;
import android.os.Parcelable;

public class RegRecvWeChatMsgResultInfo implements Parcelable{

    /**
     * @see #getErrCode
     */
    public static final int REG_SUC = 0;

    /**
     * @see #getErrCode
     */
    public static final int REG_FAIL_WITH_WX_NOT_SUPPORT = 1;

    /**
     * @see #getErrCode
     */
    public static final int REG_FAIL_WITH_UNKNOW_REASON = 2;

    private long m_lReqIdRepondsTo;
    private int errCode;

    public RegRecvWeChatMsgResultInfo(long lReqIdRepondsTo, int errCode) {
        this.m_lReqIdRepondsTo = lReqIdRepondsTo;
        this.errCode = errCode;
    }

    public long getM_lReqIdRepondsTo() {
        return m_lReqIdRepondsTo;
    }

    public int getErrCode() {
        return errCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the private Parcel constructor, request id first and code second,
        // or the two values come back swapped or corrupt.
        dest.writeLong(m_lReqIdRepondsTo);
        dest.writeInt(errCode);
    }

    public static final Parcelable.Creator<RegRecvWeChatMsgResultInfo> CREATOR = new Parcelable.Creator<RegRecvWeChatMsgResultInfo>() {
        @Override
        public RegRecvWeChatMsgResultInfo createFromParcel(Parcel source) {
            return new RegRecvWeChatMsgResultInfo(source);
        }

        @Override
        public RegRecvWeChatMsgResultInfo[] newArray(int size) {
            return new RegRecvWeChatMsgResultInfo[size];
        }
    };

    /**
     * Reads the long and then the int, mirroring writeToParcel; used only by CREATOR.
     */
    private RegRecvWeChatMsgResultInfo(Parcel src) {
        m_lReqIdRepondsTo = src.readLong();
        errCode = src.readInt();
    }

}
