/*
 * Drives the song-list edit screen. setData fills the EditSongListView and attaches its click
 * listener. Clicks lead to bottom dialogs for visibility or cover source, to the tag screen, or to
 * the extra panel. fetchData gathers the title, description, public flag, tags and local cover
 * path and hands them to a SongListState. Cover picks check runtime permissions first, and a later
 * grant reported through EasyPermissions retries the pick.
 */
package com.talderex.radio.newview.presenter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.boxing_impl.ui.BoxingActivity;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.ProgrammeCreations.ProgrammeCreation;
import com.talderex.radio.dialogfragment.AlertDialogFragment;
import com.talderex.radio.newview.interfaces.IPermissionsResult;
import com.talderex.radio.newview.model.SongListTagEntity;
import com.talderex.radio.newview.utils.PermissionUtils;
import com.talderex.radio.newview.view.CustomToasts;
import com.talderex.radio.newview.view.EditSongListView;
import com.talderex.radio.ui.BaseFragment;
import com.talderex.radio.ui.EditSongListActivity;
import com.talderex.radio.ui.fragment.make.SongListState;
import com.talderex.radio.utils.BoxingCameraHelper;
import com.talderex.radio.utils.UIUtils;
import com.talderex.radio.view.bottomdialog.AlertBtnOnClickListener;
import com.talderex.radio.view.bottomdialog.AlertDialogBtn;
import com.talderex.radio.view.bottomdialog.AlertDialogBtnStyle;
import com.talderex.radio.view.bottomdialog.AlertDialogButtonLine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class EditSongListPresenter extends BasePresenter<ProgrammeCreation> implements View.OnClickListener, IPermissionsResult
        , EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    public static final String KEY_PROGRAMME_CREATION = "programmeCreation";
    private EditSongListView editSongListView;
    /**
     * Holds whichever bottom dialog is showing. Both dialog builders overwrite it, and every
     * button handler dismisses it and sets it to null before acting.
     */
    private AlertDialogButtonLine mDialog;
    /**
     * Path of the last picked cover. Only setImageData writes it, and fetchData passes it
     * unchanged. It stays null if no cover was picked.
     */
    private String localCoverPath;
    private BaseFragment fragment;
    private BoxingCameraHelper helper;
    /**
     * Reference from the last setTags call, copied into the creation by fetchData; null until
     * setTags runs.
     */
    private List<SongListTagEntity> tags;

    private static final int PRIVATE = 0;
    private static final int PUBLIC = 1;

    /**
     * Visibility as PRIVATE or PUBLIC. It starts as PUBLIC, and setData and the visibility dialog
     * overwrite it.
     */
    private int isPublic = PUBLIC;

    public EditSongListPresenter(Context context, BaseFragment fragment, BoxingCameraHelper helper) {
        super(context);
        this.fragment = fragment;
        this.helper = helper;
    }

    @Override
    public void init() {
        editSongListView = new EditSongListView(mContext);
        mView = editSongListView;
        // Only an EditSongListActivity host is handed this presenter as its permissions-result
        // receiver. Any other context stops after the view is built.
        if (!(mContext instanceof EditSongListActivity)) {
            return;
        }
        ((EditSongListActivity) mContext).setPermissionsResult(this);
    }


    public void updateUI(ProgrammeCreation data) {
        setData(data);
    }

    /**
     * A null or empty title shows a toast and returns without calling the state. An empty
     * description is accepted. Example: after the user picks private, isPublic is 0, so the flag
     * becomes false.
     */
    public void fetchData(SongListState state) {
        String title = editSongListView.getTitle();
        if (TextUtils.isEmpty(title)) {
            CustomToasts.MakeText(mContext, mContext.getString(R.string.tips_input_song_list_title)).show();
            return;
        }
        String description = editSongListView.getDescription();
        ProgrammeCreation productCreation = new ProgrammeCreation();
        productCreation.title = title;
        productCreation.description = description;
        productCreation.isPublic = isPublic == PUBLIC;
        productCreation.tags = tags;
        state.fetchData(this, productCreation, localCoverPath);
    }


    @Override
    public void setData(ProgrammeCreation data) {
        editSongListView.setData(data);
        // A null data object leaves the current visibility unchanged.
        if (data != null) {
            // Only an explicit false yields PRIVATE, so a null Boolean counts as public.
            isPublic = Boolean.FALSE.equals(data.isPublic) ? PRIVATE : PUBLIC;
        }
        setClickListener();
    }

    /**
     * Only the first picked media is used. It sets both the preview uri and the path that
     * fetchData sends. A null or empty list, or a null first entry, keeps the previous cover.
     */
    public void setImageData(List<BaseMedia> mediaList) {
        if (mediaList == null || mediaList.size() == 0) {
            return;
        }

        BaseMedia media = mediaList.get(0);
        if (media == null) return;

        Uri uri;
        String path;
        if (media instanceof ImageMedia) {
            ImageMedia imageMedia = (ImageMedia) media;
            uri = imageMedia.getUri();
            path = imageMedia.getPath();
        } else {
            uri = media.getUri();
            path = media.getPath();
        }
        editSongListView.setCoverImage(uri);
        localCoverPath = path;
    }

    public void setTags(List<SongListTagEntity> tags) {
        this.tags = tags;
        editSongListView.setFlowLayoutData(tags);
    }

    private void setClickListener() {
        editSongListView.setClickListener(this);
    }

    public void setTextEditedListener(EditSongListView.TextEditedListener listener) {
        editSongListView.setTextEditedListener(listener);
    }

    @Override
    public void showNoData() {

    }

    @Override
    public void updatePlayState(int position) {

    }

    /**
     * Clicks arrive only after setData has attached the listener. The tag row opens the tag screen
     * with request code 200. Unknown ids do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_cover:
                alertCoverDialog();
                break;
            case R.id.img_arrow:
            case R.id.tv_permission:
                clickPermission();
                break;
            case R.id.ll_tag:
                UIUtils.startEditSongListTagActivity(mContext, 200);
                break;
            case R.id.tv_more_action:
                editSongListView.showMoreView();
                break;
            default:
                break;
        }
    }

    /**
     * Each button closes the dialog, stores the choice in isPublic and writes the matching label
     * to the view. mContext must be an Activity because it is cast for the dialog.
     */
    private void clickPermission() {
        List<AlertDialogBtn> btns = new ArrayList<>();
        btns.add(new AlertDialogBtn(mContext.getResources().getString(R.string.permission_public),
                AlertDialogBtnStyle.NORMAL, new AlertBtnOnClickListener() {
            @Override
            public void onclick() {
                mDialog.dismiss();
                mDialog = null;
                isPublic = PUBLIC;
                editSongListView.setPermission(mContext.getResources().getString(R.string.permission_public));
            }
        }));

        btns.add(new AlertDialogBtn(mContext.getResources().getString(R.string.permission_private),
                AlertDialogBtnStyle.NORMAL, new AlertBtnOnClickListener() {
            @Override
            public void onclick() {
                mDialog.dismiss();
                mDialog = null;
                isPublic = PRIVATE;
                editSongListView.setPermission(mContext.getResources().getString(R.string.permission_private));
            }
        }));
        mDialog = new AlertDialogButtonLine((Activity) mContext, btns, null, true);
        mDialog.show();
    }


    /**
     * Each button dismisses and clears the dialog, then starts its pick.
     */
    private void alertCoverDialog() {
        List<AlertDialogBtn> btns = new ArrayList<>();
        btns.add(new AlertDialogBtn(mContext.getResources().getString(R.string.take_photo),
                AlertDialogBtnStyle.NORMAL, new AlertBtnOnClickListener() {
            @Override
            public void onclick() {
                mDialog.dismiss();
                mDialog = null;
                takePhoto();
            }
        }));
        btns.add(new AlertDialogBtn(mContext.getResources().getString(R.string.select_from_album),
                AlertDialogBtnStyle.NORMAL, new AlertBtnOnClickListener() {
            @Override
            public void onclick() {
                mDialog.dismiss();
                mDialog = null;
                selectFromAlbum();
            }
        }));

        mDialog = new AlertDialogButtonLine((Activity) mContext, btns, null, true);
        mDialog.show();
    }

    /**
     * Without storage permission this returns at once, and a later grant under request code 8194
     * calls it again. The single-image result goes to the fragment under request code 100.
     */
    private void selectFromAlbum() {
        if (!PermissionUtils.isHasStoragePermission((Activity) mContext)) return;
        BoxingConfig singleImgConfig = new BoxingConfig(BoxingConfig.Mode.SINGLE_IMG);
        Boxing.of(singleImgConfig).withIntent(mContext, BoxingActivity.class).start(fragment, 100);
    }

    /**
     * The camera path mirrors the album path: a grant under request code 8198 calls this again.
     */
    private void takePhoto() {
        if (!PermissionUtils.isHasCameraPermission((Activity) mContext)) return;
        String boxingFilePath = "/douban/boxing";
        helper.startCamera((Activity) mContext, fragment, boxingFilePath);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // EasyPermissions then reports back to this presenter through onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        switch (requestCode) {
            case 8194:
                // The pick is retried only when perms holds every entry of the PermissionUtils
                // constant. Any other grant under this code is ignored.
                if (perms.containsAll(Arrays.asList(PermissionUtils.storagePermissions))) {
                    selectFromAlbum();
                }
                break;
            case 8198:
                if (perms.containsAll(Arrays.asList(PermissionUtils.cameraPermissions))) {
                    takePhoto();
                }
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Every denial goes to PermissionUtils, whatever its request code.
        PermissionUtils.somePermissionPermanentlyDenied((Activity) mContext, requestCode, perms);
    }

    @Override
    public void onRequestCanceled(int requestCode, int dialogAction) {
        // Only request code 8193 is handled. If the camera permissions are already held, nothing
        // happens; otherwise an alert with no title shows the camera-denied message. This needs a
        // FragmentActivity context.
        switch (requestCode) {
            case 8193:
                if (EasyPermissions.hasPermissions(mContext, PermissionUtils.cameraPermissions)) {
                    return;
                }
                new AlertDialogFragment.Builder((FragmentActivity) mContext)
                        .setMessage(mContext.getString(R.string.camera_permission_denied))
                        .setShowTitle(false)
                        .create().show(((FragmentActivity) mContext));
                break;
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {

    }

    @Override
    public void onRationaleDenied(int requestCode) {

    }
}
