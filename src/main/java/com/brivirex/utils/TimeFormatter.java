package com.brivirex.utils;

public final class TimeFormatter {
	/**
	 * Input is in seconds; up to one hour shows whole minutes, up to a day hours, otherwise days,
	 * all truncated: 7199 gives 1 hour.
	 */
	public static String formatDuration(final int n) {
		if (n <= 3600) {
			final int n2 = n / 60;
			if (n2 == 0) {
				return "0\nmins";
			}
			if (n2 == 1) {
				return "1\nmin";
			}
			return Integer.toString(n2) + "\nmins";
		}
		else if (n <= 86400) {
			final int n3 = n / 3600;
			if (n3 == 1) {
				return "1\nhour";
			}
			return Integer.toString(n3) + "\nhours";
		}
		else {
			final int n4 = n / 86400;
			if (n4 == 1) {
				return "1\nday";
			}
			return Integer.toString(n4) + "\ndays";
		}
	}
}
