/*
 * Robolectric tests of how transport actions parse backend JSON, how BobbyApi delivers answers and
 * errors, and how alert cards word those errors. Test JSON is written with single quotes and
 * converted to double quotes. Places are put a given number of degrees north of the TestSupport
 * coordinates, so their distances can be predicted with km. The tests cover bike and parking
 * arrays, station objects shared by bus, tram and metro, spoken departures, requests against the
 * TestSupport backend and a socket that drops every connection, and the error text shown in alert
 * cards. A location set on the LocationTracker singleton is cleared after each test, because later
 * parses use it for distances.
 */
package com.jv.bobby;

import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import com.jv.bobby.activity.HomeActivity;
import com.jv.bobby.alert.holder.ProgramAlertHolder;
import com.jv.bobby.configuration.Bobby;
import com.jv.bobby.model.Alert;
import com.jv.bobby.model.GeoPoint;
import com.jv.bobby.model.Program;
import com.jv.bobby.model.condition.ConditionGeo;
import com.jv.bobby.model.task_action.BikeAction;
import com.jv.bobby.model.task_action.BusAction;
import com.jv.bobby.model.task_action.MetroAction;
import com.jv.bobby.model.task_action.ParkingAction;
import com.jv.bobby.model.task_action.TaskAction;
import com.jv.bobby.model.task_action.TramAction;
import com.jv.bobby.model.task_action.data.Direction;
import com.jv.bobby.model.task_action.data.Line;
import com.jv.bobby.model.task_action.data.Station;
import com.jv.bobby.model.task_action.data.Stations;
import com.jv.bobby.network.BobbyApi;
import com.jv.bobby.network.ServiceCallback;
import com.jv.bobby.network.ServiceError;
import com.jv.bobby.network.ServiceRequest;
import com.jv.bobby.utils.AppUtils;
import com.jv.bobby.utils.LocationTracker;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    private final Bobby app = (Bobby) RuntimeEnvironment.getApplication();

    @After
    public void dropFix() {
        // Clearing the shared last location stops a location set in one test from giving distances
        // in the next.
        LocationTracker.getInstance().setLastLocation(null);
    }

    /** JSON written with single quotes. */
    private static String json(String text) {
        // Every single quote becomes a double quote, so names passed through it cannot contain an
        // apostrophe.
        return text.replace('\'', '"');
    }

    /**
     * The extra fields in `more` are placed before the closing brace, so `more` must start with a
     * comma or be empty. For example, place("Rue", 0, "") gives {"name": "Rue", "latitude": LAT,
     * "longitude": LNG}.
     */
    private static String place(String name, double north, String more) {
        return json("{'name': '" + name + "', 'latitude': " + (TestSupport.LAT + north) + ", 'longitude': " + TestSupport.LNG + more + "}");
    }

    /**
     * Wraps the given directions in a lines map that holds one line, L1, named "Lianes 1".
     */
    private static String stop(String name, double north, String directions) {
        return place(name, north, json(", 'lines': {'L1': {'name': 'Lianes 1', 'directions': {" + directions + "}}}"));
    }

    private static double km(double north) {
        return AppUtils.distanceBetween(TestSupport.LAT, TestSupport.LNG, TestSupport.LAT + north, TestSupport.LNG) / 1000.0;
    }

    @Test
    public void bikeAndParkingArraysGiveCountsTextsAndDistances() throws Exception {
        // With a known location the parsed bikes get distances. Parkings are parsed later with no
        // location and are expected to get -1.
        LocationTracker.getInstance().setLastLocation(TestSupport.location(TestSupport.LAT, TestSupport.LNG));
        BikeAction bikes = new BikeAction();
        bikes.initWithJsonObject(new JSONArray("[" + place("Gare", 0.01, json(", 'nbr_bikes': 0, 'nbr_places': 1, 'updated_at': '2026-12-17T12:05:00+0000'"))
                + ", " + place("Parc", 0.02, json(", 'nbr_bikes': 5, 'nbr_places': 12")) + ", " + place("Pont", 0, json(", 'nbr_places': 3"))
                + ", " + place("Quai", 0, json(", 'nbr_bikes': 2")) + ", " + place("Rue", 0, "") + "]"));
        // The expected texts use the singular form for a count of 0 or 1 and the plural form
        // otherwise. A missing count drops its half of the text, and with both counts missing the
        // text is empty.
        String[] bikeTexts = {"0 vélo disponible / 1 place libre", "5 vélos disponibles / 12 places libres", "3 places libres",
                "2 vélos disponibles", ""};
        assertEquals(bikeTexts.length, bikes.m_bikes.size());
        for (int i = 0; i < bikeTexts.length; i++) {
            assertEquals(bikeTexts[i], bikes.m_bikes.get(i).getDispoString(app));
        }
        assertEquals("Gare", bikes.m_bikes.get(0).m_name);
        // a noon update stays at noon
        long noon = 1797509100000L;
        assertEquals(noon, bikes.m_bikes.get(0).m_updatedAt.getTime());
        assertEquals(km(0.01), bikes.m_bikes.get(0).m_distance, 1e-3);
        assertEquals(km(0.02), bikes.m_bikes.get(1).m_distance, 1e-3);
        assertTrue(km(0.01) > 1.0 && km(0.01) < 1.2);

        // A second array replaces the previous list instead of adding to it. A JSONObject, which
        // is not an array, leaves the one-element list as it was.
        bikes.initWithJsonObject(new JSONArray("[" + place("Gare", 0.01, "") + "]"));
        assertEquals(1, bikes.m_bikes.size());
        bikes.initWithJsonObject(new JSONObject());
        assertEquals(1, bikes.m_bikes.size());

        LocationTracker.getInstance().setLastLocation(null);
        ParkingAction parkings = new ParkingAction();
        parkings.initWithJsonObject(new JSONArray("[" + place("P1", 0.01, json(", 'nbr_free': 0, 'nbr_places': 120, 'updated_at': '2026-12-17T12:05:00+0000'")) + ", "
                + place("P2", 0, json(", 'nbr_free': 5")) + ", " + place("P3", 0, json(", 'nbr_free': 1, 'nbr_places': 1")) + ", "
                + place("P4", 0, json(", 'nbr_places': 1")) + ", " + place("P5", 0, "") + "]"));
        // The total after "/" appears only when both counts are present. A total alone gives "1
        // place", and nothing at all gives an empty text.
        String[] parkingTexts = {"0 place libre / 120", "5 places libres", "1 place libre / 1", "1 place", ""};
        assertEquals(parkingTexts.length, parkings.m_parkings.size());
        for (int i = 0; i < parkingTexts.length; i++) {
            assertEquals(parkingTexts[i], parkings.m_parkings.get(i).getDispoString(app));
        }
        assertEquals(-1, parkings.m_parkings.get(0).m_distance, 0);
        assertEquals(noon, parkings.m_parkings.get(0).m_updatedAt.getTime());
    }

    /**
     * Expects stations from "stations" first, then from "more", so Parc comes second and has no
     * lines. The texts hold one pair per direction. D1 joins both names and formats its schedules
     * as HH:mm. D2 has only a destination, and its unparseable "soon" entry is dropped. D3 has
     * only an origin and no schedules, which gives an empty schedule text.
     */
    private static void checkStops(Stations stations) {
        assertEquals(2, stations.size());
        Station mairie = stations.get(0);
        assertEquals("Mairie", mairie.m_name);
        assertEquals(km(0.01), mairie.m_distance, 1e-3);
        assertEquals(1, mairie.m_lines.size());
        Line line = mairie.m_lines.get(0);
        assertEquals("Lianes 1", line.m_name);
        String[] texts = {"Gare - Campus", "08:00 - 08:30", "Centre", "09:00", "Gare", ""};
        assertEquals(3, line.m_directions.size());
        for (int i = 0; i < 3; i++) {
            Direction direction = line.m_directions.get(i);
            assertEquals(texts[2 * i], direction.getDirectionString());
            assertEquals(texts[2 * i + 1], direction.getSchedulesString());
        }
        assertEquals("Parc", stations.get(1).m_name);
        assertEquals(0, stations.get(1).m_lines.size());
    }

    @Test
    public void stopObjectsGiveLinesDirectionsAndSchedules() throws Exception {
        LocationTracker.getInstance().setLastLocation(TestSupport.location(TestSupport.LAT, TestSupport.LNG));
        String answer = json("{'stations': [" + stop("Mairie", 0.01,
                "'D1': {'from_name': 'Gare', 'to_name': 'Campus', 'schedules': ['2026-12-17T08:00:00', '2026-12-17T08:30:00']}, "
                        + "'D2': {'to_name': 'Centre', 'schedules': ['soon', '2026-12-17T09:00:00']}, 'D3': {'from_name': 'Gare'}")
                + "], 'more': [" + place("Parc", 0.02, "") + "]}");
        BusAction bus = new BusAction();
        TramAction tram = new TramAction();
        MetroAction metro = new MetroAction();
        // Each action parses the same answer twice, and checkStops still expects two stations, so
        // a second parse must replace the first.
        for (TaskAction action : new TaskAction[] {bus, tram, metro}) {
            action.initWithJsonObject(new JSONObject(answer));
            action.initWithJsonObject(new JSONObject(answer));
        }
        checkStops(bus.m_stations);
        checkStops(tram.m_stations);
        checkStops(metro.m_stations);

        // spoken: the first departure of the first stop, in whole minutes
        long departure = (System.currentTimeMillis() / 1000 + 150 * 60 + 30) * 1000;
        // Formatted without a zone in the default time zone, in the same pattern as the schedules
        // above.
        String at = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(departure));
        bus.initWithJsonObject(new JSONObject(json("{'stations': [" + stop("Mairie", 0.01,
                "'D1': {'from_name': 'Gare', 'to_name': 'Campus', 'schedules': ['" + at + "']}") + "]}")));
        Program program = new Program("Bus", Program.TYPE_BUS, bus, Program.FREQUENCY_ALL_PASSAGE, null, new ConditionGeo(), null,
                true, new Date());
        Alert alert = program.createAlert(1, new GeoPoint("here", TestSupport.LAT, TestSupport.LNG));
        bus.readWithTextToSpeech(alert);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The Robolectric shadow does not start the engine itself, so the init listener is called
        // by hand with SUCCESS to let the queued text be spoken.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Ligne Lianes 1, arrêt Mairie, direction Campus : prochain passage dans 150 minutes",
                shadowOf(tts).getLastSpokenText());
        assertTrue(alert.m_readed);

        // an answer that is no object gives no stations, and the notification still goes out
        for (TaskAction action : new TaskAction[] {new BusAction(), new MetroAction()}) {
            // An empty array is not an object, so these actions get no stations.
            action.initWithJsonObject(new JSONArray());
            // Resetting the id to 0 shows that each launchNotification call assigns a new non-zero
            // id.
            alert.m_idNotification = 0;
            action.launchNotification(program, alert);
            assertTrue(alert.m_idNotification != 0);
        }
    }

    /** Records the one answer of a request. */
    private static class Answer implements ServiceCallback {
        ServiceRequest request;
        ServiceError error;
        boolean done;

        public void success(ServiceRequest request) {
            this.request = request;
            done = true;
        }

        public void failure(ServiceRequest request, ServiceError error) {
            this.request = request;
            this.error = error;
            done = true;
        }

        /**
         * Runs the main looper through TestSupport.idleUntil until success or failure has set
         * done. Only after that are the fields read.
         */
        Answer await() throws Exception {
            TestSupport.idleUntil(() -> done);
            return this;
        }
    }

    @Test
    public void backendAnswersAndErrorsReachTheCallbackOnTheMainThread() throws Exception {
        // All five requests are issued before any of them is awaited.
        BobbyApi api = BobbyApi.getInstance();
        Answer far = new Answer();
        Answer tiny = new Answer();
        Answer tinyBus = new Answer();
        Answer bikes = new Answer();
        Answer buses = new Answer();
        HttpServer server = TestSupport.startBackend();
        try {
            // A point far from the test coordinates, which the local backend is expected to answer
            // with 404.
            api.fetchBikes(48.85, 2.35, 3000, far);
            // A radius of 1 is expected to fail with -103, for bikes and for buses alike.
            api.fetchBikes(TestSupport.LAT, TestSupport.LNG, 1, tiny);
            api.fetchBuses(TestSupport.LAT, TestSupport.LNG, 1, tinyBus);
            api.fetchBikes(TestSupport.LAT, TestSupport.LNG, 3000, bikes);
            api.fetchBuses(TestSupport.LAT, TestSupport.LNG, 3000, buses);
            for (Answer answer : new Answer[] {far, tiny, tinyBus, bikes, buses}) {
                answer.await();
            }
        } finally {
            server.stop(0);
        }
        assertEquals(404, far.error.code);
        assertEquals(-103, tiny.error.code);
        assertEquals(-103, tinyBus.error.code);
        assertNull(bikes.error);
        assertTrue(((JSONArray) bikes.request.result).length() > 0);
        // The request handed to the callback carries the application as its context.
        assertSame(app, bikes.request.context);
        assertNull(buses.error);
        assertTrue(((JSONObject) buses.request.result).getJSONArray("stations").length() > 0);

        // a backend that drops every connection
        Answer down = new Answer();
        // Binds loopback port 8088, retrying every 200 ms while the port is still taken, for
        // instance by the backend that was just stopped.
        ServerSocket socket = null;
        while (socket == null) {
            try {
                socket = new ServerSocket(8088, 50, InetAddress.getLoopbackAddress());
            } catch (java.net.BindException e) {
                Thread.sleep(200);
            }
        }
        final ServerSocket dropping = socket;
        // Accepts each connection and closes it at once. The loop ends when dropping.close() makes
        // accept throw.
        new Thread(() -> {
            try {
                while (true) {
                    Socket client = dropping.accept();
                    client.close();
                }
            } catch (Exception e) {
                // closed
            }
        }).start();
        try {
            api.fetchParkings(TestSupport.LAT, TestSupport.LNG, 3000, down);
            down.await();
        } finally {
            dropping.close();
        }
        // A connection that is dropped is expected to fail with -101, and the request still
        // carries the application.
        assertEquals(-101, down.error.code);
        assertSame(app, down.request.context);
    }

    /**
     * Returns null while the card has no error text view, which idleUntil treats as "not answered
     * yet".
     */
    private static String errorText(RecyclerView list, int row) {
        TextView error = list.getChildAt(row).findViewById(R.id.LinearLayoutContent).findViewById(R.id.TextViewMessageError);
        return error == null ? null : error.getText().toString();
    }

    @Test
    public void alertCardsWordErrorsByCode() throws Exception {
        // The first alert uses a 1 m radius and the second uses NaN coordinates. The later failure
        // calls show that row 0 is expected to hold broken and row 1 to hold empty.
        Alert empty = new Program("Vélos", Program.TYPE_BIKE, new BikeAction(), Program.FREQUENCY_ALL_PASSAGE, null,
                new ConditionGeo(), null, true, new Date()).createAlert(1, new GeoPoint("", TestSupport.LAT, TestSupport.LNG));
        empty.m_positionOccurs.setRadiusInMetter(1);
        Alert broken = new Program("Vélos 2", Program.TYPE_BIKE, new BikeAction(), Program.FREQUENCY_ALL_PASSAGE, null,
                new ConditionGeo(), null, true, new Date()).createAlert(2, new GeoPoint("", Double.NaN, Double.NaN));
        // Both alerts are marked visible so that Home shows a card for each.
        empty.m_status = Alert.STATUS_CREATE_VISIBLE;
        broken.m_status = Alert.STATUS_CREATE_VISIBLE;
        app.alerts.add(empty);
        app.alerts.add(broken);
        final RecyclerView list;
        HttpServer server = TestSupport.startBackend();
        try {
            // Home is built while the backend runs so that the cards' own fetches get answers. The
            // backend is then stopped.
            list = Robolectric.buildActivity(HomeActivity.class).setup().get().findViewById(R.id.RecyclerViewMyAlerts);
            TestSupport.idleUntil(() -> errorText(list, 0) != null && errorText(list, 1) != null);
        } finally {
            server.stop(0);
        }
        String velo = app.getString(R.string.TextTitleVelo);
        String noData = String.format(app.getString(R.string.TextErrorNoDataForThisMoment), velo);
        assertEquals(app.getString(R.string.TextErrorBobby), errorText(list, 0));
        assertEquals(noData, errorText(list, 1));

        // A hand-made request with only its context set, passed straight to the failure callbacks
        // below.
        ServiceRequest request = new ServiceRequest();
        request.context = app;
        // a refresh that ends in -102 shows nothing but lets the button refresh again
        Button refresh = list.getChildAt(1).findViewById(R.id.ButtonRefresh);
        refresh.performClick();
        // The refresh button shows no text while a refresh is running.
        assertEquals("", refresh.getText().toString());
        empty.failure(request, new ServiceError(-102));
        shadowOf(getMainLooper()).idle();
        assertEquals(noData, errorText(list, 1));
        assertEquals("REFRESH", refresh.getText().toString());

        // a card bound to another alert ignores the late answer for the one it showed before
        BikeAction loaded = new BikeAction();
        // Parsing an empty array gives the new alert's action an empty list before its card is
        // bound.
        loaded.initWithJsonObject(new JSONArray());
        Alert other = new Program("Vélos 3", Program.TYPE_BIKE, loaded, Program.FREQUENCY_ALL_PASSAGE, null,
                new ConditionGeo(), null, true, new Date()).createAlert(3, new GeoPoint("", TestSupport.LAT, TestSupport.LNG));
        ((ProgramAlertHolder) list.getChildViewHolder(list.getChildAt(0))).bindAlert(other, new Handler(getMainLooper()));
        // This late failure belongs to broken, which row 0 showed before it was rebound. Row 0 is
        // expected to show no error text afterwards.
        broken.failure(request, new ServiceError(404));
        shadowOf(getMainLooper()).idle();
        assertNull(errorText(list, 0));
    }
}
