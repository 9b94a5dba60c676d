/*
 * Holds one on/off flag per weekday and answers whether the current day of the week is among the
 * enabled ones. conditionDayOk reads a fresh Calendar on each call, so its answer changes as the
 * day rolls over.
 */
package com.jv.bobby.model.condition;

import java.io.Serializable;
import java.util.Calendar;

public class ConditionDay implements Serializable {
	private static final long serialVersionUID = 1L;

	public boolean m_monday;
	public boolean m_tuesday;	
	public boolean m_wednesday;
	public boolean m_thursday;
	public boolean m_friday;
	public boolean m_saturday;
	public boolean m_sunday;
	
	/**
	 * Copies all seven flags; a null source leaves every flag at its default false, so
	 * conditionDayOk then never matches.
	 */
	public ConditionDay(ConditionDay conditionDay) {
		if (conditionDay != null) {
			m_monday = conditionDay.m_monday;
			m_tuesday = conditionDay.m_tuesday;
			m_wednesday = conditionDay.m_wednesday;
			m_thursday = conditionDay.m_thursday;
			m_friday = conditionDay.m_friday;
			m_saturday = conditionDay.m_saturday;
			m_sunday = conditionDay.m_sunday;
		}
	}
	
	public ConditionDay(boolean monday, boolean tuesday, boolean wednesday, boolean thursday, boolean friday, boolean saturday, boolean sunday) {
		m_monday = monday;
		m_tuesday = tuesday;
		m_wednesday = wednesday;
		m_thursday = thursday;
		m_friday = friday;
		m_saturday = saturday;
		m_sunday = sunday;
	}
	
	public boolean conditionDayOk() {
		Calendar calInstance = Calendar.getInstance();
		// The current day follows the default time zone.
		int day = calInstance.get(Calendar.DAY_OF_WEEK);
		// Only one branch can match the current day, so the result is that day's flag alone; on a
		// Wednesday, for example, only m_wednesday decides.
		boolean bApply = false;

		if (day == Calendar.MONDAY && m_monday == true)
			bApply = true;
		else if (day == Calendar.TUESDAY && m_tuesday == true)
			bApply = true;
		else if (day == Calendar.WEDNESDAY && m_wednesday == true)
			bApply = true;
		else if (day == Calendar.THURSDAY && m_thursday == true)
			bApply = true;
		else if (day == Calendar.FRIDAY && m_friday == true)
			bApply = true;
		else if (day == Calendar.SATURDAY && m_saturday == true)
			bApply = true;
		else if (day == Calendar.SUNDAY && m_sunday == true)
			bApply = true;

		return bApply;
	}
	
}
