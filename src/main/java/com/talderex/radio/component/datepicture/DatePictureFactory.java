package com.talderex.radio.component.datepicture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.util.Calendar;

/**
 * Draws a DatePicture (month and day images) for a date into a bitmap, scaled by the given factor
 * of its natural size. The context must be an Activity, as DatePicture inflates with one.
 */
public class DatePictureFactory {

    /** Today's date. */
    public static Bitmap getImage(Context context, float scale) {
        return getImage(context, System.currentTimeMillis(), scale);
    }

    public static Bitmap getImage(Context context, long timeMillis, float scale) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        DatePicture picture = new DatePicture(context);
        picture.setDate(calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        picture.measure(unspecified, unspecified);
        int width = Math.max(1, picture.getMeasuredWidth());
        int height = Math.max(1, picture.getMeasuredHeight());
        picture.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, Math.round(width * scale)),
                Math.max(1, Math.round(height * scale)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        picture.draw(canvas);
        return bitmap;
    }
}
