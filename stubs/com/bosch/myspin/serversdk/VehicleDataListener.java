// Stand-in for the Bosch mySPIN server SDK: told when a vehicle data value of the head unit changes.
package com.bosch.myspin.serversdk;

import com.bosch.myspin.serversdk.vehicledata.MySpinVehicleData;

public interface VehicleDataListener {
    void onVehicleDataUpdate(long key, MySpinVehicleData vehicleData);
}
