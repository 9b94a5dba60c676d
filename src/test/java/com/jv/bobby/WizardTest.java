/*
 * Robolectric tests that walk the wizard that adds and edits programs: step 1 picks the kind of
 * program, step 2 places a zone on the map and sets its radius, step 3 sets hours, days and
 * frequency, step 4 fills in the action, and Home then receives the result. next() chains the
 * screens by taking the intent each one started, passing it through a Parcel and building the
 * screen it names. saved() checks everything saving must do. Geocoder name lookups answer from the
 * Places map, and the Contact provider answers the contacts pick. The program list and saved files
 * grow during a test, so each call to saved() passes the count expected so far.
 */
package com.jv.bobby;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.jv.bobby.activity.AddEventStep1Activity;
import com.jv.bobby.activity.AddEventStep2Activity;
import com.jv.bobby.activity.AddEventStep3Activity;
import com.jv.bobby.activity.AddEventStep4Activity;
import com.jv.bobby.activity.HomeActivity;
import com.jv.bobby.configuration.Bobby;
import com.jv.bobby.model.GeoPoint;
import com.jv.bobby.model.GeoPointOverlay;
import com.jv.bobby.model.Program;
import com.jv.bobby.model.Programs;
import com.jv.bobby.model.condition.ConditionDay;
import com.jv.bobby.model.condition.ConditionGeo;
import com.jv.bobby.model.condition.ConditionHour;
import com.jv.bobby.model.task_action.BusAction;
import com.jv.bobby.model.task_action.MailAction;
import com.jv.bobby.model.task_action.SMSAction;
import com.jv.bobby.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static com.jv.bobby.TestSupport.LAT;
import static com.jv.bobby.TestSupport.LNG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wizard that adds and edits a program, run screen by screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WizardTest.Places.class)
public class WizardTest {

    /**
     * Holds the program list checked after saving; also used for accounts, the package manager and
     * strings.
     */
    private final Bobby app = (Bobby) RuntimeEnvironment.getApplication();

    /**
     * Row 0 of step 1 leads to an SMS program, saved with type 1.
     */
    @Test
    public void smsProgramIsAddedThroughTheFourSteps() throws Exception {
        AddEventStep2Activity step2 = step2(0);
        GoogleMap map = map(step2);
        View mapView = mapView(step2);
        View panel = step2.findViewById(R.id.LinearLayoutRadius);
        View confirm = step2.findViewById(R.id.ImageCalendar);
        // Confirming stays disabled until a zone is placed.
        assertFalse(confirm.isEnabled());

        // search: the camera goes to the geocoded place
        Address address = new Address(Locale.FRANCE);
        // The search for "Merignac" finds the default point through the Places shadow.
        address.setLatitude(LAT);
        address.setLongitude(LNG);
        Places.PLACES.put("Merignac", address);
        step2.findViewById(R.id.ImageSearch).performClick();
        EditText search = step2.findViewById(R.id.EditTextSearch);
        search.setText("Merignac");
        // Only the key's up event is sent; the search runs on it.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(LAT, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(LNG, map.getCameraPosition().target.longitude, 1e-6);
        assertEquals(13, map.getCameraPosition().zoom, 0);

        // a tap places the zone, a tap on its marker removes it, another tap places it again
        tapCentre(mapView);
        assertEquals(1, overlays(step2).size());
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(confirm.isEnabled());
        // The same spot now holds the zone's marker, so this tap removes the zone and hides the
        // radius panel.
        tapCentre(mapView);
        assertTrue(overlays(step2).isEmpty());
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(confirm.isEnabled());
        tapCentre(mapView);
        assertEquals(View.VISIBLE, panel.getVisibility());

        // the radius bar: (p + 2) * 100 m, up to 8 km at the right end
        SeekBar bar = step2.findViewById(R.id.SeekBarRadius);
        // Dragging far past the right end stops at 78: (78 + 2) × 100 = 8000 m, shown as "8.0 km".
        drag(bar, bar.getWidth() * 10f);
        assertEquals(78, bar.getProgress());
        assertEquals(8000, overlays(step2).get(0).getCircle().getRadius(), 0);
        assertEquals("8.0 km", text(step2, R.id.TextViewRadius));
        // A third of the width leaves the bar strictly between the ends, checked against the same
        // formula.
        drag(bar, bar.getWidth() / 3f);
        int p = bar.getProgress();
        assertTrue(p > 0 && p < 78);
        assertEquals((p + 2) * 100, overlays(step2).get(0).getCircle().getRadius(), 0);
        confirm.performClick();

        AddEventStep3Activity step3 = next(AddEventStep3Activity.class, step2);
        pickTime(step3, R.id.EditTextBegin, 7, 5);
        pickTime(step3, R.id.EditTextEnd, 9, 30);
        // Clicking the Saturday and Sunday rows turns those days off; the saved program keeps
        // Friday on and both of them off.
        step3.findViewById(R.id.LinearLayoutCheckSamedi).performClick();
        step3.findViewById(R.id.LinearLayoutCheckDimanche).performClick();
        step3.findViewById(R.id.ButtonOk).performClick();

        AddEventStep4Activity step4 = next(AddEventStep4Activity.class, step3);
        View ok = step4.findViewById(R.id.ButtonOk);
        step4.findViewById(R.id.ButtonContact).performClick();
        // The contact button starts a pick for a result; its answer is sent back by hand below.
        Intent pick = shadowOf(step4).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The answer points at the Contact provider registered here, so the number the screen
        // reads comes from its single row.
        ShadowContentResolver.registerProviderInternal("contacts.test", new Contact());
        shadowOf(step4).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://contacts.test/1")));
        assertEquals("0611223344", text(step4, R.id.EditTextTo));
        // With a number but no message, OK stays disabled.
        assertFalse(ok.isEnabled());
        ((TextView) step4.findViewById(R.id.EditTextComposeMessage)).setText("On my way");
        ok.performClick();

        Program saved = saved(step4, 1);
        assertEquals(1, saved.m_type);
        assertEquals("0611223344", ((SMSAction) saved.m_action).m_phone);
        assertEquals("On my way", ((SMSAction) saved.m_action).m_message);
        GeoPoint zone = saved.m_conditionGeo.m_listGeo.get(0);
        assertEquals(LAT, zone.getLat(), 1e-4);
        assertEquals(LNG, zone.getLng(), 1e-4);
        assertEquals((p + 2) * 100, zone.getRadiusInMetter(), 0.01);
        // Frequency 1 matches the value given to programs built elsewhere with
        // FREQUENCY_ALL_PASSAGE.
        assertEquals(1, saved.m_frequency);
        assertTrue(saved.m_conditionDay.m_friday && !saved.m_conditionDay.m_saturday && !saved.m_conditionDay.m_sunday);
        // Checks the hours as 07h05 and 09h30, the times picked above.
        assertEquals("07h05-09h30", AppUtils.formatDate(saved.m_conditionHour.dateBegin.getTime(), "HH'h'mm")
                + "-" + AppUtils.formatDate(saved.m_conditionHour.dateEnd.getTime(), "HH'h'mm"));
    }

    @Test
    public void mailSenderComesFromTheAccountPicker() {
        // Three accounts of three different types are added before the wizard starts.
        AccountManager accounts = AccountManager.get(app);
        shadowOf(accounts).addAccount(new Account("me@mail.example", "com.google"));
        shadowOf(accounts).addAccount(new Account("skype-me", "com.skype.contacts.sync"));
        shadowOf(accounts).addAccount(new Account("work@mail.example", "com.example.mail"));
        // Row 1 of step 1 leads to a mail program.
        AddEventStep3Activity step3 = step3(1);
        step3.findViewById(R.id.ButtonOk).performClick();
        AddEventStep4Activity step4 = next(AddEventStep4Activity.class, step3);

        // The sender field starts on the work account.
        assertEquals("work@mail.example", text(step4, R.id.EditTextFrom));
        step4.findViewById(R.id.EditTextFrom).performClick();
        shadowOf(getMainLooper()).idle();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("me@mail.example", text(step4, R.id.EditTextFrom));
        ((TextView) step4.findViewById(R.id.EditTextTo)).setText("boss@mail.example");
        ((TextView) step4.findViewById(R.id.EditTextObject)).setText("Late");
        ((TextView) step4.findViewById(R.id.EditTextComposeMessage)).setText("Stuck in traffic");
        step4.findViewById(R.id.ButtonOk).performClick();

        MailAction mail = (MailAction) saved(step4, 1).m_action;
        assertEquals("me@mail.example", mail.m_emailFrom);
        assertEquals("boss@mail.example", mail.m_email);
        assertEquals("Late", mail.m_object);
        assertEquals("Stuck in traffic", mail.m_message);
    }

    @Test
    public void busProgramsSaveFromStep3WithTheNextIds() {
        // The two programs are saved in one test, so the second call expects a list of two.
        Program first = onePassageBus(1);
        Program second = onePassageBus(2);
        // Each new program takes the id after the last.
        assertEquals(first.m_id + 1, second.m_id);
        assertEquals(3, second.m_type);
        // A one-passage program saves with frequency 2 and without day or hour conditions.
        assertEquals(2, second.m_frequency);
        assertEquals(null, second.m_conditionDay);
        assertEquals(null, second.m_conditionHour);
    }

    @Test
    public void editingOpensTheWizardFilledInAndUpdatesInPlace() {
        // Builds a saved-looking bus program: id 4, one zone of 1500 m, 08:00 to 18:00, Monday to
        // Friday.
        ConditionGeo geo = new ConditionGeo();
        GeoPoint point = new GeoPoint("program_4_geopoint_1", LAT, LNG);
        point.setRadiusInMetter(1500);
        geo.m_listGeo.add(point);
        Program program = new Program("Bus", 3, new BusAction(), 1, new ConditionHour(AppUtils.getCalendarAt(8, 0), AppUtils.getCalendarAt(18, 0)),
                geo, new ConditionDay(true, true, true, true, true, false, false), true, new Date());
        program.m_id = 4;
        // Added straight to the app's list, so Home shows it without going through the wizard.
        app.programs.add(program);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.ViewPager)).setCurrentItem(1);
        // The idle lets the second page lay out its list before its first row is clicked.
        shadowOf(getMainLooper()).idle();
        ((RecyclerView) home.findViewById(R.id.RecyclerViewMyPrograms)).getChildAt(0).performClick();

        AddEventStep2Activity step2 = next(AddEventStep2Activity.class, home);
        // One second of looper time lets the screen apply the program's zone before the bar is
        // read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        SeekBar bar = step2.findViewById(R.id.SeekBarRadius);
        // Progress 13 gives (13 + 2) × 100 = 1500 m, the stored radius.
        assertEquals(13, bar.getProgress());
        assertEquals(1500, overlays(step2).get(0).getCircle().getRadius(), 0);
        assertEquals(View.VISIBLE, step2.findViewById(R.id.LinearLayoutRadius).getVisibility());
        assertEquals(LAT, map(step2).getCameraPosition().target.latitude, 1e-6);
        // The edit moves the radius to the 8000 m maximum.
        drag(bar, bar.getWidth() * 10f);
        step2.findViewById(R.id.ImageCalendar).performClick();

        AddEventStep3Activity step3 = next(AddEventStep3Activity.class, step2);
        assertTrue(((CheckBox) step3.findViewById(R.id.CheckBoxVendredi)).isChecked());
        assertFalse(((CheckBox) step3.findViewById(R.id.CheckBoxSamedi)).isChecked());
        assertEquals("08h00-18h00", text(step3, R.id.EditTextBegin) + "-" + text(step3, R.id.EditTextEnd));
        pickTime(step3, R.id.EditTextEnd, 20, 15);
        step3.findViewById(R.id.ButtonOk).performClick();

        // A list of one means the edit replaced the program rather than adding a second; it keeps
        // id 4.
        Program edited = saved(step3, 1);
        assertEquals(4, edited.m_id);
        assertEquals(8000, edited.m_conditionGeo.m_listGeo.get(0).getRadiusInMetter(), 0.01);
        assertEquals("20h15", AppUtils.formatDate(edited.m_conditionHour.dateEnd.getTime(), "HH'h'mm"));
    }

    /**
     * Row 2 of step 1 leads to a bus program, which saves from step 3 without a step 4.
     */
    private Program onePassageBus(int count) {
        AddEventStep3Activity step3 = step3(2);
        step3.findViewById(R.id.RadioButtonOnePassage).performClick();
        step3.findViewById(R.id.ButtonOk).performClick();
        return saved(step3, count);
    }

    /** Checks what saving did (list, file, geofence, Home with its toast) and gives the saved program. */
    private Program saved(Activity last, int count) {
        // Saving must start Home.
        Intent home = shadowOf(last).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // with CLEAR_TOP, only a single-top Home gets the intent in onNewIntent instead of a new Home
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, home.resolveActivityInfo(app.getPackageManager(), 0).launchMode);
        // A Home already running gets the intent through newIntent, as a single-top activity
        // would; the toast comes from handling it.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        controller.newIntent(home);
        assertEquals(app.getString(R.string.TextTaskCreated), ShadowToast.getTextOfLatestToast());
        // The in-memory list, the saved programs file and the saved geofence ids must all agree on
        // the new program.
        assertEquals(count, app.programs.size());
        Program program = app.programs.get(count - 1);
        Programs file = (Programs) AppUtils.readObject(app, "file_programs");
        assertEquals(count, file.size());
        assertEquals(program.m_id, file.get(count - 1).m_id);
        // The program's first zone name must be among the saved geofence ids.
        List<String> geofences = (List<String>) AppUtils.readObject(app, "file_geofences");
        assertTrue(geofences.contains(program.m_conditionGeo.m_listGeo.get(0).getName()));
        return program;
    }

    /**
     * Opens step 1, clicks the given row and returns the step 2 it starts.
     */
    private AddEventStep2Activity step2(int row) {
        AddEventStep1Activity step1 = Robolectric.buildActivity(AddEventStep1Activity.class).setup().get();
        ((RecyclerView) step1.findViewById(R.id.RecyclerViewPrograms)).getChildAt(row).performClick();
        return next(AddEventStep2Activity.class, step1);
    }

    /**
     * A tap at the map centre places a zone, which confirming needs, then returns step 3.
     */
    private AddEventStep3Activity step3(int row) {
        AddEventStep2Activity step2 = step2(row);
        tapCentre(mapView(step2));
        step2.findViewById(R.id.ImageCalendar).performClick();
        return next(AddEventStep3Activity.class, step2);
    }

    /** Builds the screen that the given one started, its intent parcelled as on a device. */
    private static <T extends Activity> T next(Class<T> type, Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Writing the intent to a Parcel and reading it back makes its extras go through the same
        // marshalling as on a device.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The Parcel is rewound before reading, or reading would start at the end of what was
        // written.
        parcel.setDataPosition(0);
        T activity = Robolectric.buildActivity(type, Intent.CREATOR.createFromParcel(parcel)).setup().get();
        parcel.recycle();
        return activity;
    }

    private static GoogleMap map(AddEventStep2Activity step2) {
        // Reaches the map through the fragment placed under R.id.Maps.
        return ((SupportMapFragment) step2.getSupportFragmentManager().findFragmentById(R.id.Maps)).getMap();
    }

    private static View mapView(AddEventStep2Activity step2) {
        return step2.getSupportFragmentManager().findFragmentById(R.id.Maps).getView();
    }

    private static ArrayList<GeoPointOverlay> overlays(AddEventStep2Activity step2) {
        // Reads the screen's private geoPoints list of placed zones by reflection.
        return ReflectionHelpers.getField(step2, "geoPoints");
    }

    private static void tapCentre(View view) {
        // Start and end x are the same, so the touch is a tap at the middle of the view.
        touch(view, view.getWidth() / 2f, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    private static void drag(SeekBar bar, float x) {
        // Presses at the bar's middle and lets go at x, which may lie past either end.
        touch(bar, bar.getWidth() / 2f, x, bar.getHeight() / 2f);
    }

    /**
     * Sends down, a move halfway, then up, 20 ms apart, and then idles the looper for a second so
     * work posted by the touch runs before the caller checks.
     */
    private static void touch(View view, float fromX, float toX, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, y, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicking the field opens a TimePickerDialog; the time is set on it and confirmed with its
     * positive button.
     */
    private static void pickTime(Activity step3, int field, int hour, int minute) {
        step3.findViewById(field).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Robolectric's Geocoder shadow leaves the blocking name search out on SDK 33+: this one looks names up. */
    @Implements(Geocoder.class)
    public static class Places {
        /**
         * Name to result; the tests put entries in before searching.
         */
        static final Map<String, Address> PLACES = new HashMap<>();

        @Implementation
        protected static boolean isPresent() {
            // Reports a geocoder as available.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            // Matches the exact name only and ignores max: one address when the name is known,
            // otherwise an empty list.
            return PLACES.containsKey(name) ? Collections.singletonList(PLACES.get(name)) : Collections.<Address>emptyList();
        }
    }

    /** The contacts picker's answer: one phone row. */
    public static class Contact extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the URI and the query arguments and always returns the same single row,
            // marked as having a number.
            MatrixCursor cursor = new MatrixCursor(new String[] {Phone.HAS_PHONE_NUMBER, Phone.NUMBER});
            cursor.addRow(new Object[] {"1", "0611223344"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Nothing calls these during the pick, so they do nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
