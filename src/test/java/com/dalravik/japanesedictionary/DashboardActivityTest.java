/*
 * Robolectric tests of the dashboard start. They cover the pager's three pages and their order,
 * the score counters and daily alarm written in onCreate, and the intents the two menu items
 * launch.
 */
package com.dalravik.japanesedictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.dalravik.japanesedictionary.utility.TLStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    @Test
    public void startShowsSearchFavoritesAndGamesWithSearchFirst() {
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Idling the main looper lets the pager attach its first fragment, so the search box
        // exists and is shown.
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        // The count and titles come from TITLES, position by position.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Search", pager.getAdapter().getPageTitle(0));
        assertEquals("Favorites", pager.getAdapter().getPageTitle(1));
        assertEquals("Games", pager.getAdapter().getPageTitle(2));
        assertEquals(0, pager.getCurrentItem());
        assertNotNull(activity.findViewById(R.id.txtSearch));
        assertTrue(activity.findViewById(R.id.txtSearch).isShown());
    }

    @Test
    public void startSetsScoreCountersAndDailyAlarm() {
        Context context = RuntimeEnvironment.getApplication();
        // setup runs onCreate through onResume. The test then reads the application's shared
        // preferences and alarm service, which the activity wrote to.
        Robolectric.buildActivity(DashboardActivity.class).setup();

        TLStorage sto = new TLStorage(context);
        assertEquals("0", sto.getValueString("points"));
        assertEquals("0", sto.getValueString("correct"));
        assertEquals("0", sto.getValueString("incorrect"));
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Exactly one alarm, repeating once a day.
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
        assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(am).getNextScheduledAlarm().interval);
    }

    @Test
    public void menuOpensWordsOfDayAndSettings() {
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();

        // clickMenuItem goes through onOptionsItemSelected. getNextStartedActivity returns and
        // removes the launched intent, so the second check sees only the settings launch.
        shadowOf(activity).clickMenuItem(R.id.action_wod);
        Intent wod = shadowOf(activity).getNextStartedActivity();
        assertEquals(WordsofdayActivity.class.getName(), wod.getComponent().getClassName());
        assertEquals("Dashboard", wod.getStringExtra("FROM_ACTIVITY"));

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
