package com.solroto.feidan.utils;

import android.util.Log;

import com.solroto.feidan.Constants;

/**
 * Log封装
 * 
 */
public class LogUtils {

	/**
	 * 仅仅用做DEBUG记录 for release log Information. only recording on debugger
	 * model.
	 * 
	 * @param logClass
	 * @param msg
	 */
	public static void d(Class<?> logClass, String msg) {
		if (Constants.DEVELOP) {
			Log.d(logClass.getName(), msg);
		}
	}

	/**
	 * 仅仅用做检查ERROR使用 for release error Information
	 * 
	 * @param logClass
	 * @param msg
	 */
	public static void e(Class<?> logClass, String msg) {
		Log.e(logClass.getName(), msg);
	}

	/**
	 * 仅仅在检查Exception的使用
	 * 
	 * @param logClass
	 * @param e
	 */
	public static void ex(Class<?> logClass, Exception e) {
		e(logClass, new StringBuilder(e.getClass().getName()).append(":")
				.append(e.getLocalizedMessage()).toString());
	}

	/**
	 * 用做一般问题的检查 for release debug Information. only recording on debugger
	 * model.
	 * 
	 * @param logClass
	 * @param msg
	 */
	public static void i(Class<?> logClass, String msg) {
		if (Constants.DEVELOP) {
			Log.i(logClass.getName(), msg);
		}
	}

	/**
	 * for release warning Information. recording anytime.
	 * 
	 * @param logClass
	 * @param msg
	 */
	public static void w(Class<?> logClass, String msg) {
		Log.w(logClass.getName(), msg);
	}
}
