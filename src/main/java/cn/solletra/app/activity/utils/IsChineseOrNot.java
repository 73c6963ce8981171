/*
 * Two checks that look at the raw UTF-16 chars of a string.
 */
package cn.solletra.app.activity.utils;

public class IsChineseOrNot {

	/**
	 * 是否是汉字
	 */
	public static final boolean isChineseCharacter(String chineseStr) {

		// An empty string has no chars and gives true; a null argument throws
		// NullPointerException.
		char[] charArray = chineseStr.toCharArray();
		for (int i = 0; i < charArray.length; i++) {

			// only U+FFFD and U+FFFF are rejected
			if ((charArray[i] >= 0 && charArray[i] < 0xFFFD)
					|| (charArray[i] > 0xFFFD && charArray[i] < 0xFFFF)) {
				continue;
			} else {
				return false;
			}
		}

		return true;
	}

	/**
	 * 是否是特殊字符
	 */
	public static final boolean isSpecialCharacter(String str) {

		// A plain substring test for one fixed three-char sequence; an empty input gives false.
		return str.contains("\u00ef\u00bf\u00bd");
	}
}
