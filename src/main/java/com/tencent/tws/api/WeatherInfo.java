/*
 * Holds one set of weather readings for a place, as public string fields plus a query timestamp,
 * and carries them in two formats. For Parcel transport, writeToParcel and the private Parcel
 * constructor must walk the fields in exactly the same order. The JSON form adds an extra int
 * index: WeatherInfoToString builds it, and StringToWeatherInfo parses it back into an
 * InternalWeatherInfo. The parser also accepts JSON that lacks only mFullAddress. The equals
 * overload compares the string fields one by one.
 */
package com.tencent.tws.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 天气信息类
 */
public class WeatherInfo implements Parcelable{

	/**
	 * These weather kind codes are ints, while mDayWeatherIndex and mNightWeatherIndex hold
	 * strings. Nothing in this class converts between the two.
	 */
	public static final int INDEX_SUNNY = 0;//晴
	public static final int INDEX_CLOUDY = 1;//多云
	public static final int INDEX_OVERCAST = 2;//阴
	public static final int INDEX_LIGHT_RAIN = 3;//小雨
	public static final int INDEX_MODERATE_RAIN = 4;//中雨
	public static final int INDEX_HEAVY_RAIN = 5;//大雨
	public static final int INDEX_RAIN_STORM = 6;//暴雨
	public static final int INDEX_THUNDER_SHOWER = 7;//雷阵雨
	public static final int INDEX_SHOWER = 8;//阵雨
	public static final int INDEX_SLIGHT_SNOW = 9;//小雪
	public static final int INDEX_SNOW = 10;//中雪
	public static final int INDEX_HEAVY_SNOW = 11;//大雪
	public static final int INDEX_BLIZZARD = 12;//暴雪
	public static final int INDEX_FOG = 13;// 雾
	public static final int INDEX_DUST = 14;//沙尘暴
	public static final int INDEX_RAIN_AND_SNOW = 15;//雨夹雪
	public static final int INDEX_TYPHOON = 16;//台风
	
	/**
	 * Every field is public and mutable. Apart from mQueryTime, each is a String that may stay
	 * null. Parcel.writeString carries null through, but the JSON path drops it (see
	 * WeatherInfoToString).
	 */
	public String mCityName;
	public String mMaxT;
	public String mMinT;
	public String mDayWeatherIndex;
	public String mDayWeatherDesc;
	public String mDayWind;
	public String mDayWindPower;
	public String mWeatherDescription;
	public String mDay;
	public String mWeek;
	public String mLunarYear;
	/**
	 * The only non-string field. It is written as a long in the Parcel and as a JSON number, and
	 * equals does not compare it.
	 */
	public long mQueryTime;
	public String mAQIDes;
	public String mAQI;
	public String mHoliday;
	public String mNewCurT;
	public String mClothing;
	public String mSunUp;
	public String mSunDown;
	public String mPm25;
	public String mNightWeatherIndex;
	public String mNightWeatherDesc;
	public String mNightWind;
	public String mNightWindPower;
	public String mFullAddress;
	
	/**
	 * Leaves every String field null and mQueryTime 0. StringToWeatherInfo starts from this object
	 * and fills the fields one by one.
	 */
	public WeatherInfo(){
	}
	
	/**
	 * Passes its arguments unchanged and in the same order to the public constructor. Both take
	 * the night fields first rather than following the declaration order, so swapping two adjacent
	 * String arguments still compiles.
	 */
	public static WeatherInfo createWeatherInfo(String mNightWindPower, String mNightWind, String mNightWeatherDesc,
                                                String mNightWeatherIndex, String mPm25, String mSunDown, String mSunUp, String mClothing, String mNewCurT,
                                                String mHoliday, String mCityName, String mMaxT, String mMinT, String mDayWeatherIndex, String mDayWeatherDesc,
                                                String mDayWind, String mDayWindPower, String mWeatherDescription, String mDay, String mWeek, String mLunarYear, long mQueryTime,
                                                String mAQIDes, String mAQI, String mFullAddress){
		return new WeatherInfo(mNightWindPower, mNightWind, mNightWeatherDesc, mNightWeatherIndex,
				 mPm25,  mSunDown, mSunUp,  mClothing,  mNewCurT,
				 mHoliday, mCityName, mMaxT,  mMinT,  mDayWeatherIndex,  mDayWeatherDesc,
				 mDayWind,  mDayWindPower,  mWeatherDescription,  mDay,  mWeek,mLunarYear,  mQueryTime,
				 mAQIDes,  mAQI,mFullAddress);
	}
	
	
	/**
	 * 构造函数
	 * @param mNightWindPower 风力
	 * @param mNightWind 风向
	 * @param mNightWeatherDesc 天气描述
	 * @param mNightWeatherIndex 天气的标识
	 * @param mPm25 pm25数值
	 * @param mSunDown 日落时间
	 * @param mSunUp 日出时间
	 * @param mClothing 穿衣指数
	 * @param mNewCurT 当前回去的气温
	 * @param mHoliday 节假日内容
	 * @param mCityName 城市名称
	 * @param mMaxT 最高气温
	 * @param mMinT 最低气温
	 * @param mDayWeatherIndex 天气标识
	 * @param mDayWeatherDesc 天气描述
	 * @param mDayWind 风向
	 * @param mDayWindPower 风力
	 * @param mWeatherDescription 天气描述
	 * @param mDay 当前日期
	 * @param mWeek 星期
	 * @param mLunarYear 农历
	 * @param mQueryTime 查询数据的时间 用于标识天气数据的新旧
	 * @param mAQIDes 空气质量描述
	 * @param mAQI 空气质量信息
	 * @param mFullAddress 地址全称
	 */
	public WeatherInfo(String mNightWindPower, String mNightWind, String mNightWeatherDesc, String mNightWeatherIndex, String mPm25,
                       String mSunDown, String mSunUp, String mClothing, String mNewCurT, String mHoliday, String mCityName, String mMaxT,
                       String mMinT, String mDayWeatherIndex, String mDayWeatherDesc, String mDayWind, String mDayWindPower, String mWeatherDescription,
                       String mDay, String mWeek, String mLunarYear, long mQueryTime, String mAQIDes, String mAQI, String mFullAddress) {
		// Only stores the references and does no validation, so a null argument stays null.
		super();
		this.mNightWindPower = mNightWindPower;
		this.mNightWind = mNightWind;
		this.mNightWeatherDesc = mNightWeatherDesc;
		this.mNightWeatherIndex = mNightWeatherIndex;
		this.mPm25 = mPm25;
		this.mSunDown = mSunDown;
		this.mSunUp = mSunUp;
		this.mClothing = mClothing;
		this.mNewCurT = mNewCurT;
		this.mHoliday = mHoliday;
		this.mCityName = mCityName;
		this.mMaxT = mMaxT;
		this.mMinT = mMinT;
		this.mDayWeatherIndex = mDayWeatherIndex;
		this.mDayWeatherDesc = mDayWeatherDesc;
		this.mDayWind = mDayWind;
		this.mDayWindPower = mDayWindPower;
		this.mWeatherDescription = mWeatherDescription;
		this.mDay = mDay;
		this.mWeek = mWeek;
		this.mLunarYear = mLunarYear;
		this.mQueryTime = mQueryTime;
		this.mAQIDes = mAQIDes;
		this.mAQI = mAQI;
		this.mFullAddress = mFullAddress;
	}



	@Override
	public int describeContents() {
		return 0;
	}



	/**
	 * The write order follows the constructor's parameter order, not the field declaration order.
	 * The Parcel constructor reads the same sequence, so adding or moving a field means changing
	 * both together; otherwise every later field lands in the wrong slot.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mNightWindPower);
		dest.writeString(mNightWind);
		dest.writeString(mNightWeatherDesc);
		dest.writeString(mNightWeatherIndex);
		dest.writeString(mPm25);
		dest.writeString(mSunDown);
		dest.writeString(mSunUp);
		dest.writeString(mClothing);
		dest.writeString(mNewCurT);
		dest.writeString(mHoliday);
		dest.writeString(mCityName);
		dest.writeString(mMaxT);
		dest.writeString(mMinT);
		dest.writeString(mDayWeatherIndex);
		dest.writeString(mDayWeatherDesc);
		dest.writeString(mDayWind);
		dest.writeString(mDayWindPower);
		dest.writeString(mWeatherDescription);
		dest.writeString(mDay);
		dest.writeString(mWeek);
		dest.writeString(mLunarYear);
		// The only long in the stream, placed between mLunarYear and mAQIDes. Reading it as a
		// string here would shift every value after it.
		dest.writeLong(mQueryTime);
		dest.writeString(mAQIDes);
		dest.writeString(mAQI);
        dest.writeString(mFullAddress);
	}
	
	/**
	 * Reached only through CREATOR. It reads 24 strings and one long in the same order
	 * writeToParcel wrote them.
	 */
	private WeatherInfo(Parcel dest){
		mNightWindPower = dest.readString();
		mNightWind = dest.readString();
		mNightWeatherDesc = dest.readString();
		mNightWeatherIndex = dest.readString();
		mPm25= dest.readString();
		mSunDown = dest.readString();
		mSunUp = dest.readString();
		mClothing = dest.readString();
		mNewCurT = dest.readString();
		mHoliday = dest.readString();
		mCityName = dest.readString();
		mMaxT = dest.readString();
		mMinT = dest.readString();
		mDayWeatherIndex = dest.readString();
		mDayWeatherDesc = dest.readString();
		mDayWind = dest.readString();
		mDayWindPower = dest.readString();
		mWeatherDescription = dest.readString();
		mDay = dest.readString();
		mWeek = dest.readString();
		mLunarYear = dest.readString();
		mQueryTime = dest.readLong();
		mAQIDes = dest.readString();
		mAQI = dest.readString();
		mFullAddress = dest.readString();
	}
	
	/**
	 * Lists the fields in declaration order, not Parcel order, and appends mFullAddress after the
	 * closing bracket, joined by a colon.
	 */
	@Override
	public String toString() {
		return "WeatherInfo [" +
				"mCityName=" + mCityName +
				", mMaxT=" + mMaxT +
				", mMinT=" + mMinT +
				", mDayWeatherIndex=" + mDayWeatherIndex +
				", mDayWeatherDesc=" + mDayWeatherDesc +
				", mDayWind=" + mDayWind +
				", mDayWindPower=" + mDayWindPower +
				", mWeatherDescription=" + mWeatherDescription +
				", mDay=" + mDay +
				", mWeek=" + mWeek +
				", mLunarYear=" + mLunarYear +
				", mQueryTime=" + mQueryTime +
				", mAQIDes=" + mAQIDes +
				", mAQI=" + mAQI + 
				", mHoliday=" + mHoliday +
				", mNewCurT=" + mNewCurT + 
				", mClothing=" + mClothing +
				", mSunUp=" + mSunUp +
				", mSunDown=" + mSunDown + 
				", mPm25=" + mPm25 +
				", mNightWeatherIndex=" +mNightWeatherIndex +
				", mNightWeatherDesc=" +mNightWeatherDesc +
				", mNightWind=" + mNightWind +
				", mNightWindPower=" +mNightWindPower +
				 "]"+
				"mFullAddress:"+mFullAddress;
	}

	/**
	 * createFromParcel hands the Parcel to the private constructor. newArray returns an array of
	 * the given size filled with nulls.
	 */
	public static final Parcelable.Creator<WeatherInfo> CREATOR = new Parcelable.Creator<WeatherInfo>() {
		
		@Override
		public WeatherInfo[] newArray(int size) {
			return new WeatherInfo[size];
		}
		
		@Override
		public WeatherInfo createFromParcel(Parcel source) {
			return new WeatherInfo(source);
		}
	};
	

	
	/**
	 * The value StringToWeatherInfo returns: the parsed WeatherInfo, paired with the int that
	 * WeatherInfoToString stored under "index" in the same JSON.
	 */
	public static class InternalWeatherInfo{

		public WeatherInfo info;
		public int index;

		public InternalWeatherInfo(WeatherInfo info,int index){
			this.info = info;
			this.index = index;
		}
	}
	

	
	/**
	 * 把weatherinfo 转化为json数据
	 * @return
	 */
	public static String WeatherInfoToString(WeatherInfo weatherinfo,int index){
		// Each key is the Java field name, and StringToWeatherInfo reads the same names back, so
		// renaming a key in one method but not the other breaks the round trip. In org.json,
		// putting a null value removes the key, so a null field is simply missing from the output.
		// When the text is parsed again, a missing key that comes before "index" in the reading
		// order makes StringToWeatherInfo return null.
		JSONObject jsonResponse = new JSONObject();
		try {
			jsonResponse.put("mNightWindPower", weatherinfo.mNightWindPower);
			jsonResponse.put("mNightWind", weatherinfo.mNightWind);
			jsonResponse.put("mNightWeatherDesc", weatherinfo.mNightWeatherDesc);
			jsonResponse.put("mNightWeatherIndex", weatherinfo.mNightWeatherIndex);
			jsonResponse.put("mPm25", weatherinfo.mPm25);
			jsonResponse.put("mSunDown", weatherinfo.mSunDown);
			jsonResponse.put("mSunUp", weatherinfo.mSunUp);
			jsonResponse.put("mClothing", weatherinfo.mClothing);
			jsonResponse.put("mNewCurT", weatherinfo.mNewCurT);
			jsonResponse.put("mHoliday", weatherinfo.mHoliday);
			jsonResponse.put("mCityName", weatherinfo.mCityName);
			jsonResponse.put("mMaxT", weatherinfo.mMaxT);
			jsonResponse.put("mMinT", weatherinfo.mMinT);
			jsonResponse.put("mDayWeatherIndex", weatherinfo.mDayWeatherIndex);
			jsonResponse.put("mDayWeatherDesc", weatherinfo.mDayWeatherDesc);
			jsonResponse.put("mDayWind", weatherinfo.mDayWind);
			jsonResponse.put("mDayWindPower", weatherinfo.mDayWindPower);
			jsonResponse.put("mWeatherDescription", weatherinfo.mWeatherDescription);
			jsonResponse.put("mDay", weatherinfo.mDay);
			jsonResponse.put("mWeek", weatherinfo.mWeek);
			jsonResponse.put("mLunarYear", weatherinfo.mLunarYear);
			// Stored as a JSON number so that getLong can read it back.
			jsonResponse.put("mQueryTime", weatherinfo.mQueryTime);
			jsonResponse.put("mAQIDes", weatherinfo.mAQIDes);
			jsonResponse.put("mAQI", weatherinfo.mAQI);
			jsonResponse.put("mFullAddress", weatherinfo.mFullAddress);
			// The position of a key in the JSON text does not matter. What matters is that
			// StringToWeatherInfo reads "index" before "mFullAddress".
			jsonResponse.put("index", index);
			Log.d("testNow", "weatherinfo to string is ok + "+weatherinfo.mFullAddress);
			return jsonResponse.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only if a put throws JSONException, in which case the caller gets null instead
		// of a string.
		return null;
	}
	
	public static InternalWeatherInfo StringToWeatherInfo(String json){
		// Fields are assigned as they are parsed, so after a failure the object still holds every
		// value read before the failing key.
		WeatherInfo weatherinfo = new WeatherInfo();
		Log.d("testNow", "StringToWeatherInfo enter now");
		// 读到index但缺少mFullAddress时, 按旧版本数据处理
		int index = -1;
		try {
			// Malformed text throws here, before index is set, so the method returns null.
			JSONObject jsonResponse = new JSONObject(json);
			// getString throws JSONException when a key is missing. Any missing key from here
			// through "index" therefore ends in a null result.
			weatherinfo.mNightWindPower = jsonResponse.getString("mNightWindPower");
			weatherinfo.mNightWind = jsonResponse.getString("mNightWind");
			weatherinfo.mNightWeatherDesc = jsonResponse.getString("mNightWeatherDesc");
			weatherinfo.mNightWeatherIndex = jsonResponse.getString("mNightWeatherIndex");
			weatherinfo.mPm25 = jsonResponse.getString("mPm25");
			weatherinfo.mSunDown = jsonResponse.getString("mSunDown");
			weatherinfo.mSunUp = jsonResponse.getString("mSunUp");
			weatherinfo.mClothing = jsonResponse.getString("mClothing");
			weatherinfo.mNewCurT = jsonResponse.getString("mNewCurT");
			weatherinfo.mHoliday = jsonResponse.getString("mHoliday");
			weatherinfo.mCityName = jsonResponse.getString("mCityName");
			weatherinfo.mMaxT = jsonResponse.getString("mMaxT");
			weatherinfo.mMinT = jsonResponse.getString("mMinT");
			weatherinfo.mDayWeatherIndex = jsonResponse.getString("mDayWeatherIndex");
			weatherinfo.mDayWeatherDesc = jsonResponse.getString("mDayWeatherDesc");
			weatherinfo.mDayWind = jsonResponse.getString("mDayWind");
			weatherinfo.mDayWindPower = jsonResponse.getString("mDayWindPower");
			weatherinfo.mWeatherDescription = jsonResponse.getString("mWeatherDescription");
			weatherinfo.mDay = jsonResponse.getString("mDay");
			weatherinfo.mWeek = jsonResponse.getString("mWeek");
			weatherinfo.mLunarYear = jsonResponse.getString("mLunarYear");
			weatherinfo.mQueryTime = jsonResponse.getLong("mQueryTime");
			weatherinfo.mAQIDes = jsonResponse.getString("mAQIDes");
			weatherinfo.mAQI = jsonResponse.getString("mAQI");
			// Reading index before mFullAddress is what makes the fallback work. If only
			// mFullAddress is missing, its getString throws after index is already set. Example:
			// JSON with index 3 and no mFullAddress returns index 3 with mFullAddress set to
			// "NONE".
			index = jsonResponse.getInt("index");
			weatherinfo.mFullAddress = jsonResponse.getString("mFullAddress");
			Log.d("testNow", "string to weatherinfo is ok");
			return new InternalWeatherInfo(weatherinfo,index);
		} catch (JSONException e) {
			e.printStackTrace();
			// index != -1 means every key up to and including "index" was read, so the read that
			// failed was mFullAddress. If the stored index is itself -1 and mFullAddress is
			// missing, the result is null, the same as for an early failure.
			if(index != -1){
				weatherinfo.mFullAddress ="NONE";
				Log.d("testNow","we have to do version compatiable");
				return new InternalWeatherInfo(weatherinfo,index);
			}else{
				Log.d("testNow", "error info get now");
				// Callers must handle null, which covers malformed JSON, a missing or mistyped key
				// before "index", and the -1 case above.
				return null;
			}
			
		}
	}

	/**
	 * 比较2个weatherinfo是否相等
	 * @param weatherinfo
	 * @return
	 */
	public boolean equals(WeatherInfo weatherinfo){
		// Compares the string fields with String.equals, so every field of this object, and the
		// argument itself, must be non-null. A null field in the argument only yields false.
		// mQueryTime is not compared, so two readings that differ only in query time count as
		// equal.
		return (this.mNightWindPower.equals(weatherinfo.mNightWindPower))&&(this.mNightWind.equals(weatherinfo.mNightWind))&&(this.mNightWeatherDesc.equals(weatherinfo.mNightWeatherDesc))
				&&(this.mNightWeatherIndex.equals(weatherinfo.mNightWeatherIndex))&&(this.mPm25.equals(weatherinfo.mPm25))&&(this.mSunDown.equals(weatherinfo.mSunDown))&&(this.mSunUp.equals(weatherinfo.mSunUp))&&(this.mClothing.equals(weatherinfo.mClothing))
				&&(this.mNewCurT.equals(weatherinfo.mNewCurT))&&(this.mCityName.equals(weatherinfo.mCityName))&&(this.mMaxT.equals(weatherinfo.mMaxT))&&(this.mMinT.equals(weatherinfo.mMinT))&&(this.mDayWeatherIndex.equals(weatherinfo.mDayWeatherIndex))
				&&(this.mDayWeatherDesc.equals(weatherinfo.mDayWeatherDesc))&&(this.mDayWind.equals(weatherinfo.mDayWind))&&(this.mDayWindPower.equals(weatherinfo.mDayWindPower))&&(this.mWeatherDescription.equals(weatherinfo.mWeatherDescription))
				&&(this.mDay.equals(weatherinfo.mDay))&&(this.mWeek.equals(weatherinfo.mWeek))&&(this.mLunarYear.equals(weatherinfo.mLunarYear))&&(this.mAQIDes.equals(weatherinfo.mAQIDes))&&(this.mAQI.equals(weatherinfo.mAQI))&&(this.mHoliday.equals(weatherinfo.mHoliday))&&
				(this.mFullAddress.equals(weatherinfo.mFullAddress));
		
	}
}
