/*
 * Shows a swipeable list of personal bests, with each row giving the name, result, approval status
 * and rank. generateView inflates a new row layout, and fillValues then binds the PersonalBest at
 * that position, formatting the result according to its type. The view button opens
 * PBHistoryActivity with that PersonalBest as an extra. Count, item and id all come straight from
 * the list given to the constructor.
 */
package com.galreria.wodsapp.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galreria.wodsapp.Models.PersonalBest;
import com.galreria.wodsapp.PBHistoryActivity;
import com.galreria.wodsapp.R;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;

import java.util.ArrayList;

public class PBSwipeViewAdapter extends BaseSwipeAdapter {
    private Context mContext;
    Activity activity;
    /**
     * These public view fields are reassigned on every fillValues call, so they only ever refer to
     * the most recently bound row.
     */
    public TextView tvName;
    public TextView tvResult;
    public TextView tvPendingResult;
    public TextView tvRank;
    public ImageButton btnView;
    ArrayList<PersonalBest> personalBestResults;

    public PBSwipeViewAdapter(Activity activity, Context mContext, ArrayList<PersonalBest> personalBestResults) {
        this.activity = activity;
        this.mContext = mContext;
        this.personalBestResults = personalBestResults;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same SwipeLayout id, which is how the swipe base class finds the
        // swipe container inside each generated view.
        return R.id.PBSwipeLayout;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.pb_swipe_layout, null);
        SwipeLayout swipeLayout = (SwipeLayout)v.findViewById(getSwipeLayoutResourceId(position));
        swipeLayout.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
            }
        });
        return v;
    }

    @Override
    public void fillValues(int position, View convertView) {
        final PersonalBest personalBest = getItem(position);

        tvName = convertView.findViewById(R.id.tvPB_Name);
        tvResult = convertView.findViewById(R.id.tvPB_Result);
        tvPendingResult = convertView.findViewById(R.id.tvPB_PendingResult);
        tvRank = convertView.findViewById(R.id.tvPB_Ranking);
        btnView = convertView.findViewById(R.id.btnPB_view);

        tvName.setText(personalBest.getName());
        // A result of 0 is treated as no score yet, so the row asks for a submission and shows no
        // approval status.
        if (personalBest.getResult() == 0) {
            tvResult.setText("Submit Score");
            tvPendingResult.setText("");
        } else if (personalBest.getType().equalsIgnoreCase("weight")){
            // The cast to int truncates, so 102.5 is shown as "102 kg"; a type other than weight,
            // reps or time leaves the result text unchanged.
            tvResult.setText((int)personalBest.getResult() + " kg");
            tvPendingResult.setText(personalBest.getApproval_status());
        } else if (personalBest.getType().equalsIgnoreCase("reps")) {
            tvResult.setText((int)personalBest.getResult() + " reps");
            tvPendingResult.setText(personalBest.getApproval_status());
        } else if (personalBest.getType().equalsIgnoreCase("time")) {
            tvResult.setText(secondsToString((int)personalBest.getResult()));
            tvPendingResult.setText(personalBest.getApproval_status());
        }


        // An approved score shows no status, so only scores that are not yet approved keep their
        // status text.
        if (personalBest.getApproval_status().equalsIgnoreCase("Approved")) {
            tvPendingResult.setText("");
        }

        tvRank.setText("Rank " + String.valueOf(personalBest.getRanking()));

        btnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PBHistoryActivity.class);
                // The whole PersonalBest goes to PBHistoryActivity under the key "pb", so the
                // receiving screen has to read it back under the same key.
                intent.putExtra("pb", personalBest);

                mContext.startActivity(intent);

            }
        });
    }

    @Override
    public int getCount() {
        return personalBestResults.size();
    }

    @Override
    public PersonalBest getItem(int position) {
        return personalBestResults.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Splits seconds into zero-padded minutes and seconds; for example, 125 becomes "02:05".
     * Minutes are not capped, so 3725 becomes "62:05".
     */
    private String secondsToString(int pTime) {
        return String.format("%02d:%02d", pTime / 60, pTime % 60);
    }
}
