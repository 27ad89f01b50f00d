package com.solroto.feidan.utils;

/**
 * 记录方法的耗时
 */
public class MethodRunTimeUtil {
	/*
	 * the start time of the method
	 */
	private long start;
	/**
	 * the end time of the method
	 */
	private long end;
	/**
	 * instant of this class.
	 */
	public static MethodRunTimeUtil methodRunTimeUtil;

	/**
	 * getting instant of this class.
	 * 
	 * @return
	 */
	public static MethodRunTimeUtil getInstance() {
		if (methodRunTimeUtil == null) {
			methodRunTimeUtil = new MethodRunTimeUtil();
		}
		return methodRunTimeUtil;
	}

	/**
	 * 开始记录
	 */
	public long start() {
		this.reset();
		this.start = System.currentTimeMillis();
		return start;
	}

	/**
	 * 重置记录
	 */
	public void reset() {
		this.end = 0;
		this.start = 0;
	}

	/**
	 * 输出结果。（在结束位置调用这一句）
	 */
	public void result() {
		end = System.currentTimeMillis();
		LogUtils.d(this.getClass(), this.toString());
	}

	@Override
	public String toString() {
		return "{start:" + start + ",end:" + end + ",result:" + (end - start)
				+ "}";
	}
}
