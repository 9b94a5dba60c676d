/*
 * Robolectric tests of the app's rules, each checked through the real classes and the real clock:
 * day and hour windows, the radius test behind geo conditions, the one-hour guard against
 * repeating an alert, the fifteen-minute life of an alert, how the settings bars snap when let go,
 * and how saved geofence ids are merged and dropped. The helpers build a Program with an SMS
 * action, a GeoPoint whose radius is given in metres, a ConditionDay for one day, and an hour
 * window checked against now. Tests that read the clock repeat their reads until the day or minute
 * stays the same, so a rollover cannot mix two moments.
 */
package com.jv.bobby;

import android.location.Location;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.google.android.gms.location.Geofence;
import com.jv.bobby.activity.SettingsActivity;
import com.jv.bobby.configuration.Bobby;
import com.jv.bobby.model.Alert;
import com.jv.bobby.model.Alerts;
import com.jv.bobby.model.GeoPoint;
import com.jv.bobby.model.Program;
import com.jv.bobby.model.condition.ConditionDay;
import com.jv.bobby.model.condition.ConditionGeo;
import com.jv.bobby.model.condition.ConditionHour;
import com.jv.bobby.model.task_action.SMSAction;
import com.jv.bobby.preferences.BobbyPreferences;
import com.jv.bobby.utils.AppUtils;
import com.jv.bobby.utils.GeofenceCallback;
import com.jv.bobby.utils.GeofenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * The application under test, used as the Context for writing and reading the saved geofence
     * list.
     */
    private final Bobby app = (Bobby) RuntimeEnvironment.getApplication();

    /**
     * Builds an SMS program sent to "06" followed by the id, with no hour or day condition and an
     * empty ConditionGeo. The id is set after construction because the guard test tells programs
     * apart by name and id together.
     */
    private static Program program(String name, int id) {
        Program program = new Program(name, Program.TYPE_SMS, new SMSAction("06" + id, "hi"), Program.FREQUENCY_ALL_PASSAGE,
                null, new ConditionGeo(), null, true, new Date());
        program.m_id = id;
        return program;
    }

    /**
     * The radius is set in metres; the place test checks that 500 m reads back as 0.5 km.
     */
    private static GeoPoint point(String name, double lat, double lng, float metres) {
        GeoPoint point = new GeoPoint(name, lat, lng);
        point.setRadiusInMetter(metres);
        return point;
    }

    /**
     * ConditionDay takes Monday through Saturday, then Sunday, while Calendar numbers Sunday 1 and
     * Saturday 7, so day 2 goes first and day 1 last. With on true only that day is set; with on
     * false every day but that one, e.g. onlyDay(1, false) sets Monday to Saturday and leaves
     * Sunday off.
     */
    private static ConditionDay onlyDay(int day, boolean on) {
        return new ConditionDay((day == 2) == on, (day == 3) == on, (day == 4) == on, (day == 5) == on, (day == 6) == on,
                (day == 7) == on, (day == 1) == on);
    }

    /**
     * Builds a window between two times of today and asks whether the current time falls inside
     * it.
     */
    private static boolean window(int h1, int m1, int h2, int m2) {
        return new ConditionHour(AppUtils.getCalendarAt(h1, m1), AppUtils.getCalendarAt(h2, m2)).conditionHourOk();
    }

    @Test
    public void dayAndHourWindowsFollowTheClockWithBoundsIncluded() {
        int today;
        boolean[] only = new boolean[8];
        boolean[] allBut = new boolean[8];
        // If the day changes while the fourteen conditions are being read, the loop reads them all
        // again, so today and every result belong to the same day.
        do {
            today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            for (int day = 1; day <= 7; day++) {
                only[day] = onlyDay(day, true).conditionDayOk();
                allBut[day] = onlyDay(day, false).conditionDayOk();
            }
        } while (today != Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        for (int day = 1; day <= 7; day++) {
            // Calendar numbers Sunday 1, so on a Sunday only onlyDay(1, true) may pass and only
            // onlyDay(1, false) may fail.
            assertEquals("only day " + day + ", today " + today, day == today, only[day]);
            assertEquals("all but day " + day + ", today " + today, day != today, allBut[day]);
        }

        // A zone where it is now about noon, so windows of an hour either side never wrap midnight.
        TimeZone saved = TimeZone.getDefault();
        try {
            // The offset puts local time at about noon: at 09:xx UTC the zone becomes "GMT+03:00",
            // at 23:xx UTC "GMT-11:00". Either way h is 12 and h - 2 to h + 2 stay within the day.
            int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - utcHour)));
            boolean[] got;
            Calendar now;
            // The loop repeats until the minute read before the checks is still the minute after
            // them, so h and m match every window.
            do {
                now = Calendar.getInstance();
                int h = now.get(Calendar.HOUR_OF_DAY);
                int m = now.get(Calendar.MINUTE);
                Program failing = program("P", 1);
                failing.m_conditionHour = new ConditionHour(AppUtils.getCalendarAt(h, m + 1), AppUtils.getCalendarAt(h + 1, m));
                // Expected in order: a window of exactly now passes because both bounds count; one
                // ending a minute ago fails; one starting a minute ahead fails; one around now
                // passes; the hour ahead and the hour before fail; a program holding the window a
                // minute ahead fails too.
                got = new boolean[] {window(h, m, h, m), window(h - 1, m, h, m - 1), window(h, m + 1, h + 1, m),
                        window(h - 1, 59, h + 1, 0), window(h + 1, 0, h + 2, 0), window(h - 2, 0, h - 1, 59),
                        failing.conditionHourOk()};
            } while (now.get(Calendar.MINUTE) != Calendar.getInstance().get(Calendar.MINUTE));
            assertArrayEquals("at " + now.getTime(), new boolean[] {true, false, false, true, false, false, false}, got);
        } finally {
            // Restored in finally so a failed assertion does not leave the noon zone for the tests
            // that follow.
            TimeZone.setDefault(saved);
        }

        // A program with no day and no hour condition passes both checks, and an hour window with
        // no begin passes even with its end at midnight.
        Program open = program("P", 1);
        assertTrue(open.conditionDayOk());
        assertTrue(open.conditionHourOk());
        open.m_conditionHour = new ConditionHour(null, AppUtils.getCalendarAt(0, 0));
        assertTrue(open.conditionHourOk());
    }

    @Test
    public void placeTestTakesTheRadiusInMetres() {
        // 0.00445 degrees of latitude is about 495 m and 0.00455 about 506 m, so the two locations
        // sit just inside and just outside a 500 m radius. Read as kilometres, both would be
        // inside.
        GeoPoint centre = point("centre", TestSupport.LAT, TestSupport.LNG, 500);
        assertEquals(0.5f, centre.getRadiusInKm(), 1e-6);
        Location inside = TestSupport.location(TestSupport.LAT + 0.00445, TestSupport.LNG);
        Location outside = TestSupport.location(TestSupport.LAT + 0.00455, TestSupport.LNG);
        assertTrue(AppUtils.isWithinRadius(centre, inside));
        assertFalse(AppUtils.isWithinRadius(centre, outside));

        ConditionGeo geo = new ConditionGeo();
        // A geo condition with no points matches no location.
        assertFalse(geo.conditionGeoOk(inside));
        // A far point listed first means the match must come from a later entry of the list.
        geo.m_listGeo.add(point("far", 48.85, 2.35, 1000));
        geo.m_listGeo.add(centre);
        Program program = program("P", 1);
        program.m_conditionGeo = geo;
        assertTrue(program.conditionGeoOk(inside));
        assertFalse(program.conditionGeoOk(outside));
        // Both a ConditionGeo built from null and no geo condition at all let any location pass.
        program.m_conditionGeo = new ConditionGeo(null);
        assertTrue(program.conditionGeoOk(outside));
        program.m_conditionGeo = null;
        assertTrue(program.conditionGeoOk(outside));
    }

    @Test
    public void oneHourGuardNeedsSameNameAndIdWithinTheHour() {
        Program program = program("Bus 12", 7);
        Alert alert = program.createAlert(1, point("here", TestSupport.LAT, TestSupport.LNG, 500));
        Alerts alerts = new Alerts();
        // A null entry and an empty Alert sit before the real one; the guard must step over them
        // without failing.
        alerts.add(null);
        alerts.add(new Alert());
        alerts.add(alert);
        assertTrue(alerts.alertAllreadyTrigger(program));
        // Same name with another id, and another name with the same id, both count as a different
        // program.
        assertFalse(alerts.alertAllreadyTrigger(program("Bus 12", 8)));
        assertFalse(alerts.alertAllreadyTrigger(program("Bus 13", 7)));
        // 59 minutes ago is still inside the hour; 61 minutes ago is past it.
        alert.m_date = new Date(System.currentTimeMillis() - 59 * 60000L);
        assertTrue(alerts.alertAllreadyTrigger(program));
        alert.m_date = new Date(System.currentTimeMillis() - 61 * 60000L);
        assertFalse(alerts.alertAllreadyTrigger(program));
    }

    @Test
    public void alertExpiresAfterFifteenMinutes() {
        Alert alert = program("P", 1).createAlert(1, point("here", TestSupport.LAT, TestSupport.LNG, 500));
        // The 14 and 16 minute dates below sit one minute either side of 15, so the alert's own
        // date and System.currentTimeMillis must agree to within that minute.
        long skew = System.currentTimeMillis() - alert.m_date.getTime();
        assertTrue("System.currentTimeMillis() and the alert's Date differ by " + skew + " ms", Math.abs(skew) < 60000);
        assertFalse(alert.isElapsed());
        alert.m_date = new Date(System.currentTimeMillis() - 14 * 60000L);
        assertFalse(alert.isElapsed());
        // An alert that has not lapsed keeps its created status.
        assertEquals(Alert.STATUS_CREATE_NOT_VISIBLE, alert.m_status);
        alert.m_date = new Date(System.currentTimeMillis() - 16 * 60000L);
        assertTrue(alert.isElapsed());
        // Lapsing moves the alert to STATUS_HIDE.
        assertEquals(Alert.STATUS_HIDE, alert.m_status);
        // An alert already hidden or removed counts as lapsed even when just created, and keeps
        // its status.
        for (int status : new int[] {Alert.STATUS_HIDE, Alert.STATUS_REMOVE}) {
            Alert fresh = program("P", 1).createAlert(2, point("here", TestSupport.LAT, TestSupport.LNG, 500));
            fresh.m_status = status;
            assertTrue(fresh.isElapsed());
            assertEquals(status, fresh.m_status);
        }
    }

    /** Drags the bar's thumb to the given progress and lets go there. */
    private static void letGo(SeekBar bar, int progress) {
        // Maps progress 0 to 100 onto the track between the paddings: width 200 with paddings of
        // 20 gives a 160 px track, so progress 25 lands at x = 60.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * progress / 100f;
        float y = bar.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // Pressing 40 px to the right of the target makes the move a real drag back to x.
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x + 40, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        // The bar must sit exactly at the let-go progress before the release, so any change seen
        // afterwards comes from what happens on release.
        assertEquals(progress, bar.getProgress());
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Bus has three limits at 0, 50 and 100, so 24 falls back to 0 while 25 and 75 go up. Bike has
     * eight limits 100/7, about 14.3, apart: 7 snaps to 0 and 8 to 14 (limit 2); 92 snaps to 86
     * (limit 7) and 93 to 100 (limit 8). The preferences keep each case's limit for the next.
     */
    @Test
    public void settingsBarsSnapToTheNearestLimitAtEdgesAndMidpoints() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SeekBar bus = settings.findViewById(R.id.SeekBarBus);
        SeekBar bike = settings.findViewById(R.id.SeekBarBike);
        BobbyPreferences preferences = BobbyPreferences.getInstance();
        // let-go position, then the snapped position and the kept limit
        int[][] busCases = {{0, 0, 1}, {24, 0, 1}, {25, 50, 2}, {74, 50, 2}, {75, 100, 3}, {100, 100, 3}};
        for (int[] c : busCases) {
            letGo(bus, c[0]);
            assertEquals("bus let go at " + c[0], c[1], bus.getProgress());
            assertEquals("bus let go at " + c[0], c[2], preferences.getBusLimit());
        }
        int[][] bikeCases = {{100, 100, 8}, {7, 0, 1}, {8, 14, 2}, {92, 86, 7}, {93, 100, 8}, {0, 0, 1}};
        for (int[] c : bikeCases) {
            letGo(bike, c[0]);
            assertEquals("bike let go at " + c[0], c[1], bike.getProgress());
            assertEquals("bike let go at " + c[0], c[2], preferences.getBikeLimit());
        }
    }

    /**
     * The point's name becomes the geofence id seen in the saved list.
     */
    private static Geofence fence(String name) {
        return point(name, TestSupport.LAT, TestSupport.LNG, 500).createGeofence();
    }

    @Test
    public void savedGeofenceIdsMergeWithoutDoublesAndDrop() {
        // The saved list starts as a and b, so the merge below must add only c.
        AppUtils.writeObject(app, "file_geofences", new ArrayList<>(Arrays.asList("a", "b")), 0);
        GeofenceManager manager = GeofenceManager.getInstance();
        manager.addGeofences(new ArrayList<>(Arrays.asList(fence("b"), fence("c"))), null);
        assertEquals(Arrays.asList("a", "b", "c"), AppUtils.readObject(app, "file_geofences"));
        // The unknown id z is ignored; only a is dropped.
        manager.removeGeofences(new ArrayList<>(Arrays.asList("a", "z")), null);
        assertEquals(Arrays.asList("b", "c"), AppUtils.readObject(app, "file_geofences"));

        Program program = program("P", 1);
        program.m_conditionGeo.m_listGeo.add(point("c", TestSupport.LAT, TestSupport.LNG, 500));
        program.m_conditionGeo.m_listGeo.add(point("b", TestSupport.LAT, TestSupport.LNG, 500));
        // The flag is read right after the call, so the callback must run before
        // removeProgramGeofence returns.
        final boolean[] done = {false};
        manager.removeProgramGeofence(program, new GeofenceCallback() {
            @Override
            public void onComplete() {
                done[0] = true;
            }
        });
        assertTrue(done[0]);
        // every point of the program goes, not only the first
        assertEquals(Arrays.asList(), AppUtils.readObject(app, "file_geofences"));
    }
}
