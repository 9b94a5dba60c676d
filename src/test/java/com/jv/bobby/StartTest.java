/*
 * Robolectric tests of the splash screen: from the launcher or from a notification action it opens
 * Home after about 2 s, and it opens nothing when left during that delay. runSplash does the
 * common part: it builds the splash from an intent, checks that nothing opens at 1.9 s but
 * something has by 2.1 s, and returns the intent that was started. The notification test also
 * reads the log for the analytics hit each action records.
 */
package com.jv.bobby;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.transition.Explode;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.jv.bobby.activity.HomeActivity;
import com.jv.bobby.activity.SplashActivity;
import com.jv.bobby.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Starts the splash from the intent, checks nothing opens before 2 s, then returns what opened. */
    private Intent runSplash(Intent intent) {
        // The start time is read before setup because setup already moves the looper clock.
        long start = SystemClock.uptimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        // setup() already runs the 1.5 s fade on the clock
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(start + 1900 - SystemClock.uptimeMillis()));
        assertNull(shadow.getNextStartedActivity());
        // 200 ms more takes the clock to 2.1 s, past the delay.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.TextViewSplash).getVisibility());
        assertTrue(splash.isFinishing());
        assertTrue(splash.getWindow().getEnterTransition() instanceof Explode);
        return shadow.getNextStartedActivity();
    }

    @Test
    public void splashLeftDuringTheDelayOpensNothing() {
        // The splash is paused, stopped and destroyed before its delay ends.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three seconds later nothing has opened, so leaving the splash must cancel its pending
        // start.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void launcherSplashOpensHomeAfterTwoSeconds() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        // These three object files must already be there at this point, before the splash runs.
        for (String file : new String[] { "file_user", "file_programs", "file_alerts" }) {
            assertNotNull(file, AppUtils.readObject(app, file));
        }
        Intent home = runSplash(launch);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Home is built from that intent to check it starts with it.
        Robolectric.buildActivity(HomeActivity.class, home).setup();
    }

    @Test
    public void notificationActionIsTrackedAndReachesHome() {
        for (String type : new String[] { "Bus", "Metro" }) {
            // Clearing the log for each type keeps the Bus hit from satisfying the Metro check.
            ShadowLog.clear();
            // The action name takes the type in upper case, while the logged label is checked in
            // its given case.
            Intent intent = new Intent("INTENT_ACTION_OPEN_NOTIFICATIONS_" + type.toUpperCase());
            intent.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
            Intent home = runSplash(intent);
            assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
            String hits = ShadowLog.getLogsForTag("Analytics").toString();
            assertTrue(hits, hits.contains("action=Open Push") && hits.contains("label=" + type));
        }
    }
}
