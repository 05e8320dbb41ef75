/*
 * Typed reads and writes of one named SharedPreferences file. Every call looks up the file again
 * through the application Context, so the application must already be created. Subclasses fix the
 * name and mode through the protected constructor.
 */
package com.brilanor.appmaster.base.activity;

import android.content.SharedPreferences;

import com.brilanor.appmaster.application.CcmtApplication;

/**
 * Typed access to one named SharedPreferences file of the application.
 */
public class PreferenceStore {
    private final String name;
    private final int mode;

    protected PreferenceStore(String name, int mode) {
        this.name = name;
        this.mode = mode;
    }

    /**
     * No instance is cached: each accessor fetches the SharedPreferences for the name and mode
     * again.
     */
    private SharedPreferences prefs() {
        return CcmtApplication.getContext().getSharedPreferences(name, mode);
    }

    /**
     * A key that is absent returns the given default, so callers choose the first-run value.
     */
    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    /**
     * Each writer opens its own editor and uses apply(), which updates memory at once and writes
     * to disk in the background.
     */
    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * Writes what the writers above applied to disk before returning.
     */
    public boolean commit() {
        return prefs().edit().commit();
    }
}
