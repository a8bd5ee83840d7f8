/*
 * Lets the user pick, crop and upload a new avatar. A click on the camera icon or its text opens
 * the Boxing picker in single-image, square-crop mode from the hosting fragment. The picked media
 * comes back through setImageData, which shows it and stores its path. fetchData uploads that path
 * only when one was picked, and a successful upload refreshes the account, posts the path on FMBus
 * and finishes the activity. Permission callbacks reach this presenter through EasyPermissions
 * when the context is EditAvatarActivity.
 */
package com.talderex.radio.newview.presenter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.config.BoxingCropOption;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.boxing.utils.BoxingFileHelper;
import com.bilibili.boxing_impl.ui.BoxingActivity;
import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.dialogfragment.AlertDialogFragment;
import com.talderex.radio.newview.activity.EditAvatarActivity;
import com.talderex.radio.newview.interfaces.IPermissionsResult;
import com.talderex.radio.newview.utils.ApiTaskUtils;
import com.talderex.radio.newview.utils.PermissionUtils;
import com.talderex.radio.newview.view.EditAvatarView;
import com.talderex.radio.ui.BaseFragment;
import com.talderex.radio.utils.ErrorHandler;
import com.talderex.radio.utils.FMBus;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Presenter typed on String, the image path given to setData, and also the handler for clicks and
 * permission results on the avatar screen.
 */
public class EditAvatarPresenter extends BasePresenter<String> implements View.OnClickListener,
        IPermissionsResult, EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    private AvatarChangeListener avatarChangeListener;
    private EditAvatarView editAvatarView;
    /**
     * Path of the picked image; it stays empty until setImageData runs, which is what
     * isAvatarChanged tests.
     */
    private String localCoverPath;
    /**
     * Fragment that starts the picker, so the picker's result is delivered to it under request
     * code 100.
     */
    private BaseFragment fragment;

    public interface AvatarChangeListener {
        void onAvatarChanged(boolean isChanged);

    }

    public EditAvatarPresenter(Context context, BaseFragment fragment) {
        super(context);
        this.fragment = fragment;
    }

    /**
     * Registers itself as the permission-result handler only when hosted by EditAvatarActivity.
     */
    @Override
    public void init() {
        mView = editAvatarView = new EditAvatarView(mContext);
        if (!(mContext instanceof EditAvatarActivity)) return;
        ((EditAvatarActivity) mContext).setPermissionsResult(this);
    }

    /**
     * Does nothing when no new image was picked, so saving without a pick makes no request and
     * does not close the screen.
     */
    public void fetchData() {
        if (isAvatarChanged()) {
            updateAvatar(localCoverPath);
        }
    }

    @Override
    public void showNoData() {

    }

    @Override
    public void updatePlayState(int playingSid) {

    }

    /**
     * Shows the loading view and uploads the file at path. Failures go to ErrorHandler, and the
     * finally listener hides the loading view.
     */
    private void updateAvatar(String path) {
        loading();
        ApiTaskUtils<Object> apiTaskUtils = new ApiTaskUtils<>(mContext);
        apiTaskUtils.fetchDataFromNet(() -> FMApp.getFMApp().getFmApi().uploadAvatar(new File(path)),
                this::handleAvatarResult);
        apiTaskUtils.setFailListener(throwable -> ErrorHandler.handleException((Activity) mContext, throwable));
        apiTaskUtils.setFinallyListener(this::hideLoadingView);
    }

    /**
     * The upload result itself is not read. The account info is re-requested, the local path is
     * posted with BUS_ID_UPDATE_AVATAR, and the activity is finished, which requires mContext to
     * be an Activity.
     */
    private void handleAvatarResult(Object object) {
        FMApp.getFMApp().getAccountManager().requestAndUpdateUserInfo();
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_AVATAR", localCoverPath);
        FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_UPDATE_AVATAR, bundle));
        ((Activity) mContext).finish();
    }

    private boolean isAvatarChanged() {
        return !TextUtils.isEmpty(localCoverPath);
    }

    /**
     * Click handling is attached here, so the camera icon and text respond only after setData has
     * run.
     */
    @Override
    public void setData(String imagePath) {
        editAvatarView.setData(imagePath);
        setClickListener();
    }

    /**
     * A null or empty list, or a null first item, leaves the current choice untouched. An
     * ImageMedia supplies its thumbnail path, and any other media supplies its plain path.
     */
    public void setImageData(List<BaseMedia> medias) {
        if (medias == null || medias.size() == 0) return;
        BaseMedia baseMedia = medias.get(0);
        if (baseMedia != null) {
            // at most param is 1, so only get first one.
            String coverPath;
            if (baseMedia instanceof ImageMedia) {
                coverPath = ((ImageMedia) baseMedia).getThumbnailPath();
            } else {
                coverPath = baseMedia.getPath();
            }
            editAvatarView.setCoverImage(coverPath);
            localCoverPath = coverPath;
            if (avatarChangeListener != null) {
                avatarChangeListener.onAvatarChanged(true);
            }
        }
    }

    private void setClickListener() {
        editAvatarView.setClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_camera || id == R.id.tv_camera) {
            selectFromAlbum();
        }
    }


    /**
     * Returns without doing anything when storage permission is missing or the cache directory is
     * empty. When storage is later granted under request code 8194, onPermissionsGranted calls
     * this again.
     */
    private void selectFromAlbum() {
        if (!PermissionUtils.isHasStoragePermission((Activity) mContext)) {
            return;
        }
        String cacheDir = BoxingFileHelper.getCacheDir(mContext);
        if (TextUtils.isEmpty(cacheDir)) {
            return;
        }
        // The crop output goes to a new file in the cache directory, named from the current time
        // in milliseconds with a .png suffix, so each pick writes a fresh file.
        Uri destUri = new Uri.Builder()
                .scheme("file")
                .appendPath(cacheDir)
                .appendPath(String.format(Locale.getDefault(), "%s.png", System.currentTimeMillis()))
                .build();
        // Single image, cropped to a 1:1 square, with a camera entry offered in the picker.
        BoxingConfig singleCropImgConfig = new BoxingConfig(BoxingConfig.Mode.SINGLE_IMG)
                .withCropOption(new BoxingCropOption(destUri)
                        .aspectRatio(1, 1))
                .needCamera(R.drawable.ic_camera);
        Boxing.of(singleCropImgConfig).withIntent(mContext, BoxingActivity.class)
                .start(fragment, 100);
    }


    /**
     * Call {@link EasyPermissions#onRequestPermissionsResult(int, String[], int[], EasyPermissions.PermissionCallbacks)}
     * to execute the corresponding callback.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    /**
     * Indicates that storage permissions has been granted.
     *
     * @param requestCode request code
     * @param perms       permissions that granted.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Arrays.equals compares length and order, so the retry happens only when the granted list
        // matches storagePermissions element by element.
        String[] permissions = perms.toArray(new String[perms.size()]);
        switch (requestCode) {
            case 8194:
                if (Arrays.equals(permissions, PermissionUtils.storagePermissions)) {
                    selectFromAlbum();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Indicates that storage permissions has been denied.
     *
     * @param requestCode request code
     * @param perms       permissions that denied.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        PermissionUtils.somePermissionPermanentlyDenied((Activity) mContext, requestCode, perms);

    }


    /**
     * Shows a hint if the camera permission is still missing after the request was cancelled.
     *
     * @param requestCode request code
     * @param requestType action requested.
     */
    @Override
    public void onRequestCanceled(int requestCode, int requestType) {
        switch (requestCode) {
            case 8193:
                // The dialog appears only if camera permissions are still missing, and mContext
                // must be a FragmentActivity to host it.
                if (!EasyPermissions.hasPermissions(mContext, PermissionUtils.cameraPermissions)) {
                    new AlertDialogFragment.Builder((FragmentActivity) mContext)
                            .setMessage(mContext.getString(R.string.camera_permission_denied)).setShowTitle(false)
                            .create().show((FragmentActivity) mContext);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handle rationale callbacks.
     *
     * @param requestCode The request code passed in requestPermissions.
     */
    @Override
    public void onRationaleAccepted(int requestCode) {

    }


    /**
     * Handle rationale callbacks.
     *
     * @param requestCode The request code passed in requestPermissions.
     */
    @Override
    public void onRationaleDenied(int requestCode) {

    }

    public void setAvatarChangeListener(AvatarChangeListener avatarChangeListener) {
        this.avatarChangeListener = avatarChangeListener;
    }


}
