/*
 * Counts whole days between two dates; integer division drops any leftover hours.
 */
package com.lorronex.util;

import java.util.Date;

public class DateUtils {
	
	public static final long MILLISECS_PER_DAY = 24 * 60 * 60 * 1000;

	public static long dateDiff(Date start, Date end) {
		return (end.getTime() - start.getTime()) / MILLISECS_PER_DAY;
	}
}
