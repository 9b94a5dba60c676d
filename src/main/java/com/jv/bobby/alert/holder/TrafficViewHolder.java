package com.jv.bobby.alert.holder;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jv.bobby.R;
import com.jv.bobby.fragment.MyAlertsFragment;
import com.jv.bobby.model.Alert;
import com.jv.bobby.model.Program;
import com.jv.bobby.model.task_action.TraficAction;
import com.jv.bobby.network.ServiceCallback;
import com.jv.bobby.network.ServiceError;
import com.jv.bobby.network.ServiceRequest;
import com.jv.bobby.utils.ViewFader;

/**
 * Card for a traffic alert (program type 7). It shows the traffic image cached on the action, or
 * fetches it first.
 */
public class TrafficViewHolder extends BaseAlertHolder {

	// UI
	public ImageView trafficImage;
	public ProgressBar progress;
	public LinearLayout content;
	public TextView title;
	public TextView description;
	// The alert last bound, so an image for an alert this card no longer shows is dropped.
	private Alert boundAlert;

	public TrafficViewHolder(View view) {
		super(view);

		this.title = (TextView) view.findViewById(R.id.TextViewName);
		this.description = (TextView) view.findViewById(R.id.TextViewDescription);
		this.progress = (ProgressBar) view.findViewById(R.id.ProgressBar);
		this.content = (LinearLayout) view.findViewById(R.id.LinearLayoutContent);
		this.trafficImage = (ImageView) view.findViewById(R.id.ImageViewTrafic);
	}

	private void showTrafficImage(final Alert alert, final TraficAction traffic, final Handler handler) {

		// Card date
		this.bindDate(alert);

		// Clears anything a previous bind left in the content container before the image is shown.
		this.content.removeAllViews();

		ViewFader.hide(this.progress, false, 500L, null);

		this.trafficImage.setImageBitmap(traffic.m_bitmapTrafic);
	}

	/**
	 * Shows the spinner and asks the alert to build the traffic image. Both outcomes are posted
	 * through the handler, so the views are updated on the handler's thread and not on the
	 * callback's thread. They are dropped once the card shows another alert.
	 */
	private void loadTraffic(final Alert alert, final TraficAction traffic, final Handler handler, final MyAlertsFragment callback) {

		ViewFader.show(this.progress, false, 500L, null);

		this.bindDate(alert);

		alert.buildTrafic(callback, new ServiceCallback() {

			@Override
			public void failure(ServiceRequest request, ServiceError error) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (alert == boundAlert)
							showFallback(alert, traffic, handler);
					}
				});
			}

			@Override
			public void success(ServiceRequest request) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (alert == boundAlert)
							showTrafficImage(alert, traffic, handler);
					}
				});
			}
		});
	}

	/**
	 * On failure the card date is refreshed and the spinner hidden. The image stays as it was.
	 */
	private void showFallback(final Alert alert, final TraficAction traffic, final Handler handler) {

		// Card date
		this.bindDate(alert);

		ViewFader.hide(this.progress, false, 500L, null);
	}

	/**
	 * The title is set to an empty string when there is no name, so a recycled card never keeps
	 * the previous alert's name.
	 */
	public void bind(final Alert alert, Handler handler, final MyAlertsFragment callback) {

		boundAlert = alert;

		// Name
		if (this.title != null) {
			if (alert.m_program != null && alert.m_program.m_name != null) {
				this.title.setText(alert.m_program.m_name);
			} else {
				this.title.setText("");
			}
		}

		this.bindTypeIcon(alert);

		if (alert.m_program.m_action != null && alert.m_program.m_type == Program.TYPE_TRAFIC) {

			this.description.setText(this.description.getResources().getString(R.string.TextNearbyTraffic));

			final TraficAction traffic = (TraficAction) alert.m_program.m_action;

			// The bitmap is kept on the action, so rebinding on scroll reuses it instead of
			// fetching again.
			if (traffic.m_bitmapTrafic != null) {
				this.showTrafficImage(alert, traffic, handler);
			} else {
				this.loadTraffic(alert, traffic, handler, callback);
			}
		}
	}
}
