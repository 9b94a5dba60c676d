/*
 * Abstract base for the actions an alert can carry; each subclass supplies copying, analytics
 * tracking, filling from JSON, a notification and a spoken text. Because it is Serializable,
 * subclass fields must be serializable or marked transient.
 */
package com.jv.bobby.model.task_action;

import com.jv.bobby.model.Alert;
import com.jv.bobby.model.GeoPoint;
import com.jv.bobby.model.Program;

import java.io.Serializable;

public abstract class TaskAction implements Serializable {
	
	// ---------
	// CONSTANTS
	// ---------
	
	private static final long serialVersionUID = 1L;
	
	// -----------
	// CONSTRUCTOR
	// -----------

	public TaskAction() {
		super();
	}
	
	// -------------
	// OVERLOAD FUNC
	// -------------
	
	public abstract Object copy();
	
	public abstract void gaTrackEventReceptionOrRefresh(GeoPoint a_geoPoint);
	public abstract String getGALabel(); 
		
	public abstract void initWithJsonObject(Object a_jsonObject);
	public abstract void launchNotification(Program a_program, Alert a_alert);
	public abstract void readWithTextToSpeech(Alert a_alert);
	
}
