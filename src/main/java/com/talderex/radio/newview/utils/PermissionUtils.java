/*
 * Wraps EasyPermissions to check runtime permission sets and request any that are missing, each
 * set paired with a prompt text and a request code. The isHas... methods return true only when
 * every permission in the set is already granted. Otherwise they start a request and return false,
 * and the caller learns the outcome later in its permission result callback under that code.
 * somePermissionPermanentlyDenied maps the code back to a rationale and offers the app-settings
 * dialog. checkPermission(Activity) picks storage or location from two stored flags.
 */
package com.talderex.radio.newview.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.utils.SharedPreferenceUtils;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class PermissionUtils {
    /**
     * Request codes are distinct so a result callback can tell which set it answers; getRationale
     * switches on the same codes.
     */
    public static final int REQUEST_PERMISSION_CAMERA = 8193;    //相机
    public static final int REQUEST_PERMISSION_STORAGE = 8194;   //存储
    public static final int REQUEST_PERMISSION_LOCATION = 8195;   //定位

    public static final int REQUEST_PERMISSIONS_LOCATION_STORAGE = 8197;    //地址 和 存储
    public static final int REQUEST_PERMISSION_PHONE_STATE = 8196;    //设备id
    public static final int REQUEST_PERMISSIONS_CAMERA_STORAGE = 8198;    //相机 和 存储
    public static final int REQUEST_PERMISSIONS_GROUP = 8199;    //所有权限


    private static final String TIP_CAMERA = "“豆瓣FM”需要使用相机权限，您是否允许？";
    private static final String TIP_STORAGE = "开启 存储权限 以便于页面内容的加载和缓存，拥有更好的体验";
    private static final String TIP_LOCATION_STORAGE = "为了您更好的体验，请您开启定位和存储权限";
    private static final String TIP_LOCATION = "开启 地理位置权限 以便于更精准的歌曲推荐";
    private static final String TIP_PHONE_STATE = "开启 设备信息权限 以便于进行问题诊断";

    /**
     * The camera set also includes both storage permissions, so it reports true only when all
     * three are granted.
     */
    public static final String[] cameraPermissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    public static final String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    public static final String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION};
    public static final String[] locationStoragePermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    public static final String[] phoneStatePermissions = {Manifest.permission.READ_PHONE_STATE};

    /**
     * getRationale reads this array by index: 0 is location, 1 is write storage, 3 is phone state;
     * reordering it changes which rationale is chosen.
     */
    public static final String[] groupPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    public static boolean isHasCameraPermission(Activity activity) {
        return checkPermission(activity, TIP_CAMERA, cameraPermissions, REQUEST_PERMISSION_CAMERA);
    }

    public static boolean isHasStoragePermission(Activity activity) {
        return checkPermission(activity, TIP_STORAGE, storagePermissions, REQUEST_PERMISSION_STORAGE);
    }

    public static boolean isHasLocationStoragePermission(Activity activity) {
        // Uses REQUEST_PERMISSION_LOCATION as its code, so a permanent denial of this set shows
        // the location rationale.
        return checkPermission(activity, TIP_LOCATION_STORAGE, locationStoragePermissions, REQUEST_PERMISSION_LOCATION);
    }

    public static boolean isGroupPermission(Activity activity) {
        // Prompts with the location-and-storage tip even though the set also includes phone state.
        return checkPermission(activity, TIP_LOCATION_STORAGE, groupPermissions, REQUEST_PERMISSIONS_GROUP);
    }

    public static boolean isHasStatePermission(Activity activity) {
        return checkPermission(activity, TIP_PHONE_STATE, phoneStatePermissions, REQUEST_PERMISSION_PHONE_STATE);
    }

    public static boolean isHasLocationPermission(Activity activity) {
        return checkPermission(activity, TIP_LOCATION, locationPermissions, REQUEST_PERMISSION_LOCATION);
    }

    private static boolean checkPermission(Activity activity, String tip, String[] permissions, int permissionCode) {
        // hasPermissions is true only if all listed permissions are granted; a single missing one
        // requests the whole array again.
        if (!EasyPermissions.hasPermissions(activity, permissions)) {
            EasyPermissions.requestPermissions(activity, tip, permissionCode, permissions);
            return false;
        } else {
            return true;
        }

    }

    /**
     * Checks only and never starts a request, unlike the isHas... methods.
     */
    public static boolean onlyCheckPerission(Context context, String[] perms) {
        return EasyPermissions.hasPermissions(context, perms);
    }

    /*
     * do not ask again 处理
     */
    public static void somePermissionPermanentlyDenied(Activity activity, int requestCode, List<String> perms) {
        // Shows the dialog only when at least one of the denied permissions was marked never ask
        // again; otherwise nothing happens.
        if (EasyPermissions.somePermissionPermanentlyDenied(activity, perms)) {
            new AppSettingsDialog.Builder(activity)
                    .setTitle(StringUtils.getString(R.string.title_permissions))
                    .setRationale(getRationale(activity, requestCode))
                    .setRequestCode(requestCode)
                    .setPositiveButton(R.string.dialog_permission_positive)
                    .build()
                    .show();
        }
    }


    /**
     * 检查权限 跳转
     */
    private static final String KEY_IS_REQ_PERMISSON = "key_is_request_permission";
    private static final String KEY_IS_REQ_LOCATION_PERMISSION = "key_is_request_location_permission";

    /**
     * If either stored flag is true the storage set is checked, otherwise the location set; this
     * class only reads the flags, both defaulting to false, so on first run location is asked.
     */
    public static void checkPermission(Activity activity) {
        if (isRequestedPermission() || isRequestedLocationPermission()) {
            isHasStoragePermission(activity);
        } else {
            isHasLocationPermission(activity);
        }
    }

    public static boolean isRequestedPermission() {
        return SharedPreferenceUtils.getBoolean(FMApp.getFMApp(), KEY_IS_REQ_PERMISSON, false);
    }

    /**
     * 描述：是否请求过定位权限.
     */
    public static boolean isRequestedLocationPermission() {
        return SharedPreferenceUtils.getBoolean(FMApp.getFMApp(), KEY_IS_REQ_LOCATION_PERMISSION, false);
    }

    /**
     * Codes not listed, such as REQUEST_PERMISSIONS_LOCATION_STORAGE, leave the rationale empty.
     */
    private static String getRationale(Activity activity, int requestCode) {
        String rationale = "";
        switch (requestCode) {
            case PermissionUtils.REQUEST_PERMISSION_LOCATION:
                rationale = StringUtils.getString(R.string.rationale_permission_location);
                break;
            case PermissionUtils.REQUEST_PERMISSION_CAMERA:
                rationale = StringUtils.getString(R.string.rationale_permission_camera);
                break;
            case PermissionUtils.REQUEST_PERMISSION_STORAGE:
                rationale = StringUtils.getString(R.string.rationale_permission_storage);
                break;
            case PermissionUtils.REQUEST_PERMISSION_PHONE_STATE:
                rationale = StringUtils.getString(R.string.rationale_permission_phone_state);
                break;
            case PermissionUtils.REQUEST_PERMISSIONS_GROUP:
                // For the group code the first permission still missing decides the text:
                // location, then write storage, then phone state; if all three are granted the
                // rationale stays empty. E.g. location granted but storage denied gives the
                // storage rationale.
                if (!EasyPermissions.hasPermissions(activity, groupPermissions[0])) {
                    rationale = StringUtils.getString(R.string.rationale_permission_location);
                    break;
                }
                if (!EasyPermissions.hasPermissions(activity, groupPermissions[1])) {
                    rationale = StringUtils.getString(R.string.rationale_permission_storage);
                    break;
                }
                if (!EasyPermissions.hasPermissions(activity, groupPermissions[3])) {
                    rationale = StringUtils.getString(R.string.rationale_permission_phone_state);
                    break;
                }
                break;
        }
        return rationale;
    }
}
