/*
 * Turns a string of hex digit pairs back into the text that those bytes encode in UTF-8; the class
 * has only static members.
 */
package com.brinofen.push.api.util;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

public class HexCodeChange {
	private HexCodeChange() {
	}

	/**
	 * 十六进制文本转回UTF-8文本，如 "70" -> "p"。
	 * 输入为null、长度为奇数、含非十六进制字符或不是合法UTF-8时返回null。
	 */
	public static String toStringHex(String hex) {
		if (hex == null || hex.length() % 2 != 0) {
			return null;
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			// Each pair gives one byte, high digit first, and Character.digit accepts either case,
			// so "4A" and "4a" both give 4 * 16 + 10 = 74.
			int high = Character.digit(hex.charAt(i * 2), 16);
			int low = Character.digit(hex.charAt(i * 2 + 1), 16);
			if (high < 0 || low < 0) {
				return null;
			}
			bytes[i] = (byte) (high * 16 + low);
		}
		try {
			// newDecoder reports malformed bytes rather than replacing them, so a lone "ff" throws
			// here and the method returns null instead of a replacement character.
			return Charset.forName("UTF-8").newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
		} catch (CharacterCodingException e) {
			return null;
		}
	}
}
