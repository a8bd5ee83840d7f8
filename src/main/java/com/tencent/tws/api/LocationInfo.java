/*
 * Gives read-only access to location fields kept in a Bundle, plus a static builder that copies an
 * SGLocationInfo into a Bundle under the same keys. Each getter reads one key and returns 0 or an
 * empty string when it is missing. generateBundle writes sixteen keys but not the degree, GCJ-02
 * or original-location keys, so on a bundle it produced those coordinate getters return 0 and
 * getOriLocation returns null.
 */
package com.tencent.tws.api;

import android.os.Bundle;

public class LocationInfo {

    private static final String ACCURACY_KEY = "accuracy";
    private static final String ADDRESS_KEY = "address";
    private static final String ALTITUDE_KEY = "altitude";
    private static final String BEARING_KEY = "bearing";
    private static final String CITY_KEY = "city";
    private static final String COUNTRY_KEY = "country";
    private static final String LATITUDE_KEY = "latitude";
    private static final String LONGITUDE_KEY = "longitude";
    private static final String MESSAGE_KEY = "message";
    private static final String PROVINCE_KEY = "province";
    private static final String SPEED_KEY = "speed";
    private static final String TYPE_KEY = "type";
    private static final String CODE_KEY = "code";
    private static final String CONFIDENCE_KEY = "confidence";
    private static final String CREATE_TIME_KEY = "create_time";
    private static final String CREATE_CLOCK_KEY = "create_clock";
    /**
     * Holds a nested Bundle that getOriLocation wraps in its own LocationInfo.
     */
    private static final String ORI_LOCATION_KEY = "ori_location";

    /**
     * 以度为单位的经纬度
     */
    private static final String LAT_DEG = "lat_deg";
    private static final String LNG_DEG = "lng_deg";

    /**
     * GCJ-02的经纬度
     */
    private static final String LAT_GCJ02 = "lat_gcj02";
    private static final String LNG_GCJ02 = "lng_gcj02";

    /**
     * Keys written here must match the keys the getters read; altitude, bearing, code, confidence
     * and the two create values come from fields, the rest from getters.
     */
    public static Bundle generateBundle(SGLocationInfo info) {
        Bundle bundle = new Bundle();
        bundle.putFloat(ACCURACY_KEY, info.getAccuracy());
        bundle.putString(ADDRESS_KEY, info.getAddress());
        bundle.putDouble(ALTITUDE_KEY, info.altitude);
        bundle.putFloat(BEARING_KEY, info.bearing);
        bundle.putString(CITY_KEY, info.getCity());
        bundle.putInt(CODE_KEY, info.code);
        bundle.putByte(CONFIDENCE_KEY , info.confidence);
        // The county value is stored under the "country" key and read back by getCounty from that
        // same key.
        bundle.putString(COUNTRY_KEY, info.getCounty());
        bundle.putLong(CREATE_CLOCK_KEY, info.createClock);
        bundle.putLong(CREATE_TIME_KEY, info.createTime);
        bundle.putDouble(LATITUDE_KEY, info.getLatitude());
        bundle.putDouble(LONGITUDE_KEY, info.getLongitude());
        bundle.putString(MESSAGE_KEY, info.getMessage());
        bundle.putString(PROVINCE_KEY, info.getProvince());
        bundle.putFloat(SPEED_KEY, info.getSpeed());
        bundle.putByte(TYPE_KEY, info.getType());
        return bundle;
    }

    /**
     * Kept by reference, so later changes to the passed Bundle show up in every getter.
     */
    private final Bundle mBundle;

    private LocationInfo(Bundle bundle) {
        mBundle = bundle;
    }

    /**
     * Package-private entry point, since the constructor is private.
     */
    static LocationInfo fromBundle(Bundle bundle){
        return new LocationInfo(bundle);
    }

    public float getAccuracy() {
        return mBundle.getFloat(ACCURACY_KEY, 0);
    }

    public String getAddress() {
        return mBundle.getString(ADDRESS_KEY, "");
    }

    public double getAltitude() {
        return mBundle.getDouble(ALTITUDE_KEY, 0);
    }

    public float getBearing() {
        return mBundle.getFloat(BEARING_KEY, 0);
    }

    public String getCity() {
        return mBundle.getString(CITY_KEY, "");
    }

    public int getCode(){
        return mBundle.getInt(CODE_KEY, 0);
    }

    public byte getConfidence(){
        return mBundle.getByte(CONFIDENCE_KEY, (byte) 0);
    }

    public String getCounty() {
        return mBundle.getString(COUNTRY_KEY, "");
    }

    public long getCreateClock(){
        return mBundle.getLong(CREATE_CLOCK_KEY, 0);
    }

    public long getCreateTime(){
        return mBundle.getLong(CREATE_TIME_KEY, 0);
    }

    public double getLatitude() {
        return mBundle.getDouble(LATITUDE_KEY, 0);
    }

    public double getLatitudeDegrees(){
        return mBundle.getDouble(LAT_DEG, 0);
    }

    public double getLatitudeGcj02(){
        return mBundle.getDouble(LAT_GCJ02, 0);
    }

    public double getLongitude() {
        return mBundle.getDouble(LONGITUDE_KEY, 0);
    }

    public double getLongitudeDegrees(){
        return mBundle.getDouble(LNG_DEG, 0);
    }

    public double getLongitudeGcj02(){
        return mBundle.getDouble(LNG_GCJ02, 0);
    }

    public String getMessage() {
        return mBundle.getString(MESSAGE_KEY, "");
    }

    public LocationInfo getOriLocation(){
        // Returns null when the key is absent; otherwise the nested Bundle is wrapped without
        // copying.
        if (!mBundle.containsKey(ORI_LOCATION_KEY)) {
            return null;
        }
        return new LocationInfo(mBundle.getBundle(ORI_LOCATION_KEY));
    }

    public String getProvince() {
        return mBundle.getString(PROVINCE_KEY, "");
    }

    public float getSpeed() {
        return mBundle.getFloat(SPEED_KEY, 0);
    }

    public byte getType() {
        return mBundle.getByte(TYPE_KEY, (byte) 0);
    }

    @Override
    public String toString() {
        // Prints the Bundle's contents, so the output depends only on which keys it holds.
        return mBundle.toString();
    }
}
