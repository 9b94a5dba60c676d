/*
 * Describes an email sent for a program and reports it to the user through a notification and a
 * spoken sentence. Both are built from the same string, which contains the recipient address
 * m_email. It parses no JSON and records no analytics event, so its values come from its
 * constructors or direct field writes.
 */
package com.jv.bobby.model.task_action;

import android.content.Intent;

import com.jv.bobby.R;
import com.jv.bobby.activity.SplashActivity;
import com.jv.bobby.model.Alert;
import com.jv.bobby.model.GeoPoint;
import com.jv.bobby.model.Program;
import com.jv.bobby.utils.AppContextHolder;
import com.jv.bobby.utils.NotificationHelper;
import com.jv.bobby.utils.SpeechUtils;

public class MailAction extends TaskAction {
	private static final long serialVersionUID = 1L;

	/**
	 * The four-argument constructor leaves this false; the copy constructor is the one constructor
	 * that carries a true value over.
	 */
	public boolean m_emailSended = false;
	public String m_emailFrom;
	public String m_email;
	public String m_object;
	public String m_message;
	
	public MailAction() {
		m_emailFrom = null;
		m_email = null;
		m_object = null;
		m_message = null;
	}
	
	/**
	 * A null source leaves the strings null and m_emailSended false.
	 */
	public MailAction(MailAction mailAction) {
		if (mailAction != null) {
			m_emailFrom = mailAction.m_emailFrom;
			m_email = mailAction.m_email;
			m_object = mailAction.m_object;
			m_message = mailAction.m_message;
			m_emailSended = mailAction.m_emailSended;
		}
	}
	
	public MailAction(String emailFrom, String email, String object, String message) {
		m_emailFrom = emailFrom;
		m_email = email;
		m_object = object;
		m_message = message;
	}
	
	@Override
	public MailAction copy() {
		return new MailAction(this);
	}
	
	@Override
	public void gaTrackEventReceptionOrRefresh(GeoPoint gp) {
	}

	@Override
	public String getGALabel() {
		return "Mail";
	}
	
	@Override
	public void initWithJsonObject(Object jsonObject) {
	}
	
	@Override
	public void launchNotification(Program program, Alert alert) {
		if (program.m_showNotification) {
			// The sentence goes in the content position. The last two text arguments are null; the
			// transit actions fill those with the program name and a body.
			String str = String.format(AppContextHolder.getInstance().getContext().getResources().getString(R.string.TextTTSEmailSend), m_email);

			alert.m_idNotification = (int)System.currentTimeMillis();
			Intent msgIntent = new Intent(AppContextHolder.getInstance().getContext(), SplashActivity.class);
			msgIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			msgIntent.setAction("INTENT_ACTION_OPEN_NOTIFICATIONS_MAIL");
			NotificationHelper.getInstance().showNotification(alert.m_idNotification, program.m_name, str, R.drawable.picto_email, -1, 
										 AppContextHolder.getInstance().getContext().getResources().getColor(R.color.BobbyColorPurpleEmail), 
										 null, null, System.currentTimeMillis(), null, msgIntent);
		}
	}

	@Override
	public void readWithTextToSpeech(Alert alert) {
		if (alert.m_readed == false) {
			// Speaks the same sentence as the notification, unless the alert is already marked as
			// read.
			String textToRead = String.format(AppContextHolder.getInstance().getContext().getResources().getString(R.string.TextTTSEmailSend), m_email);
			SpeechUtils.getInstance().speak(alert, textToRead);
		}
	}
	

}
