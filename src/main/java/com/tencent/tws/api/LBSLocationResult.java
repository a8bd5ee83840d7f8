/*
 * A location result passed between processes as a Parcelable: coordinates, address levels from
 * nation down to street number, a result code and the id of the request it answers. Instances come
 * either from the static factory or from CREATOR, which rebuilds one from a Parcel. writeToParcel
 * and the Parcel constructor must list the twelve fields in the same order, because Parcel reads
 * are positional. toString is the only formatting provided.
 */
package com.tencent.tws.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * LBS 位置信息结果
 */
public class LBSLocationResult implements Parcelable {
    /**
     * The long literal 0L widens to 0.0, so both coordinates start at zero until a constructor
     * overwrites them.
     */
    public double m_dLatitude = 0L;                           // 纬度 
    public double m_dLongitude = 0L;                           // 经度 
    /**
     * The empty-string defaults are replaced in every constructor, so a null argument to the
     * factory leaves the field null.
     */
    public String m_strNation = "";                   // 国家 
    public String m_strProvince = "";                 // 省份
    public String m_strCity = "";                     // 城市 
    public String m_strDistrict = "";                 // 区县级 
    public String m_strTown = "";                     // 乡镇级
    public String m_strVillage = "";                  // 村级
    public String m_strStreet = "";                   // 街道 
    public String m_strStreetNo = "";                 // 街道号码 
    public int m_iResultCode = 0;                   // 结果代码
    public long m_lRequestId = 0;                 // 请求Id 
    
    /**
     * Private, so outside callers must go through createLBSLocationResult, which forwards every
     * argument unchanged.
     */
    private LBSLocationResult(double latitude, double longitude, String nation, String province,
            String city, String district, String town, String villige, String street,
            String streetNo, int resultCode, long requestID) {
        m_dLatitude = latitude;
        m_dLongitude = longitude;
        m_strNation = nation;
        m_strProvince = province;
        m_strCity = city;
        m_strDistrict = district;
        m_strTown = town;
        m_strVillage = villige;
        m_strStreet = street;
        m_strStreetNo = streetNo;
        m_iResultCode = resultCode;
        m_lRequestId = requestID;
    }

    public static LBSLocationResult createLBSLocationResult(double latitude, double longitude,
            String nation, String province,
            String city, String district, String town, String villige, String street,
            String streetNo, int resultCode, long requestID) {
        return new LBSLocationResult(latitude, longitude, nation, province,
                city, district, town, villige, street,
                streetNo, resultCode, requestID);
    }
    
    /**
     * Used by Parcel readers, such as createTypedArray or code that reads a Parcelable by its
     * CREATOR, to turn incoming bytes back into an object.
     */
    public static final Parcelable.Creator<LBSLocationResult> CREATOR = new Creator<LBSLocationResult>() {

        @Override
        public LBSLocationResult createFromParcel(Parcel in) {
            return new LBSLocationResult(in);
        }

        @Override
        public LBSLocationResult[] newArray(int size) {
            // Only allocates the array; its slots stay null until filled by the caller.
            return new LBSLocationResult[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is two doubles, eight strings, an int and a long. If two string writes
        // were swapped, the reader would silently put one value into the other field, for example
        // the city into the province.
        dest.writeDouble(m_dLatitude);
        dest.writeDouble(m_dLongitude);
        dest.writeString(m_strNation);
        dest.writeString(m_strProvince);
        dest.writeString(m_strCity);
        dest.writeString(m_strDistrict);
        dest.writeString(m_strTown);
        dest.writeString(m_strVillage);
        dest.writeString(m_strStreet);
        dest.writeString(m_strStreetNo);
        dest.writeInt(m_iResultCode);
        dest.writeLong(m_lRequestId);
    }

    /**
     * Reads in exactly the order writeToParcel wrote, so field meaning depends only on position in
     * the Parcel.
     */
    private LBSLocationResult (Parcel in) {
        m_dLatitude = in.readDouble();
        m_dLongitude = in.readDouble();
        m_strNation = in.readString();
        m_strProvince = in.readString();
        m_strCity = in.readString();
        m_strDistrict = in.readString();
        m_strTown = in.readString();
        m_strVillage = in.readString();
        m_strStreet = in.readString();
        m_strStreetNo = in.readString();
        m_iResultCode = in.readInt();
        m_lRequestId = in.readLong();
    }
    
    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public String toString() {
        // Null string fields print as "null", so an empty field and a missing field look different
        // in logs.
        return "LBSLocationResult[" +
                "m_dLatitude:" + m_dLatitude + 
                ", m_dLongitude:" + m_dLongitude + 
                ", m_strNation:" + m_strNation + 
                ", m_strProvince:" + m_strProvince + 
                ", m_strCity:" + m_strCity + 
                ", m_strDistrict:" + m_strDistrict + 
                ", m_strTown:" + m_strTown + 
                ", m_strVillage:" + m_strVillage + 
                ", m_strStreet:" + m_strStreet + 
                ", m_strStreetNo:" + m_strStreetNo + 
                ", m_iResultCode:" + m_iResultCode + 
                ", m_lRequestId:" + m_lRequestId + "]";
    }
}
