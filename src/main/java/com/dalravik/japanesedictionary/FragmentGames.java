/*
 * Shows the stored total points and the counts of correct and incorrect answers, and opens one of
 * three game screens: GameObjectiveActivity with type "hi" or "eng", or GameFillActivity. Every
 * game is started for a result under request code 111. The totals are read again from TLStorage on
 * creation, on each resume and when a 111 result arrives.
 */
package com.dalravik.japanesedictionary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalravik.japanesedictionary.utility.TLHelper;
import com.dalravik.japanesedictionary.utility.TLStorage;

public class FragmentGames extends Fragment {

    public View rootView;
    private static final String TAG = "FragmentGames";
    public Context mContext;
    /**
     * Created in onCreateView. initPoints reads the "points", "correct" and "incorrect" keys from
     * it.
     */
    private TLStorage sto;
    private TLHelper hlp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity().getApplicationContext();
        rootView = inflater.inflate(R.layout.fragment_games, container, false);
        sto = new TLStorage(mContext);
        hlp = new TLHelper(mContext);
        // Called only after rootView and sto are set, since initPoints reads from both.
        initPoints();
        rootView.findViewById(R.id.gmHiToEn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), GameObjectiveActivity.class);
                i.putExtra("type", "hi");
                // Every game uses request code 111, so a return from any of them refreshes the
                // totals.
                startActivityForResult(i, 111);
            }
        });
        rootView.findViewById(R.id.gmEnToHi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), GameObjectiveActivity.class);
                i.putExtra("type", "eng");
                startActivityForResult(i, 111);
            }
        });
        rootView.findViewById(R.id.gmFillblank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GameFillActivity is started with no type extra.
                Intent i = new Intent(getActivity(), GameFillActivity.class);
                startActivityForResult(i, 111);
            }
        });
        return rootView;
    }

    /**
     * Shows the stored strings as they are, with no formatting. rootView must already be inflated.
     */
    public void initPoints() {
        String tpoint = sto.getValueString("points");
        ((TextView) rootView.findViewById(R.id.txtPoints)).setText("Total Points: " + tpoint);

        String tcor = sto.getValueString("correct");
        ((TextView) rootView.findViewById(R.id.txtCorrect)).setText("Correct Answer: " + tcor);

        String tincor = sto.getValueString("incorrect");
        ((TextView) rootView.findViewById(R.id.txtInCorrect)).setText("Incorrect Answer: " + tincor);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode and data are not checked, so the totals refresh whatever result code comes
        // back.
        if (requestCode == 111) {
            initPoints();
        }
    }

    /**
     * Totals are also re-read on every resume, not only after a game result.
     */
    @Override
    public void onResume() {
        super.onResume();
        initPoints();
    }
}
