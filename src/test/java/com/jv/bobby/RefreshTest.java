/*
 * Robolectric tests that the geofence names saved in "file_geofences" are rewritten from the
 * programs DefaultPrograms seeds. The triggers are an alarm broadcast, boot, a provider change, a
 * binder call to BobbyService, a service restart and the repeating alarm the service schedules. A
 * refresh is expected only while a location provider is on. Before each trigger the stale list is
 * written, so a refresh shows up as the file holding the first geo point name of every program, in
 * order. A last test walks the two add-event screens to check the id and zone name a new program
 * gets.
 */
package com.jv.bobby;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Process;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.jv.bobby.activity.AddEventStep1Activity;
import com.jv.bobby.activity.AddEventStep2Activity;
import com.jv.bobby.configuration.Bobby;
import com.jv.bobby.model.Program;
import com.jv.bobby.service.BobbyAlarmReceiver;
import com.jv.bobby.service.BobbyService;
import com.jv.bobby.setup.DefaultPrograms;
import com.jv.bobby.utils.AppUtils;
import com.jv.bobby.utils.CounterUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The geofences refreshed from the programs, and the seeded programs and their ids. */
@RunWith(RobolectricTestRunner.class)
public class RefreshTest {

    /**
     * A name that belongs to none of the seeded programs. If the file still holds it after a
     * trigger, no refresh took place.
     */
    private static final List<String> STALE = Collections.singletonList("program_99_geopoint_1");

    private final Bobby app = (Bobby) RuntimeEnvironment.getApplication();
    private final LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    @Before
    public void seed() {
        // Runs before each test, so app.programs always holds the seeded programs.
        DefaultPrograms.addDefaultPrograms(app);
    }

    @Test
    public void alarmBootAndProviderChangeRefreshTheGeofencesWhenALocationProviderIsOn() {
        // With both providers off, the alarm broadcast must leave the stale list untouched.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        send(new Intent(app, BobbyAlarmReceiver.class));
        assertEquals(STALE, AppUtils.readObject(app, "file_geofences"));

        // Idling after enabling the provider lets the change reach its listeners. A null action in
        // the loop stands for an explicit intent to the alarm receiver.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(getMainLooper()).idle();
        for (String action : Arrays.asList(null, Intent.ACTION_BOOT_COMPLETED, LocationManager.PROVIDERS_CHANGED_ACTION)) {
            send(action == null ? new Intent(app, BobbyAlarmReceiver.class) : new Intent(action));
            assertRefreshed();
        }
    }

    @Test
    public void serviceBoundOrRestartedRefreshesTheGeofencesAndSchedulesTheAlarm() throws Exception {
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(getMainLooper()).idle();
        // The service is created with the restart action. Its binder is then driven through raw
        // transactions in call.
        ServiceController<BobbyService> service = Robolectric.buildService(BobbyService.class, new Intent("INTENT_ACTION_RESTART")).create();
        IBinder binder = service.get().onBind(new Intent());
        // Transaction 1 is expected to reply with the caller's process id.
        assertEquals(Process.myPid(), call(binder, 1).readInt());

        AppUtils.writeObject(app, "file_geofences", new ArrayList<>(STALE), 0);
        // Transaction 2 refreshes after a delay: the file is still stale at 900 ms and refreshed
        // by 1100 ms.
        call(binder, 2);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals(STALE, AppUtils.readObject(app, "file_geofences"));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertRefreshed();

        AppUtils.writeObject(app, "file_geofences", new ArrayList<>(STALE), 0);
        service.startCommand(0, 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertRefreshed();

        ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The service is expected to have scheduled an alarm that repeats every 6 hours. Sending
        // its PendingIntent must refresh the file as well.
        assertEquals(AlarmManager.INTERVAL_HOUR * 6, alarm.getIntervalMs());
        AppUtils.writeObject(app, "file_geofences", new ArrayList<>(STALE), 0);
        alarm.operation.send();
        shadowOf(getMainLooper()).idle();
        assertRefreshed();
    }

    @Test
    public void seededProgramsTakeIncreasingIdsAndTheNextProgramTheNextOne() {
        Set<Integer> types = new HashSet<>();
        Set<String> zones = new HashSet<>();
        for (int i = 0; i < app.programs.size(); i++) {
            Program program = app.programs.get(i);
            types.add(program.m_type);
            zones.add(program.m_conditionGeo.m_listGeo.get(0).getName());
            // The seeded ids must run on from the first one without gaps, in list order.
            assertEquals(app.programs.get(0).m_id + i, program.m_id);
        }
        assertEquals(new HashSet<>(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8)), types);
        assertEquals(8, app.programs.size());

        // Tapping the first program in step 1 starts step 2 with that intent. A tap on the map and
        // a click on the calendar then pass the new program on to the next screen.
        AddEventStep1Activity step1 = Robolectric.buildActivity(AddEventStep1Activity.class).setup().get();
        ((RecyclerView) step1.findViewById(R.id.RecyclerViewPrograms)).getChildAt(0).performClick();
        AddEventStep2Activity step2 = Robolectric.buildActivity(AddEventStep2Activity.class, shadowOf(step1).getNextStartedActivity()).setup().get();
        View map = step2.getSupportFragmentManager().findFragmentById(R.id.Maps).getView();
        // A down event and an up event at the same spot, 50 ms apart, act as a tap on the map
        // fragment's view.
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        step2.findViewById(R.id.ImageCalendar).performClick();
        Program next = (Program) shadowOf(step2).getNextStartedActivity().getSerializableExtra("program");
        // The new program takes the id after the last seeded one, a zone name no seeded program
        // uses, and the same value as CounterUtils.
        assertEquals(app.programs.get(7).m_id + 1, next.m_id);
        assertFalse(zones.contains(next.m_conditionGeo.m_listGeo.get(0).getName()));
        assertEquals(next.m_id, CounterUtils.getCounter());
    }

    /**
     * Writing the stale list before each broadcast gives every trigger the same starting state.
     * Idling lets the receiver's main-thread work finish.
     */
    private void send(Intent intent) {
        AppUtils.writeObject(app, "file_geofences", new ArrayList<>(STALE), 0);
        app.sendBroadcast(intent);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The expected file contents: the first geo point name of each program, in list order.
     */
    private void assertRefreshed() {
        List<String> ids = new ArrayList<>();
        for (Program program : app.programs) {
            ids.add(program.m_conditionGeo.m_listGeo.get(0).getName());
        }
        assertEquals(ids, AppUtils.readObject(app, "file_geofences"));
    }

    /**
     * Sends a raw transaction with the AIDL interface token. The reply is rewound, and
     * readException rethrows any remote exception before the caller reads the result.
     */
    private static Parcel call(IBinder binder, int code) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.jv.bobby.service.IBobbyService");
        assertTrue(binder.transact(code, data, reply, 0));
        reply.setDataPosition(0);
        reply.readException();
        return reply;
    }
}
