package com.dalravik.japanesedictionary.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String settings and scores kept in the app's shared preferences. An unset key reads as "".
 */
public class TLStorage {

    private final SharedPreferences prefs;

    public TLStorage(Context context) {
        prefs = context.getSharedPreferences("tl_storage", Context.MODE_PRIVATE);
    }

    public String getValueString(String key) {
        return prefs.getString(key, "");
    }

    public void setValueString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
