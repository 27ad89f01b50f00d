/*
 * Splits a '|'-separated string into a Vector of String arrays: each plain field becomes a
 * one-element array, and a run wrapped in '{' and '}' becomes one multi-element array. Fields are
 * trimmed, and a field is kept only if a '|' follows it, so trailing text without a closing '|' is
 * dropped. For example "a|{b|c|}|d|" yields ["a"], ["b","c"], ["d"].
 */
package com.brinofen.push.api.util;

import java.util.Vector;

public class DelimiterParse {
	private DelimiterParse() {
	}

	/**
	 * 调用解析方法
	 */
	public static Vector<String[]> getData(String data) {
		if (data == null)
			return null;
		return readDelimiter(data.trim());
	}

	/**
	 * “{}”模块用于分割具有相关性的数据
	 */
	private static Vector<String[]> readDelimiter(String data) {
		// On an exception the entries gathered so far are returned, not null.
		Vector<String[]> vector = null;
		try {
			vector = new Vector<String[]>();

			StringBuffer dataStr = new StringBuffer();

			dataStr.append(data);
			int index = 0;
			while (index != -1) {
				index = dataStr.toString().indexOf("|");
				if (index == -1)
					break;

				if (dataStr.toString().indexOf("{") == 0) {
					// Drops the opening '{' so readSubDelimiter starts at the first inner field
					// and consumes the group from the shared buffer.
					dataStr.delete(0, 1);
					String[] subData = readSubDelimiter(dataStr);
					vector.addElement(subData);
					continue;
				}

				vector.addElement(new String[] { dataStr.toString()
						.substring(0, index).trim() });
				dataStr.delete(0, index + 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return vector;
	}

	/**
	 * 读取子级分隔符
	 */
	private static String[] readSubDelimiter(StringBuffer data) {
		Vector<String> subData = null;
		try {
			subData = new Vector<String>();
			// Each inner field must end with '|'; the loop stops when the buffer begins with '}'.
			while (data.toString().indexOf("}") != 0) {
				int index = data.toString().indexOf("|");

				subData.addElement(data.toString().substring(0, index).trim());
				data.delete(0, index + 1);
			}
			// Removes the '}' and the one character after it, expected to be the separating '|'.
			data.delete(0, 2);

			String[] subStr = new String[subData.size()];

			for (int i = 0; i < subStr.length; i++) {
				subStr[i] = subData.firstElement();
				subData.removeElementAt(0);
			}
			return subStr;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (subData != null)
				subData.removeAllElements();
		}
	}
}
