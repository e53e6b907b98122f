/*
 * Fills a list row for each personal best: the workout name, a score formatted by its type (kg,
 * reps or mm:ss), an approval status shown only while not approved, and the rank. Rows are reused
 * through a view holder kept in each view's tag. Per-row widgets are looked up and styled once,
 * when the row is inflated, and each bind changes only the texts and the click target. Tapping a
 * row's button opens the history screen and passes that row's PersonalBest as the "pb" extra.
 */
package com.galreria.wodsapp.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galreria.wodsapp.Helpers.ColourUtil;
import com.galreria.wodsapp.Models.PersonalBest;
import com.galreria.wodsapp.PBHistoryActivity;
import com.galreria.wodsapp.R;

import java.util.ArrayList;

public class PersonalBestAdapter extends ArrayAdapter<PersonalBest>{
    /**
     * Used only to build the view button's background in getView; the Context given to the
     * constructor is what inflates rows and starts the history screen.
     */
    Activity activity;

    /**
     * The list handed to ArrayAdapter backs the rows, and getItem(position) in getView reads from
     * it.
     */
    public PersonalBestAdapter(@NonNull Context context, ArrayList<PersonalBest> personalBestResults, Activity activity) {
        super(context, R.layout.personalbest_element, personalBestResults);
        this.activity = activity;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Get the data item for this position
        final PersonalBest personalBest = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        final ViewHolder viewHolder; // view lookup cache stored in tag
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.personalbest_element, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvPB_Name);
            viewHolder.btnView = (ImageButton) convertView.findViewById(R.id.btnPB_view);
            // A focusable button inside a list row keeps the row itself from receiving item
            // clicks, so focus is turned off here.
            viewHolder.btnView.setFocusable(false);
            viewHolder.btnView.setFocusableInTouchMode(false);
            // Background and text colours are the same for every row, so they are applied once at
            // inflation and carried along when the view is reused.
            viewHolder.btnView.setBackground(ColourUtil.getPrimaryButtonBackground(activity));
            viewHolder.tvResult = (TextView) convertView.findViewById(R.id.tvPB_Result);
            viewHolder.tvPendingResult = (TextView) convertView.findViewById(R.id.tvPB_PendingResult);
            viewHolder.tvPendingResult.setTextColor(ColourUtil.getSecondary_colour());
            viewHolder.tvRank = (TextView) convertView.findViewById(R.id.tvPB_Ranking);

            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tvName.setText(personalBest.getName());

        // A result of 0 is read as no score yet: the row asks for one and clears the status label.
        // Otherwise the type picks the unit, and the value is cast to int first, so 82.5 for
        // weight shows "82 kg" and 125 for time shows "02:05".
        if(personalBest.getResult()==0){
            viewHolder.tvResult.setText("Submit Score");
            viewHolder.tvPendingResult.setText("");
        }else if(personalBest.getType().equalsIgnoreCase("weight")){
            viewHolder.tvResult.setText((int) personalBest.getResult() + " kg");
            viewHolder.tvPendingResult.setText(personalBest.getApproval_status());
        }else if(personalBest.getType().equalsIgnoreCase("reps")){
            viewHolder.tvResult.setText((int) personalBest.getResult() + " reps");
            viewHolder.tvPendingResult.setText(personalBest.getApproval_status());
        }
        else if(personalBest.getType().equalsIgnoreCase("time")){
            viewHolder.tvResult.setText(secondsToString((int)personalBest.getResult()));
            viewHolder.tvPendingResult.setText(personalBest.getApproval_status());
        }

        // Runs for every row, zero results included, so getApproval_status() must not return null;
        // any status other than Approved (in any letter case) stays visible.
        if(personalBest.getApproval_status().equalsIgnoreCase("Approved")){
            viewHolder.tvPendingResult.setText("");
        }

        viewHolder.tvRank.setText("Rank " + String.valueOf(personalBest.getRanking()));

        // The listener is set on every bind because the row view is reused, and it captures this
        // position's PersonalBest; putExtra needs that object to be Serializable or Parcelable.
        viewHolder.btnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getContext(), PBHistoryActivity.class);
                i.putExtra("pb", personalBest);
                getContext().startActivity(i);
            }
        });
        // Return the completed view to render on screen
        return convertView;
    }

    /**
     * Minutes are not wrapped into hours, so 3725 seconds gives "62:05".
     */
    private String secondsToString(int pTime) {
        return String.format("%02d:%02d", pTime / 60, pTime % 60);
    }

    // View lookup cache
    private class ViewHolder {
        TextView tvName;
        TextView tvResult;
        TextView tvPendingResult;
        TextView tvRank;
        ImageButton btnView;
    }
}
