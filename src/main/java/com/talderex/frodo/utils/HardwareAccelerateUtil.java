/*
 * Answers whether to turn off hardware acceleration: for the sticky-header list view on the
 * devices the DeviceUtils check picks, and never for the whole app.
 */
package com.talderex.frodo.utils;

public class HardwareAccelerateUtil {

    public static boolean disableHardwareAccelerateForStickyHeaderListView() {
        return DeviceUtils.isOPPOSeries();
    }


    public static boolean disableHardwareAccelerateForApp() {
        //配置这个开关可以针对app设置硬件加速的开关，disableHardwareAccelerateForStickyHeaderListView这个方法可以单独针对一个view设置
        return false;
    }

}
