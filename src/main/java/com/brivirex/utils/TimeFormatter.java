/*
 * Formats seconds as a two-line label, count above unit, in whole minutes, hours or days, rounded
 * down.
 */
package com.brivirex.utils;

public final class TimeFormatter {
	public static String formatDuration(final int seconds) {
		// Bounds are inclusive: 3600 gives 60 mins and 3601 gives 1 hour.
		if (seconds <= 3600) {
			final int minutes = seconds / 60;
			if (minutes == 0) {
				return "0\nmins";
			}
			if (minutes == 1) {
				return "1\nmin";
			}
			return Integer.toString(minutes) + "\nmins";
		}
		else if (seconds <= 86400) {
			final int hours = seconds / 3600;
			if (hours == 1) {
				return "1\nhour";
			}
			return Integer.toString(hours) + "\nhours";
		}
		else {
			final int days = seconds / 86400;
			if (days == 1) {
				return "1\nday";
			}
			return Integer.toString(days) + "\ndays";
		}
	}
}
