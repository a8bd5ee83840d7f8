/*
 * Tracks which audio output is active (wired headset, Bluetooth A2DP or SCO, or the phone speaker)
 * and which gear is behind it, and broadcasts ACTION_AUDIO_ROUTE_CHANGED when that pair changes.
 * onCreate takes a first reading from AudioManager and the Bluetooth profile proxy. start
 * registers a receiver for headset plug, adapter state and ACL connect/disconnect broadcasts.
 * Detected states go to setCurrentAudioRoute, which lets a user-saved gear with the same address
 * replace the detected one, skips unchanged states, and copies the result into one shared
 * AudioGearInfo.
 */
package com.tencent.blackkey.backend.frameworks.media.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.blackkey.backend.adapters.ipc.annotations.PlayProcess;
import com.tencent.blackkey.core.action.keys.ActionKeys;
import com.tencent.blackkey.common.frameworks.moduler.IManager;
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext;
import com.tencent.blackkey.component.logger.L;
import com.tencent.tme.platform.lifecycle.contracts.LifecycleEvent;

import external.privacy.monitor.api.device.DeviceInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import org.jetbrains.annotations.NotNull;

@PlayProcess
public class AudioRouteManager implements IManager {

    /**
     * Broadcast actions, and the extra keys that both broadcasts below fill.
     */
    public static final String ACTION_AUDIO_ROUTE_CHANGED = ActionKeys.buildAction("ACTION_AUDIO_ROUTE_CHANGED");
    public static final String ACTION_GEAR_TYPE_CHANGED = ActionKeys.buildAction("ACTION_GEAR_TYPE_CHANGED");
    public static final String KEY_AUDIO_ROUTE_TYPE = "audio_route_type";
    public static final String KEY_GEAR_INFO = "gear_info";
    public static final String KEY_GEAR_TYPE_INT = "gear_type_int";
    public static final String KEY_IS_CAR_AUDIO = "is_car_audio";
    private static final String TAG = "AudioRouteManager";
    /**
     * One instance for the manager's lifetime, updated in place; references from
     * getCurrentGearInfo see later changes.
     */
    @NonNull
    private final AudioGearInfo audioGearInfo = new AudioGearInfo();
    /**
     * Stays 0 (unknown) until the first reading; setCurrentAudioRoute compares against it to
     * detect changes.
     */
    @AudioRouteType
    private int currentAudioRoute;
    private Context context;
    private AudioManager localAudioManager;
    private UserGearTypeSettings userGearTypeSetting;
    /**
     * Handles the four actions registered in start; any other action, and any adapter state change
     * other than to off, is ignored.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int gearType;
            String action = intent.getAction();
            if (!"android.bluetooth.device.action.ACL_CONNECTED".equals(action) && !"android.bluetooth.device.action.ACL_DISCONNECTED".equals(action) && !"android.intent.action.HEADSET_PLUG".equals(action)) {
                // 10 is BluetoothAdapter.STATE_OFF
                if (!"android.bluetooth.adapter.action.STATE_CHANGED".equals(action) || intent.getIntExtra("android.bluetooth.adapter.extra.STATE", -1) != 10) {
                    return;
                }
                // When the adapter turns off, the route falls back to wired (route 1, headphone
                // gear) if a headset is plugged in, else to speaker (route 4, internal speaker
                // gear 3), using the phone's own brand and model.
                boolean isWiredHeadsetOn = AudioRouteManager.this.localAudioManager.isWiredHeadsetOn();
                AudioGearInfo audioGearInfo = new AudioGearInfo();
                audioGearInfo.brand = Build.BRAND;
                audioGearInfo.model = DeviceInfo.getModel();
                if (isWiredHeadsetOn) {
                    gearType = 1;
                } else {
                    gearType = 3;
                }
                audioGearInfo.gearType = gearType;
                AudioRouteManager.this.setCurrentAudioRoute(isWiredHeadsetOn ? 1 : 4, audioGearInfo, intent.getExtras());
            } else {
                // ACL_CONNECTED counts as connected and ACL_DISCONNECTED as not, whatever
                // AudioManager says; for HEADSET_PLUG the value is whether A2DP or SCO is on.
                boolean bluetoothConnected = "android.bluetooth.device.action.ACL_CONNECTED".equals(intent.getAction()) || ("android.bluetooth.device.action.ACL_DISCONNECTED".equals(intent.getAction()) ? false : AudioRouteManager.this.localAudioManager.isBluetoothA2dpOn() || AudioRouteManager.this.localAudioManager.isBluetoothScoOn());
                boolean wiredHeadsetOn = AudioRouteManager.this.localAudioManager.isWiredHeadsetOn();
                // A wired headset wins over Bluetooth and the speaker is the fallback; for
                // example, ACL_CONNECTED with no wired headset gives route 2.
                int audioRoute = 4;
                if (wiredHeadsetOn) {
                    audioRoute = 1;
                } else if (bluetoothConnected) {
                    audioRoute = 2;
                }
                // True only for a plug-in (state 1); an unplug leaves it false.
                boolean headsetPlugged = "android.intent.action.HEADSET_PLUG".equals(action) && intent.getIntExtra("state", 0) == 1;
                BluetoothDevice bluetoothDevice = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                // Local gear is reported when Bluetooth is not connected or a wired headset was
                // just plugged in; its type is headphone if a wired headset is on, else internal
                // speaker.
                if (!bluetoothConnected || headsetPlugged) {
                    AudioGearInfo localGearInfo = new AudioGearInfo();
                    localGearInfo.brand = Build.BRAND;
                    localGearInfo.model = DeviceInfo.getModel();
                    localGearInfo.gearType = wiredHeadsetOn ? 1 : 3;
                    AudioRouteManager.this.setCurrentAudioRoute(audioRoute, localGearInfo, intent.getExtras());
                } else if (bluetoothDevice == null) {
                    AudioRouteManager.this.updateCurrentBluetoothDevice(0);
                } else {
                    // Both brand and model take the device name; the address is what lets a
                    // user-saved gear type replace this entry.
                    AudioGearInfo bluetoothGearInfo = new AudioGearInfo();
                    bluetoothGearInfo.brand = bluetoothDevice.getName();
                    bluetoothGearInfo.model = bluetoothDevice.getName();
                    bluetoothGearInfo.gearType = 1;
                    bluetoothGearInfo.address = bluetoothDevice.getAddress();
                    AudioRouteManager.this.setCurrentAudioRoute(audioRoute, bluetoothGearInfo, intent.getExtras());
                }
            }
        }
    };

    /**
     * Uses the context set in onCreate, so onCreate must run first.
     */
    public void start() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.HEADSET_PLUG");
        intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        intentFilter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
        intentFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
        this.context.registerReceiver(this.receiver, intentFilter);
    }

    public void stop() {
        this.context.unregisterReceiver(this.receiver);
    }

    /**
     * 2 is GearType.carAudio.
     */
    public boolean isCarAudio() {
        int gearType = this.audioGearInfo.gearType;
        return gearType == 2;
    }

    public int getGearType() {
        return this.audioGearInfo.gearType;
    }

    /**
     * True only when the current gear has a non-empty address that the user settings contain.
     */
    public boolean isCurrentGearSetByUser() {
        String address = this.audioGearInfo.address;
        return !TextUtils.isEmpty(address) && this.userGearTypeSetting.containsGear(address);
    }

    @Nullable
    private AudioGearInfo getUserSetGearWithId(@Nullable String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        AudioGearInfo userGear = this.userGearTypeSetting.findGear(id);
        if (userGear != null && !TextUtils.isEmpty(id) && id.equals(userGear.address)) {
            return userGear;
        }
        return null;
    }

    /**
     * Maps AudioRouteType codes to names for logging; 0 and any unmapped value give Unknown.
     */
    private static String getName(@AudioRouteType int route) {
        if (route != 1) {
            if (route != 2) {
                if (route != 3) {
                    if (route != 4) {
                        return "Unknown";
                    }
                    return "SpeakerPhone";
                }
                return "SCO";
            }
            return "A2DP";
        }
        return "WiredHeadsets";
    }

    /**
     * A gear saved by the user under the same address replaces the detected one, so a chosen type
     * such as car audio returns on reconnect. Nothing happens if neither the route nor the gear
     * changed; otherwise the state is copied into the shared gear and broadcast.
     */
    private void setCurrentAudioRoute(@AudioRouteType int audioRoute, @NonNull AudioGearInfo audioGearInfo, @Nullable Bundle bundle) {
        AudioGearInfo userSetGearWithId = getUserSetGearWithId(audioGearInfo.address);
        if (userSetGearWithId != null) {
            L.i(TAG, "[setCurrentAudioRoute] override by user: " + userSetGearWithId);
            audioGearInfo = userSetGearWithId;
        }
        // equals compares all four gear fields, so a renamed device with the same address still
        // counts as a change.
        if (this.currentAudioRoute == audioRoute && audioGearInfo.equals(this.audioGearInfo)) {
            L.i(TAG, "[setCurrentAudioRoute] same route and gearInfo. skip.");
            return;
        }
        this.currentAudioRoute = audioRoute;
        // Copies instead of reassigning, so the instance handed out earlier stays current.
        this.audioGearInfo.copyFrom(audioGearInfo);
        L.i(TAG, "[setCurrentAudioRoute] audio route changed to: %s, gearType: %d.", getName(audioRoute), this.audioGearInfo.gearType);
        Intent intent = new Intent(ACTION_AUDIO_ROUTE_CHANGED);
        // Incoming extras, such as the Bluetooth device, go in first, so the keys below replace
        // any extras of the same name.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra(KEY_AUDIO_ROUTE_TYPE, this.currentAudioRoute);
        intent.putExtra(KEY_IS_CAR_AUDIO, this.audioGearInfo.gearType == 2);
        intent.putExtra(KEY_GEAR_TYPE_INT, this.audioGearInfo.gearType);
        intent.putExtra(KEY_GEAR_INFO, this.audioGearInfo);
        this.context.sendBroadcast(intent);
    }

    /**
     * Reads the current route from AudioManager, checking A2DP, speakerphone, wired headset and
     * then SCO, and edits the shared gear in place. Only a speaker result (route 4) is passed on
     * and returns true; other results return false and send no broadcast, even when the gear type
     * was changed.
     */
    private boolean updateAudioRouteIfInternalSpeakers(AudioManager audioManager) {
        int route;
        AudioGearInfo audioGearInfo = this.audioGearInfo;
        if (audioManager.isBluetoothA2dpOn()) {
            route = 2;
            audioGearInfo.gearType = 1;
        } else if (audioManager.isSpeakerphoneOn()) {
            audioGearInfo.brand = Build.BRAND;
            audioGearInfo.model = DeviceInfo.getModel();
            route = 4;
            audioGearInfo.gearType = 3;
        } else if (audioManager.isWiredHeadsetOn()) {
            audioGearInfo.gearType = 1;
            route = 1;
        } else {
            // If the call throws, the exception is logged and SCO is treated as off, which leads
            // to the speaker route.
            boolean scoOn = false;
            try {
                scoOn = audioManager.isBluetoothScoOn();
            } catch (Exception e) {
                L.i(TAG, "getCurrentAudioRoute exception:", e);
            }
            if (!scoOn) {
                audioGearInfo.brand = Build.BRAND;
                audioGearInfo.model = DeviceInfo.getModel();
                route = 4;
                audioGearInfo.gearType = 3;
            } else {
                route = 3;
            }
        }
        if (route != 4) {
            return false;
        }
        // audioGearInfo is the shared instance itself, so the change check in setCurrentAudioRoute
        // compares it with itself and only the route decides whether a broadcast goes out.
        setCurrentAudioRoute(route, audioGearInfo, null);
        return true;
    }

    /**
     * Finds the connected device for a Bluetooth profile and reports it as route 2. The answer
     * arrives later in the proxy callback, so true only means the proxy request was made, not that
     * a device was found.
     */
    private boolean updateCurrentBluetoothDevice(int profile) {
        BluetoothAdapter bluetoothAdapter;
        try {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        } catch (Throwable th) {
            L.i(TAG, "[updateCurrentBluetoothDevice] failed to getDefaultAdapter!", th);
            bluetoothAdapter = null;
        }
        if (bluetoothAdapter == null) {
            L.w(TAG, "[updateCurrentBluetoothDevice] BluetoothAdapter is null, can't get connected BluetoothDevice!");
            return false;
        }
        // 2 is BluetoothProfile.A2DP, 1 is BluetoothProfile.HEADSET
        if (profile == 0) {
            // Profile 0 means choose one: A2DP if it is on, else HEADSET if SCO is on, else give
            // up and return false.
            if (this.localAudioManager.isBluetoothA2dpOn()) {
                profile = 2;
            } else if (this.localAudioManager.isBluetoothScoOn()) {
                profile = 1;
            } else {
                L.i(TAG, "[updateCurrentBluetoothDevice] a2dp and sco is off.");
                return false;
            }
        }
        final BluetoothAdapter adapter = bluetoothAdapter;
        final int requestedProfile = profile;
        try {
            bluetoothAdapter.getProfileProxy(this.context, new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceDisconnected(int profileId) {
                }

                @Override
                public void onServiceConnected(int profileId, BluetoothProfile bluetoothProfile) {
                    List connectedDevices;
                    if (bluetoothProfile == null) {
                        connectedDevices = null;
                    } else {
                        connectedDevices = bluetoothProfile.getConnectedDevices();
                    }
                    // With several connected devices the first in the list is reported; with none,
                    // nothing is reported.
                    if (connectedDevices != null && connectedDevices.size() > 0) {
                        if (connectedDevices.size() > 1) {
                            L.w(AudioRouteManager.TAG, "[updateCurrentBluetoothDevice] multiple device connected: " + connectedDevices.size());
                        }
                        BluetoothDevice bluetoothDevice = (BluetoothDevice) connectedDevices.get(0);
                        L.i(AudioRouteManager.TAG, "[updateCurrentBluetoothDevice] checking findGearInfo...");
                        String name = bluetoothDevice.getName();
                        Bundle bundle = new Bundle();
                        // The device goes into the extras of the route broadcast under the device
                        // extra key; the route is 2 whichever profile was queried.
                        bundle.putParcelable("android.bluetooth.device.extra.DEVICE", bluetoothDevice);
                        AudioGearInfo audioGearInfo = new AudioGearInfo();
                        audioGearInfo.brand = name;
                        audioGearInfo.model = bluetoothDevice.getName();
                        audioGearInfo.gearType = 1;
                        audioGearInfo.address = bluetoothDevice.getAddress();
                        AudioRouteManager.this.setCurrentAudioRoute(2, audioGearInfo, bundle);
                    }
                    // The proxy is closed after each callback, whether or not a device was found.
                    adapter.closeProfileProxy(requestedProfile, bluetoothProfile);
                }
            }, profile);
            return true;
        } catch (Throwable e) {
            L.e(TAG, "[updateCurrentBluetoothDevice] failed to getProfileProxy!");
            return false;
        }
    }

    @Override
    public void onCreate(@NotNull RuntimeContext runtimeContext) {
        // Sets the context, audio manager and user settings that every other method relies on, so
        // this must run before start or any getter.
        this.context = runtimeContext.getRootContext();
        this.localAudioManager = (AudioManager) this.context.getSystemService("audio");
        this.userGearTypeSetting = new UserGearTypeSettings(this.context);
        // On API 31+ without BLUETOOTH_CONNECT (0 is granted), this only logs permission states,
        // and the route stays unknown until a broadcast sets it.
        if (Build.VERSION.SDK_INT >= 31 && this.context.checkSelfPermission("android.permission.BLUETOOTH_CONNECT") != 0) {
            L.i(TAG, "onCreate permission:BLUETOOTH_CONNECT=" + this.context.checkSelfPermission("android.permission.BLUETOOTH_CONNECT") + ",BLUETOOTH_SCAN=" + this.context.checkSelfPermission("android.permission.BLUETOOTH_SCAN") + ",BLUETOOTH_ADVERTISE=" + this.context.checkSelfPermission("android.permission.BLUETOOTH_ADVERTISE") + ",ACCESS_FINE_LOCATION=" + this.context.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") + ",BLUETOOTH=" + this.context.checkSelfPermission("android.permission.BLUETOOTH") + ",BLUETOOTH_ADMIN=" + this.context.checkSelfPermission("android.permission.BLUETOOTH_ADMIN"));
        } else {
            // First reading: the speaker check, then an asynchronous Bluetooth lookup that may
            // replace it once the proxy connects.
            updateAudioRouteIfInternalSpeakers(this.localAudioManager);
            updateCurrentBluetoothDevice(0);
        }
    }

    /**
     * Changes the current gear's type and saves the whole gear, including its address, so later
     * detections with the same non-empty address reuse it. Then broadcasts
     * ACTION_GEAR_TYPE_CHANGED. Passing the type already set does nothing.
     */
    public void setGearType(int gearType) {
        if (getGearType() == gearType) {
            return;
        }
        this.audioGearInfo.gearType = gearType;
        this.userGearTypeSetting.saveGear(this.audioGearInfo);
        Intent intent = new Intent(ACTION_GEAR_TYPE_CHANGED);
        intent.putExtra(KEY_AUDIO_ROUTE_TYPE, this.currentAudioRoute);
        intent.putExtra(KEY_GEAR_TYPE_INT, gearType);
        // Sends the live shared gear instance as the extra.
        intent.putExtra(KEY_GEAR_INFO, getCurrentGearInfo());
        this.context.sendBroadcast(intent);
    }

    @AudioRouteType
    public int getCurrentAudioRoute() {
        return this.currentAudioRoute;
    }

    @NonNull
    public AudioGearInfo getCurrentGearInfo() {
        return this.audioGearInfo;
    }

    @Override
    public void onDestroy(@NotNull RuntimeContext runtimeContext) {
        // Unregisters the receiver registered in start.
        stop();
    }

    @Override
    public void onLifeCycle(@NotNull LifecycleEvent lifecycleEvent) {
    }

    /**
     * Route codes held in currentAudioRoute and sent in the KEY_AUDIO_ROUTE_TYPE extra.
     */
    public @interface AudioRouteType {
        public static final int a2dp = 2;
        public static final int sco = 3;
        public static final int speakerPhone = 4;
        public static final int unknown = 0;
        public static final int wired = 1;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface GearType {
        public static final int carAudio = 2;
        public static final int externalSpeaker = 4;
        public static final int headphone = 1;
        public static final int internalSpeaker = 3;
        public static final int unknown = 0;
    }
}
