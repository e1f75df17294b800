/*
 * Turns a Uri from a file picker into a file-system path. File Uris pass through unchanged.
 * Content Uris are either copied into the app cache under their display name or looked up in the
 * media store's data column, depending on which method the caller uses. queryColumn does the
 * provider lookup for both.
 */
package com.quanevo.app.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.InputStream;

import okio.BufferedSink;
import okio.Okio;

/**
 * 把文件选择器返回的Uri转为文件路径
 */
public class UriPathResolver {

	/**
	 * Android 7.0及以上：content类型的Uri复制到缓存目录，返回副本路径
	 */
	public static String getPathAboveN(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		try {
			String name = queryColumn(context, uri, OpenableColumns.DISPLAY_NAME);
			// getName keeps only the last segment of the display name, so the copy lands directly
			// in the cache dir and replaces any file of the same name. A null name throws inside
			// File and the catch returns null.
			File file = new File(context.getCacheDir(), new File(name).getName());
			InputStream in = context.getContentResolver().openInputStream(uri);
			BufferedSink sink = Okio.buffer(Okio.sink(file));
			sink.writeAll(Okio.source(in));
			sink.close();
			in.close();
			return file.getPath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Android 7.0以下：从媒体库的_data列取路径
	 */
	public static String getPathBelowN(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// Returns null when the provider has no data column or no rows.
		return queryColumn(context, uri, MediaStore.MediaColumns.DATA);
	}

	private static String queryColumn(Context context, Uri uri, String column) {
		String value = null;
		Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
		if (cursor != null) {
			int index = cursor.getColumnIndex(column);
			// A missing column gives index -1, and an empty cursor fails moveToFirst; both leave
			// the result null. Only the first row is read.
			if (index >= 0 && cursor.moveToFirst()) {
				value = cursor.getString(index);
			}
			cursor.close();
		}
		return value;
	}
}
