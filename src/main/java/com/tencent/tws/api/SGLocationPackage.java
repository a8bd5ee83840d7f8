/*
 * Carries one request or reply between the manager and the location service: an id that ties a
 * reply to its listener, a head code for the action or reply kind, the caller's package name, an
 * interval, a key, strategy and extra values, and a data string. It crosses processes as a
 * Parcelable, with CREATOR reading fields in the same order writeToParcel writes them. It can also
 * be turned into and out of a JSON string keyed by field names.
 */
package com.tencent.tws.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求包定义。
 */

public class SGLocationPackage implements Parcelable {

    //参考包定义
	public static final int REQUEST_LOCATION_ONE_SHOT = 0;      //请求立即定位
	/**
	 * SGLocationManager tests the reply heads -3, -1 and 1 as literal values and sends 3 and 4 as
	 * command types, without using these names.
	 */
	public static final int REQUEST_LOCATION_CONTINUE = 1;      //请求启动或者维持现有定位
	public static final int CANCEL_LOCATION_REQUEST = 2;        //请求关闭定位
	public static final int RETURN_VALUE_WITH_MESSAGE = 3;      //返回定位值或错误信息
	public static final int RETURN_VALUE_WITHOUT_MESSAGE = 4;   //返回内部错误信息，如网络断连，定位失效等信息

	/**
	 * Equals the key of the listener in the manager's mMap.
	 */
	public long mSGIds;
	public int mRequestHead;

	public String mPackageName;
	public long mTimeInterval;
	public String mKey;
	
	public int mStrategy;
	public int mExtra;
	
	public String mData;

	/**
	 * mClientName is stored in mPackageName.
	 */
	public SGLocationPackage(long mSGIds, int mRequestHead, String mClientName,
			long mTimeInterval, String mKey, int mStrategy, int mExtra, String mData) {
		this.mSGIds = mSGIds;
		this.mRequestHead = mRequestHead;
		this.mPackageName = mClientName;
		this.mTimeInterval = mTimeInterval;
		this.mKey = mKey;
		
		this.mStrategy = mStrategy;
		this.mExtra = mExtra;
		this.mData = mData;
	}
	
	/**
	 * Uses the get methods, so all eight keys are required: a missing key or a wrong type throws
	 * JSONException, and this returns null.
	 */
	public static SGLocationPackage StringToSGLocationPackage(String strPackage){
	    SGLocationPackage pkg = null;
	    long SGIds;
        int RequestHead;

        String PackageName;
        long TimeInterval;
        String Key;
        
        int Strategy;
        int Extra;
        
        String Data;

	    try {
            JSONObject jsonobj = new JSONObject(strPackage);

            SGIds = jsonobj.getLong("mSGIds");
            RequestHead = jsonobj.getInt("mRequestHead");
            PackageName = jsonobj.getString("mPackageName");
            TimeInterval = jsonobj.getLong("mTimeInterval");
            Key = jsonobj.getString("mKey");
            Strategy = jsonobj.getInt("mStrategy");
            Extra = jsonobj.getInt("mExtra");
            Data = jsonobj.getString("mData");

            pkg = new SGLocationPackage(SGIds, RequestHead, PackageName, TimeInterval,
                    Key,Strategy,Extra, Data);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
	    return pkg;
	}
	
    /**
     * org.json's put with a null value removes the key, so a package with a null string field
     * yields JSON that StringToSGLocationPackage rejects.
     */
    public static String SGLocationPackageToString(SGLocationPackage pkg){
        JSONObject jsonobj = new JSONObject();

        try {
            jsonobj.put("mSGIds", pkg.mSGIds);
            jsonobj.put("mRequestHead", pkg.mRequestHead);
            jsonobj.put("mPackageName", pkg.mPackageName);
            jsonobj.put("mTimeInterval", pkg.mTimeInterval);
            jsonobj.put("mKey", pkg.mKey);
            
            jsonobj.put("mStrategy", pkg.mStrategy);
            jsonobj.put("mExtra", pkg.mExtra);
            
            jsonobj.put("mData", pkg.mData); 
        }catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        
        return jsonobj.toString();
    }
    
	/**
	 * Constructor arguments are read in writeToParcel's order: long, int, string, long, string,
	 * int, int, string. Changing one side alone misreads every later field.
	 */
	public static final Parcelable.Creator<SGLocationPackage> CREATOR 
	= new Parcelable.Creator<SGLocationPackage>() {
		@Override
		public SGLocationPackage createFromParcel(Parcel in) {
			if (in == null) {
				Log.d("HttpPackage", "error may happen");
			}
			return new SGLocationPackage(in.readLong(), in.readInt(),
					in.readString(), in.readLong(), in.readString(), in.readInt(), in.readInt(),
					in.readString());
		}

		@Override
		public SGLocationPackage[] newArray(int size) {
			return new SGLocationPackage[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match the reads in CREATOR.createFromParcel.
		dest.writeLong(this.mSGIds);
		dest.writeInt(this.mRequestHead);

		dest.writeString(this.mPackageName);
		dest.writeLong(this.mTimeInterval);
		dest.writeString(this.mKey);

		dest.writeInt(this.mStrategy);
		dest.writeInt(this.mExtra);
		
		dest.writeString(this.mData);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
}
