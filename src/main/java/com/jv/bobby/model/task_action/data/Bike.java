/*
 * Holds one station's bike count, free-place count, coordinates, distance and update time, built
 * from explicit values, a copy or a JSON object. The JSON constructor fills each field on its own
 * and then derives distance from the parsed coordinates through AppUtils. getDispoString turns the
 * two counts into localized text, and -1 marks a count that could not be read.
 */
package com.jv.bobby.model.task_action.data;

import android.content.Context;

import com.jv.bobby.R;
import com.jv.bobby.utils.AppUtils;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

public class Bike implements Serializable {

    private static final long serialVersionUID = 1L;

    public String m_name;
    /**
     * Bikes available; -1 when nbr_bikes is missing or is not an integer.
     */
    public int m_nbBikes;
    /**
     * Free places, with the same -1 rule as m_nbBikes.
     */
    public int m_nbPlace;
    public double m_distance;
    public double m_lat;
    public double m_lng;
    public Date m_updatedAt;

    public Bike(String title, int nbBikes, int nbPlace, double distance, double lat, double lng, Date updatedAt){
        m_name = title;
        m_nbBikes = nbBikes;
        m_nbPlace = nbPlace;
        m_distance = distance;
        m_lat = lat;
        m_lng = lng;
        m_updatedAt = updatedAt;
    }

    /**
     * Copies field by field, and the Date object is shared with the source rather than cloned; a
     * null source leaves every field at its default (null, 0, 0.0).
     */
    public Bike(Bike otherBike){
        if (otherBike != null){
            m_name = otherBike.m_name;
            m_nbBikes  = otherBike.m_nbBikes;
            m_nbPlace = otherBike.m_nbPlace;
            m_distance = otherBike.m_distance;
            m_lat = otherBike.m_lat;
            m_lng = otherBike.m_lng;
            m_updatedAt = otherBike.m_updatedAt;
        }
    }

    /**
     * Each key is read in its own try so one missing or mistyped value does not stop the rest.
     * Coordinates must be JSON numbers, otherwise they stay 0.0. Distance
     * is computed last, from whatever coordinates were parsed.
     */
    public Bike(JSONObject jsonObj){
        // Get Station latitude
        try {
            m_lat = jsonObj.getDouble("latitude");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Get Station longitude
        try {
            m_lng = jsonObj.getDouble("longitude");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            m_name = (String)jsonObj.get("name");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Casting the Object to int only works for an Integer value, so a missing key or a
            // string value throws, and the count becomes -1.
            m_nbBikes = (int) jsonObj.get("nbr_bikes");
        } catch (Exception e) {
            m_nbBikes = -1;
        }
        try {
            m_nbPlace = (int) jsonObj.get("nbr_places");
        } catch (Exception e) {
            m_nbPlace = -1;
        }

        try {
            String date =  (String)jsonObj.get("updated_at");
            // When the key is missing or parsing throws, m_updatedAt stays null.
            m_updatedAt = AppUtils.parseDate(date, "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // distance
        m_distance = AppUtils.distanceToCurrentLocation(m_lat, m_lng);
    }

    /**
     * A count above 1 uses the plural string resource, 0 or 1 uses the singular one, and a
     * negative count gives no text for that part. The parts that exist are joined with " / ". For
     * example, 3 bikes and -1 places return only the plural bike text, and two negative counts
     * return an empty string.
     */
    public String getDispoString(Context context){
        int nbPlaces = m_nbPlace;
        int nbBikes = m_nbBikes;

        String availableBikesString = null;

        if (nbBikes > 1){
            availableBikesString = String.format(context.getResources().getString( R.string.TextVeloAvailables), ""+nbBikes);
        } else if (nbBikes == 1 || nbBikes == 0) {
            availableBikesString = String.format(context.getResources().getString( R.string.TextVeloAvailable), ""+nbBikes);
        }

        String emptyPlacesString = null;

        if (nbPlaces > 1){
            emptyPlacesString = String.format(context.getResources().getString( R.string.TextVeloEmpties), ""+nbPlaces);
        } else if (nbPlaces == 1 || nbPlaces == 0) {
            emptyPlacesString = String.format(context.getResources().getString( R.string.TextVeloEmpty), "" + nbPlaces);
        }

        String disponibilite = "";
        if (availableBikesString != null && emptyPlacesString != null){
            disponibilite = availableBikesString + " / " + emptyPlacesString;
        } else if (availableBikesString != null){
            disponibilite = availableBikesString;
        } else if (emptyPlacesString != null){
            disponibilite = emptyPlacesString;
        }

        return disponibilite;
    }
}
