/* Stand-in for the Bosch mySPIN server SDK (proprietary, not served): one vehicle data record, values by name. */
package com.bosch.myspin.serversdk.vehicledata;

import java.util.HashMap;
import java.util.Map;

public class MySpinVehicleData {
    private final Map<String, Object> values = new HashMap<>();

    public MySpinVehicleData(Map<String, Object> values) {
        if (values != null) {
            this.values.putAll(values);
        }
    }

    public Object get(String name) {
        return values.get(name);
    }
}
