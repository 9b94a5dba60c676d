/*
 * Static helpers shared across the app: distances between coordinates and to the tracker's last
 * fix, object serialization to and from the app's private files, date formatting and calendar
 * building, custom font loading with a per-resource cache, and checks on connectivity, device
 * model and installed packages. Most failures are swallowed: a method logs the exception and
 * returns a sentinel such as -1, null or an empty string, so callers must test for those values
 * rather than catch. Fonts flow from setFontFromAttributes to setFontFromResource to loadTypeface.
 * loadTypeface copies a raw font into internal storage once per resource id and reuses the cached
 * Typeface after that.
 */
package com.jv.bobby.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.jv.bobby.R;
import com.jv.bobby.model.GeoPoint;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class AppUtils {

	/**
	 * Keyed by raw font resource id, and guarded by synchronizing on itself in loadTypeface.
	 */
	private static final Hashtable<Integer, Typeface> typefaceCache = new Hashtable<Integer, Typeface>();

	/**
	 * Returns kilometres from the tracker's last known location, or -1 when no location has been
	 * recorded; for example, 2500 m from distanceBetween gives 2.5.
	 */
	public static double distanceToCurrentLocation(double lat2, double lng2) {

		double result = -1;
		Location loc = LocationTracker.getInstance().getLastLocation();
		if (loc != null) {
			result = AppUtils.distanceBetween(loc.getLatitude(),
					loc.getLongitude(), lat2, lng2) / 1000.0;
		}

		return result;
	}

	/**
	 * Returns metres, taken from the first slot that Location.distanceBetween fills, or -1 if that
	 * call throws.
	 */
	public static float distanceBetween(double lat1, double lng1, double lat2,
			double lng2) {

		float result = -1;

		try {
			float[] results = new float[2];
			Location.distanceBetween(lat1, lng1, lat2, lng2, results);
			result = results[0];
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Reads one serialized object from the app's private file at path and returns null on any
	 * failure, such as a missing file or a class that can't be read, so callers can't tell
	 * "absent" from "unreadable".
	 */
	public static Object readObject(Context context, String path) {

		Object result = null;

		FileInputStream fis = null;
		ObjectInputStream is = null;

		try {
			fis = context.openFileInput(path);
			is = new ObjectInputStream(fis);
			result = is.readObject();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// The object stream is closed before the file stream it wraps, each in its own try, so
			// a failure closing one still lets the other close.
			try {
				if (is != null) {
					is.close();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				try {
					if (fis != null) {
						fis.close();
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	public static String getGooglePlayUrl(Context context, int product) {

		String result = "";

		// Whatever product is, the result is the UrlGooglePlay template with this app's package
		// name substituted.
		if (product == 4) {
			result = String.format(context.getResources().getString(
					R.string.UrlGooglePlay), context.getPackageName());
		}
		else {
			result = String.format(context.getResources().getString(
					R.string.UrlGooglePlay), context.getPackageName());
		}
		return result;
	}

	/**
	 * Returns an empty string instead of throwing, for example when date is null.
	 */
	public static String formatDate(Date date, String format) {

		String result = "";

		try {
			result = DateFormat.format(format, date.getTime()).toString();
		}
		catch (Exception ex) {}
		return result;
	}

	/**
	 * Compares the day, month and year of date with the current time in the default time zone; the
	 * time of day is ignored.
	 */
	public static boolean isSameDay(Date date) {

		boolean result = false;

		Calendar calNow = Calendar.getInstance();
		Calendar calDate = AppUtils.getDefaultCalendar();
		calDate.setTime(date);

		result = calNow.get(Calendar.DAY_OF_MONTH) == calDate
				.get(Calendar.DAY_OF_MONTH)
				&& calNow.get(Calendar.MONTH) == calDate.get(Calendar.MONTH)
				&& calNow.get(Calendar.YEAR) == calDate.get(Calendar.YEAR);

		return result;
	}

	/**
	 * Keeps the current time of day but pins the date to 1 January 2000, giving a fixed day for
	 * comparing times alone.
	 */
	public static Calendar getDefaultCalendar() {

		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.MONTH, 0);
		calendar.set(Calendar.YEAR, 2000);

		return calendar;
	}

	/**
	 * Seconds and milliseconds keep their current values; for example, getCalendarAt(8, 30) called
	 * at 14:12:45 gives 1 January 2000 08:30:45.
	 */
	public static Calendar getCalendarAt(int hourOfDay, int minute) {

		Calendar calendar = AppUtils.getDefaultCalendar();
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);

		return calendar;
	}

	/**
	 * Returns null when the text does not match format or the pattern is invalid.
	 */
	public static Date parseDate(String dateString, String format) {

		Date result = null;

		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			result = sdf.parse(dateString);
		}
		catch (Exception ex) {}

		return result;
	}

	/**
	 * mode is a Context file mode such as MODE_PRIVATE. Errors are logged, not thrown.
	 */
	public static void writeObject(Context context, String path, Object data,
			int mode) {

		// Nested finally blocks close the file stream even when closing the object stream fails,
		// and any exception, including one from opening the file, ends up in the log.
		try {
			FileOutputStream fos = context.openFileOutput(path, mode);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			try {
				os.writeObject(data);
				os.flush();
			}
			finally {
				try {
					os.close();
				}
				finally {
					fos.close();
				}
			}
		}
		catch (Exception ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * A resourceId of -1 means no font was given and leaves the view's typeface unchanged.
	 */
	public static void setFontFromResource(TextView customFontTextView,
			Context context, int resourceId) {

		if (resourceId != -1) {
			Typeface tf = loadTypeface(context, resourceId);
			applyTypeface(customFontTextView, tf);
		}
	}

	public static void setFontFromAttributes(TextView customFontTextView,
			Context context, AttributeSet attrs, int[] styleable,
			int typefaceIndex) {

		// Skipped in the layout editor preview, where no font is copied or loaded.
		if (!customFontTextView.isInEditMode()) {
			TypedArray styledAttrs = context.getTheme().obtainStyledAttributes(
					attrs, styleable, 0, 0);
			try {
				// -1 comes back when the attribute is absent, and setFontFromResource treats it as
				// no font.
				int resourceId = styledAttrs.getResourceId(typefaceIndex, -1);
				setFontFromResource(customFontTextView, context, resourceId);
			}
			finally {
				// Recycled in finally so the TypedArray is returned even if applying the font
				// throws.
				styledAttrs.recycle();
			}
		}
	}

	public static void applyTypeface(TextView customFontTextView,
			Typeface customFont) {

		if (customFont != null) {
			customFontTextView.setTypeface(customFont);
		}
	}

	/**
	 * Never returns null, because any failure falls back to Typeface.DEFAULT. The first call for a
	 * resource copies the font to a file, and later calls return the cached instance.
	 */
	public static Typeface loadTypeface(Context context, int resourceId) {

		Typeface tf = null;
		if (resourceId != -1) {
			// Holding the lock across the copy means two threads asking for the same uncached font
			// copy it only once.
			synchronized (typefaceCache) {
				tf = typefaceCache.get(resourceId);
				if (tf == null) {
					try {
						tf = copyFontToCache(context, resourceId);
						// Hashtable rejects null values, so a null from copyFontToCache throws
						// here and is caught. The font stays uncached and the default font is
						// returned.
						typefaceCache.put(resourceId, tf);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		if (tf == null) {
			Log.e("Bobby", "Typeface not loaded... Set default font");
			tf = Typeface.DEFAULT;
		}
		return tf;
	}

	/**
	 * Writes the raw resource to custom_fonts/<resourceId>.ttf under the app's files directory,
	 * replacing any earlier copy, then builds the Typeface from that file; returns null when the
	 * directory can't be created.
	 */
	private static Typeface copyFontToCache(Context context, int resourceId)
			throws IOException {

		InputStream is = context.getResources().openRawResource(resourceId);

		String dirPath = context.getFilesDir() + "/custom_fonts";
		File dir = new File(dirPath);

		if (dir.exists() || dir.mkdirs()) {
			String filePath = dirPath + "/" + resourceId + ".ttf";
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
			// The buffer is sized from available(), and the loop copies chunk by chunk until read
			// returns 0 or -1.
			byte[] data = new byte[is.available()];
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(filePath));
			int bytesRead;
			while ((bytesRead = is.read(data)) > 0) {
				bos.write(data, 0, bytesRead);
			}
			bos.close();
			is.close();

			return Typeface.createFromFile(filePath);
		}
		else {
			is.close();
			return null;
		}
	}

	public static boolean isNetworkAvailable(Context context) {

		boolean result = false;

		// False for a null context or when there is no active network.
		if (context != null) {
			ConnectivityManager conMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();

			if (networkInfo != null) {
				result = networkInfo.isAvailable() && networkInfo.isConnected();
			}
		}

		return result;
	}

	public static String getDeviceInfo() {

		String result = "";

		try {
			// MANUFACTURER is read by reflection, giving for example "Android - maker - model"; if
			// the lookup throws, only the model is used.
			result = "Android - "
					+ Build.class.getField("MANUFACTURER").get(
							Build.class.getField("MANUFACTURER")) + " - "
					+ Build.MODEL;
		}
		catch (Exception e) {
			result = "Android - " + Build.MODEL;
		}

		return result;
	}

	public static boolean isWithinRadius(GeoPoint geoPoint, Location location) {

		boolean result = false;

		double distance = AppUtils.distanceBetween(geoPoint.getLat(),
				geoPoint.getLng(), location.getLatitude(), location.getLongitude());

		// A point exactly on the radius counts as inside: with a radius of 100 m, a distance of
		// 100 gives true and 100.5 gives false.
		result = !(distance > geoPoint.getRadiusInMetter());

		return result;
	}

	/**
	 * Matches by substring, so any package whose id contains name counts as installed; false when
	 * name is null.
	 */
	public static boolean isAppInstalled(Context context, String name) {

		boolean result = false;

		if (name != null) {
			final PackageManager pm = context.getPackageManager();
			final List<ApplicationInfo> packList = pm.getInstalledApplications(
					PackageManager.GET_META_DATA);
			if (packList != null) {
				for (int i = 0; i < packList.size(); i++) {
					if (packList.get(i).packageName.contains(name)) {
						result = true;
						break;
					}
				}
			}
		}

		return result;
	}
}
