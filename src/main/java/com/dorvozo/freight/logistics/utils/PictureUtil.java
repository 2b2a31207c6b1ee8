/*
 * Prepares photos for display and upload. getSmallBitmap decodes a file at reduced size,
 * getWaterMaskImage draws a watermark drawable across that decoded image, and compressBmpToFile
 * lowers JPEG quality until the data fits about 100 KB, saving it under the public DCIM folder
 * with a time-based name from getImageFileName. The rotate and zoom helpers each return a new
 * Bitmap made through a Matrix and leave the input untouched.
 */
package com.dorvozo.freight.logistics.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.base.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 图片处理：压缩、旋转、缩放、加水印
 */
public class PictureUtil {

	/**
	 * 压缩后的最大文件大小(KB)
	 */
	private static final int MAX_SIZE_KB = 100;

	/**
	 * 拍照图片存放的目录
	 */
	public static File getAlbumDir() {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		if (!dir.exists()) {
			// The mkdirs result is ignored, so a directory that cannot be created shows up later
			// as a write failure.
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 以时间命名的图片文件名，如 IMG_20160503_093000.jpg
	 */
	public static String getImageFileName() {
		// Second precision: two images saved within the same second get the same name, and the
		// later one overwrites the earlier.
		return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".jpg";
	}

	/**
	 * 按480x800读取缩小的图片，读取失败时为null
	 */
	public static Bitmap getSmallBitmap(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// First pass reads only the width and height into options, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = calculateInSampleSize(options, 480, 800);
		// Second pass decodes pixels with the computed sample size; it gives null for a missing or
		// undecodable file.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * A 3264x2448 photo against 480x800 gives round(2448/800) = 3 and round(3264/480) = 7; the
	 * smaller, 3, keeps the result at least as large as the target on one side.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
			int heightRatio = Math.round((float) options.outHeight / (float) reqHeight);
			int widthRatio = Math.round((float) options.outWidth / (float) reqWidth);
			inSampleSize = Math.min(heightRatio, widthRatio);
		}
		return inSampleSize;
	}

	/**
	 * 读取缩小的图片并在中间加上水印，读取失败时为null
	 */
	public static Bitmap getWaterMaskImage(Context context, String path) {
		Bitmap src = getSmallBitmap(path);
		if (src == null) {
			return null;
		}
		// Decoded bitmaps may be immutable, and Canvas needs a mutable one, so the pixels are
		// copied into a new ARGB_8888 bitmap.
		Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(result);
		Drawable mark = context.getResources().getDrawable(R.drawable.shuiyin);
		int width = result.getWidth();
		// The mark spans the full width with its own aspect ratio: 480 wide and a 400x100 mark
		// give height 120; without intrinsic sizes it fills the whole height.
		int height = mark.getIntrinsicWidth() > 0 && mark.getIntrinsicHeight() > 0
				? width * mark.getIntrinsicHeight() / mark.getIntrinsicWidth() : result.getHeight();
		// Centers the mark vertically: in an 800-high image with a 120-high mark, top is 340.
		int top = (result.getHeight() - height) / 2;
		mark.setBounds(0, top, width, top + height);
		mark.draw(canvas);
		return result;
	}

	/**
	 * 删除临时图片文件
	 */
	public static void deleteTempFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 未登录时显示的头像
	 */
	public static Bitmap getTxtImage() {
		Drawable drawable = BaseApplication.getApplication().getResources().getDrawable(R.drawable.weidenglu);
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// createBitmap refuses zero or negative sizes, so a drawable without intrinsic size is
		// drawn into a 1x1 bitmap.
		int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 1;
		int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 1;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 把图片压缩到100KB以内并保存为jpg文件，失败时为null
	 */
	public static File compressBmpToFile(Bitmap bitmap) {
		File file = new File(getAlbumDir(), getImageFileName());
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Quality goes 100, 90, … down to 10 and stops there even if the data is still larger than
		// the limit; reset empties the buffer so each try starts from zero bytes.
		while (baos.toByteArray().length / 1024 > MAX_SIZE_KB && quality > 10) {
			baos.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		try {
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(baos.toByteArray());
			fos.flush();
			fos.close();
			// The file is returned only after all bytes were written and the stream closed.
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 图片旋转90度(竖图转为横图)
	 */
	public static Bitmap toTurn(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(90);
		// Rotates 90 degrees clockwise; createBitmap shifts the result into view, so width and
		// height swap.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 按比例缩放图片，使其刚好放进width x height
	 */
	public static Bitmap getZoomBitmap(Bitmap bitmap, int width, int height) {
		// The smaller ratio keeps the aspect: 1000x500 into 400x400 gives min(0.4, 0.8) = 0.4, so
		// 400x200.
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
