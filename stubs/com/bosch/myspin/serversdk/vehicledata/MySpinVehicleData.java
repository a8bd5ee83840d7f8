// Stand-in for the Bosch mySPIN server SDK: one vehicle data record of the head unit, read by name.
package com.bosch.myspin.serversdk.vehicledata;

import java.util.HashMap;
import java.util.Map;

public class MySpinVehicleData {
    private final Map<String, Object> values = new HashMap<>();

    public MySpinVehicleData(Map<String, Object> values) {
        this.values.putAll(values);
    }

    public Object get(String name) {
        return values.get(name);
    }
}
