/*
 * Wraps Android SharedPreferences for the app. Every method looks up the named preferences file
 * through the xUtils application context with MODE_MULTI_PROCESS, then reads or writes one key.
 * Writes go through an editor and commit(), so they happen synchronously on the calling thread,
 * and the success flag that commit() returns is dropped. Reads return the caller's default when
 * the key is absent.
 */
package com.app.cx.mihoutao.utils;

import android.content.Context;

import java.util.Set;

import org.xutils.x;

/**
 * xUtils预参数工具类
 */
public class SharedPreferencesUtil {


    public static void clear(String name) {
        // Removes every key in the named file, not just one entry.
        x.app().getSharedPreferences(name, Context.MODE_MULTI_PROCESS).edit().clear().commit();
    }


    public static void putString(String name, String key, String value)
    {
        x.app().getSharedPreferences(name, Context.MODE_MULTI_PROCESS).edit().putString(key, value).commit();
    }

    public static void putStringSet(String name, String key, Set<String> lists) {
        x.app().getSharedPreferences(name, Context.MODE_MULTI_PROCESS).edit().putStringSet(key, lists).commit();
    }


    public static void putBoolean(String name, String key, boolean value)
    {
        x.app().getSharedPreferences(name, Context.MODE_MULTI_PROCESS).edit().putBoolean(key, value).commit();
    }


    public static void putLong(String name, String key, long value)
    {
        x.app().getSharedPreferences(name, Context.MODE_MULTI_PROCESS).edit().putLong(key, value).commit();
    }


    public static void putInt(String name, String key, int value)
    {
        x.app().getSharedPreferences(name, Context.MODE_MULTI_PROCESS).edit().putInt(key, value).commit();
    }


    public static void putFloat(String name, String key, float value)
    {
        x.app().getSharedPreferences(name, Context.MODE_MULTI_PROCESS).edit().putFloat(key, value).commit();
    }

    public static String getString(String name, String key, String defaultString)
    {
        return  x.app().getSharedPreferences(name, Context.MODE_MULTI_PROCESS).getString(key, defaultString);
    }

    public static Set<String> getStringSet(String name, String key, Set<String> defaultString)
    {
        // The SharedPreferences contract says the returned set must not be modified, so copy it
        // before editing and write the copy back with putStringSet.
        return  x.app().getSharedPreferences(name, Context.MODE_MULTI_PROCESS).getStringSet(key, defaultString);
    }

    public static boolean getBoolean(String name, String key, boolean defaultValue)
    {
        // If the key was stored under another type, such as an int read with getBoolean, this
        // throws ClassCastException instead of returning the default.
        return  x.app().getSharedPreferences(name, Context.MODE_MULTI_PROCESS).getBoolean(key, defaultValue);
    }

    public static int getInt(String name, String key, int defaultValue)
    {
        return  x.app().getSharedPreferences(name, Context.MODE_MULTI_PROCESS).getInt(key, defaultValue);
    }

    public static float getFloat(String name, String key, float defaultValue)
    {
        return  x.app().getSharedPreferences(name, Context.MODE_MULTI_PROCESS).getFloat(key, defaultValue);
    }

}
