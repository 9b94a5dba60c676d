/*
 * Saves and loads the app's user, programs and alerts objects, each under its own fixed file name
 * in private app storage, through AppUtils. Each load casts whatever AppUtils.readObject returns,
 * so a save and its load must keep using the same name.
 */
package com.jv.bobby.utils;

import android.content.Context;

import com.jv.bobby.configuration.Bobby;
import com.jv.bobby.model.Alerts;
import com.jv.bobby.model.Programs;
import com.jv.bobby.model.User;

public class BobbyFiles {

    // User
    public static void saveUser(Bobby app) {
        AppUtils.writeObject(app, "file_user", app.user, Context.MODE_PRIVATE);
    }

    public static User loadUser(Bobby app) {
        return (User) AppUtils.readObject(app, "file_user");
    }

    // Programs
    public static void savePrograms(Bobby app) {
        AppUtils.writeObject(app, "file_programs", app.programs, Context.MODE_PRIVATE);
    }

    public static Programs loadPrograms(Bobby app) {
        return (Programs) AppUtils.readObject(app, "file_programs");
    }

    // Alerts
    public static void saveAlerts(Bobby app) {
        AppUtils.writeObject(app, "file_alerts", app.alerts, Context.MODE_PRIVATE);
    }

    public static Alerts loadAlerts(Bobby app) {
        return (Alerts) AppUtils.readObject(app, "file_alerts");
    }
}
