/*
 * Card with a fixed welcome layout that needs no data binding.
 */
package com.jv.bobby.alert.holder;

import android.view.View;

public class WelcomeViewHolder extends BaseAlertHolder {

	public WelcomeViewHolder(View view) {
		super(view);
	}
}
