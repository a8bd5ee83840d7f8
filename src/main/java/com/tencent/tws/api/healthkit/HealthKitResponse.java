/*
 * Holds one health-kit result as a Parcelable: the request id, a result type and a list of Health
 * records. HealthKitManager reads it from the "healthKitResponse" extra of the response broadcast
 * and passes it to listeners. It is parceled in a fixed order of long reqId, int resultType, then
 * a typed list, and reading relies on the same order.
 */
package com.tencent.tws.api.healthkit;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 回调函数所使用的实体类
 */
public class HealthKitResponse implements Parcelable {

    public long reqId = 0;//发起请求时的id（广播时为 REQID_HEART_RATE_BROADCAST 或 REQID_STEP_COUNTER_BROADCAST）
    public int resultType = 0;//结果类型（0 表示成功）
    public List<Health> datas = null;//返回的数据

    /**
     * Starts with an empty list, which the Parcel constructor relies on because readTypedList
     * fills an existing list.
     */
    public HealthKitResponse() {
        datas = new ArrayList<Health>();
    }

    /**
     * datas is stored as given and may be null; toString allows for that.
     */
    public HealthKitResponse(long reqId, int resultType, List<Health> datas) {
        this.reqId = reqId;
        this.resultType = resultType;
        this.datas = datas;
    }

    /**
     * @return 返回请求id
     */
    public long getReqId() {
        return reqId;
    }

    /**
     * @param reqId 设置请求id
     */
    public void setReqId(long reqId) {
        this.reqId = reqId;
    }

    /**
     * 结果类型
     * 
     * @return 当前的结果类型，0表示通信连接成功，fail信息请参考返回的resultType
     */
    public int getResultType() {
        return resultType;
    }

    /**
     * 设置结果类型
     * 
     * @param resultType 将要设置的结果类型
     */
    public void setResultType(int resultType) {
        this.resultType = resultType;
    }

    /**
     * 获取返回结果的数据
     */
    public List<Health> getData() {
        return datas;
    }

    /**
     * 设置回调Health数组
     * 
     * @param datas
     */
    public void setData(List<Health> datas) {
        this.datas = datas;
    }    

    // 传输成功
    public static final int SUC = 0;
    // 传输失败
    public static final int FAIL_WITH_NO_CONTENT = 1;

    // 心跳的广播reqid ，是一个定值
    public static final int REQID_HEART_RATE_BROADCAST = -4;

    // 步数的广播reqid ，是一个定值
    public static final int REQID_STEP_COUNTER_BROADCAST = -3;

    /**
     * this() runs first so that datas is non-null before readFromParcel fills it.
     */
    public HealthKitResponse(Parcel in) {
        this();
        readFromParcel(in);
    }

    private void readFromParcel(final Parcel in) {

        // The read order must match writeToParcel exactly: reqId, then resultType, then the list.
        reqId = in.readLong();
        resultType = in.readInt();

        // Health.CREATOR rebuilds each element into the list made by the no-arg constructor.
        in.readTypedList(datas, Health.CREATOR);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(reqId);
        dest.writeInt(resultType);
        dest.writeTypedList(datas);
    }

    public static final Creator<HealthKitResponse> CREATOR = new Creator<HealthKitResponse>() {

        @Override
        public HealthKitResponse createFromParcel(Parcel source) {
            return new HealthKitResponse(source);
        }

        @Override
        public HealthKitResponse[] newArray(int size) {
            return new HealthKitResponse[size];
        }
    };

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder("HealthKitResponse[");
        stringBuilder.append("reqId:");
        stringBuilder.append(reqId);
        stringBuilder.append(", resultType:");
        stringBuilder.append(resultType);
        // The null check covers lists set through setData or the three-argument constructor.
        if (datas != null) {
            for (int i = 0; i < datas.size(); i++) {
                stringBuilder.append(", data[" + i + "]:");
                stringBuilder.append(datas.get(i).toString());
            }
        }
        stringBuilder.append("]");
        return stringBuilder.toString();
    }
}
