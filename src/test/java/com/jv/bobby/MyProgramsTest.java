/*
 * Robolectric tests of the My programs list on the Home screen. Each test adds a bus and a bike
 * program to the application's program list, registers one geofence point for each, opens Home and
 * switches to the second tab. The tests then check the text and colours of the rows, and that
 * tapping a row starts AddEventStep2Activity in edit mode. They also check that a program removed
 * by the delete action or by a swipe disappears from memory, from "file_programs" and from the
 * saved geofence ids, and that the back arrow clears a selection. openMyPrograms must run first,
 * because it fills the app, home and list fields the other helpers read.
 */
package com.jv.bobby;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jv.bobby.activity.AddEventStep2Activity;
import com.jv.bobby.activity.HomeActivity;
import com.jv.bobby.configuration.Bobby;
import com.jv.bobby.model.GeoPoint;
import com.jv.bobby.model.Program;
import com.jv.bobby.model.Programs;
import com.jv.bobby.model.condition.ConditionDay;
import com.jv.bobby.model.condition.ConditionGeo;
import com.jv.bobby.model.condition.ConditionHour;
import com.jv.bobby.model.task_action.BikeAction;
import com.jv.bobby.model.task_action.BusAction;
import com.jv.bobby.model.task_action.TaskAction;
import com.jv.bobby.utils.AppUtils;
import com.jv.bobby.utils.GeofenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyProgramsTest {

    /**
     * A fixed creation date, so the test can build the exact date text it expects in a row.
     */
    private final Date created = new Date(1700000000000L);
    private Bobby app;
    private HomeActivity home;
    private RecyclerView list;

    /**
     * Builds a program that is active all day on every weekday, with one 0.5 km point at the test
     * coordinates, and adds it to app.programs. Its geofences are then registered with a null
     * second argument.
     */
    private void add(int id, int type, TaskAction action) {
        ConditionGeo geo = new ConditionGeo();
        // The point name follows the pattern assertKept compares against; id 2 gives
        // "program_2_geopoint_1".
        GeoPoint point = new GeoPoint("program_" + id + "_geopoint_1", TestSupport.LAT, TestSupport.LNG);
        point.setRadiusInKm(0.5f);
        geo.m_listGeo.add(point);
        Program program = new Program("p" + id, type, action, 1, new ConditionHour(AppUtils.getCalendarAt(0, 0), AppUtils.getCalendarAt(23, 59)),
                geo, new ConditionDay(true, true, true, true, true, true, true), true, created);
        // The id is set after construction so that rows, saved programs and geofence names can all
        // be matched by the id chosen here.
        program.m_id = id;
        app.programs.add(program);
        GeofenceManager.getInstance().addProgramGeofences(program, null);
    }

    /** A bus (id 1) and a bike (id 2) program, Home open on My programs. */
    private void openMyPrograms() {
        app = (Bobby) RuntimeEnvironment.getApplication();
        add(1, 3, new BusAction());
        add(2, 5, new BikeAction());
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The first child of the sliding tab layout holds the tab views, so clicking its child 1
        // opens the second tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.SlidingTabLayout)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        // Two seconds of main-looper time let the tab switch and the list binding finish before
        // the RecyclerView is looked up.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        list = home.findViewById(R.id.RecyclerViewMyPrograms);
    }

    /**
     * Row indexes are child positions in the RecyclerView, so only rows that are currently laid
     * out can be read.
     */
    private TextView text(int row, int id) {
        return list.getChildAt(row).findViewById(id);
    }

    /** The programs' ids in the app, in file_programs, and the saved geofence ids. */
    private void assertKept(List<Integer> ids, List<String> geofences) {
        Programs saved = (Programs) AppUtils.readObject(app, "file_programs");
        for (Programs programs : Arrays.asList(app.programs, saved)) {
            assertEquals(ids.size(), programs.size());
            for (int i = 0; i < ids.size(); i++) {
                assertEquals((int) ids.get(i), programs.get(i).m_id);
            }
        }
        assertEquals(geofences, AppUtils.readObject(app, "file_geofences"));
    }

    /**
     * Simulates a horizontal swipe on the first row. It sends a down event at fromX, five moves in
     * even steps (for 20 to 270 these are 70, 120, 170, 220 and 270), and an up event 60 ms after
     * the down. It then idles one second so the swipe and the deletion can complete.
     */
    private void drag(float fromX, float toX) {
        View row = list.getChildAt(0);
        // Every event is sent at the vertical centre of the first row, so all of them land on that
        // row.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, y, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void rowsShowProgramsAndTapOpensEditing() {
        openMyPrograms();
        // The rows follow the order in which the programs were added: bus in row 0, bike in row 1.
        assertEquals(2, list.getChildCount());
        assertEquals(View.GONE, home.findViewById(R.id.TextViewEmptyList).getVisibility());
        String date = String.format(home.getString(R.string.TextCreateAt), new SimpleDateFormat("dd/MM/yyyy").format(created));
        assertEquals(home.getString(R.string.TextBusAction), text(0, R.id.TextViewName).getText().toString());
        assertEquals(date, text(0, R.id.TextViewDate).getText().toString());
        assertEquals(home.getResources().getColor(R.color.BobbyColorOrangeBus), text(0, R.id.TextViewLogo).getCurrentTextColor());
        assertEquals(home.getString(R.string.TextDispoVelo), text(1, R.id.TextViewName).getText().toString());
        assertEquals(home.getResources().getColor(R.color.BobbyColorGreenVelo), text(1, R.id.TextViewLogo).getCurrentTextColor());

        // Tapping the row itself, rather than its logo, is expected to open editing, with the
        // program serialized in the "program" extra.
        list.getChildAt(1).performClick();
        Intent step2 = shadowOf(home).getNextStartedActivity();
        assertEquals(AddEventStep2Activity.class.getName(), step2.getComponent().getClassName());
        assertTrue(step2.getBooleanExtra("edit", false));
        assertEquals(2, ((Program) step2.getSerializableExtra("program")).m_id);
    }

    @Test
    public void selectedProgramIsDeletedAndBackArrowClearsSelection() {
        openMyPrograms();
        Toolbar toolbar = home.findViewById(R.id.Toolbar);
        assertEquals(0, toolbar.getMenu().size());
        // Clicking the logo selects the row instead. The toolbar title becomes the number of
        // selected rows, and the logo takes the selection colour.
        text(1, R.id.TextViewLogo).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("1", toolbar.getTitle().toString());
        assertEquals(home.getResources().getColor(R.color.BobbyColorDispo), text(1, R.id.TextViewLogo).getCurrentTextColor());
        home.findViewById(R.id.MenuActionDelete).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Deleting the selected bike program (id 2) leaves only the bus program and its geofence
        // name.
        assertKept(Collections.singletonList(1), Collections.singletonList("program_1_geopoint_1"));
        assertEquals(1, list.getChildCount());
        assertEquals(0, toolbar.getMenu().size());

        text(0, R.id.TextViewLogo).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("1", toolbar.getTitle().toString());
        // The back arrow is an ImageButton child of the toolbar, so clicking every ImageButton
        // child reaches it without knowing its index.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        shadowOf(getMainLooper()).idle();
        assertEquals("", toolbar.getTitle().toString());
        assertEquals(0, toolbar.getMenu().size());
        assertEquals(home.getResources().getColor(R.color.BobbyColorOrangeBus), text(0, R.id.TextViewLogo).getCurrentTextColor());
        // Clearing the selection must not delete anything, so one program is still left.
        assertEquals(1, app.programs.size());
    }

    @Test
    public void draggedRowsAreDeletedUntilTheEmptyText() {
        openMyPrograms();
        // A left-to-right swipe on row 0 removes the bus program, which moves the bike program up
        // into row 0.
        drag(20, 270);
        assertKept(Collections.singletonList(2), Collections.singletonList("program_2_geopoint_1"));
        assertEquals(home.getString(R.string.TextDispoVelo), text(0, R.id.TextViewName).getText().toString());
        // A right-to-left swipe removes the last program, so the empty text shows and the list is
        // hidden.
        drag(300, 50);
        assertKept(Collections.<Integer>emptyList(), Collections.<String>emptyList());
        assertEquals(View.VISIBLE, home.findViewById(R.id.TextViewEmptyList).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }
}
