package com.dalravik.japanesedictionary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Target of the daily alarm: builds the day's words, posts the notification and sets the next
 * alarm.
 */
public class AlarmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        WordOfDayAlarm.createWOD(context);
    }
}
