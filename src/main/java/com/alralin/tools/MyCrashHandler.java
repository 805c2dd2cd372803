/*
 * Singleton uncaught-exception handler. init records a context and whichever handler is the
 * default at that moment. uncaughtException logs the throwable, appends its stack trace to
 * crash.log in the app's private files directory, then passes it on to the recorded handler. init
 * does not install the handler: the caller must call init before passing getInstance() to
 * Thread.setDefaultUncaughtExceptionHandler, since init reads the current default as the one to
 * pass on to.
 */
package com.alralin.tools;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * 全局异常处理：把崩溃的堆栈写入应用目录下的 crash.log，再交给原来的处理器
 */
public class MyCrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "MyCrashHandler";
	/**
	 * Created when the class loads, so getInstance needs no locking.
	 */
	private static MyCrashHandler instance = new MyCrashHandler();
	private Context context;
	/** The handler that was the default before this one; the exception goes on to it. */
	private Thread.UncaughtExceptionHandler defaultHandler;

	private MyCrashHandler() {
	}

	public static MyCrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// init may run again (a new App instance); never keep this handler as its own successor.
		if (current != this) {
			defaultHandler = current;
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in thread " + thread.getName(), ex);
		// Written before handing on, because the next handler may end the process.
		saveCrashInfo(thread, ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		} else {
			System.err.print("Exception in thread \"" + thread.getName() + "\" ");
			ex.printStackTrace();
		}
	}

	/**
	 * 保存错误信息到文件
	 */
	private void saveCrashInfo(Thread thread, Throwable ex) {
		// Before init there is no context, so nothing is written, but the exception still goes on.
		if (context == null) {
			return;
		}
		File file = new File(context.getFilesDir(), "crash.log");
		PrintWriter pw = null;
		try {
			// Opened in append mode, so each crash is added to the end and crash.log grows with
			// every one.
			pw = new PrintWriter(new FileWriter(file, true));
			pw.println(new Date() + " thread " + thread.getName());
			ex.printStackTrace(pw);
			pw.println();
		} catch (IOException e) {
			Log.e(TAG, "could not write " + file, e);
		} finally {
			// Closing in finally flushes whatever was written even if printing stopped partway;
			// PrintWriter records write errors instead of throwing them.
			if (pw != null) {
				pw.close();
			}
		}
	}
}
