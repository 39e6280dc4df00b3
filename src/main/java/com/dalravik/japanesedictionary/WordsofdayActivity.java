/*
 * Lists the current words of the day from the wod table, each with its meaning, romanisation,
 * typed synonym groups and a button that speaks the word through TextToSpeech. onCreate loads a
 * banner and an interstitial ad and queries the table. When the table is empty, it generates a set
 * through WordOfDayAlarm.createWOD and queries again. The inner ItemAdapter binds each DBTableWord
 * to a list_words row and calls back into the activity's speakWord. Leaving by back or by the
 * toolbar up arrow shows the interstitial first if it has loaded, then opens DashboardActivity
 * unless the screen was started from the dashboard.
 */
package com.dalravik.japanesedictionary;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.dalravik.japanesedictionary.utility.DBHelper;
import com.dalravik.japanesedictionary.utility.DBTableWord;
import com.dalravik.japanesedictionary.utility.MeanType;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WordsofdayActivity extends AppCompatActivity{

    private static final String TAG = FragmentFavorite.class.getSimpleName();
    private ItemAdapter adapter;
    public RecyclerView mRecyclerView;
    public ArrayList<DBTableWord> itemList;
    public DBHelper db;
    public TextView txtNotAvailable;
    InterstitialAd mInterstitialAd;
    AdRequest adRequest2;
    MeanType mt;
    RelativeLayout.LayoutParams listLayoutParams;
    View listContainer;
    /**
     * Becomes true only when the launching intent carries FROM_ACTIVITY "Dashboard", compared
     * ignoring case. The notification from WordOfDayAlarm opens this screen with no extras, so
     * back then opens the dashboard.
     */
    boolean from_dashboard=false;
    public TextToSpeech tts;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_words_of_day);


        mt = new MeanType();
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null)
        {
            String from_activity=bundle.getString("FROM_ACTIVITY","");
            if(from_activity.equalsIgnoreCase("Dashboard"))
            {
                from_dashboard=true;
            }
        }
        txtNotAvailable=(TextView)findViewById(R.id.txtNotAvailable);
        txtNotAvailable.setVisibility(View.GONE);
        this.db = new DBHelper(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));


        MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.app_id));

        AdView mAdView = (AdView) findViewById(R.id.adView);
        mAdView.loadAd(new AdRequest.Builder()
                .addTestDevice(getResources().getString(R.string.test_device_id))
                .build());

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interestial_ad_unit_id));
        adRequest2 = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice(getResources().getString(R.string.test_device_id))
                .build();
        // Loaded now so it is ready when the user leaves; onBackPressed skips it if it has not
        // loaded yet.
        mInterstitialAd.loadAd(adRequest2);

        // The list starts with no bottom margin and only gets one when a banner actually loads.
        listLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        listLayoutParams.setMargins(0, 0, 0, 0);
        listContainer = findViewById(R.id.layoutCon);
        listContainer.setLayoutParams(listLayoutParams);


        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                // leave room for the banner below the list
                if (listLayoutParams != null)
                {
                    // Converts 50 dp to pixels, rounded by adding 0.5 before the int cast: at
                    // densityDpi 420, 50 × 2.625 = 131.25, plus 0.5 is 131.75, cast to 131.
                    listLayoutParams.setMargins(0, 0, 0, (int) (convertDpToPixel(50, getApplicationContext()) + 0.5));
                    listContainer.setLayoutParams(listLayoutParams);
                }


            }
        });


        itemList = new ArrayList<DBTableWord>();
         // Sorted ignoring case, so "apple" comes before "Banana".
         itemList = db.selectActivity("SELECT * FROM wod ORDER BY word COLLATE NOCASE");

        if(itemList.size()==0)
        {
            //wod is not ready
            WordOfDayAlarm.createWOD(this);
            // createWOD asks DBHelper for a new set of words, may post the notification if it is
            // enabled, and reschedules the daily alarm; the query is then repeated to pick up any
            // words it produced.
            itemList = db.selectActivity("SELECT * FROM wod ORDER BY word COLLATE NOCASE");

        }
        Log.e("WOD SAIZE",itemList.size()+"");
        // If the table is still empty after generation, the not-available message is shown instead
        // of rows.
        if(itemList.size()==0)
        {
            txtNotAvailable.setVisibility(View.VISIBLE);
        }else
        {
            txtNotAvailable.setVisibility(View.GONE);
        }
        adapter = new ItemAdapter(WordsofdayActivity.this, itemList);
        mRecyclerView.setAdapter(adapter);


        // The init callback does nothing with its status; speakNow uses the engine as it is.
        tts=new TextToSpeech(WordsofdayActivity.this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int i) {
            }
        });
    }


    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // 160 dpi is Android's baseline density, so at densityDpi 320 one dp is 2 pixels.
        return dp * (metrics.densityDpi / 160f);
    }


    public static String capitalize(String str)
    {
        // Null and "" are returned as given, and a first letter already in upper case returns the
        // same string. "sakura" becomes "Sakura", while "Tokyo" is unchanged.
        if (str != null && str.length() > 0) {
            char[] arr = new char[1];
             str.getChars(0, 1, arr, 0);
            boolean capitalized = Character.isUpperCase(arr[0]);
            if (capitalized) {
                return str;
            } else {
                return new StringBuilder(str.length())
                        .append(Character.toUpperCase(arr[0]))
                        .append(str.toCharArray(), 1, str.length() - 1)
                        .toString();
            }
        }
        return str;
    }

    public void speakWord(final String word)
    {
        speakNow(word);

    }
    private void ttsUnder20(String text) {
        HashMap<String, String> map = new HashMap<>();
        // A volume of 1 is full volume; the value is a string because this older speak overload
        // takes a HashMap of strings.
        map.put(TextToSpeech.Engine.KEY_PARAM_VOLUME,"1");

        // QUEUE_FLUSH drops whatever is still being spoken, so tapping another word interrupts the
        // previous one.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, map);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void ttsGreater21(String text) {

        Bundle bundle=new Bundle();
        bundle.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME,1);
        // The utterance id is null because no progress listener is used.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, bundle,null);
    }
    public void speakNow(String text) {

        // The Bundle overload exists from Lollipop onward; older versions use the HashMap one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log.e("Speak","ttsGreater21");
            ttsGreater21(text);
        } else {
            Log.e("Speak","ttsUnder20");

            ttsUnder20(text);
        }
    }



    /**
     * An inner class, so rows can call the activity's speakWord and getLayoutInflater; items is
     * the same list object the activity passed in.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.CustomViewHolder>  {
        private ArrayList<DBTableWord> items;
        private Context context;

        public ItemAdapter(Context c, ArrayList<DBTableWord> itemsList) {
            this.items = itemsList;
            this.context = c;
        }



        public class CustomViewHolder extends RecyclerView.ViewHolder {
            public View v;
            public CustomViewHolder(View view) {
                super(view);
                // The holder keeps only the mainView child; every other view is looked up from it
                // on each bind.
                v=view.findViewById(R.id.mainView);

            }


        }


        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_words, viewGroup, false);
            return new CustomViewHolder(view);
        }


        /**
         * Joins the array's values with delimiter and skips any whose text is "null" in any case:
         * ["a","null","b"] with ", " gives "a, b". Text that is not a JSON array prints the error
         * and returns "".
         */
        public String arrayToString(String array,String delimiter)
        {
            String ret="";
            try {
                JSONArray arr = new JSONArray(array);


                for (int i = 0; i < arr.length(); i++) {

                    String str0= arr.getString(i);
                    if(!str0.equalsIgnoreCase("null")) {
                        if (!ret.isEmpty()) {
                            str0 = ret + delimiter + str0;
                        }
                        ret = str0;
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return ret;
        }


        @Override
        public void onBindViewHolder(final CustomViewHolder holder, int i) {
            final DBTableWord single = items.get(i);
            final View view=holder.v;
            if (single != null) {
                TextView txtWord=(TextView)view.findViewById(R.id.txtWord);
                txtWord.setText(capitalize(single.word));
                // This list has no favourite action, so the button is hidden on every row.
                view.findViewById(R.id.btnFav).setVisibility(View.GONE);
                final View btnSpeak=view.findViewById(R.id.btnSpeak);

                    btnSpeak.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            speakWord(single.word);

                        }
                    });
                    // The speak button's margins are reset to zero on each bind.
                    RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams) btnSpeak.getLayoutParams();
                params.setMargins(0,0,0,0);
                btnSpeak.setLayoutParams(params);


                TextView txtMeaning=(TextView)view.findViewById(R.id.txtMeaning);
                txtMeaning.setText(single.meaning);

                // An empty romanisation hides its view; the other branch sets VISIBLE because a
                // recycled row may have hidden it for an earlier word.
                if(single.romanisation_eng.isEmpty())
                {
                    TextView txtRoamMeaning=(TextView)view.findViewById(R.id.txtRoamMeaning);
                    txtRoamMeaning.setVisibility(View.GONE);
                }else {
                    TextView txtRoamMeaning = (TextView) view.findViewById(R.id.txtRoamMeaning);
                    txtRoamMeaning.setText(single.romanisation_eng);
                    txtRoamMeaning.setVisibility(View.VISIBLE);
                }
                ViewGroup viewMeaning = (ViewGroup) view.findViewById(R.id.viewMeaning);
                // Recycled rows still hold the meaning views added for an earlier word, so these
                // are cleared before new ones are added.
                viewMeaning.removeAllViews();
                String syn_mean=single.synonyms_meaning;
                final LayoutInflater inflater=getLayoutInflater();
                try {

                    // synonyms_meaning is a JSON array of objects, each with a "type" label and a
                    // "values" array. For example, [{"type":"noun","values":["cherry","blossom"]}]
                    // renders "noun:" beside "cherry, blossom".
                    JSONArray synMeanArray=new JSONArray(syn_mean);
                    for(int i1=0;i1<synMeanArray.length();i1++)
                    {
                        JSONObject obj=synMeanArray.getJSONObject(i1);
                        View itemView=inflater.inflate(R.layout.list_word_meaning,null);

                        ArrayList<String> arraySynonyms = new ArrayList<String>();
                        JSONArray synonyms = obj.getJSONArray("values");
                        for (int j = 0; j < synonyms.length(); j++) {
                            arraySynonyms.add(synonyms.getString(j));
                        }
                        String result = TextUtils.join(", ", arraySynonyms);
                        TextView txtMean=(TextView)itemView.findViewById(R.id.txtMean);
                        txtMean.setText(result);
                        // getString throws when "type" is absent, which ends the loop in the catch
                        // below.
                        String mean_type=obj.getString("type");
                        // An empty type hides the label; a non-empty one is shown with a trailing
                        // colon.
                        if(mean_type==null || mean_type.isEmpty()) {
                            ((TextView)itemView.findViewById(R.id.txtMeanType)).setText("");
                            itemView.findViewById(R.id.txtMeanType).setVisibility(View.GONE);

                        }else
                        {
                            ((TextView)itemView.findViewById(R.id.txtMeanType)).setText(mean_type+":");
                            itemView.findViewById(R.id.txtMeanType).setVisibility(View.VISIBLE);


                        }
                        viewMeaning.addView(itemView);

                    }

                }catch (JSONException e)
                {
                    // Parsing stops at the failing object: groups added before it stay in the row,
                    // and the word is logged.
                    e.printStackTrace();
                    Log.e("AAA",single.word);

                }


                // The row is clickable with an empty handler, so taps on it are taken but do
                // nothing.
                view.setClickable(true);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                    }
                });



            }

        }


        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return (null != items ? items.size() : 0);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping and shutting down releases the speech engine created in onCreate.
        if(tts != null){
            tts.stop();
            tts.shutdown();
            Log.d("TextToSpeech", "TTS Destroyed in DistanceActivity");
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()== android.R.id.home)
        {
            // Routing up through onBackPressed gives the toolbar arrow the same ad and dashboard
            // handling as the back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        Log.e("AD Status",mInterstitialAd.isLoaded()+"--");
        // If the ad has loaded, leaving waits until it is closed; otherwise the screen leaves at
        // once.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            // The listener is attached after show(); leaving happens in onAdClosed, once the user
            // dismisses the ad.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                   // When the screen was not opened from the dashboard, for example from the
                   // notification, the dashboard is started so the user does not drop out of the
                   // app.
                   if(!from_dashboard) {
                       startActivity(new Intent(WordsofdayActivity.this, DashboardActivity.class));
                   }

                    finish();
                }
            });
        }else
        {
            if(!from_dashboard) {
                startActivity(new Intent(WordsofdayActivity.this, DashboardActivity.class));
            }
            finish();
        }
    }
}
