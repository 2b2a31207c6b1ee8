/*
 * Keeps a cached list of platform cars as a UTF-8 text file in the app's private files directory.
 * Callers first get the File from getOrNewPlatformCarFile, then pass it to the write or read
 * method; writes replace the whole content and reads return it as one string.
 */
package com.dorvozo.freight.logistics.utils;

import com.dorvozo.freight.logistics.base.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件缓存：平台车辆列表缓存在应用目录下的文件中
 */
public class FileUtils {

	/**
	 * File name under the application's getFilesDir().
	 */
	private static final String PLATFORM_CAR_FILE = "platform_car.json";

	/**
	 * 平台车辆缓存文件，不存在时新建
	 */
	public static File getOrNewPlatformCarFile() {
		// The location depends on BaseApplication.getApplication(), so the application object must
		// exist before this is called.
		File file = new File(BaseApplication.getApplication().getFilesDir(), PLATFORM_CAR_FILE);
		if (!file.exists()) {
			try {
				file.getParentFile().mkdirs();
				// Creation errors are only printed, so the returned File may still not exist; the
				// read method then falls into its IOException path and gives "".
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	/**
	 * 写入平台车辆缓存，覆盖原有内容
	 */
	public static void write2PlatCarFile(File file, String content) {
		OutputStream out = null;
		try {
			// append false truncates the file first, so a shorter content leaves no old bytes at
			// the end.
			out = new FileOutputStream(file, false);
			// UTF-8 here matches the decoding in getPlatFormCarFileContent.
			out.write(content.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	/**
	 * 读取平台车辆缓存，没有内容时为空串
	 */
	public static String getPlatFormCarFileContent(File file) {
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// The bytes are decoded only after the whole file is read, so a multibyte character
			// split across two 4096-byte reads still decodes correctly.
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			// An empty cache and a failed read both give "", so callers cannot tell them apart.
			return "";
		} finally {
			close(in);
		}
	}

	/**
	 * Close failures are printed and swallowed, so they never replace the result or exception of
	 * the try block.
	 */
	private static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
