/*
 * Shows one personal best, passed as the Serializable extra "pb", as a line chart and a list. Both
 * views are derived from pb.getResult() alone: the chart plots 10% to 50% of it at x positions 1
 * to 5, and the list holds 100% down to 10% in steps of 10%. The back button calls onBackPressed.
 */
package com.galreria.wodsapp;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galreria.wodsapp.Adapters.PBHistoryAdapter;
import com.galreria.wodsapp.Helpers.ColourUtil;
import com.galreria.wodsapp.Models.PersonalBest;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

public class PBHistoryActivity extends AppCompatActivity {

    /**
     * Set from the "pb" intent extra in onCreate; every derived value below comes from its result
     * and type.
     */
    PersonalBest pb;

    ListView lvPBHistory;
    ArrayAdapter pbhistoryAdapter;
    LineChart chart;

    ArrayList<Double> pbs;

    TextView tvWorkout;

    RelativeLayout rlChart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pbhistory);
        getSupportActionBar().hide();

        ColourUtil.setAppbarColour(this);
        ImageButton ibBack = findViewById(R.id.ibBack);
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The extra key "pb" must match the one used by the activity that starts this screen.
        pb = (PersonalBest) getIntent().getSerializableExtra("pb");
        pbs = new ArrayList<Double>();
        pbhistoryAdapter = new PBHistoryAdapter(this, pbs, pb.getType());

        chart = findViewById(R.id.chart);

        tvWorkout = findViewById(R.id.tvPBH_Workout);
        tvWorkout.setText(pb.getName());

        lvPBHistory = findViewById(R.id.lvPBHIstory);
        lvPBHistory.setAdapter(pbhistoryAdapter);

        rlChart = findViewById(R.id.rlChart);
        rlChart.setBackgroundColor(ColourUtil.getPrimary_colour());

        // Both methods only read pb and the views set up above, so they must run after those
        // assignments.
        initChart();
        initPBList();
    }

    private void initChart() {

        List<Entry> entries = new ArrayList<Entry>();
        Log.e("Personal best", "" + pb.getResult());
        // i runs from 1 to 5, giving multipliers 0.1 to 0.5; with a result of 100 the points are
        // (1, 10), (2, 20) and so on up to (5, 50).
        for (int i = 1; i <= 5; i++) {
            double divider = i * 0.1;
            double percentilePB = pb.getResult() * divider;

            entries.add(new Entry((float) i, (float) (percentilePB)));


        }

        LineDataSet dataSet = new LineDataSet(entries, "Personal Best"); // add entries to dataset
        dataSet.setColor(Color.WHITE);
        dataSet.setValueTextColor(Color.WHITE); // styling, ...
        dataSet.setDrawCircleHole(false);
        dataSet.setCircleColor(Color.WHITE);
        dataSet.setValueTextSize(12);


        LineData lineData = new LineData(dataSet);
        chart.setData(lineData);
        chart.setBackgroundColor(ColourUtil.getPrimary_colour());
        chart.setDescription(null);
        chart.getAxisLeft().setDrawLabels(false);
        chart.getAxisRight().setDrawLabels(false);
        chart.getXAxis().setDrawLabels(false);
        chart.getLegend().setEnabled(false);
        // invalidate makes the chart redraw with the new data.
        chart.invalidate();
    }

    private void initPBList() {
        // Clearing first means a repeat call replaces the rows instead of appending them.
        pbhistoryAdapter.clear();

        // i runs from 10 down to 1, so the rows go from 100% to 10%; because 3 * 0.1 is
        // 0.30000000000000004 in double arithmetic, a result of 100 logs 30.000000000000004 for
        // that row.
        for (int i = 10; i >= 1; i--) {
            double divider = i * 0.1;
            double percentilePB = pb.getResult() * divider;
            pbhistoryAdapter.add(percentilePB);

            Log.e("PB Percentage", ""+percentilePB);
        }

        pbhistoryAdapter.notifyDataSetChanged();
    }
}
