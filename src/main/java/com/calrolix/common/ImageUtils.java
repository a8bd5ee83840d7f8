/*
 * Loads images into ImageViews through Glide and clears, pauses or resumes Glide requests for a
 * context. Each load keeps the view's current drawable as the placeholder and uses failId as the
 * error image.
 */
package com.calrolix.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

public class ImageUtils {

    /**
     * An empty or null URL shows failId at once, whereas the five-argument overload leaves the
     * view untouched in that case.
     */
    public static void displayImage(Context context, String url, ImageView imageView, int failId) {
        if (TextUtils.isEmpty(url)){
            imageView.setImageResource(failId);
            return;
        }
        displayImage(context,url, imageView, failId, null);
    }

    public static void displayImage(Context context, String url, ImageView imageView, int failId, RequestListener<Drawable> requestListener) {
        if (TextUtils.isEmpty(url)){
            return;
        }
        // The options are set as defaults on the context's request manager, so they also apply to
        // later loads through that manager. requestListener may be null.
        Glide.with(context).setDefaultRequestOptions(new RequestOptions().placeholder(imageView.getDrawable()).error(failId)).load(url).listener(requestListener).into(imageView);
    }

    public static void displayImage(Context context, int res, ImageView imageView, int failId, RequestListener<Drawable> requestListener) {
        Glide.with(context).setDefaultRequestOptions(new RequestOptions().placeholder(imageView.getDrawable()).error(failId)).load(res).listener(requestListener).into(imageView);
    }

    public static void cancel(Context context, ImageView imageView, int failId) {
        // Cancels any pending load bound to this view and releases what Glide loaded into it.
        Glide.with(context).clear(imageView);
    }

    /**
     * 暂停请求
     *
     * @param context 当前的上下文，如Activity、DialogFragment、Fragment
     */
    public static void pauseTag(Context context) {
        Glide.with(context).pauseRequests();
    }

    /**
     * 恢复请求
     *
     * @param context 当前的上下文，如Activity、DialogFragment、Fragment
     */
    public static void resumeTag(Context context) {
        Glide.with(context).resumeRequests();
    }
}
