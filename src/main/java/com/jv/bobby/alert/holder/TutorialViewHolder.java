package com.jv.bobby.alert.holder;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.jv.bobby.R;

/**
 * Tutorial card with fixed text. The adapter never binds it, so all setup happens here.
 */
public class TutorialViewHolder extends BaseAlertHolder {

	// UI
	public TextView title;
	public TextView day;
	public TextView detail;
	public TextView time;

	public TutorialViewHolder(View view) {
		super(view);

		this.title = (TextView) view.findViewById(R.id.TextView1);
		this.day = (TextView) view.findViewById(R.id.TextView2);
		this.detail = (TextView) view.findViewById(R.id.TextView3);
		this.time = (TextView) view.findViewById(R.id.TextView4);

		// The layout texts are parsed again as HTML, so markup in the string resources shows as
		// styled text. Each view must exist in the tutorial layout.
		this.title.setText(Html.fromHtml(this.title.getText().toString()));
		this.day.setText(Html.fromHtml(this.day.getText().toString()));
		this.detail.setText(Html.fromHtml(this.detail.getText().toString()));
		this.time.setText(Html.fromHtml(this.time.getText().toString()));
	}
}
