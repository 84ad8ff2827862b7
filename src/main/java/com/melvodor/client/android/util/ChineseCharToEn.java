package com.melvodor.client.android.util;

import java.io.UnsupportedEncodingException;

/**
 * Pinyin initials of Chinese characters, read from their GB2312 codes: the 3755 common characters
 * of GB2312 (sections 16 to 55) are ordered by pinyin, so the section-position code of a character
 * tells its initial.
 */
public class ChineseCharToEn {

	/** First section-position code of each initial in GB2312; the last entry closes the range. */
	private static final int[] LI_SEC_POS_VALUE = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594,
			2787, 3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590 };

	private static final String[] LC_FIRST_LETTER = { "a", "b", "c", "d", "e", "f", "g", "h", "j", "k",
			"l", "m", "n", "o", "p", "q", "r", "s", "t", "w", "x", "y", "z" };

	/**
	 * The initial of the first character of str, in lower case: its pinyin initial for a common
	 * Chinese character, the character itself otherwise (e.g. "Beijing" gives "b"). An empty
	 * string gives "".
	 */
	public static String getFirstLetter(String str) {
		if (str == null || str.length() == 0) {
			return "";
		}
		String ch = str.substring(0, 1);
		try {
			byte[] bytes = ch.getBytes("GB2312");
			if (bytes.length < 2) {
				return ch.toLowerCase();
			}
			int secPosValue = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
			for (int i = 0; i < LC_FIRST_LETTER.length; i++) {
				if (secPosValue >= LI_SEC_POS_VALUE[i] && secPosValue < LI_SEC_POS_VALUE[i + 1]) {
					return LC_FIRST_LETTER[i];
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ch.toLowerCase();
	}
}
