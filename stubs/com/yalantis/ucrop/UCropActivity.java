// Stand-in for uCrop's crop screen (com.yalantis.ucrop.UCropActivity), which no reachable registry serves. It
// shows no editor: it cuts the largest centred area of the requested aspect ratio out of the input image,
// scales it down to the maximum size, writes it to the output uri in the requested format and returns.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Uri input = in.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri output = in.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            crop(in, input, output);
            // Only the output uri goes back here. uCrop's result also carries the cropped image's
            // width, height, offsets and aspect ratio.
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (IOException | RuntimeException e) {
            // A failure comes back as RESULT_OK with EXTRA_ERROR set in this stub, whereas uCrop
            // returns UCrop.RESULT_ERROR. A caller that checks only the result code needs to check
            // for EXTRA_ERROR too.
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }

    private void crop(Intent in, Uri input, Uri output) throws IOException {
        Bitmap source;
        try (InputStream stream = getContentResolver().openInputStream(input)) {
            source = BitmapFactory.decodeStream(stream);
        }
        if (source == null) {
            throw new IOException("can't decode " + input);
        }
        int w = source.getWidth();
        int h = source.getHeight();
        float ratioX = in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0);
        float ratioY = in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
        if (ratioX > 0 && ratioY > 0) {
            float ratio = ratioX / ratioY;
            if (w > h * ratio) {
                w = Math.round(h * ratio);
            } else {
                h = Math.round(w / ratio);
            }
        }
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, w, h);
        int maxX = in.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0);
        int maxY = in.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0);
        if (maxX > 0 && maxY > 0 && (w > maxX || h > maxY)) {
            float scale = Math.min((float) maxX / w, (float) maxY / h);
            cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(w * scale)),
                    Math.max(1, Math.round(h * scale)), true);
        }
        String format = in.getStringExtra(UCrop.EXTRA_COMPRESSION_FORMAT);
        try (OutputStream stream = getContentResolver().openOutputStream(output)) {
            cropped.compress(format == null ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.valueOf(format),
                    90, stream);
        }
    }
}
