/*
 * Feeds the alert list, choosing a card layout for each alert and binding it. getItemViewType
 * sorts alerts into welcome (1), tutorial (5) for other entries lacking a program or action, mail
 * or SMS (3), traffic (4), and any other program (2). onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills the three program card kinds, while welcome and tutorial
 * cards stay as inflated.
 */
package com.jv.bobby.alert.holder;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.jv.bobby.R;
import com.jv.bobby.fragment.BaseFragment;
import com.jv.bobby.fragment.MyAlertsFragment;
import com.jv.bobby.model.Alert;
import com.jv.bobby.model.AlertWelcome;
import com.jv.bobby.model.Alerts;
import com.jv.bobby.model.Program;

public class AlertAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	// Data
	private Alerts alerts;

	// Callback
	private Handler handler;
	/**
	 * Traffic cards need this as a MyAlertsFragment, because bindTraffic casts it. Traffic alerts
	 * therefore need that fragment as the callback.
	 */
	private BaseFragment callback;

	/**
	 * The Handler binds to the constructing thread's looper and is handed to every program card
	 * for posting work back.
	 */
	public AlertAdapter(BaseFragment callback, Alerts alerts) {
		this.callback = callback;
		this.alerts = alerts;
		this.handler = new Handler();
	}

	private void bindStandard(final ProgramAlertHolder holder, final int position) {
		holder.bindAlert(this.alerts.get(position), this.handler);
	}

	private void bindMailSms(final MailSmsViewHolder holder, final int position) {
		holder.bind(this.alerts.get(position), this.handler);
	}

	private void bindTraffic(final TrafficViewHolder holder, final int position) {
		holder.bind(this.alerts.get(position), this.handler, (MyAlertsFragment) this.callback);
	}

	@Override
	public int getItemCount() {
		if (this.alerts != null) {
			return this.alerts.size();
		} else {
			return 0;
		}
	}

	@Override
	public int getItemViewType(int position) {

		Alert alert = this.alerts.get(position);

		// A welcome alert has no action, so it is only recognised on this branch. Every other
		// incomplete entry, including a null one, becomes the tutorial card.
		if (alert == null || alert.m_program == null || alert.m_program.m_action == null) {

			if (alert instanceof AlertWelcome) {
				return 1;
			} else {
				return 5;// tutorial
			}

		} else if (alert.m_program.m_type == Program.TYPE_SMS || alert.m_program.m_type == Program.TYPE_MAIL) {

			return 3;
		} else if (alert.m_program.m_type == Program.TYPE_TRAFIC) {

			return 4;
		} else {

			return 2;
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

		if (holder instanceof ProgramAlertHolder) {
			this.bindStandard((ProgramAlertHolder) holder, position);
		} else if (holder instanceof MailSmsViewHolder) {
			this.bindMailSms((MailSmsViewHolder) holder, position);
		} else if (holder instanceof TrafficViewHolder) {
			this.bindTraffic((TrafficViewHolder) holder, position);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == 1) {
			return new WelcomeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.c_alert_welcome, parent, false));
		} else if (viewType == 5) {
			return new TutorialViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.c_alert_tuto, parent, false));
		} else if (viewType == 2) {
			return new ProgramAlertHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.c_alert, parent, false));
		} else if (viewType == 3) {
			return new MailSmsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.c_alert_mail_sms, parent, false));
		} else if (viewType == 4) {
			return new TrafficViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.c_alert_traffic, parent, false));
		}

		// Not reached for the types getItemViewType returns, since 1 to 5 are all handled above.
		return null;
	}
}
