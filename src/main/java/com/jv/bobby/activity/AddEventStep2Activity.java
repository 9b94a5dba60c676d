/*
 * Lets the user place a geographic zone on a map for the program passed in the intent, choose its
 * radius with a seek bar, and continue to step three. A tap on the empty map adds the zone, a
 * later tap moves it, and a tap on its marker removes it. Index 0 of geoPoints is the zone that is
 * moved and resized. redrawMap rebuilds every marker and circle from the stored options, and the
 * map objects it returns are what moveGeoPoint and the radius handler update in place. An optional
 * geocoder search moves the camera, and for a new program the camera follows the first location
 * fix.
 */
package com.jv.bobby.activity;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.jv.bobby.R;
import com.jv.bobby.model.GeoPoint;
import com.jv.bobby.model.GeoPointOverlay;
import com.jv.bobby.model.Program;
import com.jv.bobby.model.condition.ConditionGeo;
import com.jv.bobby.model.task_action.TraficAction;
import com.jv.bobby.utils.LocationTracker;
import com.jv.bobby.utils.Navigator;
import com.jv.bobby.utils.ViewFader;

import java.util.ArrayList;
import java.util.List;

public class AddEventStep2Activity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener {

	// UI
	private Toolbar toolbar;
	/**
	 * The map is reached through getMap() on this fragment each time it is needed.
	 */
	private SupportMapFragment mapFragment;
	private LinearLayout radiusPanel;
	private TextView radiusLabel;
	private SeekBar radiusSeekBar;
	private Button calendarButton;
	private TextView titleView;
	private View searchButton;
	private EditText searchField;
	private View closeButton;
	private View divider;

	// Geocoder
	private Geocoder geocoder;

	// Data
	private Program program;
	/**
	 * Zones drawn on the map. A tap adds one only when the list is empty, so index 0 is the zone
	 * that is moved and resized.
	 */
	private ArrayList<GeoPointOverlay> geoPoints;
	/**
	 * Radius in metres, kept between 200 and 8000 by the seek bar handler, and 200 for a new
	 * program.
	 */
	private float radius;

	// Misc
	private boolean firstFix = true;
	/**
	 * Set from the intent's edit flag. When true, geoPoints comes from the program and the camera
	 * goes to the saved zone instead of to the user.
	 */
	private boolean editing = false;

	/**
	 * Get zoom level
	 */
	private float zoomForRadius(GeoPoint geoPoint) {
		// Maps the zone radius to a camera zoom so the circle fits: above 4 km gives 11, above 2
		// km up to 4 km gives 12, and 2 km or less gives 13. For example, 3000 m is 3 km and gives
		// 12.
		float zoomLevel = 11;
		if (geoPoint.getRadiusInKm() <= 4) {
			zoomLevel = 12;
		}
		if (geoPoint.getRadiusInKm() <= 2) {
			zoomLevel = 13;
		}
		return zoomLevel;
	}

	/**
	 * Add geo point
	 */
	private void addGeoPoint(LatLng center) {

		// Called only when geoPoints is empty, so the new overlay lands at index 0 and the get(0)
		// calls configure it. The pin and circle colours depend on the program type. redrawMap
		// must then run so the overlay gets the live Marker and Circle that moveGeoPoint needs.
		GeoPoint geoPoint = new GeoPoint("program_" + this.program.m_id + "_geopoint_1", center.latitude, center.longitude);
		geoPoint.setRadiusInMetter(this.radius);
		this.geoPoints.add(new GeoPointOverlay());
		this.geoPoints.get(0).setPoint(geoPoint);
		this.geoPoints.get(0).buildMarkerOptions(this.program.getPinDrawableResource());
		this.geoPoints.get(0).buildCircleOptions(this.program.getRadiusStrokeColor(this), this.program.getRadiusFillColor(this));

		// Redraw
		this.redrawMap();

		// Update confirm
		this.updateConfirmButton();
	}

	/**
	 * Search address
	 */
	private void searchAddress(String place) {

		// Null or blank text does nothing. The geocoder is asked for at most one match, and the
		// camera animates to it over 1000 ms at zoom 13 without placing a zone. Lookup exceptions
		// are caught and shown as an error toast.
		if (place != null && !place.equals("")) {

			try {
				List<Address> result = this.geocoder.getFromLocationName(place, 1);

				if (result != null && !result.isEmpty()) {

					Address a = result.get(0);
					CameraUpdate move = CameraUpdateFactory.newLatLngZoom(new LatLng(a.getLatitude(), a.getLongitude()), 13);
					this.mapFragment.getMap().animateCamera(move, 1000, null);

				} else {
					Toast.makeText(this, this.getResources().getString(R.string.TextSearchNoResult), Toast.LENGTH_LONG).show();
				}
			}

			catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, this.getResources().getString(R.string.TextSearchError), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Set search visible
	 */
	private void setSearchVisible(boolean visible) {
		// Showing swaps the title for the search field, divider and close button, focuses the
		// field and opens the keyboard. Hiding does the reverse, closes the keyboard and clears
		// the text so the next search starts empty.
		if (visible) {
			this.titleView.setVisibility(View.GONE);
			this.searchField.setVisibility(View.VISIBLE);
			this.divider.setVisibility(View.VISIBLE);
			this.closeButton.setVisibility(View.VISIBLE);
			this.searchField.requestFocus();
			InputMethodManager im = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			im.showSoftInput(this.searchField, 0);
		} else {
			this.titleView.setVisibility(View.VISIBLE);
			this.searchField.setVisibility(View.GONE);
			this.divider.setVisibility(View.GONE);
			this.closeButton.setVisibility(View.GONE);
			InputMethodManager im = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(this.searchField.getWindowToken(), 0);
			this.searchField.setText("");
		}
	}

	/**
	 * Move geo point
	 */
	private void moveGeoPoint(LatLng center) {

		// Updates both the stored options and the live map objects. The options are what redrawMap
		// re-adds next time, and the Marker and Circle change what is on screen now. The marker
		// and circle for index 0 must already exist, which means redrawMap has run.
		this.geoPoints.get(0).getPoint().setLat(center.latitude);
		this.geoPoints.get(0).getPoint().setLng(center.longitude);
		this.geoPoints.get(0).getPoint().setRadiusInMetter(this.radius);
		this.geoPoints.get(0).getMarkerOptions().position(center);
		this.geoPoints.get(0).getMarker().setPosition(center);
		this.geoPoints.get(0).getCircleOptions().center(center);
		this.geoPoints.get(0).getCircleOptions().radius(this.radius);
		this.geoPoints.get(0).getCircle().setCenter(center);
		this.geoPoints.get(0).getCircle().setRadius(this.radius);
	}

	/**
	 * Redraw map
	 */
	private void redrawMap() {

		// Clear map
		this.mapFragment.getMap().clear();

		// clear() removed every marker and circle, so each overlay is re-added and its new Marker
		// and Circle stored for later moves and for matching in onMarkerClick. An overlay without
		// circle options gets only a marker.
		if (this.geoPoints != null && this.geoPoints.size() > 0) {

			// Display on map
			for (int i = 0; i < this.geoPoints.size(); i++) {

				Marker m = this.mapFragment.getMap().addMarker(this.geoPoints.get(i).getMarkerOptions());
				this.geoPoints.get(i).setMarker(m);

				CircleOptions circle = this.geoPoints.get(i).getCircleOptions();
				if (circle != null) {
					Circle c = this.mapFragment.getMap().addCircle(circle);
					this.geoPoints.get(i).setCircle(c);
				}
			}
		}

		// Bottom panel
		this.animatePanel();
	}

	/**
	 * Update confirm button
	 */
	private void updateConfirmButton() {

		// The continue button works only while a zone exists, and removing the last zone disables
		// it again.
		if (this.geoPoints != null && this.geoPoints.size() > 0) {
			this.calendarButton.setEnabled(true);
		} else {
			this.calendarButton.setEnabled(false);
		}
	}

	/**
	 * Move camera
	 */
	private void moveCameraToTarget() {

		// When editing, the camera jumps without animation to the saved zone at the radius-based
		// zoom. Otherwise it moves to the tracker's last location at zoom 13, but only once,
		// because firstFix stops later location callbacks from pulling the camera away. With no
		// location yet, nothing happens.
		if (this.editing) {

			float zoomL = this.zoomForRadius(this.geoPoints.get(0).getPoint());
			CameraUpdate zoom = CameraUpdateFactory.newLatLngZoom(new LatLng(this.geoPoints.get(0).getPoint().getLat(), this.geoPoints.get(0).getPoint().getLng()), zoomL);
			this.mapFragment.getMap().moveCamera(zoom);

		} else {

			Location lastLocation = LocationTracker.getInstance().getLastLocation();

			// Move to first location
			if (this.firstFix && lastLocation != null) {
				CameraUpdate move = CameraUpdateFactory.newLatLngZoom(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), 13);
				this.mapFragment.getMap().moveCamera(move);
				this.firstFix = false;
			}
		}
	}

	/**
	 * Update radius label
	 */
	private void updateRadiusLabel() {
		// Float division, so 1500 m shows as 1.5 km and 200 m as 0.2 km.
		float radiusKm = this.radius / 1000;
		this.radiusLabel.setText(radiusKm + " km");
	}

	/**
	 * Animate panel
	 */
	private void animatePanel() {

		// The radius panel fades in over 400 ms while a zone exists and fades out when none is
		// left.
		if (this.geoPoints.size() > 0) {
			ViewFader.show(this.radiusPanel, true, 400L, null);
		} else {
			ViewFader.hide(this.radiusPanel, true, 400L, null);
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Plays the slide-back animation, matching the slide-in used when opening the next step.
		this.overrideTransition(R.anim.translate_left_1, R.anim.translate_left_2);
	}

	@Override
	public void onClick(View v) {
		// Continue: the zones are stored on the program's geo condition, reusing the existing
		// condition when editing and creating one otherwise.
		if (v.getId() == this.calendarButton.getId()) {

			// Save geo point on condition
			if (this.editing) {
				this.program.m_conditionGeo.setListGeoPoints(this.geoPoints);
			} else {
				this.program.m_conditionGeo = new ConditionGeo();
				this.program.m_conditionGeo.setListGeoPoints(this.geoPoints);
			}

			// Trafic => Save camera on action
			if (this.program.m_type == Program.TYPE_TRAFIC) {
				((TraficAction) this.program.m_action).m_geoPointCenter = new GeoPoint("", this.mapFragment.getMap().getCameraPosition().target.latitude, this.mapFragment.getMap().getCameraPosition().target.longitude);
				((TraficAction) this.program.m_action).m_zoomLevel = this.mapFragment.getMap().getCameraPosition().zoom;
			}

			// For traffic programs, the camera centre and zoom have just been saved on the action,
			// so it keeps the map framing the user ended on. The edit flag is passed on to step
			// three.
			Navigator.openAddEventStep3(this, this.editing, this.program, R.anim.translate_right_1, R.anim.translate_right_2);
		} else if (v.getId() == this.searchButton.getId()) {
			this.setSearchVisible(true);
		} else if (v.getId() == this.closeButton.getId()) {
			this.setSearchVisible(false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.a_add_event_step_2);

		this.setupTransitions();

		// Program
		this.program = (Program) this.getIntent().getExtras().getSerializable("program");

		// Toolbar
		this.toolbar = (Toolbar) this.findViewById(R.id.Toolbar);
		this.toolbar.setNavigationIcon(R.drawable.picto_header_back);
		this.setSupportActionBar(this.toolbar);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Map
		this.mapFragment = (SupportMapFragment) this.getSupportFragmentManager().findFragmentById(R.id.Maps);
		this.mapFragment.getMap().setMyLocationEnabled(true);
		this.mapFragment.getMap().setOnMarkerClickListener(this);
		this.mapFragment.getMap().setOnMapClickListener(this);

		// Traffic layer if there is
		if (this.program.m_type == Program.TYPE_TRAFIC) {
			// The traffic layer is shown only for traffic programs.
			this.mapFragment.getMap().setTrafficEnabled(true);
		} else {
			this.mapFragment.getMap().setTrafficEnabled(false);
		}

		// Label
		this.radiusPanel = (LinearLayout) this.findViewById(R.id.LinearLayoutRadius);
		this.radiusLabel = (TextView) this.findViewById(R.id.TextViewRadius);
		this.radiusSeekBar = (SeekBar) this.findViewById(R.id.SeekBarRadius);
		this.radiusSeekBar.setOnSeekBarChangeListener(this);
		this.calendarButton = (Button) this.findViewById(R.id.ImageCalendar);
		this.calendarButton.setOnClickListener(this);

		// Search
		this.titleView = (TextView) this.findViewById(R.id.TextViewTitle);
		this.searchButton = this.findViewById(R.id.ImageSearch);
		this.searchButton.setOnClickListener(this);
		this.searchField = (EditText) this.findViewById(R.id.EditTextSearch);
		this.searchField.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only on key release of Enter or the search key: this runs the search, hides the
				// field, and returns true to consume the key.
				if ((event.getKeyCode() == KeyEvent.KEYCODE_SEARCH || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_UP) {

					// Perform action on key press
					String place = searchField.getText().toString();
					searchAddress(place);
					setSearchVisible(false);

					return true;
				}
				return false;
			}
		});
		this.closeButton = this.findViewById(R.id.ImageClose);
		this.closeButton.setOnClickListener(this);
		this.divider = this.findViewById(R.id.ImageLine);
		// Without a geocoder backend the search button is hidden, so the search field can only be
		// opened when geocoder is set.
		if (Geocoder.isPresent()) {
			this.geocoder = new Geocoder(this);
			this.setSearchVisible(false);
		} else {
			this.setSearchVisible(false);
			this.searchButton.setVisibility(View.GONE);
		}

		// Editing
		if (this.getIntent() != null && this.getIntent().getExtras() != null && this.getIntent().getExtras().get("edit") != null) {
			this.editing = this.getIntent().getExtras().getBoolean("edit");
		}

		if (this.editing) {

			// Editing rebuilds the overlays from the saved condition and derives the seek bar
			// position from the first zone's radius, the inverse of onProgressChanged: 1500 m
			// gives 15 - 2 = 13.
			this.geoPoints = this.program.m_conditionGeo.m_listGeo.getListGeoPointOverlay(this.program.getPinDrawableResource(), this.program.getRadiusStrokeColor(this), this.program.getRadiusFillColor(this));
			this.radius = this.geoPoints.get(0).getPoint().getRadiusInMetter();
			int progress = (int) (this.radius / 100) - 2;
			this.radiusSeekBar.setProgress(progress);

		} else {

			// Data
			this.geoPoints = new ArrayList<GeoPointOverlay>();
			// New programs start at the 200 m minimum, which is seek bar position 0.
			this.radius = 200;

			// Tuto
			this.radiusSeekBar.setProgress(0);
			Toast.makeText(this, this.getResources().getString(R.string.TextAddStep2Tuto), Toast.LENGTH_LONG).show();
		}

		// Track position
		if (this.editing) {
			// Editing needs no location fix, because the camera goes straight to the saved zone.
			this.moveCameraToTarget();
		} else {

			LocationTracker.LocationCallback callback = new LocationTracker.LocationCallback() {

				@Override
				public void onTimeoutWithoutLocation() {
				}

				@Override
				public void onLocationFound(Location location) {
					if (isActive()) {
						moveCameraToTarget();
					}
				}

				@Override
				public void onProvidersDisabled() {
				}

				@Override
				public void onTimeoutWithLocation(Location location) {
					if (isActive()) {
						moveCameraToTarget();
					}
				}
			};
			// Asks for a fix with a 3000 ms limit. Results that carry a location move the camera
			// only while isActive() is true, and outcomes without one leave the map as it is.
			LocationTracker.getInstance().requestLocation(callback, 3000L);
		}
	}

	@Override
	public void onMapClick(LatLng center) {
		// Move or add
		if (this.geoPoints.size() > 0) {
			// A tap while a zone exists moves it instead of adding another.
			this.moveGeoPoint(center);
		} else {
			this.addGeoPoint(center);
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		if (marker != null && this.geoPoints != null) {

			for (int j = 0; j < this.geoPoints.size(); j++) {
				// Compares against the Marker stored by redrawMap. On a match the zone is removed,
				// the map is redrawn without it, the continue button is updated, and true consumes
				// the click.
				if (this.geoPoints.get(j).getMarker().equals(marker)) {

					// Remove
					this.geoPoints.remove(j);

					// Redraw
					this.redrawMap();

					// Update confirm
					this.updateConfirmButton();

					// Consume event
					return true;
				}
			}
		}
		// false leaves the click to the map's default marker handling.
		return false;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		// Only user drags change the radius; calls with fromUser false only refresh the label.
		// Position p maps to (p + 2) × 100 m, clamped to 200–8000. For example, position 0 gives
		// 200 m and 13 gives 1500 m.
		if (fromUser) {

			// Compute radius
			progress = progress + 2;
			this.radius = progress * 100;
			if (this.radius < 200) {
				this.radius = 200;
			}
			if (this.radius > 8000) {
				this.radius = 8000;
			}

			// Update geo point
			if (this.geoPoints.size() > 0) {

				// Model
				this.geoPoints.get(0).getPoint().setRadiusInMetter(this.radius);

				// Circle
				this.geoPoints.get(0).getCircleOptions().radius(this.radius);
				// Both the options and the live circle change, as in moveGeoPoint, so a later
				// redraw keeps the new radius.
				this.geoPoints.get(0).getCircle().setRadius(this.radius);
			}
		}

		// Update label
		this.updateRadiusLabel();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every return to the screen, such as back from step three, and is where saved
		// zones first get their map objects.
		this.redrawMap();

		this.updateConfirmButton();

		this.updateRadiusLabel();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
