/*
 * Sets up the app's main screen. On creation it seeds the score counters, schedules the daily
 * word-of-day alarm at the stored hour, fills a three-page pager, starts loading an interstitial
 * ad and creates a text-to-speech engine. The menu opens the words of day or the settings.
 * speakNow and showAd expose the engine and the ad, and onDestroy shuts the engine down, so
 * speakNow must not be called after that.
 */
package com.dalravik.japanesedictionary;

import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.dalravik.japanesedictionary.utility.TLStorage;

/**
 * Launcher screen: the Search, Favorites and Games pages, and a menu to the words of day and the
 * settings.
 */
public class DashboardActivity extends AppCompatActivity {

    /**
     * Page titles by position; getCount reads this length, so it must stay in step with the
     * positions getItem handles.
     */
    private static final String[] TITLES = {"Search", "Favorites", "Games"};
    InterstitialAd mInterstitialAd;
    public TextToSpeech tts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        TLStorage sto = new TLStorage(this);
        // The games parse the score counters as numbers, so they start at "0".
        for (String key : new String[]{"points", "correct", "incorrect"}) {
            // Only unset keys are written, so scores kept from earlier runs survive every start.
            if (sto.getValueString(key).isEmpty()) {
                sto.setValueString(key, "0");
            }
        }
        String wod_time = sto.getValueString(SettingsActivity.KEY_WOD_TIME);
        // An unset hour falls back to 8. A stored value must be a whole number or parseInt throws.
        // The alarm is scheduled again on every start.
        if (wod_time.isEmpty()) {
            wod_time = "8";
        }
        WordOfDayAlarm.createAlarm(this, Integer.parseInt(wod_time), 0);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Any position past 1 gets the games page; the adapter asks only for positions
                // below getCount.
                if (position == 0) return new FragmentSearch();
                if (position == 1) return new FragmentFavorite();
                return new FragmentGames();
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });

        MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.app_id));
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interestial_ad_unit_id));
        mInterstitialAd.loadAd(new AdRequest.Builder()
                .addTestDevice(getResources().getString(R.string.test_device_id))
                .build());

        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int i) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_dashboard, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_wod) {
            // Launched with this extra, back on the words-of-day screen just finishes; built
            // without it, as from the notification, back opens the dashboard, and the tests check
            // both.
            startActivity(new Intent(this, WordsofdayActivity.class).putExtra("FROM_ACTIVITY", "Dashboard"));
            return true;
        }
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * QUEUE_FLUSH drops any speech still playing, so the latest word is heard at once; volume 1 is
     * the top of the engine's 0 to 1 range.
     */
    public void speakNow(String text) {
        Bundle bundle = new Bundle();
        bundle.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, 1);
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, bundle, null);
    }

    public void showAd() {
        // If the ad has not finished loading, nothing is shown and the call does nothing.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        tts.stop();
        tts.shutdown();
    }
}
