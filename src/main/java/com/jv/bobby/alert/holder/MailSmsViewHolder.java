/*
 * Fills a card for a sent mail or SMS alert: a type icon, a localised "sent" title, the day, the
 * recipient address or phone number, and the time. bind chooses the mail or SMS path from the
 * program type and casts the action to match.
 */
package com.jv.bobby.alert.holder;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.jv.bobby.R;
import com.jv.bobby.model.Alert;
import com.jv.bobby.model.Program;
import com.jv.bobby.model.task_action.MailAction;
import com.jv.bobby.model.task_action.SMSAction;
import com.jv.bobby.utils.AppUtils;

public class MailSmsViewHolder extends BaseAlertHolder {

	// UI
	public TextView title;
	public TextView day;
	public TextView detail;
	public TextView time;

	public MailSmsViewHolder(View view) {
		super(view);
		this.title = (TextView) view.findViewById(R.id.TextView1);
		this.day = (TextView) view.findViewById(R.id.TextView2);
		this.detail = (TextView) view.findViewById(R.id.TextView3);
		this.time = (TextView) view.findViewById(R.id.TextView4);
	}

	/**
	 * The day reads "today" when AppUtils.isSameDay accepts the alert date, and otherwise a
	 * weekday date such as Monday 3 Mar. The time pattern prints 14:05 as 14h05.
	 */
	private void bindMail(final Alert alert, final MailAction mail, Handler handler) {

		// Card date
		this.bindDate(alert);

		// Title
		this.title.setText(this.title.getContext().getResources().getString(R.string.TextEmailSended));
		// Day
		if (AppUtils.isSameDay(alert.m_date)) {
			this.day.setText(this.day.getContext().getResources().getString(R.string.TextToday));
		} else {
			this.day.setText(AppUtils.formatDate(alert.m_date, "EEEE d MMM"));
		}
		// Detail
		this.detail.setText(mail.m_email);
		// Time
		this.time.setText(AppUtils.formatDate(alert.m_date, "HH'h'mm"));
	}

	/**
	 * Same layout as bindMail, with the SMS title and the phone number as the detail.
	 */
	private void bindSms(final Alert alert, final SMSAction sms, Handler handler) {

		// Card date
		this.bindDate(alert);

		// Title
		this.title.setText(this.title.getContext().getResources().getString(R.string.TextSMSSended));
		// Day
		if (AppUtils.isSameDay(alert.m_date)) {
			this.day.setText(this.day.getContext().getResources().getString(R.string.TextToday));
		} else {
			this.day.setText(AppUtils.formatDate(alert.m_date, "EEEE d MMM"));
		}
		// Detail
		this.detail.setText(sms.m_phone);
		// Time
		this.time.setText(AppUtils.formatDate(alert.m_date, "HH'h'mm"));
	}

	public void bind(final Alert alert, Handler handler) {
		this.bindTypeIcon(alert);

		// Skips text binding if the layout lacks any of the four views. alert.m_program must be
		// non-null, which the adapter ensures by routing only alerts with a program and action
		// here.
		if (this.title != null && this.day != null && this.detail != null && this.time != null) {

			if (alert.m_program.m_action != null) {
				if (alert.m_program.m_type == Program.TYPE_MAIL) {
					bindMail(alert, (MailAction) alert.m_program.m_action, handler);
				} else if (alert.m_program.m_type == Program.TYPE_SMS) {
					bindSms(alert, (SMSAction) alert.m_program.m_action, handler);
				}
			}
		}
	}
}
