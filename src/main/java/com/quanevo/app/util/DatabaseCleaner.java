/*
 * Recursively empties a directory while keeping the directory itself.
 */
package com.quanevo.app.util;

import android.content.Context;

import java.io.File;

public class DatabaseCleaner {

	/**
	 * 清空数据库目录下的所有内容，保留目录本身
	 */
	public static void clean(Context context, String path) {
		deleteContents(new File(path));
	}

	/**
	 * listFiles returns null for a plain file or a missing path, which ends the recursion.
	 */
	private static void deleteContents(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				deleteContents(file);
				// The file is deleted after its own contents, so each directory is already empty
				// when its delete runs.
				file.delete();
			}
		}
	}
}
