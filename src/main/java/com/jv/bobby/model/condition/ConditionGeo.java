/*
 * Keeps a list of geographic points and reports whether a given location falls within the radius
 * of any of them, with the radius test left to AppUtils.isWithinRadius.
 */
package com.jv.bobby.model.condition;

import android.location.Location;

import com.jv.bobby.model.GeoPointOverlay;
import com.jv.bobby.model.ArrayListGeoPoint;
import com.jv.bobby.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class ConditionGeo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public ArrayListGeoPoint m_listGeo;

	public ConditionGeo() {
		m_listGeo = new ArrayListGeoPoint();
	}
	
	/**
	 * A null source leaves m_listGeo null rather than empty.
	 */
	public ConditionGeo(ConditionGeo conditionGeo) {
		if (conditionGeo != null) {
			m_listGeo = new ArrayListGeoPoint(conditionGeo.m_listGeo);
		}
	}
	
	public boolean conditionGeoOk(Location location) {
		boolean bApply = false;
		// Stops at the first point in range; an empty list gives false.
		for (int i = 0; i < m_listGeo.size(); i++) {
			if (AppUtils.isWithinRadius(m_listGeo.get(i), location)) {
				bApply = true;
				break;
			}
		}
		return bApply;
	}
	
	public void setListGeoPoints(ArrayList<GeoPointOverlay> geoPoints) {
		// Replaces rather than appends: old points are dropped first, and a null argument leaves
		// the list empty.
		m_listGeo.clear();
		if (geoPoints != null) {
			for(int i = 0; i < geoPoints.size(); i++) {
				GeoPointOverlay geopointOverlay = geoPoints.get(i);
				m_listGeo.add(geopointOverlay.getPoint());
			}
		}
	}

}
