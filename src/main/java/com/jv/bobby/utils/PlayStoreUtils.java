/*
 * Opens the store listing for a package through a market URI with ACTION_VIEW.
 */
package com.jv.bobby.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

public class PlayStoreUtils {

	public static void openPlayStore(Activity activity, String packageName) {

		String uriString = "market://details?id=" + packageName;
		Uri uri = Uri.parse(uriString);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);

		// FLAG_ACTIVITY_CLEAR_TASK exists only from Honeycomb on, so older versions get just the
		// new-task and clear-top flags.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		else {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}

		// A failure to start, such as no app handling the URI, is only logged.
		try {
			activity.startActivity(intent);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
