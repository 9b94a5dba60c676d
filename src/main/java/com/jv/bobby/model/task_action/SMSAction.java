/*
 * Holds a phone number and a message for an alert that sends an SMS. The notification and the
 * speech both announce the send by filling TextTTSSMSSend with the phone number, and sendSms
 * passes the number and the message to SmsSender. JSON initialisation and analytics tracking do
 * nothing for this action.
 */
package com.jv.bobby.model.task_action;

import android.content.Intent;

import com.jv.bobby.R;
import com.jv.bobby.activity.SplashActivity;
import com.jv.bobby.configuration.Flags;
import com.jv.bobby.model.Alert;
import com.jv.bobby.model.GeoPoint;
import com.jv.bobby.model.Program;
import com.jv.bobby.utils.AppContextHolder;
import com.jv.bobby.utils.NotificationHelper;
import com.jv.bobby.utils.SmsSender;
import com.jv.bobby.utils.SpeechUtils;

public class SMSAction extends TaskAction {
	
	// ---------
	// CONSTANTS
	// ---------
	
	private static final long serialVersionUID = 1L;
	
	// -----------
	// MEMBERS VAR
	// -----------

	public String m_phone;
	public String m_message;
	
	/**
	 * Copied by the copy constructor and read by sendSms, which does not set it itself.
	 */
	public boolean m_messageSended = false;
	
	// -----------
	// CONSTRUCTOR
	// -----------

	public SMSAction() {
		super();
		m_phone = null;
		m_message = null;
	}
	
	/**
	 * Copies the two string references and the sent flag; a null source leaves all three at their
	 * defaults.
	 */
	public SMSAction(SMSAction a_smsAction) {
		super();
		if (a_smsAction != null) {
			m_phone = a_smsAction.m_phone;
			m_message = a_smsAction.m_message;
			m_messageSended = a_smsAction.m_messageSended;
		}
	}

	/**
	 * m_messageSended starts false here, as it does in the no-argument constructor.
	 */
	public SMSAction(String a_phone, String a_message) {
		super();
		m_phone = a_phone;
		m_message = a_message;
	}
	
	// -------------
	// OVERLOAD FUNC
	// -------------
	
	@Override
	public SMSAction copy() {
		return new SMSAction(this);
	}

	@Override
	public void gaTrackEventReceptionOrRefresh(GeoPoint a_geoPoint) {
		// No Google Analytics for SMS
	}
	
	@Override
	public String getGALabel() {
		return "SMS";
	}

	@Override
	public void initWithJsonObject(Object a_jsonObject) {
		
	}
	
	@Override
	public void launchNotification(Program a_program, Alert a_alert) {
		if (a_program.m_showNotification == true) {
			String toRead =	String.format(AppContextHolder.getInstance().getContext().getResources().getString(R.string.TextTTSSMSSend),
				m_phone
			);
			
			// The current time narrowed to int is the notification id and is also stored on the
			// alert.
			a_alert.m_idNotification = (int)System.currentTimeMillis();

			Intent notificationIntent = new Intent(AppContextHolder.getInstance().getContext(), SplashActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			notificationIntent.setAction("INTENT_ACTION_OPEN_NOTIFICATIONS_SMS");
			
			// Only a title and the announcement are given; the two nulls sit where the parking and
			// tram actions pass an expanded title and text.
			NotificationHelper.getInstance().showNotification(a_alert.m_idNotification, 
															a_program.m_name, 
															toRead, 
															R.drawable.picto_sms, 
															-1,
															AppContextHolder.getInstance().getContext().getResources().getColor(R.color.BobbyColorPinkSMS),
															null,
															null,
															System.currentTimeMillis(), 
															null,
															notificationIntent);
		}
	}
	
	@Override
	public void readWithTextToSpeech(Alert a_alert) {
		if (!a_alert.m_readed) {
			String toRead =	String.format(AppContextHolder.getInstance().getContext().getResources().getString(R.string.TextTTSSMSSend),
				m_phone
			);
			
			// Read text
			SpeechUtils.getInstance().speak(a_alert, toRead);
		}
	}
	
	// ----------
	// LY FUNC
	// ----------

	public void sendSms() {
		// Nothing is sent when the flag marks the message as already sent or when Flags.debug is
		// set.
		if (!m_messageSended && !Flags.debug) {
			SmsSender.getInstance().sendSms(m_phone, m_message, false);	
		}
	}
}
