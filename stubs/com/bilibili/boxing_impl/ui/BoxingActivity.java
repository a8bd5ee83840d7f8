// Stand-in for Boxing's picker screen (com.bilibili.boxing_impl.ui.BoxingActivity), which no reachable registry
// serves. It lets the system's document picker choose an image, copies it into the app's files, crops it through BoxingCrop when the config has a crop option, and
// returns the image as Boxing's result.
package com.bilibili.boxing_impl.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.BoxingCrop;
import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.boxing.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class BoxingActivity extends FragmentActivity {
    private static final String TAG_PICK = "boxing_pick";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(new PickFragment(), TAG_PICK).commit();
        }
    }

    void finishWith(Uri image) {
        if (image == null || image.getPath() == null) {
            setResult(Activity.RESULT_CANCELED);
        } else {
            ArrayList<BaseMedia> result = new ArrayList<>(1);
            result.add(new ImageMedia(new File(image.getPath())));
            setResult(Activity.RESULT_OK, new Intent().putExtra(Boxing.EXTRA_RESULT, result));
        }
        finish();
    }

    /** Runs the pick and the crop, so that the cropper has a fragment to start from. */
    public static class PickFragment extends Fragment {
        private static final int REQUEST_PICK = 1;
        private static final int REQUEST_CROP = 2;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) {
                // Unlike Boxing's own picker, which shows its own grid of the device's media, this
                // stub hands the choice to the system's content picker. It gives back at most one
                // image, whatever mode or camera entry the config asks for.
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                        .addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(Intent.createChooser(pick, null), REQUEST_PICK);
            }
        }

        private BoxingConfig getConfig() {
            return (BoxingConfig) requireActivity().getIntent().getSerializableExtra(Boxing.EXTRA_CONFIG);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            BoxingActivity activity = (BoxingActivity) requireActivity();
            if (resultCode != Activity.RESULT_OK) {
                activity.finishWith(null);
                return;
            }
            if (requestCode == REQUEST_PICK) {
                Uri picked = data == null ? null : data.getData();
                BoxingConfig config = getConfig();
                if (picked != null && config != null && config.getCropOption() != null) {
                    BoxingCrop.getInstance().onStartCrop(activity, this, config.getCropOption(), picked,
                            REQUEST_CROP);
                    return;
                }
                File copy = picked == null ? null : Utils.INSTANCE.saveMediaImageFile(activity, picked);
                activity.finishWith(copy == null ? null : Uri.fromFile(copy));
            } else if (requestCode == REQUEST_CROP) {
                activity.finishWith(BoxingCrop.getInstance().onCropFinish(resultCode, data));
            }
        }
    }
}
