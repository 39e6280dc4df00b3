/*
 * Lists the dict rows whose fav column is '1', ordered by word with case ignored, in a
 * RecyclerView. Each row shows the word, its meaning, an optional romanisation and meaning groups
 * parsed from JSON. The list is first loaded on the calling thread in onCreateView. It is then
 * reloaded by a background LongOperation each time the menu becomes visible, and every load
 * replaces the adapter. The heart button goes through updateFav, which changes the shared itemList
 * and the dict row by id, so unfavorited words leave the list at once. A banner ad is requested on
 * creation, and once it loads the list container gets a 50 dp bottom margin.
 */
package com.dalravik.japanesedictionary;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.dalravik.japanesedictionary.utility.DBHelper;
import com.dalravik.japanesedictionary.utility.DBTableWord;
import com.dalravik.japanesedictionary.utility.MeanType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentFavorite extends Fragment {

    public View rootView;
    private static final String TAG = "FragmentFavorite";
    /**
     * Points at the newest ItemAdapter. onCreateView and each reload build a new one, and
     * updateFav notifies whichever is current.
     */
    private ItemAdapter adapter;
    View listContainer;
    public Context mContext;
    /**
     * The current adapter holds this same list object, so the removals and flag changes made by
     * updateFav are what the adapter shows after notifyDataSetChanged.
     */
    public ArrayList<DBTableWord> itemList;
    public RecyclerView mRecyclerView;
    public DBHelper db;
    public EditText txtSearch;
    public TextView txtNotAvailable;
    public MeanType mt;

    /**
     * Kept as a field so the ad listener can later change the bottom margin on the same params
     * object that is set on listContainer.
     */
    RelativeLayout.LayoutParams listLayoutParams;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity().getApplicationContext();
        rootView = inflater.inflate(R.layout.fragment_favorite, container, false);
        mt = new MeanType();
        txtNotAvailable = (TextView) rootView.findViewById(R.id.txtNotAvailable);
        txtNotAvailable.setVisibility(View.GONE);
        db = new DBHelper(getActivity());
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // Initializes the ads SDK with the app id string before the banner makes its first
        // request.
        MobileAds.initialize(getActivity().getApplicationContext(), getResources().getString(R.string.app_id));
        AdView mAdView = (AdView) rootView.findViewById(R.id.adView);
        AdRequest adRequest2 = new AdRequest.Builder()
                .addTestDevice(getResources().getString(R.string.test_device_id))
                .build();
        mAdView.loadAd(adRequest2);
        listLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The list begins with no bottom margin and gains one only after an ad loads.
        listLayoutParams.setMargins(0, 0, 0, 0);
        listContainer = rootView.findViewById(R.id.layoutCon);
        listContainer.setLayoutParams(listLayoutParams);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Leave room at the bottom for the loaded banner
                if (listLayoutParams != null) {
                    // The ad can finish loading after the fragment has left its activity, when
                    // getActivity returns null; the margin is then left as it is.
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        // Adding 0.5 before the int cast rounds to the nearest pixel. For example,
                        // 50 dp at 213 dpi is 50 * 213 / 160 = 66.5625; plus 0.5 gives 67.06,
                        // which casts to 67.
                        listLayoutParams.setMargins(0, 0, 0, (int) ((convertDpToPixel(50, activity.getApplicationContext()) + 0.5)));
                        listContainer.setLayoutParams(listLayoutParams);
                    }
                }
            }
        });
        itemList = new ArrayList<>();
        // Same query as LongOperation, but run on the calling thread, so the first list is in
        // place before the view is returned.
        String sql = "SELECT * FROM dict WHERE fav='1' ORDER BY word COLLATE NOCASE";
        itemList = db.selectActivity(sql);
        // A null result is also treated as empty. The adapter then gets null, which getItemCount
        // reports as zero rows.
        if (itemList == null || itemList.size() == 0) {
            txtNotAvailable.setVisibility(View.VISIBLE);
        } else {
            txtNotAvailable.setVisibility(View.GONE);
        }
        adapter = new ItemAdapter(mContext, itemList);
        mRecyclerView.setAdapter(adapter);
        return rootView;
    }

    /**
     * Each time the menu becomes visible, favorites are reloaded in the background, which picks up
     * fav values written to dict from elsewhere. A false argument only reaches super.
     */
    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            new LongOperation().execute("");
        }
    }

    /**
     * Scales by densityDpi / 160, the baseline density, with no rounding. For example, 50 dp at
     * 320 dpi gives 50 * 2.0 = 100.0.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }

    /**
     * This list shows favorites only, so "0" drops the row instead of updating it. pos must be a
     * valid index into itemList. The database row is matched by id, not by position.
     */
    public void updateFav(String fav, int pos, int id) {
        if (fav.equalsIgnoreCase("0")) {
            itemList.remove(pos);
        } else {
            itemList.get(pos).fav = fav;
        }
        ContentValues cv = new ContentValues();
        cv.put("fav", fav);
        // The where clause is built from the id as text, so id 42 becomes "id=42". The value
        // written is the same "0" or "1" just applied to the list.
        db.update("dict", cv, "id=" + id);
        // Rebinds every visible row, which also refreshes the positions captured by the click
        // listeners after a removal has shifted them.
        adapter.notifyDataSetChanged();
    }

    /**
     * Upper-cases only the first character and leaves the rest unchanged. "neko" gives "Neko" and
     * "a" gives "A", while null, "" and strings that already start upper-case come back as they
     * are.
     */
    public static String capitalize(String str) {
        if (str == null || str.length() <= 0) {
            return str;
        }
        char chars[] = new char[1];
        str.getChars(0, 1, chars, 0);
        if (Character.isUpperCase(chars[0])) {
            return str;
        }
        StringBuilder builder = new StringBuilder(str.length());
        builder.append(Character.toUpperCase(chars[0])).append(str.toCharArray(), 1, str.length() - 1);
        return builder.toString();
    }

    public void speakWord(String word) {
        // The host activity must be a DashboardActivity, or this cast throws ClassCastException.
        DashboardActivity da = (DashboardActivity) getActivity();
        da.speakNow(word);
    }

    /**
     * Reloads favorites off the UI thread. onPostExecute then runs on the UI thread to set the
     * empty-state text and the list.
     */
    private class LongOperation extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            String sql = "SELECT * FROM dict WHERE fav='1' ORDER BY word COLLATE NOCASE";
            itemList = db.selectActivity(sql);
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("Result Found", "" + itemList.size());
            if (itemList.size() == 0) {
                txtNotAvailable.setVisibility(View.VISIBLE);
            } else {
                txtNotAvailable.setVisibility(View.GONE);
            }
            // A new adapter is built rather than notifying the old one, because itemList now
            // refers to a different list object than the one the old adapter holds.
            adapter = new ItemAdapter(mContext, itemList);
            mRecyclerView.setAdapter(adapter);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(String... values) {
        }
    }

    /**
     * Binds each DBTableWord to a list_words row. The row's buttons call back into the outer
     * fragment's updateFav and speakWord.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.CustomViewHolder> {

        private ArrayList<DBTableWord> items;
        private Context context;

        public ItemAdapter(Context context, ArrayList<DBTableWord> items) {
            this.items = items;
            this.context = context;
        }


        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the layout_ attributes on the layout root are not
            // turned into layout params.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_words, null);
            return new CustomViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final CustomViewHolder holder, final int position) {


            final DBTableWord word = items.get(position);
            View v = holder.v;
            if (word != null) {
                final ImageView imgMainFav;
                TextView txtWord, txtMeaning, txtRoMeaning;


                txtWord = (TextView) v.findViewById(R.id.txtWord);
                txtWord.setText(capitalize(word.word));
                imgMainFav = (ImageView) v.findViewById(R.id.imgFav);
                // Only "1", with case ignored, gets the red heart; "0" or any other value shows
                // grey.
                if (word.fav.equalsIgnoreCase("1")) {
                    imgMainFav.setImageDrawable(getResources().getDrawable(R.drawable.fav_red));
                } else {
                    imgMainFav.setImageDrawable(getResources().getDrawable(R.drawable.fav_grey));
                }
                v.findViewById(R.id.btnFav).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles the flag. In this list "0" removes the row, so tapping a red
                        // heart drops the word from the screen.
                        if (word.fav.equalsIgnoreCase("1")) {
                            updateFav("0", position, word.id);
                        } else {
                            updateFav("1", position, word.id);
                        }
                    }
                });

                v.findViewById(R.id.btnSpeak).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        speakWord(word.word);
                    }
                });
                txtMeaning = (TextView) v.findViewById(R.id.txtMeaning);
                txtMeaning.setText(word.meaning);
                // romanisation_eng must be non-null. An empty string hides the view; a non-empty
                // one sets the text and shows the view again, since a recycled row may have hidden
                // it.
                if (word.romanisation_eng.isEmpty()) {
                    v.findViewById(R.id.txtRoamMeaning).setVisibility(View.GONE);
                } else {
                    txtRoMeaning = (TextView) v.findViewById(R.id.txtRoamMeaning);
                    txtRoMeaning.setText(word.romanisation_eng);
                    v.findViewById(R.id.txtRoamMeaning).setVisibility(View.VISIBLE);
                }
                ViewGroup lstMeaning = (ViewGroup) v.findViewById(R.id.viewMeaning);
                // Recycled rows still hold the meaning views of their previous word, so they are
                // cleared before the new ones are added.
                lstMeaning.removeAllViews();
                String dstr = word.synonyms_meaning;
                LayoutInflater ltInflater = getActivity().getLayoutInflater();
                try {
                    // synonyms_meaning is a JSON array of objects, each with a "type" string and a
                    // "values" string array. For example,
                    // [{"type":"noun","values":["cat","kitten"]}] adds one child showing "noun:"
                    // and "cat, kitten".
                    JSONArray synMeanArray = new JSONArray(dstr);
                    for (int m = 0; m < synMeanArray.length(); m++) {
                        JSONObject obj = synMeanArray.getJSONObject(m);
                        View child = ltInflater.inflate(R.layout.list_word_meaning, null);
                        TextView txtMean, txtMeanType;
                        List<String> meanArray = new ArrayList<String>();
                        JSONArray objv = obj.getJSONArray("values");
                        for (int k = 0; k < objv.length(); k++) {
                            meanArray.add(objv.getString(k));
                        }
                        String meanings = TextUtils.join(", ", meanArray);
                        String type = obj.getString("type");
                        txtMean = (TextView) child.findViewById(R.id.txtMean);
                        txtMean.setText(meanings);
                        // An empty type hides the label instead of showing a lone ":". getString
                        // throws if the "type" key is absent.
                        if (type != null && !type.isEmpty()) {
                            txtMeanType = (TextView) child.findViewById(R.id.txtMeanType);
                            txtMeanType.setText(type + ":");
                            child.findViewById(R.id.txtMeanType).setVisibility(View.VISIBLE);
                        } else {
                            txtMeanType = (TextView) child.findViewById(R.id.txtMeanType);
                            txtMeanType.setText("");
                            child.findViewById(R.id.txtMeanType).setVisibility(View.GONE);
                        }

                        lstMeaning.addView(child);
                    }
                } catch (JSONException e) {
                    // Bad JSON or a missing key ends the loop. Children already added stay on
                    // screen, and the word is logged.
                    e.printStackTrace();
                    Log.e("AAA", word.word);
                }

                v.setClickable(true);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Null items count as zero rows, which covers the null result allowed in onCreateView.
            return (null != items ? items.size() : 0);
        }


        public class CustomViewHolder extends RecyclerView.ViewHolder {

            public View v;


            public CustomViewHolder(View view) {
                super(view);
                // Holds the mainView child, not the inflated root, and every row lookup in
                // onBindViewHolder searches under it.
                this.v = view.findViewById(R.id.mainView);
            }

        }
    }
}
