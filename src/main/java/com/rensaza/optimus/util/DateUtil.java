/*
 * Converts between strings and dates with three fixed patterns chosen by index. Every parse goes
 * through parse, which falls back across the patterns, and every format goes through format.
 */
package com.rensaza.optimus.util;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date conversions. Format indexes: 0 yyyy-MM-dd HH:mm:ss, 1 yyyy-MM-dd, 2 HH:mm:ss
 */
public class DateUtil {

	private static final String[] FORMATS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "HH:mm:ss" };

	private static String format(int index) {
		// An index out of range, such as -1 or 3, uses yyyy-MM-dd HH:mm:ss.
		return index >= 0 && index < FORMATS.length ? FORMATS[index] : FORMATS[0];
	}

	/**
	 * Parses with the indexed format, then with the others; IllegalArgumentException when none fits
	 */
	private static Date parse(String str, int index) {
		String[] tries = new String[FORMATS.length + 1];
		// The chosen pattern is tried first, then all three in order. A time-only string with
		// index 0 therefore fails twice, then parses with HH:mm:ss.
		tries[0] = format(index);
		System.arraycopy(FORMATS, 0, tries, 1, FORMATS.length);
		for (String fmt : tries) {
			// A new formatter is made for each try because SimpleDateFormat is not thread-safe.
			// Non-lenient parsing rejects fields out of range, such as month 13.
			SimpleDateFormat sdf = new SimpleDateFormat(fmt);
			sdf.setLenient(false);
			try {
				// parse reads only a leading match, so pattern 1 applied to a date-and-time string
				// returns midnight of that day.
				return sdf.parse(str.trim());
			} catch (ParseException e) {
				// try the next format
			}
		}
		throw new IllegalArgumentException("Not a date: " + str);
	}

	public static java.sql.Date parseSqlDate(String str, int index) {
		return new java.sql.Date(parse(str, index).getTime());
	}

	public static Timestamp parseTimestamp(String str, int index) {
		return new Timestamp(parse(str, index).getTime());
	}

	public static Calendar parseCalendar(String str, int index) {
		Calendar c = Calendar.getInstance();
		c.setTime(parse(str, index));
		return c;
	}

	public static String dateToString(Date date, int index) {
		return new SimpleDateFormat(format(index)).format(date);
	}

	public static String toDateStr(Calendar c, int index) {
		return dateToString(c.getTime(), index);
	}

	public static Calendar convSqlTimestampToUtilCalendar(Timestamp timestamp) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(timestamp.getTime());
		return c;
	}
}
