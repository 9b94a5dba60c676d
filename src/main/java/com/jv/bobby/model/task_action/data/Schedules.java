/*
 * List of Schedule entries that deep-copies through Schedule's copy constructor and renders all
 * the times as one string.
 */
package com.jv.bobby.model.task_action.data;

import java.io.Serializable;
import java.util.ArrayList;

public class Schedules extends ArrayList<Schedule> implements Serializable {

    private static final long serialVersionUID = 1L;

    public Schedules(){
        super();
    }

    public Schedules(Schedules otherSchedules){
        super();
        if (otherSchedules != null){
            for (int i = 0 ; i < otherSchedules.size(); i ++){
                add(new Schedule(otherSchedules.get(i)));
            }
        }
    }

    /**
     * Joins each entry's HH:mm text with " - " and skips null entries. The separator is only added
     * once the text built so far is non-empty, so entries with no parsed time add nothing at the
     * start. For example, 08:00 and 09:15 give "08:00 - 09:15".
     */
    public String getSchedulesString(){
        String schedulesString = "";

        for (int i = 0 ; i < size(); i ++){
            Schedule schedule = get(i);
            if (schedule != null){
                if (schedulesString.equals("")){
                    schedulesString += schedule.getScheduleString();
                } else {
                    schedulesString += " - " + schedule.getScheduleString();
                }
            }
        }

        return schedulesString;
    }
}
