package com.dalravik.japanesedictionary.utility;

import android.content.Context;

/**
 * Helper the games and the games page create with their context; they call nothing on it.
 */
public class TLHelper {

    public TLHelper(Context context) {
    }
}
