/*
 * Sleeps the calling thread, and when the sleep is interrupted it logs through LogUtils instead of
 * throwing.
 */
package com.solroto.feidan.utils;

/**
 * 线程工具
 */
public class ThreadUtils {

	private ThreadUtils() {
	}

	/**
	 * 当前线程休眠millis毫秒，被中断时提前返回
	 */
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			LogUtils.ex(ThreadUtils.class, e);
		}
	}
}
