/*
 * Registers and removes Play services geofences and keeps the request ids currently registered in
 * the file "file_geofences". Each non-empty add or remove builds and connects a new
 * GoogleApiClient. Once connected, it sends the request; on success it merges or removes the ids
 * in the saved list, then disconnects and runs the caller's callback. A full refresh removes every
 * saved id and, when that ends, adds the geofences of all programs held by the app. init must be
 * called before the other methods, since it sets the app and the Handler they use. The
 * synchronized methods only start requests; their results arrive later.
 */
package com.jv.bobby.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.jv.bobby.BobbyGeofenceTransitionIntentService;
import com.jv.bobby.configuration.Bobby;
import com.jv.bobby.configuration.Flags;
import com.jv.bobby.model.Program;
import com.jv.bobby.model.Programs;

import java.util.ArrayList;

public class GeofenceManager {

    /**
     * Last client built by addGeofences or removeGeofences; earlier clients stay referenced by
     * their own callbacks until they disconnect.
     */
    private GoogleApiClient apiClient;
    /**
     * Application set by init; it supplies the context for clients, files and intents, and the
     * programs read on refresh.
     */
    private Bobby app;

    /**
     * Single instance use
     */
    private static GeofenceManager instance;

    /**
     * Creates the instance on first call without initializing it, so callers still need init
     * before use. The debug lines show whether app, client and handler are set.
     */
    public static GeofenceManager getInstance() {
        if (instance == null) {
            BobbyLog.debug("CREATE GeofenceUtils !");

            instance = new GeofenceManager();
        }

        BobbyLog.debug("singleton.m_app : " + instance.app);
        BobbyLog.debug("singleton.m_googleApiClient : " + instance.apiClient);
        BobbyLog.debug("singleton.m_handler : " + instance.handler);

        return instance;
    }

    /**
     * Maps geofences to their request ids in the same order; null gives an empty list. These ids
     * are what the saved file holds.
     */
    private ArrayList<String> geofenceIds(final ArrayList<Geofence> geofences) {
        ArrayList<String> result = new ArrayList<String>();

        if (geofences != null) {
            for (int index = 0; index < geofences.size(); index++) {
                result.add(geofences.get(index).getRequestId());
            }
        }

        return result;
    }

    /**
     * Handler
     */
    private Handler handler;

    /**
     * The Handler is built with no Looper argument, so it binds to the calling thread's looper;
     * init has to run on a thread that has one, such as the main thread.
     */
    public void init(Bobby app) {
        this.app = app;

        // handler
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // 5003: refresh all geofences
                if (msg.what == 5003) {
                    BobbyLog.debug("MESSAGE_REFRESH_ALL_GEOFENCES");

                    // Same two steps as refreshAllGeofences: remove the saved ids, then add every
                    // program's geofences once the removal has ended, whether it succeeded or not.
                    removeSavedGeofences(new GeofenceCallback() {
                        @Override
                        public void onComplete() {
                            // read geofences from programs and create saved geofences
                            addProgramsGeofences(GeofenceManager.this.app.programs, null);
                        }
                    });

                    // Message consumed; any other what value returns false and is left to the
                    // Handler's default handling.
                    return true;
                }

                return false;
            }
        });
    }

    /**
     * Add the program's geofences.
     */
    public synchronized void addProgramGeofences(final Program program, final GeofenceCallback callback) {
        // Registers every geofence of the program's geo condition; the program must have its geo
        // condition and list set.
        addGeofences(program.m_conditionGeo.m_listGeo.getGeofences(), callback);
    }

    public synchronized void addProgramsGeofences(final Programs programs, final GeofenceCallback callback) {
        // Adds the geofences of all programs in one request; ids already saved are not duplicated
        // in the file.
        addGeofences(programs.getGeofences(), callback);
    }

    /**
     * Remove all current saved geofences.
     */
    public synchronized void removeSavedGeofences(final GeofenceCallback callback) {
        // Unchecked cast of whatever was saved; if this is null or empty, removeGeofences only
        // logs and runs the callback at once.
        ArrayList<String> geofences = (ArrayList<String>) AppUtils.readObject(app, "file_geofences");
        removeGeofences(geofences, callback);
    }

    /**
     * Remove program's geofence.
     */
    public synchronized void removeProgramGeofence(final Program program, final GeofenceCallback callback) {
        // Removes every geo point's geofence, by the request ids used when adding.
        removeGeofences(geofenceIds(program.m_conditionGeo.m_listGeo.getGeofences()), callback);
    }

    public synchronized void removeGeofence(final String geofenceId, final GeofenceCallback callback) {
        ArrayList<String> listGeofences = new ArrayList<String>();
        // Wraps the single id so it goes through the same client and file update as a list.
        listGeofences.add(geofenceId);

        removeGeofences(listGeofences, callback);
    }

    public synchronized void removeGeofences(final ArrayList<String> listGeofenceId, final GeofenceCallback callback) {
        // Null or empty lists skip the client entirely and complete immediately.
        if (listGeofenceId != null && listGeofenceId.size() > 0) {
            // Each call builds a new client and replaces apiClient; its callbacks use their own
            // client, which is disconnected once the result is in.
            final GoogleApiClient[] client = new GoogleApiClient[1];
            client[0] = apiClient = new GoogleApiClient.Builder(app)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle connectionHint) {
                            try {
                                // Runs only after the client connects; the result comes back later
                                // through the ResultCallback.
                                LocationServices.GeofencingApi.removeGeofences(client[0], listGeofenceId)
                                        .setResultCallback(new ResultCallback<Status>() {
                                            public void onResult(Status status) {
                                                handleStatus(status);
                                            }

                                            public void handleStatus(Status status) {
                                                BobbyLog.debug("removeListRequestId : RESULT STATUS : " + status);

                                                // Only a successful removal changes the saved list;
                                                // on failure the file keeps the ids, so a later
                                                // refresh tries them again.
                                                if (status.isSuccess()) {
                                                    ArrayList<String> listCurrentSavedGeofences = (ArrayList<String>) AppUtils.readObject(app, "file_geofences");

                                                    if (listCurrentSavedGeofences == null) {
                                                        listCurrentSavedGeofences = new ArrayList<>();
                                                    }

                                                    // remove last geofences & save
                                                    listCurrentSavedGeofences.removeAll(listGeofenceId);
                                                    // removeAll drops every occurrence: saved [a, b, c]
                                                    // minus [b] writes [a, c], and ids not in the file
                                                    // are ignored.
                                                    AppUtils.writeObject(app, "file_geofences", listCurrentSavedGeofences, Context.MODE_PRIVATE);

                                                    BobbyLog.log("Current geofences : " + listCurrentSavedGeofences, Log.WARN);
                                                } else {
                                                    BobbyLog.debug("Removing geofence failed : " + status.getStatusMessage());
                                                }

                                                // Disconnects this request's own client, not
                                                // apiClient, which a later call may already have
                                                // replaced; the callback runs afterwards.
                                                client[0].disconnect();

                                                if (callback != null)
                                                    callback.onComplete();
                                            }
                                        });
                            }
                            catch (Exception e) {
                                // A failure while sending the request is reported to analytics as
                                // a Debug event, and the callback still runs so a refresh
                                // continues.
                                e.printStackTrace();

                                Analytics.getInstance().trackEvent("Debug", "Remove geofences", e.getLocalizedMessage());

                                client[0].disconnect();
                                if (callback != null)
                                    callback.onComplete();
                            }
                        }

                        @Override
                        public void onConnectionSuspended(int cause) {
                            // The connection was lost before a result: the callback runs without
                            // touching the saved file.
                            Log.w("Bobby", "removeListRequestId onConnectionSuspended : " + cause);
                            if (callback != null)
                                callback.onComplete();
                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult result) {
                            // The client never connected. The callback still runs, so callers
                            // waiting on it, such as a refresh, are not stalled.
                            Log.w("Bobby", "removeListRequestId onConnectionFailed(ConnectionResult " + result + ")");
                            if (callback != null)
                                callback.onComplete();
                        }
                    }).addApi(LocationServices.API)
                    .build();

            // Within this synchronized method apiClient is still the client just built, so this
            // connects the same object the callbacks use.
            apiClient.connect();
        }
        else {
            Log.w("Bobby", "No geofences to remove...");
            if (callback != null) {
                callback.onComplete();
            }
        }
    }

    public synchronized void addGeofences(final ArrayList<Geofence> listGeofences, final GeofenceCallback callback) {
        // Null or empty lists only log and complete.
        if (listGeofences != null && listGeofences.size() > 0) {
            if (Flags.debug) {
                for (int index = 0; index < listGeofences.size(); index++) {
                    BobbyLog.debug("listGeofences : " + listGeofences.get(index));
                }
            }

            // As in removeGeofences, the callbacks use their own client and disconnect it.
            final GoogleApiClient[] client = new GoogleApiClient[1];
            client[0] = apiClient = new GoogleApiClient.Builder(app)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle connectionHint) {
                            GeofencingRequest.Builder builderGeofencing = new GeofencingRequest.Builder();
                            // All geofences go into one request with a single status, so the saved
                            // file gains either all of their ids or none.
                            builderGeofencing.addGeofences(listGeofences);
                            GeofencingRequest geofencingRequest = builderGeofencing.build();

                            Intent intentService = new Intent(app, BobbyGeofenceTransitionIntentService.class);
                            // Request code 0 with FLAG_UPDATE_CURRENT yields the same
                            // PendingIntent on every call, so transitions of all geofences reach
                            // BobbyGeofenceTransitionIntentService.
                            PendingIntent pendingIntent = PendingIntent.getService(app, 0, intentService, PendingIntent.FLAG_UPDATE_CURRENT);

                            try {
                                LocationServices.GeofencingApi.addGeofences(client[0], geofencingRequest, pendingIntent).setResultCallback(new ResultCallback<Status>() {
                                    public void onResult(Status status) {
                                        handleStatus(status);
                                    }

                                    public void handleStatus(Status status) {
                                        BobbyLog.debug("addGeofences : RESULT STATUS : " + status);

                                        // On success the ids are merged into the saved list; on
                                        // failure the file is left as it was.
                                        if (status.isSuccess()) {
                                            // Ids come from the geofences just added, in their
                                            // order, and are collected before the saved list is
                                            // loaded.
                                            ArrayList<String> listRequestId = geofenceIds(listGeofences);
                                            ArrayList<String> listCurrentSavedGeofences = (ArrayList<String>) AppUtils.readObject(app, "file_geofences");

                                            if (listCurrentSavedGeofences == null) {
                                                listCurrentSavedGeofences = new ArrayList<>();
                                            }

                                            // add new geofences + save
                                            for (int index = 0; index < listRequestId.size(); index++) {
                                                String geofenceId = listRequestId.get(index);

                                                boolean bExists = false;

                                                // The linear search keeps the saved list free of
                                                // duplicates: saved [a] plus added [a, b] writes [a,
                                                // b].
                                                for (int i = 0; i < listCurrentSavedGeofences.size(); i++) {
                                                    if (geofenceId.equals(listCurrentSavedGeofences.get(i))) {
                                                        bExists = true;
                                                        break;
                                                    }
                                                }

                                                if (!bExists) {
                                                    listCurrentSavedGeofences.add(geofenceId);
                                                }
                                            }

                                            AppUtils.writeObject(app, "file_geofences", listCurrentSavedGeofences, Context.MODE_PRIVATE);

                                            BobbyLog.log("Current geofences : " + listCurrentSavedGeofences, Log.WARN);
                                        } else {
                                            BobbyLog.debug("Adding geofence failed : " + status.getStatusMessage());
                                        }

                                        client[0].disconnect();

                                        if (callback != null)
                                            callback.onComplete();
                                    }
                                });
                            }
                            catch (Exception e) {
                                e.printStackTrace();

                                // The exception goes to analytics as a Debug event and the
                                // callback still runs.
                                Analytics.getInstance().trackEvent("Debug", "Add geofences", e.getLocalizedMessage());

                                client[0].disconnect();
                                if (callback != null)
                                    callback.onComplete();
                            }
                        }

                        @Override
                        public void onConnectionSuspended(int cause) {
                            BobbyLog.debug("addGeofences : onConnectionSuspended : " + cause);
                            // Suspension ends the request without a result; the callback runs and
                            // the file is unchanged.
                            if (callback != null)
                                callback.onComplete();
                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult result) {
                            BobbyLog.debug("addGeofences : onConnectionFailed(ConnectionResult " + result + ")");
                            if (callback != null)
                                callback.onComplete();
                        }
                    }).addApi(LocationServices.API)
                    .build();

            apiClient.connect();
        }
        else {
            BobbyLog.debug("No geofences to add...");
            if (callback != null)
                callback.onComplete();
        }
    }

    /**
     * This will remove all current geofences and read from programs saved ones with creating new saved geofences.
     */
    public synchronized void refreshAllGeofences() {
        // Runs the refresh now, without the one-second delay of requestRefreshAllGeofences. The
        // add starts only after the removal ends, whatever its outcome, and passes no callback.
        BobbyLog.debug("MESSAGE_REFRESH_ALL_GEOFENCES 2");

        // remove all current geofences, read existing and store them
        removeSavedGeofences(new GeofenceCallback() {
            @Override
            public void onComplete() {
                // read geofences from programs and create saved geofences
                addProgramsGeofences(app.programs, null);
            }
        });
    }

    /**
     * Debounces refreshes: each call drops any pending 5003 message and posts a new one 1000 ms
     * later, so calls at 0 ms, 400 ms and 900 ms cause one refresh at about 1900 ms. init must
     * have created the Handler first.
     */
    public synchronized void requestRefreshAllGeofences() {
        BobbyLog.debug("requestRefreshAllGeofences()");

        handler.removeMessages(5003);
        handler.sendEmptyMessageDelayed(5003, 1000L);
    }
}
