/*
 * Shows the signed-in user's profile (name, rank, avatar) and their personal-best list, and lets
 * the user change either one. Tapping the avatar opens the gallery picker. onActivityResult sends
 * the picked image to startCropActivity, whose UCrop result comes back through onActivityResult to
 * handleCropResult, and that uploads the cropped file as the new avatar. Tapping a list row opens
 * UpdatePB's dialog; its Update button turns the entry into a whole number (seconds for time
 * results) and posts it through updatePersonalBest, which reloads the list whatever the outcome.
 * Every network call reads the shared Storage.user and Storage.token, so both must be set before
 * the fragment is shown.
 */
package com.galreria.wodsapp.Fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galreria.wodsapp.Adapters.PBSwipeViewAdapter;
import com.galreria.wodsapp.Adapters.PersonalBestAdapter;
import com.galreria.wodsapp.Helpers.ColourUtil;
import com.galreria.wodsapp.Helpers.FileUtils;
import com.galreria.wodsapp.Helpers.Storage;
import com.galreria.wodsapp.LeaderBoardActivity;
import com.galreria.wodsapp.MainActivity;
import com.galreria.wodsapp.Models.PersonalBest;
import com.galreria.wodsapp.Models.ProfilePicture;
import com.galreria.wodsapp.Network.Network;
import com.galreria.wodsapp.ProfileActivity;
import com.galreria.wodsapp.R;
import com.ikovac.timepickerwithseconds.MyTimePickerDialog;
import com.ikovac.timepickerwithseconds.TimePicker;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PersonalBestFragment extends Fragment {

    /**
     * Media-type flag checked by startCropActivity and getOutputMediaFileUri; only this value
     * makes them create the <userId>.jpg file.
     */
    public static final int MEDIA_TYPE_IMAGE = 2;
    public static final int TAKE_PIC_REQUEST_CODE = 0;
    public static final int CHOOSE_PIC_REQUEST_CODE = 1;
    /**
     * Request code for the gallery pick; onActivityResult matches it to tell a picked image apart
     * from a crop result.
     */
    private static final int REQUEST_SELECT_PICTURE = 0x01;
    /**
     * Equal to Activity.RESULT_OK, so onActivityResult handles a pick or crop result only when
     * that activity reports success.
     */
    private static final int REQUEST_CROP_RESULT = Activity.RESULT_OK;

    /**
     * Avatar view: it shows the crop preview, the uploaded picture, or the stored avatar that
     * loadProfilePicture reloads.
     */
    CircleImageView civProfile;
    private ListView lvPersonalBestResults;
    private ArrayAdapter<PersonalBest> personalBestArrayAdapter;
    private ArrayList<PersonalBest> personalBestResults;

    private CircularProgressBar circularProgressBar;
    /**
     * Content URI of the image picked in the gallery, set in onActivityResult; startCropActivity
     * uses it as the crop source.
     */
    private Uri mMediaUri;
    private ProfileActivity.Listener listener;
    private Button btnGoToLeaderboard;
    private PBSwipeViewAdapter pbSwipeViewAdapter;

    private LinearLayout llNewPBTime;
    /**
     * Both input fields are looked up again each time UpdatePB builds a dialog, and the dialog's
     * positive callback reads the current ones.
     */
    private EditText txtNewPB;
    private EditText txtNewTime;
    private TextView tvWorkout;
    private RadioGroup rgRXScaled;
    private RadioButton rbRX;
    private CheckBox checkbox;
    /**
     * The dialog's Update button: disabled right after the dialog is shown and enabled by the text
     * watchers once a field holds non-blank text.
     */
    private View positiveAction;
    private RadioButton rbScaled;
    private LinearLayout llPersonalBest;
    private View view;
    private String selectedGender;

    public interface Listener {
    }

    /**
     * Request code passed to requestPermissions when the avatar is tapped.
     */
    public static int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 1;


    /**
     * Adds the permission to the list when it is not yet granted on API 23 or later. Returns false
     * only when it is missing and no rationale should be shown. On older APIs it always returns
     * true and adds nothing.
     */
    private boolean addPermission(ArrayList<String> permissionsList, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getContext().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
                // Check for Rationale Option
                if (!shouldShowRequestPermissionRationale(permission))
                    return false;
            }
        }
        return true;
    }

    public static PersonalBestFragment newInstance() {
        return new PersonalBestFragment();
    }

    public PersonalBestFragment() {
        // Required empty public constructor
    }


    /**
     * Inflates the profile layout, colours it from ColourUtil, fills in name and rank, starts both
     * network loads and wires up the avatar, list-row and leaderboard clicks.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // inflate the layout
        view = inflater.inflate(R.layout.fragment_profile, container, false);
        // The host must be a MainActivity; this cast and the one in the avatar click listener
        // throw a ClassCastException otherwise.
        final MainActivity activity = (MainActivity) getActivity();

        RelativeLayout rlPB = (RelativeLayout) view.findViewById(R.id.rlPersonalBest);
        rlPB.setBackgroundColor(ColourUtil.getPrimary_colour());

        circularProgressBar = (CircularProgressBar) view.findViewById(R.id.cpbProfilePB);
        circularProgressBar.setColor(ColourUtil.getSecondary_colour());

        showProgress();

        TextView tvProfileName = (TextView)view.findViewById(R.id.tvProfileName);
        TextView tvProfileRank = (TextView)view.findViewById(R.id.tvProfileRank);

        civProfile = (CircleImageView) view.findViewById(R.id.civProfilePicSetup);


        /* Permissions */

        final ArrayList<String> permissionsList = new ArrayList<>();
        // Missing camera and storage permissions are gathered once, here, into permissionsList.
        // The avatar click asks for them again each time the list is non-empty.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissionsNeeded = new ArrayList<String>();


            if (!addPermission(permissionsList, Manifest.permission.CAMERA))
                permissionsNeeded.add("Camera");
            if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                permissionsNeeded.add("Write External");
            if (!addPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE))
                permissionsNeeded.add("Read External");
        }


        // Reads Storage.user directly; for example, a ranking of 3 shows as "Rank 3".
        tvProfileName.setText(Storage.user.getName());
        tvProfileRank.setText("Rank " + Storage.user.getRanking());

        civProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The request for the permissions is only started here. The picker below launches
                // right away without waiting for the user's answer.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (permissionsList.size() > 0) {
                        requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                    }
                }
                Intent choosePictureIntent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                MainActivity main = (MainActivity)getActivity();
                main.setCurFragment(PersonalBestFragment.this);
                choosePictureIntent.setType("image/*");
                startActivityForResult(choosePictureIntent, REQUEST_SELECT_PICTURE);
            }
        });

        // The list starts empty and is filled only when the getPersonalBestResults call below
        // answers.
        personalBestResults = new ArrayList<PersonalBest>();
        lvPersonalBestResults = (ListView) view.findViewById(R.id.lvUserWorkoutResults);
        getPersonalBestResults();

        // The row's PersonalBest object itself is handed to UpdatePB, so edits made in the dialog
        // change that list entry.
        lvPersonalBestResults.setOnItemClickListener((adapterView, itemView, position, id) -> {
            PersonalBest selectedPB = (PersonalBest)adapterView.getItemAtPosition(position);
            UpdatePB(selectedPB);
        });

        btnGoToLeaderboard = (Button) view.findViewById(R.id.btnGoToLeaderboard);
        btnGoToLeaderboard.setBackgroundColor(ColourUtil.getSecondary_colour());
        // Opens the leaderboard screen; nothing is passed in the intent.
        btnGoToLeaderboard.setOnClickListener(clickedView -> {

            Intent intent = new Intent(getContext(), LeaderBoardActivity.class);
            startActivity(intent);

        });

        // Loads the avatar for the first time; onResume loads it again.
        loadProfilePicture();
        return view;

    }

    /**
     * Builds a content URI through the app's FileProvider (authority is the package name plus
     * ".provider") for <Pictures>/<userId>.jpg. The file is created if missing. Returns null when
     * external storage is not mounted or the folder cannot be made.
     */
    private Uri getOutputMediaFileUri(int mediaTypeImage) {

        // Is the sd card accessible?
        // yes? store photo

        File mediaFile = null;
        // Only a mounted card gets a file; otherwise the method ends with null.
        if (isExternalStorageAvailable()) {
            Uri fileUri;
            // get the URI

            // 1. get the external storage directory
            File mediaStorageDir = new File(
                    Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES).getAbsolutePath());
            // 2. create the directory if it is missing
            if (! mediaStorageDir.exists()) {
                if (! mediaStorageDir.mkdirs()) {
                    return null;
                }
            }
            // 3. create a file name
            // 4. create the file
            String path = mediaStorageDir.getPath() + File.separator;
            // With any other media type mediaFile stays null.
            if (mediaTypeImage == MEDIA_TYPE_IMAGE) {
                mediaFile = new File(path +  Storage.user.getId() + ".jpg");
                try {
                    mediaFile.createNewFile();
                } catch (IOException e) {
                }
            }

            // 5. Return the file's URI
            Log.d("UPLOADIMAGE", "FILE: " + Uri.fromFile(mediaFile));
                fileUri = FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".provider", mediaFile);


            return fileUri;
        }

        return null;
    }

    /**
     * Returns true only for MEDIA_MOUNTED, which means mounted read-write. A read-only mount
     * counts as unavailable.
     */
    private boolean isExternalStorageAvailable() {

        // get the current state of the external storage
        String state = Environment.getExternalStorageState();

        // equals is called on the state string, which Environment returns, so the comparison does
        // not depend on the argument being non-null.
        return state.equals(Environment.MEDIA_MOUNTED);
    }


    // Handle the picked image and the crop result
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        Log.d("CROP", "" + resultCode);
        // Two steps share this method. A successful pick (REQUEST_SELECT_PICTURE) starts the crop,
        // and a successful crop (UCrop.REQUEST_CROP) leads to the upload.
        if (resultCode == REQUEST_CROP_RESULT) {
            if (requestCode == REQUEST_SELECT_PICTURE) {
                // The picker puts the chosen image's content URI in the result intent's data. It
                // is kept in mMediaUri for the crop step.
                mMediaUri = result.getData();
                if (mMediaUri != null) {
                    startCropActivity(mMediaUri, MEDIA_TYPE_IMAGE);
                } else {
                    Toast.makeText(getContext(), R.string.toast_cannot_retrieve_selected_image, Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                // handleCropResult reads the cropped file's URI from this intent.
                handleCropResult(result);
            }
        }
        // UCrop reports failure with its own result code. That code is not RESULT_OK, so this
        // branch never overlaps the success branch above.
        if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(result);
        }
    }

    /**
     * Queries the content resolver for the DATA column of the URI and returns the first row's
     * value, or null when the query gives no cursor.
     */
    private String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContext().getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // The cursor is read at its first row, since one URI matches one media item.
            cursor.moveToFirst();
            String s = cursor.getString(column_index);
            cursor.close();
            return s;
        }
        return null;
    }
    // Crop the image which the user picked to upload
    // Check if the directory for the application exists and make it

    private void startCropActivity(@NonNull Uri uri, int mediaTypeImage) {
        // Makes sure <Pictures>/<userId>.jpg exists, then uses it as the crop's output. If the
        // folder is missing and cannot be created, the crop is not started.
        File mediaFile = null;

        // Check if the directory exists

        // get the external storage directory
        File mediaStorageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);

        // create the directory if it is missing
        if (! mediaStorageDir.exists()) {
            // Returning here means nothing happens on screen for the pick.
            if (! mediaStorageDir.mkdirs()) {
                return;
            }
        }

        // create a file name
        // create the file
        String path = mediaStorageDir.getPath() + File.separator;
        // Uses the user id as the file name, so each new crop overwrites the previous file for
        // that user.
        if (mediaTypeImage == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(path + Storage.user.getId() + ".jpg");
            try {
                mediaFile.createNewFile();
            } catch (IOException e) {
            }
        }

        getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
        // Square crop with a round dimmed overlay, saved as JPEG at quality 30 to keep the upload
        // small. The toolbar and widgets use the app colours.
        UCrop.Options options = new UCrop.Options();
        options.setCircleDimmedLayer(true);
        options.withAspectRatio(1.0F, 1.0F);
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setCompressionQuality(30);
        options.setToolbarColor(getResources().getColor(R.color.colorPrimary));
        options.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        options.setActiveWidgetColor(getResources().getColor(R.color.colorAccent));

        // The crop source is mMediaUri. The result is delivered to the activity under
        // UCrop.REQUEST_CROP and reaches onActivityResult here only if the activity passes it on.
        UCrop.of(mMediaUri, Uri.fromFile(mediaFile))
                .withOptions(options)
                .start(getActivity(), UCrop.REQUEST_CROP);

    }

    // When we are done handle the results
    private void handleCropResult(@NonNull Intent result) {
        Log.e("HANDLECROP", "Handling Crop Result");
        // UCrop.getOutput gives the URI of the cropped file, or null when the result intent holds
        // none.
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            // The crop is shown at once, before the upload finishes; a failed upload puts the
            // stored picture back.
            civProfile.setImageURI(resultUri);
            uploadProfilePhoto(resultUri);
        } else {
            Toast.makeText(getContext(), "Cannot Retrieve Cropped Image!", Toast.LENGTH_SHORT).show();
        }
    }

    // When we receive an error
    private void handleCropError(@NonNull Intent result) {
        // Shows UCrop's error message when the result carries one, and a general message
        // otherwise.
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            Log.e("CROP", "handleCropError: ", cropError);
            Toast.makeText(getContext(), cropError.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getContext(), "an unexpected error occurred", Toast.LENGTH_SHORT).show();
        }
    }


    // Load the users profile picture
    private void loadProfilePicture() {
        // Storage.user.getAvatar() holds the avatar URL. uploadProfilePhoto replaces it after a
        // successful upload.
        Log.e("PROFILE PIC", Storage.user.getAvatar());
        // Skipping both memory and network caching makes every call fetch the image again, so a
        // changed avatar at the same URL still shows.
        Picasso.with(getContext())
                .load(Storage.user.getAvatar())
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .into(civProfile);
    }

    /**
     * This sends the cropped file as the multipart field "avatar" under its local file name. The
     * MIME type is taken from the URI's extension. On failure the user is told and the view
     * reloads the previous avatar, which Storage.user still holds.
     */
    private void uploadProfilePhoto(Uri imageUri) {
        Log.e("UPL", "Uploading new Photo");
        final Uri newImageUri = imageUri;
        // Resolves the cropped URI to a local File, which becomes the request body.
        File originalFile = FileUtils.getFile(getContext(), imageUri);
        Log.d("FILE", originalFile.getAbsolutePath());
        // Example: a URI ending in "<id>.jpg" gives the extension "jpg", so the part is sent as
        // image/jpeg.
        RequestBody filePart = RequestBody.create(MediaType.parse(getMimeType(imageUri.toString())), originalFile);
        MultipartBody.Part file = MultipartBody.Part.createFormData("avatar", originalFile.getName(), filePart);
        Network network = Network.getInstance(getContext());
        ProfilePicture.NetworkClient profileNetworkClient = network.create(ProfilePicture.NetworkClient.class);
        // Sends the multipart part with the session token; the reply carries the new avatar URL.
        Call<ProfilePicture> profilePictureCall = profileNetworkClient.setProfilePicture(file, Storage.token);
        profilePictureCall.enqueue(new Callback<ProfilePicture>() {
            @Override
            public void onResponse(Call<ProfilePicture> call, Response<ProfilePicture> response) {
                // Success needs both a 200 status and a parsed body. Any other reply goes through
                // onFailure below.
                if(response.code() == 200 && response.body() != null) {
                    String imageUrl = response.body().getUrl();
                    Log.e("ImageURL", imageUrl);
                    civProfile.setImageURI(newImageUri);
                    // Saves the server URL so later calls to loadProfilePicture show the uploaded
                    // picture rather than the old one.
                    Storage.user.setAvatar(imageUrl);
                } else {
                    // Passing a null Throwable reuses the failure path, which shows a toast and
                    // restores the stored avatar.
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<ProfilePicture> call, Throwable t) {
                // The toast and reload run only while the fragment is still attached, since both
                // need its context and views.
                if (isAdded()) {
                    Toast.makeText(getContext(), "Network Error: Couldn't upload Picture", Toast.LENGTH_SHORT).show();
                    loadProfilePicture();
                }
            }
        });
    }

    /**
     * Returns the MIME type registered for the URL's extension, or null when there is no extension
     * or it is not known.
     */
    public static String getMimeType(String url) {

        String type = null;
        // The extension is taken from the text after the last dot of the URL's path.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }


    /**
     * Fetches the user's personal bests with the session token and shows them through a new
     * PersonalBestAdapter. Called from onCreateView, onResume and after each update.
     */
    private void getPersonalBestResults() {
        Network network = Network.getInstance(getContext());
        PersonalBest.NetworkClient personalBestNetworkClient = network.create(PersonalBest.NetworkClient.class);
        Call<PersonalBest.ApiHolder> personalBestCall = personalBestNetworkClient.getPersonalBestResults(Storage.user.getId(), Storage.token);
        personalBestCall.enqueue(new Callback<PersonalBest.ApiHolder>() {
            @Override
            public void onResponse(Call<PersonalBest.ApiHolder> call, Response<PersonalBest.ApiHolder> response) {
                // A reply for a screen already left is dropped.
                if(response.code() == 200 && isAdded()) {
                    // Each successful reply replaces the list object and the adapter, so the rows
                    // always match the latest reply.
                    personalBestResults.clear();
                    personalBestResults = response.body().getPersonalBestResults();
                    personalBestArrayAdapter =
                            new PersonalBestAdapter(getActivity(), personalBestResults, getActivity());
                    lvPersonalBestResults.setAdapter(personalBestArrayAdapter);
                }
            }

            // A failed load leaves the current rows on screen without any message.
            @Override
            public void onFailure(Call<PersonalBest.ApiHolder> call, Throwable t) {

            }
        });
    }


    /**
     * Builds and shows the edit dialog for one personal best. Time results use the time field
     * filled from a picker. Other types use the typed number field, and weight hides the RX/Scaled
     * choice. The Update button stays disabled until a field has text.
     */
    public void UpdatePB(PersonalBest pb) {
        final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .customView(R.layout.newpb_dialog, false)
                .positiveText(R.string.update)
                .positiveColor(Color.BLACK)
                .negativeText(android.R.string.cancel)
                .negativeColor(Color.BLACK)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        String newResult;

                        // The type string picks which field to read; the comparison ignores case.
                        if(pb.getType().equalsIgnoreCase("time")) {
                            newResult = txtNewTime.getText().toString();
                        } else {
                            newResult = txtNewPB.getText().toString();
                        }
                        if(pb.getType().equalsIgnoreCase("time")) {
                            try {
                                // Expects "HH:MM:SS" as written by showTimePicker. Example:
                                // "01:02:03" gives 1*3600 + 2*60 + 3 = 3723 seconds.
                                String[] time = newResult.split(":");
                                // Input with fewer than three parts, or with non-numbers, throws.
                                // The catch then shows the format toast and nothing is sent.
                                int seconds = Integer.parseInt(time[0])*3600 + Integer.parseInt(time[1])*60 + Integer.parseInt(time[2]);
                                pb.setPending_result(seconds);
                                updatePersonalBest(pb);
                            } catch (Exception e) {
                                Toast.makeText(getContext(), "Wrong Format. Please Try Again", Toast.LENGTH_SHORT).show();
                            }
                        }
                        else {
                            // Reps and weight take a whole number; anything else is refused.
                            try {
                                // Reps and every other non-time type are parsed the same way, as a
                                // plain int.
                                if(pb.getType().equalsIgnoreCase("reps")) {
                                    pb.setPending_result(Integer.parseInt(newResult));
                                    updatePersonalBest(pb);
                                } else {
                                    pb.setPending_result(Integer.parseInt(newResult));
                                    updatePersonalBest(pb);

                                }
                            } catch (NumberFormatException e) {
                                Toast.makeText(getContext(), "Wrong Format. Please Try Again", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                })
                .build();

        // The header takes the app's primary colour from ColourUtil.
        final RelativeLayout rlheader = (RelativeLayout) dialog.getCustomView().findViewById(R.id.rlHeader);
        rlheader.setBackgroundColor(ColourUtil.getPrimary_colour());

        // Kept in a field so the text watchers, which run after this method returns, can switch
        // the button on and off.
        positiveAction = dialog.getActionButton(DialogAction.POSITIVE);
        txtNewTime = (EditText)dialog.getCustomView().findViewById(R.id.txtNewTime);


        LinearLayout llNewPBTime = (LinearLayout)dialog.getCustomView().findViewById(R.id.llNewPBTime);
        // The time field is filled only through the picker: tapping it opens showTimePicker.
        txtNewTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker();
            }
        });

        txtNewTime.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only non-blank text enables Update; clearing the field disables it again.
                positiveAction.setEnabled(s.toString().trim().length() > 0);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tvWorkout = (TextView)dialog.getCustomView().findViewById(R.id.tvDialogWorkout);
        tvWorkout.setText(pb.getName() + " (" + pb.getType() + ")");

        txtNewPB = (EditText)dialog.getCustomView().findViewById(R.id.txtNewPB);
        txtNewPB.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                positiveAction.setEnabled(s.toString().trim().length() > 0);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The keyboard request is posted so it runs after the focus change has been handled, which
        // lets the number field open its keyboard inside the dialog.
        txtNewPB.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                txtNewPB.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(txtNewPB, InputMethodManager.SHOW_IMPLICIT);
                    }
                });

            }
        });

        // Gives the number field focus, which starts the keyboard listener above.
        txtNewPB.requestFocus();

        rgRXScaled = (RadioGroup)dialog.getCustomView().findViewById(R.id.rgRXScaled);
        rbRX = (RadioButton)dialog.getCustomView().findViewById(R.id.rbPB_RX);
        dialog.getCustomView().findViewById(R.id.rbPB_Scaled);


        // Weight has no RX/Scaled choice; updatePersonalBest sends is_rx = 1 for it anyway.
        if(pb.getType().equalsIgnoreCase("weight")) {
            rgRXScaled.setVisibility(View.GONE);
        }

        // Sets is_rx on the passed object as soon as the choice changes, before Update is pressed.
        // A cancelled dialog keeps the change until the list is reloaded.
        rgRXScaled.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

                switch (checkedId) {
                    case R.id.rbPB_RX:
                        pb.setIs_rx(1);
                        break;
                    case R.id.rbPB_Scaled:
                        pb.setIs_rx(0);
                        break;
                    // Any other id, such as -1 when nothing is checked, counts as RX.
                    default:
                        pb.setIs_rx(1);
                        break;
                }
            }
        });

        // Only one input is visible at a time, matching the field the positive callback reads for
        // this type.
        if(pb.getType().equalsIgnoreCase("time")) {
            llNewPBTime.setVisibility(View.VISIBLE);
            txtNewPB.setVisibility(View.GONE);
        } else {
            llNewPBTime.setVisibility(View.GONE);
            txtNewPB.setVisibility(View.VISIBLE);
        }

        dialog.show();
        // The button exists only once the dialog is shown, so it is disabled afterwards, until a
        // text watcher enables it.
        positiveAction.setEnabled(false);
    }

    /**
     * Posts the pending result, the RX flag, the leaderboard item id and the user id with the
     * token. Success, error status and network failure each show a toast and reload the list.
     */
    private void updatePersonalBest(PersonalBest pb) {
        Network network = Network.getInstance(getContext());
        PersonalBest.NetworkClient pbNetworkClient = network.create(PersonalBest.NetworkClient.class);
        Log.e("is_rx", "" + pb.getIs_rx());
        // Forces RX for weight entries, whose dialog hides the choice.
        if (pb.getType().equalsIgnoreCase("weight"))
            pb.setIs_rx(1);
        Call<PersonalBest> pbCall = pbNetworkClient.savePersonalBest(pb.getPending_result(), pb.getIs_rx(), pb.getLeaderboard_item_id(), Storage.user.getId(), Storage.token);
        pbCall.enqueue(new Callback<PersonalBest>() {
            @Override
            public void onResponse(Call<PersonalBest> call, Response<PersonalBest> response) {
                if(response.code() == 200) {
                    Toast.makeText(getContext(), "Successfully updated PB!", Toast.LENGTH_SHORT).show();
                    // Reloading after every outcome makes the list show what the server now holds.
                    getPersonalBestResults();
                } else {
                    Toast.makeText(getContext(), "Unable to Submit PB", Toast.LENGTH_SHORT).show();
                    getPersonalBestResults();
                }
            }

            @Override
            public void onFailure(Call<PersonalBest> call, Throwable t) {
                Toast.makeText(getContext(), "Unable to Submit PB", Toast.LENGTH_SHORT).show();
                getPersonalBestResults();
            }
        });
    }

    /**
     * Animates the ring to 100% over 2500 ms. The animation is not tied to the network loads.
     */
    public void showProgress() {
        circularProgressBar.setProgressWithAnimation(100, 2500);
    }

    /**
     * Reloads the avatar and the list each time the fragment returns to the foreground, in
     * addition to the first loads in onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadProfilePicture();
        getPersonalBestResults();
    }

    private void showTimePicker() {
        Calendar now = Calendar.getInstance();
        // clear() sets every calendar field to zero, so the picker opens at 00:00:00 and not at
        // the current time.
        now.clear();
        MyTimePickerDialog mTimePicker;
        // 24-hour picker with seconds. The chosen time is written back as zero-padded HH:MM:SS;
        // for example 0 h 5 m 7 s becomes "00:05:07", the format UpdatePB parses.
        mTimePicker = new MyTimePickerDialog(getContext(), new MyTimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute, int seconds) {
                txtNewTime.setText(String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute) + ":" + String.format("%02d", seconds));
            }
        }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND), true);
        mTimePicker.show();
    }
}
