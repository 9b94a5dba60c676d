package com.jv.bobby.model.task_action.data;

import java.io.Serializable;
import java.util.ArrayList;

public class Lines extends ArrayList<Line> implements Serializable {

    private static final long serialVersionUID = 1L;

    public Lines(){
        super();
    }

    /**
     * Copies each Line, and with it its own Directions list. A null source gives an empty list.
     */
    public Lines(Lines otherLines){
        super();
        if (otherLines != null){
            for (int i = 0 ; i < otherLines.size(); i ++){
                add(new Line(otherLines.get(i)));
            }
        }
    }
}
