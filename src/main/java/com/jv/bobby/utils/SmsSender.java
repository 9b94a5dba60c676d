package com.jv.bobby.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

public class SmsSender {

	private static SmsSender instance;
	public Context context;

	public static SmsSender getInstance() {

		if (instance == null) {
			instance = new SmsSender();
		}

		return instance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * setContext must run first. message must not be null.
	 */
	public void sendSms(String phoneNumber, String message, boolean async) {
		// Get the default instance of the SmsManager
		SmsManager smsManager = SmsManager.getDefault();
		// Create Pending Intents to check delivery status
		PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
				new Intent("SMS_SENT"), 0);
		PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0,
				new Intent("SMS_DELIVERED"), 0);

		try {
			// Texts that do not fit one SMS go multipart, split by divideMessage, with no sent or
			// delivered reports. Shorter texts broadcast SMS_SENT and SMS_DELIVERED.
			if (SmsMessage.calculateLength(message, false)[0] > 1) {
				smsManager.sendMultipartTextMessage(phoneNumber, null,
						smsManager.divideMessage(message), null, null);
			}
			else {
				smsManager.sendTextMessage(phoneNumber, null, message, sentPI,
						deliveredPI);
			}
		}
		catch (Exception e) {
			// Send failures are logged and tracked, never rethrown.
			e.printStackTrace();
			Analytics.getInstance().trackEvent("Debug", "Send SMS",
					e.getLocalizedMessage());
		}
	}
}
