/*
 * Describes a traffic alert with a map centre, a zoom level and a traffic image, but the
 * notification and the speech use only the fixed TextNearbyTraffic string. The image is kept as
 * bytes for serialization, while the Bitmap is transient and is null after deserialization. JSON
 * initialisation and analytics tracking are empty.
 */
package com.jv.bobby.model.task_action;

import android.content.Intent;
import android.graphics.Bitmap;

import com.jv.bobby.R;
import com.jv.bobby.activity.SplashActivity;
import com.jv.bobby.model.Alert;
import com.jv.bobby.model.GeoPoint;
import com.jv.bobby.model.Program;
import com.jv.bobby.utils.AppContextHolder;
import com.jv.bobby.utils.NotificationHelper;
import com.jv.bobby.utils.SpeechUtils;

public class TraficAction extends TaskAction {
	
	// ---------
	// CONSTANTS
	// ---------
	
	private static final long serialVersionUID = 1L;

	
	// -----------
	// MEMBERS VAR
	// -----------

	public GeoPoint m_geoPointCenter;
	public float m_zoomLevel;
	
	public byte[] m_imageTrafic;
	public transient Bitmap m_bitmapTrafic;
	
	// -----------
	// CONSTRUCTOR
	// -----------

	public TraficAction() {
		super();
	}
	
	/**
	 * Shallow copy: the copy shares the same GeoPoint, byte array and Bitmap objects as the
	 * source, so changing one of them in place affects both actions.
	 */
	public TraficAction(TraficAction a_traficAction) {
		super();
		if (a_traficAction != null) {
			m_geoPointCenter = a_traficAction.m_geoPointCenter;
			m_zoomLevel = a_traficAction.m_zoomLevel;
			m_imageTrafic = a_traficAction.m_imageTrafic;
			m_bitmapTrafic = a_traficAction.m_bitmapTrafic;
		}
	}

	// -------------
	// OVERLOAD FUNC
	// -------------
	
	@Override
	public TraficAction copy() {
		return new TraficAction(this);
	}
	
	@Override
	public void gaTrackEventReceptionOrRefresh(GeoPoint a_geoPoint) {
	}
	
	@Override
	public String getGALabel() {
		return "Traffic";
	}
	
	@Override
	public void initWithJsonObject(Object a_jsonObject) {
		
	}

	@Override
	public void launchNotification(Program a_program, Alert a_alert) {
		if (a_program.m_showNotification == true) {
			String toRead =	AppContextHolder.getInstance().getContext().getResources().getString(R.string.TextNearbyTraffic);
	
			// The current time narrowed to int serves as the notification id and is stored on the
			// alert.
			a_alert.m_idNotification = (int)System.currentTimeMillis();

			Intent notificationIntent = new Intent(AppContextHolder.getInstance().getContext(), SplashActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			notificationIntent.setAction("INTENT_ACTION_OPEN_NOTIFICATIONS_TRAFFIC");
			
			NotificationHelper.getInstance().showNotification(	a_alert.m_idNotification,
																a_program.m_name,
																toRead, 
																R.drawable.picto_trafic,
																-1, 
																AppContextHolder.getInstance().getContext().getResources().getColor(R.color.BobbyColorGreyTrafic),
																null,
																null,
																System.currentTimeMillis(),
																null,
																notificationIntent);
		}
	}
	
	@Override
	public void readWithTextToSpeech(Alert a_alert) {
		// The traffic sentence is spoken only when the alert is not yet marked read.
		if (a_alert.m_readed == false) {
			String toRead =	AppContextHolder.getInstance().getContext().getResources().getString(R.string.TextNearbyTraffic);
			
			SpeechUtils.getInstance().speak(a_alert, toRead);
		}
	}
}
