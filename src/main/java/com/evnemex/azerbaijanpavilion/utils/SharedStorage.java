/*
 * Stores and reads strings in one private SharedPreferences file, so values outlive the process
 * and every caller with a Context sees the same entries.
 */
package com.evnemex.azerbaijanpavilion.utils;

import android.content.Context;

/**
 * Small key-value store kept in SharedPreferences; a key never stored reads as "".
 */
public class SharedStorage {

    private static final String PREFERENCES = "SharedStorage";

    public static void store(Context context, String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after a store already sees the new value.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getValueForKey(Context context, String key) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, "");
    }
}
