/*
 * Fourth wizard step for SMS and mail programs. It collects the recipient and the message, plus
 * the sender and the subject for mail, and writes them into the Program's action before saving it.
 * onCreate picks the mode from the Program type: for SMS it hides the sender and subject rows, and
 * for mail it builds a sender list from the device accounts. It prefills the fields when editing.
 * The contact button starts a picker with request code 1, and onActivityResult writes the result
 * into the recipient field. Text changes and account picks go through updateOkButton, and OK
 * copies the fields into the action and calls Navigator.saveProgram.
 */
package com.jv.bobby.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jv.bobby.R;
import com.jv.bobby.model.Program;
import com.jv.bobby.model.task_action.MailAction;
import com.jv.bobby.model.task_action.SMSAction;
import com.jv.bobby.utils.Analytics;
import com.jv.bobby.utils.Navigator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddEventStep4Activity extends BaseActivity implements
		TextWatcher, View.OnClickListener {

	// /////////////////////////////// FIELDS ////////////////////////////////
	
	private Program program;
	private Toolbar toolbar;
	private Button buttonOk;
	private ImageView lineFrom;
	private ImageView lineTo;
	private ImageView lineObject;
	private View layoutFrom;
	private View layoutTo;
	private View layoutObject;
	private View layoutComposeMessage;
	private TextView textFrom;
	private TextView textTo;
	private Button contactButton;
	private TextView textObject;
	private EditText editFrom;
	private EditText editTo;
	private EditText editObject;
	private EditText editComposeMessage;
	/**
	 * Names of device accounts offered as senders; this list is built only in mail mode.
	 */
	private ArrayList<String> mailAccounts;
	/**
	 * Set from the intent's edit flag; it chooses prefilling from the existing action and is
	 * passed to the save call.
	 */
	private boolean isEdit = false;


	// ////////////////////////////// OTHER METHODS //////////////////////////

	/**
	 * Set address text
	 */
	private void setAddressText(String address) {
		// A null address leaves the recipient untouched, while "" clears it, which is how the
		// failure paths in onActivityResult reset the field.
		if (address != null) {
			editTo.setText(address);
		}
	}


	private boolean isSmsMode() {
		// Any type other than SMS is handled as mail by onCreate and by the contact picker.
		return program.m_type == Program.TYPE_SMS ? true : false;
	}

	/**
	 * Create and show the account picker
	 */
	private void showAccountPicker() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.TextChooseEmail));

		// The adapter shows mailAccounts as a single-choice list in the dialog.
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.select_dialog_singlechoice, mailAccounts);

		builder.setNegativeButton(
				getResources().getString(R.string.TextCancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Picking an account replaces the sender text; the text watcher and this explicit
				// call both refresh the button.
				editFrom.setText(adapter.getItem(which));
				updateOkButton();
			}
		});

		builder.show();
	}

	/**
	 * Update the enabled state of the active button according to the state of
	 * the fields in the layout
	 */
	private void updateOkButton() {
		boolean fieldsFilled = false;
		// SMS needs a recipient and a message. Mail also needs a sender, while the subject stays
		// optional; e.g. a mail with sender and recipient but an empty message keeps OK disabled.
		// Any other type leaves fieldsFilled false.
		if(program.m_type == Program.TYPE_SMS) {
			fieldsFilled = (!editTo.getText().toString().equals("") && !editComposeMessage.getText().toString().equals(""));
		}
		else if(program.m_type == Program.TYPE_MAIL) {
			fieldsFilled = (!editFrom.getText().toString().equals("") && !editTo.getText().toString().equals("") && !editComposeMessage.getText().toString().equals(""));
		}
		if (fieldsFilled) {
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
		super.finish();
		// Plays the same leftward exit transition as step 3 whenever this screen finishes.
		overrideTransition(R.anim.translate_left_1, R.anim.translate_left_2);
	}

	@Override
	public void onActivityResult(int reqCode, int resultCode,
			Intent contactPickerData) {

		super.onActivityResult(reqCode, resultCode, contactPickerData);

		switch (reqCode) {
		// 1 is the request code that onClick uses when it starts the contact picker.
		case (1):
			// A cancelled pick skips this block and leaves the recipient field as it was.
			if (resultCode == Activity.RESULT_OK) {
				Uri contactData = contactPickerData.getData();
				Cursor c = getContentResolver().query(contactData, null, null,
						null, null);
				// Only the first row of the returned contact is read; with no row, nothing
				// changes.
				if (c.moveToFirst()) {
					if (isSmsMode()) {
						String hasNumber = c
								.getString(c
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER));
						// The number is read only when the row reports a phone number as "1". An
						// empty number, no number or a read error shows a toast and clears the
						// field.
						if (hasNumber.equalsIgnoreCase("1")) {
							try {
								c.moveToFirst();
								String num = c
										.getString(c
												.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
								if (num != null && !num.equals("")) {
									setAddressText(num);
								} else {
									Toast.makeText(
											getApplicationContext(),
											getResources()
													.getString(
															R.string.TextContactNoPhoneFounded),
											Toast.LENGTH_SHORT).show();
									setAddressText("");
								}
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(
										getApplicationContext(),
										getResources().getString(
												R.string.TextContactPhoneError),
										Toast.LENGTH_SHORT).show();
								setAddressText("");
							}
						} else {
							Toast.makeText(
									getApplicationContext(),
									getResources().getString(
											R.string.TextContactNoPhoneFounded),
									Toast.LENGTH_SHORT).show();
							setAddressText("");
						}
					} else {
						String email = "";
						try {
							// Mail mode reads the Email DATA column; a missing value or an error
							// shows a toast and clears the field.
							email = c
									.getString(c
											.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
							if (email != null && !email.equals("")) {
								setAddressText(email);
							} else {
								Toast.makeText(
										getApplicationContext(),
										getResources()
												.getString(
														R.string.TextContactNoMailFounded),
										Toast.LENGTH_SHORT).show();
								setAddressText("");
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(
									getApplicationContext(),
									getResources().getString(
											R.string.TextContactMailError),
									Toast.LENGTH_SHORT).show();
							setAddressText("");
						}
					}
				}
				// The cursor is closed whether or not a row was found.
				c.close();
			}
			break;
		}
	}

	// ////////////////////////// LISTENERS //////////////////////

	@Override
	public void onClick(View v) {
		// OK overwrites the action fields from the inputs; the casts rely on m_action being an
		// SMSAction for SMS and a MailAction for mail.
		if (v.getId() == buttonOk.getId()) {
			// SMS
			if (program.m_type == Program.TYPE_SMS) {
				((SMSAction)program.m_action).m_phone = editTo.getText().toString();
				((SMSAction)program.m_action).m_message = editComposeMessage.getText().toString();
			}
			// EMAIL
			else if (program.m_type == Program.TYPE_MAIL) {
				((MailAction)program.m_action).m_emailFrom = editFrom.getText().toString();
				((MailAction)program.m_action).m_email = editTo.getText().toString();
				((MailAction)program.m_action).m_object = editObject.getText().toString();
				((MailAction)program.m_action).m_message = editComposeMessage.getText().toString();
			}
			
			// Every type is saved here with the task-created action name and the edit flag.
			Navigator.saveProgram(this, "intent_action_task_created", this.isEdit, program, R.anim.fade_in, R.anim.fade_out);
		} else if (v.getId() == layoutFrom.getId()
				|| v.getId() == editFrom.getId()) {
			// Tapping the sender row or field opens the account list.
			showAccountPicker();
		} else if (v.getId() == contactButton.getId()) {
			try {
				// The picker is narrowed to phone or email entries by content type. If it cannot
				// start, e.g. because no app handles the intent, a long toast is shown instead.
				Intent contactPickerIntent = new Intent(
						Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI);

				if (isSmsMode()) {
					contactPickerIntent
							.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
				} else {
					contactPickerIntent
							.setType(ContactsContract.CommonDataKinds.Email.CONTENT_TYPE);
				}

				startActivityForResult(contactPickerIntent, 1);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(
						this,
						getResources().getString(
								R.string.TextContactNotAvailable),
						Toast.LENGTH_LONG).show();
			}
		} else {
			// Other clicks, including the recipient row, are passed to the base class handler.
			super.onClick(v);
		}
	}

	// ///////////////////////// LIFE CYCLE ETATS
	// ////////////////////////////////

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_add_event_step_4);
		setupTransitions();
		
		// The Program must be present in the intent extras under "program".
		program = (Program) getIntent().getExtras().getSerializable("program");

		// Toolbar
		toolbar = (Toolbar) findViewById(R.id.Toolbar);
		toolbar.setNavigationIcon(R.drawable.picto_header_back);
		// A title is set only for SMS or mail.
		if (program.m_type == Program.TYPE_SMS) {
			toolbar.setTitle(getResources().getString(R.string.TextSms));
		} else if (program.m_type == Program.TYPE_MAIL) {
			toolbar.setTitle(getResources().getString(R.string.TextEmail));
		}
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

		// Layout and Content
		lineFrom = (ImageView) findViewById(R.id.ImageViewLineFrom);
		lineTo = (ImageView) findViewById(R.id.ImageViewLineTo);
		lineObject = (ImageView) findViewById(R.id.ImageViewLineObject);
		layoutFrom = findViewById(R.id.RelativeLayoutFrom);
		layoutTo = findViewById(R.id.RelativeLayoutTo);
		layoutTo.setOnClickListener(this);
		layoutObject = findViewById(R.id.RelativeLayoutObject);
		layoutComposeMessage = findViewById(R.id.RelativeLayoutComposeMessage);
		textFrom = (TextView) findViewById(R.id.TextViewFrom);
		textTo = (TextView) findViewById(R.id.TextViewTo);
		contactButton = (Button) findViewById(R.id.ButtonContact);
		contactButton.setOnClickListener(this);
		textObject = (TextView) findViewById(R.id.TextViewObject);
		editFrom = (EditText) findViewById(R.id.EditTextFrom);
		// All four text fields report to onTextChanged, though the subject never affects the
		// button.
		editFrom.addTextChangedListener(this);
		editFrom.setOnClickListener(this);
		editTo = (EditText) findViewById(R.id.EditTextTo);
		editTo.addTextChangedListener(this);
		editObject = (EditText) findViewById(R.id.EditTextObject);
		editObject.addTextChangedListener(this);
		editComposeMessage = (EditText) findViewById(R.id.EditTextComposeMessage);
		editComposeMessage.addTextChangedListener(this);
		
		// Intent extras
		if (getIntent() != null && getIntent().getExtras() != null
				&& getIntent().getExtras().get("edit") != null) {
			isEdit = getIntent().getExtras().getBoolean("edit");
		}


		// SMS
		if (isSmsMode()) {
			// SMS mode uses a phone keyboard for the recipient and hides the sender and subject
			// rows with their separator lines.
			editTo.setInputType(InputType.TYPE_CLASS_PHONE);
			lineFrom.setVisibility(View.GONE);
			lineObject.setVisibility(View.GONE);
			layoutFrom.setVisibility(View.GONE);
			layoutObject.setVisibility(View.GONE);
			if(isEdit) {
				// When editing, the recipient and message are restored from the existing
				// SMSAction.
				editTo.setText(((SMSAction)program.m_action).m_phone);
				editComposeMessage.setText(((SMSAction)program.m_action).m_message);
			}
		}
		// MAIL
		else {
			lineFrom.setVisibility(View.VISIBLE);
			lineObject.setVisibility(View.VISIBLE);
			layoutFrom.setVisibility(View.VISIBLE);
			layoutObject.setVisibility(View.VISIBLE);

			// The sender row gets its click listener only in mail mode, where it is visible.
			layoutFrom.setOnClickListener(this);

			Account[] accounts = ((AccountManager) getSystemService(ACCOUNT_SERVICE)).getAccounts();
			List<Account> accountList = Arrays.asList(accounts);
			mailAccounts = new ArrayList<String>();
			// The loop runs from the last account to the first, so mailAccounts is in reverse
			// AccountManager order; e.g. accounts A, B, C give C, B, A, and C becomes the default
			// sender.
			for (int i = (accountList.size() - 1); i >= 0; i--) {
				Account account = accountList.get(i);
				if (account != null && account.type != null
						&& account.name != null) {
					// Each account's type is logged as a Debug analytics event before filtering.
					Analytics.getInstance().trackEvent("Debug", "Account mail",
							account.type);
					// The four listed account types are left out; the names of accounts of every
					// other type are kept.
					if (!account.type
							.equals("com.twitter.android.auth.login")
							&& !account.type
									.equals("com.facebook.auth.login")
							&& !account.type
									.equals("com.skype.contacts.sync") 
							&& !account.type
									.equals("com.linkedin.android")) {
						mailAccounts.add(account.name);
					}
				}
			}
			if(isEdit) {
				// When editing, all four fields are restored from the existing MailAction.
				editFrom.setText(((MailAction)program.m_action).m_emailFrom);
				editTo.setText(((MailAction)program.m_action).m_email);
				editObject.setText(((MailAction)program.m_action).m_object);
				editComposeMessage.setText(((MailAction)program.m_action).m_message);
			} else {
				// A new mail program defaults the sender to the first list entry. With no accounts
				// the sender stays empty, so OK stays disabled until a sender is entered.
				if (mailAccounts.size() > 0) {
					editFrom.setText(mailAccounts.get(0));
				}
			}
		}

		textFrom.requestFocus();
		// Sets the initial button state once prefilling is done.
		updateOkButton();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every change in any watched field re-evaluates the OK button.
		updateOkButton();
	}

}
