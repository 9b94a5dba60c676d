/*
 * Named map point with a radius kept in kilometres, built directly, copied, or read from a JSON
 * string. It is turned into a Play Services geofence or a map LatLng, and the geofence always uses
 * the radius converted to metres.
 */
package com.jv.bobby.model;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoPoint implements Serializable {

	private static final long serialVersionUID = 1L;
	private String m_name;
	private double m_lat;
	private double m_lng;
	private float m_radius;//km

	/**
	 * Copying null leaves every field at its default: null name, zero coordinates and zero radius.
	 */
	public GeoPoint(GeoPoint p) {
		if(p != null) {
			m_name = p.m_name;
			m_lat = p.m_lat;
			m_lng = p.m_lng;
			m_radius = p.m_radius;
		}
	}

	public GeoPoint(String name, double lat, double lng) {
		m_name = name;
		m_lat = lat;
		m_lng = lng;
		m_radius = 0;
	}
	
	/**
	 * The flag picks the key mapping: true reads latitude into m_lat and longitude into m_lng,
	 * while false swaps them, so latitude 45 lands in m_lng. Each key is read in its own try, so
	 * once the text parses, a missing or ill-typed key just leaves that field at its default.
	 */
	public GeoPoint(String jsonStr, boolean isInversed) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);

		try {
			if(isInversed) {
				// getDouble also takes a whole number such as 45.
				m_lat = json.getDouble("latitude");
			} else {
				m_lng = json.getDouble("latitude");
			}
		} catch (Exception e) {}

		try {
			if(isInversed) {
				m_lng = json.getDouble("longitude");
			} else {
				m_lat = json.getDouble("longitude");
			}
		} catch (Exception e) {}

		try {
			m_name = (String) json.get("name");
		} catch (Exception e) {}

		try {
			// A string value such as "2" fails the Number cast and leaves the radius at 0.
			m_radius = ((Number) json.get("radius")).floatValue();
		} catch (Exception e) {}
	}
	
	public Geofence createGeofence() {
		return new Geofence.Builder()
				// Set the request ID of the geofence. This is a string to identify this
				// geofence.
				.setRequestId(m_name)

				// Set the circular region of this geofence.
				.setCircularRegion(
						m_lat,
						m_lng, 
						getRadiusInMetter()
						)

						// The geofence never expires.
						.setExpirationDuration(Geofence.NEVER_EXPIRE)

						// Track entry and exit transitions.
						.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER |
								Geofence.GEOFENCE_TRANSITION_EXIT)

								// Create the geofence.
								.build();
	}
	
	public LatLng createLatLng() {
		return new LatLng(getLat(), getLng());
	}

	public double getLat() {
		return m_lat;
	}

	public double getLng() {
		return m_lng;
	}

	public String getName() {
		return m_name;
	}

	public float getRadiusInKm() {
		return m_radius;
	}

	public float getRadiusInMetter() {
		// Example: a radius of 0.5 km gives 500 m.
		return m_radius * 1000;
	}

	public void setLat(double lat) {
		m_lat = lat;
	}

	public void setLng(double lng) {
		m_lng = lng;
	}

	public void setRadiusInKm(float radius) {
		m_radius = radius;
	}

	public void setRadiusInMetter(float radius) {
		// Example: 250 m is stored as 0.25 km.
		m_radius = radius / 1000;
	}
}
