/*
 * Copies the given text to the system clipboard as plain text, replacing the current primary clip.
 */
package com.michael.cdbc.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardTool {
	public static void copy(Context context, String content) {
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The fixed string is the clip's label, not part of the pasted text.
        ClipData clipData = ClipData.newPlainText("我是标题", content);
        cmb.setPrimaryClip(clipData);
	}
}
