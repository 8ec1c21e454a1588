package com.valrador.camera3d.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public enum DateRange {
	TODAY, WEEK, LONGER, ERROR;
	private static Logger2 LOG = new Logger2(DateRange.class);

	/**
	 * for optimize speed, you must make sure timestamp is lengthy fixed,and like "YYYYMMDDhhmmss".
	 * 
	 * @param timestamp
	 *            timestamp
	 * @return range of the timestamp relative to now
	 */
	public static DateRange fromTimestamp(String timestamp) {
		// Only null maps to ERROR. Other malformed strings throw from parseDigits.
		if (timestamp == null) {
			return ERROR;
		} else {
			Date d = new Date();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			String now = simpleDateFormat.format(d);
			// Only the year, month and day fields are compared; the time part is ignored.
			if (parseDigits(now, 0, 4) == parseDigits(timestamp, 0, 4)) {
				// it's same year.
				if (parseDigits(now, 4, 6) == parseDigits(timestamp, 4, 6)) {
					// it's same month
					if (parseDigits(now, 6, 8) == parseDigits(timestamp, 6, 8)) {
						// it's same day
						return TODAY;
					} else {
						// it's not same day
						if (Math.abs(parseDigits(now, 6, 8) - parseDigits(timestamp, 6, 8)) <= 7) {
							// within seven days
							return WEEK;
						} else {
							return LONGER;
						}
					}
				} else {
					// not same month

					// if previous month, count the days across the month boundary as a 31-day month
					if (parseDigits(now, 4, 6) - 1 == parseDigits(timestamp, 4, 6)) {
						if (parseDigits(now, 6, 8) == parseDigits(timestamp, 6, 8)) {
							// same day number in the previous month
							return LONGER;
						} else {
							int difDay = parseDigits(now, 6, 8) + 31
									- parseDigits(timestamp, 6, 8);

							if (Math.abs(difDay) <= 7) {
								return WEEK;
							} else {
								return LONGER;
							}
						}
					} else {
						return LONGER;
					}

				}
			} else if (parseDigits(now, 0, 4) - 1 == parseDigits(timestamp, 0, 4)
					&& parseDigits(now, 4, 6) == 1 && parseDigits(timestamp, 4, 6) == 12
					&& parseDigits(now, 6, 8) + 31 - parseDigits(timestamp, 6, 8) <= 7) {
				// December of the previous year, within seven days
				return WEEK;
			} else {
				return LONGER;
			}
		}
	}

	/**
	 * Parses the characters in [from, to) as a decimal int. A short or non-digit string throws.
	 */
	public static int parseDigits(String timestamp, int from, int to) {
		return Integer.parseInt(timestamp.substring(from, to));
	}
}
