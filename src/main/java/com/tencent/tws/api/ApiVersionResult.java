/*
 * Carries the answer to an API version query (an API name, whether the API exists, and its
 * version) across process boundaries as a Parcelable. writeToParcel and the private Parcel
 * constructor must handle the fields in the same order: the existence flag as an int, then the
 * name, then the version.
 */
package com.tencent.tws.api;

import android.os.Parcel;
import android.os.Parcelable;

//////////////////////////////////////////////////////////////////////////////////////////
// ApiVersionResult
//////////////////////////////////////////////////////////////////////////////////////////

public class ApiVersionResult implements Parcelable
{
    // The existence flag is written to the parcel as an int
    private static final int API_EXIST_INT = 1;
    private static final int API_NOT_EXIST_INT = 0;
    
    /**
     * Android uses this creator on the receiving side to rebuild instances through the private
     * Parcel constructor.
     */
    public static final Parcelable.Creator<ApiVersionResult> CREATOR = new Parcelable.Creator<ApiVersionResult>()
    {
        @Override
        public ApiVersionResult createFromParcel(Parcel parcel)
        {
            return new ApiVersionResult(parcel);
        }

        @Override
        public ApiVersionResult[] newArray(int size)
        {
            return new ApiVersionResult[size];
        }
    };

    private ApiVersionResult(Parcel parcel)
    {
        // Reads the fields in exactly writeToParcel's order; any flag value other than 1 becomes
        // false.
        m_bApiExist = (parcel.readInt() == API_EXIST_INT)?true:false;
        m_strApiName = parcel.readString();
        m_lApiVersion = parcel.readLong();
    }

    public ApiVersionResult(String strApiName, boolean bApiExist, long lApiVersion)
    {
        m_strApiName = strApiName;
        m_bApiExist = bApiExist;
        m_lApiVersion = lApiVersion;
    }

    public String apiName()
    {
        return m_strApiName;
    }

    public boolean apiExist()
    {
        return m_bApiExist;
    }

    public long apiVersion()
    {
        return m_lApiVersion;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        parcel.writeInt((m_bApiExist)?API_EXIST_INT:API_NOT_EXIST_INT);
        parcel.writeString(m_strApiName);
        parcel.writeLong(m_lApiVersion);
    }

    private boolean m_bApiExist = false;
    private String m_strApiName = null;
    /**
     * These defaults last only until a constructor runs, and both constructors assign all three
     * fields.
     */
    private long m_lApiVersion = TwsApiVersion.INVALID_API_VERSION;
}
