/*
 * Application subclass that holds shared mutable state for the whole process: a device record, a
 * list of download log lines and a list of files, with both lists starting empty.
 */
package com.dranorel.util;

import android.app.Application;
import android.content.Context;

import com.dranorel.data.DeviceDetail;

import java.io.File;
import java.util.ArrayList;

public class ApplicationData extends Application {
    private static final String PROPERTY_ID = "UA-00000000-0";
    public DeviceDetail device;

    public ArrayList<String> downloadLogs = new ArrayList<String>();
    public ArrayList<File> myArrayList = new ArrayList<File>();

    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
}
