/*
 * Wraps one private SharedPreferences file in a lazily created singleton with typed getters and
 * setters. Each setter opens a fresh editor and commits synchronously, so the value is on disk
 * when the call returns. getInstance must run before any other method, since sharedPref is only
 * set in the constructor.
 */
package com.calnodor.image.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class UserPreferences {
    private static final String PREF_NAME = "com.calnodor.image.utils";

    public final static String KEY_FIRST_USER_REFER_SHOW = "KEY_FIRST_USER_REFER_SHOW";
    public final static String KEY_DEFAULT_TEXT = "KEY_DEFAULT_TEXT";
    public final static String KEY_DEFAULT_FONT = "KEY_DEFAULT_FONT";
    public final static String KEY_DEFAULT_FONT_COLOR = "KEY_DEFAULT_FONT_COLOR";
    public final static String KEY_DEFAULT_ALPHA = "KEY_DEFAULT_ALPHA";
    public final static String KEY_DEFAULT_TEXT_SIZE = "KEY_DEFAULT_TEXT_SIZE";

    /**
     * These are static but set only through the constructor, so every caller shares the handle
     * built from the first context passed.
     */
    private static SharedPreferences sharedPref;
    private static SharedPreferences.Editor sharedPrefEditor;

    private static UserPreferences instance;

    public static UserPreferences getInstance(Context context) {
        // This check is not synchronized, and later calls ignore their context and return the
        // first instance.
        if (instance == null) {
            instance = new UserPreferences(context);
        }
        return instance;
    }

    private UserPreferences(Context context) {
        sharedPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return sharedPref.getString(key, defValue);
    }

    public void setString(String key, String value) {
        // A null value is dropped rather than stored, so the previous value stays.
        if (value != null) {
            sharedPrefEditor = sharedPref.edit();
            sharedPrefEditor.putString(key, value);
            // commit blocks the calling thread on disk I/O, and its success result is ignored.
            sharedPrefEditor.commit();
        }
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sharedPref.getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        sharedPrefEditor = sharedPref.edit();
        sharedPrefEditor.putBoolean(key, value);
        sharedPrefEditor.commit();
    }

    public int getInt(String key, int defValue) {
        return sharedPref.getInt(key, defValue);
    }

    public void setInt(String key, int value) {
        sharedPrefEditor = sharedPref.edit();
        sharedPrefEditor.putInt(key, value);
        sharedPrefEditor.commit();
    }

    public float getFloat(String key, float defValue) {
        return sharedPref.getFloat(key, defValue);
    }

    public void setFloat(String key, float value) {
        sharedPrefEditor = sharedPref.edit();
        sharedPrefEditor.putFloat(key, value);
        sharedPrefEditor.commit();
    }
}
