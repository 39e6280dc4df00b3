/*
 * Searches dict for words or meanings that start with the typed text, both on each text change and
 * on the search button. Each search runs in its own background LongOperation, which replaces
 * itemList with up to 30 rows. It then swaps in a new ItemAdapter and sets the empty-state view on
 * the UI thread. Rows show the word, meaning, optional romanisation and meaning groups parsed from
 * JSON. Their buttons toggle the favourite flag through updateFav and speak the word through the
 * host DashboardActivity. Every tap on a row or its buttons also asks the host to show an ad.
 */
package com.dalravik.japanesedictionary;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalravik.japanesedictionary.utility.DBHelper;
import com.dalravik.japanesedictionary.utility.DBTableWord;
import com.dalravik.japanesedictionary.utility.MeanType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSearch extends Fragment {

    public View rootView;
    private static final String TAG = "FragmentSearch";
    private ItemAdapter adapter;
    View listContainer;
    public Context mContext;
    public ArrayList<DBTableWord> itemList;
    public RecyclerView mRecyclerView;
    public DBHelper db;
    public EditText txtSearch;
    /**
     * Shown only when a non-empty query finds no rows.
     */
    public View txtNotAvailable;
    public MeanType mt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity().getApplicationContext();
        rootView = inflater.inflate(R.layout.fragment_search, container, false);
        mt = new MeanType();
        txtNotAvailable = rootView.findViewById(R.id.txtNotAvailable);
        // Hidden at the start, since no search has run yet.
        txtNotAvailable.setVisibility(View.GONE);
        db = new DBHelper(getActivity());
        View searchbtn = rootView.findViewById(R.id.btnSearch);
        txtSearch = (EditText) rootView.findViewById(R.id.txtSearch);
        searchbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = txtSearch.getText().toString();
                searchText(str);
            }
        });
        // Each change starts its own search. Typing "neko" one key at a time launches four tasks,
        // for "n", "ne", "nek" and "neko".
        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = txtSearch.getText().toString();
                searchText(str);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // No adapter is attached until the first search finishes, so the list stays blank until
        // then.
        itemList = new ArrayList<>();
        RelativeLayout.LayoutParams listLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // This margin stays zero; no code here adds room for a banner.
        listLayoutParams.setMargins(0, 0, 0, 0);
        listContainer = rootView.findViewById(R.id.layoutCon);
        listContainer.setLayoutParams(listLayoutParams);
        return rootView;
    }

    /**
     * A new task is made per call, because an AsyncTask instance can be executed only once;
     * executing it again throws IllegalStateException.
     */
    public void searchText(String str) {
        new LongOperation().execute(str);
    }

    /**
     * Scales by densityDpi / 160 without rounding. For example, 50 dp at 480 dpi gives 50 * 3.0 =
     * 150.0.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }

    /**
     * Unlike the favorites list, the row stays here and only its flag changes. pos must index
     * itemList.
     */
    public void updateFav(String fav, int pos, int id) {
        itemList.get(pos).fav = fav;
        ContentValues cv = new ContentValues();
        cv.put("fav", fav);
        // The id is put into the where clause as text, so id 42 gives "id=42".
        db.update("dict", cv, "id=" + id);
        // The adapter shares itemList, so the changed flag shows once the rows rebind.
        adapter.notifyDataSetChanged();
    }

    /**
     * Only the first character is upper-cased, so "kanji" gives "Kanji". null, "" and strings that
     * already start upper-case are returned unchanged.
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
        // Requires the host to be a DashboardActivity; any other host makes the cast throw.
        DashboardActivity da = (DashboardActivity) getActivity();
        da.speakNow(word);
    }

    public void showAds() {
        // Whether an ad actually appears is left to DashboardActivity.showAd.
        DashboardActivity da = (DashboardActivity) getActivity();
        da.showAd();
    }

    /**
     * Runs the query off the UI thread. onPostExecute runs on the UI thread and installs the
     * results.
     */
    private class LongOperation extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            // An empty query gives an empty list without hitting the database. It is a new list,
            // so the adapter on screen keeps its rows until onPostExecute replaces it.
            if (params[0].isEmpty()) {
                itemList = new ArrayList<>();
            } else {
                // Prefix match on word or meaning; single quotes are escaped for the SQL literal
                StringBuilder sb = new StringBuilder();
                // For the input it's, the built query is SELECT * FROM dict WHERE word  LIKE
                // 'it''s%' OR meaning  LIKE 'it''s%' ORDER BY word COLLATE NOCASE LIMIT 30.
                sb.append("SELECT * FROM dict WHERE word  LIKE '").append(params[0].replace("'", "''")).append("%' ");
                sb.append("OR meaning  LIKE '").append(params[0].replace("'", "''")).append("%' ");
                // At most 30 rows come back, sorted by word with case ignored.
                sb.append("ORDER BY word COLLATE NOCASE LIMIT 30");
                itemList = db.selectActivity(sb.toString());
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("Result Found", "" + itemList.size());
            // The check reads the box as it is when the task finishes. A cleared box therefore
            // hides the message even if this task found no rows.
            if (itemList.size() == 0 && !txtSearch.getText().toString().isEmpty()) {
                txtNotAvailable.setVisibility(View.VISIBLE);
            } else {
                txtNotAvailable.setVisibility(View.GONE);
            }
            // itemList is a new list object after every search, so a fresh adapter is built rather
            // than notifying the old one.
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
     * Same binding as in the favorites list, except that every tap on the row or its buttons also
     * calls showAds.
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
            // applied as layout params.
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
                // Only "1", with case ignored, shows the red heart; anything else shows grey.
                if (word.fav.equalsIgnoreCase("1")) {
                    imgMainFav.setImageDrawable(getResources().getDrawable(R.drawable.fav_red));
                } else {
                    imgMainFav.setImageDrawable(getResources().getDrawable(R.drawable.fav_grey));
                }
                // Toggles between "1" and "0". The database row is matched by word.id, not by
                // position.
                v.findViewById(R.id.btnFav).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (word.fav.equalsIgnoreCase("1")) {
                            updateFav("0", position, word.id);
                        } else {
                            updateFav("1", position, word.id);
                        }
                        // Runs after updateFav has changed the list and passed the new flag to
                        // update.
                        showAds();
                    }
                });

                v.findViewById(R.id.btnSpeak).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        speakWord(word.word);
                        showAds();
                    }
                });
                txtMeaning = (TextView) v.findViewById(R.id.txtMeaning);
                txtMeaning.setText(word.meaning);
                // romanisation_eng must not be null. VISIBLE is set again on the non-empty path
                // because a recycled row may have hidden the view.
                if (word.romanisation_eng.isEmpty()) {
                    v.findViewById(R.id.txtRoamMeaning).setVisibility(View.GONE);
                } else {
                    txtRoMeaning = (TextView) v.findViewById(R.id.txtRoamMeaning);
                    txtRoMeaning.setText(word.romanisation_eng);
                    v.findViewById(R.id.txtRoamMeaning).setVisibility(View.VISIBLE);
                }
                ViewGroup lstMeaning = (ViewGroup) v.findViewById(R.id.viewMeaning);
                // Clears the meaning children left from the word this recycled row showed before;
                // without this they would pile up.
                lstMeaning.removeAllViews();
                String dstr = word.synonyms_meaning;
                LayoutInflater ltInflater = getActivity().getLayoutInflater();
                try {
                    // Expects an array such as [{"type":"verb","values":["eat","consume"]}], which
                    // adds one child reading "verb:" with "eat, consume".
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
                        // A missing "type" key makes getString throw; an empty one hides the
                        // label.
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
                    // A parse error stops the loop, and meanings added before it remain on screen.
                    e.printStackTrace();
                    Log.e("AAA", word.word);
                }
                v.setClickable(true);
                // Tapping the row body does nothing but call showAds.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAds();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return (null != items ? items.size() : 0);
        }


        public class CustomViewHolder extends RecyclerView.ViewHolder {

            public View v;


            public CustomViewHolder(View view) {
                super(view);
                // Keeps the mainView child rather than the root, and onBindViewHolder looks up
                // every row view under it.
                this.v = view.findViewById(R.id.mainView);
            }

        }
    }
}
