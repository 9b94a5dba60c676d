/*
 * A serializable list of Alert objects. It checks whether a program fired recently and builds map
 * overlays for every alert: pins and radius circles for each point of the program's geographic
 * condition, plus the alert's own position marker. Null alerts and alerts without a program are
 * skipped in both methods.
 */
package com.jv.bobby.model;

import android.content.Context;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

public class Alerts extends ArrayList<Alert> implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * A match needs both the same program name and the same program id. Because Alert.success and
	 * failure restamp m_date, the hour counts from the last answer. Example: last stamp 09:30, now
	 * 10:10, so 10:30 > 10:10 and it returns true; at 10:31 it returns false.
	 */
	public boolean alertAllreadyTrigger(Program a_program)
	{
		for (int i = 0; i < this.size(); i++)
		{
			Alert alert = get(i);
			if (alert != null)
			{
				if (alert.m_program != null)
				{
					if (a_program.m_name.equals(alert.m_program.m_name))
					{
						if (a_program.m_id == alert.m_program.m_id)
						{
							// Si l'alert a était trigger il y a moins d'1h alors ignore
							Calendar calendarCompare = Calendar.getInstance();
							long deltaTimeInMs = alert.m_date.getTime() + (60 * 60 * 1000);
							long todayTimeInMs = calendarCompare.getTime().getTime();
							if (deltaTimeInMs > todayTimeInMs)
							{
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * For each point of an alert's program geo list, adds one pin with the program's drawable and
	 * one circle with the point's radius and the program's colours, then adds the alert's own
	 * marker. An alert whose list is null adds nothing, not even its own marker.
	 */
	public ArrayList<GeoPointOverlay> getGeopointOverlays(Context a_context)
	{
		ArrayList<GeoPointOverlay> listFinal = new ArrayList<GeoPointOverlay>();
		for (int i = 0; i < this.size(); i++)
		{
			Alert alert = get(i);
			if (alert != null)
			{
				if (alert.m_program != null)
				{
					if (alert.m_program.m_conditionGeo.m_listGeo != null)
					{
						ArrayListGeoPoint listGeo = alert.m_program.m_conditionGeo.m_listGeo;
						for (int j = 0; j < listGeo.size(); j++)
						{
							GeoPoint geopoint = listGeo.get(j);
							if (geopoint != null)
							{
								GeoPointOverlay geopointOverlay = new GeoPointOverlay();
								geopointOverlay.setPoint(geopoint);

								MarkerOptions markerOpts = new MarkerOptions();
								markerOpts.icon(BitmapDescriptorFactory.fromResource(alert.m_program.getPinDrawableResource()));
								// Anchor 0.5, 1.0 puts the bottom centre of the pin image on the
								// coordinate.
								markerOpts.anchor(0.5f, 1.0f);
								markerOpts.position(new LatLng(geopoint.getLat(), geopoint.getLng()));

								geopointOverlay.setMarkerOptions(markerOpts);

								// Configure the circle paint parameters and
								// set it as the overlay's circle
								CircleOptions circleOpts = new CircleOptions();
								circleOpts.center(geopoint.createLatLng());
								circleOpts.radius(geopoint.getRadiusInMetter());
								circleOpts.strokeColor(alert.m_program.getRadiusStrokeColor(a_context));
								circleOpts.fillColor(alert.m_program.getRadiusFillColor(a_context));

								geopointOverlay.setCircleOptions(circleOpts);

								listFinal.add(geopointOverlay);
							}
						}

						GeoPointOverlay overlay = alert.getGeoPointOverlay();
						if (overlay != null)
						{
							listFinal.add(overlay);
						}
					}
				}
			}
		}
		return listFinal;
	}

}
