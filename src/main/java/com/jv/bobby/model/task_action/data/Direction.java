/*
 * Models one direction of a line: an origin name, a destination name and a list of departure times
 * parsed from JSON strings. The JSON constructor reads each part in its own try. The two getters
 * build display text and fall back to empty strings when parts are missing.
 */
package com.jv.bobby.model.task_action.data;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class Direction implements Serializable {

    private static final long serialVersionUID = 1L;

    public String m_fromName;
    public String m_toName;
    public Schedules m_schedules;

    /**
     * Copies the names and deep-copies the schedules; a null m_schedules on the source becomes an
     * empty list, while a null source leaves all three fields null.
     */
    public Direction(Direction otherDirection){
        if (otherDirection != null){
            m_fromName = otherDirection.m_fromName;
            m_toName = otherDirection.m_toName;
            m_schedules = new Schedules(otherDirection.m_schedules);
        }
    }

    public Direction(JSONObject jsonObj){
        // Get direction from name
        try {
            m_fromName = (String) jsonObj.get("from_name");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Get direction to name
        try {
            m_toName = (String) jsonObj.get("to_name");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Schedules
        try{
            if (m_schedules == null){
                m_schedules = new Schedules();
            } else {
                m_schedules.clear();
            }

            JSONArray schedules = jsonObj.getJSONArray("schedules");
            // A missing array leaves the list empty but non-null. An element that is not a string
            // throws and ends the loop, and the schedules added before it are kept.
            for (int i = 0 ; i < schedules.length(); i++){
                String schedule = (String)schedules.get(i);
                Schedule newSchedule = new Schedule(schedule);
                m_schedules.add(newSchedule);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getDirectionString(){
        String directionString = "";

        if (m_fromName != null && m_toName != null){
            directionString = m_fromName + " - " + m_toName;
        } else if (m_fromName != null) {
            directionString = m_fromName;
        } else if (m_toName != null) {
            directionString = m_toName;
        }

        return directionString;
    }

    public String getSchedulesString(){
        String schedulesString = "";

        if (m_schedules != null){
            schedulesString = m_schedules.getSchedulesString();
        }

        return schedulesString;
    }
}
