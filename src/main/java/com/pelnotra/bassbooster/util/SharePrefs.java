/*
 * Stores and reads single String, Integer, Boolean, Float or Long values in the "music_share_date"
 * preferences file. The typed accessor is picked from the simple class name of the value or the
 * default.
 */
package com.pelnotra.bassbooster.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePrefs {
    public static void putShareData(Context context, String key, Object value) {
        String simpleName = value.getClass().getSimpleName();
        SharedPreferences.Editor edit = context.getSharedPreferences("music_share_date", Context.MODE_PRIVATE).edit();
        // Any other type, such as Double, puts nothing, though the commit still runs; a null value
        // throws at getClass.
        if ("String".equals(simpleName)) {
            edit.putString(key, (String) value);
        } else if ("Integer".equals(simpleName)) {
            edit.putInt(key, (Integer) value);
        } else if ("Boolean".equals(simpleName)) {
            edit.putBoolean(key, (Boolean) value);
        } else if ("Float".equals(simpleName)) {
            edit.putFloat(key, (Float) value);
        } else if ("Long".equals(simpleName)) {
            edit.putLong(key, (Long) value);
        }
        edit.commit();
    }

    public static Object getShareData(Context context, String key, Object defaultValue) {
        String simpleName = defaultValue.getClass().getSimpleName();
        // Reads use MODE_MULTI_PROCESS while writes use MODE_PRIVATE on the same file name.
        SharedPreferences sharedPreferences = context.getSharedPreferences("music_share_date", Context.MODE_MULTI_PROCESS);
        // The default's type decides which getter runs, and the result is boxed, so callers cast
        // it.
        if ("String".equals(simpleName)) {
            return sharedPreferences.getString(key, (String) defaultValue);
        }
        if ("Integer".equals(simpleName)) {
            return sharedPreferences.getInt(key, (Integer) defaultValue);
        }
        if ("Boolean".equals(simpleName)) {
            return sharedPreferences.getBoolean(key, (Boolean) defaultValue);
        }
        if ("Float".equals(simpleName)) {
            return sharedPreferences.getFloat(key, (Float) defaultValue);
        }
        if ("Long".equals(simpleName)) {
            return sharedPreferences.getLong(key, (Long) defaultValue);
        }
        // Returned when the default is of any unsupported type.
        return null;
    }
}
