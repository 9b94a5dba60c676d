/*
 * An Alert is one firing of a Program at a given GeoPoint. It holds its own Program instance, a
 * timestamp and a display status. execute branches on the program type: transport types ask
 * BobbyApi for data near m_positionOccurs with this object as the callback, while SMS, mail and
 * traffic act at once by sending, reading aloud and notifying. The success and failure callbacks
 * restamp m_date, have the Bobby request context schedule a refresh, and forward to m_listener,
 * which only the build methods set. execute and success share m_notificationCreated, so each alert
 * launches at most one notification through them.
 */
package com.jv.bobby.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jv.bobby.R;
import com.jv.bobby.configuration.Bobby;
import com.jv.bobby.fragment.MyAlertsFragment;
import com.jv.bobby.model.task_action.MailAction;
import com.jv.bobby.model.task_action.SMSAction;
import com.jv.bobby.model.task_action.TraficAction;
import com.jv.bobby.network.BobbyApi;
import com.jv.bobby.network.ServiceCallback;
import com.jv.bobby.network.ServiceError;
import com.jv.bobby.network.ServiceRequest;
import com.jv.bobby.preferences.BobbyPreferences;
import com.jv.bobby.utils.Analytics;
import com.jv.bobby.utils.BobbyLog;
import com.jv.bobby.utils.NotificationHelper;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class Alert implements ServiceCallback, Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Alerts start at STATUS_CREATE_NOT_VISIBLE; isElapsed treats STATUS_HIDE and STATUS_REMOVE as
	 * finished and sets STATUS_HIDE itself once the time window passes.
	 */
	public static final int STATUS_CREATE_NOT_VISIBLE = 1;
	public static final int STATUS_CREATE_VISIBLE = 2;
	public static final int STATUS_HIDE = 3;
	public static final int STATUS_REMOVE = 4;
	/**
	 * 15 * 60 * 1000 = 900000 ms, the span after m_date during which isElapsed still returns
	 * false.
	 */
	private static final long ELAPSED_TIME = 15 * 60 * 1000; // 15Mn
	public int m_id;
	public Program m_program;
	public Date m_date;
	public boolean m_readed;
	public int m_status;
	public GeoPoint m_positionOccurs;
	/**
	 * Checked and then set after each launchNotification call in execute and success, so a later
	 * answer or re-execution does not post a second notification.
	 */
	public boolean m_notificationCreated;
	/**
	 * removeNotification passes this to NotificationHelper.cancelNotification unless it is 0.
	 */
	public int m_idNotification;

	/**
	 * Transient, so a deserialized Alert has no listener and success or failure forward nothing
	 * until a build method sets one again.
	 */
	private transient ServiceCallback m_listener;




	/**
	 * Leaves m_date null, so isElapsed can only be called on such an alert once m_date is set or
	 * the status is HIDE or REMOVE.
	 */
	public Alert()
	{
		m_readed = false;
		m_notificationCreated = false;
		m_idNotification = 0;
		m_id = -1;
		m_program = null;
		m_date = null;
		m_status = STATUS_CREATE_NOT_VISIBLE;
		m_positionOccurs = null;
	}

	/**
	 * Builds a new Program from a_program rather than keeping the caller's reference, and stamps
	 * the creation time used by isElapsed and Alerts.alertAllreadyTrigger.
	 */
	public Alert(Program a_program, int a_id, GeoPoint a_positionOccurs)
	{
		m_id = a_id;
		m_program = new Program(a_program);
		m_date = Calendar.getInstance().getTime();
		m_readed = false;
		m_status = STATUS_CREATE_NOT_VISIBLE;
		m_positionOccurs = a_positionOccurs;
	}

	/**
	 * Each build method stores the listener and then starts the fetch; the answer returns to
	 * success or failure on this object, which forward to that listener. m_positionOccurs must be
	 * set.
	 */
	public void buildBike(ServiceCallback a_listener)
	{
		m_listener = a_listener;
		BobbyApi.getInstance().fetchBikes(m_positionOccurs.getLat(), m_positionOccurs.getLng(), m_positionOccurs.getRadiusInMetter(), this);
	}

	public void buildBus(ServiceCallback a_listener)
	{
		m_listener = a_listener;
		BobbyApi.getInstance().fetchBuses(m_positionOccurs.getLat(), m_positionOccurs.getLng(), m_positionOccurs.getRadiusInMetter(), this);
	}

	public void buildMetro(ServiceCallback a_listener)
	{
		m_listener = a_listener;
		BobbyApi.getInstance().fetchMetros(m_positionOccurs.getLat(), m_positionOccurs.getLng(), m_positionOccurs.getRadiusInMetter(), this);
	}

	public void buildParking(ServiceCallback a_listener)
	{
		m_listener = a_listener;
		BobbyApi.getInstance().fetchParkings(m_positionOccurs.getLat(), m_positionOccurs.getLng(), m_positionOccurs.getRadiusInMetter(), this);
	}

	/**
	 * Uses cached PNG bytes when the action has them; otherwise it takes a map snapshot at the
	 * action's centre and zoom and stores the PNG bytes, so the next call decodes them instead.
	 * The listener is called directly with a null request, so no refresh is scheduled here.
	 */
	public void buildTrafic(MyAlertsFragment a_fragment, ServiceCallback a_listener)
	{
		m_listener = a_listener;
		TraficAction action = (TraficAction) m_program.m_action;
		if (action.m_imageTrafic != null)
		{
			try
			{
				action.m_bitmapTrafic = BitmapFactory.decodeByteArray(action.m_imageTrafic, 0, action.m_imageTrafic.length);
				m_listener.success(null);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				m_listener.failure(null, null);
			}
		}
		else
		{
			a_fragment.captureSnapshot(action.m_geoPointCenter, action.m_zoomLevel, new GoogleMap.SnapshotReadyCallback()
			{
				@Override
				public void onSnapshotReady(Bitmap snapshot)
				{
					if (snapshot != null)
					{
						try
						{
							// The action is read again from m_program because the snapshot arrives
							// later through the callback.
							TraficAction action = (TraficAction) m_program.m_action;
							action.m_bitmapTrafic = snapshot;
							ByteArrayOutputStream stream = new ByteArrayOutputStream();
							// PNG is lossless, so the quality value 100 has no effect on the
							// bytes.
							action.m_bitmapTrafic.compress(Bitmap.CompressFormat.PNG, 100, stream);
							action.m_imageTrafic = stream.toByteArray();
							m_listener.success(null);
						}
						catch (Exception e)
						{
							e.printStackTrace();
							m_listener.failure(null, null);
						}
					}
					else
						m_listener.failure(null, null);
				}
			});
		}

	}

	public void buildTrams(ServiceCallback a_listener)
	{
		m_listener = a_listener;
		BobbyApi.getInstance().fetchTrams(m_positionOccurs.getLat(), m_positionOccurs.getLng(), m_positionOccurs.getRadiusInMetter(), this);
	}

	/**
	 * Does nothing when the program or its action is missing. Transport types only start a fetch;
	 * speech and notification for them happen later in success, once the answer has been parsed.
	 */
	public void execute()
	{
		if (m_program != null && m_program.m_action != null)
		{
			if (m_program.m_type == Program.TYPE_BIKE)
			{
				BobbyApi.getInstance().fetchBikes(m_positionOccurs.getLat(), m_positionOccurs.getLng(), m_positionOccurs.getRadiusInMetter(), this);
			}
			else if (m_program.m_type == Program.TYPE_TRAMWAY)
			{
				BobbyApi.getInstance().fetchTrams(m_positionOccurs.getLat(), m_positionOccurs.getLng(), m_positionOccurs.getRadiusInMetter(), this);
			}
			else if (m_program.m_type == Program.TYPE_PARKING)
			{
				BobbyApi.getInstance().fetchParkings(m_positionOccurs.getLat(), m_positionOccurs.getLng(), m_positionOccurs.getRadiusInMetter(), this);
			}
			else if (m_program.m_type == Program.TYPE_BUS)
			{
				BobbyApi.getInstance().fetchBuses(m_positionOccurs.getLat(), m_positionOccurs.getLng(), m_positionOccurs.getRadiusInMetter(), this);
			}
			else if (m_program.m_type == Program.TYPE_METRO)
			{
				BobbyApi.getInstance().fetchMetros(m_positionOccurs.getLat(), m_positionOccurs.getLng(), m_positionOccurs.getRadiusInMetter(), this);
			}
			else if (m_program.m_type == Program.TYPE_SMS)
			{
				// The SMS is sent before speech and notification, so it goes out even when both
				// preferences are off.
				Analytics.getInstance().trackEvent("Alert", "Reception", "SMS", m_positionOccurs, m_positionOccurs.getRadiusInMetter());
				SMSAction actionSMS = (SMSAction) m_program.m_action;
				actionSMS.sendSms();

				if (BobbyPreferences.getInstance().isVocalSynthesisEnabled() == true)
					actionSMS.readWithTextToSpeech(this);

				if (BobbyPreferences.getInstance().isNotificationsEnabled() == true)
					if (m_notificationCreated == false)
					{
						actionSMS.launchNotification(m_program, this);
						m_notificationCreated = true;
					}
			}
			else if (m_program.m_type == Program.TYPE_MAIL)
			{
				Analytics.getInstance().trackEvent("Alert", "Reception", "Mail", m_positionOccurs, m_positionOccurs.getRadiusInMetter());
				MailAction actionMail = (MailAction) m_program.m_action;
				// The API answer to this post comes back to success, which parses it into the
				// action.
				BobbyApi.getInstance().postUserNotification(actionMail.m_emailFrom, actionMail.m_email, actionMail.m_object, actionMail.m_message, this);

				if (BobbyPreferences.getInstance().isVocalSynthesisEnabled() == true)
					actionMail.readWithTextToSpeech(this);

				if (BobbyPreferences.getInstance().isNotificationsEnabled() == true)
					if (m_notificationCreated == false)
					{
						actionMail.launchNotification(m_program, this);
						m_notificationCreated = true;
					}
			}
			else if (m_program.m_type == Program.TYPE_TRAFIC)
			{
				// Traffic needs no network call here, so it speaks and notifies straight away.
				TraficAction actionTrafic = (TraficAction) m_program.m_action;

				if (BobbyPreferences.getInstance().isVocalSynthesisEnabled() == true)
					actionTrafic.readWithTextToSpeech(this);

				if (BobbyPreferences.getInstance().isNotificationsEnabled() == true)
					if (m_notificationCreated == false)
					{
						actionTrafic.launchNotification(m_program, this);
						m_notificationCreated = true;
					}
			}
		}
	}

	/**
	 * Restamping m_date on failure too means the 15-minute window and the one-hour repeat check in
	 * Alerts count from the latest answer. The request context must be the Bobby application
	 * object.
	 */
	@Override
	public void failure(ServiceRequest a_request, ServiceError a_error)
	{
		m_date = Calendar.getInstance().getTime();
		Bobby bobby = (Bobby) a_request.context;
		bobby.scheduleDelayedRefresh();

		if (m_listener != null)
			m_listener.failure(a_request, a_error);
	}

	/**
	 * Marks the alert's own position with the launcher icon, centred on the point by anchor 0.5,
	 * 0.5, unlike the program pins in Alerts, which are anchored at their bottom tip.
	 */
	public GeoPointOverlay getGeoPointOverlay()
	{
		GeoPoint geopoint = this.getGeopoint();

		GeoPointOverlay dummyGeoPointOverlay = new GeoPointOverlay();
		dummyGeoPointOverlay.setPoint(geopoint);

		MarkerOptions markerOpts = new MarkerOptions();
		markerOpts.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_launcher));
		markerOpts.anchor(0.5f, 0.5f);
		markerOpts.position(new LatLng(geopoint.getLat(), geopoint.getLng()));

		dummyGeoPointOverlay.setMarkerOptions(markerOpts);

		return dummyGeoPointOverlay;

	}

	public GeoPoint getGeopoint()
	{
		return m_positionOccurs;
	}

	/**
	 * Has a side effect: once the window has passed, it hides the alert for good. Example: with
	 * m_date at 10:00, a call at 10:16 finds 10:15 < 10:16, sets STATUS_HIDE and returns true;
	 * because the comparison is strict, a call at exactly 10:15 returns false.
	 */
	public boolean isElapsed()
	{
		if (m_status == STATUS_HIDE || m_status == STATUS_REMOVE)
			return true;

		long now = System.currentTimeMillis();
		long alertTime = m_date.getTime();
		if (alertTime + ELAPSED_TIME < now)
		{
			m_status = STATUS_HIDE;
			return true;
		}
		else
			return false;
	}

	public void removeNotification()
	{
		BobbyLog.debug("removeNotification() : " + m_idNotification);
		
		// An id of 0 means no notification was posted; a posted id may be negative.
		if(  m_idNotification != 0 )
			NotificationHelper.getInstance().cancelNotification(m_idNotification);
	}

	/**
	 * The answer is parsed into the action before speech and notification so both use the fresh
	 * data; the listener is told last, after the alert is fully updated.
	 */
	@Override
	public void success(ServiceRequest a_request)
	{
		m_date = Calendar.getInstance().getTime();
		Bobby bobby = (Bobby) a_request.context;
		bobby.scheduleDelayedRefresh();

		m_program.m_action.gaTrackEventReceptionOrRefresh(m_positionOccurs);
		m_program.m_action.initWithJsonObject(a_request.result);

		// A mail alert was already read out by execute; the answer to its post adds nothing.
		if (m_program.m_type != Program.TYPE_MAIL && BobbyPreferences.getInstance().isVocalSynthesisEnabled() == true)
			m_program.m_action.readWithTextToSpeech(this);

		if (BobbyPreferences.getInstance().isNotificationsEnabled() == true)
			if (m_notificationCreated == false)
			{
				m_program.m_action.launchNotification(m_program, this);
				m_notificationCreated = true;
			}

		if (m_listener != null)
			m_listener.success(a_request);
	}

}
