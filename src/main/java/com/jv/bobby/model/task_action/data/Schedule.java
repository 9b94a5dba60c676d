/*
 * Wraps one departure time parsed from a date-time string and formats it back as hours and
 * minutes; null stands for input that could not be parsed.
 */
package com.jv.bobby.model.task_action.data;

import com.jv.bobby.utils.AppUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Schedule implements Serializable {

    private static final long serialVersionUID = 1L;

    public Date m_schedule;

    public Schedule(Schedule otherSchedule){
        if (otherSchedule != null){
            m_schedule = otherSchedule.m_schedule;
        }
    }

    public Schedule(String scheduleString){
        try {
            // Neither the pattern nor the formatter sets a zone, so the time is read in the
            // device's default time zone. A null or malformed string leaves m_schedule null.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            m_schedule = format.parse(scheduleString);
        } catch (Exception e) {
            e.printStackTrace();
            m_schedule = null;
        }
    }

    public String getScheduleString(){
        String schedule = "";

        if (m_schedule != null){
            schedule = AppUtils.formatDate(m_schedule, "HH:mm");
        }

        return schedule;
    }
}
