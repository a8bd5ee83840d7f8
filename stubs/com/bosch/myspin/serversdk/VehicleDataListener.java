/* Stand-in for the Bosch mySPIN server SDK (proprietary, not served): vehicle data callbacks of the head unit. */
package com.bosch.myspin.serversdk;

import com.bosch.myspin.serversdk.vehicledata.MySpinVehicleData;

public interface VehicleDataListener {
    void onVehicleDataUpdate(long key, MySpinVehicleData vehicleData);
}
