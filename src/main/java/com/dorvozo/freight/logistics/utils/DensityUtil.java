/*
 * Converts dp sizes to pixels with the display density, and turns an image Uri into a file path,
 * reading file: Uris directly and asking the media store for content: Uris.
 */
package com.dorvozo.freight.logistics.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 尺寸换算，及由图片Uri取得文件路径
 */
public class DensityUtil {

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
		// + 0.5 = 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * file:直接取路径，content:从媒体库查询，查不到返回null
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		// Only the DATA column is requested; a provider without media-store rows gives a null
		// cursor or an empty one, and both end in null.
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		if (cursor == null) {
			return null;
		}
		String path = null;
		if (cursor.moveToFirst()) {
			path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
		}
		// The cursor is closed on every path that got one, whether or not a row was found.
		cursor.close();
		return path;
	}
}
