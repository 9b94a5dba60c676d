/*
 * Holds one parking's name, free and total place counts, coordinates, distance and update time,
 * built from explicit values, a copy or a JSON object. The JSON constructor fills each field on
 * its own, using -1 for counts it cannot read, and then derives distance from the parsed
 * coordinates. getDispoString turns the counts into localized availability text.
 */
package com.jv.bobby.model.task_action.data;

import android.content.Context;

import com.jv.bobby.R;
import com.jv.bobby.utils.AppUtils;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

public class Parking implements Serializable {

    private static final long serialVersionUID = 1L;

    public String m_name;
    /**
     * Free places; -1 when nbr_free is missing or is not an integer.
     */
    public int m_nbFree;
    /**
     * Total places, read from nbr_places; -1 when that read fails.
     */
    public int m_total;
    public double m_distance;
    public double m_lat;
    public double m_lng;
    public Date m_updatedAt;

    public Parking(String title, int nbFree, int total, double distance, double lat, double lng, Date updatedAt){
        m_name = title;
        m_nbFree = nbFree;
        m_total = total;
        m_distance = distance;
        m_lat = lat;
        m_lng = lng;
        m_updatedAt = updatedAt;
    }

    /**
     * Copies field by field and shares the Date object with the source; with a null source every
     * field keeps its default.
     */
    public Parking(Parking otherParking){
        if (otherParking != null){
            m_name = otherParking.m_name;
            m_nbFree = otherParking.m_nbFree;
            m_total = otherParking.m_total;
            m_distance = otherParking.m_distance;
            m_lat = otherParking.m_lat;
            m_lng = otherParking.m_lng;
            m_updatedAt = otherParking.m_updatedAt;
        }
    }

    /**
     * Each key is read in its own try so one failure does not stop the rest. Coordinates must be
     * JSON numbers, otherwise they stay 0.0. Distance is computed last, from the parsed
     * coordinates.
     */
    public Parking(JSONObject jsonObj){
        // Get latitude
        try {
            m_lat = jsonObj.getDouble("latitude");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Get longitude
        try {
            m_lng = jsonObj.getDouble("longitude");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // title
        try {
            m_name = (String)jsonObj.get("name");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // nbFree
        try {
            // The Object-to-int cast only accepts an Integer value, so a missing key or a string
            // value goes to the catch and gives -1.
            m_nbFree = (int) jsonObj.get("nbr_free");
        } catch (Exception e) {
            m_nbFree = -1;
        }
        // nbTotal
        try {
            m_total = (int) jsonObj.get("nbr_places");
        } catch (Exception e) {
            m_total = -1;
        }
        // updatedAt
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
     * A count above 1 picks the plural string resource, 0 or 1 picks the singular one, and a
     * negative count gives no text for that part. When only one part exists, it is returned alone,
     * and two negative counts return an empty string. For example, nbFree 0 with a total of -1
     * returns only the singular free-place text.
     */
    public String getDispoString(Context context){
        int nbPlaces = m_total;
        int nbFree = m_nbFree;

        String availablePlacesString = null;

        if (nbFree > 1){
            availablePlacesString = String.format(context.getResources().getString( R.string.TextPlaceAvailables), ""+nbFree);
        } else if (nbFree == 1 || nbFree == 0) {
            availablePlacesString = String.format(context.getResources().getString( R.string.TextPlaceAvailable), ""+nbFree);
        }

        String placesString = null;

        if (nbPlaces > 1){
            placesString = String.format(context.getResources().getString( R.string.TextPlaces), ""+nbPlaces);
        } else if (nbPlaces == 1 || nbPlaces == 0) {
            placesString = String.format(context.getResources().getString( R.string.TextPlace), ""+nbPlaces);
        }

        String disponibilite = "";
        if (availablePlacesString != null && placesString != null){
            disponibilite = availablePlacesString + " / " + nbPlaces;
        } else if (availablePlacesString != null){
            disponibilite = availablePlacesString;
        } else if (placesString != null){
            disponibilite = placesString;
        }

        return disponibilite;
    }
}
