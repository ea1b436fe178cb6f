/*
 * Keeps the app's settings in one private SharedPreferences file behind a lazily created
 * singleton. Getters fall back to fixed defaults for missing keys (false, "" or 0), and setters
 * save with apply().
 */
package com.dratatix.tvapp.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings (flags, remembered sign-in, country choice, display language), kept in
 * one SharedPreferences file.
 */
public class PreferenceUtils {

    private static final String PREFERENCES_NAME = "ott_app_preferences";
    private static PreferenceUtils sInstance;
    private final SharedPreferences mPreferences;

    private PreferenceUtils(Context context) {
        // The application context is kept, not the caller's, so the process-wide singleton never
        // holds an Activity.
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceUtils instance(Context context) {
        // Only the first call's context is used; later arguments are ignored.
        if (sInstance == null) {
            sInstance = new PreferenceUtils(context);
        }
        return sInstance;
    }

    public boolean getBooleanPreference(String key) {
        return mPreferences.getBoolean(key, false);
    }

    public void setBooleanPreference(String key, boolean value) {
        // apply() updates memory at once, so a following get sees the value, and writes to disk in
        // the background.
        mPreferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Never null: a missing key reads as "".
     */
    public String getStringPreference(String key) {
        return mPreferences.getString(key, "");
    }

    public void setStringPreference(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public int getIntLanguagePreference(String key) {
        // A missing key reads as 0.
        return mPreferences.getInt(key, 0);
    }

    public void setIntLanguagePreference(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }
}
