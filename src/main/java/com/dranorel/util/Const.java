/*
 * Shared constants: the server base URL, names of stored JSON files, action codes, preference and
 * intent keys, a broadcast action, and request codes for permission and picker requests.
 */
package com.dranorel.util;

public class Const {
    public static final String DRANOREL_URL = "https://signage-host.example/";
    /**
     * Not final: it starts equal to the base URL, but any code may reassign it, and readers then
     * see the new value.
     */
    public static String SERVER_PATH = DRANOREL_URL;
    public static final String DEVICE_JSON = "device.json";
    public static final String DUMMY_JSON = "dummy_data.json";
    public static final long ACTION_YES = 7412;
    public static final long ACTION_NO = 8523;
    public static final String UPDATE_INTERVAL = "update_interval";
    public static final String ADD_IMAGES = "Adddata";
    public static final String UPDATE_INTERVAL_TYPE = "update_interval_type";
    public static final String DISPLAY_MESSAGE_ACTION = "com.signage.client.DISPLAY_MESSAGE";
    public static final String EXTRA_MESSAGE = "message";
    public static final String STICKER = "sticker";
    public static final String DELETE_IMAGE = "delete_image";
    public static final String FOREGROUND ="foreground";

    /**
     * These four request codes all differ, so a result handler can tell the requests apart.
     */
    public static final int FILE_STORAGE_PERMISSION = 102;
    public static final int FILE_PICKER = 101;
    public static final int FILE_PICKER_REQUEST_CODE = 209;
    public static final int PERMISSIONS_REQUEST_CODE = 805;
}
