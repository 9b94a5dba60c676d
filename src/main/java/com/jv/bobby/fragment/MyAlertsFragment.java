/*
 * Shows alerts taken from the application's shared Alerts, newest first, with welcome and tutorial
 * cards when none qualify. loadAlerts builds a separate list from the alerts whose status is
 * visible or hidden, and setupAdapter binds a new adapter to that list. On each resume,
 * startRefreshing reveals alerts that became pending after the list was loaded, one at a time.
 * Each pass moves one pending alert to the top and, if it found one, posts message 1 again after
 * one second, until none remain or the fragment is no longer visible. Swiping an alert that has a
 * program removes it from the local list, marks the shared copy as removed and requests a delayed
 * save through the application. A child map fragment produces traffic snapshots on request.
 */
package com.jv.bobby.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.jv.bobby.R;
import com.jv.bobby.alert.holder.AlertAdapter;
import com.jv.bobby.configuration.Bobby;
import com.jv.bobby.model.Alert;
import com.jv.bobby.model.AlertTuto;
import com.jv.bobby.model.AlertWelcome;
import com.jv.bobby.model.Alerts;
import com.jv.bobby.model.GeoPoint;
import com.jv.bobby.utils.Analytics;
import com.jv.bobby.view.SwipeTouchListener;

public class MyAlertsFragment extends BaseFragment {

    /*
     * Private data
     */

    private Alerts alerts;
    /**
     * Created in onCreate; message 1 drives the reveal loop in scheduleRefresh.
     */
    private Handler handler;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView alertList;
    private AlertAdapter adapter;

    private RelativeLayout listLayout;

    // Map behind the list, used to capture traffic images
    private SupportMapFragment mapFragment;

    /*
     * Private methods
     */

    private void removeAlert(int position, Alert editAlert) {

        // Marque l'alerte comme supprimée dans la liste de l'app
        if (editAlert != null) {

            // Matches on m_id, marks only the first match with STATUS_REMOVE and stops.
            Alerts alerts = ((Bobby) getActivity().getApplication()).alerts;
            if (alerts != null) {
                for (int i = 0; i < alerts.size(); i++) {
                    Alert alert = alerts.get(i);
                    if (alert.m_id == editAlert.m_id) {
                        alert.m_status = Alert.STATUS_REMOVE;
                        alert.removeNotification();
                        // Saved with the alerts a moment later, so it stays hidden after a restart.
                        ((Bobby) getActivity().getApplication()).scheduleDelayedRefresh();
                        break;
                    }
                }
            }
        }

        // The local list loses the row at this position even when editAlert is null.
        this.alerts.remove(position);
    }

    private void loadAlerts() {

        // The list is new each time, but it holds the same Alert objects as the application's
        // list, so status changes made here also change the shared alerts.
        this.alerts = new Alerts();

        Alerts history = ((Bobby) getActivity().getApplication()).alerts;
        if (history != null && history.size() > 0) {
            for (int i = 0; i < history.size(); i++) {
                Alert alert = history.get(i);

                // When the list is loaded, pending alerts become visible at once instead of
                // waiting for showNextAlert.
                if (alert.m_status == Alert.STATUS_CREATE_NOT_VISIBLE) {
                    alert.m_status = Alert.STATUS_CREATE_VISIBLE;
                }

                if (alert.m_status == Alert.STATUS_CREATE_VISIBLE || alert.m_status == Alert.STATUS_HIDE) {
                    // Inserting at index 0 reverses the order, so history [A, B, C] becomes [C, B,
                    // A] and the newest appears first.
                    this.alerts.add(0, alert);
                }
            }
        }

        // The two cards appear only when no alert qualified.
        if (alerts.size() == 0) {
            AlertWelcome alertWelcome = new AlertWelcome();
            this.alerts.add(alertWelcome);

            AlertTuto alertTuto = new AlertTuto();
            this.alerts.add(alertTuto);
        }
    }

    private void setupAdapter() {
        // A new adapter is built on every call, so refresh replaces the old adapter instead of
        // updating it.
        adapter = new AlertAdapter(this, alerts);
        alertList.setAdapter(adapter);
    }

    private void scheduleRefresh() {
        // The loop stops and posts nothing more once the fragment is detached or hidden.
        if (getActivity() != null && isVisible()) {
            if (showNextAlert()) {
                handler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    }

    private boolean showNextAlert() {

        boolean pending = false;

        Alerts allAlerts = ((Bobby) getActivity().getApplication()).alerts;
        if (allAlerts != null) {
            for (int i = 0; i < allAlerts.size(); i++) {
                Alert alert = allAlerts.get(i);
                // Only the first pending alert is handled per call. With two pending alerts, the
                // first call shows one, the call one second later shows the other, and the third
                // call returns false, which ends the loop.
                if (alert.m_status == Alert.STATUS_CREATE_NOT_VISIBLE) {
                    alert.m_status = Alert.STATUS_CREATE_VISIBLE;
                    alerts.add(0, alert);

                    // The insert is announced at position 0 and the list scrolls there so the new
                    // top row can be seen.
                    adapter.notifyItemInserted(0);
                    alertList.scrollToPosition(0);

                    pending = true;

                    break;
                }
            }
        }

        return pending;
    }

    /*
     * Public methods
     */

    @Override
    public void refresh() {
        super.refresh();

        loadAlerts();
        setupAdapter();
    }

    public void captureSnapshot(GeoPoint geo, float zoom, GoogleMap.SnapshotReadyCallback callback) {
        // Needs mapFragment, which is found in onCreateView. Traffic is turned on and the camera
        // is moved to geo at the given zoom before the snapshot is requested, and the image
        // arrives through the callback.
        GoogleMap map = mapFragment.getMap();
        map.setTrafficEnabled(true);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(geo.createLatLng(), zoom));
        map.snapshot(callback);
    }

    public void startRefreshing() {
        scheduleRefresh();
    }

    /*
     * Life-cycle
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                boolean handled = false;
                if (message != null) {
                    // Only message 1 is handled; it runs the next reveal pass.
                    if (message.what == 1) {
                        scheduleRefresh();
                        handled = true;
                    }
                }
                return handled;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Main view
        View root = inflater.inflate(R.layout.f_my_alerts, container, false);

        this.listLayout = (RelativeLayout) root.findViewById(R.id.RelativeLayoutList);
        // The map is a child fragment declared in the layout, so it is looked up through the child
        // fragment manager.
        this.mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.MapsSnapshot);


        // List
        alertList = (RecyclerView) root.findViewById(R.id.RecyclerViewMyAlerts);
        layoutManager = new LinearLayoutManager(getActivity());

        alertList.setLayoutManager(layoutManager);

        SwipeTouchListener swipeTouchListener = new SwipeTouchListener(alertList, new SwipeTouchListener.SwipeCallback() {
            @Override
            public boolean canSwipe(int position) {
                boolean swipe = false;
                if (alerts != null) {
                    // A row can be swiped only if it holds an alert that is linked to a program.
                    final Alert alert = alerts.get(position);
                    if (alert != null && alert.m_program != null) {
                        swipe = true;
                    }
                }
                return swipe;
            }

            @Override
            public void onSwipeRight(RecyclerView recyclerView, int[] reverseSortedPositions) {

                if (alerts != null) {
                    // Positions come in descending order, so removing a higher index first leaves
                    // the lower ones valid. With [4, 1], row 4 is removed, then row 1 still points
                    // to the same item.
                    for (int position : reverseSortedPositions) {
                        final Alert editAlert = alerts.get(position);
                        removeAlert(position, editAlert);
                        adapter.notifyItemRemoved(position);
                    }
                    // A full refresh follows the removal notices for each row.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onSwipeLeft(RecyclerView recyclerView, int[] reverseSortedPositions) {

                if (alerts != null) {
                    for (int position : reverseSortedPositions) {

                        final Alert editAlert = alerts.get(position);
                        removeAlert(position, editAlert);
                        adapter.notifyItemRemoved(position);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }) {
            // The empty override ignores requests from child views to stop touch interception.
            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        };

        alertList.addOnItemTouchListener(swipeTouchListener);

        loadAlerts();

        setupAdapter();

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance().trackScreen("MyAlertsFragment");

        // The reveal loop restarts on every resume.
        startRefreshing();
    }
}
