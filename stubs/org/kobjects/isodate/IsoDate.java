// Stand-in for kobjects, written for this project: xsd:dateTime text to java.util.Date and back.
package org.kobjects.isodate;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IsoDate {

	public static final int DATE_TIME = 7;

	private static final Pattern FORM = Pattern.compile(
			"(\\d{4})-(\\d{2})-(\\d{2})(?:[T ](\\d{2}):(\\d{2})(?::(\\d{2})(?:\\.(\\d+))?)?)?\\s*(Z|[+-]\\d{2}:?\\d{2})?");

	/** Writes yyyy-MM-dd'T'HH:mm:ss.SSS'Z' in UTC. */
	public static String dateToString(Date date, int type) {
		// The type is ignored and the full date-time is always written, unlike kobjects, where
		// DATE gives only the date.
		Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		c.setTime(date);
		return String.format(Locale.US, "%04d-%02d-%02dT%02d:%02d:%02d.%03dZ", c.get(Calendar.YEAR),
				c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY),
				c.get(Calendar.MINUTE), c.get(Calendar.SECOND), c.get(Calendar.MILLISECOND));
	}

	/** Reads yyyy-MM-dd['T'HH:mm[:ss[.fff]]][Z|+hh:mm]; without a zone, local time. */
	public static Date stringToDate(String text, int type) {
		// The type is ignored here as well.
		Matcher m = FORM.matcher(text.trim());
		if (!m.matches())
			throw new IllegalArgumentException("fecha no valida: " + text);
		String zone = m.group(8);
		TimeZone tz = zone == null ? TimeZone.getDefault()
				: TimeZone.getTimeZone("Z".equals(zone) ? "UTC" : "GMT" + zone);
		Calendar c = new GregorianCalendar(tz);
		c.clear();
		c.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
				num(m.group(4)), num(m.group(5)), num(m.group(6)));
		String frac = m.group(7);
		if (frac != null)
			c.set(Calendar.MILLISECOND, Integer.parseInt((frac + "00").substring(0, 3)));
		return c.getTime();
	}

	private static int num(String s) {
		return s == null ? 0 : Integer.parseInt(s);
	}
}
