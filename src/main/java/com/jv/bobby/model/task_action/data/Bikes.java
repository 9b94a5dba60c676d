/*
 * List of Bike records; its copy constructor deep-copies each element through Bike's copy
 * constructor, and a null source gives an empty list.
 */
package com.jv.bobby.model.task_action.data;

import java.io.Serializable;
import java.util.ArrayList;

public class Bikes extends ArrayList<Bike> implements Serializable {

    private static final long serialVersionUID = 1L;

    public Bikes(){
        super();
    }

    public Bikes(Bikes otherBikes){
        super();
        if (otherBikes != null){
            for (int i = 0 ; i < otherBikes.size(); i ++){
                add(new Bike(otherBikes.get(i)));
            }
        }
    }
}
