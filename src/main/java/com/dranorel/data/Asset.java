/*
 * Serializable record of one playlist entry, holding text fields for ids, title, timing and URL
 * plus a photo type number.
 */
package com.dranorel.data;

import java.io.Serializable;

public class Asset implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String type_id;
    public String state_id;
    public String title;
    public String create_user_id;
    public String create_time;
    public String duration;
    public String play_time;
    public int gallery_photo_type_id;
    public String url;
    public String start_time;
    public String end_time;
}
