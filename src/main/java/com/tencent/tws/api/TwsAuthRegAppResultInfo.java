/*
 * Reports the outcome of an app-registration request as a Parcelable. It holds a result code taken
 * from this class's constants, a long of allowed APIs, the request id and a package name.
 * writeToParcel and the private Parcel constructor share one order: int result, long apiPerms,
 * long reqId, then string pkgName. The public constructor takes its arguments in that same order
 * rather than in field order, so apiPerms and reqId, both longs, can be swapped by a caller
 * without any compile error.
 */
package com.tencent.tws.api;

import android.os.Parcel;
import android.os.Parcelable;

public class TwsAuthRegAppResultInfo implements Parcelable {

	public static final int SUC = 0;
	public static final int FAIL_WITH_NETWORK = 1;
	public static final int FAIL_WITH_PERMISSION_DENIED = 2;
	public static final int FAIL_WITH_UNKNOW_REASON = 3;
	
	private int m_nResult;
	private long m_lReqId;
	private String m_strPkgName;
	private long m_lApiPerms;
	
	public TwsAuthRegAppResultInfo(int nResult, long lApiPerms, long lReqId, String strPkgName) {
		m_nResult = nResult;
		m_lReqId = lReqId;
		m_strPkgName = strPkgName;
		m_lApiPerms = lApiPerms;
	}
	
	/** 结果,取值为本类中常量
	 * @return
	 */
	public int result() {
		return m_nResult;
	}
	
	/** 允许调用的api
	 * @return
	 */
	public long apiPerms() {
		return m_lApiPerms;
	}
	
	/** 请求id
	 * @return
	 */
	public long reqId() {
		return m_lReqId;
	}
	

	/** 上次reg的包名
	 * @return
	 */
	public String pkgName() {
		return m_strPkgName;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(m_nResult);
		dest.writeLong(m_lApiPerms);
		dest.writeLong(m_lReqId);
		dest.writeString(m_strPkgName);
	}
	
	/**
	 * Must read in exactly the order writeToParcel wrote. pkgName comes back as null if null was
	 * written, because writeString accepts null.
	 */
	private TwsAuthRegAppResultInfo(Parcel p) {
		m_nResult = p.readInt();
		m_lApiPerms = p.readLong();
		m_lReqId = p.readLong();
		m_strPkgName = p.readString();
	}
	
	public static final Parcelable.Creator<TwsAuthRegAppResultInfo> CREATOR 
			= new Parcelable.Creator<TwsAuthRegAppResultInfo>() {

		@Override
		public TwsAuthRegAppResultInfo createFromParcel(Parcel source) {
			return new TwsAuthRegAppResultInfo(source);
		}

		@Override
		public TwsAuthRegAppResultInfo[] newArray(int size) {
			return new TwsAuthRegAppResultInfo[size];
		}
		
	};
	
}
