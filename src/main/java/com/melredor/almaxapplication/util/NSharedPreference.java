/*
 * Static wrappers over one private SharedPreferences file, "OTPrefs", that store strings, ints,
 * booleans and longs by key. Every setter commits synchronously and returns whether the write was
 * saved. Each getter returns the caller's default when the key is absent. A key must be read with
 * the getter for the type it was written with.
 */
package com.melredor.almaxapplication.util;

import android.content.Context;

public class NSharedPreference {
    public static final String PREF_NAME = "OTPrefs";

    public static boolean setPreference(Context context, String key,
                                        String value) {
        // commit() blocks the calling thread until the write finishes, unlike apply().
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .edit().putString(key, value).commit();
    }

    public static String getPreferenceString(Context context, String key,
                                             String value) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getString(key, value);
    }

    public static boolean setPreference(Context context, String key,
                                        int value) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .edit().putInt(key, value).commit();
    }

    /**
     * If the key holds a value of another type, SharedPreferences throws ClassCastException
     * instead of returning the default.
     */
    public static int getPreferenceInt(Context context, String key,
                                       int value) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getInt(key, value);
    }

    public static boolean getPreferenceBoolean(Context context, String key,
                                               boolean value) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getBoolean(key, value);
    }

    public static boolean setPreference(Context context, String key,
                                        boolean value) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(key, value).commit();
    }

    public static boolean setPreference(Context context, String key,
                                        long value) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .edit().putLong(key, value).commit();
    }

    public static void removePreference(Context context, String key) {
        // Removing a key that is absent changes nothing; the commit result is not returned.
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                .remove(key).commit();
    }

    /**
     * Pairs with the long setPreference overload; a value stored as an int is not widened when
     * read here.
     */
    public static long getPreferenceLong(Context context, String key,
                                         long value) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getLong(key, value);
    }

}
