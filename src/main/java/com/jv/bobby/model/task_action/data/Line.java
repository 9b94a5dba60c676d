/*
 * Models a named line whose directions come from a JSON object keyed by direction name. The keys
 * are dropped and each value becomes a Direction. Copying deep-copies the directions list through
 * Directions.
 */
package com.jv.bobby.model.task_action.data;

import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONObject;

public class Line implements Serializable {

    private static final long serialVersionUID = 1L;

    public String m_name;
    public Directions m_directions;

    public Line(Line otherLine){
        if (otherLine != null){
            m_name = otherLine.m_name;
            m_directions = new Directions(otherLine.m_directions);
        }
    }

    public Line(JSONObject jsonObj){
        // Get line name
        try {
            m_name = (String) jsonObj.get("name");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Directions
        try{
            if (m_directions == null){
                m_directions = new Directions();
            } else {
                m_directions.clear();
            }

            // getJSONObject throws when the key is missing or is not an object, which leaves
            // m_directions empty but non-null. A value that is not an object stops the loop, and
            // the directions already added are kept.
            JSONObject directions = jsonObj.getJSONObject("directions");
            if (directions != null) {
                Iterator<String> iterator = directions.keys();
                while (iterator.hasNext()){
                    String directionName = iterator.next();
                    JSONObject directionJSON = (JSONObject) directions.get(directionName);
                    Direction direction = new Direction(directionJSON);
                    m_directions.add(direction);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
