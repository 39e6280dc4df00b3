/*
 * Activity that only inflates the activity_dview layout when it is created, with no behavior of
 * its own.
 */
package com.dalravik.japanesedictionary;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class DViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dview);
    }
}
