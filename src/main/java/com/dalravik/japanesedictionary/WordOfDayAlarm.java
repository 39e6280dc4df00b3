/*
 * Schedules and delivers the daily word-of-day notification. createWOD reads the stored count,
 * hour and on/off setting, and asks DBHelper for that many words. When the setting is on, it posts
 * the words as one inbox-style notification through showNotification; it then calls createAlarm
 * again for the stored hour. createAlarm sets a repeating daily broadcast to
 * AlarmBroadcastReceiver. createAlarmOld and cancelReminder form a separate path that shares
 * request code 100 and switches the receiver component on or off; setExactAlarm gives each alarm
 * its own request code.
 */
package com.dalravik.japanesedictionary;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.dalravik.japanesedictionary.utility.DBHelper;
import com.dalravik.japanesedictionary.utility.DBTableWord;
import com.dalravik.japanesedictionary.utility.TLStorage;

import java.util.ArrayList;
import java.util.Calendar;

public class WordOfDayAlarm
{
    Context context;
    public static final String TAG ="WordOfDayAlarm" ;
    /**
     * Serves as the notification id and as the request code of the pending intents in
     * showNotification, createAlarmOld and cancelReminder.
     */
    public static final int DAILY_REMINDER_REQUEST_CODE=100;
    public WordOfDayAlarm(Context context)
    {
        Log.e(TAG,"WordOfDayAlarm 1");
        this.context=context;
    }
    public WordOfDayAlarm()
    {
        Log.e(TAG,"WordOfDayAlarm 2");
    }

    public static void showNotification(Context context,  Class<?> cls,String title,Notification.InboxStyle inboxStyle,String content_text) {
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // On Android 8.0 and later a notification needs a channel, so channel "wod" is created at
        // low importance before the builder that names it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "wod";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription("Words of day");
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // Tapping the notification opens the given activity
        Intent notificationIntent = new Intent(context, cls);
        // CLEAR_TOP: if cls is already in the task, the activities above it are closed and it
        // comes to the front.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the parent activities declared for cls, so back from the opened screen goes to its
        // parent instead of leaving the app.
        stackBuilder.addParentStack(cls);

        stackBuilder.addNextIntent(notificationIntent);
        // FLAG_UPDATE_CURRENT keeps one pending intent for request code 100 and refreshes it on
        // each call.
        PendingIntent contentIntent = stackBuilder.getPendingIntent(DAILY_REMINDER_REQUEST_CODE, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder notifyBuilder=null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "wod";

            notifyBuilder = new Notification.Builder(context,NOTIFICATION_CHANNEL_ID);
        }
        else
        {
            notifyBuilder = new Notification.Builder(context);
        }


        notifyBuilder.setStyle(inboxStyle);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notifyBuilder.setColor(context.getResources().getColor(R.color.colorPrimary));
        }

        // Auto-cancel removes the notification once it is tapped; the content text is the short
        // line shown while the inbox lines are collapsed.
        Notification notification = notifyBuilder.setContentTitle(title).setContentText(content_text).setAutoCancel(true).setSound(alarmSound).setSmallIcon(R.mipmap.ic_launcher).setContentIntent(contentIntent).build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Because the id is fixed, each new notification replaces the previous one instead of
        // stacking.
        notificationManager.notify(DAILY_REMINDER_REQUEST_CODE, notification);

    }

    /**
     * Method creates an alarm by component name.
     *
     */
    public static void createAlarmOld(Context context, Class<?> cls,int hour,int min) {

        // Example: called at 10:30 with hour 8, today's 08:00:00 is before now, so the first alarm
        // is tomorrow at 08:00.
        Calendar now = Calendar.getInstance();
        Calendar alarmStartTime = Calendar.getInstance();
        alarmStartTime.set(Calendar.HOUR_OF_DAY,hour);
        alarmStartTime.set(Calendar.MINUTE,min);
        alarmStartTime.set(Calendar.SECOND, 0);

        // Cancelling first disables the receiver; it is re-enabled just below, so this order
        // leaves the receiver enabled with only the new alarm.
        cancelReminder(context, cls);

        if (alarmStartTime.before(now)) {
            alarmStartTime.add(Calendar.DATE, 1);
        }
            ComponentName receiver = new ComponentName(context, cls);
            PackageManager pm = context.getPackageManager();

            pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
            Intent alarmIntent = new Intent(context, cls);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, DAILY_REMINDER_REQUEST_CODE, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // The repeating alarm below is inexact, so the system may shift each daily delivery to
            // batch it with other alarms.
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Set the alarm
            am.setInexactRepeating(AlarmManager.RTC_WAKEUP, alarmStartTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * Method cancels any pending alarm for reminder notification.
     *
     * @param context
     */
    public static void cancelReminder(Context context, Class<?> cls) {
        // Disable a receiver
        ComponentName receiver = new ComponentName(context, cls);
        // The pending intent must match the one createAlarmOld set (same cls, request code 100)
        // for cancel to find it; it does not match createAlarm's request code 102.
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);

        Intent alarmIntent = new Intent(context, cls);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, DAILY_REMINDER_REQUEST_CODE, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
        // The pending intent itself is cancelled too, so a later getBroadcast with these values
        // creates a new one.
        pendingIntent.cancel();
    }

    /**
     * @param context to set up alarm
     * pass a exact time in mills
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setExactAlarm(final Context context, long timeInMillis) {
        Log.e(TAG,"Setting alarm");
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
        // The request code comes from the clock, so each call makes a separate pending intent and
        // earlier alarms set here stay scheduled; the extra and the request code read the clock
        // separately.
        intent.putExtra("requestCode", (int)(System.currentTimeMillis() % Integer.MAX_VALUE));
        intent.putExtra("data", "New Alarm");
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, (int)(System.currentTimeMillis() % Integer.MAX_VALUE), intent, 0);
        // Any exception from scheduling is logged, and no alarm is set.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // setExact fires at the given time; before KitKat, set was already exact.
                alarmMgr.setExact(AlarmManager.RTC_WAKEUP, timeInMillis, alarmIntent);
            } else {
                alarmMgr.set(AlarmManager.RTC_WAKEUP, timeInMillis, alarmIntent);
            }
        } catch (Exception e) {
            Log.e(TAG,e.toString());
        }
    }
    /**
     * Unlike createAlarmOld, this neither cancels first nor switches the receiver on or off.
     * Reusing request code 102 with FLAG_UPDATE_CURRENT lets AlarmManager replace the earlier
     * alarm for this pending intent, so repeated calls keep a single daily alarm.
     */
    public static void createAlarm(Context context,int hour,int min) {

        Calendar now = Calendar.getInstance();
        Calendar alarmStartTime = Calendar.getInstance();
        alarmStartTime.set(Calendar.HOUR_OF_DAY,hour);
        alarmStartTime.set(Calendar.MINUTE,min);
        alarmStartTime.set(Calendar.SECOND, 0);



        // A time already past today moves the first firing to tomorrow; after that it repeats
        // every 24 hours of wall-clock time, waking the device.
        if (alarmStartTime.before(now)) {
            alarmStartTime.add(Calendar.DATE, 1);
        }

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent alarmIntent = new Intent(context, AlarmBroadcastReceiver.class);
        alarmIntent.putExtra("requestCode",102);
        alarmIntent.putExtra("data","New Alarm");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 102, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        am.setRepeating(AlarmManager.RTC_WAKEUP,alarmStartTime.getTimeInMillis(),AlarmManager.INTERVAL_DAY,pendingIntent);
    }






    public static final String ucfirst(String s)
    {
        // Expects a non-empty string, since charAt(0) throws on "": "sakura" gives "Sakura".
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    public static void createWOD(final Context context)
    {
        DBHelper db=new DBHelper(context);
        TLStorage sto=new TLStorage(context);
        // Uses the same keys and defaults (3 words, hour 8) as SettingsActivity.
        String wod_count=sto.getValueString(SettingsActivity.KEY_WOD_COUNT);
        if(wod_count.isEmpty())
        {
            wod_count="3";
        }
        int wod_countInt=Integer.parseInt(wod_count);
        ArrayList<DBTableWord> wodList=db.createWOD(wod_countInt);
        String title="Words of day";

        // The summary counts the words actually returned, so if 2 come back when 3 were asked for,
        // it reads "2 words for today".
        String descText=wodList.size()+" words for today";


        Notification.InboxStyle inboxStyle = new Notification.InboxStyle();
        for(int i=0;i<wodList.size();i++)
        {
            DBTableWord word=wodList.get(i);

            // Each line is "Word: meaning", with the word's first letter upper-cased.
            String str = ucfirst(word.word)  + ": "+word.meaning;

            inboxStyle.addLine(str);
        }

        inboxStyle.setBigContentTitle(title);

        inboxStyle.setSummaryText(descText);

        String isOn=sto.getValueString(SettingsActivity.KEY_WOD_STATUS);
        // An empty value counts as on; any value other than "" or "1" suppresses the notification,
        // but the alarm is still rescheduled below.
        if(isOn.isEmpty() || isOn.equalsIgnoreCase("1")) {
            WordOfDayAlarm.showNotification(context, WordsofdayActivity.class, context.getResources().getString(R.string.app_name), inboxStyle, descText);


        }
        //Recreating next alarm
        String wod_time=sto.getValueString(SettingsActivity.KEY_WOD_TIME);
        if(wod_time.isEmpty())
        {
            wod_time="8";
        }
        int wod_timei=Integer.parseInt(wod_time);

        // Rescheduling here keeps the alarm on the stored hour each time words are generated.
        WordOfDayAlarm.createAlarm(context,wod_timei,0);

    }
}
