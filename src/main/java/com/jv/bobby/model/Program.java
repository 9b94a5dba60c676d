/*
 * Describes one programmed alert: a task action, a type code, a frequency, and optional day, hour
 * and geographic conditions. Each condition check treats a missing condition as met. The type code
 * selects the pin icon and the circle colours used on the map. The copy constructor gives a copy
 * whose action and conditions are new objects.
 */
package com.jv.bobby.model;

import android.content.Context;
import android.location.Location;

import com.jv.bobby.R;
import com.jv.bobby.model.condition.ConditionDay;
import com.jv.bobby.model.condition.ConditionGeo;
import com.jv.bobby.model.condition.ConditionHour;
import com.jv.bobby.model.task_action.TaskAction;

import java.io.Serializable;
import java.util.Date;

public class Program implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Frequency codes stored in m_frequency; this class only stores them.
	 */
	public static final int FREQUENCY_ALL_PASSAGE = 1;
	public static final int FREQUENCY_ONE_PASSAGE = 2;

	/**
	 * Type codes choose the pin and colours below; any other value yields -1 from each lookup.
	 */
	public static final int TYPE_SMS = 1;
	public static final int TYPE_MAIL = 2;
	public static final int TYPE_BUS = 3;
	public static final int TYPE_TRAMWAY = 4;
	public static final int TYPE_BIKE = 5;
	public static final int TYPE_PARKING = 6;
	public static final int TYPE_TRAFIC = 7;
	public static final int TYPE_METRO = 8;

	public int m_id;
	public int m_type;
	public String m_name;
	public TaskAction m_action;
	public int m_frequency;
	public ConditionHour m_conditionHour;
	public ConditionGeo m_conditionGeo;
	public ConditionDay m_conditionDay;
	public boolean m_showNotification = true;
	public Date	m_createdAt;
	
	/**
	 * The action and conditions become new objects, so edits to them on the copy do not reach p,
	 * but the creation Date object is shared. p must have a non-null action or the copy() call
	 * throws NullPointerException.
	 */
	public Program(Program p) {
		if(p != null) {
			m_id = p.m_id;
			m_type = p.m_type;
			m_name = p.m_name;
			m_action = (TaskAction) p.m_action.copy();
			m_frequency = p.m_frequency;
			m_conditionHour = new ConditionHour(p.m_conditionHour);
			m_conditionGeo = new ConditionGeo(p.m_conditionGeo);
			m_conditionDay = new ConditionDay(p.m_conditionDay);
			m_showNotification = p.m_showNotification;
			m_createdAt = p.m_createdAt;
		}
	}
	
	/**
	 * m_id is not set here and stays 0 until assigned.
	 */
	public Program(String name, int type, TaskAction action, int frequency, ConditionHour conditionHour, ConditionGeo conditionGeo, ConditionDay conditionDay, boolean showNotification, Date createdAt) {
		m_name = name;
		m_type = type;
		m_action = action;
		m_frequency = frequency;
		m_conditionHour = conditionHour;
		m_conditionGeo = conditionGeo;
		m_conditionDay = conditionDay;
		m_showNotification = showNotification;
		m_createdAt = createdAt;
	}
	
	/**
	 * A program with no day condition passes.
	 */
	public boolean conditionDayOk() {
		if(m_conditionDay != null) {
			return m_conditionDay.conditionDayOk();
		}
		
		return true;
	}
	
	/**
	 * The geo check only runs when a point list exists; without one, any location passes.
	 */
	public boolean conditionGeoOk(Location mloc) {
		if(m_conditionGeo != null && m_conditionGeo.m_listGeo != null) {
			return m_conditionGeo.conditionGeoOk(mloc);
		}
		
		return true;
	}
	
	/**
	 * The hour window is checked only when both bounds are set; a single bound counts as no
	 * condition.
	 */
	public boolean conditionHourOk() {
		if(m_conditionHour != null && m_conditionHour.dateBegin != null && m_conditionHour.dateEnd != null) {
			return m_conditionHour.conditionHourOk();
		}
		
		return true;
	}
	
	public Alert createAlert(int id, GeoPoint point) {
		return new Alert(this, id, point);
	}
	
	/**
	 * The order of the chain does not matter since the type codes are distinct; for example, type
	 * 0 or 9 returns -1, which is not a valid resource id.
	 */
	public int getPinDrawableResource() {
		return m_type == TYPE_SMS ? R.drawable.pin_sms : 
			m_type == TYPE_MAIL ? R.drawable.pin_mail : 
				m_type == TYPE_BUS ? R.drawable.pin_bus : 
					m_type == TYPE_METRO ? R.drawable.pin_metro : 
						m_type == TYPE_TRAMWAY ? R.drawable.pin_tram : 
							m_type == TYPE_BIKE ? R.drawable.pin_bike : 
								m_type == TYPE_PARKING ? R.drawable.pin_park : 
									m_type == TYPE_TRAFIC ? R.drawable.pin_trafic : -1;
	}
	
	/**
	 * Transparent variant of the stroke colour for the same type; an unknown type gives -1, which
	 * as an ARGB int is 0xFFFFFFFF, opaque white.
	 */
	public int getRadiusFillColor(Context context) {
		return m_type == TYPE_SMS ? context.getResources().getColor(R.color.BobbyColorPinkSMSTransparent) : 
			m_type == TYPE_MAIL ? context.getResources().getColor(R.color.BobbyColorPurpleEmailTransparent) : 
				m_type == TYPE_BUS ? context.getResources().getColor(R.color.BobbyColorOrangeBusTransparent) : 
					m_type == TYPE_TRAMWAY ? context.getResources().getColor(R.color.BobbyColorBlueTramwayTransparent) : 
						m_type == TYPE_METRO ? context.getResources().getColor(R.color.BobbyColorPurpleMetroTransparent) : 
						m_type == TYPE_BIKE ? context.getResources().getColor(R.color.BobbyColorGreenVeloTransparent) : 
							m_type == TYPE_PARKING ? context.getResources().getColor(R.color.BobbyColorBlueParkingTransparent) : 
								m_type == TYPE_TRAFIC ? context.getResources().getColor(R.color.BobbyColorGreyTraficTransparent) : -1;
	}
	
	/**
	 * Opaque outline colour per type, read from the app's colour resources through the given
	 * context.
	 */
	public int getRadiusStrokeColor(Context context) {
		return m_type == TYPE_SMS ? context.getResources().getColor(R.color.BobbyColorPinkSMS) : 
			m_type == TYPE_MAIL ? context.getResources().getColor(R.color.BobbyColorPurpleEmail) : 
				m_type == TYPE_BUS ? context.getResources().getColor(R.color.BobbyColorOrangeBus) : 
					m_type == TYPE_TRAMWAY ? context.getResources().getColor(R.color.BobbyColorBlueTramway) : 
						m_type == TYPE_METRO ? context.getResources().getColor(R.color.BobbyColorPurpleMetro) : 
							m_type == TYPE_BIKE ? context.getResources().getColor(R.color.BobbyColorGreenVelo) : 
								m_type == TYPE_PARKING ? context.getResources().getColor(R.color.BobbyColorBlueParking) : 
									m_type == TYPE_TRAFIC ? context.getResources().getColor(R.color.BobbyColorGreyTrafic) : -1;
	}
}
