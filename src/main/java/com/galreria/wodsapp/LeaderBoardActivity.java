/*
 * Shows a leaderboard split by gender: tab 0 loads the "male" board and any other tab loads the
 * "female" one. Each load covers the fragment container with a shimmering skeleton and fetches the
 * board with the stored token. On status 200 it replaces the container with a LeaderBoardFragment
 * built from the result. Only one request is tracked at a time. A new tab selection or destroying
 * the activity cancels it, and the cancelled call's failure callback then returns early.
 */
package com.galreria.wodsapp;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import com.galreria.wodsapp.Fragments.LeaderBoardFragment;
import com.galreria.wodsapp.Helpers.ColourUtil;
import com.galreria.wodsapp.Helpers.Storage;
import com.galreria.wodsapp.Models.Leaderboard;
import com.galreria.wodsapp.Network.Network;
import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LeaderBoardActivity extends AppCompatActivity {

    private TabLayout tabLayout;
    Network network;
    SkeletonScreen skeletonScreen;
    boolean loading = false;
    private FrameLayout fragmentContainer;
    /**
     * Reused for every load: each successful response clears and refills it before it is passed to
     * the new fragment.
     */
    private ArrayList<Leaderboard> leaderboardArrayList;
    private ArrayList<Leaderboard.LeaderboardWorkout> workouts;
    /**
     * Latest leaderboard request, kept so that a tab switch or onDestroy can cancel it before its
     * reply arrives.
     */
    Call<Leaderboard.ApiHolder> leaderboardCall;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leader_board);
        ColourUtil.setAppbarColour(this);
        getSupportActionBar().hide();
        ImageButton ibBack = (ImageButton) findViewById(R.id.ibBack);
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LeaderBoardActivity.this.onBackPressed();
            }
        });

        leaderboardArrayList = new ArrayList<Leaderboard>();
        workouts = new ArrayList<>();

        network = Network.getInstance(this);
        fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setBackgroundColor(ColourUtil.getPrimary_colour());
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each selection first cancels the previous request and hides its skeleton, so
                // only one placeholder and one pending call exist. It then starts a fresh load;
                // position 1, for example, loads "female".
                int position = tab.getPosition();
                if (leaderboardCall != null) {
                    leaderboardCall.cancel();
                }

                if (skeletonScreen != null) {
                    skeletonScreen.hide();
                }
                if (position == 0) {
                    skeletonScreen = Skeleton.bind(fragmentContainer)
                            .shimmer(true)
                            .angle(20)
                            .duration(1200)
                            .load(R.layout.leaderboard_skeleton_load)
                            .show();
                    getLeaderboard("male");
                } else {

                    skeletonScreen = Skeleton.bind(fragmentContainer)
                            .shimmer(true)
                            .angle(20)
                            .duration(1200)
                            .load(R.layout.leaderboard_skeleton_load)
                            .show();
                    getLeaderboard("female");

                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Placeholder for the first load. When the stored gender is not female, that load starts
        // directly here rather than through the tab listener.
        skeletonScreen = Skeleton.bind(fragmentContainer)
                .shimmer(true)
                .angle(20)
                .duration(1200)
                .load(R.layout.leaderboard_skeleton_load)
                .show();

        // Storage.gender may be null. getLeaderboard then falls back to "male". A stored "female"
        // selects the female tab, whose listener loads that leaderboard.
        if ("female".equalsIgnoreCase(Storage.gender)) {
            tabLayout.getTabAt(1).select();
        } else {
            getLeaderboard(Storage.gender);
        }
    }

    @Override
    protected void onDestroy() {
        // A pending request is dropped so its reply can't reach the closed screen.
        if (leaderboardCall != null) {
            leaderboardCall.cancel();
        }
        super.onDestroy();
    }

    /**
     * Hands the current list and the gender to a new LeaderBoardFragment that replaces whatever
     * the container holds. commitAllowingStateLoss lets the replace go through even after the
     * activity has saved its state, but the change is then not kept in that saved state.
     */
    private void makeFragment(String gender) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("leaderboard", leaderboardArrayList);

        Log.e("LEADERBOARD", leaderboardArrayList.toString());

        bundle.putString("gender", gender);


        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        LeaderBoardFragment fragment = new LeaderBoardFragment();
        fragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }


    /**
     * A null gender falls back to "male". Any other string, including a stored gender in any
     * letter case, is sent as given.
     */
    private void getLeaderboard(String gender) {
        if (gender == null) {
            gender = "male";
        }
        tabLayout.setEnabled(false);
        Network network = Network.getInstance(this);
        Leaderboard.NetworkClient leaderboardNetClient = network.create(Leaderboard.NetworkClient.class);
        leaderboardCall = leaderboardNetClient.getLeaderboard(gender, "", Storage.token);
        // gender is reassigned above, so the anonymous callback needs this effectively final copy
        // to capture.
        String finalGender = gender;
        leaderboardCall.enqueue(new Callback<Leaderboard.ApiHolder>() {
            @Override
            public void onResponse(Call<Leaderboard.ApiHolder> call, Response<Leaderboard.ApiHolder> response) {
                // Only status 200 fills the list. Any other status shows a toast and hides the
                // skeleton without touching the fragment already shown.
                if (response.code() == 200) {
                    leaderboardArrayList.clear();
                    leaderboardArrayList.addAll(response.body().getLeaderboardArrayList());

                    for (Leaderboard l : leaderboardArrayList) {

                        l.getPersonal_bests();
                    }

                    skeletonScreen.hide();


                    // A response that lands after the activity has saved its state still shows
                    // its fragment; any other failure to make it is logged instead of crashing.
                    try {
                        makeFragment(finalGender);
                    } catch (Exception e) {
                        Log.e("ERROR", "Couldn't make Leaderboard Fragment");
                    }


                } else {
                    Toast.makeText(LeaderBoardActivity.this, "Error: Can't load Leaderboard", Toast.LENGTH_SHORT).show();
                    skeletonScreen.hide();

                }


            }

            @Override
            public void onFailure(Call<Leaderboard.ApiHolder> call, Throwable t) {
                // A cancelled call was replaced by a newer one (its skeleton is already hidden),
                // so it leaves the skeleton now showing alone. Any other failure hides it.
                if (call.isCanceled()) {
                    return;
                }
                Log.e("NETWORK ERROR", "" + t.getMessage());
                skeletonScreen.hide();

            }
        });


    }

}
