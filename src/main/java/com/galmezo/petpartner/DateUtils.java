package com.galmezo.petpartner;

import java.util.Date;

/**
 * Date checks of the older models that TimestampFormatter.DateHelper does not offer.
 */
public class DateUtils {

	/**
	 * True once currentDateTime is at or after startTime. A null argument gives false.
	 */
	public static boolean isStartTimeReached(Date startTime, Date currentDateTime) {
		if (startTime == null || currentDateTime == null) {
			return false;
		}
		return !currentDateTime.before(startTime);
	}
}
