package com.talderex.radio.mediaplayer;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talderex.radio.utils.BluetoothUtils;
import com.talderex.radio.utils.LogUtils;

/**
 * Registered by MediaPlaybackService for the headset's connection and audio state changes. A
 * headset that connects is recorded as an audio route change, as BluetoothUtils does at start.
 */
public class BluetoothHeadsetReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
        LogUtils.d(BluetoothUtils.TAG, "onReceive()->" + intent.getAction() + " state:" + state);
        if (state == BluetoothProfile.STATE_CONNECTED) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device != null) {
                BluetoothUtils.recordBluetoothEvent(context, device);
            }
        }
    }
}
