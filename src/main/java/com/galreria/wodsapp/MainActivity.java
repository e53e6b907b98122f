/*
 * Runs the app's main screen: a three-page tabbed pager with a profile button, plus the flow that
 * picks, crops and uploads a profile picture. On creation it warns when Storage.user has no id. It
 * then either builds the tabs at once or first builds an eight-day date list, fetches schedule
 * items, groups them by day into Storage.dailySchedule and only then calls setUpTabs. The picture
 * flow runs through onActivityResult: a chosen image is cropped by UCrop into a square JPEG named
 * after the user id, and the result is posted as the multipart part "avatar" together with
 * Storage.token. On success the avatar URL is stored on Storage.user and curFragment is refreshed.
 */
package com.galreria.wodsapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galreria.wodsapp.Fragments.BookingFragment;
import com.galreria.wodsapp.Fragments.NewsFeedFragment;
import com.galreria.wodsapp.Fragments.PersonalBestFragment;
import com.galreria.wodsapp.Helpers.ColourUtil;
import com.galreria.wodsapp.Helpers.CustomViewPager;
import com.galreria.wodsapp.Helpers.FileUtils;
import com.galreria.wodsapp.Helpers.Storage;
import com.galreria.wodsapp.Models.ExClass;
import com.galreria.wodsapp.Models.ProfilePicture;
import com.galreria.wodsapp.Models.ScheduleItem;
import com.galreria.wodsapp.Network.Network;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity implements Serializable {


    /**
     * The eight day dates, each at local midnight, that getDailySchedule groups items by;
     * allocated in onCreate only on the path where no schedule is stored yet.
     */
    ArrayList<Date> cDates;
    /**
     * The same eight days as "yyyy-MM-dd" strings, cleared and refilled by getDates.
     */
    ArrayList<String> sDates;
    /**
     * Per-day groups built by getDailySchedule; the capital S tells it apart from dailyschedule
     * below, which refers to the same list once a fetch completes.
     */
    ArrayList<ExClass> dailySchedule;

    /**
     * Raw items from the last successful schedule response; static, so every MainActivity instance
     * shares it.
     */
    private static ArrayList<ScheduleItem> scheduleItems;
    /**
     * The schedule handed out by getDailyschedule; it is taken from Storage.dailySchedule in
     * onCreate and may be null until getDailySchedule runs.
     */
    private ArrayList<ExClass> dailyschedule;

    public static final int TAKE_PIC_REQUEST_CODE = 0;
    /**
     * onActivityResult treats a RESULT_OK result carrying this code as a picked image that should
     * be cropped.
     */
    public static final int CHOOSE_PIC_REQUEST_CODE = 1;
    /**
     * One entry per tab, indexed by pager position: [0] is the normal icon, [1] the selected icon
     * and [2] the title string resource.
     */
    private ArrayList<Integer[]> tabLayoutInfo = new ArrayList<Integer[]>();
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private CustomViewPager mViewPager;
    private static final int REQUEST_SELECT_PICTURE = 0x01;
    private static final int REQUEST_CROP_RESULT = -1;
    public static final int MEDIA_TYPE_IMAGE = 2;
    /**
     * Content URI of the picked image; set in onActivityResult and used as UCrop's source in
     * startCropActivity.
     */
    private Uri mMediaUri;
    public static int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 1;
    /**
     * Set through setCurFragment; uploadProfilePhoto calls its onResume after a successful upload,
     * so it must be set before an upload finishes.
     */
    private Fragment curFragment;

    public Fragment getCurFragment() {
        return curFragment;
    }

    public void setCurFragment(Fragment curFragment) {
        this.curFragment = curFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ColourUtil.setAppbarColour(this);

        dailyschedule = new ArrayList<>();

        // Takes whatever schedule Storage already holds, which is null until getDailySchedule has
        // published one.
        dailyschedule = Storage.dailySchedule;
        // Only shows a dialog and does not return early, so the rest of the setup still runs
        // behind it.
        checkForLoggedInUser();

        ImageButton ibProfile = findViewById(R.id.ibProfile);
        ibProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null user id means nobody is signed in, so the user is sent to sign in instead
                // of to the profile.
                if (Storage.user.getId() == null) {
                    Toast.makeText(MainActivity.this, getString(R.string.please_login), Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(MainActivity.this, SignInActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MainActivity.this, ProfileActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Entries must stay in the same order as SectionsPagerAdapter.getItem positions 0 to 2,
        // because the page listener looks them up by position.
        tabLayoutInfo.add(new Integer[]{R.drawable.dumbbell, R.drawable.dumbbell_selected, R.string.news_feed});
        tabLayoutInfo.add(new Integer[]{R.drawable.calendar, R.drawable.calendar_selected, R.string.bookings});
        tabLayoutInfo.add(new Integer[]{R.drawable.chart, R.drawable.chart_selected, R.string.personal_best});
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar title stays empty because tvTitle shows the current page's name instead.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // The tabs' fragments read Storage.dailySchedule as soon as the pager is built, so a
        // schedule not loaded yet is loaded first and the tabs are set up once it is published.
        if (Storage.dailySchedule != null) {
            setUpTabs();
        } else {
            // These lists are allocated only here, so getDates and getDailySchedule depend on this
            // branch having run first.
            cDates = new ArrayList<>();
            sDates = new ArrayList<>();
            dailySchedule = new ArrayList<>();
            // Starts the chain getDates, getScheduleItems (asynchronous), getDailySchedule,
            // setUpTabs; the pager is filled only when the network call succeeds, and a failure
            // shows just a toast.
            getDates(0);
        }
    }

    /**
     * Runs once a schedule is available, either straight from onCreate or at the end of
     * getDailySchedule.
     */
    private void setUpTabs() {
        final ImageButton ibProfile = findViewById(R.id.ibProfile);

        //****************  TAB LAYOUT *****************/
        final TextView tvTitle = findViewById(R.id.tvTitle);

        // Create the adapter that will return a fragment for each of the three
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (CustomViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.setPagingEnabled(false);

        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setSelectedTabIndicatorColor(ColourUtil.getPrimary_colour());
        // setupWithViewPager removes and recreates the tabs from the adapter, so the custom views
        // must be applied after this call.
        tabLayout.setupWithViewPager(mViewPager);
        // The bound of 3 matches getCount and the size of tabLayoutInfo; every tab starts with its
        // unselected icon [0], and only the page listener below applies a selected icon.
        for (int i = 0; i < 3; i++) {
            tabLayout.getTabAt(i).setCustomView(R.layout.tab_layout);
            ImageView ivTabIcon = tabLayout.getTabAt(i).getCustomView().findViewById(R.id.ivTabIcon);
            ivTabIcon.setImageResource(tabLayoutInfo.get(i)[0]);
        }
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // A tab click can change the page with no scroll frames at all (nothing drawn), so
            // the title and icons follow the selected page here too.
            @Override
            public void onPageSelected(int position) {
                onPageScrolled(position, 0, 0);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The tab at position gets its title [2] and selected icon [1], and every other
                // tab is reset to icon [0]; during a scroll, position is the leftmost visible
                // page, so moving from page 1 toward page 2 keeps page 1 highlighted until page 2
                // is reached.
                for (int i = 0; i < 3; i++) {
                    if (position == i) {
                        tvTitle.setText(tabLayoutInfo.get(i)[2]);
                        ImageView ivTabIcon = tabLayout.getTabAt(i).getCustomView().findViewById(R.id.ivTabIcon);
                        ivTabIcon.setImageResource(tabLayoutInfo.get(i)[1]);
                        tabLayout.requestLayout();
                        if (position == 1) {
                            ibProfile.setVisibility(View.VISIBLE);
                        } else {
                            ibProfile.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ImageView ivTabIcon = tabLayout.getTabAt(i).getCustomView().findViewById(R.id.ivTabIcon);
                        ivTabIcon.setImageResource(tabLayoutInfo.get(i)[0]);
                        tabLayout.requestLayout();
                    }

                }
            }
        });
    }



    /**
     * FragmentPagerAdapter keeps the fragments it creates in the FragmentManager and finds them
     * again by tag, so getItem runs once per position while those fragments exist.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            super.startUpdate(container);
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = NewsFeedFragment.newInstance();
                    break;
                case 1:
                    fragment = BookingFragment.newInstance();
                    break;
                case 2:
                    fragment = PersonalBestFragment.newInstance();
                    break;
                // Not reached in normal use, since getCount limits positions to 0 to 2.
                default:
                    fragment = new Fragment();
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // Show 3 total pages.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // No tab text is set, because the tabs show the custom icon views and tvTitle shows
            // the page name.
            return null;

        }
    }

    /**
     * An empty override, so the Back key does nothing on this screen instead of finishing the
     * activity.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Builds the public Pictures directory path for the file <userId>.jpg, creates the file if it
     * is absent, and returns a FileProvider content URI for it; returns null when storage is not
     * mounted or the directory cannot be created.
     */
    private Uri getOutputMediaFileUri(int mediaType) {

        // check that the SDCard is mounted
        if (isExternalStorageAvailable()) {
            // Get the external storage directory
            File mediaStorageDir = new File(
                    Environment
                            .getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_PICTURES
                            ).getAbsolutePath()
            );

            // Create the directory if it is missing
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    return null;
                }
            }

            // Create the file
            File mediaFile = null;
            String filePath = mediaStorageDir.getPath() + File.separator;
            if (mediaType == MEDIA_TYPE_IMAGE) {
                // The name comes from the user id, so each user has one file that later crops
                // overwrite; for example, id 42 gives Pictures/42.jpg.
                mediaFile = new File(filePath + Storage.user.getId() + ".jpg");

                try{
                    // createNewFile leaves an existing file in place and returns false, so the
                    // same path is reused.
                    mediaFile.createNewFile();
                }catch(IOException x){

                }
            }

            Log.d("UPLOADIMAGE", "FILE: "+Uri.fromFile(mediaFile));

            // Return the file's URI
            Uri fileURI = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", mediaFile);
            return fileURI;
        } else {
            return null;
        }

    }

    /**
     * Only MEDIA_MOUNTED counts as available; a read-only mount (MEDIA_MOUNTED_READ_ONLY) returns
     * false.
     */
    private boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();

        // we can read and write the media
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("CROP", "" + resultCode);
        // Only RESULT_OK results are acted on here, so a cancelled pick or crop does nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == CHOOSE_PIC_REQUEST_CODE) {
                mMediaUri = data.getData();

                if (mMediaUri != null) {
                    startCropActivity(mMediaUri, MEDIA_TYPE_IMAGE);
                } else {
                    Toast.makeText(this, R.string.toast_cannot_retrieve_selected_image, Toast.LENGTH_SHORT).show();
                }

            } else if (requestCode == UCrop.REQUEST_CROP) {
                handleCropResult(data);
            }
        }
        // UCrop reports a failed crop with its own result code rather than RESULT_OK, so that code
        // is checked separately and regardless of requestCode.
        if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        }
    }

    /**
     * Looks up the MediaStore DATA column, a file path, for the first row of the query on uri;
     * returns null when the query gives no cursor.
     */
    private String getPath(Uri uri) {
        String s = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            s = cursor.getString(column_index);
            cursor.close();
        }
        return s;
    }

    /**
     * Creates the target file Pictures/<userId>.jpg, the same path getOutputMediaFileUri uses, and
     * launches UCrop; the result arrives in onActivityResult under UCrop.REQUEST_CROP.
     */
    private void startCropActivity(@NonNull Uri uri, int mediaType) {

        File mediaStorageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                // If the Pictures directory cannot be created, no crop is started and nothing is
                // shown to the user.
                return;
            }
        }

        Uri path = this.mMediaUri;
        File mediaFile = null;
        String filePath = mediaStorageDir.getPath() + File.separator;
        if (mediaType == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(filePath + Storage.user.getId() + ".jpg");
            try{
                mediaFile.createNewFile();
            }catch(IOException x){

            }
        }
        getOutputMediaFileUri(MEDIA_TYPE_IMAGE);

        UCrop.Options options = new UCrop.Options();
        // A circular dimmed overlay with a fixed 1:1 ratio gives a square crop for a round avatar,
        // and JPEG quality 30 out of 100 keeps the upload small.
        options.setCircleDimmedLayer(true);
        options.withAspectRatio(1, 1);
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setCompressionQuality(30);
        options.setToolbarColor(getResources().getColor(R.color.colorPrimary));
        options.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        options.setActiveWidgetColor(getResources().getColor(R.color.colorAccent));

        // The source is the mMediaUri field, which onActivityResult sets to the same value it
        // passes as uri; the destination is a plain file URI of the local file, not the
        // FileProvider URI.
        UCrop.of(mMediaUri, Uri.fromFile(mediaFile)).withOptions(options).start(this, UCrop.REQUEST_CROP);
    }


    private void handleCropResult(@NonNull Intent result) {
        Log.e("HANDLECROP", "Handling Crop Result");
        // UCrop.getOutput reads the saved crop's URI from the result intent; when it is missing,
        // only a toast is shown.
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            uploadProfilePhoto(resultUri);
        } else {
            Toast.makeText(this, "Cannot Retrieve Cropped Image!", Toast.LENGTH_SHORT).show();
        }
    }

    private void handleCropError(@NonNull Intent result) {
        // UCrop.getError reads the Throwable that UCrop put in the result intent, so its message
        // can be shown to the user.
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            Log.e("CROP", "handleCropError: ", cropError);
            Toast.makeText(this, cropError.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "an unexpected error occurred", Toast.LENGTH_SHORT).show();
        }
    }

    private void uploadProfilePhoto(Uri imageUri) {
        Log.e("UPL", "Uploading new Photo");
        // Turns the cropped file URI back into a File so OkHttp can stream it as the request body.
        File originalFile = FileUtils.getFile(this, imageUri);
        Log.d("FILE", originalFile.getAbsolutePath() );

        // The MIME type comes from the URI's extension; for a URI ending in 42.jpg, getMimeType
        // returns "image/jpeg".
        RequestBody filePart = RequestBody.create(MediaType.parse(getMimeType(imageUri.toString())), originalFile);

        // Sent as the multipart field "avatar" under the file's own name, for example "42.jpg".
        MultipartBody.Part file = MultipartBody.Part.createFormData("avatar", originalFile.getName(), filePart);

        Network network = Network.getInstance(this);
        ProfilePicture.NetworkClient profileNetworkClient = network.create(ProfilePicture.NetworkClient.class);
        Call<ProfilePicture> profilePictureCall = profileNetworkClient.setProfilePicture(file, Storage.token);

        profilePictureCall.enqueue(new Callback<ProfilePicture>() {
            @Override
            public void onResponse(Call<ProfilePicture> call, Response<ProfilePicture> response) {
                // Only status 200 counts as success; any other status shows nothing.
                if (response.code() == 200) {
                    String imageUrl = response.body().getUrl();
                    Log.e("ImageURL", imageUrl);
                    Storage.user.setAvatar(imageUrl);
                    // Calls onResume directly so the current fragment redraws with the new avatar;
                    // this requires curFragment to have been set.
                    curFragment.onResume();
                }
            }

            @Override
            public void onFailure(Call<ProfilePicture> call, Throwable t) {
                Toast.makeText(MainActivity.this, "Network Error: Couldn't upload Picture", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Maps a URL's extension to a MIME type through the platform MimeTypeMap, for example
     * "…/42.jpg" to "image/jpeg"; with no recognisable extension, getFileExtensionFromUrl gives an
     * empty string and the lookup returns null.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    private void getDates(int type) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sDates.clear();
        Log.e("Dates", "Getting next 2 weeks dates: ");
        Calendar c = Calendar.getInstance(); // today
        String month, day, year, curdate;
        // Eight iterations give today plus the next seven days; c.add rolls over month and year
        // boundaries by itself.
        for (int i = 0; i < 8; i++) {
            // Calendar.MONTH is zero-based, hence the +1, and %02d pads to two digits so the
            // string matches the "yyyy-MM-dd" form that getDateOnly produces.
            month = String.format("%02d", c.get(Calendar.MONTH) + 1);
            day = String.format("%02d", c.get(Calendar.DAY_OF_MONTH));
            year = String.format("%02d", c.get(Calendar.YEAR));
            curdate = year + "-" + month + "-" + day;
            Log.d("Dates", curdate);
            sDates.add(curdate);

            try {
                // Parsing the string back gives a Date at local midnight of that day;
                // getDailySchedule compares days through getDateOnly, so the time of day does not
                // matter.
                Date d = sdf.parse(curdate);
                cDates.add(d);
            } catch (Exception e) {

            }
            c.add(Calendar.DATE, 1); // increment one day
        }

        for (Date d : cDates) {
            Log.e("TEST", d.toString());
        }
        // The schedule is requested only after every date has been added, because getDailySchedule
        // walks cDates.
        getScheduleItems(type);
    }

    private void getScheduleItems(final int type) {
        Network network = Network.getInstance(this);
        ScheduleItem.NetworkClient scheduleItemNetworkClient = network.create(ScheduleItem.NetworkClient.class);
        // Storage.token goes with the request; the response wraps the item list in
        // ScheduleItem.ApiHolder.
        Call<ScheduleItem.ApiHolder> scheduleItemCall = scheduleItemNetworkClient.getScheduleItems(Storage.token);

        scheduleItemCall.enqueue(new Callback<ScheduleItem.ApiHolder>() {
            @Override
            public void onResponse(Call<ScheduleItem.ApiHolder> call, Response<ScheduleItem.ApiHolder> response) {
                if (response.code() == 200) {
                    // The static field must be set before getDailySchedule iterates it.
                    scheduleItems = response.body().getScheduleItems();
                    getDailySchedule(type);
                } else {
                    // Any non-200 status only shows a toast; setUpTabs is not called in that case.
                    Toast.makeText(MainActivity.this, "Error: Can't load schedule", Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(Call<ScheduleItem.ApiHolder> call, Throwable t) {
                Toast.makeText(MainActivity.this, "Error: Network Fail", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * For each of the eight dates, creates one ExClass titled with getNiceDate and adds every item
     * whose date string has the same day part. Days with no items still get an empty ExClass, and
     * items outside the eight days are left out.
     */
    private void getDailySchedule(int type) {

        for (Date c : cDates) {
            ExClass thedaysclasses = new ExClass(getNiceDate(c));
            Log.e("Classes", "Classes for " + getNiceDate(c));
            for (ScheduleItem item : scheduleItems) {
                // The item's date string is cut at its first space and compared with the formatted
                // day, so an item dated "<yyyy-MM-dd> <time>" matches that day; the strings are
                // digits and dashes, so ignoring case changes nothing.
                if (getDateOnly(item.getDate()).equalsIgnoreCase(getDateOnly(c))) {
                    Log.d("ITEM DATE", "Item date is " + item.getDate());
                    thedaysclasses.addClass(item);

                }
            }
            dailySchedule.add(thedaysclasses);
        }

        // dailySchedule, dailyschedule and Storage.dailySchedule now all refer to one list.
        Storage.dailySchedule = dailySchedule;
        dailyschedule = dailySchedule;

        printDailySchedule();
        // Retrofit on Android delivers enqueue callbacks on the main thread, so views can be built
        // here directly.
        setUpTabs();

    }

    /**
     * Formats the date in the device's time zone with the same padding as getDates, giving
     * "yyyy-MM-dd".
     */
    private String getDateOnly(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        String month, day, year, curdate;
        month = String.format("%02d", c.get(Calendar.MONTH) + 1);
        day = String.format("%02d", c.get(Calendar.DAY_OF_MONTH));
        year = String.format("%02d", c.get(Calendar.YEAR));
        curdate = year + "-" + month + "-" + day;
        return curdate;
    }

    /**
     * Returns the text before the first space; a string without spaces is returned whole.
     */
    private String getDateOnly(String date) {
        String[] datesplit = date.split(" ");
        return datesplit[0];
    }

    private void printDailySchedule() {
        Log.d("=", "=====================================================================");
        for (ExClass ec : dailySchedule) {
            Log.e("Day", ec.toString());
        }
    }

    /**
     * Builds "<weekday> <day> <month>" with names in the device locale; the day number is not
     * padded, so day 3 gives "3".
     */
    public String getNiceDate(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        String day = c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
        String monthday = c.get(Calendar.DAY_OF_MONTH) + "";
        String month = c.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
        String niceDate = day + " " + monthday + " " + month;
        return niceDate;
    }

    /**
     * May return null when the schedule fetch has not finished yet.
     */
    public ArrayList<ExClass> getDailyschedule() {
        return dailyschedule;
    }

    public void setDailyschedule(ArrayList<ExClass> dailyschedule) {
        this.dailyschedule = dailyschedule;
    }

    /**
     * Only acts when Storage.user has no id; both buttons call finishAffinity, which closes this
     * task's activities, and "Sign In" then starts SignInActivity.
     */
    private void checkForLoggedInUser() {
        if(Storage.user.getId() == null) {
            AlertDialog confirmDialog = new AlertDialog.Builder(MainActivity.this)
                    .setTitle("Invalid Sign In")
                    .setMessage("Something has gone wrong, please try to sign in again.")
                    .setPositiveButton("Sign In", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishAffinity();
                            Intent intent = new Intent(MainActivity.this, SignInActivity.class);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishAffinity();
                        }
                    })
                    .create();

            confirmDialog.show();
        }
    }
}
