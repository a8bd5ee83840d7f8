/*
 * Holds one location result handed to a listener: a result code and message, two creation times, a
 * source type, two coordinate pairs, altitude, accuracy, speed, bearing, a confidence byte and
 * address strings. StringToSGLocationInfo and SGLocationInfoToString convert it to and from a flat
 * JSON object whose keys equal the field names. SGLocationManager parses the data string of a
 * location reply with StringToSGLocationInfo before passing the result on. The latitude and
 * longitude getters read outY and outX, whose coordinate system is named by outCoord, not the std
 * fields.
 */
package com.tencent.tws.api;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 位置回调信息
 * 
 */
public  class SGLocationInfo implements Parcelable{

    /**
     * Result codes stored in code; hasError treats every value other than CODE_OK as an error,
     * including values outside these four.
     */
    public static final int CODE_OK                         = 0; // 正常
    public static final int CODE_PERMISSION_DENIED          = 1; // 被用户拒绝
    public static final int CODE_POSITION_UNAVAILABLE       = 2; // 位置不可获取
    public static final int CODE_TIMEOUT                    = 3; // 超时

    /** 定位置信度类型： */
    public static final byte CONFIDENCE_LOW                 = 1;  // 低可信度
    public static final byte CONFIDENCE_MEDIUM              = 2;  // 中可信度
    public static final byte CONFIDENCE_HIGH                = 3;  // 高可信度
    /**
     * The TYPE values belong in the type field and the CONFIDENCE values in the confidence field,
     * even though all five share one byte range.
     */
    public static final byte TYPE_GPS                       = 4;  // GPS定位
    public static final byte TYPE_NET                       = 5;  // 网络定位
    
    /**
     * code starts as CODE_OK, so a freshly built object reports no error until a parsed or
     * assigned code says otherwise.
     */
    public int     code                    = CODE_OK;              //返回的结果代码
    public String  message                 = "";                   //返回的结果信息，支持汉化
    /**
     * The two times use different clocks: uptimeMillis counts from boot and stops in deep sleep,
     * so createClock can only be compared with other uptime readings, while createTime compares
     * with wall-clock time.
     */
    public long    createTime              = 0;                    //回调信息创建的UTC毫秒
    public long    createClock             = 0;                    //回调信息创建的uptimeMillis毫秒

    /**
     * type and confidence default to 0, which matches none of the constants; parsing also yields 0
     * when the key is missing, because optInt returns 0.
     */
    public byte    type                    = 0;                    //定位类型TYPE_GPS/TYPE_NET
    /**
     * No getter shown returns these two fields; getLatitude and getLongitude read outY and outX
     * instead.
     */
    public double  stdLatitude             = 0;                    //搜狗坐标系纬度
    public double  stdLongitude            = 0;                    //搜狗坐标系经度
    /**
     * outCoord stays LL after parsing when the JSON holds no name equal to a Coord constant.
     */
    public Coord   outCoord                = Coord.LL;             //outX/outY坐标系类型
    public double  outX                    = 0;                    //经度
    public double  outY                    = 0;                    //纬度
    public double  altitude                = 0;                    //海拔高度
    public float   accuracy                = 0;                    //位置的精确度，半径，单位：米
    public float   speed                   = 0;                    //此设备的速度，单位：米/秒
    public float   bearing                 = 0;                    //航向角度
    public byte    confidence              = 0;                    //定位置信度CONFIDENCE_HIGH/CONFIDENCE_MEDIUM/CONFIDENCE_LOW
    public String  province                = "";                   //省
    public String  city                    = "";                   //市
    public String  county                  = "";                   //区、县
    public String  address                 = "";                   //地址、街道、门牌
    /**
     * A new object starts with 1 here, but StringToSGLocationInfo sets 0 when the key is absent,
     * since optInt defaults to 0.
     */
    public int    wifiChangeState         = 1;                    //WIFI是否变化
  
    /**
     * Package-private; the copy constructor shares it by reference and neither JSON conversion
     * reads or writes it.
     */
    JSONObject  resp                = null;                 //后台返回的数据

    /**
     * Constants are matched by name() when parsing, so renaming one stops strings written with the
     * old name from restoring it.
     */
    public enum Coord { SG, LL, GCJ02 }

    public SGLocationInfo(){}
    
    /**
     * Copies field by field; the strings and the JSONObject are shared references, so a change
     * made to resp through one object is seen through the other.
     */
    private SGLocationInfo(SGLocationInfo other){
        this.code = other.code;
        this.message = other.message;
        this.type = other.type;
        this.createTime = other.createTime;
        this.createClock = other.createClock;
        this.stdLatitude = other.stdLatitude;
        this.stdLongitude = other.stdLongitude;
        this.outCoord = other.outCoord;
        this.outX = other.outX;
        this.outY = other.outY;
        this.altitude = other.altitude;
        this.accuracy = other.accuracy;
        this.speed = other.speed;
        this.bearing = other.bearing;
        this.confidence = other.confidence;
        this.province = other.province;
        this.city = other.city;
        this.county = other.county;
        this.address = other.address;
        this.wifiChangeState = other.wifiChangeState;
        this.resp = other.resp;
    }

    /**
     * 获取错误或状态代码
     * 
     * @return 返回的结果代码
     * <ul>
     * <li>CODE_OK (0)：正常
     * <li>CODE_PERMISSION_DENIED (1)：被用户拒绝
     * <li>CODE_POSITION_UNAVAILABLE (2)：位置不可获取
     * <li>CODE_TIMEOUT (3): 超时
     * </ul>
     */
    int getCode() {
        return code;
    }

    /**
     * 获取错误信息或状态信息
     * 
     * @return
     *          返回的结果信息，支持汉化
     */
    String getMessage() {
        return message;
    }
    
    boolean hasError() {
        return code != CODE_OK;
    }
    
    /**
     * 获取发送定位请求的在服务端返回的准确创建时间
     *             
     * @return
     *          返回的发送定位请求的创建UTC毫秒
     */
    public long getCreateTime() {
        return createTime;
    }

    /**
     * 获取发送定位请求的在服务端返回的相对系统创建时间
     *             
     * @return
     *          返回的发送定位请求的创建uptimeMillis毫秒
     */
    long getCreateClock() {
        return createClock;
    }
	  /**
     * 获取此位置的位置来源
     * 
     * @return
     *         此位置的位置来源, use with {@link #TYPE_GPS},{@link #TYPE_NET},
     */
    public byte getType(){
        return type;
    }
    /**
     * 获取此位置的置信度
     * 
     * @return
     *         此位置的置信度, use with CONFIDENCE_LOW, CONFIDENCE_MEDIUM, CONFIDENCE_HIGH
     */
    public byte getConfidence() {
        return confidence;
    }
    
    /**
     * 获取此位置的纬度
     * 
     * @return
     * 		此位置的纬度, in degrees
     */
    public double getLatitude() {
        // Latitude is the Y value and longitude the X value of the outCoord system.
        return outY;
    }
    
    /**
     * Get the longitude.
     * 
     * @return the longitude, in degrees
     */
    public double getLongitude() {
        return outX;
    }

    /**
     * 获取此位置的精度
     * 
     * @return
     * 		此位置的精度, 半径 米级
     */
    public float getAccuracy() {
        return accuracy;
    }
    
    /**
     * 获取此位置的高度
     * 
     * @return
     * 		此位置的高度, 海拔高度 米级
     */
    public double getAltitude() {
        return altitude;
    }

    /**
     * 获取此设备的速度
     * 
     * @return the speed of this device, in meters/second
     */
    public float getSpeed() {
        return speed;
    }
    
    
    /**
     * 获取此位置的航向角
     * 
     * @return 此位置的航向角度
     */
    public float getBearing() {
        return bearing;
    }

    /**
     * 获取此位置的省份
     * 
     * @return 此位置的省份
     */
    public String getProvince() {
        return province;
    }
    
    /**
     * 获取此位置的城市
     * 
     * @return 此位置的城市
     */
    public String getCity() {
        return city;
    }
    
    /**
     * 获取此位置的区/县
     * 
     * @return 此位置的区/县
     */
    public String getCounty() {
        return county;
    }
    
    /**
     * 获取此位置的地址
     * 
     * @return 此位置的地址
     */
    public String getAddress() {
        return address;
    }
    
	@Override
	public int describeContents() {
		// 0 declares that the parcel carries no file descriptors.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}
	
	/**
	 * Reads every key with the opt getters, so a missing key never fails: ints and longs become 0,
	 * strings become "" and doubles become NaN. Only text that does not parse as a JSON object
	 * takes the JSONException path and returns null.
	 */
	public static SGLocationInfo StringToSGLocationInfo(String strInfo){
	    SGLocationInfo info = new SGLocationInfo();

	    try {
	        JSONObject jsonobj = new JSONObject(strInfo);

	        info.code = jsonobj.optInt("code");
	        info.message = jsonobj.optString("message");
	        info.createTime = jsonobj.optLong("createTime");
	        info.createClock = jsonobj.optLong("createClock");

	        // The cast keeps the low 8 bits, so 260 (256 + 4) arrives as 4, the same as TYPE_GPS.
	        info.type = (byte) jsonobj.optInt("type");
	        info.stdLatitude = jsonobj.optDouble("stdLatitude");
	        info.stdLongitude = jsonobj.optDouble("stdLongitude");
	        info.outX = jsonobj.optDouble("outX");
	        info.outY = jsonobj.optDouble("outY");
	        String coord = jsonobj.optString("outCoord");
	        // Scans all constants without breaking; names are distinct, so at most one matches.
	        // equals is case-sensitive, so "gcj02" matches nothing and outCoord keeps its default
	        // LL.
	        for (Coord c : Coord.values()) {
	            if (c.name().equals(coord)) info.outCoord = c;
	        }
	        info.altitude = jsonobj.optDouble("altitude");
	        // Narrowed from double to float; a missing key gives NaN, which stays NaN as a float.
	        info.accuracy = (float)jsonobj.optDouble("accuracy");
	        info.speed = (float)jsonobj.optDouble("speed");
	        info.bearing = (float)jsonobj.optDouble("bearing");
	        info.confidence = (byte) jsonobj.optInt("confidence");
	        info.province = jsonobj.optString("province");
	        info.city = jsonobj.optString("city");
	        info.county = jsonobj.optString("county");
	        info.address = jsonobj.optString("address");
	        // A missing key gives 0 here, not the field default of 1.
	        info.wifiChangeState = jsonobj.optInt("wifiChangeState");
    	} catch (JSONException e) {
    		e.printStackTrace();
    		// Returns null rather than a partly filled object; dealReply drops the reply when this
    		// happens.
    		return null;
    	}
		return info;
	}
	
	/**
	 * Writes each field under the same key StringToSGLocationInfo reads, so a round trip restores
	 * every field but resp. org.json rejects NaN and infinite numbers with JSONException, so an
	 * object parsed from JSON that lacked a double key holds NaN and makes this return null.
	 */
	public static String SGLocationInfoToString(SGLocationInfo info){
	    JSONObject jsonobj = new JSONObject();

	    try {
            jsonobj.put("code", info.code);
            jsonobj.put("message", info.message);
            jsonobj.put("createTime", info.createTime);
            jsonobj.put("createClock", info.createClock);

            // The byte widens to int on put, and parsing casts it back with optInt, so values
            // round-trip unchanged.
            jsonobj.put("type", info.type);
            jsonobj.put("stdLatitude", info.stdLatitude);
            jsonobj.put("stdLongitude", info.stdLongitude);
            // outCoord is written as its enum name and read back by StringToSGLocationInfo.
            // resp is not written.
            jsonobj.put("outCoord", info.outCoord);
            jsonobj.put("outX", info.outX);
            jsonobj.put("outY", info.outY);
            jsonobj.put("altitude", info.altitude);
            // The three floats widen to double on put; the reader narrows them back, so the float
            // value is restored exactly.
            jsonobj.put("accuracy", info.accuracy);
            jsonobj.put("speed", info.speed);
            jsonobj.put("bearing", info.bearing);
            jsonobj.put("confidence", info.confidence);
            jsonobj.put("province", info.province);
            jsonobj.put("city", info.city);
            jsonobj.put("county", info.county);
            jsonobj.put("address", info.address);
            jsonobj.put("wifiChangeState", info.wifiChangeState);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        // toString yields compact JSON with no extra whitespace; key order is not fixed.
        return jsonobj.toString();
	}
}
