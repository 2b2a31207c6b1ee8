/*
 * Starts the camera or the gallery picker from a BaseActivity and turns the results into bitmaps
 * through PictureUtil. takePhoto returns the target file path, which the caller must keep. Once
 * onActivityResult reports REQUEST_TAKE_PHOTO, that path goes to getPhotoAfterTakePhoto or
 * getWaterPhotoAfterTakePhoto. After CHOOSE_PICTURE, the result Intent goes to
 * getPictureAfterSelect or getWaterPictureAfterSelect.
 */
package com.dorvozo.freight.logistics.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.dorvozo.freight.logistics.base.BaseActivity;

import java.io.File;

/**
 * 拍照工具类
 */
public class TakePhotoUtils {
	/**
	 * Request codes for callers to match in onActivityResult.
	 */
	public static final int REQUEST_TAKE_PHOTO = 2;
	public static final int CHOOSE_PICTURE = 3;

	/**
	 * 拍照 返回拍照文件的绝对路径
	 * 
	 * @param mActivity
	 *            activity
	 * @return
	 */
	public static String takePhoto(Context mActivity) {
		File newImage = new File(PictureUtil.getAlbumDir(), PictureUtil.getImageFileName());
		Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes its full image to this file, which is why the path is returned rather
		// than a bitmap.
		takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(newImage));
		((BaseActivity) mActivity).startActivityForResult(takePhotoIntent, REQUEST_TAKE_PHOTO);
		return newImage.getAbsolutePath();
	}

	/**
	 * 根据拍照文件路径获取压缩后的图片;
	 * 
	 * @return
	 */
	public static Bitmap getPhotoAfterTakePhoto(String path) {
		return PictureUtil.getSmallBitmap(path);
	}

	/**
	 * 根据拍照文件路径获取加水印的图片;
	 * 
	 * @return
	 */
	public static Bitmap getWaterPhotoAfterTakePhoto(Context context, String path) {
		return PictureUtil.getWaterMaskImage(context, path);
	}

	/**
	 * 从图库里选择图片
	 */
	public static void selectPictureFromPhoto(Context context) {
		Intent pickImage = new Intent(Intent.ACTION_GET_CONTENT);
		pickImage.setType("image/*");
		((BaseActivity) context).startActivityForResult(pickImage, CHOOSE_PICTURE);
	}

	/**
	 * 用intent的所携带参数onActivityResult的参数获取图片;
	 * 
	 * @return
	 */
	public static Bitmap getPictureAfterSelect(Context context, Intent data) {
		// data must not be null. A null Uri yields a null bitmap; otherwise the Uri is first
		// resolved to a file path.
		Uri imageUri = data.getData();
		Bitmap bitmap = null;
		if (null != imageUri) {
			String path = DensityUtil.getPath(context, imageUri);
			bitmap = PictureUtil.getSmallBitmap(path);
		}
		return bitmap;
	}

	/**
	 * 用intent的所携带参数onActivityResult的参数获取图片; 图片加上水印
	 * 
	 * @return
	 */
	public static Bitmap getWaterPictureAfterSelect(Context context, Intent data) {
		Uri imageUri = data.getData();
		Bitmap bitmap = null;
		if (null != imageUri) {
			String path = DensityUtil.getPath(context, imageUri);
			bitmap = PictureUtil.getWaterMaskImage(context, path);
		}
		return bitmap;

	}
}
