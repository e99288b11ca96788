/*
 * Plain holder for one device's settings, with its playlist, sticker, time availability list and
 * an orientation that defaults to an empty string.
 */
package com.dranorel.data;

import com.dranorel.util.TimeAvailabilitites;

import java.util.ArrayList;

public class DeviceDetail {
    public String id;
    public String title;
    public String type_id;
    public String state_id;
    public String activation_key;
    public String update_interval_type;
    public String update_interval;
    public String orientation="";
    public String html_url;
    public PlayList playList;
    public StickerDetail stickerDetail;
    public ArrayList<TimeAvailabilitites> timeAvailabilititesList = new ArrayList<>();
}
