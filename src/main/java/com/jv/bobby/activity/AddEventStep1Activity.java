/*
 * Shows the first step of creating an event: a list of seven program templates (SMS, mail, bus,
 * tram, bike, parking, metro) built in memory when the screen is created. The list adapter is
 * attached on the first resume, and later resumes only refresh it. Tapping a row turns that
 * template into a new Program with a fresh id and passes it to step two with a slide-in animation.
 * Finishing plays the matching slide-out.
 */
package com.jv.bobby.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.jv.bobby.R;
import com.jv.bobby.adapter.ProgramsAdapter;
import com.jv.bobby.model.Program;
import com.jv.bobby.model.Programs;
import com.jv.bobby.model.task_action.BikeAction;
import com.jv.bobby.model.task_action.BusAction;
import com.jv.bobby.model.task_action.MailAction;
import com.jv.bobby.model.task_action.MetroAction;
import com.jv.bobby.model.task_action.ParkingAction;
import com.jv.bobby.model.task_action.SMSAction;
import com.jv.bobby.model.task_action.TramAction;
import com.jv.bobby.utils.CounterUtils;
import com.jv.bobby.utils.Navigator;

import java.util.Calendar;

public class AddEventStep1Activity extends BaseActivity {

	// UI
	private Toolbar toolbar;
	/**
	 * Created lazily by refreshList, so it stays null until the first onResume.
	 */
	private ProgramsAdapter adapter;
	private RecyclerView programList;
	private RecyclerView.LayoutManager layoutManager;

	// Data
	private Programs programs;

	/**
	 * Build programs
	 */
	private void buildPrograms() {

		// Each template gets the all-passage frequency, null for the three arguments that follow,
		// true, and the current time as its date. Titles come from string resources, so they
		// follow the app's localisation.
		Programs programs = new Programs();

		// SMS
		programs.add(new Program(this.getResources().getString(R.string.TextTitleSms), Program.TYPE_SMS, new SMSAction(), Program.FREQUENCY_ALL_PASSAGE, null, null, null, true, Calendar.getInstance().getTime()));

		// Mail
		programs.add(new Program(this.getResources().getString(R.string.TextTitleEmail), Program.TYPE_MAIL, new MailAction(), Program.FREQUENCY_ALL_PASSAGE, null, null, null, true, Calendar.getInstance().getTime()));

		// Bus
		programs.add(new Program(this.getResources().getString(R.string.TextTitleBus), Program.TYPE_BUS, new BusAction(), Program.FREQUENCY_ALL_PASSAGE, null, null, null, true, Calendar.getInstance().getTime()));

		// Tram
		programs.add(new Program(this.getResources().getString(R.string.TextTitleTramway), Program.TYPE_TRAMWAY, new TramAction(), Program.FREQUENCY_ALL_PASSAGE, null, null, null, true, Calendar.getInstance().getTime()));

		// Bike
		programs.add(new Program(this.getResources().getString(R.string.TextTitleVelo), Program.TYPE_BIKE, new BikeAction(), Program.FREQUENCY_ALL_PASSAGE, null, null, null, true, Calendar.getInstance().getTime()));

		// Parking
		programs.add(new Program(this.getResources().getString(R.string.TextTitleParking), Program.TYPE_PARKING, new ParkingAction(), Program.FREQUENCY_ALL_PASSAGE, null, null, null, true, Calendar.getInstance().getTime()));

		// Metro
		programs.add(new Program(this.getResources().getString(R.string.TextTitleMetro), Program.TYPE_METRO, new MetroAction(), Program.FREQUENCY_ALL_PASSAGE, null, null, null, true, Calendar.getInstance().getTime()));

		// The order of the adds above is the list order the adapter receives.
		this.programs = programs;
	}

	private void refreshList() {

		// The first call builds the adapter and its row click listener. Later calls, such as on
		// returning from step two, only ask the existing adapter to rebind. programs is set in
		// onCreate, so it is non-null by the first onResume.
		if (this.adapter == null && this.programs != null) {

			this.adapter = new ProgramsAdapter(this.programs, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tapped row view's position in the list becomes the template index.
					int index = AddEventStep1Activity.this.programList.getChildPosition(v);
					AddEventStep1Activity.this.openProgram(index);
				}
			});

			this.programList.setAdapter(this.adapter);
		} else if (this.adapter != null) {
			this.adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Open program
	 */
	public void openProgram(int index) {

		// A new Program is built from the template, so the id set below is not written onto the
		// list entry. Each tap takes a new id from the shared counter.
		Program p = new Program(this.adapter.getProgram(index));
		p.m_id = CounterUtils.getCounter();

		// false means creating rather than editing, and the right-translate pair slides step two
		// in.
		Navigator.openAddEventStep2(this, false, p, R.anim.translate_right_1, R.anim.translate_right_2);
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish() so that the slide-back animation replaces the default exit
		// transition.
		this.overrideTransition(R.anim.translate_left_1, R.anim.translate_left_2);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.a_add_event_step_1);

		this.setupTransitions();

		// Toolbar
		this.toolbar = (Toolbar) this.findViewById(R.id.Toolbar);
		this.toolbar.setNavigationIcon(R.drawable.picto_header_back);
		this.toolbar.setTitle(this.getResources().getString(R.string.TextTitleStep1));
		this.setSupportActionBar(this.toolbar);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// List
		this.programList = (RecyclerView) this.findViewById(R.id.RecyclerViewPrograms);
		// A fixed size lets the list skip re-measuring itself when its items change.
		this.programList.setHasFixedSize(true);
		this.layoutManager = new LinearLayoutManager(this);
		this.programList.setLayoutManager(this.layoutManager);

		// Build programs
		this.buildPrograms();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Refresh
		this.refreshList();
	}
}
