/*
 * Builds PopupWindows from inflated layouts, either with caller-given size and focus or as a
 * centred, non-focusable loading popup.
 */
package com.talderex.radio.newview.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.talderex.radio.R;

public class PopupWindowHelper {
    public static PopupWindow createPopupWindow(Context context, int layoutId, int width, int height, boolean focusable){
        // With no parent view, the layout's root layout params are not applied, so the size comes
        // only from the constructor arguments.
        View view = LayoutInflater.from(context).inflate(layoutId,null,false);
        return new PopupWindow(view, width,
                height, focusable);
    }

    public static PopupWindow showLoadingPopupWindow(Context context, View parent){
        View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog,null,false);
        PopupWindow popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // Shown centred in the window of the parent view; the caller must dismiss the returned
        // popup.
        popupWindow.showAtLocation(parent, Gravity.CENTER,0,0);
        return popupWindow;
    }
}
