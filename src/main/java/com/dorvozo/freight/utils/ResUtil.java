/*
 * Reads a whole text file from the APK's assets as a UTF-8 string, or null on any read error.
 */
package com.dorvozo.freight.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 资源读取
 */
public class ResUtil {

	/**
	 * 读取assets下的文本文件，读取失败返回null
	 */
	public static String getFromAssets(Context context, String fileName) {
		try {
			InputStream in = context.getAssets().open(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// Copies in 4 KB chunks until read returns -1 at the end of the stream.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// Decoding happens once after all bytes are collected, so multibyte characters split
			// across chunks stay intact.
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
