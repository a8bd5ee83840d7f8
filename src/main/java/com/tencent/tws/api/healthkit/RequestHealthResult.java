/*
 * Holds the immediate answer of a service call as a Parcelable: a result code, SUC or one of the
 * negative FAIL codes, and the request id that a later response broadcast is matched against.
 * HealthKitManager also creates FAIL_API_NO_COMPATIBLE results locally, without calling the
 * service. It is parceled as reqId (long) then resultCode (int).
 */
package com.tencent.tws.api.healthkit;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *  接口调用信息的返回类
 */
public class RequestHealthResult implements Parcelable {

    int resultCode = 0;// 请求的返回值
    long reqId = 0;

    /**
     * The constructor takes resultCode first, the reverse of the parcel order.
     */
    public RequestHealthResult(int resultCode, long reqId) {
        this.resultCode = resultCode;
        this.reqId = reqId;
    }

    public long getReqId() {
        return reqId;
    }

    public void setReqId(long reqId) {
        this.reqId = reqId;
    }

    /**
     * 结果类型
     * @return 当前的结果类型，0表示成功
     */
    public int getResultCode() {
        return resultCode;
    }


    /**
     * 设置结果类型
     * @param resultCode 将要设置的结果类型
     */
    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    // 成功
    public static final int SUC = 0;
    /**
     * 接口版本不兼容-1
     */
    public static final int FAIL_API_NO_COMPATIBLE = -1;

    /**
     * 传入的参数类型和当前接口类型不匹配-2
     */
    public static final int FAIL_NOT_MATCHED_TYPE = -2;
    /**
     * 不支持的时间段-4
     */
    public static final int FAIL_NOT_SUPPORT_PEROID = -4;
    /**
     * 时间戳错误-5
     */
    public static final int FAIL_WRONG_TIMESTAMP = -5;
    /**
     * 无法获取的uid-7
     */
    public static final int FAIL_WRONG_CANT_GET_UID = -7;
    /**
     * 无法开启心跳-8
     */
    public static final int FAIL_WRONG_CANT_START_HEARTRATE = -8;

    /**
     * 无法停止心跳-9
     */
    public static final int FAIL_WRONG_CANT_STOP_HEARTRATE = -9;

    /**
     * 未找到对应的应用程序包名-10
     */
    public static final int FAIL_WRONG_PACKAGE_NAME = -10;

    /**
     * There is no no-arg constructor; fields keep their initial 0 until readFromParcel overwrites
     * them.
     */
    public RequestHealthResult(Parcel in) {
        this.readFromParcel(in);
    }

    private void readFromParcel(final Parcel in) {
        // Reads reqId before resultCode, matching writeToParcel; swapping the two would break
        // compatibility with the sending side.
        reqId = in.readLong();
        resultCode = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(reqId);
        dest.writeInt(resultCode);
    }

    public static final Creator<RequestHealthResult> CREATOR = new Creator<RequestHealthResult>() {

        @Override
        public RequestHealthResult createFromParcel(Parcel source) {
            return new RequestHealthResult(source);
        }

        @Override
        public RequestHealthResult[] newArray(int size) {
            return new RequestHealthResult[size];
        }
    };

}
