/*
 * Fills an alert card for a bike, parking, bus, metro or tramway program with live results and
 * lets the user refresh them. bindAlert stores the alert in boundAlert and sets name, header and
 * description. It then shows data already on the action or starts a load, and setupRefresh wires
 * the button to fetch a location and reload. Each load calls an Alert build method whose callback
 * posts a Runnable to the given Handler; there the matching show method rebuilds contentLayout, or
 * the type's error method shows a message through showError. A posted result is dropped unless
 * boundAlert is still the alert it was fetched for.
 */
package com.jv.bobby.alert.holder;

import android.location.Location;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jv.bobby.R;
import com.jv.bobby.model.Alert;
import com.jv.bobby.model.GeoPoint;
import com.jv.bobby.model.Program;
import com.jv.bobby.model.task_action.BikeAction;
import com.jv.bobby.model.task_action.BusAction;
import com.jv.bobby.model.task_action.MetroAction;
import com.jv.bobby.model.task_action.ParkingAction;
import com.jv.bobby.model.task_action.TramAction;
import com.jv.bobby.model.task_action.data.Bike;
import com.jv.bobby.model.task_action.data.Direction;
import com.jv.bobby.model.task_action.data.Line;
import com.jv.bobby.model.task_action.data.Parking;
import com.jv.bobby.model.task_action.data.Station;
import com.jv.bobby.network.ServiceCallback;
import com.jv.bobby.network.ServiceError;
import com.jv.bobby.network.ServiceRequest;
import com.jv.bobby.utils.LocationTracker;
import com.jv.bobby.utils.NumberFormatHelper;
import com.jv.bobby.utils.ViewFader;

/**
 * One holder is reused for many alerts; bindAlert rebinds the views and, for an alert with an
 * action, sets a new refresh listener.
 */
public class ProgramAlertHolder extends  BaseAlertHolder
{
    private TextView  descriptionView;
    private TextView  nameView;
    /**
     * Loading bar for a first load: faded in when a load runs with progress true, faded out by
     * every show method and by every error that is displayed.
     */
    private ProgressBar  progressBar;
    /**
     * Holds the rows for the current result; every show method and every displayed error clears it
     * before adding rows, so results never stack.
     */
    private LinearLayout  contentLayout;
    /**
     * Its text also serves as state: "REFRESH" means idle, and empty text means a refresh is
     * running (see showRefreshing and resetRefresh).
     */
    private Button      refreshButton;
    private ProgressBar refreshProgress;
    // The alert last bound, so answers for an alert this card no longer shows are dropped.
    private Alert boundAlert;

    /**
     * The item layout must provide these ids, because progressBar, contentLayout, refreshButton
     * and refreshProgress are used later without null checks.
     */
    public ProgramAlertHolder(View itemView)
    {
        super(itemView);
        nameView = (TextView)itemView.findViewById(R.id.TextViewName);
        descriptionView = (TextView)itemView.findViewById(R.id.TextViewDescription);
        progressBar = (ProgressBar)itemView.findViewById(R.id.ProgressBar);
        contentLayout = (LinearLayout)itemView.findViewById(R.id.LinearLayoutContent);
        refreshButton = (Button)itemView.findViewById(R.id.ButtonRefresh);
        refreshProgress = (ProgressBar)itemView.findViewById(R.id.ProgressBar2);
    }

    /**
     * Routes an error code to the error method for the alert's type, which supplies the title
     * text. Types other than these five show nothing.
     */
    private void showErrorByType(Alert alert, int error)
    {
        if (alert.m_program.m_type == Program.TYPE_BIKE)
            showVeloError(alert, error);
        else if (alert.m_program.m_type == Program.TYPE_PARKING)
            showParkingError(alert, error);
        else if (alert.m_program.m_type == Program.TYPE_BUS)
            showBusError(alert, error);
        else if (alert.m_program.m_type == Program.TYPE_METRO)
            showMetroError(alert, error);
        else if (alert.m_program.m_type == Program.TYPE_TRAMWAY)
            showTramError(alert, error);
    }


    /**
     * Rebuilds the bike rows from action.m_bikes; a null list gives no rows. It also re-arms the
     * refresh button and hides the loading bar, so a finished refresh leaves the card idle.
     */
    private void showBikes(final Alert alert, final BikeAction action, final Handler handler)
    {
        this.resetRefresh();

        // Clearing first keeps rows from a previous alert or an earlier result out of the card.
        contentLayout.removeAllViews();
        bindDate(alert);
        ViewFader.hide(progressBar, false, 500, null);

        for (int i=0; action.m_bikes != null && i < action.m_bikes.size(); i++)
        {
            Bike bike = action.m_bikes.get(i);

            // Null entries are skipped and add no row.
            if (bike != null)
            {
                // With a null parent the row root's layout_ attributes are ignored; addView then
                // gives the row the LinearLayout's default params.
                View child = LayoutInflater.from(contentLayout.getContext()).inflate(R.layout.c_velo, null, false);

                contentLayout.addView(child);

                TextView nameText = (TextView)child.findViewById(R.id.TextViewVeloName);
                TextView availableText = (TextView)child.findViewById(R.id.TextViewVeloAvailable);
                TextView distanceText = (TextView)child.findViewById(R.id.TextViewVeloDistance);

                if (nameText != null) {
                    if (bike.m_name != null)
                        nameText.setText(bike.m_name);
                    else
                        nameText.setText("");
                }

                if (availableText != null)
                    availableText.setText(bike.getDispoString(availableText.getContext()));

                if (distanceText != null)
                {
                    // Zero or a negative distance shows TextNoDistance. A positive one, e.g. 1.5,
                    // is formatted by NumberFormatHelper's shared format and inserted into TextKm.
                    if (bike.m_distance > 0)
                        distanceText.setText(String.format(distanceText.getContext().getString(R.string.TextKm), NumberFormatHelper.getInstance().getNumberFormat().format(bike.m_distance)));
                    else
                        distanceText.setText(distanceText.getContext().getString(R.string.TextNoDistance));
                }
            }
        }
    }

    /**
     * Starts a fetch of bike data through alert.buildBike. progress true fades in the loading bar
     * (first load from bindAlert); false leaves it alone (refresh, where the button spinner shows
     * instead). The date is bound before the answer arrives.
     */
    private void loadBikes(final Alert alert, final BikeAction action, boolean progress, final Handler handler)
    {
        if (progress)
            ViewFader.show(progressBar, false, 500, null);

        bindDate(alert);

        alert.buildBike(new ServiceCallback()
        {
            @Override
            public void success(ServiceRequest request)
            {
                // Both outcomes are posted to the handler, so the view changes run on the
                // handler's thread and not on the callback's thread. They are dropped once the
                // card shows another alert.
                handler.post(new Runnable()
                {
                    public void run()
                    {
                        // Compared by reference, so a card rebound to another alert drops this
                        // answer, even if the new alert holds equal data. showBikes reads the
                        // action captured here, not the request.
                        if (alert == boundAlert)
                            showBikes(alert, action, handler);
                    }
                });
            }

            @Override
            public void failure(ServiceRequest request, ServiceError error)
            {
                handler.post(new Runnable()
                {
                    public void run()
                    {
                        // showVeloError puts TextTitleVelo into the message for this code.
                        if (alert == boundAlert)
                            showVeloError(alert, error.code);
                    }
                });
            }
        });
    }

    /**
     * Builds one c_station row per non-null station, then one c_line row for every direction of
     * each of its lines. For example, a station with 2 lines of 3 directions each adds 1 + 6 = 7
     * views. As in showBikes, a null m_stations gives no rows.
     */
    private void showBusStations(final Alert alert, final BusAction action, final Handler handler)
    {
        this.resetRefresh();

        contentLayout.removeAllViews();
        bindDate(alert);
        ViewFader.hide(progressBar, false, 500, null);

        for (int i=0; action.m_stations != null && i < action.m_stations.size(); i++)
        {
            Station station = action.m_stations.get(i);

            // A null station adds no row, and neither do its lines.
            if (station == null)
                continue;

            View child = LayoutInflater.from(contentLayout.getContext()).inflate(R.layout.c_station, null, false);

            contentLayout.addView(child);

            TextView nameText = (TextView)child.findViewById(R.id.TextViewStationName);
            TextView distanceText = (TextView)child.findViewById(R.id.TextViewStationDistance);

            if (nameText != null) {
                // Station names are upper-cased using the default locale; line names below are
                // shown as given.
                if (station.m_name != null)
                    nameText.setText(station.m_name.toUpperCase());
                else
                    nameText.setText("");
            }

            if (distanceText != null)
            {
                if (station.m_distance > 0)
                    distanceText.setText(String.format(distanceText.getContext().getString(R.string.TextKm), NumberFormatHelper.getInstance().getNumberFormat().format(station.m_distance)));
                else
                    distanceText.setText(distanceText.getContext().getString(R.string.TextNoDistance));
            }

            // A null line list leaves only the station row.
            if (station.m_lines != null)
            {
                for (int j = 0; j < station.m_lines.size(); j++)
                {
                    Line line = station.m_lines.get(j);

                    // A null line, or a line with no direction list, adds no rows.
                    if (line == null || line.m_directions == null)
                        continue;

                    for (int k = 0; k < line.m_directions.size(); k++)
                    {
                        Direction direction = line.m_directions.get(k);

                        // One c_line row per direction, so a line's name repeats on each of its
                        // rows, all placed under their station's row.
                        View child_line = LayoutInflater.from(contentLayout.getContext()).inflate(R.layout.c_line, null, false);

                        contentLayout.addView(child_line);

                        TextView nameText_line = (TextView)child_line.findViewById(R.id.TextViewLineName);
                        TextView directionText_line = (TextView)child_line.findViewById(R.id.TextViewLineDirection);
                        TextView schedulesText_line = (TextView)child_line.findViewById(R.id.TextViewLineNextPassage);

                        if (nameText_line != null) {
                            if (line.m_name != null)
                                nameText_line.setText(line.m_name);
                            else
                                nameText_line.setText("");
                        }

                        // The row for a null direction is already added and named, so it stays
                        // with its direction and schedule texts as inflated.
                        if (direction == null)
                            continue;

                        if (directionText_line != null)
                            directionText_line.setText(direction.getDirectionString());
                        if (schedulesText_line != null)
                            schedulesText_line.setText(direction.getSchedulesString());
                    }
                }
            }
        }
    }

    /**
     * Same flow as loadBikes, through alert.buildBus: on success it shows stations, on failure the
     * bus error.
     */
    private void loadBuses(final Alert alert, final BusAction action, boolean progress, final Handler handler)
    {
        if (progress)
            ViewFader.show(progressBar, false, 500, null);

        bindDate(alert);

        alert.buildBus(new ServiceCallback()
        {
            @Override
            public void success(ServiceRequest request)
            {
                handler.post(new Runnable()
                {
                    public void run()
                    {
                        // Dropped if the card was rebound while the request ran.
                        if (alert == boundAlert)
                            showBusStations(alert, action, handler);
                    }
                });
            }

            @Override
            public void failure(ServiceRequest request, ServiceError error)
            {
                handler.post(new Runnable()
                {
                    public void run()
                    {
                        if (alert == boundAlert)
                            showBusError(alert, error.code);
                    }
                });
            }
        });
    }

    /**
     * Builds metro rows with the same station, line and direction layout and null rules as
     * showBusStations; only the action type differs.
     */
    private void showMetroStations(final Alert alert, final MetroAction action, final Handler handler)
    {
        this.resetRefresh();

        contentLayout.removeAllViews();
        bindDate(alert);
        ViewFader.hide(progressBar, false, 500, null);

        // A null m_stations list gives no rows, since the test comes before size() is read.
        for (int i=0; action.m_stations != null && i < action.m_stations.size(); i++)
        {
            Station station = action.m_stations.get(i);

            if (station == null)
                continue;

            View child = LayoutInflater.from(contentLayout.getContext()).inflate(R.layout.c_station, null, false);

            contentLayout.addView(child);

            TextView nameText = (TextView)child.findViewById(R.id.TextViewStationName);
            TextView distanceText = (TextView)child.findViewById(R.id.TextViewStationDistance);

            if (nameText != null) {
                if (station.m_name != null)
                    nameText.setText(station.m_name.toUpperCase());
                else
                    nameText.setText("");
            }

            if (distanceText != null)
            {
                if (station.m_distance > 0)
                    distanceText.setText(String.format(distanceText.getContext().getString(R.string.TextKm), NumberFormatHelper.getInstance().getNumberFormat().format(station.m_distance)));
                else
                    distanceText.setText(distanceText.getContext().getString(R.string.TextNoDistance));
            }

            if (station.m_lines != null)
            {
                for (int j = 0; j < station.m_lines.size(); j++)
                {
                    Line line = station.m_lines.get(j);

                    if (line == null || line.m_directions == null)
                        continue;

                    for (int k = 0; k < line.m_directions.size(); k++)
                    {
                        Direction direction = line.m_directions.get(k);

                        View child_line = LayoutInflater.from(contentLayout.getContext()).inflate(R.layout.c_line, null, false);

                        contentLayout.addView(child_line);

                        TextView nameText_line = (TextView)child_line.findViewById(R.id.TextViewLineName);
                        TextView directionText_line = (TextView)child_line.findViewById(R.id.TextViewLineDirection);
                        TextView schedulesText_line = (TextView)child_line.findViewById(R.id.TextViewLineNextPassage);

                        if (nameText_line != null) {
                            if (line.m_name != null)
                                nameText_line.setText(line.m_name);
                            else
                                nameText_line.setText("");
                        }

                        // As for buses, a null direction keeps a row carrying only the line name.
                        if (direction == null)
                            continue;

                        if (directionText_line != null)
                            directionText_line.setText(direction.getDirectionString());
                        if (schedulesText_line != null)
                            schedulesText_line.setText(direction.getSchedulesString());
                    }
                }
            }
        }
    }

    /**
     * Same flow as loadBikes, through alert.buildMetro, leading to showMetroStations or
     * showMetroError.
     */
    private void loadMetros(final Alert alert, final MetroAction action, boolean progress, final Handler handler)
    {
        if (progress)
            ViewFader.show(progressBar, false, 500, null);

        bindDate(alert);

        alert.buildMetro(new ServiceCallback()
        {
            @Override
            public void success(ServiceRequest request)
            {
                handler.post(new Runnable()
                {
                    public void run()
                    {
                        // Metro results are shown only while this alert is still bound.
                        if (alert == boundAlert)
                            showMetroStations(alert, action, handler);
                    }
                });
            }

            @Override
            public void failure(ServiceRequest request, ServiceError error)
            {
                handler.post(new Runnable()
                {
                    public void run()
                    {
                        if (alert == boundAlert)
                            showMetroError(alert, error.code);
                    }
                });
            }
        });
    }

    /**
     * Parking rows reuse the c_velo layout and its TextViewVelo ids. The name, availability and
     * distance rules match showBikes.
     */
    private void showParkings(final Alert alert, final ParkingAction action, final Handler handler)
    {
        this.resetRefresh();

        contentLayout.removeAllViews();
        bindDate(alert);

        ViewFader.hide(progressBar, false, 500, null);

        // A null m_parkings list gives no rows; null entries are skipped below.
        for (int i=0; action.m_parkings != null && i < action.m_parkings.size(); i++)
        {
            Parking parking = action.m_parkings.get(i);

            if (parking != null)
            {
                View child = LayoutInflater.from(contentLayout.getContext()).inflate(R.layout.c_velo, null, false);

                contentLayout.addView(child);

                TextView nameText = (TextView)child.findViewById(R.id.TextViewVeloName);
                TextView availableText = (TextView)child.findViewById(R.id.TextViewVeloAvailable);
                TextView distanceText = (TextView)child.findViewById(R.id.TextViewVeloDistance);

                if (nameText != null) {
                    if (parking.m_name != null)
                        nameText.setText(parking.m_name);
                    else
                        nameText.setText("");
                }

                // getDispoString builds the availability text from the parking, using the row's
                // context for resources.
                if (availableText != null)
                    availableText.setText(parking.getDispoString(availableText.getContext()));

                if (distanceText != null)
                {
                    // Zero or negative shows TextNoDistance; a positive value is formatted into
                    // TextKm as for bikes.
                    if (parking.m_distance > 0)
                        distanceText.setText(String.format(distanceText.getContext().getString(R.string.TextKm), NumberFormatHelper.getInstance().getNumberFormat().format(parking.m_distance)));
                    else
                        distanceText.setText(distanceText.getContext().getString(R.string.TextNoDistance));
                }
            }
        }
    }

    /**
     * Same flow as loadBikes, through alert.buildParking, leading to showParkings or
     * showParkingError.
     */
    private void loadParkings(final Alert alert, final ParkingAction action, boolean progress, final Handler handler)
    {
        if (progress)
            ViewFader.show(progressBar, false, 500, null);

        bindDate(alert);

        alert.buildParking(new ServiceCallback()
        {
            @Override
            public void success(ServiceRequest request)
            {
                handler.post(new Runnable()
                {
                    public void run()
                    {
                        if (alert == boundAlert)
                            showParkings(alert, action, handler);
                    }
                });
            }

            @Override
            public void failure(ServiceRequest request, ServiceError error)
            {
                handler.post(new Runnable()
                {
                    public void run()
                    {
                        if (alert == boundAlert)
                            showParkingError(alert, error.code);
                    }
                });
            }
        });
    }

    /**
     * Builds tram rows with the same station, line and direction layout and null rules as
     * showBusStations.
     */
    private void showTramStations(final Alert alert, final TramAction action, final Handler handler)
    {
        this.resetRefresh();

        contentLayout.removeAllViews();
        bindDate(alert);
        ViewFader.hide(progressBar, false, 500, null);

        for (int i=0; action.m_stations != null && i < action.m_stations.size(); i++)
        {
            Station station = action.m_stations.get(i);

            if (station == null)
                continue;

            View child = LayoutInflater.from(contentLayout.getContext()).inflate(R.layout.c_station, null, false);

            contentLayout.addView(child);

            TextView nameText = (TextView)child.findViewById(R.id.TextViewStationName);
            TextView distanceText = (TextView)child.findViewById(R.id.TextViewStationDistance);

            if (nameText != null) {
                // Upper-cased in the default locale, as for bus and metro stations.
                if (station.m_name != null)
                    nameText.setText(station.m_name.toUpperCase());
                else
                    nameText.setText("");
            }

            if (distanceText != null)
            {
                if (station.m_distance > 0)
                    distanceText.setText(String.format(distanceText.getContext().getString(R.string.TextKm), NumberFormatHelper.getInstance().getNumberFormat().format(station.m_distance)));
                else
                    distanceText.setText(distanceText.getContext().getString(R.string.TextNoDistance));
            }

            if (station.m_lines != null)
            {
                for (int j = 0; j < station.m_lines.size(); j++)
                {
                    Line line = station.m_lines.get(j);

                    if (line == null || line.m_directions == null)
                        continue;

                    for (int k = 0; k < line.m_directions.size(); k++)
                    {
                        Direction direction = line.m_directions.get(k);

                        View child_line = LayoutInflater.from(contentLayout.getContext()).inflate(R.layout.c_line, null, false);

                        contentLayout.addView(child_line);

                        TextView nameText_line = (TextView)child_line.findViewById(R.id.TextViewLineName);
                        TextView directionText_line = (TextView)child_line.findViewById(R.id.TextViewLineDirection);
                        TextView schedulesText_line = (TextView)child_line.findViewById(R.id.TextViewLineNextPassage);

                        if (nameText_line != null) {
                            if (line.m_name != null)
                                nameText_line.setText(line.m_name);
                            else
                                nameText_line.setText("");
                        }

                        // A null direction keeps its row with only the line name set.
                        if (direction == null)
                            continue;

                        if (directionText_line != null)
                            directionText_line.setText(direction.getDirectionString());
                        if (schedulesText_line != null)
                            schedulesText_line.setText(direction.getSchedulesString());
                    }
                }
            }
        }
    }

    /**
     * Same flow as loadBikes, through alert.buildTrams, leading to showTramStations or
     * showTramError.
     */
    private void loadTrams(final Alert alert, final TramAction action, boolean progress, final Handler handler)
    {
        if (progress)
            ViewFader.show(progressBar, false, 500, null);

        bindDate(alert);

        alert.buildTrams(new ServiceCallback()
        {
            @Override
            public void success(ServiceRequest request)
            {
                handler.post(new Runnable()
                {
                    public void run()
                    {
                        if (alert == boundAlert)
                            showTramStations(alert, action, handler);
                    }
                });
            }

            @Override
            public void failure(ServiceRequest request, ServiceError error)
            {
                handler.post(new Runnable()
                {
                    public void run()
                    {
                        // A failure for an alert no longer bound is ignored.
                        if (alert == boundAlert)
                            showTramError(alert, error.code);
                    }
                });
            }
        });
    }

    // ERROR

    private void showError(Alert alert, String actionName, int error)
    {
        // Any error re-arms the refresh button so the user can retry.
        resetRefresh();

        // -102 errors are not displayed
        if (error == -102)
            return;

        // Clearing the rows means an error replaces any result on screen; the date stays bound.
        contentLayout.removeAllViews();
        bindDate(alert);

        ViewFader.hide(progressBar, false, 500, null);

        // The error row is a fresh c_error_message view. Its TextView goes into errorView before
        // showErrorMessage runs, so the text lands in the new row and not in the view found by the
        // constructor.
        View child = LayoutInflater.from(contentLayout.getContext()).inflate(R.layout.c_error_message, null, false);

        this.errorView = (TextView)child.findViewById(R.id.TextViewMessageError);

        contentLayout.addView(child);
        // For example, code -103 for a bus alert formats TextErrorNoDataForThisMoment with the
        // TextBusAction title.
        showErrorMessage(true, formatErrorMessage(getContext(), actionName, error));
    }

    /**
     * Used by refresh with progress false, so the loading bar stays hidden and the button spinner
     * is the only sign of work. The cast follows m_type; any other type starts no load.
     */
    private void loadAction(Alert alert, boolean progress, Handler handler)
    {
        if (alert.m_program.m_type == Program.TYPE_BIKE)
            loadBikes(alert, (BikeAction)alert.m_program.m_action, progress, handler);
        else if (alert.m_program.m_type == Program.TYPE_PARKING)
            loadParkings(alert, (ParkingAction)alert.m_program.m_action, progress, handler);
        else if (alert.m_program.m_type == Program.TYPE_BUS)
            loadBuses(alert, (BusAction) alert.m_program.m_action, progress, handler);
        else if (alert.m_program.m_type == Program.TYPE_METRO)
            loadMetros(alert, (MetroAction) alert.m_program.m_action, progress, handler);
        else if (alert.m_program.m_type == Program.TYPE_TRAMWAY)
            loadTrams(alert, (TramAction) alert.m_program.m_action, progress, handler);
    }

    /**
     * Emptying the label is what makes the click listener ignore taps until resetRefresh sets
     * "REFRESH" again.
     */
    private void showRefreshing()
    {
        refreshButton.setText("");
        ViewFader.show(refreshProgress, true, 500, null);
    }

    /**
     * Replaces the button's click listener, so taps act on the alert and handler from the latest
     * bindAlert that reached this call.
     */
    private void setupRefresh(final Alert alert, final Handler handler)
    {
        refreshButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Taps while a refresh runs find empty text and do nothing.
                if (refreshButton.getText().equals("REFRESH"))
                {
                    showRefreshing();

                    // Each of the four callbacks either reloads around a position or passes error
                    // code 5 to the type's error method. Both error paths also reset the button,
                    // through showError.
                    LocationTracker.getInstance().requestLocation(new LocationTracker.LocationCallback()
                    {
                        @Override
                        public void onProvidersDisabled()
                        {
                            // Checked against boundAlert because the card may show another alert
                            // by the time the location answer arrives.
                            if (alert == boundAlert)
                                showErrorByType(alert, 5);
                        }

                        @Override
                        public void onLocationFound(Location location)
                        {
                            // The found point, with a 10 km radius, replaces the alert's
                            // m_positionOccurs. The type's load then runs without the loading bar.
                            alert.m_positionOccurs = new GeoPoint("", location.getLatitude(), location.getLongitude());
                            alert.m_positionOccurs.setRadiusInKm(10);

                            loadAction(alert, false, handler);
                        }

                        @Override
                        public void onTimeoutWithoutLocation()
                        {
                            if (alert == boundAlert)
                                showErrorByType(alert, 5);
                        }

                        @Override
                        public void onTimeoutWithLocation(Location location)
                        {
                            // Same as onLocationFound, using the location handed over with the
                            // timeout.
                            alert.m_positionOccurs = new GeoPoint("", location.getLatitude(), location.getLongitude());
                            alert.m_positionOccurs.setRadiusInKm(10);

                            loadAction(alert, false, handler);
                        }
                    }, 5000L);
                }
            }
        });
    }

    /**
     * Puts the button back in its clickable state. Every successful show and every error
     * comes through here.
     */
    private void resetRefresh()
    {
        // The click listener tests for this exact text, so changing it means changing that check
        // too.
        refreshButton.setText("REFRESH");
        // INVISIBLE rather than GONE keeps the spinner's space in the layout, so the button does
        // not shift.
        refreshProgress.setVisibility(View.INVISIBLE);
    }

    // TYPES

    private void showVeloError(Alert alert, int error)
    {
        // Each type's error method only picks the title passed as actionName: TextTitle strings
        // for bike and parking, Text…Action strings for bus, metro and tram.
        showError(alert, getContext().getString(R.string.TextTitleVelo), error);
    }

    private void showParkingError(Alert alert, int error)
    {
        showError(alert, getContext().getString(R.string.TextTitleParking), error);
    }

    private void showBusError(Alert alert, int error)
    {
        showError(alert, getContext().getString(R.string.TextBusAction), error);
    }

    private void showMetroError(Alert alert, int error)
    {
        showError(alert, getContext().getString(R.string.TextMetroAction), error);
    }

    private void showTramError(Alert alert, int error)
    {
        showError(alert, getContext().getString(R.string.TextTramAction), error);
    }

    // BIND

    public void bindAlert(Alert alert, Handler handler)
    {
        // Set first, so from here on, answers still pending for the previous alert are dropped.
        boundAlert = alert;

        if (nameView != null)
        {
            if (alert.m_program != null && alert.m_program.m_name != null)
                nameView.setText(alert.m_program.m_name);
            else
                nameView.setText("");
        }

        bindTypeIcon(alert);

        // Old rows are cleared even when no action follows, so a reused card never shows a former
        // alert's data.
        contentLayout.removeAllViews();

        // With a null action, no load starts and setupRefresh is not called; the card keeps only
        // the name, header and empty content.
        if (alert.m_program.m_action != null)
        {
            if (alert.m_program.m_type == Program.TYPE_BIKE)
            {
                descriptionView.setText(descriptionView.getResources().getString(R.string.TextNextSteps));

                BikeAction action = (BikeAction)alert.m_program.m_action;

                // A non-null list means the data is already on the action, so it shows with no
                // request; an empty list counts as loaded and shows no rows. Null starts a load
                // with the loading bar.
                if (action.m_bikes != null)
                    showBikes(alert, action, handler);
                else
                    loadBikes(alert, action, true, handler);
            }
            else if (alert.m_program.m_type == Program.TYPE_PARKING)
            {
                descriptionView.setText(descriptionView.getResources().getString(R.string.TextNextSteps));

                ParkingAction action = (ParkingAction)alert.m_program.m_action;

                // Same rule: parkings already present are shown directly, otherwise fetched.
                if (action.m_parkings != null)
                    showParkings(alert, action, handler);
                else
                    loadParkings(alert, action, true, handler);
            }
            else if (alert.m_program.m_type == Program.TYPE_BUS)
            {
                descriptionView.setText(descriptionView.getResources().getString(R.string.TextNextSteps));

                BusAction action = (BusAction)alert.m_program.m_action;

                // Bus, metro and tram each test m_stations to choose between showing and loading.
                if (action.m_stations != null)
                    showBusStations(alert, action, handler);
                else
                    loadBuses(alert, action, true, handler);
            }
            else if (alert.m_program.m_type == Program.TYPE_METRO)
            {
                descriptionView.setText(descriptionView.getResources().getString(R.string.TextNextSteps));

                MetroAction action = (MetroAction)alert.m_program.m_action;

                if (action.m_stations != null)
                    showMetroStations(alert, action, handler);
                else
                    loadMetros(alert, action, true, handler);
            }
            else if (alert.m_program.m_type == Program.TYPE_TRAMWAY)
            {
                descriptionView.setText(descriptionView.getResources().getString(R.string.TextNextSteps));

                TramAction action = (TramAction)alert.m_program.m_action;

                if (action.m_stations != null)
                    showTramStations(alert, action, handler);
                else
                    loadTrams(alert, action, true, handler);
            }

            // Runs for any non-null action, whatever its type, after the first show or load has
            // started.
            setupRefresh(alert, handler);
        }
    }
}
