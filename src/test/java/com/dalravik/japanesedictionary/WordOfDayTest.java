/*
 * Robolectric tests of the words of day. They cover the screen opened from the dashboard menu and
 * back behaviour by launch source. They also cover the daily alarm's broadcast rebuilding the
 * words and posting a notification, the on/off switch and a count read when the alarm fires, the
 * settings dialogs that store count and hour and reset the alarm, and rescheduling on boot. Each
 * test first starts the dashboard, which sets the alarm at the default hour.
 */
package com.dalravik.japanesedictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.dalravik.japanesedictionary.utility.DBHelper;
import com.dalravik.japanesedictionary.utility.TLStorage;

import java.util.Calendar;

import biz.kasual.materialnumberpicker.MaterialNumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WordOfDayTest {

    private Context context;
    private DashboardActivity dashboard;
    private AlarmManager alarms;
    private NotificationManager notifications;
    private TLStorage sto;

    @Before
    public void startDashboard() {
        context = RuntimeEnvironment.getApplication();
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        sto = new TLStorage(context);
    }

    /**
     * Hour of day, in the default time zone, at which the alarm fires.
     */
    private static int hourOf(ShadowAlarmManager.ScheduledAlarm alarm) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(alarm.triggerAtTime);
        return c.get(Calendar.HOUR_OF_DAY);
    }

    /** Fires the daily alarm the way AlarmManager would: its broadcast reaches the manifest's receiver. */
    private void fireDailyAlarm() throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The alarm's PendingIntent must target the receiver; sending it and idling deliver the
        // broadcast as the system would.
        assertEquals(AlarmBroadcastReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private WordsofdayActivity openWordsOfDay() {
        // Opening through the menu gives the intent with the FROM_ACTIVITY extra.
        shadowOf(dashboard).clickMenuItem(R.id.action_wod);
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        WordsofdayActivity wod = Robolectric.buildActivity(WordsofdayActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return wod;
    }

    @Test
    public void wordsOfDayScreenBuildsTheDaysWordsAndSpeaksThem() {
        WordsofdayActivity wod = openWordsOfDay();

        RecyclerView list = (RecyclerView) wod.findViewById(R.id.recycler_view);
        // With no count stored, three words are drawn, and the list matches the rows now in table
        // wod.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(3, new DBHelper(context).selectActivity("SELECT * FROM wod").size());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.btnSpeak).performClick();
        // Both sides are lower-cased because the row may show the word capitalised while the
        // engine gets it as stored.
        assertEquals(((TextView) row.findViewById(R.id.txtWord)).getText().toString().toLowerCase(),
                shadowOf(wod.tts).getLastSpokenText().toLowerCase());

        // Launched from the dashboard, back just finishes and starts nothing.
        wod.onBackPressed();
        assertTrue(wod.isFinishing());
        assertNull(shadowOf(wod).getNextStartedActivity());
    }

    @Test
    public void backFromNotificationLaunchOpensDashboard() {
        // Built without the extra, as a notification launch, back opens the dashboard.
        WordsofdayActivity wod = Robolectric.buildActivity(WordsofdayActivity.class).setup().get();
        wod.onBackPressed();
        assertEquals(DashboardActivity.class.getName(), shadowOf(wod).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dailyAlarmReplacesWordsPostsNotificationAndSetsNextAlarm() throws Exception {
        fireDailyAlarm();

        // One firing redraws three words and posts notification 100, titled with the app name,
        // with one line per word: a capitalised word, a colon and text.
        assertEquals(3, new DBHelper(context).selectActivity("SELECT * FROM wod").size());
        Notification n = shadowOf(notifications).getNotification(100);
        assertNotNull(n);
        assertEquals(context.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        CharSequence[] lines = n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertEquals(3, lines.length);
        assertTrue(lines[0].toString().matches("[A-Z][a-z]+: .+"));
        // Tapping the notification opens the words-of-day screen, and the next alarm is still the
        // single one at the default hour 8.
        assertEquals(WordsofdayActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(8, hourOf(shadowOf(alarms).getNextScheduledAlarm()));
    }

    @Test
    public void switchOffPostsNoNotificationAndCountIsReadOnNextRun() throws Exception {
        // With the switch off, the words are still rebuilt but nothing is posted. The count is
        // read when the alarm fires: 5, set beforehand, gives 5 rows.
        sto.setValueString(SettingsActivity.KEY_WOD_STATUS, "0");
        sto.setValueString(SettingsActivity.KEY_WOD_COUNT, "5");
        fireDailyAlarm();

        assertEquals(0, shadowOf(notifications).size());
        assertEquals(5, new DBHelper(context).selectActivity("SELECT * FROM wod").size());
    }

    @Test
    public void settingsStoreSwitchCountAndTimeAndResetTheAlarm() {
        shadowOf(dashboard).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();

        Switch sw = (Switch) settings.findViewById(R.id.switchWOD);
        // The switch starts on, and each tap stores '0' or '1'.
        assertTrue(sw.isChecked());
        sw.performClick();
        assertEquals("0", sto.getValueString(SettingsActivity.KEY_WOD_STATUS));
        sw.performClick();
        assertEquals("1", sto.getValueString(SettingsActivity.KEY_WOD_STATUS));

        // The count starts at 3 and the picker runs 1 to 15. OK stores and shows the picked value;
        // two rounds show that a second change also sticks.
        assertEquals("3", ((TextView) settings.findViewById(R.id.txtWODNumber)).getText().toString());
        for (int value : new int[]{7, 2}) {
            settings.findViewById(R.id.btnChangeCount).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            MaterialNumberPicker picker = settings.numberPicker;
            assertEquals(1, picker.getMinValue());
            assertEquals(15, picker.getMaxValue());
            picker.setValue(value);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("" + value, sto.getValueString(SettingsActivity.KEY_WOD_COUNT));
            assertEquals("" + value, ((TextView) settings.findViewById(R.id.txtWODNumber)).getText().toString());
        }

        settings.findViewById(R.id.btnChangeTime).performClick();
        AlertDialog times = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = times.getListView();
        // Item 14 stores hour 15, shows '3:00 pm' and moves the single alarm to 15:00.
        shadowOf(items).performItemClick(14);
        assertEquals("15", sto.getValueString(SettingsActivity.KEY_WOD_TIME));
        assertEquals("3:00 pm", ((TextView) settings.findViewById(R.id.txtTime)).getText().toString());
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(15, hourOf(shadowOf(alarms).getNextScheduledAlarm()));

        settings.findViewById(R.id.btnChangeTime).performClick();
        // Item 23 shows '12:00 am', and a newly built settings screen reads the same label back
        // from storage.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(23);
        assertEquals("12:00 am", ((TextView) settings.findViewById(R.id.txtTime)).getText().toString());
        SettingsActivity reopened = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("12:00 am", ((TextView) reopened.findViewById(R.id.txtTime)).getText().toString());
    }

    @Test
    public void bootSetsTheAlarmAtTheStoredHour() {
        sto.setValueString(SettingsActivity.KEY_WOD_TIME, "21");
        // setPackage limits the boot broadcast to this app, whose receiver must schedule the alarm
        // at the stored hour 21.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(21, hourOf(shadowOf(alarms).getNextScheduledAlarm()));
    }

    @Test
    public void dViewShowsItsLayout() {
        DViewActivity view = Robolectric.buildActivity(DViewActivity.class).setup().get();
        // The first child of the content view shows the app name.
        assertEquals(view.getString(R.string.app_name), ((TextView) ((ViewGroup) view.findViewById(android.R.id.content)).getChildAt(0)).getText());
    }
}
