/*
 * Describes a stop with a name, coordinates, a distance and its lines, built from explicit values,
 * a copy or a JSON object. The JSON constructor reads the coordinates and the name, then builds
 * one Line per value of the lines object, dropping the keys. Last, it derives distance from the
 * coordinates through AppUtils. Copying deep-copies the lines through Lines.
 */
package com.jv.bobby.model.task_action.data;

import com.jv.bobby.utils.AppUtils;

import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONObject;

public class Station implements Serializable {

    private static final long serialVersionUID = 1L;

    public String m_name;
    public double m_distance;
    public double m_lat;
    public double m_lng;
    public Lines m_lines;

    /**
     * Stores the given Lines object as is, so the caller and this station share it.
     */
    public Station(String title, double distance, double lat, double lng, Lines lines){
        m_name = title;
        m_distance = distance;
        m_lat = lat;
        m_lng = lng;
        m_lines = lines;
    }

    public Station(Station otherStation){
        if (otherStation != null){
            m_name = otherStation.m_name;
            m_distance = otherStation.m_distance;
            m_lat = otherStation.m_lat;
            m_lng = otherStation.m_lng;
            m_lines = new Lines(otherStation.m_lines);
        }
    }

    /**
     * Each key is read in its own try. Coordinates must be JSON numbers, otherwise they stay 0.0.
     * Distance is computed only after both have been read.
     */
    public Station(JSONObject jsonObj){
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

        // title
        try {
            m_name = (String)jsonObj.get("name");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // lines
        try{
            if (m_lines == null){
                m_lines = new Lines();
            } else {
                m_lines.clear();
            }

            // A missing lines value, or one that is not an object, throws here and leaves m_lines
            // empty but non-null. An entry that is not an object stops the loop, and the lines
            // already added are kept.
            JSONObject lignes = jsonObj.getJSONObject("lines");
            if (lignes != null) {
                Iterator<String> iterator = lignes.keys();
                while (iterator.hasNext()){
                    String lineName = iterator.next();
                    JSONObject jsonLine = (JSONObject) lignes.get(lineName);
                    Line line = new Line(jsonLine);
                    m_lines.add(line);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // distance
        m_distance = AppUtils.distanceToCurrentLocation(m_lat, m_lng);
    }
}
