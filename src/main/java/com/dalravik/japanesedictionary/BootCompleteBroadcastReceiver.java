/*
 * Reads the stored word-of-day time whenever this receiver gets a broadcast, and schedules the
 * word-of-day alarm with it.
 */
package com.dalravik.japanesedictionary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalravik.japanesedictionary.utility.TLStorage;

public class BootCompleteBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "BootComplete";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "Boot Completed...");
        TLStorage sto = new TLStorage(context);
        String wod_time = sto.getValueString(SettingsActivity.KEY_WOD_TIME);
        // An empty stored value falls back to "8". Any other non-numeric text would make parseInt
        // throw NumberFormatException.
        if (wod_time.isEmpty()) wod_time = "8";
        WordOfDayAlarm.createAlarm(context, Integer.parseInt(wod_time), 0);
    }
}
