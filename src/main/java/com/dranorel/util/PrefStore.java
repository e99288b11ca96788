/*
 * Wraps the private SharedPreferences file "dranorel" to read and write booleans and strings by
 * key; getValue and setValue are aliases of getString and saveString.
 */
package com.dranorel.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefStore {
    private SharedPreferences preferences;

    public PrefStore(Context context) {
        preferences = context.getSharedPreferences("dranorel", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        // apply updates the in-memory value at once and writes to disk in the background.
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void saveString(String key, String value) {
        // A null value removes the key, so getString returns null for it afterwards.
        preferences.edit().putString(key, value).apply();
    }

    public String getValue(String key) {
        return getString(key);
    }

    public void setValue(String key, String value) {
        saveString(key, value);
    }
}
