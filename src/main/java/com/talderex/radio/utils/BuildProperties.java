package com.talderex.radio.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Properties;

/**
 * The system build properties (ro.*), used to tell vendor ROMs apart: read from
 * /system/build.prop where the app may read it, else asked of the system property service.
 */
public class BuildProperties {

    private static BuildProperties sDefault;

    private final Properties properties = new Properties();

    private BuildProperties() {
        File file = new File("/system/build.prop");
        if (file.canRead()) {
            InputStream in = null;
            try {
                in = new FileInputStream(file);
                properties.load(in);
            } catch (IOException e) {
                LogUtils.w("BuildProperties", "can't read build.prop: " + e.getMessage());
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    public static synchronized BuildProperties getDefault() {
        if (sDefault == null) {
            sDefault = new BuildProperties();
        }
        return sDefault;
    }

    /**
     * The property's value; defaultValue when it is not set.
     */
    public String getProperty(String name, String defaultValue) {
        String value = properties.getProperty(name);
        if (value != null) {
            return value;
        }
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            value = (String) get.invoke(null, name);
        } catch (Exception e) {
            value = null;
        }
        return value == null || value.length() == 0 ? defaultValue : value;
    }
}
