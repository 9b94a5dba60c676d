/*
 * Binds a list of programs into rows, each showing the program's name, a type icon with its
 * colour, and a type-specific description string. It keeps no state beyond the list and the shared
 * row click listener. getProgram lets that listener's owner read the program at a position.
 */
package com.jv.bobby.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jv.bobby.R;
import com.jv.bobby.model.Program;
import com.jv.bobby.model.Programs;

public class ProgramsAdapter extends RecyclerView.Adapter<ProgramsAdapter.ViewHolder> {

	private Programs programs;
	private View.OnClickListener clickListener;

	/**
	 * The list is kept by reference, so changes to it appear once the adapter is notified.
	 */
	public ProgramsAdapter(Programs programs, View.OnClickListener clickListener) {
		this.programs = programs;
		this.clickListener = clickListener;
	}

	@Override
	public ProgramsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.c_program, parent, false);
		// Every row gets the same listener, so it has to work out which row was clicked from the
		// view it receives.
		layout.setOnClickListener(clickListener);
		return new ViewHolder(layout);
	}

	public Program getProgram(int position) {
		// Returns null when no list was given.
		return (programs != null ? programs.get(position) : null);
	}

	@Override
	public void onBindViewHolder(final ProgramsAdapter.ViewHolder holder, final int position) {

		final Program currentProgramm = programs.get(position);
		if (holder.nameText != null) {
			// A missing name is shown as empty text so a recycled row does not keep the previous
			// name.
			if (currentProgramm.m_name != null)
				holder.nameText.setText(currentProgramm.m_name);
			else
				holder.nameText.setText("");
		}
		// Icon and description are set together, so both views must exist for either to be filled.
		if (holder.logoText != null && holder.descriptionText != null) {

			// Each type sets three things at once: glyph, colour and description. A type that
			// matches no branch leaves all three as the recycled row last had them.
			if (currentProgramm.m_type == Program.TYPE_TRAMWAY) {
				holder.logoText.setText("\ue911");
				holder.logoText.setTextColor(holder.logoText.getContext().getResources().getColor(R.color.BobbyColorBlueTramway));
				holder.descriptionText.setText(holder.descriptionText.getContext().getResources().getString(R.string.TextReceiveTramsInfos));
			} else if (currentProgramm.m_type == Program.TYPE_BUS) {
				holder.logoText.setText("\ue909");
				holder.logoText.setTextColor(holder.logoText.getContext().getResources().getColor(R.color.BobbyColorOrangeBus));
				holder.descriptionText.setText(holder.descriptionText.getContext().getResources().getString(R.string.TextReceiveBusInfos));
			}else if (currentProgramm.m_type == Program.TYPE_METRO) {
				holder.logoText.setText("\ue90f");
				holder.logoText.setTextColor(holder.logoText.getContext().getResources().getColor(R.color.BobbyColorPurpleMetro));
				holder.descriptionText.setText(holder.descriptionText.getContext().getResources().getString(R.string.TextReceiveMetroInfos));
			}else if (currentProgramm.m_type == Program.TYPE_MAIL) {
				holder.logoText.setText("\ue90d");
				holder.logoText.setTextColor(holder.logoText.getContext().getResources().getColor(R.color.BobbyColorPurpleEmail));
				holder.descriptionText.setText(holder.descriptionText.getContext().getResources().getString(R.string.TextPlanifyEmail));
			} else if (currentProgramm.m_type == Program.TYPE_SMS) {
				holder.logoText.setText("\ue90b");
				holder.logoText.setTextColor(holder.logoText.getContext().getResources().getColor(R.color.BobbyColorPinkSMS));
				holder.descriptionText.setText(holder.descriptionText.getContext().getResources().getString(R.string.TextPlanifySMS));
			} else if (currentProgramm.m_type == Program.TYPE_BIKE) {
				holder.logoText.setText("\ue913");
				holder.logoText.setTextColor(holder.logoText.getContext().getResources().getColor(R.color.BobbyColorGreenVelo));
				holder.descriptionText.setText(holder.descriptionText.getContext().getResources().getString(R.string.TextReceiveVeloInfos));
			}
			else if (currentProgramm.m_type == Program.TYPE_PARKING) {
				holder.logoText.setText("\ue917");
				holder.logoText.setTextColor(holder.logoText.getContext().getResources().getColor(R.color.BobbyColorBlueParking));
				holder.descriptionText.setText(holder.descriptionText.getContext().getResources().getString(R.string.TextReceiveParkingsInfos));
			}
			else if (currentProgramm.m_type == Program.TYPE_TRAFIC) {
				holder.logoText.setText("\ue915");
				holder.logoText.setTextColor(holder.logoText.getContext().getResources().getColor(R.color.BobbyColorGreyTrafic));
				holder.descriptionText.setText(holder.descriptionText.getContext().getResources().getString(R.string.TextReceiveTraficInfos));
			}
		}
	}

	@Override
	public int getItemCount() {
		// Zero rows when no list was given.
		return (programs != null ? programs.size() : 0);
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public TextView nameText;
		public TextView descriptionText;
		public TextView logoText;

		public ViewHolder(View view) {
			super(view);

			// Views are looked up once per holder, not once per bind. Any id missing from the
			// layout leaves its field null, which onBindViewHolder checks.
			nameText = (TextView) view.findViewById(R.id.TextViewName);
			descriptionText = (TextView) view.findViewById(R.id.TextViewDescription);
			logoText = (TextView) view.findViewById(R.id.TextViewLogo);
		}
	}
}
