package com.jv.bobby.model.task_action.data;

import java.io.Serializable;
import java.util.ArrayList;

public class Stations extends ArrayList<Station> implements Serializable {

    private static final long serialVersionUID = 1L;

    public Stations(){
        super();
    }

    /**
     * Copies each Station, and with it its own Lines list. A null source gives an empty list.
     */
    public Stations(Stations otherStations){
        super();
        if (otherStations != null){
            for (int i = 0 ; i < otherStations.size(); i ++){
                add(new Station(otherStations.get(i)));
            }
        }
    }
}
