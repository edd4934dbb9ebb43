/*
 * Checks whether a file exists, and deletes or measures a file or directory tree.
 */
package zc.android.utils;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtil {

	/**
	 * 路径对应的文件是否存在，路径为 null 时返回 false
	 */
	public static boolean IsExists(String path) {
		return path != null && new File(path).exists();
	}

	/**
	 * 删除文件，或递归删除目录
	 */
	public static void deleteDir(File file) {
		// Children go first because File.delete fails on a non-empty directory; a plain file lists
		// as null and is deleted directly.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDir(child);
			}
		}
		file.delete();
	}

	/**
	 * 文件或目录的总大小（字节）
	 */
	public static long getDirSize(File file) {
		File[] children = file.listFiles();
		// A null listing means a plain file, whose length is its size.
		if (children == null) {
			return file.length();
		}
		long size = 0;
		for (File child : children) {
			size += getDirSize(child);
		}
		return size;
	}
}
