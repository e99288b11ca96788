/*
 * Plain holder of one availability entry: day, start and end times, and state.
 */
package com.dranorel.util;

public class TimeAvailabilitites {
    public String day;
    public String day_name;
    public String start_time;
    public String end_time;
    public int state_id;
    public String state_name;
}
