/*
 * Looks up the Bluetooth adapter, asks asynchronously for the headset profile proxy, and once it
 * connects logs the first connected headset device as an "AudioRouteChange" event through
 * StaticsUtils. The event text joins the device name with a type label and a bond-state label,
 * each mapped from platform constants to fixed strings. Nothing is recorded when the adapter is
 * missing or disabled, or when no headset device is connected.
 */
package com.talderex.radio.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;

import java.util.List;

public class BluetoothUtils {

    public static final String TAG = "BluetoothEvent";

    public static void checkBluetoothStatus(final Context context) {
        // On API 18 and up the adapter comes from the BluetoothManager system service, and older
        // releases use the static default adapter; adapter stays null if the manager is null.
        BluetoothAdapter adapter = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            BluetoothManager manager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (manager != null) {
                adapter = manager.getAdapter();
            }
        } else {
            adapter = BluetoothAdapter.getDefaultAdapter();
        }

        // getProfileProxy returns at once and the device is read later in onServiceConnected, so
        // the event is not yet recorded when this method returns.
        if (adapter != null && adapter.isEnabled()) {
            // A final local copy lets the anonymous listener close the proxy through it.
            final BluetoothAdapter fixBluetoothAdapter = adapter;
            adapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    // Only the headset profile is handled; the cast on the next line relies on
                    // this check.
                    if (profile == BluetoothProfile.HEADSET) {
                        BluetoothHeadset bluetooth = (BluetoothHeadset)proxy;
                        List<BluetoothDevice> devices = bluetooth.getConnectedDevices();
                        // Only index 0 is recorded, so with two connected headsets the second is
                        // ignored.
                        if (devices != null && devices.size() > 0) {
                            BluetoothDevice device = devices.get(0);
                            recordBluetoothEvent(context, device);
                        }

                        // The proxy is closed whether or not a device was found, so each call
                        // binds and releases it once.
                        fixBluetoothAdapter.closeProfileProxy(profile, bluetooth);
                    }
                }

                @Override
                public void onServiceDisconnected(int profile) {

                }
            }, BluetoothProfile.HEADSET);
        }
    }

    /**
     * Builds text such as "name:X,type:DEVICE_TYPE_CLASSIC,bound:BOND_BONDED"; a null name is
     * appended by StringBuilder as "null".
     */
    public static void recordBluetoothEvent(Context context, BluetoothDevice device) {
        StringBuilder sb = new StringBuilder();
        sb.append("name:");
        sb.append(device.getName());
        sb.append(",");
        String type = getType(device);
        // getType returns null below API 18, which gives "type:null".
        if (type != null) {
            sb.append("type:");
            sb.append(type);
        } else {
            sb.append("type:null");
        }
        sb.append(",");
        sb.append("bound:");
        sb.append(getBoundState(device));
        StaticsUtils.recordEvent(context, "AudioRouteChange", sb.toString());
    }

    /**
     * BOND_NONE, like any unlisted value, falls into "BOND_UNKNOWN".
     */
    private static String getBoundState(BluetoothDevice device) {
        int bond = device.getBondState();
        if (bond == BluetoothDevice.BOND_BONDED) {
            return "BOND_BONDED";
        } else if (bond == BluetoothDevice.BOND_BONDING) {
            return "BOND_BONDING";
        } else {
            return "BOND_UNKNOWN";
        }
    }

    /**
     * Below API 18 device.getType is never called and null is returned; from 18 up any unlisted
     * code maps to "DEVICE_UNKNOWN".
     */
    private static String getType(BluetoothDevice device) {
        String type = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            int code = device.getType();
            if (code == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                type = "DEVICE_TYPE_CLASSIC";
            } else if (code == BluetoothDevice.DEVICE_TYPE_DUAL) {
                type = "DEVICE_TYPE_DUAL";
            } else if (code == BluetoothDevice.DEVICE_TYPE_LE) {
                type = "DEVICE_TYPE_LE";
            } else {
                type = "DEVICE_UNKNOWN";
            }
        }

        return type;
    }

    private static String getState(int state) {
        if (state == BluetoothHeadset.STATE_CONNECTED) {
            return "STATE_CONNECTED";
        } else if (state == BluetoothHeadset.STATE_CONNECTING) {
            return "STATE_CONNECTING";
        } else if (state == BluetoothHeadset.STATE_DISCONNECTED) {
            return "STATE_DISCONNECTED";
        } else if (state == BluetoothHeadset.STATE_DISCONNECTING) {
            return "STATE_DISCONNECTING";
        } else {
            return "STATE_UNKNOWN";
        }
    }
}
