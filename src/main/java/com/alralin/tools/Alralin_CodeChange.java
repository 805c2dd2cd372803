/*
 * Static text helpers. unicodeToUtf8 scans left to right, replacing each valid backslash-u escape
 * with its character and copying all other text unchanged. ChangSTime and ChangSTimeS parse a
 * number of seconds or milliseconds and share formatTime to make clock text. Each returns its
 * input unchanged when the number does not parse.
 */
package com.alralin.tools;

/**
 * 字符串、时间转换工具
 */
public class Alralin_CodeChange {

	/**
	 * 把反斜杠加u加四位十六进制形式的转义还原成汉字；其他文字原样返回
	 */
	public static String unicodeToUtf8(String str) {
		// Output is never longer than the input, because each six-character escape becomes a
		// single char.
		StringBuilder sb = new StringBuilder(str.length());
		int i = 0;
		while (i < str.length()) {
			char c = str.charAt(i);
			if (c == '\\' && i + 6 <= str.length() && str.charAt(i + 1) == 'u'
					&& isHex(str, i + 2, i + 6)) {
				sb.append((char) Integer.parseInt(str.substring(i + 2, i + 6), 16));
				i += 6;
			} else {
				sb.append(c);
				i++;
			}
		}
		return sb.toString();
	}

	private static boolean isHex(String str, int start, int end) {
		for (int i = start; i < end; i++) {
			// Character.digit returns -1 for anything that is not a hex digit in either case.
			if (Character.digit(str.charAt(i), 16) < 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 秒数转成时长文字（mm:ss，满一小时为 h:mm:ss）；不是数字时原样返回
	 */
	public static String ChangSTime(String seconds) {
		try {
			// trim allows surrounding spaces; a null argument throws NullPointerException from
			// trim, which this catch does not handle.
			return formatTime(Long.parseLong(seconds.trim()));
		} catch (NumberFormatException e) {
			return seconds;
		}
	}

	/**
	 * 毫秒数转成播放时间文字（mm:ss，满一小时为 h:mm:ss）；不是数字时原样返回
	 */
	public static String ChangSTimeS(String millis) {
		try {
			// Integer division drops the leftover milliseconds, so "59999" gives 00:59.
			return formatTime(Long.parseLong(millis.trim()) / 1000);
		} catch (NumberFormatException e) {
			return millis;
		}
	}

	/**
	 * Minutes and seconds are zero-padded and the hour only appears when nonzero: 7384 gives
	 * 2:03:04, and 125 gives 02:05.
	 */
	private static String formatTime(long seconds) {
		long h = seconds / 3600;
		long m = seconds % 3600 / 60;
		long s = seconds % 60;
		if (h > 0) {
			return String.format("%d:%02d:%02d", h, m, s);
		}
		return String.format("%02d:%02d", m, s);
	}
}
