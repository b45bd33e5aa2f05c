/*
 * Logs uncaught exceptions, reports their cause to FlurryManager, ends the process on a
 * SecurityException, and otherwise forwards to the default handler that init found installed.
 */
package com.dorrolin.game;

import android.util.Log;

// 捕获未处理的异常并记录相关信息
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	public static CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public void uncaughtException(Thread thread, final Throwable ex) {

		if (ex.getLocalizedMessage() != null) {
			Log.i("uncaughtException", "LocalizedMessage= " + ex.getLocalizedMessage());
		}
		if (ex.getMessage() != null) {
			Log.i("uncaughtException", "Message= " + ex.getMessage());
		}

		// The class logged below is the cause when there is one, else the exception itself; only a
		// real cause is sent to FlurryManager.
		Throwable cause = ex.getCause();
		if (cause != null) 
		{
			FlurryManager.LogEventException("EVENT_UNCAUGHT_EXCEPTION_HAPPEN", ex.getCause());
		}
		else
		{
			cause = ex;
		}

		String currentClassString = cause.getClass().toString();
		Log.i("uncaughtException", "class= " + currentClassString);// 获取错误产生的具体类路径
		
		// Exact class match: subclasses of SecurityException go to the forwarding branch.
		if ((ex.getClass() == java.lang.SecurityException.class)) {
			System.exit(0);
		} 
		else 
		{
			// Forwarding to a CrashHandler would loop back here, so only the stack trace is
			// printed.
			if (mDefaultHandler.getClass() == CrashHandler.class) {
				ex.printStackTrace();
			} else {
				mDefaultHandler.uncaughtException(thread, ex);
			}

		}

	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	private CrashHandler() {

	}

	public void init() {
		Thread.UncaughtExceptionHandler curDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// Acts only when the default handler has changed, and it never saves itself, so
		// mDefaultHandler does not point at this instance.
		if (mDefaultHandler != curDefaultHandler) {
			// 保存原有的默认处理器，供 uncaughtException 转发
			if (curDefaultHandler != this) {
				mDefaultHandler = curDefaultHandler;
			}
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}
}
