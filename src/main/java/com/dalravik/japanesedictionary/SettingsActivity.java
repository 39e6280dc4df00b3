/*
 * Shows and edits the three word-of-day settings that TLStorage keeps as strings: whether the
 * notification is on, how many words to send, and the hour to send them. initPreferences runs once
 * from onCreate, after the storage helper exists. It reads each value with its default, fills the
 * views, and wires listeners that write changes straight back to storage. Changing the hour also
 * reschedules the daily alarm through WordOfDayAlarm.createAlarm. The switch and the count only
 * change storage, which WordOfDayAlarm.createWOD reads each time it runs.
 */
package com.dalravik.japanesedictionary;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import biz.kasual.materialnumberpicker.MaterialNumberPicker;

import com.dalravik.japanesedictionary.utility.DBHelper;
import com.dalravik.japanesedictionary.utility.TLStorage;

public class SettingsActivity extends AppCompatActivity {

    public DBHelper db;
    public TLStorage sto;
    /**
     * These keys are shared with WordOfDayAlarm.createWOD; the stored values are "0" or "1", a
     * word count, and an hour from 1 to 24.
     */
    public static final String KEY_WOD_STATUS="wod_notification";
    public static final String KEY_WOD_COUNT="wod_count";
    public static final String KEY_WOD_TIME="wod_time";
    /**
     * One picker instance is built once and reused by every dialog that countDialog shows.
     */
    MaterialNumberPicker numberPicker;
    AlertDialog.Builder countDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        this.db = new DBHelper(this);
        // sto must exist before initPreferences, which reads all three settings from it.
        this.sto = new TLStorage(this);

        initPreferences();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar up arrow just closes this screen; other items go to the default handling.
        if(item.getItemId()== android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void initPreferences()
    {
        String isOn=sto.getValueString(KEY_WOD_STATUS);
        Switch switchWOD =(Switch)findViewById(R.id.switchWOD);
        // Only "0" turns the switch off, so an empty, never-saved value shows as on; this matches
        // createWOD, which sends when the value is empty or "1".
        if(isOn.equalsIgnoreCase("0"))
        {
            switchWOD.setChecked(false);
        }else
        {
            switchWOD.setChecked(true);
        }

        // Each toggle writes "1" or "0" at once; no alarm is added or removed here, so turning it
        // off only stops createWOD from posting the notification.
        switchWOD.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    sto.setValueString(KEY_WOD_STATUS,"1");
                }
                else{
                    sto.setValueString(KEY_WOD_STATUS,"0");
                }
            }
        });

        String wod_count=sto.getValueString(KEY_WOD_COUNT);
        // The default of 3 words matches createWOD; a non-numeric stored value makes parseInt
        // throw.
        if(wod_count.isEmpty())
        {
            wod_count="3";
        }
        int wod_countInt=Integer.parseInt(wod_count);
        // The range is 1 to 15 and the wheel wraps, so scrolling past 15 returns to 1.
        numberPicker = new MaterialNumberPicker.Builder(this)
                .minValue(1)
                .maxValue(15)
                .defaultValue(wod_countInt)
                .backgroundColor(Color.WHITE)
                .separatorColor(Color.TRANSPARENT)
                .textColor(Color.BLACK)
                .textSize(20)
                .enableFocusability(false)
                .wrapSelectorWheel(true)
                .build();
        final TextView WODNumber=(TextView)findViewById(R.id.txtWODNumber);
        WODNumber.setText(wod_count);
         // The builder is kept so that each tap on btnChangeCount builds a fresh dialog from it.
         // OK copies the picker value to both the label and storage; closing the dialog any other
         // way saves nothing.
         countDialog=new AlertDialog.Builder(this)
                .setTitle("Words per day")
                .setView(numberPicker)
                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        WODNumber.setText(numberPicker.getValue()+ "");
                        sto.setValueString(KEY_WOD_COUNT,numberPicker.getValue()+"");
                    }
                });

         findViewById(R.id.btnChangeCount).setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 // The reused picker still sits in the last dialog shown, and a view takes one
                 // parent only.
                 if (numberPicker.getParent() != null) {
                     ((ViewGroup) numberPicker.getParent()).removeView(numberPicker);
                 }
                 countDialog.show();

             }
         });

        String wod_time=sto.getValueString(KEY_WOD_TIME);
        // The default hour of 8 matches the default in createWOD.
        if(wod_time.isEmpty())
        {
            wod_time="8";
        }
        final int wod_time_int=Integer.parseInt(wod_time);

        final TextView txtTime=(TextView)findViewById(R.id.txtTime);
        // Stored hour is 1-24; for example 8 shows "8:00 am", 15 "3:00 pm", 12 "12:00 pm" and 24 "12:00 am".
        txtTime.setText((wod_time_int+11)%12+1 +":00 " +(wod_time_int%24<12?"am":"pm"));
        findViewById(R.id.btnChangeTime).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The 24 entries are in hour order, so position 23, "12:00 AM", becomes hour 24.
                final String[] list = {"01:00 AM", "02:00 AM", "03:00 AM", "04:00 AM", "05:00 AM", "06:00 AM", "07:00 AM", "08:00 AM", "09:00 AM", "10:00 AM", "11:00 AM", "12:00 PM",
                "01:00 PM","02:00 PM", "03:00 PM", "04:00 PM", "05:00 PM", "06:00 PM", "07:00 PM", "08:00 PM", "09:00 PM", "10:00 PM", "11:00 PM", "12:00 AM"};
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                builder.setTitle("Time");
                builder.setItems(list, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // list position 0 is 01:00, so the hour of day is position + 1
                        int hour=which+1;
                        // Uses the same 12-hour formatting as the initial label: choosing "12:00
                        // AM" stores 24 and shows "12:00 am".
                        txtTime.setText((hour+11)%12+1 +":00 " +(hour%24<12?"am":"pm"));
                        sto.setValueString(KEY_WOD_TIME,hour+"");

                        // createAlarm always reuses one request code, so this replaces the
                        // previous daily alarm rather than adding one. The lenient Calendar turns
                        // hour 24 into 00:00 of the next day.
                        WordOfDayAlarm.createAlarm(SettingsActivity.this,hour,0);

                            }
                });

                AlertDialog alert = builder.create();
                alert.show();


            }
        });

    }
}
