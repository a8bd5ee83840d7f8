/*
 * Returns the result of an unregister request as a Parcelable: the id of the request it responds
 * to and an error code, normally UN_REG_SUC or UN_REG_FAIL. The constructor stores any int it is
 * given. writeToParcel puts the long first and the int second, and the private Parcel constructor
 * reads them back in that order.
 */
package com.tencent.tws.api;

import android.os.Parcel;
import android.os.Parcelable;

/** 解注册微信消息接收信息传回
 * @ClassName: UnRegRecvWeChatMsgResultInfo
 */
public class UnRegRecvWeChatMsgResultInfo implements Parcelable {
	
	public static final int UN_REG_SUC = 0;
	public static final int UN_REG_FAIL = 1;
	
	
	private long m_lReqIdRepondsTo;
	private int errCode;
	
	public UnRegRecvWeChatMsgResultInfo(long lReqIdRepondsTo, int errCode) {
		m_lReqIdRepondsTo = lReqIdRepondsTo;
		this.errCode = errCode;
	}
	
	
	public long reqIdRespondsTo() {
		return m_lReqIdRepondsTo;
	}
	
	/**
	 * 获取结果码
	 */
	public int getErrCode() {
		return errCode;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(m_lReqIdRepondsTo);
		dest.writeInt(errCode);
	}
	
	/**
	 * Used only through CREATOR. If the two reads were swapped, the long would be read from the
	 * int's bytes and both values would come out wrong.
	 */
	private UnRegRecvWeChatMsgResultInfo(Parcel p) {
		m_lReqIdRepondsTo = p.readLong();
		errCode = p.readInt();
	}
	
	public static final Parcelable.Creator<UnRegRecvWeChatMsgResultInfo> CREATOR 
			= new Parcelable.Creator<UnRegRecvWeChatMsgResultInfo>() {

		@Override
		public UnRegRecvWeChatMsgResultInfo createFromParcel(Parcel source) {
			return new UnRegRecvWeChatMsgResultInfo(source);
		}

		@Override
		public UnRegRecvWeChatMsgResultInfo[] newArray(int size) {
			return new UnRegRecvWeChatMsgResultInfo[size];
		}
		
	};
}
