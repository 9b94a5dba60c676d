/*
 * Robolectric tests of the alerts list on the home screen. They check which alerts it shows and in
 * what order, what bike, bus and traffic cards display from backend answers or saved images, and
 * how a swipe removes an alert, its notification and its saved copy. alert builds a program,
 * creates its alert at a point and adds the alert to the application. startHome builds the
 * activity and finds the list; cardView scrolls a position into view and returns its row, and card
 * flattens that row into text lines for substring checks.
 */
package com.jv.bobby;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jv.bobby.activity.HomeActivity;
import com.jv.bobby.alert.holder.TrafficViewHolder;
import com.jv.bobby.configuration.Bobby;
import com.jv.bobby.model.Alert;
import com.jv.bobby.model.Alerts;
import com.jv.bobby.model.GeoPoint;
import com.jv.bobby.model.Program;
import com.jv.bobby.model.condition.ConditionGeo;
import com.jv.bobby.model.task_action.BikeAction;
import com.jv.bobby.model.task_action.BusAction;
import com.jv.bobby.model.task_action.MailAction;
import com.jv.bobby.model.task_action.SMSAction;
import com.jv.bobby.model.task_action.TaskAction;
import com.jv.bobby.model.task_action.TraficAction;
import com.jv.bobby.utils.AppUtils;
import com.jv.bobby.utils.BobbyFiles;
import com.jv.bobby.utils.LocationTracker;
import com.jv.bobby.utils.ProgramsChecker;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Date;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyAlertsTest {

    private static final String WELCOME = "Bienvenue !";

    /**
     * The same application object the activities use, so alerts added here are the ones the list
     * reads.
     */
    private final Bobby app = (Bobby) RuntimeEnvironment.getApplication();
    private RecyclerView list;

    /** A fired alert of a program, at the default point or at a far one the backend has no data for. */
    private Alert alert(int id, int type, TaskAction action, boolean far) {
        // A frequency and null conditions are enough here, since the alert comes straight from
        // createAlert rather than from a location check.
        Program program = new Program("alert " + id, type, action, Program.FREQUENCY_ALL_PASSAGE, null, null, null, true, new Date());
        // The program id matches the alert id, so each helper call gives a distinct program.
        program.m_id = id;
        // The far point lies well away from the default coordinates, so the backend has no data
        // around it; both points get a 10 km radius.
        GeoPoint point = far ? new GeoPoint("", 48.85, 2.35) : new GeoPoint("", TestSupport.LAT, TestSupport.LNG);
        point.setRadiusInKm(10);
        Alert alert = program.createAlert(id, point);
        app.alerts.add(alert);
        return alert;
    }

    private ActivityController<HomeActivity> startHome() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        list = (RecyclerView) home.get().findViewById(R.id.RecyclerViewMyAlerts);
        return home;
    }

    private View cardView(int position) {
        // Scrolling first makes the row exist, since RecyclerView keeps view holders only for rows
        // it has laid out.
        list.scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts the card at this position shows, one a line. */
    private String card(int position) {
        return texts(cardView(position));
    }

    private static String texts(View view) {
        // Hidden or gone views add nothing: a card with a visible title and date and a gone
        // subtitle yields title, newline, date, newline.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    private static String time(Alert alert) {
        // Hours and minutes with a literal h, such as 09h05 for 9:05, matching what the cards are
        // checked to contain.
        return DateFormat.format("HH'h'mm", alert.m_date).toString();
    }

    @Test
    public void firedAlertsShowNewestFirst() throws Exception {
        startHome();
        // With no alerts the list holds two default cards, the welcome card and the how-to card.
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(card(0).contains(WELCOME));
        assertTrue(card(1).contains("Comment ça marche ?\n1. Touchez Ajouter"));

        Alert sms = alert(1, Program.TYPE_SMS, new SMSAction("0611223344", "On my way"), false);
        Alert mail = alert(2, Program.TYPE_MAIL, new MailAction("me@mail.example", "boss@mail.example", "Late", "Stuck"), false);
        // A hidden alert still gets a card but a removed one does not: after the refresh the count
        // is 2, the mail is first, and the default cards are gone.
        mail.m_status = Alert.STATUS_HIDE;
        alert(3, Program.TYPE_SMS, new SMSAction("0699999999", "Swiped"), false).m_status = Alert.STATUS_REMOVE;
        app.sendBroadcast(new Intent("intent_action_refresh_ui"));
        shadowOf(getMainLooper()).idle();

        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(card(0).contains("E-mail envoyé\nAujourd'hui\n" + time(mail) + "\nboss@mail.example\n"));
        assertTrue(card(1).contains("SMS envoyé\nAujourd'hui\n" + time(sms) + "\n0611223344\n"));
        // Showing the SMS card leaves its status at STATUS_CREATE_VISIBLE.
        assertEquals(Alert.STATUS_CREATE_VISIBLE, sms.m_status);
    }

    @Test
    public void programCardsShowWhatTheBackendAnswers() throws Exception {
        HttpServer server = TestSupport.startBackend();
        try {
            // A known last location is set before Home opens, so the cards have a position from
            // the start.
            LocationTracker.getInstance().setLastLocation(TestSupport.location(TestSupport.LAT, TestSupport.LNG));
            // Added first, so it lands last in the newest-first list; card 0 is bike alert 3, card
            // 1 is bus alert 2, and card 2 is this far bike alert.
            alert(1, Program.TYPE_BIKE, new BikeAction(), true);
            alert(2, Program.TYPE_BUS, new BusAction(), false);
            Alert bike = alert(3, Program.TYPE_BIKE, new BikeAction(), false);
            startHome();

            // idleUntil keeps running the looper until the card shows the text, because the
            // backend answer arrives from a worker thread.
            TestSupport.idleUntil(() -> card(0).contains("Prochains passages\nPlace du Marché\n5 vélos disponibles / 12 places libres\n0.2 km\n"));
            assertTrue(card(0).contains("Avenue de la Gare\n"));
            assertFalse(card(0).contains("Parc des Sources"));
            TestSupport.idleUntil(() -> card(1).contains("MAIRIE\n0.2 km\nBus 12\nLes Peupliers - Gare Centrale\n"));
            // Departure times depend on the clock, so the second bus line is matched by pattern:
            // three HH:MM times joined by spaced dashes.
            assertTrue(card(1).matches("(?s).*Bus 34\nMairie - Zone des Prés\n\\d\\d:\\d\\d - \\d\\d:\\d\\d - \\d\\d:\\d\\d\n.*"));
            // The backend has no data at the far point, which ServiceError reports as 404, so the
            // card shows a message instead of places.
            TestSupport.idleUntil(() -> card(2).contains("Vélo : bientôt disponible dans votre ville !"));

            // REFRESH takes a new fix, near another station, and reloads around it
            cardView(0).findViewById(R.id.ButtonRefresh).performClick();
            LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            // Simulated only after the click, so the refresh must wait for a fresh fix rather than
            // reuse the tracker's last location.
            shadowOf(locations).simulateLocation(TestSupport.location(44.871, -0.70));
            TestSupport.idleUntil(() -> card(0).contains("Prochains passages\nRue du Moulin\n11 vélos disponibles / 20 places libres\n0.1 km\n"));
            // The alert's stored position moves to the new fix, not only the card's display.
            assertEquals(44.871, bike.m_positionOccurs.getLat(), 1e-9);
        } finally {
            server.stop(0);
        }
    }

    /**
     * Native graphics mode gives real bitmaps, which the image checks below depend on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void trafficCardKeepsItsImageAfterARestart() throws Exception {
        TraficAction traffic = new TraficAction();
        traffic.m_geoPointCenter = new GeoPoint("", TestSupport.LAT, TestSupport.LNG);
        traffic.m_zoomLevel = 14;
        Alert alert = alert(1, Program.TYPE_TRAFIC, traffic, false);
        ActivityController<HomeActivity> home = startHome();
        assertTrue(card(0).contains("alert 1\nTrafic à proximité\n"));
        assertNotNull(((BitmapDrawable) ((ImageView) cardView(0).findViewById(R.id.ImageViewTrafic)).getDrawable()).getBitmap());
        byte[] png = ((TraficAction) alert.m_program.m_action).m_imageTrafic;
        // A PNG file starts with one byte and then the letters PNG, so bytes 1 to 3 show the
        // stored image was encoded as PNG.
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));

        // the app restarts: Home saves the alerts as it closes, a new Home shows them from the file
        home.pause().stop().destroy();
        // Reads the alerts back from the file written while Home was destroyed, replacing the list
        // in memory.
        app.alerts = BobbyFiles.loadAlerts(app);
        TraficAction loaded = (TraficAction) app.alerts.get(0).m_program.m_action;
        byte[] kept = loaded.m_imageTrafic;
        startHome();
        assertNotNull(((BitmapDrawable) ((ImageView) cardView(0).findViewById(R.id.ImageViewTrafic)).getDrawable()).getBitmap());
        // The new Home must show the image from the loaded bytes without replacing that array.
        assertSame(kept, loaded.m_imageTrafic);

        // a card bound to another alert before the image came keeps that alert's image
        TraficAction late = new TraficAction();
        late.m_imageTrafic = kept;
        TrafficViewHolder holder = (TrafficViewHolder) list.getChildViewHolder(cardView(0));
        Handler handler = new Handler(getMainLooper());
        // Both binds happen before the looper runs, so work started for the second alert is still
        // pending when the holder is rebound to the first.
        holder.bind(alert(2, Program.TYPE_TRAFIC, late, false), handler, null);
        holder.bind(app.alerts.get(0), handler, null);
        shadowOf(getMainLooper()).idle();
        // The shown bitmap must be the very object cached on the loaded action.
        assertSame(loaded.m_bitmapTrafic, ((BitmapDrawable) holder.trafficImage.getDrawable()).getBitmap());
    }

    @Test
    public void swipedAlertIsHiddenForGood() throws Exception {
        ConditionGeo zone = new ConditionGeo();
        GeoPoint point = new GeoPoint("zone", TestSupport.LAT, TestSupport.LNG);
        point.setRadiusInKm(1);
        // A 1 km zone around the default point, so triggering at that point is inside it.
        zone.m_listGeo.add(point);
        Program program = new Program("sms", Program.TYPE_SMS, new SMSAction("0611223344", "On my way"), Program.FREQUENCY_ALL_PASSAGE, null, zone, null, true, new Date());
        // Fires the program the way a location check does, which also posts a notification, unlike
        // the alert helper.
        ProgramsChecker.triggerProgram(app, TestSupport.location(TestSupport.LAT, TestSupport.LNG), program, app.alerts);
        Alert alert = app.alerts.get(0);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(alert.m_idNotification));
        startHome();
        View row = cardView(0);

        // The gesture starts at x 20 on the row's vertical middle and moves right in 60 px steps
        // to 300: a 280 px rightward drag, well past the touch slop, with no vertical movement.
        float y = row.getTop() + row.getHeight() / 2f;
        long start = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 20, y, 0));
        for (int x = 60; x <= 300; x += 60) {
            list.dispatchTouchEvent(MotionEvent.obtain(start, start + x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(start, start + 400, MotionEvent.ACTION_UP, 300, y, 0));
        shadowOf(getMainLooper()).idle();

        // The swiped alert leaves the list at once, is marked removed, and its notification is
        // gone.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(Alert.STATUS_REMOVE, alert.m_status);
        assertNull(shadowOf(notifications).getNotification(alert.m_idNotification));
        app.sendBroadcast(new Intent("intent_action_refresh_ui"));
        shadowOf(getMainLooper()).idle();
        // After a refresh the removed alert stays out, so the empty-list welcome card returns.
        assertTrue(card(0).contains(WELCOME));
        // saved soon after, even if the app is killed before Home is destroyed
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The file is read directly while the activity is still alive, so the removed status must
        // have come from the delayed save run by the three idle seconds.
        assertEquals(Alert.STATUS_REMOVE, ((Alerts) AppUtils.readObject(app, "file_alerts")).get(0).m_status);
    }
}
