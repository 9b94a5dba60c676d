/*
 * Starts share or email activities from an Activity. Each social method sends straight to the
 * installed app when isAppInstalled finds its package; otherwise it opens a web share page or
 * shows a toast. Email picks its MIME type based on whether the device has any account. Each
 * method hands off to startActivity and returns, without observing what the target does.
 */
package com.jv.bobby.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class ShareUtils {

	public static void shareOnFacebook(Activity activity, String urlToShare) {

		// Check if facebook is installed
		if (AppUtils.isAppInstalled(activity.getApplicationContext(),
				"com.facebook.katana")) {

			// Targets the installed app directly, with the URL as plain text.
			Intent facebookIntent = new Intent();
			facebookIntent.setPackage("com.facebook.katana");
			facebookIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			facebookIntent.setAction(Intent.ACTION_SEND);
			facebookIntent.putExtra(Intent.EXTRA_TEXT, urlToShare);
			facebookIntent.setType("text/plain");

			activity.startActivity(facebookIntent);
		}
		else {
			// The fallback page gets the URL appended as its u parameter.
			String url = "http://m.facebook.com/sharer.php?u=" + urlToShare;

			Intent sendIntent = new Intent(Intent.ACTION_VIEW);
			sendIntent.setData(Uri.parse(url));
			activity.startActivity(sendIntent);
		}
	}

	public static void shareOnTwitter(Activity activity, String object,
			String title, String thumbnailUrl) {

		// Check if twitter is installed
		if (AppUtils.isAppInstalled(activity.getApplicationContext(),
				"com.twitter.android")) {

			// thumbnailUrl is sent as EXTRA_STREAM, with object as the subject and title as the
			// text.
			Intent twitterIntent = new Intent();
			twitterIntent.setPackage("com.twitter.android");
			twitterIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			twitterIntent.setAction(Intent.ACTION_SEND);
			twitterIntent.putExtra(Intent.EXTRA_SUBJECT, object);
			twitterIntent.putExtra(Intent.EXTRA_TEXT, title);
			twitterIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(thumbnailUrl));
			twitterIntent.setType("image/*");

			activity.startActivity(twitterIntent);
		}
		else {
			// The fallback tweet page carries only the encoded title; the subject and thumbnail
			// are dropped.
			String tweetUrl = "https://twitter.com/intent/tweet?text="
					+ Uri.encode(title);
			Intent tweetIntent = new Intent(Intent.ACTION_VIEW);
			tweetIntent.setData(Uri.parse(tweetUrl));
			activity.startActivity(tweetIntent);
		}
	}

	public static void sendEmail(Activity activity, String addresses[],
			String subject, String message, String filePath) {

		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

		// Use the mail type when an account exists, otherwise plain HTML
		try {
			AccountManager am = (AccountManager) activity
					.getSystemService(Activity.ACCOUNT_SERVICE);
			Account[] accounts = am.getAccounts();
			if (accounts.length > 0) {
				emailIntent.setType("message/rfc822");
			}
			else {
				emailIntent.setType("text/html");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			emailIntent.setType("text/html");
		}

		emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// EXTRA_EMAIL takes the whole array of recipient addresses.
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, addresses);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, message);

		// An attachment is added only when filePath is given, and the path is parsed as a URI as
		// it stands.
		if (filePath != null) {
			emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(filePath));
		}

		activity.startActivity(emailIntent);
	}

	public static void shareOnGooglePlus(Activity activity, String object,
			String message, String thumbnailUrl) {

		// Only this package's presence is checked; when it is absent, nothing is shared and a
		// toast is shown.
		if (AppUtils.isAppInstalled(activity.getApplicationContext(),
				"com.google.android.gms")) {
			Intent gplusIntent = new Intent();
			gplusIntent.setPackage("com.google.android.gms");
			gplusIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			gplusIntent.putExtra(Intent.EXTRA_SUBJECT, object);
			gplusIntent.putExtra(Intent.EXTRA_TEXT, message);
			gplusIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(thumbnailUrl));
			gplusIntent.setType("text/plain");

			activity.startActivity(gplusIntent);
		}
		else {
			Toast.makeText(activity, "Google plus not installed",
					Toast.LENGTH_LONG).show();
		}
	}
}
