/*
 * Robolectric tests of the settings screen: five limit bars and two switches. Each bar's position
 * must reflect its stored limit, a release must snap the bar, store the new limit and show a
 * toast, and the values must come back when the screen is opened again. open() runs the full
 * activity lifecycle each time, so a second screen shows only what the preferences kept.
 */
package com.jv.bobby;

import android.support.v7.widget.SwitchCompat;
import android.widget.SeekBar;

import com.jv.bobby.activity.SettingsActivity;
import com.jv.bobby.preferences.BobbyPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The order matches limits(), so index i pairs a bar with its limit.
     */
    private static final int[] BARS = { R.id.SeekBarBus, R.id.SeekBarTram, R.id.SeekBarMetro, R.id.SeekBarBike, R.id.SeekBarParking };

    private static SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * Reads the bars' positions in BARS order.
     */
    private static int[] progresses(SettingsActivity settings) {
        int[] result = new int[BARS.length];
        for (int i = 0; i < BARS.length; i++) {
            result[i] = ((SeekBar) settings.findViewById(BARS[i])).getProgress();
        }
        return result;
    }

    /**
     * Reads the stored limits in BARS order.
     */
    private static int[] limits() {
        BobbyPreferences p = BobbyPreferences.getInstance();
        return new int[] { p.getBusLimit(), p.getTramLimit(), p.getMetroLimit(), p.getBikeLimit(), p.getParkingLimit() };
    }

    @Test
    public void barsSnapToTheirStepAndAreKeptAfterRestart() {
        SettingsActivity settings = open();
        // limit 3 of 1-3 is the right end, 3 of 1-8 is step 2 of 7
        assertEquals("[100, 100, 100, 29, 29]", Arrays.toString(progresses(settings)));

        // Bike at 60 is 4.2 steps of 14.3, so it snaps to step 4, progress 57 and limit 5; bus at
        // 40 is nearest to 50, which is limit 2.
        int[] moved = { 40, 90, 10, 60, 100 };
        int[] limits = { 2, 3, 1, 5, 8 };
        int[] snapped = { 50, 100, 0, 57, 100 };
        for (int i = 0; i < BARS.length; i++) {
            SeekBar bar = settings.findViewById(BARS[i]);
            bar.setProgress(moved[i]);
            // setProgress alone does not run the release code, so it is called here as a release
            // would.
            settings.onStopTrackingTouch(bar);
            assertEquals(snapped[i], bar.getProgress());
            assertEquals(limits[i], limits()[i]);
            assertEquals(String.format(settings.getString(R.string.TextSettingsNewLimit), limits[i]), ShadowToast.getTextOfLatestToast());
        }
        // A new screen shows the snapped positions, so they were rebuilt from the stored limits.
        assertEquals(Arrays.toString(snapped), Arrays.toString(progresses(open())));
    }

    @Test
    public void switchesAreKeptAfterRestart() {
        SettingsActivity settings = open();
        SwitchCompat voice = settings.findViewById(R.id.SwitchCompatSyntheseVocal);
        SwitchCompat notifications = settings.findViewById(R.id.SwitchCompatNotifs);
        // Both switches start on.
        assertTrue(voice.isChecked() && notifications.isChecked());
        voice.performClick();
        assertFalse(BobbyPreferences.getInstance().isVocalSynthesisEnabled());
        // Turning voice off must leave notifications on.
        assertTrue(BobbyPreferences.getInstance().isNotificationsEnabled());
        notifications.performClick();
        assertFalse(BobbyPreferences.getInstance().isNotificationsEnabled());

        settings = open();
        assertFalse(((SwitchCompat) settings.findViewById(R.id.SwitchCompatSyntheseVocal)).isChecked());
        assertFalse(((SwitchCompat) settings.findViewById(R.id.SwitchCompatNotifs)).isChecked());
    }
}
