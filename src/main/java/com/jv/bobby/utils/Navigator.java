/*
 * Static navigation helpers built around one private startActivity. Each open method builds an
 * intent with FLAG_ACTIVITY_CLEAR_TOP, and the add-event step screens also carry the edit flag and
 * the program as extras. saveProgram is the last step of that flow: it stores the program,
 * registers its geofences and goes back to the home screen. On Lollipop and later a transition
 * start is used and the animation arguments are ignored.
 */
package com.jv.bobby.utils;

import android.content.Intent;
import android.os.Build;

import com.jv.bobby.activity.AddEventStep1Activity;
import com.jv.bobby.activity.AddEventStep2Activity;
import com.jv.bobby.activity.AddEventStep3Activity;
import com.jv.bobby.activity.AddEventStep4Activity;
import com.jv.bobby.activity.BaseActivity;
import com.jv.bobby.activity.HomeActivity;
import com.jv.bobby.activity.SettingsActivity;
import com.jv.bobby.configuration.Bobby;
import com.jv.bobby.helpers.UiHelper;
import com.jv.bobby.model.GeoPoint;
import com.jv.bobby.model.Program;

import java.util.Calendar;

public class Navigator {

    public static void openSettings(BaseActivity activity) {
        Intent intent = new Intent(activity, SettingsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // -1 for both animations means no transition override on older devices.
        startActivity(activity, intent, -1, -1);
    }

    public static void openAddEventStep1(BaseActivity activity, int enterAnim, int exitAnim) {
        Intent intent = new Intent(activity, AddEventStep1Activity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(activity, intent, enterAnim, exitAnim);
    }

    /**
     * Any Throwable from the transition start is printed and swallowed, so no exception reaches
     * the caller on Lollipop and later.
     */
    private static void startActivity(BaseActivity activity, Intent intent, int enterAnim, int exitAnim) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                UiHelper.startActivityWithTransition(activity, intent);
            }
            catch (Throwable thr) {
                thr.printStackTrace();
            }
        }
        else {
            activity.startActivity(intent);

            // The override applies only when both resources are given; a single -1 leaves the
            // default transition.
            if (enterAnim != -1 && exitAnim != -1) {
                activity.overrideTransition(enterAnim, exitAnim);
            }
        }
    }

    public static void openHome(BaseActivity activity, String action, int enterAnim, int exitAnim) {
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A null or empty action leaves the intent without one.
        if (action != null && !action.equals("")) {
            intent.setAction(action);
        }

        startActivity(activity, intent, enterAnim, exitAnim);
    }

    public static void saveProgram(BaseActivity activity, String action, boolean edit, Program program, int enterAnim, int exitAnim) {
        // An edited program keeps its creation date.
        if (!edit)
            program.m_createdAt = Calendar.getInstance().getTime();

        // The program must have at least one geo point; the first one supplies the location and
        // radius sent to analytics.
        GeoPoint geo = program.m_conditionGeo.m_listGeo.get(0);

        // Editing replaces the stored program through update; a new program is appended and gets
        // its counter set from its id.
        if (edit) {
            ((Bobby)activity.getApplication()).programs.update(program);

            // The event label is the action's GA label; the point becomes dimension 2 and the
            // radius dimension 3.
            Analytics.getInstance().trackEvent("Program", "Edit", program.m_action.getGALabel(), geo, geo.getRadiusInMetter());
        }
        else {
            ((Bobby)activity.getApplication()).programs.add(program);

            CounterUtils.setCounter(program.m_id);

            Analytics.getInstance().trackEvent("Program", "Add", program.m_action.getGALabel(), geo, geo.getRadiusInMetter());
        }

        // save programs in file
        BobbyFiles.savePrograms((Bobby) activity.getApplication());

        // add geofences
        GeofenceManager.getInstance().addProgramGeofences(program, null);

        // Programs are saved and the geofence request is started before leaving; the geofence
        // result arrives later, after navigation.
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (action != null && !action.equals("")) {
            intent.setAction(action);
        }

        startActivity(activity, intent, enterAnim, exitAnim);
    }

    public static void openAddEventStep2(BaseActivity activity, boolean edit, Program program, int enterAnim, int exitAnim) {
        Intent intent = new Intent(activity, AddEventStep2Activity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("edit", edit);
        // The program goes in as an extra, so its class must be Parcelable or Serializable for
        // putExtra to accept it.
        intent.putExtra("program", program);

        startActivity(activity, intent, enterAnim, exitAnim);
    }

    public static void openAddEventStep3(BaseActivity activity, boolean edit, Program program, int enterAnim, int exitAnim) {
        Intent intent = new Intent(activity, AddEventStep3Activity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("edit", edit);
        intent.putExtra("program", program);

        startActivity(activity, intent, enterAnim, exitAnim);
    }

    public static void openAddEventStep4(BaseActivity activity, boolean edit, Program program, int enterAnim, int exitAnim) {
        Intent intent = new Intent(activity, AddEventStep4Activity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("edit", edit);
        intent.putExtra("program", program);

        startActivity(activity, intent, enterAnim, exitAnim);
    }
}
