/*
 * An ArrayList of Program that also works across all its programs: it gathers the geofences to
 * register and the map overlays to draw, tells whether any program is active by day and hour, and
 * replaces a program by id. Programs lacking a geo condition or point list add no geofences and no
 * overlays.
 */
package com.jv.bobby.model;

import android.content.Context;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.Serializable;
import java.util.ArrayList;

public class Programs extends ArrayList<Program> implements Serializable {

	private static final long serialVersionUID = 1L;

	public Programs() {

	}
	
	/**
	 * Each entry is copied through Program's copy constructor, so a null entry becomes an empty
	 * Program rather than null.
	 */
	public Programs(Programs ps) {
		if(ps != null) {
			for(int i = 0; i < ps.size(); i++) {
				add(new Program(ps.get(i)));
			}
		}
	}

	/**
	 * Like the overlay method, this skips programs without a geo condition or point list.
	 */
	public ArrayList<Geofence> getGeofences() {
		ArrayList<Geofence> listGeofence = new ArrayList<Geofence>();

		for(int i = 0; i < size(); i++) {
			Program p = get(i);
			if(p.m_conditionGeo != null && p.m_conditionGeo.m_listGeo != null) {
				// Geofences are appended in list order, one program after another.
				listGeofence.addAll(p.m_conditionGeo.m_listGeo.getGeofences());
			}
		}

		return listGeofence;
	}

	public ArrayList<GeoPointOverlay> getGeopointOverlays(Context c) {
		ArrayList<GeoPointOverlay> listGeoPoint = new ArrayList<GeoPointOverlay>();

		for(int i = 0; i < this.size(); i++) {
			Program p = this.get(i);
			if(p.m_conditionGeo != null && p.m_conditionGeo.m_listGeo != null) {
				for(int j = 0; j < p.m_conditionGeo.m_listGeo.size(); j++) {
					GeoPoint point = p.m_conditionGeo.m_listGeo.get(j);
					// Null points are skipped. Each overlay holds the same GeoPoint object, not a
					// copy, and its icon and colours come from the owning program's type.
					if(point != null) {
						GeoPointOverlay geopointOverlay = new GeoPointOverlay();
						geopointOverlay.setPoint(point);
						
						MarkerOptions markerOptions = new MarkerOptions();
						// The overlay keeps the same object, so the settings made after this call
						// still reach it.
						geopointOverlay.setMarkerOptions(markerOptions);
						markerOptions.icon(BitmapDescriptorFactory.fromResource(p.getPinDrawableResource()));
						markerOptions.anchor(0.5f,1);
						LatLng tmpLatLng = new LatLng(point.getLat(), point.getLng());
						markerOptions.position(tmpLatLng);
						
						CircleOptions circleOptions = new CircleOptions().center(point.createLatLng()).radius(point.getRadiusInMetter());
						circleOptions.strokeColor(p.getRadiusStrokeColor(c));
						circleOptions.fillColor(p.getRadiusFillColor(c));
						geopointOverlay.setCircleOptions(circleOptions);
						listGeoPoint.add(geopointOverlay);
					}
				}
			}

		}

		return listGeoPoint;
	}
	
	/**
	 * True as soon as one program passes both its day and hour checks; location is not considered,
	 * and an empty list gives false.
	 */
	public boolean needCheck() {
		for(int i = 0; i < this.size(); i++) {
			Program p = this.get(i);
			if(p != null && p.conditionDayOk() && p.conditionHourOk()) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Replaces the first program with the same id; when none matches, the list is left unchanged
	 * and p is not added.
	 */
	public void update(Program p) {
		for(int i = 0; i < this.size(); i++) {
			Program program = this.get(i);
			if(program.m_id == p.m_id) {
				set(i, p);
				return;
			}
		}
	}
}
