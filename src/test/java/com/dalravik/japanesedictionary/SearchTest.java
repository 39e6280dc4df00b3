/*
 * Robolectric tests of the search and favorites pages. Typing lists matching words and the button
 * searches again. Hearts toggle the fav flag, which the favorites page lists and which survives a
 * restart. Speak buttons send words to the dashboard's speech engine, and no match or an empty box
 * update the list and the message. Each test starts a fresh dashboard and drives the search box
 * directly.
 */
package com.dalravik.japanesedictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalravik.japanesedictionary.utility.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private ActivityController<DashboardActivity> controller;
    private DashboardActivity activity;
    private FragmentSearch search;

    @Before
    public void startDashboard() {
        // Runs AsyncTask work on the calling thread, so after an idle the search results are
        // already in the list.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        activity = controller.get();
        idle();
        search = page(FragmentSearch.class);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first attached fragment of the type and fails the test when that page has not
     * been created.
     */
    private <T extends Fragment> T page(Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError(type + " not shown");
    }

    /**
     * Setting the text starts a search; idling runs what it posted, so the list is updated before
     * the checks.
     */
    private void type(String text) {
        search.txtSearch.setText(text);
        idle();
    }

    /**
     * Works only for rows laid out on screen; other positions give no view holder.
     */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void typingListsUpToThirtyMatchingWordsWithRomajiMeaningAndGroups() {
        type("do");

        // "do" matches three words. The second row is Dog, with its romaji, its meaning, the group
        // type from synonyms_meaning followed by a colon, and that group's meanings.
        assertEquals(3, search.mRecyclerView.getAdapter().getItemCount());
        View dog = row(search.mRecyclerView, 1);
        assertEquals("Dog", text(dog, R.id.txtWord));
        assertEquals("inu", text(dog, R.id.txtRoamMeaning));
        assertEquals("犬", text(dog, R.id.txtMeaning));
        assertEquals("noun:", text(dog, R.id.txtMeanType));
        assertEquals("犬, いぬ", text(dog, R.id.txtMean));
        assertEquals(View.GONE, search.txtNotAvailable.getVisibility());

        // Japanese text is matched too, against the meaning.
        type("犬");
        assertEquals("Dog", text(row(search.mRecyclerView, 0), R.id.txtWord));

        // A broad query is cut to 30 rows; the first and thirtieth words pin down which 30 and in
        // what order.
        type("S");
        assertEquals(30, search.itemList.size());
        assertEquals("sad", search.itemList.get(0).word);
        assertEquals("slowly", search.itemList.get(29).word);
    }

    @Test
    public void searchButtonSearchesTheBoxAgain() {
        type("cat");
        RecyclerView.Adapter before = search.mRecyclerView.getAdapter();

        search.rootView.findViewById(R.id.btnSearch).performClick();
        idle();

        // The button builds a new adapter rather than reusing the one from typing.
        assertNotSame(before, search.mRecyclerView.getAdapter());
        assertEquals("Cat", text(row(search.mRecyclerView, 0), R.id.txtWord));
    }

    @Test
    public void heartMarksFavouriteShownOnFavoritesPageAndUnheartingRemovesIt() {
        type("dog");
        // The heart sets fav to '1' in dict and turns the icon red.
        row(search.mRecyclerView, 0).findViewById(R.id.btnFav).performClick();
        idle();

        ImageView heart = (ImageView) row(search.mRecyclerView, 0).findViewById(R.id.imgFav);
        assertEquals(R.drawable.fav_red, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertEquals("1", new DBHelper(activity).selectActivity("SELECT * FROM dict WHERE word='dog'").get(0).fav);

        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        idle();
        FragmentFavorite favorite = page(FragmentFavorite.class);
        assertEquals(1, favorite.mRecyclerView.getAdapter().getItemCount());
        assertEquals("Dog", text(row(favorite.mRecyclerView, 0), R.id.txtWord));

        // Un-hearting on the favorites page drops the row there and writes '0' back.
        row(favorite.mRecyclerView, 0).findViewById(R.id.btnFav).performClick();
        idle();
        assertEquals(0, favorite.mRecyclerView.getAdapter().getItemCount());
        assertEquals("0", new DBHelper(activity).selectActivity("SELECT * FROM dict WHERE word='dog'").get(0).fav);
    }

    @Test
    public void favouritesOutliveARestart() {
        type("cat");
        row(search.mRecyclerView, 0).findViewById(R.id.btnFav).performClick();
        // Destroying the activity and building a new one shows the favorite is read from the
        // database, not kept in memory.
        controller.pause().stop().destroy();

        activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        idle();

        assertEquals("cat", page(FragmentFavorite.class).itemList.get(0).word);
    }

    @Test
    public void speakButtonsSpeakTheWord() {
        type("cat");
        row(search.mRecyclerView, 0).findViewById(R.id.btnFav).performClick();
        type("dog");
        row(search.mRecyclerView, 0).findViewById(R.id.btnSpeak).performClick();
        // The engine gets the word as stored, in lower case, not as the row shows it.
        assertEquals("dog", shadowOf(activity.tts).getLastSpokenText());

        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        idle();
        row(page(FragmentFavorite.class).mRecyclerView, 0).findViewById(R.id.btnSpeak).performClick();
        assertEquals("cat", shadowOf(activity.tts).getLastSpokenText());
    }

    @Test
    public void noMatchShowsMessageAndEmptyBoxClearsListAndMessage() {
        type("do");
        RecyclerView.Adapter shown = search.mRecyclerView.getAdapter();
        // Clearing the box leaves the old adapter untouched until the idle, after which a new
        // empty one replaces it.
        search.txtSearch.setText("");
        assertEquals(3, shown.getItemCount());
        idle();
        assertEquals(0, search.mRecyclerView.getAdapter().getItemCount());

        View button = search.rootView.findViewById(R.id.btnSearch);
        // The button's bounds are recorded to show that the no-match message does not move it.
        int left = button.getLeft(), right = button.getRight();
        assertTrue(right > left);
        type("xyz");
        assertEquals(0, search.mRecyclerView.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, search.txtNotAvailable.getVisibility());
        assertEquals(left, button.getLeft());
        assertEquals(right, button.getRight());

        type("");
        assertEquals(0, search.mRecyclerView.getAdapter().getItemCount());
        assertEquals(View.GONE, search.txtNotAvailable.getVisibility());
    }

    @Test
    public void apostropheInQueryRuns() {
        // A quote in the query still completes the search and reports no match.
        type("it's");
        assertEquals(View.VISIBLE, search.txtNotAvailable.getVisibility());
    }
}
