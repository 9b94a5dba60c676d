/*
 * List of Parking records; its copy constructor deep-copies each element through Parking's copy
 * constructor, and a null source gives an empty list.
 */
package com.jv.bobby.model.task_action.data;

import java.io.Serializable;
import java.util.ArrayList;

public class Parkings extends ArrayList<Parking> implements Serializable {

    private static final long serialVersionUID = 1L;

    public Parkings(){
        super();
    }

    public Parkings(Parkings otherParkings){
        super();
        if (otherParkings != null){
            for (int i = 0 ; i < otherParkings.size(); i ++){
                add(new Parking(otherParkings.get(i)));
            }
        }
    }
}
