/*
 * Sets up app-wide state when the process starts. It reads a debug flag from a string resource,
 * turns on crash reporting only outside debug, hands the application context to singleton helpers,
 * requests an initial location, and creates a main-thread handler that saves alerts when it
 * receives message 1000. It then loads the user, programs and alerts from files, creating and
 * saving a default for each load that returns null. Fragments read the shared user, programs and
 * alerts fields and call scheduleDelayedRefresh to ask for a deferred alerts save.
 */
package com.jv.bobby.configuration;

import android.app.Application;
import android.os.Handler;
import android.os.Message;

import com.crashlytics.android.Crashlytics;
import com.jv.bobby.R;
import com.jv.bobby.setup.DefaultPrograms;
import com.jv.bobby.model.Alerts;
import com.jv.bobby.model.Programs;
import com.jv.bobby.model.User;
import com.jv.bobby.network.BobbyApi;
import com.jv.bobby.preferences.BobbyPreferences;
import com.jv.bobby.utils.Analytics;
import com.jv.bobby.utils.AppContextHolder;
import com.jv.bobby.utils.BobbyFiles;
import com.jv.bobby.utils.BobbyLog;
import com.jv.bobby.utils.GeofenceManager;
import com.jv.bobby.utils.HandlerRegistry;
import com.jv.bobby.utils.LocationTracker;
import com.jv.bobby.utils.NotificationHelper;
import com.jv.bobby.utils.NumberFormatHelper;
import com.jv.bobby.utils.SmsSender;
import com.jv.bobby.utils.SpeechUtils;

import io.fabric.sdk.android.Fabric;

public class Bobby extends Application {

    /*
     * Public data
     */

    public User user;
    public Programs programs;
    public Alerts alerts;

    /**
     * Created in onCreate, so it is null before then; scheduleDelayedRefresh depends on it.
     */
    public Handler handler;

    /*
     * Public methods
     */

    public void scheduleDelayedRefresh() {
        // Dropping any pending 1000 message first merges calls made close together: three calls
        // within 3 s lead to one save, 3000 ms after the last call.
        handler.removeMessages(1000);
        handler.sendEmptyMessageDelayed(1000, 3000);
    }

    /*
     * Life-cycle
     */

    @Override
    public void onCreate() {
        super.onCreate();

        // Configuration
        Flags.debug = Boolean.parseBoolean(getResources().getString(R.string.ConfigDebug));

        // Log
        BobbyLog.debug("onCreate() class Application Bobby");

        // Crashlytics
        if (!Flags.debug) {
            // Crash reporting is started only when the debug flag is false.
            Fabric.with(this, new Crashlytics());
        }

        // Google Analytics
        Analytics.getInstance().init(this, getResources().getString(R.string.ConfigGoogleUA));

        // Configuration
        NotificationHelper.getInstance().setContext(this);
        BobbyApi.getInstance().setContext(this);
        LocationTracker.getInstance().init(this);
        LocationTracker.getInstance().requestLocation(null, 30000L);

        AppContextHolder.getInstance().init(this);
        NumberFormatHelper.getInstance().initFormat();
        SmsSender.getInstance().setContext(this);
        GeofenceManager.getInstance().init(this);

        SpeechUtils.getInstance().setContext(this);

        BobbyPreferences.getInstance().init(this);

        // Handler
        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message message) {

                boolean handled = false;

                // Only message 1000 is handled. Any other message returns false, so the Handler
                // passes it on to its own handleMessage.
                if (message.what == 1000) {
                    BobbyFiles.saveAlerts(Bobby.this);
                    handled = true;
                }

                return handled;
            }

        });
        HandlerRegistry.getInstance().register(handler);

        // Utilisateur
        this.user = BobbyFiles.loadUser(this);
        // saveUser receives the application rather than the user, so the field is assigned before
        // the call.
        if (this.user == null) {

            user = new User("Firstname");
            BobbyFiles.saveUser(this);
        }

        // Programmes
        this.programs = BobbyFiles.loadPrograms(this);
        if (this.programs == null) {

            this.programs = new Programs();

            // Sample programs are seeded only in debug builds, and before the save so that they
            // are written to file.
            if (Flags.debug) {
                DefaultPrograms.addDefaultPrograms(this);
            }

            // Sauvegarde
            BobbyFiles.savePrograms(this);
        }

        // Alertes
        this.alerts = BobbyFiles.loadAlerts(this);
        if (this.alerts == null) {
            this.alerts = new Alerts();

            // Sauvegarde
            BobbyFiles.saveAlerts(this);
        }

    }
}
