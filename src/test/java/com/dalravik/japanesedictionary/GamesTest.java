/*
 * Robolectric tests of the games reached from the dashboard's third page: multiple choice in both
 * directions, and fill in the blanks. Each game is started by clicking its button on the games
 * page, then built from the captured intent. Scoring is checked through the shared points, correct
 * and incorrect counters, which the dashboard sets to 0. A right answer adds 4 points, a wrong one
 * takes 2, and Next or a timeout changes no score. Two tests check that the dictionary supports
 * every draw.
 */
package com.dalravik.japanesedictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalravik.japanesedictionary.utility.DBHelper;
import com.dalravik.japanesedictionary.utility.DBTableWord;
import com.dalravik.japanesedictionary.utility.TLStorage;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GamesTest {

    /**
     * Views of options 1 to 4. A game's question field holds the number of the right option, so
     * its views sit at index question - 1.
     */
    private static final int[] OPTIONS = {R.id.txtOption1, R.id.txtOption2, R.id.txtOption3, R.id.txtOption4};
    private static final int[] IMAGES = {R.id.imgOption1, R.id.imgOption2, R.id.imgOption3, R.id.imgOption4};

    private DashboardActivity dashboard;
    private FragmentGames games;
    private TLStorage sto;

    @Before
    public void openGamesPage() {
        // Moving to the third page and idling makes the pager create FragmentGames; games stays
        // null if it was not attached.
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ((ViewPager) dashboard.findViewById(R.id.viewPager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : dashboard.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentGames) games = (FragmentGames) f;
        }
        sto = new TLStorage(dashboard);
    }

    /**
     * Clicks a game button and returns the launch recorded for a result, taking it off the queue.
     */
    private ShadowActivity.IntentForResult start(int button) {
        games.rootView.findViewById(button).performClick();
        return shadowOf(dashboard).getNextStartedActivityForResult();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The game buttons carry no id; they are found by their text, as a player finds them. */
    private static void click(View root, String label) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // Takes the first view whose text contains the label, ignoring case, and throws if none
        // does.
        found.get(0).performClick();
    }

    /**
     * Clicks the image's parent, the view that takes the tap, to choose that option.
     */
    private static void pick(GameObjectiveActivity game, int option) {
        ((View) game.findViewById(IMAGES[option - 1]).getParent()).performClick();
    }

    private void assertScore(String points, String correct, String incorrect) {
        assertEquals(points, sto.getValueString("points"));
        assertEquals(correct, sto.getValueString("correct"));
        assertEquals(incorrect, sto.getValueString("incorrect"));
    }

    @Test
    public void pageShowsZeroTotalsOnFreshInstall() {
        assertEquals("Total Points: 0", text(games.rootView, R.id.txtPoints));
        assertEquals("Correct Answer: 0", text(games.rootView, R.id.txtCorrect));
        assertEquals("Incorrect Answer: 0", text(games.rootView, R.id.txtInCorrect));
    }

    @Test
    public void englishToJapaneseScoresRightAndWrongAndTotalsRedrawOnReturn() {
        ShadowActivity.IntentForResult started = start(R.id.gmEnToHi);
        assertEquals("eng", started.intent.getStringExtra("type"));
        GameObjectiveActivity game = Robolectric.buildActivity(GameObjectiveActivity.class, started.intent).setup().get();
        View root = game.findViewById(android.R.id.content);
        assertEquals(game.getString(R.string.english_to_other), game.getSupportActionBar().getTitle());

        // Picking the right option shows the checked mark, and Submit scores 0 + 4 = 4 points and
        // one correct.
        pick(game, game.question);
        ImageView mark = (ImageView) game.findViewById(IMAGES[game.question - 1]);
        assertEquals(R.drawable.radiobutton_checked, shadowOf(mark.getDrawable()).getCreatedFromResId());
        click(root, "Submit");
        assertScore("4", "1", "0");

        // Reads the right option of the question shown now, before the wrong pick, for the answer
        // line checked later.
        String answer = text(root, OPTIONS[game.question - 1]);
        // question % 4 + 1 is always another option: 4 gives 1, 1 gives 2, 3 gives 4.
        pick(game, game.question % 4 + 1);
        click(root, "Submit");
        // A wrong pick takes 2 points: 4 - 2 = 2, with one correct and one incorrect.
        assertScore("2", "1", "1");
        assertEquals(View.VISIBLE, game.findViewById(R.id.layoutWrong).getVisibility());
        assertEquals("Answer: " + answer, text(root, R.id.corrAnswer));
        assertEquals("Total Points: 2", text(root, R.id.txtPoints));

        // The home button finishes the game. receiveResult then hands the dashboard the game's
        // result, and the games page redraws its totals from storage.
        game.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(game.isFinishing());
        shadowOf(dashboard).receiveResult(started.intent, 111, null);
        assertEquals("Total Points: 2", text(games.rootView, R.id.txtPoints));
        assertEquals("Incorrect Answer: 1", text(games.rootView, R.id.txtInCorrect));
    }

    @Test
    public void japaneseToEnglishOffersWordsForAMeaning() {
        Intent intent = start(R.id.gmHiToEn).intent;
        assertEquals("hi", intent.getStringExtra("type"));
        GameObjectiveActivity game = Robolectric.buildActivity(GameObjectiveActivity.class, intent).setup().get();
        assertEquals(game.getString(R.string.other_to_english), game.getSupportActionBar().getTitle());

        // The right option holds a word; its lower-cased text finds its dict row, whose meaning
        // must be the hint.
        String word = text(game.findViewById(android.R.id.content), OPTIONS[game.question - 1]);
        DBTableWord row = new DBHelper(game).selectActivity("SELECT * FROM dict WHERE word='" + word.toLowerCase() + "'").get(0);
        assertEquals("Word Hint: " + row.meaning, text(game.findViewById(android.R.id.content), R.id.txtQuestion));
    }

    @Test
    public void noPickCountsWrongAndNextOrTimeoutLoadsAQuestionWithoutScoring() {
        GameObjectiveActivity game = Robolectric.buildActivity(GameObjectiveActivity.class, start(R.id.gmEnToHi).intent).setup().get();
        View root = game.findViewById(android.R.id.content);

        // Submit with nothing picked counts as wrong: 0 - 2 = -2.
        click(root, "Submit");
        assertScore("-2", "0", "1");

        // ctm is the question timer. Next replaces it, and 31 seconds of idling let the new one
        // run out, which loads another question with another timer. Neither scores.
        CountDownTimer timer = game.ctm;
        click(root, "Next");
        assertNotSame(timer, game.ctm);
        timer = game.ctm;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertNotSame(timer, game.ctm);
        assertScore("-2", "0", "1");
    }

    @Test
    public void fillInTheBlanksScoresLettersInEitherCaseAndShowsAnswerWhenWrong() {
        GameFillActivity game = Robolectric.buildActivity(GameFillActivity.class, start(R.id.gmFillblank).intent).setup().get();
        View root = game.findViewById(android.R.id.content);
        // answer_str is the word to complete, 4 to 9 letters long, and its meaning is the hint.
        String word = game.answer_str;
        assertTrue(word.length() >= 4 && word.length() <= 9);
        DBTableWord row = new DBHelper(game).selectActivity("SELECT * FROM dict WHERE word='" + word + "'").get(0);
        assertEquals(row.meaning, text(root, R.id.txtHintMeaning));

        int blanks = 0;
        // Only visible boxes are blanks. Each gets its letter in upper case, so a right score
        // shows letters are compared without case.
        for (int i = 0; i < word.length(); i++) {
            if (game.qEditText.get(i).getVisibility() == View.VISIBLE) {
                blanks++;
                game.qEditText.get(i).setText(word.substring(i, i + 1).toUpperCase());
            }
        }
        assertTrue(blanks == 1 || blanks == 2);
        click(root, "Submit");
        assertScore("4", "1", "0");

        word = game.answer_str;
        // answer_str is read again because the right Submit may have loaded another word. '#'
        // matches no letter, so this counts wrong and shows the full word.
        for (int i = 0; i < word.length(); i++) {
            if (game.qEditText.get(i).getVisibility() == View.VISIBLE) game.qEditText.get(i).setText("#");
        }
        click(root, "Submit");
        assertScore("2", "1", "1");
        assertEquals("Answer: " + word, text(root, R.id.corrAnswer));

        // Next moves on without scoring.
        click(root, "Next");
        assertScore("2", "1", "1");
    }

    @Test
    public void gamesDrawAgainWhenTheDrawnIdsGiveTooFewWords() {
        // Words without a meaning are skipped by both games, so draws in the upper half find none.
        new DBHelper(dashboard).getWritableDatabase().execSQL("UPDATE dict SET meaning='' WHERE id > 227");
        // After twenty Next presses in each game, the hint and the fourth option must still be
        // filled, so draws that hit words without a meaning are replaced.
        GameFillActivity fill = Robolectric.buildActivity(GameFillActivity.class, start(R.id.gmFillblank).intent).setup().get();
        GameObjectiveActivity choice = Robolectric.buildActivity(GameObjectiveActivity.class, start(R.id.gmEnToHi).intent).setup().get();
        for (int i = 0; i < 20; i++) {
            click(fill.findViewById(android.R.id.content), "Next");
            click(choice.findViewById(android.R.id.content), "Next");
        }
        assertNotEquals("", text(fill.findViewById(android.R.id.content), R.id.txtHintMeaning));
        assertNotEquals("", text(choice.findViewById(android.R.id.content), OPTIONS[3]));
    }

    @Test
    public void dictionaryGivesEveryDrawFourUsableRowsAndAFillWord() {
        DBHelper db = new DBHelper(dashboard);
        // Ids run from 1 to max with no gap, and every word has a meaning that differs from the
        // word. Any id drawn from 1 to getMaxId therefore gives a usable row. The last word also
        // has 4 to 9 letters, the length the fill game uses.
        int max = db.getMaxId();
        assertTrue(max >= 200);
        ArrayList<DBTableWord> all = db.selectActivity("SELECT * FROM dict ORDER BY id");
        assertEquals(max, all.size());
        for (int i = 0; i < all.size(); i++) {
            DBTableWord w = all.get(i);
            assertEquals(i + 1, w.id);
            assertNotEquals("", w.meaning);
            assertNotEquals(w.word, w.meaning);
        }
        String last = all.get(max - 1).word;
        assertTrue(last.length() > 3 && last.length() < 10);
    }
}
