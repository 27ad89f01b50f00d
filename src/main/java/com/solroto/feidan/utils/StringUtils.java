/*
 * Static string helpers for blank checks, turning null into an empty string, and joining a list
 * with a separator.
 */
package com.solroto.feidan.utils;

import java.util.List;

/**
 * 字符串工具
 */
public class StringUtils {

	private StringUtils() {
	}

	/**
	 * null、空串或只有空白字符时为true
	 */
	public static boolean isBlank(String str) {
		// trim drops only characters at or below the space character, so a string of spaces and
		// tabs counts as blank.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * null转为空串
	 */
	public static String convertNullToEmpty(String str) {
		return str == null ? "" : str;
	}

	/**
	 * 用分隔符连接各项，例如 [a, b] 和 "|" 得到 "a|b"
	 */
	public static String join(List<String> list, String separator) {
		StringBuilder sb = new StringBuilder();
		// The separator goes before every item except the first, so one item comes out alone, an
		// empty list gives an empty string, and a null item is written as "null".
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(list.get(i));
		}
		return sb.toString();
	}
}
