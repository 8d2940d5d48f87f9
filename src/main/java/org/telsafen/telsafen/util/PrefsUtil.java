/*
 * Reads and writes single boolean, int and string values, opening the preference file by name on
 * every call. Getters return the caller's default when the key is absent. Setters commit with
 * apply(), which updates the in-memory values at once and writes to disk in the background, so a
 * following getter already sees the new value.
 */
package org.telsafen.telsafen.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to the single private preference file "telsafen_preference". A null context makes
 * getters return the default and setters do nothing.
 */
public class PrefsUtil {
    public static boolean getBoolean(Activity context, final String KEY, boolean DEFAULT) {
        boolean result = DEFAULT;

        if (context != null) {
            // If a key was stored with another type, SharedPreferences throws ClassCastException
            // instead of returning the default.
            SharedPreferences settings = context.getSharedPreferences("telsafen_preference", Context.MODE_PRIVATE);
            if (settings != null) {
                result = settings.getBoolean(KEY, DEFAULT);
            }
        }

        return result;
    }

    public static int getInt(Activity context, final String KEY, int DEFAULT) {
        int result = DEFAULT;

        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences("telsafen_preference", Context.MODE_PRIVATE);
            if (settings != null) {
                result = settings.getInt(KEY, DEFAULT);
            }
        }

        return result;
    }

    public static String getString(Activity context, final String KEY, String DEFAULT) {
        String result = DEFAULT;

        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences("telsafen_preference", Context.MODE_PRIVATE);
            if (settings != null) {
                // For strings the default may be null, and null is then returned for a missing
                // key.
                result = settings.getString(KEY, DEFAULT);
            }
        }

        return result;
    }

    public static void putBoolean(Activity context, final String KEY, boolean value) {
        SharedPreferences settings;
        if (context != null) {
            settings = context.getSharedPreferences("telsafen_preference", Context.MODE_PRIVATE);
            if (settings != null) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean(KEY, value);
                // apply() returns without reporting whether the disk write succeeded.
                editor.apply();
            }
        }
    }

    public static void putInt(Activity context, final String KEY, int value) {
        SharedPreferences settings;
        if (context != null) {
            settings = context.getSharedPreferences("telsafen_preference", Context.MODE_PRIVATE);
            if (settings != null) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt(KEY, value);
                editor.apply();
            }
        }
    }

    public static void putString(Activity context, final String KEY, String value) {
        SharedPreferences settings;
        if (context != null) {
            settings = context.getSharedPreferences("telsafen_preference", Context.MODE_PRIVATE);
            if (settings != null) {
                SharedPreferences.Editor editor = settings.edit();
                // With SharedPreferences, putting a null string removes the key.
                editor.putString(KEY, value);
                editor.apply();
            }
        }
    }
}
