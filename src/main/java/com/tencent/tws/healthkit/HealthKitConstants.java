/*
 * Shared string keys, table names, intent action names and day counts used across the health kit
 * code, with no state or logic. Values here are literal names, so changing one changes what other
 * code reads or writes under that name.
 */
package com.tencent.tws.healthkit;

public class HealthKitConstants {

    /**
     * Keys for the most recent heart rate reading and the time it was taken.
     */
    public static final String LATEST_HEARTRATE_VALUE = "latest_heartrate_value";
    public static final String LATEST_HEARTRATE_TIME = "latest_heartrate_time";

    /**
     * Column and table names for the health kit database named further below.
     */
    public static final String ID = "id";
    public static final String STEP_COUNT_TABLE = "step_counter";    //存放总步数的表
    public static final String STEP_INFO_TABLE = "step_info";  //保存用户自己调整的计步信息
    public static final String HEART_RATE_TABLE = "heart_rate";  //心率表

    /**
     * Extra keys carrying a control type and a control value for heart rate requests.
     */
    public static final String EXTRA_HEARTRATE_CONTROL_TYPE = "controlType";
    public static final String EXTRA_HEARTRATE_CONTROL_VALUE = "controlValue";

    public static final String TIME_STAMP = "timestamp";


    public static final String HEALTH_VALUE = "value";
    public static final String HEALTH_TYPE = "type";

    public static final String ACTION_TRIGGER_HEARTRATE_CONTROL = "action.heartrate.control";
    public static final String HEALTHKIT_RESPONSE_ACTION = "Action.response.healthkit";
    public static final String HEALTHKIT_RESPONSE = "healthKitResponse";
    /**
     * The constant name is spelled DEIVICE_ID in the code, and the stored value is deviceid.
     */
    public static final String DELIVERY_STATUS = "deliverystatus";
    public static final String HEALTHKIT_DATABASE_NAME = "tws_healthkit";
    public static final String DEIVICE_ID = "deviceid";

    public static final String ACTION_HEARTRATE_WATCHFACE_ACTIVE = "tencent.action.tws.HEART_RATE_ACTIVE";

    public static final String STEP_GOAL = "goal";  //记录有没有达标，如果达标就是一，没达标就是零。2是没设置目标。

    public static final String STEP_CALORIE = "calorie";  //记录卡路里
    public static final String STEP_KM = "km";  //记录公里数
    public static final String STEP_GOLDFOOTPRINITS = "goldfootprints";  //记录金脚印


    /**
     * Period lengths in days, counting one through six, and seven for one week.
     */
    public static final int PERIOD_ONE_DAY = 1;
    public static final int PERIOD_TWO_DAY = 2;
    public static final int PERIOD_THERE_DAY = 3;
    public static final int PERIOD_FOUR_DAY = 4;
    public static final int PERIOD_FIVE_DAY = 5;
    public static final int PERIOD_SIX_DAY = 6;
    public static final int PERIOD_ONE_WEEK = 7;


    /**
     * Keys for a motion type and a location.
     */
    public static final String MOTION_TYPE = "motionType";
    public static final String LOCATION = "location";


}
