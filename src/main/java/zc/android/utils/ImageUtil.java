/*
 * Image helpers: reading a file's extension, decoding a downsampled bitmap, saving a bitmap as
 * JPEG, and turning a file or content Uri into a filesystem path.
 */
package zc.android.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具类
 */
public class ImageUtil {

	/**
	 * 图片类型（文件扩展名，小写，如 jpg、png）
	 */
	public static String getImgType(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		// A name with no dot gives "", "a.PNG" gives "png", and a name ending in a dot also gives
		// "".
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
	}

	/**
	 * 按 480x800 以内采样读取图片，用于预览和上传
	 */
	public static Bitmap getSmallBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass fills only outWidth and outHeight, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// The sample doubles while one more halving still keeps both sides at least 480x800. A
		// 2000x3000 image passes at 2 (1000x1500) but fails at 4 (500x750), so it decodes at
		// sample 2. The sample stays a power of two.
		while (options.outWidth / (sample * 2) >= 480 && options.outHeight / (sample * 2) >= 800) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 图片以JPEG保存到 dir + fileName
	 */
	public static void saveBitmap(String fileName, String dir, Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, fileName));
			// JPEG at quality 80; an IOException is ignored and the method returns normally.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (IOException e) {
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Uri 对应的文件路径：file:// 取路径，content://（MediaStore）查 _data 列；取不到返回 null
	 */
	public static String getImageAbsolutePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if (!"content".equalsIgnoreCase(uri.getScheme())) {
			return null;
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			// Only the first row's _data column is read; a null cursor, an empty result or a query
			// exception all end in null.
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
