package com.galreria.wodsapp.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galreria.wodsapp.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Adapter for a list of personal-best values. Each row shows the value with a unit and a
 * percentage label.
 */
public class PBHistoryAdapter extends ArrayAdapter<Double> {

    String type;
    /**
     * Eleven labels, from 100% down to 0% in steps of 10.
     */
    String[]  percentiles = {"100%", "90%", "80%", "70%", "60%", "50%", "40%", "30%", "20%", "10%", "0%"};




    public PBHistoryAdapter(@NonNull Context context, ArrayList<Double> pbs, String type) {
        super(context, R.layout.pbhistory_element, pbs);
        // The unit follows the type: "kg" for weight, "reps" for reps and "sec" for time.
        if (type.equalsIgnoreCase("weight")) {
            this.type="kg";
        } else {
            this.type = type.equalsIgnoreCase("reps") ? "reps" : "sec";
        }
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // "#0" drops the decimals and rounds, so 82.6 shows as "83".
        NumberFormat formatter = new DecimalFormat("#0");

        // Get data item for this position
        final Double value = getItem(position);
        ViewHolder holder;
        // Populate the UI with Data
        if(convertView == null) {
            // There is no view at this position, let's create a new one.
            // Inflate the custom Layout
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.pbhistory_element, parent, false);

            holder = new ViewHolder();
            holder.tvPBValue = convertView.findViewById(R.id.tvPBValue);
            holder.tvPercentile = convertView.findViewById(R.id.tvPercentile);
            convertView.setTag(holder);

        } else {
            // PopulateData
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvPBValue.setText(formatter.format(value) + " " + type);
        Log.e("Position", "" + position);
        // Only positions 0 to 10 get a label (100% to 0%). Later rows leave the percentile text as
        // it was.
        if (position < percentiles.length) {
            holder.tvPercentile.setText(percentiles[position]);
        }



        // Return the completed view to render on screen
        return convertView;


    }

    private class ViewHolder {
        public TextView tvPBValue;
        public TextView tvPercentile;
    }
}
