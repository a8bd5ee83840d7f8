/*
 * Deletes a song's offline temp file, its stored file at path when path is given, and the cover
 * that the image loader's disk cache holds under url. Each file is skipped if it does not exist,
 * and delete results are ignored.
 */
package com.talderex.radio.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class SongDeleter {
	private static String TAG = "SongDeleter";

	public static void deleteFile(Context context, String sid,String url, String path) {
		/*删除临时文件*/
		File tempFile = OfflineUtils.getOfflineTempFile(sid, context);
		if (tempFile != null && tempFile.exists()) {
			tempFile.delete();
		}

		/*删除正式文件*/
		if (path != null) {
			final File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
		}

		/*删除封面文件*/
		File cover = ImageLoader.getInstance().getDiscCache().get(url);
		if (cover!=null&&cover.exists()) {
			cover.delete();
		}
		
	}

}
