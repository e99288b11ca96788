/*
 * Stores one JSON object in a named file inside a given directory. read loads the whole file as
 * text and parses it, returning null when the file is empty, missing or not valid JSON; write
 * replaces the file's contents with the object's text. The file field is rebuilt from path and
 * filename on every call.
 */
package com.dranorel.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceJsonFile {
    private File path;
    private String filename;
    File file;

    public DeviceJsonFile(File path, String filename) {
        this.path = path;
        this.filename = filename;
    }

    private String readFile(File file) throws IOException {
        // The capacity is only a hint taken from the byte length; Scanner strips line endings, so
        // the platform separator is added back after each line.
        StringBuilder text = new StringBuilder((int) file.length());
        Scanner scanner = new Scanner(file);
        String newLine = System.getProperty("line.separator");
        try {
            while (scanner.hasNextLine()) {
                text.append(scanner.nextLine() + newLine);
            }
            return text.toString();

        } finally {
            scanner.close();
        }
    }

    public JSONObject read() {
        JSONObject jsonObject = null;

        file = new File(path, filename);
        try {
            String response = readFile(file);
            // Empty content skips parsing and leaves the result null.
            if (!response.equalsIgnoreCase(""))
                jsonObject = new JSONObject(response);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    public boolean write(JSONObject jsonObject) {
        FileOutputStream outputStream = null;
        try {
            file = new File(path, filename);
            String s = null;
            if (jsonObject != null) {
                s = jsonObject.toString();
            }
            // Opening the stream truncates the file, so a null object leaves it empty, and a later
            // read returns null.
            outputStream = new FileOutputStream(file);
            if (s != null) {
                outputStream.write(s.getBytes());
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Only failures while opening or writing give false; an error on close is logged and
            // still returns true.
            return false;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }
}
