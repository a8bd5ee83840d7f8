/*
 * Reads a code from a camera photo: onCreate launches the camera app, onActivityResult takes the
 * bitmap returned in the "data" extra, decode runs the ZXing reader over its pixels, and the
 * activity finishes with the decoded text or with RESULT_CANCELED.
 */
package com.talderex.radio.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.talderex.radio.utils.LogUtils;

/**
 * Scans a QR code: takes a picture with the camera and hands the decoded text back to the caller
 * as the extra "result" (RESULT_OK). Without a camera, or when no code is found, it closes with
 * RESULT_CANCELED.
 */
public class CameraActivity extends AppCompatActivity {

    private static final String TAG = "CameraActivity";
    private static final int REQUEST_TAKE_PICTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity (saved state present) does not start the camera again and waits for
        // the earlier request's result.
        if (savedInstanceState == null) {
            try {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_TAKE_PICTURE);
            } catch (ActivityNotFoundException e) {
                // When no app handles ACTION_IMAGE_CAPTURE the start call throws, and the caller
                // gets RESULT_CANCELED.
                LogUtils.e(TAG, "no camera app: " + e);
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_TAKE_PICTURE) {
            return;
        }
        // A canceled capture, missing data or missing "data" extra leaves picture null, which
        // leads to RESULT_CANCELED.
        Bitmap picture = resultCode == RESULT_OK && data != null ? (Bitmap) data.getParcelableExtra("data") : null;
        String text = picture == null ? null : decode(picture);
        if (text != null) {
            setResult(RESULT_OK, new Intent().putExtra("result", text));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    static String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One ARGB int per pixel, row by row with a stride of width, as RGBLuminanceSource reads
        // them; a 160x120 picture gives 19200 ints.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            // HybridBinarizer turns the luminance into black and white, and MultiFormatReader
            // tries its supported formats on the result.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (NotFoundException e) {
            // Returning null makes onActivityResult finish with RESULT_CANCELED.
            LogUtils.d(TAG, "no code in the picture");
            return null;
        }
    }
}
