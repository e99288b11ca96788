/*
 * Serializable playlist with a title, a list of Asset entries, side add texts defaulting to empty,
 * and marquee text.
 */
package com.dranorel.data;

import java.io.Serializable;
import java.util.ArrayList;

public class PlayList implements Serializable {
    private static final long serialVersionUID = 1L;
    public String title;
    public ArrayList<Asset> assets = new ArrayList<>();
    String id;
    String type_id;
    String state_id;
    String create_user_id;
    String create_time;
    public  String left_add="";
    public  String right_add="";
    public  String marquee;
}
