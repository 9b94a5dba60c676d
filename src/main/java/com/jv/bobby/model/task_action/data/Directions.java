/*
 * List of Direction objects; its copy constructor deep-copies each one with Direction's copy
 * constructor, and a null source leaves the list empty.
 */
package com.jv.bobby.model.task_action.data;

import java.io.Serializable;
import java.util.ArrayList;

public class Directions extends ArrayList<Direction> implements Serializable {

    private static final long serialVersionUID = 1L;

    public Directions(){
        super();
    }

    public Directions(Directions otherDirections){
        super();
        if (otherDirections != null){
            for (int i = 0 ; i < otherDirections.size(); i ++){
                add(new Direction(otherDirections.get(i)));
            }
        }
    }
}
