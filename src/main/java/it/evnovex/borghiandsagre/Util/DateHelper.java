/*
 * Date arithmetic in local calendar terms: dataDiIeri steps one day back from now, and
 * giorniDifferenza maps both dates to local day numbers through giorno and subtracts them.
 */
package it.evnovex.borghiandsagre.Util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date functions: yesterday's date and the number of calendar days between two dates.
 */
public class DateHelper {

	public Date dataDiIeri() {
		// Uses the default time zone and keeps the current time of day; add rolls over the month
		// and year, so 1 March gives the last day of February.
		Calendar ieri = Calendar.getInstance();
		ieri.add(Calendar.DAY_OF_MONTH, -1);
		return ieri.getTime();
	}

	/**
	 * Whole calendar days from da to a, negative when a comes first: today to tomorrow's date is 1
	 * whatever the hours. A null fuso uses the default time zone.
	 */
	public int giorniDifferenza(Date da, Date a, TimeZone fuso) {
		TimeZone tz = (fuso != null) ? fuso : TimeZone.getDefault();
		return (int) (giorno(a, tz) - giorno(da, tz));
	}

	private long giorno(Date data, TimeZone tz) {
		// Shifts the instant by the zone's offset at that instant, then counts whole days;
		// floorDiv rounds down, so dates before 1970 still land on the right day. Example: 23:00
		// local and the next day's 01:00 local give day numbers N and N+1, a difference of 1.
		return Math.floorDiv(data.getTime() + tz.getOffset(data.getTime()), 86400000L);
	}
}
