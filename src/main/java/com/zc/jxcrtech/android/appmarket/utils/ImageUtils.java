/*
 * Starts the camera, gallery and crop screens for avatar images. The output URIs are kept in
 * static fields so the caller's onActivityResult can find the file that the camera or the cropper
 * wrote.
 */
package com.zc.jxcrtech.android.appmarket.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 头像：拍照(5001)、相册选图(5002)、裁剪(5003)
 */
public class ImageUtils {

	/** 拍照保存的图片 */
	public static Uri imageUriFromCamera;

	/** 裁剪后的图片 */
	public static Uri cropImageUri;

	public static void openCameraImage(Activity activity) {
		imageUriFromCamera = newImageUri(activity);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUriFromCamera);
		activity.startActivityForResult(intent, 5001);
	}

	public static void openLocalImage(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		activity.startActivityForResult(intent, 5002);
	}

	public static void cropImage(Activity activity, Uri src) {
		// Crop output is a fixed 300 by 300 square written to a new file, not returned inside the
		// intent.
		cropImageUri = newImageUri(activity);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(src, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
		activity.startActivityForResult(intent, 5003);
	}

	/** 外部缓存目录下的新图片文件 */
	private static Uri newImageUri(Activity activity) {
		// Named after the current time in milliseconds, so each call makes a new file in the app's
		// external cache dir.
		return Uri.fromFile(new File(activity.getExternalCacheDir(),
				System.currentTimeMillis() + ".jpg"));
	}
}
