package com.solroto.feidan.utils;

/**
 * <h3>描述： 数字转换 </h3>
 * 
 */
public class NumberUtil {
	/**
	 * 将str转成int
	 * 
	 * @param str
	 * @param defaultNum
	 *            转换错误时 默认值
	 * @return
	 */
	public static int parseInt(String str, int defaultNum) {
		if (!StringUtils.isBlank(str)) {
			try {
				defaultNum = Integer.parseInt(str);
			} catch (NumberFormatException e) {
			}
		}
		return defaultNum;
	}
}
