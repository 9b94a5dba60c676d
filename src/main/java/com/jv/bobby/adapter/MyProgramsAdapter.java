/*
 * Binds a list of programs into rows that show a type label, a creation date and a tappable type
 * icon, and it tracks a selection flag per position. Tapping a row's icon flips that position in
 * the selected array, rebinds every row so selected icons show the checked glyph, and reports the
 * new count to HomeActivity.updateHeader. clearSelection resets all flags and reports zero, while
 * isSelected and getProgram let the host read state by position. Whole-row clicks go to the
 * listener supplied by the host.
 */
package com.jv.bobby.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jv.bobby.R;
import com.jv.bobby.activity.HomeActivity;
import com.jv.bobby.model.Program;
import com.jv.bobby.model.Programs;
import com.jv.bobby.model.task_action.MailAction;
import com.jv.bobby.model.task_action.SMSAction;
import com.jv.bobby.utils.AppUtils;

public class MyProgramsAdapter extends RecyclerView.Adapter<MyProgramsAdapter.ViewHolder> {

	private HomeActivity activity;
	private Programs programs;
	/**
	 * One flag per program, indexed by adapter position. Its length is fixed when resetSelection
	 * runs, so it must be called again whenever the number of programs changes.
	 */
	private boolean[] selected;
	private View.OnClickListener clickListener;

	public MyProgramsAdapter(HomeActivity activity, Programs programs, View.OnClickListener clickListener) {
		this.activity = activity;
		this.programs = programs;
		this.clickListener = clickListener;
		// Requires a non-null programs, since resetSelection reads its size.
		resetSelection();
	}

	/**
	 * Counts the set flags over the current program count and pushes that number into the activity
	 * header. For example, flags true, false, true give 2.
	 */
	private void updateSelectionCount() {
		int count = 0;
		for (int i = 0; i < programs.size(); i++) {
			if (selected[i])
				count++;
		}
		activity.updateHeader(count);
	}

	@Override
	public MyProgramsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.c_my_program, parent, false);
		// The same listener instance is set on every row, so it must identify the row from the
		// clicked view.
		layout.setOnClickListener(clickListener);
		return new ViewHolder(layout);
	}

	public Program getProgram(int position) {
		return (programs != null ? programs.get(position) : null);
	}

	public void resetSelection() {
		selected = new boolean[programs.size()];
	}

	@Override
	public void onBindViewHolder(final MyProgramsAdapter.ViewHolder holder, final int position) {

		final Program currentProgramm = programs.get(position);
		// Captured at bind time. The icon listener below flips this captured value, not the
		// array's current one; the two stay equal as long as every toggle triggers a rebind.
		final boolean checked = selected[position];

		if (holder.nameText != null) {

			// A type outside these branches leaves the previous text of a recycled row in place.
			if (currentProgramm.m_type == Program.TYPE_TRAMWAY) {
				holder.nameText.setText(holder.nameText.getContext().getResources().getString(R.string.TextTramAction));
			} else if (currentProgramm.m_type == Program.TYPE_BUS) {
				holder.nameText.setText(holder.nameText.getContext().getResources().getString(R.string.TextBusAction));
			}else if (currentProgramm.m_type == Program.TYPE_METRO) {
				holder.nameText.setText(holder.nameText.getContext().getResources().getString(R.string.TextMetroAction));
			}else if (currentProgramm.m_type == Program.TYPE_MAIL) {
				// Mail and SMS rows cast m_action to the matching action type to show the
				// recipient in the formatted label.
				String email = ((MailAction) currentProgramm.m_action).m_email;
				holder.nameText.setText(String.format(holder.nameText.getContext().getResources().getString(R.string.TextMailIn), email));
			} else if (currentProgramm.m_type == Program.TYPE_SMS) {
				String phone = ((SMSAction) currentProgramm.m_action).m_phone;
				holder.nameText.setText(String.format(holder.nameText.getContext().getResources().getString(R.string.TextSMSIn), phone));
			}
			else if (currentProgramm.m_type == Program.TYPE_BIKE) {
				holder.nameText.setText(holder.nameText.getContext().getResources().getString(R.string.TextDispoVelo));
			}
			else if (currentProgramm.m_type == Program.TYPE_PARKING) {
				holder.nameText.setText(holder.nameText.getContext().getResources().getString(R.string.TextDispoParking));
			}
			else if (currentProgramm.m_type == Program.TYPE_TRAFIC) {
				holder.nameText.setText(holder.nameText.getContext().getResources().getString(R.string.TextTitleTrafic));
			}
		}
		if (holder.dateText != null) {
			// The date is cleared to empty when there is none, so a recycled row does not keep
			// another program's date.
			if (currentProgramm.m_createdAt != null)
				holder.dateText.setText(String.format(holder.dateText.getContext().getResources().getString(R.string.TextCreateAt), AppUtils.formatDate(currentProgramm.m_createdAt, "dd/MM/yyyy")));
			else
				holder.dateText.setText("");
		}
		if (holder.logoText != null) {

			// A selected row shows the checked glyph in the BobbyColorDispo colour instead of its
			// type icon.
			if (checked) {
				holder.logoText.setText("\ue922");
				holder.logoText.setTextColor(holder.logoText.getContext().getResources().getColor(R.color.BobbyColorDispo));
			} else {

				if (currentProgramm.m_type == Program.TYPE_TRAMWAY) {
					holder.logoText.setText("\ue911");
					holder.logoText.setTextColor(holder.logoText.getContext().getResources().getColor(R.color.BobbyColorBlueTramway));
				} else if (currentProgramm.m_type == Program.TYPE_BUS) {
					holder.logoText.setText("\ue909");
					holder.logoText.setTextColor(holder.logoText.getContext().getResources().getColor(R.color.BobbyColorOrangeBus));
				}else if (currentProgramm.m_type == Program.TYPE_METRO) {
					holder.logoText.setText("\ue90f");
					holder.logoText.setTextColor(holder.logoText.getContext().getResources().getColor(R.color.BobbyColorPurpleMetro));
				}else if (currentProgramm.m_type == Program.TYPE_MAIL) {
					holder.logoText.setText("\ue90d");
					holder.logoText.setTextColor(holder.logoText.getContext().getResources().getColor(R.color.BobbyColorPurpleEmail));
				} else if (currentProgramm.m_type == Program.TYPE_SMS) {
					holder.logoText.setText("\ue90b");
					holder.logoText.setTextColor(holder.logoText.getContext().getResources().getColor(R.color.BobbyColorPinkSMS));
				}else if (currentProgramm.m_type == Program.TYPE_BIKE) {
					holder.logoText.setText("\ue913");
					holder.logoText.setTextColor(holder.logoText.getContext().getResources().getColor(R.color.BobbyColorGreenVelo));
				}
				else if (currentProgramm.m_type == Program.TYPE_PARKING) {
					holder.logoText.setText("\ue917");
					holder.logoText.setTextColor(holder.logoText.getContext().getResources().getColor(R.color.BobbyColorBlueParking));
				}
				else if (currentProgramm.m_type == Program.TYPE_TRAFIC) {
					holder.logoText.setText("\ue915");
					holder.logoText.setTextColor(holder.logoText.getContext().getResources().getColor(R.color.BobbyColorGreyTrafic));
				}
			}

			holder.logoText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Because notifyDataSetChanged rebinds every row, each new listener captures
					// the updated flag for its position.
					selected[position] = !checked;
					notifyDataSetChanged();
					updateSelectionCount();
				}
			});
		}
	}

	public void clearSelection() {
		for (int i = 0; i < programs.size(); i++) {
			selected[i] = false;
		}
		// The header is set to zero directly rather than recounted, since every flag was just
		// cleared.
		activity.updateHeader(0);
		notifyDataSetChanged();
	}

	public boolean isSelected(int position) {
		// Returns false before any selection array exists. Position must be below the array
		// length.
		return ((selected != null) ? selected[position] : false);
	}

	@Override
	public int getItemCount() {
		return (programs != null ? programs.size() : 0);
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public TextView nameText;
		public TextView dateText;
		public TextView logoText;

		public ViewHolder(View view) {
			super(view);

			nameText = (TextView) view.findViewById(R.id.TextViewName);
			dateText = (TextView) view.findViewById(R.id.TextViewDate);
			logoText = (TextView) view.findViewById(R.id.TextViewLogo);

		}
	}
}
