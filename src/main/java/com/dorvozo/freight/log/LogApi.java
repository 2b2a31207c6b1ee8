/*
 * Installs a default uncaught-exception handler that appends a timestamp, the thread name and the
 * stack trace to crash/<tag>.log under the app's files directory, then passes the crash on.
 * getInstance keeps the first instance it creates, so the tag from the first call names the file
 * for the whole process.
 */
package com.dorvozo.freight.log;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志：开启后未捕获的异常写入应用目录下的 crash 日志文件
 */
public class LogApi {

	private static LogApi logApi;
	private String tag;

	private LogApi(String tag) {
		this.tag = tag;
	}

	public static LogApi getInstance(String tag) {
		if (logApi == null) {
			logApi = new LogApi(tag);
		}
		return logApi;
	}

	/**
	 * 崩溃时写日志，再交给原来的处理器
	 */
	public void turnCrashLogOn(Context context) {
		final File dir = new File(context.getApplicationContext().getFilesDir(), "crash");
		// The earlier handler is captured before it is replaced, so whatever was installed still
		// runs after the log is written.
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				writeCrash(dir, thread, ex);
				if (previous != null) {
					previous.uncaughtException(thread, ex);
				}
			}
		});
	}

	private void writeCrash(File dir, Thread thread, Throwable ex) {
		dir.mkdirs();
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
		try {
			// Opening the FileWriter in append mode keeps earlier crashes in the same file.
			PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, tag + ".log"), true));
			writer.println(time + " " + thread.getName());
			ex.printStackTrace(writer);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
