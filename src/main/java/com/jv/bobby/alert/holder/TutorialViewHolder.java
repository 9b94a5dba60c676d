/*
 * Tutorial card whose title and three step texts come from the layout and are reparsed as HTML.
 */
package com.jv.bobby.alert.holder;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.jv.bobby.R;

public class TutorialViewHolder extends BaseAlertHolder {

	// UI
	public TextView title;
	public TextView step1;
	public TextView step2;
	public TextView step3;

	public TutorialViewHolder(View view) {
		super(view);

		this.title = (TextView) view.findViewById(R.id.TextView1);
		this.step1 = (TextView) view.findViewById(R.id.TextView2);
		this.step2 = (TextView) view.findViewById(R.id.TextView3);
		this.step3 = (TextView) view.findViewById(R.id.TextView4);

		// Runs once per holder at creation, and the texts never change, so the adapter never binds
		// this card.
		this.title.setText(Html.fromHtml(this.title.getText().toString()));
		this.step1.setText(Html.fromHtml(this.step1.getText().toString()));
		this.step2.setText(Html.fromHtml(this.step2.getText().toString()));
		this.step3.setText(Html.fromHtml(this.step3.getText().toString()));
	}
}
