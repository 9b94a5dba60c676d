/*
 * Seeds a_context.programs with eight sample programs: mail, parking, bus, tram, metro, bike,
 * traffic and SMS. All share one coordinate, a 0.1 km radius, the same hour window, all seven day
 * flags set and FREQUENCY_ALL_PASSAGE. Each program takes its id from CounterUtils.getCounter, is
 * appended to the list, and that id is then passed to CounterUtils.setCounter. At firing time
 * Alert.execute uses the program type to pick a fetch, an SMS, a mail post or a traffic notice.
 */
package com.jv.bobby.setup;

import com.jv.bobby.R;
import com.jv.bobby.configuration.Bobby;
import com.jv.bobby.model.GeoPoint;
import com.jv.bobby.model.Program;
import com.jv.bobby.model.condition.ConditionDay;
import com.jv.bobby.model.condition.ConditionGeo;
import com.jv.bobby.model.condition.ConditionHour;
import com.jv.bobby.model.task_action.BikeAction;
import com.jv.bobby.model.task_action.BusAction;
import com.jv.bobby.model.task_action.MailAction;
import com.jv.bobby.model.task_action.MetroAction;
import com.jv.bobby.model.task_action.ParkingAction;
import com.jv.bobby.model.task_action.SMSAction;
import com.jv.bobby.model.task_action.TraficAction;
import com.jv.bobby.model.task_action.TramAction;
import com.jv.bobby.utils.AppUtils;
import com.jv.bobby.utils.CounterUtils;

import java.util.Calendar;

public class DefaultPrograms
{
	/**
	 * The three calls append in this order: mail, parking, bus, tram, metro, then bike, then
	 * traffic and SMS.
	 */
	public static void addDefaultPrograms(Bobby a_context)
	{
		DefaultPrograms.addTransportPrograms(a_context);
		DefaultPrograms.addBikeProgram(a_context);
		DefaultPrograms.addTrafficAndSmsPrograms(a_context);
	}

	public static void addTransportPrograms(Bobby a_context)
	{
		// ----- EMAIL
		ConditionGeo conditionGeo = new ConditionGeo();
		// The index in the point name is a fixed literal, 1 to 8 across this class, and does not
		// come from the program's m_id.
		GeoPoint geopoint = new GeoPoint("program_" + 1 + "_geopoint_" + 1, 44.881948, -0.685552);
		// 0.1 km gives a 100 m circle around the point.
		geopoint.setRadiusInKm(0.1f);
		conditionGeo.m_listGeo.add(geopoint);

		// These two calendars bound the ConditionHour window, with the same values for every
		// default program.
		Calendar calendarFrom = AppUtils.getCalendarAt(0, 0);
		Calendar calendarTo = AppUtils.getCalendarAt(23, 0);
		ConditionHour conditionHour = new ConditionHour(calendarFrom, calendarTo);
		// All seven flags are true here, as in every other program in this class.
		ConditionDay conditionDay = new ConditionDay(true, true, true, true, true, true, true);
		// When it fires, Alert.execute sends this action's fields through
		// BobbyApi.postUserNotification.
		Program programEmail = new Program(a_context.getResources().getString(R.string.TextTitleEmail), Program.TYPE_MAIL, new MailAction("sender@mail.example", "recipient@mail.example", "D\u00e9part", "En retard.."), Program.FREQUENCY_ALL_PASSAGE, conditionHour, conditionGeo, conditionDay, true, Calendar.getInstance().getTime());
		
		// The id is read from the counter before the program is added, and the same value is then
		// handed back to CounterUtils.setCounter; every block below repeats these three steps.
		programEmail.m_id = CounterUtils.getCounter();
		a_context.programs.add(programEmail);
		CounterUtils.setCounter(programEmail.m_id);
		
		// ----- PARKING -----
		conditionGeo = new ConditionGeo();
		geopoint = new GeoPoint("program_" + 2 + "_geopoint_" + 1, 44.881948, -0.685552);
		geopoint.setRadiusInKm(0.1f);
		conditionGeo.m_listGeo.add(geopoint);

		calendarFrom = AppUtils.getCalendarAt(0, 0);
		calendarTo = AppUtils.getCalendarAt(23, 0);
		conditionHour = new ConditionHour(calendarFrom, calendarTo);
		conditionDay = new ConditionDay(true, true, true, true, true, true, true);
		// ParkingAction starts empty; Alert.success fills it from the fetchParkings answer with
		// initWithJsonObject.
		Program programParking = new Program(a_context.getResources().getString(R.string.TextTitleParking), Program.TYPE_PARKING, new ParkingAction(), Program.FREQUENCY_ALL_PASSAGE, conditionHour, conditionGeo, conditionDay, true, Calendar.getInstance().getTime());
		
		programParking.m_id = CounterUtils.getCounter();
		a_context.programs.add(programParking);
		CounterUtils.setCounter(programParking.m_id);

		// ----- BUS -----
		conditionGeo = new ConditionGeo();
		geopoint = new GeoPoint("program_" + 3 + "_geopoint_" + 1, 44.881948, -0.685552);
		geopoint.setRadiusInKm(0.1f);
		conditionGeo.m_listGeo.add(geopoint);

		calendarFrom = AppUtils.getCalendarAt(0, 0);
		calendarTo = AppUtils.getCalendarAt(23, 0);
		conditionHour = new ConditionHour(calendarFrom, calendarTo);
		conditionDay = new ConditionDay(true, true, true, true, true, true, true);
		// Bus, tram and metro use the same pattern; only the type, the title and the action class
		// differ, and each type selects its own BobbyApi fetch in Alert.execute.
		Program programBus = new Program(a_context.getResources().getString(R.string.TextTitleBus), Program.TYPE_BUS, new BusAction(), Program.FREQUENCY_ALL_PASSAGE, conditionHour, conditionGeo, conditionDay, true, Calendar.getInstance().getTime());
		
		programBus.m_id = CounterUtils.getCounter();
		a_context.programs.add(programBus);
		CounterUtils.setCounter(programBus.m_id);
		
		// ----- TRAM -----
		conditionGeo = new ConditionGeo();
		geopoint = new GeoPoint("program_" + 4 + "_geopoint_" + 1, 44.881948, -0.685552);
		geopoint.setRadiusInKm(0.1f);
		conditionGeo.m_listGeo.add(geopoint);

		calendarFrom = AppUtils.getCalendarAt(0, 0);
		calendarTo = AppUtils.getCalendarAt(23, 0);
		conditionHour = new ConditionHour(calendarFrom, calendarTo);
		conditionDay = new ConditionDay(true, true, true, true, true, true, true);
		Program programTram = new Program(a_context.getResources().getString(R.string.TextTitleTramway), Program.TYPE_TRAMWAY, new TramAction(), Program.FREQUENCY_ALL_PASSAGE, conditionHour, conditionGeo, conditionDay, true, Calendar.getInstance().getTime());
		
		programTram.m_id = CounterUtils.getCounter();
		a_context.programs.add(programTram);
		CounterUtils.setCounter(programTram.m_id);
		
		// ----- Metro -----
		conditionGeo = new ConditionGeo();
		geopoint = new GeoPoint("program_" + 5 + "_geopoint_" + 1, 44.881948, -0.685552);
		geopoint.setRadiusInKm(0.1f);
		conditionGeo.m_listGeo.add(geopoint);

		calendarFrom = AppUtils.getCalendarAt(0, 0);
		calendarTo = AppUtils.getCalendarAt(23, 0);
		conditionHour = new ConditionHour(calendarFrom, calendarTo);
		conditionDay = new ConditionDay(true, true, true, true, true, true, true);
		Program programMetro = new Program(a_context.getResources().getString(R.string.TextTitleMetro), Program.TYPE_METRO, new MetroAction(), Program.FREQUENCY_ALL_PASSAGE, conditionHour, conditionGeo, conditionDay, true, Calendar.getInstance().getTime());
		
		programMetro.m_id = CounterUtils.getCounter();
		a_context.programs.add(programMetro);
		CounterUtils.setCounter(programMetro.m_id);
	}

	public static void addBikeProgram(Bobby a_context)
	{
		// ----- BIKE -----
		ConditionGeo conditionGeo = new ConditionGeo();
		GeoPoint geopoint = new GeoPoint("program_" + 6 + "_geopoint_" + 1, 44.881948, -0.685552);
		geopoint.setRadiusInKm(0.1f);
		conditionGeo.m_listGeo.add(geopoint);

		Calendar calendarFrom = AppUtils.getCalendarAt(0, 0);
		Calendar calendarTo = AppUtils.getCalendarAt(23, 0);
		ConditionHour conditionHour = new ConditionHour(calendarFrom, calendarTo);
		ConditionDay conditionDay = new ConditionDay(true, true, true, true, true, true, true);
		// TYPE_BIKE makes Alert.execute call fetchBikes around this point.
		Program programBike = new Program(a_context.getResources().getString(R.string.TextTitleVelo), Program.TYPE_BIKE, new BikeAction(), Program.FREQUENCY_ALL_PASSAGE, conditionHour, conditionGeo, conditionDay, true, Calendar.getInstance().getTime());
		
		programBike.m_id = CounterUtils.getCounter();
		a_context.programs.add(programBike);
		CounterUtils.setCounter(programBike.m_id);
		
	}

	public static void addTrafficAndSmsPrograms(Bobby a_context)
	{
		// ----- TRAFFIC -----
		ConditionGeo conditionGeo = new ConditionGeo();
		GeoPoint geopoint = new GeoPoint("program_" + 7 + "_geopoint_" + 1, 44.881948, -0.685552);
		geopoint.setRadiusInKm(0.1f);
		conditionGeo.m_listGeo.add(geopoint);

		Calendar calendarFrom = AppUtils.getCalendarAt(0, 0);
		Calendar calendarTo = AppUtils.getCalendarAt(23, 0);
		ConditionHour conditionHour = new ConditionHour(calendarFrom, calendarTo);
		ConditionDay conditionDay = new ConditionDay(true, true, true, true, true, true, true);
		// Alert.buildTrafic uses this centre and zoom level 14 to capture the map snapshot when
		// the action has no cached image yet.
		TraficAction action = new TraficAction();
		action.m_geoPointCenter = new GeoPoint("", 44.881948, -0.685552);
		action.m_zoomLevel = 14;
		// TYPE_TRAFIC makes no network call in Alert.execute; it only reads the action aloud and
		// notifies.
		Program programTraffic = new Program(a_context.getResources().getString(R.string.TextTitleTrafic), Program.TYPE_TRAFIC, action, Program.FREQUENCY_ALL_PASSAGE, conditionHour, conditionGeo, conditionDay, true, Calendar.getInstance().getTime());
		
		programTraffic.m_id = CounterUtils.getCounter();
		a_context.programs.add(programTraffic);
		CounterUtils.setCounter(programTraffic.m_id);
		
		// ----- SMS -----
		conditionGeo = new ConditionGeo();
		geopoint = new GeoPoint("program_" + 8 + "_geopoint_" + 1, 44.881948, -0.685552);
		geopoint.setRadiusInKm(0.1f);
		conditionGeo.m_listGeo.add(geopoint);

		calendarFrom = AppUtils.getCalendarAt(0, 0);
		calendarTo = AppUtils.getCalendarAt(23, 0);
		conditionHour = new ConditionHour(calendarFrom, calendarTo);
		conditionDay = new ConditionDay(true, true, true, true, true, true, true);
		// When it fires, Alert.execute calls sendSms on this action before any speech or
		// notification.
		SMSAction smsAction = new SMSAction("0600000000", "Je pars au boulot !");
		Program programSms = new Program(a_context.getResources().getString(R.string.TextTitleSms), Program.TYPE_SMS, smsAction, Program.FREQUENCY_ALL_PASSAGE, conditionHour, conditionGeo, conditionDay, true, Calendar.getInstance().getTime());
		
		// Last program in the seeding order; its id goes through the same counter steps as the
		// others.
		programSms.m_id = CounterUtils.getCounter();
		a_context.programs.add(programSms);
		CounterUtils.setCounter(programSms.m_id);
	}
}
