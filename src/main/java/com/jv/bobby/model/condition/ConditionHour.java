/*
 * Checks whether the current time of day falls within a begin–end window, comparing only hours and
 * minutes, so the date parts of the stored Calendars play no part.
 */
package com.jv.bobby.model.condition;

import com.jv.bobby.utils.AppUtils;

import java.io.Serializable;
import java.util.Calendar;

public class ConditionHour implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public Calendar dateBegin;
	public Calendar dateEnd;	
	
	public ConditionHour(ConditionHour conditionHour) {
		if (conditionHour != null) {
			// The copy holds the same Calendar objects as the source, so changing one changes the
			// other; a null source leaves both fields null.
			dateBegin = conditionHour.dateBegin;
			dateEnd = conditionHour.dateEnd;
		}
	}

	public ConditionHour(Calendar begin, Calendar end) {
		dateBegin = begin;
		dateEnd = end;
	}
	
	public boolean conditionHourOk() {
		boolean dateBeginOk = false;
		boolean dateEndOk = false;
		Calendar actualCal;
		int hourBegin, minuteBegin, hourActual, minuteActual, hourEnd, minuteEnd;

		actualCal = AppUtils.getDefaultCalendar();

		hourBegin = dateBegin.get(Calendar.HOUR_OF_DAY);
		minuteBegin = dateBegin.get(Calendar.MINUTE);

		hourActual = actualCal.get(Calendar.HOUR_OF_DAY);
		minuteActual = actualCal.get(Calendar.MINUTE);

		hourEnd = dateEnd.get(Calendar.HOUR_OF_DAY);
		minuteEnd = dateEnd.get(Calendar.MINUTE);

		// Both bounds are inclusive: with begin 8:30, now 8:30 and end 9:10, the equal hours fall
		// to the minute test (30 <= 30) and 8 < 9 passes the end check, so the result is true.
		if (hourBegin < hourActual)
			dateBeginOk = true;
		else if (hourBegin <= hourActual && minuteBegin <= minuteActual)
			dateBeginOk = true;

		if (hourActual < hourEnd)
			dateEndOk = true;
		else if (hourActual <= hourEnd && minuteActual <= minuteEnd)
			dateEndOk = true;

		// Both checks must hold, so a match needs begin no later than end within the same day.
		return dateBeginOk && dateEndOk;
	}
	
}
