/*
 * Runs a four-choice quiz over dictionary rows, in one of two directions chosen by the launching
 * intent. getQuestion draws random ids until at least four usable rows come back, makes a random
 * one of the first four the question, fills the four option labels and starts a 30-second
 * countdown. Tapping an option stores its number in answer; actionSubmit compares it with
 * question, adjusts the stored 'points', 'correct' and 'incorrect' counters, flashes feedback and
 * starts the next round. The same adShow gate times interstitial ads, and leaving through back or
 * home shows a loaded ad before the activity finishes.
 */
package com.dalravik.japanesedictionary;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalravik.japanesedictionary.utility.DBHelper;
import com.dalravik.japanesedictionary.utility.DBTableWord;
import com.dalravik.japanesedictionary.utility.TLHelper;
import com.dalravik.japanesedictionary.utility.TLStorage;

import java.util.ArrayList;
import java.util.Random;

public class GameObjectiveActivity extends AppCompatActivity {


    /**
     * Interstitial ad; its first listener reloads after each close, until onBackPressed swaps in
     * one that finishes the activity.
     */
    InterstitialAd mInterstitialAd;
    private TLStorage sto;
    private TLHelper hlp;
    public DBHelper db;
    /**
     * question is the 1-based option holding the right answer; answer is the tapped option, 0 when
     * none is chosen, so submitting without a choice never matches and counts as wrong.
     */
    public int question = 0; public int answer = 0;
    /**
     * 'eng' shows a word and offers meanings; any other value shows a meaning and offers words.
     */
    public String type = "eng";
    boolean foreground = true;
    /**
     * Text of the correct option, kept so wrongAnswer can show it after the round is scored.
     */
    String answer_str = "";

    public CountDownTimer ctm;

    /**
     * Gate for showAd: false at start, true after two minutes, and false again for five minutes
     * after each ad is shown.
     */
    boolean adShow = false;

    /**
     * Highest id used when drawing candidate rows; 60000 holds only until onCreate replaces it
     * with db.getMaxId().
     */
    int max = 60000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_objective);

        // The mode comes from the launching intent's 'type' extra and is compared without regard
        // to case.
        this.type = getIntent().getExtras().getString("type");

        if (this.type.equalsIgnoreCase("eng"))
            getSupportActionBar().setTitle(getResources().getString(R.string.english_to_other));
        else
            getSupportActionBar().setTitle(getResources().getString(R.string.other_to_english));

        sto = new TLStorage(this);
        hlp = new TLHelper(this);
        db = new DBHelper(GameObjectiveActivity.this);

        // Read before getQuestion runs so candidate ids fall within the table's range.
        max = db.getMaxId();

        initScore();


        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interestial_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.test_device_id)).build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                AdRequest adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.test_device_id)).build();
                mInterstitialAd.loadAd(adRequest);
            }

        });

        // 120000 ms is two minutes; until it passes, showAd shows nothing.
        final Handler handler2 = new Handler();
        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                adShow = true;
            }
        }, 120000);

        getQuestion();

        AdView adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest2 = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.test_device_id)).build();
        adView.loadAd(adRequest2);

    }

    public void showAd() {
        Log.e("SHOW AD", "" + adShow + "--" + mInterstitialAd.isLoaded());
        // An ad appears only when the gate is open and one has finished loading; otherwise nothing
        // happens and the gate keeps its value.
        if (adShow)
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                adShow = false;
                // 300000 ms reopens the gate five minutes after an ad is shown.
                final Handler handler2 = new Handler();
                handler2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adShow = true;
                    }
                }, 300000);
            }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Sets result 111, then goes through onBackPressed so a loaded ad can be shown before
            // closing.
            this.setResult(111);
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.foreground = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        this.foreground = false;
    }

    public void initScore() {
        String points = sto.getValueString("points");
        ((TextView) findViewById(R.id.txtPoints)).setText("Total Points: " + points);

        String correct = sto.getValueString("correct");
        ((TextView) findViewById(R.id.txtCorrect)).setText("Correct Answer: " + correct);

        String incorrect = sto.getValueString("incorrect");
        ((TextView) findViewById(R.id.txtInCorrect)).setText("Incorrect Answer: " + incorrect);


    }

    public void getQuestion() {
        // Cancelling first keeps only one countdown alive, so an old timer cannot start another
        // round.
        if (ctm != null) ctm.cancel();
        answer = 0;

        // Each id lies in 100..max, so with max 5000 it is 100 to 5000; p5 to p8 get 1 added in
        // the query, giving 101 to max+1.
        int p1 = new Random().nextInt((max - 100) + 1) + 100;

        int p2 = new Random().nextInt((max - 100) + 1) + 100;

        int p3 = new Random().nextInt((max - 100) + 1) + 100;

        int p4 = new Random().nextInt((max - 100) + 1) + 100;

        int p5 = new Random().nextInt((max - 100) + 1) + 100;

        int p6 = new Random().nextInt((max - 100) + 1) + 100;

        int p7 = new Random().nextInt((max - 100) + 1) + 100;

        int p8 = new Random().nextInt((max - 100) + 1) + 100;

        Log.e("IDS", p1 + "-" + p2 + "-" + p3 + "-" + p4);
        // Eight candidate ids are fetched so that enough rows remain after the meaning filters.
        // Repeated, missing or filtered ids can still leave fewer than four; then all are drawn again.
        ArrayList<DBTableWord> list = db.selectActivity("SELECT * FROM dict WHERE (id='" + p1 + "' OR id='" + p2 + "' OR id='" + p3 + "' OR id='" + p4 + "'" +
                " OR id='" + (p5 + 1) + "' OR id='" + (p6 + 1) + "' OR id='" + (p7 + 1) + "' OR id='" + (p8 + 1) + "') AND meaning != '' AND  meaning != word ");
        if (list.size() < 4) { getQuestion(); return; }

        // question is 1 to 4 and option n shows list row n-1, so the correct option's text comes
        // from the same row as the hint; rows after the fourth are ignored.
        question = new Random().nextInt(4) + 1;

        DBTableWord word = list.get(question - 1);
        Log.e("Question", "" + question);

        // In 'eng' mode the hint is the capitalised word and the answer its meaning; otherwise the
        // hint is the meaning and the answer the word as stored.
        if (this.type.equalsIgnoreCase("eng"))
        {
            ((TextView) findViewById(R.id.txtQuestion)).setText("Word Hint: " + capitalize(word.word));
            answer_str = word.meaning;
        }
        else
        {
            ((TextView) findViewById(R.id.txtQuestion)).setText("Word Hint: " + word.meaning);
            answer_str = word.word;
        }

        // Meanings are shown as stored; words are capitalised to match the hint.
        for (int i = 0; i < 4; i++) {
            DBTableWord w = list.get(i);
            if (this.type.equalsIgnoreCase("eng")) {
                if (i==0) ((TextView) findViewById(R.id.txtOption1)).setText(w.meaning);

                if (i==1) ((TextView) findViewById(R.id.txtOption2)).setText(w.meaning);

                if (i==2) ((TextView) findViewById(R.id.txtOption3)).setText(w.meaning);

                if (i==3) ((TextView) findViewById(R.id.txtOption4)).setText(w.meaning);

            } else {
                if (i==0) ((TextView) findViewById(R.id.txtOption1)).setText(capitalize(w.word));

                if (i==1) ((TextView) findViewById(R.id.txtOption2)).setText(capitalize(w.word));

                if (i==2) ((TextView) findViewById(R.id.txtOption3)).setText(capitalize(w.word));

                if (i==3) ((TextView) findViewById(R.id.txtOption4)).setText(capitalize(w.word));

            }
        }

        // Clears the previous round's checked image; answer was already reset to 0 above.
        resetOption();

        // 30000 ms with 1000 ms ticks: the label counts down whole seconds, and when time runs out
        // a new round starts with no score change.
        ctm = new CountDownTimer(30000, 1000) {

            public void onTick(long millisUntilFinished) {
                ((TextView) findViewById(R.id.txtTime)).setText("Time Remaining: " + (millisUntilFinished / 1000));
            }

            public void onFinish() {
                getQuestion();
            }

        }.start();

    }

    /**
     * Returns s with its first character upper-cased, e.g. 'word' becomes 'Word'; null, empty and
     * already capitalised strings come back unchanged.
     */
    public static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return s;
        }
        char c[] = new char[1];
        s.getChars(0, 1, c, 0);
        if (Character.isUpperCase(c[0])) {
            return s;
        } else {
            return new StringBuilder(s.length())
                    .append(Character.toUpperCase(c[0]))
                    .append(s.toCharArray(), 1, s.length() - 1)
                    .toString();
        }
    }

    /**
     * Skips the round without touching the score; getQuestion cancels the running timer.
     */
    public void actionNext(View v) {
        getQuestion();
        showAd();
    }

    public void actionSubmit(View v) {

        // Stopped first so the countdown cannot start a new round while this one is being scored.
        ctm.cancel();
        if (this.question == this.answer) {
            String points = sto.getValueString("points");
            String correct = sto.getValueString("correct");



            // Points are stored as decimal strings: a right answer turns '10' into '14'.
            long p = Long.parseLong(points) + 4;
            sto.setValueString("points", "" + p);

            long c = Long.parseLong(correct) + 1;
            sto.setValueString("correct", "" + c);


            rightAnswer();

        } else {
            String points = sto.getValueString("points");
            String incorrect = sto.getValueString("incorrect");

            // A wrong answer turns '10' into '8', so the total can go below zero.
            long p = Long.parseLong(points) - 2;
            sto.setValueString("points", "" + p);

            long c = Long.parseLong(incorrect) + 1;
            sto.setValueString("incorrect", "" + c);


            // wrongAnswer copies answer_str into its label before getQuestion below replaces it,
            // so the shown answer is the one just missed.
            wrongAnswer();
        }
        // Runs after the counters are stored so the labels show the new totals.
        initScore();
        getQuestion();
        showAd();
    }

    public void selectOpt1(View v) {
        // Records option 1 and leaves it as the only checked image, since resetOption unchecks all
        // four first; the other three handlers work the same way.
        answer = 1;
        resetOption();
        ((ImageView) findViewById(R.id.imgOption1)).setImageDrawable(getResources().getDrawable(R.drawable.radiobutton_checked));
    }

    public void selectOpt2(View v) {
        answer = 2;
        resetOption();
        ((ImageView) findViewById(R.id.imgOption2)).setImageDrawable(getResources().getDrawable(R.drawable.radiobutton_checked));
    }

    public void selectOpt3(View v) {
        answer = 3;
        resetOption();
        ((ImageView) findViewById(R.id.imgOption3)).setImageDrawable(getResources().getDrawable(R.drawable.radiobutton_checked));
    }

    public void selectOpt4(View v) {
        answer = 4;
        resetOption();
        ((ImageView) findViewById(R.id.imgOption4)).setImageDrawable(getResources().getDrawable(R.drawable.radiobutton_checked));
    }

    /**
     * Sets all four option images to the unchecked drawable without changing answer.
     */
    public void resetOption() {
        ((ImageView) findViewById(R.id.imgOption1)).setImageDrawable(getResources().getDrawable(R.drawable.radiobutton_unchecked));
        ((ImageView) findViewById(R.id.imgOption2)).setImageDrawable(getResources().getDrawable(R.drawable.radiobutton_unchecked));
        ((ImageView) findViewById(R.id.imgOption3)).setImageDrawable(getResources().getDrawable(R.drawable.radiobutton_unchecked));
        ((ImageView) findViewById(R.id.imgOption4)).setImageDrawable(getResources().getDrawable(R.drawable.radiobutton_unchecked));
    }

    public void wrongAnswer() {
        // The wrong-answer panel stays for 3 seconds; each call starts its own timer.
        findViewById(R.id.layoutWrong).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.corrAnswer)).setText("Answer: " + answer_str);

        new CountDownTimer(3000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                findViewById(R.id.layoutWrong).setVisibility(View.GONE);
            }

        }.start();

    }

    public void rightAnswer() {
        // The right-answer panel is hidden again after 1 second.
        findViewById(R.id.layoutWrite).setVisibility(View.VISIBLE);

        new CountDownTimer(1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                findViewById(R.id.layoutWrite).setVisibility(View.GONE);
            }

        }.start();

    }


    @Override
    protected void onDestroy() {
        // Stops the round timer so it cannot call getQuestion after the activity is destroyed.
        ctm.cancel();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // When an ad is ready, its listener is replaced so closing the ad finishes the activity
        // instead of loading another; otherwise the activity closes at once.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    finish();
                }
            });
        }
        else
        {
            finish();
        }
    }
}
