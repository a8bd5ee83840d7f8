/*
 * Carries the outcome of an authorization check across processes as a Parcel: an error code, which
 * is expected to be SUC or one of the two failure constants but is not checked, and the id of the
 * request it answers, so a caller can match each response to its request. writeToParcel writes the
 * int and then the long, and the private Parcel constructor reads them in that same order.
 */
package com.tencent.tws.api;

import android.os.Parcel;
import android.os.Parcelable;

/** 授权结果信息
 */
public class TwsAuthApiResult implements Parcelable{
	
	public static final int SUC = 0;
	public static final int FAIL_WITH_CANT_GET_CALLER_INFO = 1;
	public static final int FAIL_WITH_CONNECTION_BETWEEN_DM_AND_WEAR = 2;
	
	private int m_nErrCode;
	private long m_lReqId;
	
	public TwsAuthApiResult(int nErrCode, long lReqId) {
		m_nErrCode = nErrCode;
		m_lReqId = lReqId;
	}

	/**
	 * 返回调用验证结果的请求id; 方便调用者对照请求与响应
	 * @return 请求id
	 */
	public long getM_lReqId() {
		return m_lReqId;
	}


	/**
	 * 返回调用验证结果的错误码
	 * @return 错误码
	 */
	public int getM_nErrCode() {
		return m_nErrCode;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(m_nErrCode);
		dest.writeLong(m_lReqId);
	}
	
	/**
	 * Used only by CREATOR, and it must mirror writeToParcel. Reading the long first would garble
	 * both values.
	 */
	private TwsAuthApiResult(Parcel p) {
		m_nErrCode = p.readInt();
		m_lReqId = p.readLong();
	}
	
	public static final Parcelable.Creator<TwsAuthApiResult> CREATOR 
			= new Parcelable.Creator<TwsAuthApiResult>() {

		@Override
		public TwsAuthApiResult createFromParcel(Parcel source) {
			return new TwsAuthApiResult(source);
		}

		@Override
		public TwsAuthApiResult[] newArray(int size) {
			return new TwsAuthApiResult[size];
		}
		
	};
}
