/*
 * A serializable list of GeoPoints that can copy itself point by point and turn its points into
 * Geofence objects or into map overlays with a marker and a circle.
 */
package com.jv.bobby.model;

import com.google.android.gms.location.Geofence;

import java.io.Serializable;
import java.util.ArrayList;

public class ArrayListGeoPoint extends ArrayList<GeoPoint> implements Serializable
{
	private static final long serialVersionUID = 1L;

	public ArrayListGeoPoint()
	{
		super();
	}

	/**
	 * Builds a new GeoPoint from each element; a null argument gives an empty list.
	 */
	public ArrayListGeoPoint(ArrayListGeoPoint a_list)
	{
		if (a_list != null)
			for (int i = 0; i < a_list.size(); i++)
				add(new GeoPoint(a_list.get(i)));
	}

	/**
	 * One Geofence per point, in list order, made by GeoPoint.createGeofence.
	 */
	public ArrayList<Geofence> getGeofences()
	{
		ArrayList<Geofence> listFinal = new ArrayList<Geofence>();
		for (int i = 0; i < this.size(); i++)
			listFinal.add(this.get(i).createGeofence());
		return listFinal;
	}

	/**
	 * Each overlay gets a new GeoPoint built from the element, then a marker with the drawable and
	 * a circle with the outline and fill colours.
	 */
	public ArrayList<GeoPointOverlay> getListGeoPointOverlay(int a_idDrawable, int a_couleurOutline, int a_couleurInline)
	{
		ArrayList<GeoPointOverlay> geopoints = new ArrayList<GeoPointOverlay>();
		GeoPointOverlay geopointOverlay;

		for (int i = 0; i < this.size(); i++)
		{
			GeoPoint geopoint = new GeoPoint(get(i));

			geopointOverlay = new GeoPointOverlay();
			geopointOverlay.setPoint(geopoint);
			geopointOverlay.buildMarkerOptions(a_idDrawable);
			geopointOverlay.buildCircleOptions(a_couleurOutline, a_couleurInline);

			geopoints.add(geopointOverlay);
		}

		return geopoints;
	}
}
