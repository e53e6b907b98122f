/*
 * Shows one article: the title, HTML body and small image come from the Post in the intent, while
 * the ExClass extra supplies the booking day and date and, only when its date equals today's
 * day-and-month string, the class rows shown through ArticleClassesAdapter. onCreate wires the
 * views and covers the gallery area with a shimmer skeleton. It then sets the coach flag, builds
 * the class list and requests the post again by id; the skeleton is hidden when that request ends
 * either way. onActivityResult rewrites the booking count of one class row when a child activity
 * returns data.
 */
package com.galreria.wodsapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galreria.wodsapp.Adapters.ArticleClassesAdapter;
import com.galreria.wodsapp.Adapters.SlideShowAdapter;
import com.galreria.wodsapp.Helpers.ColourUtil;
import com.galreria.wodsapp.Helpers.Storage;
import com.galreria.wodsapp.Models.ExClass;
import com.galreria.wodsapp.Models.Post;
import com.galreria.wodsapp.Models.ScheduleItem;
import com.galreria.wodsapp.Network.Network;
import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import me.relex.circleindicator.CircleIndicator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ArticleActivity extends AppCompatActivity {
    TextView tvArticleTitle, tvArticleBody;
    ImageView ivArticleImage;
    ListView lvClasses;
    LinearLayout llDate;
    RelativeLayout rlGallery;
    LinearLayout llDivider;
    ExClass exClass;
    /**
     * Rows shown in lvClasses; initClasses may replace this list with the ExClass's own list, and
     * getScheduleItems appends matching items to whichever list is current.
     */
    ArrayList<ScheduleItem> classes;
    ArrayList<ScheduleItem> scheduleItems;
    ArrayAdapter<ScheduleItem> scheduleItemArrayAdapter;
    SkeletonScreen skeletonScreen;
    /**
     * False only when the user's role name is "member", ignoring case; it must be set before any
     * ArticleClassesAdapter is built, since the adapter receives it at construction.
     */
    boolean isCoach;


    /**
     * Static, so the pager and page index are shared by every instance of this activity.
     */
    private static ViewPager mPager;
    private static int currentPage = 0;
    private static final Integer[] gallery = {R.drawable.slide1, R.drawable.slide2, R.drawable.slide3, R.drawable.slide4, R.drawable.slide5};
    private ArrayList<Integer> galleryArray = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
        getSupportActionBar().hide();
        ColourUtil.setAppbarColour(this);

        exClass = (ExClass) getIntent().getSerializableExtra("ExClass");
        final Post post = (Post) getIntent().getSerializableExtra("post");
        classes = new ArrayList<>();

        ImageButton ibBack = (ImageButton) findViewById(R.id.ibBack);
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tvArticleTitle = (TextView) findViewById(R.id.tvArticleTitle);
        tvArticleTitle.setText(post.getTitle());
        llDivider = (LinearLayout) findViewById(R.id.llArticle_divider);

        rlGallery = (RelativeLayout) findViewById(R.id.rlArticleGallery);

        tvArticleBody = (TextView) findViewById(R.id.tvArticleBody);
        tvArticleBody.setText(Html.fromHtml(post.getBody()));

        lvClasses = (ListView) findViewById(R.id.lvClasses);
        llDate = (LinearLayout) findViewById(R.id.ll_Article_Date);
        TextView tvBookingDay = (TextView) findViewById(R.id.tvBookingDay);
        TextView tvBookingDate = (TextView) findViewById(R.id.tvBookingDate);

        ivArticleImage = (ImageView) findViewById(R.id.ivArticle);

        // If the ExClass extra is missing or its getters throw, the exception is swallowed and the
        // two labels keep their layout text.
        try {
            tvBookingDay.setText(exClass.getDayOfWeek());
            tvBookingDate.setText(exClass.getDate());
        } catch(Exception e){
        }

        // The shimmer layout stays over the gallery until one of the getPost callbacks hides it.
        skeletonScreen = Skeleton.bind(rlGallery)
                .shimmer(true)
                .angle(20)
                .duration(1200)
                .load(R.layout.skeleton_article)
                .show();

        // fit and centerCrop scale the small media image to the view's bounds; the noimage
        // drawable shows until loading finishes.
        Picasso.with(this)
                .load(post.getMedia_url_small())
                .placeholder(R.drawable.noimage)
                .noFade()
                .centerCrop()
                .fit()
                .into(ivArticleImage);

        // Order matters: checkUserRoles must run before initClasses so the adapter gets the right
        // coach flag.
        checkUserRoles();
        initClasses();
        getPost(post.getId());


    }

    private void getPost(final String id){
        final Network network = Network.getInstance(this);
        final Post.NetworkClient postNetworkClient = network.create(Post.NetworkClient.class);
        final Call<Post> postCall = postNetworkClient.getPost(id, Storage.token);
        postCall.enqueue(new Callback<Post>() {
            @Override
            public void onResponse(Call<Post> call, Response<Post> response) {
                // Only HTTP 200 counts as success; it just hides the skeleton, leaving the title
                // and body from the intent in place.
                if (response.code()==200) {
                    Post post = response.body();
                    skeletonScreen.hide();
                } else {
                    // Any other code or a failure hides the gallery skeleton and says so.
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<Post> call, Throwable t) {
                skeletonScreen.hide();
                Toast.makeText(ArticleActivity.this, "Error: Can't load the article", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Requests every schedule item with the stored token, keeps those whose day-and-month string
     * equals the post's scheduled start date, then rebuilds the adapter and resizes the list. The
     * year and time are dropped by getDate, so items on the same day and month of another year
     * also match.
     */
    private void getScheduleItems(final Post post){
        final Network network = Network.getInstance(this);
        final ScheduleItem.NetworkClient scheduleItemNetworkClient = network.create(ScheduleItem.NetworkClient.class);
        final Call<ScheduleItem.ApiHolder> scheduleItemCall = scheduleItemNetworkClient.getScheduleItems(Storage.token);
        scheduleItemCall.enqueue(new Callback<ScheduleItem.ApiHolder>() {
            @Override
            public void onResponse(Call<ScheduleItem.ApiHolder> call, Response<ScheduleItem.ApiHolder> response) {
                if (response.code()==200) {
                    scheduleItems = response.body().getScheduleItems();



                    for (ScheduleItem item : scheduleItems) {
                        String thisItemDate = getDate(item.getDate());
                        // Same value on every pass; it depends only on the post.
                        String articleDate = getDate(post.getScheduled_start_date());
                        if(thisItemDate.equalsIgnoreCase(articleDate)){
                            classes.add(item);
                        }
                    }

                    scheduleItemArrayAdapter = new ArticleClassesAdapter(ArticleActivity.this,classes,ArticleActivity.this,isCoach);
                    lvClasses.setAdapter(scheduleItemArrayAdapter);
                    lvClasses.setFocusable(false);
                    // The height is fixed at dp70 per row plus dp25, so three rows give three
                    // times dp70 plus dp25 pixels, and the list does not need to scroll inside the
                    // page.
                    lvClasses.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (classes.size()*getResources().getDimensionPixelSize(R.dimen.dp70))+getResources().getDimensionPixelSize(R.dimen.dp25)));


                }
            }

            // A failed request leaves the list as it was, with no message.
            @Override
            public void onFailure(Call<ScheduleItem.ApiHolder> call, Throwable t) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("RESULTINTENT","TRIGGER FRAGMENT RESULT");
        // A cancelled child activity returns no data
        if (data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // Each extra falls back to -1 when the child activity did not set it.
        int numbooked = data.getIntExtra("numBooked", -1);
        int position = data.getIntExtra("position", -1);
        int maxBookings = data.getIntExtra("max", -1);

        Log.e("NEW NUMBOOKINGS",numbooked+"");

        try {
            // getChildAt counts only the rows currently laid out, and the row's count view is
            // found by its "numBooked" tag. A position of -1 or out of range gives null, and the
            // catch shows a toast instead of crashing.
            TextView tv = (TextView) lvClasses.getChildAt(position).findViewWithTag("numBooked");

            // For example, 4 booked out of 12 shows "4 / 12".
            tv.setText(numbooked + " / " + maxBookings);
        } catch(Exception e){
            Toast.makeText(this,"Couldn't update numBooked",Toast.LENGTH_SHORT).show();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Parses "yyyy-MM-dd hh:mm" and returns the day of month without a leading zero, a space, then
     * the full month name in the default locale. This is the same shape initClasses builds for
     * today, so the strings compare directly.
     */
    public String getDate(String sDate) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm");
        Date date = null;
        try {
            date = simpleDateFormat.parse(sDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);

        String dayDate = c.get(Calendar.DAY_OF_MONTH)+"";
       String monthName = c.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());

        return dayDate +" "+monthName;
    }

    private void checkUserRoles(){
        Log.e("ISCOACH",Storage.user.getRole_name());
        // Any role other than "member", including an unknown one, is treated as a coach.
        if(Storage.user.getRole_name().equalsIgnoreCase("member")){
            isCoach = false;
        } else {
            isCoach=true;
        }
    }

    /**
     * Builds today's day-and-month string and compares it, ignoring case, with the ExClass date.
     * On a match, the ExClass's classes fill the list. Otherwise the list, date bar and divider
     * are all hidden, so a non-current article shows no bookable classes.
     */
    private void initClasses(){

        Calendar c = Calendar.getInstance();
        String today = String.valueOf(c.get(Calendar.DAY_OF_MONTH))+" " + c.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
        Log.e("CALENDAR",today);
        Log.e("POST DATE",exClass.getDate());
        if(exClass.getDate().equalsIgnoreCase(today)) {
            classes = exClass.getClasses();

            scheduleItemArrayAdapter = new ArticleClassesAdapter(this, classes, this, isCoach);
            lvClasses.setAdapter(scheduleItemArrayAdapter);
            lvClasses.setFocusable(false);
            lvClasses.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (classes.size() * getResources().getDimensionPixelSize(R.dimen.dp70)) + getResources().getDimensionPixelSize(R.dimen.dp25)));
        } else {
            lvClasses.setVisibility(View.GONE);
            llDate.setVisibility(View.GONE);
            llDivider.setVisibility(View.GONE);
        }
    }

    private void initSlideShow(){

        // Appends the five slide drawables in order; each call of this method appends them again.
        for(int i=0;i<gallery.length;i++)
            galleryArray.add(gallery[i]);

        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(new SlideShowAdapter(this,galleryArray));

        CircleIndicator indicator = (CircleIndicator) findViewById(R.id.indicator);

        // The indicator follows the pager, showing one dot per slide.
        indicator.setViewPager(mPager);

        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {
                // Wraps back to the first slide after the last, so the page index stays between 0
                // and gallery.length - 1 when setCurrentItem is called.
                if (currentPage == gallery.length) {
                    currentPage = 0;
                }
                mPager.setCurrentItem(currentPage++, true);
            }
        };
    }

}
