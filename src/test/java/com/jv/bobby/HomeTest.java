/*
 * Robolectric tests of the home screen. They check that tabs change only by tapping, that a
 * refresh broadcast redraws the list on the shown tab, that the broadcast still works after
 * recreation, and that a task-created intent, the repeating alarm, and the settings and add
 * buttons behave. shows searches a view tree for a visible TextView with given text.
 * refreshBroadcast sends the refresh action and drains the main looper, so receivers run before
 * the next assertion.
 */
package com.jv.bobby;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jv.bobby.activity.AddEventStep1Activity;
import com.jv.bobby.activity.HomeActivity;
import com.jv.bobby.activity.SettingsActivity;
import com.jv.bobby.configuration.Bobby;
import com.jv.bobby.model.Alert;
import com.jv.bobby.model.GeoPoint;
import com.jv.bobby.model.Program;
import com.jv.bobby.model.condition.ConditionGeo;
import com.jv.bobby.model.task_action.BusAction;
import com.jv.bobby.model.task_action.SMSAction;
import com.jv.bobby.service.BobbyAlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * A recursive depth-first search; contentEquals compares regardless of CharSequence type, and
     * isShown also requires every ancestor to be visible.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return view.isShown() && text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void addVisibleSmsAlert(Bobby app) {
        Program sms = new Program("sms", 1, new SMSAction("0600000000", "hi"), 1, null, new ConditionGeo(), null, true, new Date());
        Alert alert = sms.createAlert(7, new GeoPoint("p", TestSupport.LAT, TestSupport.LNG));
        // Set by hand so the alert is in the state the home list shows.
        alert.m_status = Alert.STATUS_CREATE_VISIBLE;
        app.alerts.add(alert);
    }

    private static void refreshBroadcast(HomeActivity home) {
        home.sendBroadcast(new Intent("intent_action_refresh_ui"));
        // Without idling, the broadcast would stay queued on the main looper and the next
        // assertion would see the old list.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void tabsSwitchOnTapNotSwipeAndBroadcastRefreshesTheShownTab() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Bobby app = (Bobby) home.getApplication();
        ViewPager pager = home.findViewById(R.id.ViewPager);
        // Child 0 of the tab layout is its inner strip, whose children are the tab views in page
        // order.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.SlidingTabLayout)).getChildAt(0);
        assertEquals(home.getString(R.string.TextMyPrograms), ((TextView) tabs.getChildAt(1)).getText().toString());

        // The fake swipe runs from x 300 to 20 in five 56 px steps (244, 188, 132, 76, 20), a 280
        // px leftward drag that would move an ordinary ViewPager to page 1.
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        for (int i = 1; i <= 5; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 300 - 56 * i, 200, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 20, 200, 0));
        shadowOf(getMainLooper()).idle();
        // Still on page 0, so the pager ignored the drag.
        assertEquals(0, pager.getCurrentItem());

        tabs.getChildAt(1).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        RecyclerView programs = home.findViewById(R.id.RecyclerViewMyPrograms);
        // The program list starts empty, so the bus row can only come from the refresh below.
        assertEquals(0, programs.getChildCount());
        Program bus = new Program("bus", 3, new BusAction(), 1, null, new ConditionGeo(), null, true, new Date());
        app.programs.add(bus);
        refreshBroadcast(home);
        assertTrue(shows(programs, home.getString(R.string.TextBusAction)));

        tabs.getChildAt(0).performClick();
        shadowOf(getMainLooper()).idle();
        addVisibleSmsAlert(app);
        View alerts = home.findViewById(R.id.RecyclerViewMyAlerts);
        // The alert was added after the last refresh, so it must stay hidden until the next
        // broadcast.
        assertTrue(!shows(alerts, "0600000000"));
        refreshBroadcast(home);
        assertTrue(shows(alerts, "0600000000"));
    }

    @Test
    public void broadcastStillRefreshesAfterRecreation() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // Recreation replaces the activity, and the alert is added afterwards, so only the new
        // instance's receiver can make it appear.
        controller.recreate();
        HomeActivity home = controller.get();
        addVisibleSmsAlert((Bobby) home.getApplication());
        refreshBroadcast(home);
        assertTrue(shows(home.findViewById(R.id.RecyclerViewMyAlerts), "0600000000"));
    }

    @Test
    public void taskCreatedToastResumeAlarmAndDrawerRows() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();

        // Hands the intent to the running activity as a new intent; the activity must answer with
        // the task-created toast.
        controller.newIntent(new Intent("intent_action_task_created"));
        assertEquals(home.getString(R.string.TextTaskCreated), ShadowToast.getTextOfLatestToast());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // 21600000 ms is six hours. The alarm must repeat at that interval and first fire about
        // one interval from now, with a minute of margin for the time the test takes.
        assertEquals(21600000L, alarm.getIntervalMs());
        long delay = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(delay > 21600000L - 60000 && delay <= 21600000L);
        // The alarm's pending intent must target the alarm receiver component.
        assertEquals(BobbyAlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        home.findViewById(R.id.LinearLayoutSettings).performClick();
        // getNextStartedActivity consumes each intent it returns, so the second check sees only
        // the add button's launch.
        assertEquals(SettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.ButtonAdd).performClick();
        assertEquals(AddEventStep1Activity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
