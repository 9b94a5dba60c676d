/*
 * Third step of an add-or-edit wizard for a Program. The user chooses between a single run and
 * repeated runs limited to chosen weekdays and a time window, and the choice is stored on the
 * Program passed in the intent. This activity is the click, checked-change and text listener for
 * every widget, and each of those paths ends in updateOkButton, which enables OK only when the
 * current mode's inputs are complete. Pressing OK writes the frequency and the day and hour
 * conditions onto the Program. It then opens step 4 for SMS and mail programs and saves any other
 * program directly.
 */
package com.jv.bobby.activity;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TimePicker;

import com.jv.bobby.R;
import com.jv.bobby.model.Program;
import com.jv.bobby.model.condition.ConditionDay;
import com.jv.bobby.model.condition.ConditionHour;
import com.jv.bobby.utils.AppUtils;
import com.jv.bobby.utils.Navigator;

import java.util.Calendar;

public class AddEventStep3Activity extends BaseActivity implements TextWatcher,
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	// /////////////////////////////// FIELDS ////////////////////////////////

	private Program program;
	private Toolbar toolbar;
	private Button buttonOk;
	/**
	 * onCheckedChanged unchecks the other radio whenever one becomes checked, so after the first
	 * choice exactly one of the two is selected.
	 */
	private RadioButton radioAllPassage;
	private RadioButton radioOnePassage;
	/**
	 * Each weekday has a row layout and a checkbox; tapping the row toggles its checkbox in
	 * onClick, so rows and boxes are enabled and disabled together.
	 */
	private LinearLayout layoutLundi;
	private CheckBox checkLundi;
	private LinearLayout layoutMardi;
	private CheckBox checkMardi;
	private LinearLayout layoutMercredi;
	private CheckBox checkMercredi;
	private LinearLayout layoutJeudi;
	private CheckBox checkJeudi;
	private LinearLayout layoutVendredi;
	private CheckBox checkVendredi;
	private LinearLayout layoutSamedi;
	private CheckBox checkSamedi;
	private LinearLayout layoutDimanche;
	private CheckBox checkDimanche;
	/**
	 * Begin and end times exist only as text in the HH'h'mm pattern (9:05 shows as 09h05) and are
	 * parsed back into Calendars when OK is pressed.
	 */
	private EditText editBegin;
	private EditText editEnd;
	/**
	 * True only when the intent carries edit set to true; it decides whether onCreate prefills
	 * from the Program, and it is passed on to step 4 or to the save call.
	 */
	private boolean isEdit = false;

	// ////////////////////////////// OTHER METHODS //////////////////////////

	/**
	 * Set the time EditFields enabled
	 * 
	 * @param enabled
	 *            - true to set the EditFields enabled, false to disabled
	 */
	private void setTimeFieldsEnabled(boolean enabled) {
		// Disabled views dispatch no clicks, so disabling these fields also stops the time picker
		// from opening in onClick.
		editBegin.setEnabled(enabled);
		editEnd.setEnabled(enabled);
	}

	/**
	 * Set all the CheckFields checked
	 * 
	 * @param checked
	 *            - true to check all the fields, false to uncheck all the
	 *            fields
	 */
	private void setAllDaysChecked(boolean checked) {
		// Each box whose state actually changes fires onCheckedChanged, so updateOkButton runs
		// again for every change.
		checkLundi.setChecked(checked);
		checkMardi.setChecked(checked);
		checkMercredi.setChecked(checked);
		checkJeudi.setChecked(checked);
		checkVendredi.setChecked(checked);
		checkSamedi.setChecked(checked);
		checkDimanche.setChecked(checked);
	}

	/**
	 * Set the default times in the EditFields (00h00 to 23h59)
	 */
	private void setDefaultTimes() {
		// The widest window in a day; each setText reaches onTextChanged and re-evaluates the OK
		// button.
		editBegin.setText("00h00");
		editEnd.setText("23h59");
	}

	/**
	 * Set the check fields enabled
	 * 
	 * @param enabled
	 *            - true to enable the CheckFields, false to disable
	 *            CheckFields
	 */
	private void setDaysEnabled(boolean enabled) {
		// The row layouts are disabled as well as the boxes because a row tap would otherwise
		// still toggle its box through onClick.
		layoutLundi.setEnabled(enabled);
		layoutMardi.setEnabled(enabled);
		layoutMercredi.setEnabled(enabled);
		layoutJeudi.setEnabled(enabled);
		layoutVendredi.setEnabled(enabled);
		layoutSamedi.setEnabled(enabled);
		layoutDimanche.setEnabled(enabled);
		checkLundi.setEnabled(enabled);
		checkMardi.setEnabled(enabled);
		checkMercredi.setEnabled(enabled);
		checkJeudi.setEnabled(enabled);
		checkVendredi.setEnabled(enabled);
		checkSamedi.setEnabled(enabled);
		checkDimanche.setEnabled(enabled);
	}

	/**
	 * Update the enabled state of the active button according to the state of
	 * the fields in the layout
	 */
	private void updateOkButton() {
		boolean daysChecked = false;
		boolean timesFilled = false;

		// In repeated mode OK needs at least one weekday and both time texts non-empty; e.g.
		// Monday checked with begin "00h00" and end "" leaves it disabled. If neither radio is
		// checked, both flags stay false.
		if (radioAllPassage.isChecked()) {
			daysChecked = (checkLundi.isChecked() || checkMardi.isChecked()
					|| checkMercredi.isChecked() || checkJeudi.isChecked()
					|| checkVendredi.isChecked() || checkSamedi.isChecked() || checkDimanche
						.isChecked());
			timesFilled = (!editBegin.getText().toString().equals("") && !editEnd
					.getText().toString().equals(""));
		} else if (radioOnePassage.isChecked()) {
			// A single run needs no days or times, so OK is always enabled in this mode.
			daysChecked = true;
			timesFilled = true;
		}

		if (daysChecked && timesFilled) {
			buttonOk.setEnabled(true);
		} else {
			buttonOk.setEnabled(false);
		}
	}

	// ////////////////////////////////// OVERRIDING METHODS
	// ///////////////////////////////

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void finish() {
		// Plays the leftward transition after finishing, so every path that calls finish gets the
		// same exit animation.
		super.finish();
		overrideTransition(R.anim.translate_left_1, R.anim.translate_left_2);
	}

	// ///////////////////////// LISTENERS ////////////////////////////

	@Override
	public void onCheckedChanged(CompoundButton v, boolean checked) {
		// Checked changes from the seven day boxes also arrive here; their ids match neither
		// radio, so they only refresh the button. Unchecking the other radio re-enters this method
		// with checked false, which matches no branch either.
		if (v.getId() == radioAllPassage.getId() && checked) {
			radioOnePassage.setChecked(false);
			setDaysEnabled(true);
			setTimeFieldsEnabled(true);
		} else if (v.getId() == radioOnePassage.getId() && checked) {
			radioAllPassage.setChecked(false);
			// Single-run mode disables the day and time inputs but keeps their values, so
			// switching back restores them.
			setDaysEnabled(false);
			setTimeFieldsEnabled(false);
		}
		updateOkButton();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == buttonOk.getId()) {
			if (radioAllPassage.isChecked()) {
				program.m_frequency = Program.FREQUENCY_ALL_PASSAGE;
				// ConditionDay takes the seven flags in Monday-to-Sunday order, matching the box
				// order here.
				program.m_conditionDay = new ConditionDay(
						checkLundi.isChecked(), checkMardi.isChecked(),
						checkMercredi.isChecked(), checkJeudi.isChecked(),
						checkVendredi.isChecked(), checkSamedi.isChecked(),
						checkDimanche.isChecked());
				Calendar calBegin = Calendar.getInstance();
				// The begin and end texts are parsed with the same HH'h'mm pattern used to display
				// them.
				calBegin.setTime(AppUtils.parseDate(editBegin.getText()
						.toString(), "HH'h'mm"));
				Calendar calEnd = Calendar.getInstance();
				calEnd.setTime(AppUtils.parseDate(editEnd.getText().toString(),
						"HH'h'mm"));
				program.m_conditionHour = new ConditionHour(calBegin, calEnd);
			} else if (radioOnePassage.isChecked()) {
				program.m_frequency = Program.FREQUENCY_ONE_PASSAGE;
				// A single run carries no day or hour condition, so both are cleared, including
				// any left on a program being edited.
				program.m_conditionDay = null;
				program.m_conditionHour = null;
			}
			// SMS
			if (program.m_type == Program.TYPE_SMS) {
				// SMS and mail programs still need a recipient and a message, so they continue to
				// step 4 with the edit flag.
				Navigator.openAddEventStep4(this, isEdit, program,
						R.anim.translate_right_1, R.anim.translate_right_2);
			}
			// Mail
			else if (program.m_type == Program.TYPE_MAIL) {
				Navigator.openAddEventStep4(this, isEdit, program,
						R.anim.translate_right_1, R.anim.translate_right_2);
			}
			else {
				// Other program types are complete at this step and are saved with the
				// task-created action name and the edit flag.
				Navigator.saveProgram(this,
						"intent_action_task_created", this.isEdit,
						program, R.anim.fade_in, R.anim.fade_out);
			}
		} else if (v.getId() == layoutLundi.getId()) {
			// Toggling fires onCheckedChanged, which refreshes the OK button.
			checkLundi.setChecked(!checkLundi.isChecked());
		} else if (v.getId() == layoutMardi.getId()) {
			checkMardi.setChecked(!checkMardi.isChecked());
		} else if (v.getId() == layoutMercredi.getId()) {
			checkMercredi.setChecked(!checkMercredi.isChecked());
		} else if (v.getId() == layoutJeudi.getId()) {
			checkJeudi.setChecked(!checkJeudi.isChecked());
		} else if (v.getId() == layoutVendredi.getId()) {
			checkVendredi.setChecked(!checkVendredi.isChecked());
		} else if (v.getId() == layoutSamedi.getId()) {
			checkSamedi.setChecked(!checkSamedi.isChecked());
		} else if (v.getId() == layoutDimanche.getId()) {
			checkDimanche.setChecked(!checkDimanche.isChecked());
		} else if (v.getId() == editBegin.getId()) {
			Calendar calendar = Calendar.getInstance();
			// The picker opens at the time already in the field, or at the current clock time when
			// the field is empty.
			if (editBegin.getText() != null
					&& !editBegin.getText().toString().equals("")) {
				calendar.setTime(AppUtils.parseDate(editBegin.getText()
						.toString(), "HH'h'mm"));
			}
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);

			// The final true asks for a 24-hour picker. The listener writes the picked time as
			// text, e.g. 7:30 becomes 07h30, and that text change re-evaluates the OK button.
			TimePickerDialog timePickerDialog = new TimePickerDialog(this,
					new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							Calendar calSelect = Calendar.getInstance();
							calSelect.set(Calendar.HOUR_OF_DAY, hourOfDay);
							calSelect.set(Calendar.MINUTE, minute);
							editBegin.setText(AppUtils.formatDate(
									calSelect.getTime(), "HH'h'mm"));
						}
					}, hour, minute, true);
			timePickerDialog.setTitle(getResources().getString(
					R.string.TextSelectTime));
			timePickerDialog.show();
		} else if (v.getId() == editEnd.getId()) {
			// Same flow as the begin field, writing into the end field.
			Calendar calendar = Calendar.getInstance();
			if (editEnd.getText() != null
					&& !editEnd.getText().toString().equals("")) {
				calendar.setTime(AppUtils.parseDate(editEnd.getText()
						.toString(), "HH'h'mm"));
			}
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);

			TimePickerDialog timePickerDialog = new TimePickerDialog(this,
					new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							Calendar calSelect = Calendar.getInstance();
							calSelect.set(Calendar.HOUR_OF_DAY, hourOfDay);
							calSelect.set(Calendar.MINUTE, minute);
							editEnd.setText(AppUtils.formatDate(
									calSelect.getTime(), "HH'h'mm"));
						}
					}, hour, minute, true);
			timePickerDialog.setTitle(getResources().getString(
					R.string.TextSelectTime));
			timePickerDialog.show();
		}
	}

	// ///////////////////////// LIFE CYCLE ETATS
	// ////////////////////////////////

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_add_event_step_3);
		setupTransitions();

		// The Program to configure must be present in the intent extras under "program".
		program = (Program) getIntent().getExtras().getSerializable("program");

		// Toolbar
		toolbar = (Toolbar) findViewById(R.id.Toolbar);
		toolbar.setNavigationIcon(R.drawable.picto_header_back);
		toolbar.setTitle(getResources().getString(R.string.TextTitleStep3));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// OK Button
		buttonOk = (Button) findViewById(R.id.ButtonOk);
		buttonOk.setOnClickListener(this);
		// The OK button gets one text for the types that go on to step 4 and another for the types
		// saved from this screen.
		if (program.m_type == Program.TYPE_SMS || program.m_type == Program.TYPE_MAIL) {
			buttonOk.setText("\ue849");
		} else {
			buttonOk.setText("\ue808");
		}

		// Radios Button
		radioAllPassage = (RadioButton) findViewById(R.id.RadioButtonAllPassage);
		// Listeners are attached here, but the prefill below runs only after every view is bound,
		// because setChecked and setText call back into onCheckedChanged and onTextChanged, which
		// read every field.
		radioAllPassage.setOnCheckedChangeListener(this);
		radioOnePassage = (RadioButton) findViewById(R.id.RadioButtonOnePassage);
		radioOnePassage.setOnCheckedChangeListener(this);

		// Days Candidate
		layoutLundi = (LinearLayout) findViewById(R.id.LinearLayoutCheckLundi);
		layoutLundi.setOnClickListener(this);
		checkLundi = (CheckBox) findViewById(R.id.CheckBoxLundi);
		checkLundi.setOnCheckedChangeListener(this);
		layoutMardi = (LinearLayout) findViewById(R.id.LinearLayoutCheckMardi);
		layoutMardi.setOnClickListener(this);
		checkMardi = (CheckBox) findViewById(R.id.CheckBoxMardi);
		checkMardi.setOnCheckedChangeListener(this);
		layoutMercredi = (LinearLayout) findViewById(R.id.LinearLayoutCheckMercredi);
		layoutMercredi.setOnClickListener(this);
		checkMercredi = (CheckBox) findViewById(R.id.CheckBoxMercredi);
		checkMercredi.setOnCheckedChangeListener(this);
		layoutJeudi = (LinearLayout) findViewById(R.id.LinearLayoutCheckJeudi);
		layoutJeudi.setOnClickListener(this);
		checkJeudi = (CheckBox) findViewById(R.id.CheckBoxJeudi);
		checkJeudi.setOnCheckedChangeListener(this);
		layoutVendredi = (LinearLayout) findViewById(R.id.LinearLayoutCheckVendredi);
		layoutVendredi.setOnClickListener(this);
		checkVendredi = (CheckBox) findViewById(R.id.CheckBoxVendredi);
		checkVendredi.setOnCheckedChangeListener(this);
		layoutSamedi = (LinearLayout) findViewById(R.id.LinearLayoutCheckSamedi);
		layoutSamedi.setOnClickListener(this);
		checkSamedi = (CheckBox) findViewById(R.id.CheckBoxSamedi);
		checkSamedi.setOnCheckedChangeListener(this);
		layoutDimanche = (LinearLayout) findViewById(R.id.LinearLayoutCheckDimanche);
		layoutDimanche.setOnClickListener(this);
		checkDimanche = (CheckBox) findViewById(R.id.CheckBoxDimanche);
		checkDimanche.setOnCheckedChangeListener(this);

		// Times Candidate
		editBegin = (EditText) findViewById(R.id.EditTextBegin);
		editBegin.setOnClickListener(this);
		editBegin.addTextChangedListener(this);
		editEnd = (EditText) findViewById(R.id.EditTextEnd);
		editEnd.setOnClickListener(this);
		editEnd.addTextChangedListener(this);

		// Intent extras
		if (getIntent() != null && getIntent().getExtras() != null
				&& getIntent().getExtras().get("edit") != null) {
			// "edit" is read only when the key is present; otherwise isEdit stays false and a new
			// program is assumed.
			isEdit = getIntent().getExtras().getBoolean("edit");
		}
		// Édition
		if (isEdit) {
			// Multi
			if (program.m_frequency == Program.FREQUENCY_ALL_PASSAGE) {
				// Editing a repeated program restores its weekday flags and formats its stored
				// begin and end hours into the fields.
				radioAllPassage.setChecked(true);
				setDaysEnabled(true);
				checkLundi
						.setChecked(program.m_conditionDay.m_monday);
				checkMardi
						.setChecked(program.m_conditionDay.m_tuesday);
				checkMercredi
						.setChecked(program.m_conditionDay.m_wednesday);
				checkJeudi
						.setChecked(program.m_conditionDay.m_thursday);
				checkVendredi
						.setChecked(program.m_conditionDay.m_friday);
				checkSamedi
						.setChecked(program.m_conditionDay.m_saturday);
				checkDimanche
						.setChecked(program.m_conditionDay.m_sunday);
				setTimeFieldsEnabled(true);
				editBegin.setText(AppUtils.formatDate(
						program.m_conditionHour.dateBegin.getTime(),
						"HH'h'mm"));
				editEnd.setText(AppUtils.formatDate(program.m_conditionHour
						.dateEnd.getTime(), "HH'h'mm"));
			}
			// One Time
			else if (program.m_frequency == Program.FREQUENCY_ONE_PASSAGE) {
				// Editing a single-run program still fills in a full week and 00h00 to 23h59, so
				// switching to repeated mode starts from those defaults.
				radioOnePassage.setChecked(true);
				setAllDaysChecked(true);
				setDaysEnabled(false);
				setTimeFieldsEnabled(false);
				setDefaultTimes();
			}
		}
		// Creating
		else {
			// A new program starts in repeated mode with every day and the full-day window, which
			// already satisfies updateOkButton.
			radioAllPassage.setChecked(true);
			setAllDaysChecked(true);
			setDaysEnabled(true);
			setTimeFieldsEnabled(true);
			setDefaultTimes();
		}

		layoutLundi.requestFocus();
		// The final refresh sets the button even when no listener fired; e.g. an edited program
		// whose frequency matches neither constant leaves both radios unchecked and OK disabled.
		updateOkButton();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every keystroke or programmatic setText on either time field re-checks the OK button.
		updateOkButton();
	}

}
