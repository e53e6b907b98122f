/*
 * Shows a ranked leaderboard in a RecyclerView whose rows expand one at a time; the list is passed
 * in as a serialized value under the "leaderboard" argument. The inner adapter reads the
 * fragment's list for its item count and for each bind, and it keeps the one open row in
 * selectedItem. A row requests that user's personal bests over the network, with the stored token,
 * when it is clicked open or when the open position is bound again. The reply rebuilds the row's
 * workout table from views made in code: a header plus one line per result. A reply is applied
 * only if its row is still the open one and the fragment is still added.
 */
package com.galreria.wodsapp.Fragments;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galreria.wodsapp.Helpers.ColourUtil;
import com.galreria.wodsapp.Helpers.Storage;
import com.galreria.wodsapp.Helpers.VerticalTextView;
import com.galreria.wodsapp.Models.Leaderboard;
import com.galreria.wodsapp.Models.PersonalBest;
import com.galreria.wodsapp.Network.Network;
import com.galreria.wodsapp.R;
import com.ethanhua.skeleton.SkeletonScreen;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import net.cachapa.expandablelayout.ExpandableLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LeaderBoardFragment extends Fragment {
    /**
     * Assigned from the arguments in onCreateView; the adapter reads it at count and bind time, so
     * it has to be set before the RecyclerView lays out its rows.
     */
    private ArrayList<Leaderboard> leaderboardArrayList;
    private static ListView lvWorkouts;
    private String gender;
    private ArrayList<PersonalBest> pbs;

    public LeaderBoardFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d("DEBUG", "Initializing Fragment");
        View rootView = inflater.inflate(R.layout.fragment_leaderboard, container, false);

        final RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new SimpleAdapter(recyclerView));
        leaderboardArrayList = new ArrayList<>();
        // getArguments() must be non-null; if the "leaderboard" entry is missing, this field
        // becomes null and getItemCount would throw.
        leaderboardArrayList = (ArrayList<Leaderboard>) getArguments().getSerializable("leaderboard");
        gender = getArguments().getString("gender");

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Formats seconds as mm:ss, so 125 gives "02:05"; minutes are not wrapped into hours, so 3725
     * gives "62:05".
     */
    private String secondsToString(int pTime) {
        return String.format("%02d:%02d", pTime / 60, pTime % 60);
    }

    private class SimpleAdapter extends RecyclerView.Adapter<SimpleAdapter.ViewHolder> {
        /**
         * No item has index -1, so this value marks that no row is open.
         */
        private static final int UNSELECTED = -1;

        private int selectedItem = UNSELECTED;
        /**
         * Kept so a click can find the holder of the previously open row, and so an expanding row
         * can scroll itself into view.
         */
        private RecyclerView recyclerView;
        private ArrayList<Leaderboard.LeaderboardWorkout> workouts;

        public SimpleAdapter(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            holder.bind();
        }

        @Override
        public int getItemCount() {
            Log.d("LEADERBOARDSIZE", "" + leaderboardArrayList.size());
            return leaderboardArrayList.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.leaderboard_item, parent, false);
            return new ViewHolder(itemView);
        }

        public class ViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, ExpandableLayout.OnExpansionUpdateListener {

            private ExpandableLayout expandableLayout;
            private TextView tvLB_Rank, tvLB_Name, tvPoints;
            private VerticalTextView tvLB_Leader;
            private LinearLayout llExpand;
            private LinearLayout llGroupLayout;
            private CircleImageView civPPIC;
            private LinearLayout curLLWorkouts;
            private RelativeLayout relativeLayout;
            SkeletonScreen skeletonScreen;

            public ViewHolder(View itemView) {
                super(itemView);
                expandableLayout = (ExpandableLayout) itemView.findViewById(R.id.expandable_layout);
                // The overshoot interpolator makes the expand and collapse animation pass its end
                // slightly before settling.
                expandableLayout.setInterpolator(new OvershootInterpolator());
                expandableLayout.setOnExpansionUpdateListener(this);
                expandableLayout.setBackgroundColor(ColourUtil.getPrimary_colour());
                tvLB_Rank = (TextView) itemView.findViewById(R.id.tvLB_Rank);
                tvLB_Name = (TextView) itemView.findViewById(R.id.tvLB_Name);
                llExpand = (LinearLayout) itemView.findViewById(R.id.llExpand);
                llGroupLayout = (LinearLayout) itemView.findViewById(R.id.llGroupLayout);
                civPPIC = (CircleImageView) itemView.findViewById(R.id.civLB_PPIC);
                curLLWorkouts = (LinearLayout) itemView.findViewById(R.id.llLB_Workouts);
                curLLWorkouts.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.dp5));
                relativeLayout = (RelativeLayout) itemView.findViewById(R.id.rlLB_Leaderboard);

                tvPoints = (TextView) itemView.findViewById(R.id.tvLB_Points);

                tvLB_Leader = (VerticalTextView) itemView.findViewById(R.id.tvLB_Leader);

                // Only the llExpand area opens and closes the row.
                llExpand.setOnClickListener(this);
            }

            /**
             * Every shown field is set again here because a holder is reused for other users; the
             * leader tag, the expansion state and the selection all follow from this position and
             * selectedItem.
             */
            public void bind() {
                int position = getAdapterPosition();
                boolean isSelected = position == selectedItem;

                Leaderboard user = leaderboardArrayList.get(position);

                tvLB_Rank.setText(String.valueOf(user.getRanking()));
                // Only the rank-1 user gets the leader tag; other rows clear both its text and its
                // background, so a recycled leader row does not keep them.
                if (user.getRanking() == 1) {
                    tvLB_Leader.setText(R.string.leader);
                    tvLB_Leader.setBackgroundColor(ColourUtil.getSecondary_colour());
                } else {
                    tvLB_Leader.setText("");
                    tvLB_Leader.setBackgroundColor(Color.TRANSPARENT);
                }
                tvLB_Name.setText(user.getName() + " " + user.getSurname());
                tvPoints.setText(String.valueOf(user.getPoints()) + " Points");
                llGroupLayout.setSelected(isSelected);

                // Both cache policies are off, so each bind fetches the avatar again instead of
                // reusing a stored copy.
                Picasso
                        .with(getContext())
                        .load(user.getAvatar())
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .into(civPPIC);

                // Set without animation so a reused view takes the right open or closed state at
                // once.
                expandableLayout.setExpanded(isSelected, false);
                // A reused row view may hold another user's rows: an open row loads its own again.
                curLLWorkouts.removeAllViews();
                // Binding the open row again, for example after it scrolls back into view, fetches
                // its results anew because its lines were just cleared.
                if (isSelected) {
                    getPersonalBestResults(user.getId());
                }
            }


            @Override
            public void onClick(View view) {
                // Check for an expanded view, collapse if you find one
                ViewHolder holder = (ViewHolder) recyclerView.findViewHolderForAdapterPosition(selectedItem);
                if (holder != null) {
                    holder.llGroupLayout.setSelected(false);
                    holder.expandableLayout.collapse();
                }

                int position = getAdapterPosition();
                // Tapping the open row again: it was already collapsed above, so only the
                // selection is cleared.
                if (position == selectedItem) {
                    // Open the same one means close the view
                    selectedItem = UNSELECTED;
                } else {
                    Leaderboard user = leaderboardArrayList.get(position);
                    workouts = user.getPersonal_bests();
                    // Retrofit on Android delivers the reply later on the main thread, so
                    // selectedItem is set below before the reply's check against it runs.
                    getPersonalBestResults(user.getId());

                    // Select new view you want opened and open it
                    llGroupLayout.setSelected(true);
                    // Animated expand; its EXPANDING updates drive the scroll in
                    // onExpansionUpdate.
                    expandableLayout.expand();

                    // Store the current position
                    selectedItem = position;
                }
            }

            /**
             * Column widths (dp150, dp150, dp100) match those in makeWorkoutLayout, so the header
             * lines up with the lines beneath it.
             */
            private LinearLayout makeWorkoutLayoutHeader(){
                LinearLayout llWorkoutHeader = new LinearLayout(getContext());
                llWorkoutHeader.setOrientation(LinearLayout.HORIZONTAL);
                llWorkoutHeader.setPadding(0, getResources().getDimensionPixelSize(R.dimen.dp10), 0, getResources().getDimensionPixelSize(R.dimen.dp10));

                TextView tvWorkoutName = new TextView(getContext());
                tvWorkoutName.setTextColor(Color.WHITE);
                tvWorkoutName.setText("Workout");
                tvWorkoutName.setTypeface(tvWorkoutName.getTypeface(), Typeface.BOLD);
                setTextviewLayoutParams(tvWorkoutName, getResources().getDimensionPixelSize(R.dimen.dp150), getResources().getDimensionPixelSize(R.dimen.dp20), 0);

                TextView tvWorkoutResult = new TextView(getContext());
                tvWorkoutResult.setTextColor(Color.WHITE);
                tvWorkoutResult.setText("Personal Best");
                tvWorkoutResult.setTypeface(tvWorkoutResult.getTypeface(), Typeface.BOLD);
                setTextviewLayoutParams(tvWorkoutResult, getResources().getDimensionPixelSize(R.dimen.dp150), getResources().getDimensionPixelSize(R.dimen.dp10), 0);

                TextView tvWorkoutRank = new TextView(getContext());
                tvWorkoutRank.setTextColor(Color.WHITE);
                tvWorkoutRank.setText("Rank");
                tvWorkoutRank.setTypeface(tvWorkoutRank.getTypeface(), Typeface.BOLD);
                setTextviewLayoutParams(tvWorkoutRank, getResources().getDimensionPixelSize(R.dimen.dp100), 0, 0);

                llWorkoutHeader.addView(tvWorkoutName);
                llWorkoutHeader.addView(tvWorkoutResult);
                llWorkoutHeader.addView(tvWorkoutRank);

                return llWorkoutHeader;
            }

            private LinearLayout makeWorkoutLayout(PersonalBest workout) {
                LinearLayout llWorkout = new LinearLayout(getContext());
                llWorkout.setOrientation(LinearLayout.HORIZONTAL);
                llWorkout.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.dp5));

                TextView tvWorkoutName = new TextView(getContext());
                tvWorkoutName.setTextColor(Color.WHITE);
                tvWorkoutName.setText(workout.getName());
                setTextviewLayoutParams(tvWorkoutName, getResources().getDimensionPixelSize(R.dimen.dp150), getResources().getDimensionPixelSize(R.dimen.dp20), 0);

                TextView tvWorkoutResult = new TextView(getContext());
                tvWorkoutResult.setTextColor(Color.WHITE);
                // Weight keeps the result's full numeric form, while reps are cast to int, so 12.0
                // shows "12 reps". Time goes through secondsToString, and any other type shows the
                // bare number.
                if (workout.getType().equalsIgnoreCase("weight")) {
                    tvWorkoutResult.setText(workout.getResult() + " kg");
                } else if (workout.getType().equalsIgnoreCase("reps")) {
                    tvWorkoutResult.setText((int) workout.getResult() + " reps");
                } else if (workout.getType().equalsIgnoreCase("time")) {
                    tvWorkoutResult.setText(secondsToString((int) workout.getResult()));
                } else {
                    tvWorkoutResult.setText("" + workout.getResult());
                }

                setTextviewLayoutParams(tvWorkoutResult, getResources().getDimensionPixelSize(R.dimen.dp150), getResources().getDimensionPixelSize(R.dimen.dp40), 0);

                TextView tvWorkoutRank = new TextView(getContext());
                tvWorkoutRank.setTextColor(Color.WHITE);
                tvWorkoutRank.setText(String.valueOf("" + workout.getRanking()));
                setTextviewLayoutParams(tvWorkoutRank, getResources().getDimensionPixelSize(R.dimen.dp100), getResources().getDimensionPixelSize(R.dimen.dp15), 0);

                llWorkout.addView(tvWorkoutName);
                llWorkout.addView(tvWorkoutResult);
                llWorkout.addView(tvWorkoutRank);

                return llWorkout;
            }

            /**
             * Gives the text view a fixed width, a wrap-content height, 16sp text and horizontal
             * padding only; the fixed widths are what keep the columns aligned from line to line.
             */
            private void setTextviewLayoutParams(TextView textView, int width, int paddingLeft, int paddingRight) {
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                        width,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                textView.setLayoutParams(layoutParams);
                textView.setTextSize(16);
                textView.setPadding(paddingLeft, 0, paddingRight, 0);
            }

            @Override
            public void onExpansionUpdate(float expansionFraction, int state) {
                Log.d("ExpandableLayout", "State: " + state);

                // Only the EXPANDING state scrolls, so the opening row is brought into view while
                // it grows; any exception from the scroll is ignored.
                if (state == ExpandableLayout.State.EXPANDING) {
                    try {
                        recyclerView.smoothScrollToPosition(getAdapterPosition());
                    } catch (Exception ignored) {}
                }
            }

            /**
             * Sends the user id and Storage.token; the Call is enqueued, so this method returns at
             * once and the rows change only when the reply arrives.
             */
            private void getPersonalBestResults(String userID) {
                Network network = Network.getInstance(getContext());
                PersonalBest.NetworkClient personalBestNetworkClient = network.create(PersonalBest.NetworkClient.class);

                Call<PersonalBest.ApiHolder> personalBestCall = personalBestNetworkClient.getPersonalBestResults(userID, Storage.token);
                personalBestCall.enqueue(new Callback<PersonalBest.ApiHolder>() {
                    @Override
                    public void onResponse(Call<PersonalBest.ApiHolder> call, Response<PersonalBest.ApiHolder> response) {
                        // Only a 200 response for a row that is still the open one, on a screen
                        // still shown, updates the rows. Anything else leaves the previous content.
                        if (response.code() == 200 && getAdapterPosition() == selectedItem && isAdded()) {
                            pbs = response.body().getPersonalBestResults();
                            // Clearing first stops a second reply for the same row, for example
                            // after closing and reopening it, from adding its lines twice.
                            curLLWorkouts.removeAllViews();
                            curLLWorkouts.addView(makeWorkoutLayoutHeader());
                            for (PersonalBest pb : pbs) {
                                curLLWorkouts.addView(makeWorkoutLayout(pb));
                            }
                        }
                    }

                    // A failure leaves the workout list as it was and says so.
                    @Override
                    public void onFailure(Call<PersonalBest.ApiHolder> call, Throwable t) {
                        // getContext() is null once the fragment is detached, so the toast is
                        // shown only while the fragment is added.
                        if (isAdded()) {
                            Toast.makeText(getContext(), "Network Error: couldn't fetch personal best", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }
}
