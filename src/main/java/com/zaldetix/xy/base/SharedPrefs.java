/*
 * Wraps one private SharedPreferences file, opened with the application as context. Typed getters
 * return the given default when a name is absent, and setters write synchronously.
 */
package com.zaldetix.xy.base;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {
    private static SharedPrefs instance;

    private final SharedPreferences preferences;
    /**
     * Created once and reused by every put method.
     */
    private final SharedPreferences.Editor editor;

    private SharedPrefs(Context context) {
        preferences = context.getSharedPreferences("peacantdoctor",
                Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * PDApplication must already exist, since it supplies the context.
     */
    public synchronized static SharedPrefs getInstance() {
        if (instance == null) {
            instance = new SharedPrefs(PDApplication.getInstance());
        }
        return instance;
    }

    public int getInt(String name, int defaultValue) {

        return preferences.getInt(name, defaultValue);
    }

    public long getLong(String name, long defaultValue) {
        return preferences.getLong(name, defaultValue);
    }

    public String getString(String name, String defaultValue) {
        return preferences.getString(name, defaultValue);
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        return preferences.getBoolean(name, defaultValue);
    }

    public boolean putInt(String name, int value) {
        editor.putInt(name, value);
        // commit writes to disk before returning and reports whether it succeeded as the result.
        return editor.commit();
    }

    public boolean putLong(String name, long value) {
        editor.putLong(name, value);
        return editor.commit();
    }

    public boolean putString(String name, String value) {
        editor.putString(name, value);
        return editor.commit();
    }

    public boolean putBoolean(String name, boolean value) {
        editor.putBoolean(name, value);
        return editor.commit();
    }
}
