/*
 * Runs a fill-in-the-blanks round on a dictionary word. getQuestion draws a word, shows its
 * meaning as a hint, has setQuestionBox lay its letters over ten slots with up to two of them
 * turned into edit boxes, and starts a 30-second countdown. actionSubmit checks each slot, adjusts
 * the 'points', 'correct' and 'incorrect' counters kept as strings in TLStorage, flashes a right
 * or wrong panel, refreshes the score labels and begins the next round. answer_str and ctm carry
 * the current round between these calls, and getQuestion replaces both each time. An interstitial
 * ad is shown from submit or next only while adShow is open.
 */
package com.dalravik.japanesedictionary;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class GameFillActivity extends AppCompatActivity {


    /**
     * Interstitial ad shown by showAd; its listener loads a fresh ad each time one is closed, so a
     * later call can find one ready.
     */
    InterstitialAd mInterstitialAd;
    private TLStorage sto;
    private TLHelper hlp;
    public DBHelper db;
    public int answer = 0;


    /**
     * Countdown for the current round; getQuestion cancels and replaces it, and actionSubmit and
     * onDestroy cancel it.
     */
    public CountDownTimer ctm;
    /**
     * Full answer word of the current round, kept so wrongAnswer can show it after the round is
     * scored.
     */
    String answer_str = "";
    /**
     * True between onResume and onPause.
     */
    boolean foreground = true;
    /**
     * Parallel lists of ten letter slots: the same index in all three lists is the same slot.
     */
    ArrayList<TextView> qTextView = new ArrayList<TextView>();
    ArrayList<EditText> qEditText = new ArrayList<EditText>();
    ArrayList<LinearLayout> qLayouts = new ArrayList<LinearLayout>();

    /**
     * Gate for showAd: false at start, true after two minutes, and false again for five minutes
     * after each ad is shown.
     */
    boolean adShow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_fill);
        getSupportActionBar().setTitle("Fill in Blanks");
        sto = new TLStorage(this);
        hlp = new TLHelper(this);
        db = new DBHelper(GameFillActivity.this);
        // Slots are added in order 1 to 10, so index i in each list is the i-th letter of the
        // word; setQuestionBox depends on this order and on there being exactly ten.
        this.qTextView.add((TextView) findViewById(R.id.txtView1));
        this.qEditText.add((EditText) findViewById(R.id.txtEdit1));
        this.qLayouts.add((LinearLayout) findViewById(R.id.txtLayout1));
        this.qTextView.add((TextView) findViewById(R.id.txtView2));
        this.qEditText.add((EditText) findViewById(R.id.txtEdit2));
        this.qLayouts.add((LinearLayout) findViewById(R.id.txtLayout2));
        this.qTextView.add((TextView) findViewById(R.id.txtView3));
        this.qEditText.add((EditText) findViewById(R.id.txtEdit3));
        this.qLayouts.add((LinearLayout) findViewById(R.id.txtLayout3));
        this.qTextView.add((TextView) findViewById(R.id.txtView4));
        this.qEditText.add((EditText) findViewById(R.id.txtEdit4));
        this.qLayouts.add((LinearLayout) findViewById(R.id.txtLayout4));
        this.qTextView.add((TextView) findViewById(R.id.txtView5));
        this.qEditText.add((EditText) findViewById(R.id.txtEdit5));
        this.qLayouts.add((LinearLayout) findViewById(R.id.txtLayout5));
        this.qTextView.add((TextView) findViewById(R.id.txtView6));
        this.qEditText.add((EditText) findViewById(R.id.txtEdit6));
        this.qLayouts.add((LinearLayout) findViewById(R.id.txtLayout6));
        this.qTextView.add((TextView) findViewById(R.id.txtView7));
        this.qEditText.add((EditText) findViewById(R.id.txtEdit7));
        this.qLayouts.add((LinearLayout) findViewById(R.id.txtLayout7));
        this.qTextView.add((TextView) findViewById(R.id.txtView8));
        this.qEditText.add((EditText) findViewById(R.id.txtEdit8));
        this.qLayouts.add((LinearLayout) findViewById(R.id.txtLayout8));
        this.qTextView.add((TextView) findViewById(R.id.txtView9));
        this.qEditText.add((EditText) findViewById(R.id.txtEdit9));
        this.qLayouts.add((LinearLayout) findViewById(R.id.txtLayout9));
        this.qTextView.add((TextView) findViewById(R.id.txtView10));
        this.qEditText.add((EditText) findViewById(R.id.txtEdit10));
        this.qLayouts.add((LinearLayout) findViewById(R.id.txtLayout10));

        // Score labels are filled before the first round so they show the stored totals straight
        // away.
        initScore();


        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interestial_ad_unit_id));
        AdRequest adRequest3 = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.test_device_id)).build();
        mInterstitialAd.loadAd(adRequest3);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                AdRequest adRequest3 = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.test_device_id)).build();
                mInterstitialAd.loadAd(adRequest3);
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


        // Must run after the slot lists are filled, because setQuestionBox indexes into them.
        getQuestion();

        AdView adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest2 = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.test_device_id)).build();
        adView.loadAd(adRequest2);

    }

    public void showAd(){
        Log.e("SHOW AD",""+adShow+"--"+mInterstitialAd.isLoaded());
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
            // Result code 111 is passed back to the caller before the activity closes.
            this.setResult(111);
            this.finish();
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
        // Each counter is read as a string from TLStorage and shown as stored, without parsing.
        String points = sto.getValueString("points");
        ((TextView) findViewById(R.id.txtPoints)).setText("Total Points: " + points);

        String correct = sto.getValueString("correct");
        ((TextView) findViewById(R.id.txtCorrect)).setText("Correct Answer: " + correct);

        String incorrect = sto.getValueString("incorrect");
        ((TextView) findViewById(R.id.txtInCorrect)).setText("Incorrect Answer: " + incorrect);


    }

    public void getQuestion() {
        // Cancelling first keeps only one countdown alive, so an old timer cannot start another
        // round on top of this one.
        if (ctm!=null) ctm.cancel();
        answer = 0;
        // Picks one word of 4 to 9 characters with a non-empty meaning. The start id is
        // abs(random()) % max(id), so 0..4999 when max(id) is 5000, and the first row at or above
        // it is used. The length limit keeps the answer within the ten letter slots. When no row at
        // or above the start qualifies, another start is drawn.
        ArrayList<DBTableWord> list = db.selectActivity("SELECT * FROM dict WHERE length(word) >3  AND length(word) < 10 AND meaning != '' AND id >= (abs(random()) % (SELECT max(id) FROM dict))   LIMIT 1");
        if (list.isEmpty()) { getQuestion(); return; }

        DBTableWord word = list.get(0);
        // Only the text before the first semicolon becomes the answer; for a stored word 'abcd;ef'
        // the player fills 'abcd'.
        String[] wordS = word.word.split(";");
        setQuestionBox(wordS[0]);
        answer_str = wordS[0];

        // The meaning goes through Html.fromHtml, so markup in it is rendered rather than shown as
        // text.
        String meaning = word.meaning;
        ((TextView) findViewById(R.id.txtHintMeaning)).setText(Html.fromHtml(meaning));

        // 30000 ms with 1000 ms ticks: the label counts down the remaining whole seconds, and when
        // time runs out a new round starts with no score change.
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
        boolean correct_answer = true;
        // Letters that are not blanks hold the same text in both views, so only blank slots can
        // fail; for 'abcd' with slot 2 blank, typing 'C' passes because case is ignored.
        for (int i = 0; i < answer_str.length(); i++) {
            if (! this.qTextView.get(i).getText().toString().equalsIgnoreCase(this.qEditText.get(i).getText().toString())){
                correct_answer = false;
            }
        }

        if (correct_answer) {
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



    public void setQuestionBox(String word)
    {
        // Expects len to be at most 10 because only ten slots exist; getQuestion's query keeps
        // words between 4 and 9 characters.
        int len = word.length();
        Random rand = new Random();
        // Both blank positions are drawn independently, so they can coincide and leave a single
        // blank.
        int n_pos1 = rand.nextInt(len);

        int n_pos2 = rand.nextInt(len);

        for(int i=0; i<len;i++)
        {
            String val = word.substring(i, i + 1);
            this.qTextView.get(i).setText(val);
            // The edit box gets the letter too, so non-blank slots compare equal in actionSubmit;
            // blanks are emptied below.
            this.qEditText.get(i).setText(val);


            this.qLayouts.get(i).setVisibility(View.VISIBLE);
            this.qTextView.get(i).setVisibility(View.VISIBLE);
            this.qEditText.get(i).setVisibility(View.GONE);

            // Two random letters become blanks to fill in
            if ((i==n_pos1)||(i==n_pos2)){
                this.qTextView.get(i).setVisibility(View.GONE);
                this.qEditText.get(i).setVisibility(View.VISIBLE);
                this.qEditText.get(i).setText("");
            }

        }

        // Slots past the word are cleared and set INVISIBLE, which keeps their space in the
        // layout, unlike GONE.
        for(int i=len; i<10;i++)
        {
            this.qTextView.get(i).setText("");
            this.qEditText.get(i).setText("");

            this.qLayouts.get(i).setVisibility(View.INVISIBLE);
        }

    }


    @Override
    protected void onDestroy() {
        // Stops the round timer so it cannot call getQuestion after the activity is destroyed.
        ctm.cancel();
        super.onDestroy();
    }
}
