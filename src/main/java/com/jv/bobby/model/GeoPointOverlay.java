/*
 * Pairs one GeoPoint with the Google Maps marker and circle drawn for it. The options objects
 * describe what to draw, and the Marker and Circle fields hold what the map returned after
 * drawing. The build methods derive their options from the point, so setPoint must come first.
 */
package com.jv.bobby.model;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GeoPointOverlay {
	private GeoPoint point;
	private transient MarkerOptions markerOptions;
	private transient Marker marker;
	private transient CircleOptions circleOptions;
	private transient Circle circle;
	
	public GeoPoint getPoint() {
		return point;
	}
	
	/**
	 * Anchor (0.5, 1) puts the bottom centre of the icon on the point, so the tip of a pin marks
	 * the location.
	 */
	public void buildMarkerOptions(int drawable) {
		markerOptions = new MarkerOptions();
		markerOptions.icon(BitmapDescriptorFactory.fromResource(drawable));
		markerOptions.anchor(0.5f,1);
		
		LatLng tmpLatLng = new LatLng(point.getLat(), point.getLng());
		markerOptions.position(tmpLatLng);
	}
	
	public void buildCircleOptions(int strokeColor, int fillColor) {
		LatLng tmpLatLng = new LatLng(point.getLat(), point.getLng());
		// CircleOptions takes its radius in metres, hence the metre getter: a 2 km point draws a
		// 2000 m circle.
		circleOptions = new CircleOptions().center(tmpLatLng).radius(point.getRadiusInMetter());
		circleOptions.strokeColor(strokeColor);
		circleOptions.fillColor(fillColor);
	}

	public void setCircle(Circle circle) {
		this.circle = circle;
	}

	public void setCircleOptions(CircleOptions circleOptions) {
		this.circleOptions = circleOptions;
	}

	public void setMarker(Marker marker) {
		this.marker = marker;
	}

	public void setMarkerOptions(MarkerOptions markerOptions) {
		this.markerOptions = markerOptions;
	}
	
	public void setPoint(GeoPoint point) {
		this.point = point;
	}
	
	public MarkerOptions getMarkerOptions() {
		return markerOptions;
	}

	public Marker getMarker() {
		return marker;
	}

	public CircleOptions getCircleOptions() {
		return circleOptions;
	}

	public Circle getCircle() {
		return circle;
	}
	
	
}
