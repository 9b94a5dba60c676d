package com.jv.bobby;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.telephony.SmsManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.jv.bobby.configuration.Bobby;
import com.jv.bobby.model.Alert;
import com.jv.bobby.model.Alerts;
import com.jv.bobby.model.GeoPoint;
import com.jv.bobby.model.Program;
import com.jv.bobby.model.Programs;
import com.jv.bobby.model.condition.ConditionDay;
import com.jv.bobby.model.condition.ConditionGeo;
import com.jv.bobby.model.condition.ConditionHour;
import com.jv.bobby.model.task_action.BusAction;
import com.jv.bobby.model.task_action.MailAction;
import com.jv.bobby.model.task_action.SMSAction;
import com.jv.bobby.model.task_action.TaskAction;
import com.jv.bobby.model.task_action.data.Line;
import com.jv.bobby.model.task_action.data.Station;
import com.jv.bobby.network.ServiceRequest;
import com.jv.bobby.preferences.BobbyPreferences;
import com.jv.bobby.utils.AppUtils;
import com.jv.bobby.utils.GeofenceManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZoneEntryTest {

    private final Bobby app = (Bobby) RuntimeEnvironment.getApplication();

    /**
     * A program whose 200 m zone is centred on the given point, added to the app's programs; with
     * days, it also runs from 00:00 to 23:59, so it holds at any time of day.
     */
    private Program program(int id, int type, TaskAction action, int frequency, double lat, ConditionDay days) {
        ConditionGeo geo = new ConditionGeo();
        GeoPoint point = new GeoPoint("zone_" + id, lat, TestSupport.LNG);
        point.setRadiusInKm(0.2f);
        geo.m_listGeo.add(point);
        ConditionHour hours = days == null ? null : new ConditionHour(AppUtils.getCalendarAt(0, 0), AppUtils.getCalendarAt(23, 59));
        Program program = new Program("program " + id, type, action, frequency, hours, geo, days, true, new Date());
        program.m_id = id;
        app.programs.add(program);
        return program;
    }

    /** Hands the service an entry at the default point, as the system would. */
    private void enter(int errorCode) {
        Intent intent = new Intent(app, BobbyGeofenceTransitionIntentService.class);
        intent.putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER);
        intent.putExtra(GeofencingEvent.EXTRA_TRIGGERING_LOCATION, TestSupport.location(TestSupport.LAT, TestSupport.LNG));
        intent.putExtra(GeofencingEvent.EXTRA_ERROR_CODE, errorCode);
        Robolectric.buildIntentService(BobbyGeofenceTransitionIntentService.class, intent).handleIntent();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void entryFiresTheProgramsOfTheZoneOnce() throws Exception {
        ConditionDay everyDay = new ConditionDay(true, true, true, true, true, true, true);
        boolean[] notToday = new boolean[8];
        Arrays.fill(notToday, true);
        notToday[Calendar.getInstance().get(Calendar.DAY_OF_WEEK)] = false;
        ConditionDay otherDays = new ConditionDay(notToday[2], notToday[3], notToday[4], notToday[5], notToday[6], notToday[7], notToday[1]);
        program(1, Program.TYPE_SMS, new SMSAction("0611223344", "On my way"), Program.FREQUENCY_ALL_PASSAGE, TestSupport.LAT, everyDay);
        program(2, Program.TYPE_SMS, new SMSAction("0622222222", "Far away"), Program.FREQUENCY_ALL_PASSAGE, TestSupport.LAT + 0.05, everyDay);
        program(3, Program.TYPE_SMS, new SMSAction("0633333333", "Not today"), Program.FREQUENCY_ALL_PASSAGE, TestSupport.LAT, otherDays);
        Program once = program(4, Program.TYPE_SMS, new SMSAction("0644444444", "Just once"), Program.FREQUENCY_ONE_PASSAGE, TestSupport.LAT, null);
        GeofenceManager.getInstance().addProgramsGeofences(app.programs, null);

        enter(1000);
        assertTrue(app.alerts.isEmpty());
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

        enter(0);
        assertEquals(2, app.alerts.size());
        Alerts saved = (Alerts) AppUtils.readObject(app, "file_alerts");
        assertEquals(2, saved.size());
        // programs are checked from the last one, so the SMS of program 1 goes out last
        Alert alert = app.alerts.get(1);
        assertEquals(1, alert.m_program.m_id);
        assertEquals(Alert.STATUS_CREATE_NOT_VISIBLE, alert.m_status);
        assertEquals("0611223344", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("On my way", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(alert.m_idNotification);
        assertEquals("program 1", notification.extras.getString(Notification.EXTRA_TITLE));
        // the speech engine gets ready, as the system would tell
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(speech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("SMS envoyé au 0611223344", shadowOf(speech).getLastSpokenText());
        assertTrue(alert.m_readed);
        // the engine is let go once its text is spoken
        shadowOf(getMainLooper()).idle();
        assertTrue(shadowOf(speech).isShutdown());

        // the one-passage program fired, then left the programs, their file and the geofences
        assertEquals(4, app.alerts.get(0).m_program.m_id);
        assertFalse(app.programs.contains(once));
        assertEquals(3, ((Programs) AppUtils.readObject(app, "file_programs")).size());
        assertEquals(Arrays.asList("zone_1", "zone_2", "zone_3"), AppUtils.readObject(app, "file_geofences"));

        enter(0);
        assertEquals(2, app.alerts.size());
    }

    @Test
    public void mailAndBusAlertsReachTheBackend() throws Exception {
        HttpServer server = TestSupport.startBackend();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            BobbyPreferences.getInstance().setBusLimit(1);
            program(1, Program.TYPE_MAIL, new MailAction("me@mail.example", "boss@mail.example", "Late", "Stuck"), Program.FREQUENCY_ALL_PASSAGE, TestSupport.LAT, null);
            program(2, Program.TYPE_BUS, new BusAction(), Program.FREQUENCY_ALL_PASSAGE, TestSupport.LAT, null);
            enter(0);
            TestSupport.idleUntil(() -> printed.toString().contains("notification ")
                    && ((BusAction) app.alerts.get(0).m_program.m_action).m_stations != null);
        } finally {
            System.setOut(out);
            server.stop(0);
        }
        assertTrue(printed.toString().contains("notification from=me@mail.example to=boss@mail.example object=Late message=Stuck"));
        BusAction bus = (BusAction) app.alerts.get(0).m_program.m_action;
        assertEquals(1, bus.m_stations.size());
        Station stop = bus.m_stations.get(0);
        assertEquals("Mairie", stop.m_name);
        Line line = stop.m_lines.get(0);
        assertEquals("Bus 12", line.m_name);
        assertEquals("Les Peupliers - Gare Centrale", line.m_directions.get(0).getDirectionString());
        assertTrue(line.m_directions.get(0).getSchedulesString().matches("\\d\\d:\\d\\d - \\d\\d:\\d\\d - \\d\\d:\\d\\d"));

        // the mail was read out when it went; the answer to its post is not read out again
        Alert mail = app.alerts.get(1);
        assertFalse(mail.m_readed);
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        ServiceRequest request = new ServiceRequest();
        request.context = app;
        mail.success(request);
        assertSame(speech, ShadowTextToSpeech.getLastTextToSpeechInstance());
    }
}
