/*
 * Runs a first-run setup wizard that swaps fragments in one container: a profile step, a
 * profile-picture step and a personal-best step, with a "n of total" counter that advances on each
 * move. The picture step takes a picked image and crops it with UCrop into Pictures/<user id>.jpg.
 * It then uploads the image as multipart form data and swaps the step's buttons. Gender is chosen
 * in a dialog whose radio taps go straight to the profile fragment. The crop, upload and gender
 * handlers all read the shared curFragment, so a fragment must register itself there before they
 * run.
 */
package com.galreria.wodsapp;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galreria.wodsapp.Fragments.ProfileSetupFragment;
import com.galreria.wodsapp.Fragments.SetupPBFragment;
import com.galreria.wodsapp.Fragments.SetupProfilePictureFragment;
import com.galreria.wodsapp.Helpers.FileUtils;
import com.galreria.wodsapp.Helpers.Storage;
import com.galreria.wodsapp.Models.PersonalBest;
import com.galreria.wodsapp.Models.ProfilePicture;
import com.galreria.wodsapp.Network.Network;
import com.yalantis.ucrop.UCrop;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InitialSetupActivity extends AppCompatActivity  {

    private RadioButton rbMale, rbFemale;
    /**
     * Personal-best list received under the "pbs" intent extra. It sizes the step counter and is
     * passed on unchanged to the personal-best step.
     */
    private ArrayList<PersonalBest> personalBestResults;
    public static int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 1;
    /**
     * Total step count shown by the counter. It stays 5 unless a "pbs" list arrives in onCreate.
     * curIndex is the current step and starts at 1.
     */
    int index = 5;
    int curIndex = 1;

    FragmentManager fragmentManager;
    private View positiveAction;
    private String selectedGender;

    private static final int REQUEST_SELECT_PICTURE = 0x01;
    private static final int REQUEST_CROP_RESULT = -1;
    /**
     * Fragment registered by setCurFragment or chooseGender. The crop, upload and radio handlers
     * cast it or search its view for the widgets they change.
     */
    private Fragment curFragment;
    private RadioGroup rgGender;
    TextView tvSetupIndex;
    public static final int CHOOSE_PIC_REQUEST_CODE = 1;
    public static final int MEDIA_TYPE_IMAGE = 2;
    public static final int TAKE_PIC_REQUEST_CODE = 0;
    private Uri mMediaUri;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_initial_setup);
        getSupportActionBar().hide();

        tvSetupIndex = findViewById(R.id.tvSetupIndex);
        fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);
        // With a list of 3 personal bests the total becomes 3 + 2 = 5 and the counter reads "1 of
        // 5". Without the extra the counter keeps its layout text and the total stays 5.
        personalBestResults = (ArrayList<PersonalBest>) getIntent().getSerializableExtra("pbs");

        if(personalBestResults != null) {
            index = personalBestResults.size() + 2;
            tvSetupIndex.setText("1 of " + index);
        }
        // The container already holds a fragment when the activity is recreated from saved state.
        // The first step is therefore added only on a fresh start, so no second copy is stacked.
        if(fragment == null) {
            Fragment profileSetupFragment = new ProfileSetupFragment();
            fragmentManager.beginTransaction().add(R.id.fragment_container, profileSetupFragment).commit();
        }

    }

    /**
     * The counter is bumped before the replace, so moving from step 1 of 5 shows "2 of 5".
     */
    public void goToProfilePictureSetup() {
        Fragment profilePictureFragment = new SetupProfilePictureFragment();
        incrementSetupIndex();
        fragmentManager.beginTransaction().replace(R.id.fragment_container, profilePictureFragment).commit();
    }

    /**
     * Hands the personal-best step the same list that came in with the intent, under the same
     * "pbs" key.
     */
    public void goToPBSetup() {
        Fragment setupPBFragment = new SetupPBFragment();
        incrementSetupIndex();
        Bundle bundle = new Bundle();
        bundle.putSerializable("pbs",personalBestResults);
        setupPBFragment.setArguments(bundle);
        fragmentManager.beginTransaction().replace(R.id.fragment_container,setupPBFragment).commit();
    }


    /**
     * Builds a content URI for Pictures/<user id>.jpg through FileProvider, using the package name
     * + ".provider" as authority, and creates the empty file if it is missing. Returns null when
     * external storage is not mounted or the directory can neither be found nor created.
     * createNewFile leaves an existing file in place, so a user keeps one file name.
     */
    private Uri getOutputMediaFileUri(int mediaType) {
        File mediaStorageDir = null;
        Uri uri = null;
        if (isExternalStorageAvailable()) {

            mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES).getAbsolutePath());

            if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) { //return true if directory exists in local storage before or not exists and mkdirs() returns true
                File mediaFile = null;
                String path = mediaStorageDir.getPath() + File.separator;

                if (mediaType == MEDIA_TYPE_IMAGE) {
                    mediaFile = new File(path + Storage.user.getId() + ".jpg");
                    try {
                        mediaFile.createNewFile();
                    } catch (IOException e) {
                    }
                }
                Log.d("UPLOADIMAGE", "FILE: " + Uri.fromFile(mediaFile));
                uri = FileProvider.getUriForFile(this,
                        getApplicationContext().getPackageName() + ".provider",
                        mediaFile);
            }
        }
        return uri;
    }

    /**
     * True only for MEDIA_MOUNTED. Read-only, removed or unmounted states all count as
     * unavailable.
     */
    private boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState(); //should return MEDIA_MOUNTED
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        Log.d("CROP", resultCode + "");

        // Only successful results are dispatched by request code. A picked picture goes to the
        // cropper and a finished crop goes to handleCropResult.
        if (resultCode == RESULT_OK) {

                if (requestCode == REQUEST_SELECT_PICTURE) {

                 mMediaUri = data.getData();
                 // If the returned intent carries no URI, the user sees a toast and no crop
                 // starts.
                 if (mMediaUri == null) {
                     Toast.makeText(this, R.string.toast_cannot_retrieve_selected_image, Toast.LENGTH_SHORT).show();
                 } else {
                     startCropActivity(mMediaUri, MEDIA_TYPE_IMAGE);
                 }


            } else if (requestCode == UCrop.REQUEST_CROP) {
                handleCropResult(data);

            }
        }
        // A UCrop failure arrives with its own result code rather than RESULT_OK, so it is checked
        // on its own; its intent carries the error that handleCropError reads.
        if(resultCode == UCrop.RESULT_ERROR){
            handleCropError(data);
        }

    }



    private String getPath(Uri selectedImage){
        String path = null;
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

            cursor.moveToFirst();
            path = cursor.getString(column_index);

            cursor.close();
        }
        return path;
    }

    /**
     * Prepares Pictures/<user id>.jpg as the crop destination. It then launches UCrop for a 1:1
     * crop under a circular dimmed overlay, saved as JPEG at quality 30 and tinted with the app
     * colours. The source is mMediaUri, which onActivityResult sets to this same uri just before
     * the call. The result comes back to onActivityResult under UCrop.REQUEST_CROP.
     */
    private void startCropActivity(@NonNull Uri uri, int mediaType) {
        File mediaStorageDir = null;
        File mediaFile = null;
            mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES).getAbsolutePath());


            if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) //return true if directory exists in local storage before or not exists and mkdirs() returns true
            {

                Uri mediaUri = mMediaUri;
                String path = mediaStorageDir.getPath() + File.separator;

                if (mediaType == MEDIA_TYPE_IMAGE) {
                    mediaFile = new File(path + Storage.user.getId() + ".jpg");
                    try {
                        mediaFile.createNewFile();
                    } catch (IOException e) {
                    }
                }

                getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
                UCrop.Options options = new UCrop.Options();
                options.setCircleDimmedLayer(true);
                options.withAspectRatio(1,1);
                options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
                options.setCompressionQuality(30);
                options.setToolbarColor(getResources().getColor(R.color.colorPrimary));
                options.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
                options.setActiveWidgetColor(getResources().getColor(R.color.colorAccent));
                // The crop output is written to the per-user file, so each new crop replaces the
                // one before it.
                UCrop.of(mMediaUri, Uri.fromFile(mediaFile))
                        .withOptions(options)
                        .start(this, UCrop.REQUEST_CROP);
            }

    }


    /**
     * Needs curFragment to be the picture step, since it looks up that step's image and buttons in
     * its view. The upload runs asynchronously, while the cropped image is shown at once from the
     * local URI.
     */
    private void handleCropResult(@NonNull Intent result) {
        Log.e("HANDLECROP", "Handling Crop Result");
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            uploadProfilePhoto(resultUri);
            CircleImageView circleImageView = curFragment.getView().findViewById(R.id.civProfilePicSetup);
            circleImageView.setImageURI(resultUri);
            Button btnSkip = (Button) curFragment.getView().findViewById(R.id.btnSetupPPIC_Skip);
            Button btnNext = (Button) curFragment.getView().findViewById(R.id.btnSetupPPIC_Next);
            Button btnChoose = (Button) curFragment.getView().findViewById(R.id.btnSetupPPIC_Choose);
            // Once a picture is set, Skip and Choose are hidden and disabled and only Next
            // remains, so the step can only move forward.
            btnSkip.setVisibility(View.GONE);
            btnSkip.setEnabled(false);
            btnChoose.setVisibility(View.GONE);
            btnChoose.setEnabled(false);
            btnNext.setVisibility(View.VISIBLE);
            btnNext.setEnabled(true);
        } else {
            Toast.makeText(InitialSetupActivity.this, "Cannot Retrieve Cropped Image!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the error carried by the UCrop result intent. When the intent holds none, a generic
     * toast is shown instead.
     */
    private void handleCropError(@NonNull Intent result) {
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            Log.e("CROP", "handleCropError: ", cropError);
            Toast.makeText(this, cropError.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "an unexpected error occurred", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Resolves the cropped URI to a File through FileUtils. It sends the file as the "avatar" part
     * of a multipart body, with the MIME type guessed from the URI's extension and the token from
     * Storage.
     */
    private void uploadProfilePhoto(Uri imageUri) {
        Log.e("UPL", "Uploading new Photo");
        File originalFile = FileUtils.getFile(this, imageUri);
        Log.d("FILE", originalFile.getAbsolutePath());

        RequestBody filePart = RequestBody.create(
                MediaType.parse(getMimeType(imageUri.toString())), originalFile);
        MultipartBody.Part file = MultipartBody.Part.createFormData("avatar", originalFile.getName(), filePart);


        Network network = Network.getInstance(this);

        ProfilePicture.NetworkClient profileNetworkClient = network.create(ProfilePicture.NetworkClient.class);
        Call<ProfilePicture> profilePictureCall = profileNetworkClient.setProfilePicture(file, Storage.token);
        profilePictureCall.enqueue(new Callback<ProfilePicture>() {
            @Override
            public void onResponse(Call<ProfilePicture> call, Response<ProfilePicture> response) {
                // Only status 200 stores the new avatar URL, and curFragment.onResume() then lets
                // the visible step redraw with it. Other statuses leave the avatar unchanged and
                // show no message.
                if (response.code() == 200) {
                    String imageUrl = response.body().getUrl();
                    Log.e("ImageURL", imageUrl);
                    Storage.user.setAvatar(imageUrl);
                    curFragment.onResume();
                }

            }

            @Override
            public void onFailure(Call<ProfilePicture> call, Throwable t) {
                Toast.makeText(InitialSetupActivity.this, "Network Error: Couldn't upload Picture", Toast.LENGTH_SHORT).show();
            }
        });
    }







    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    public Fragment getCurFragment() {
        return curFragment;
    }

    public void setCurFragment(Fragment curFragment) {
        this.curFragment = curFragment;
    }


    /**
     * Relies on chooseGender having run first: curFragment must be the ProfileSetupFragment and
     * positiveAction the dialog's Save button, which the first tap enables. A tap that checks
     * rbFemale stores "female" and forwards it to the fragment at once, which is why the Save
     * callback has nothing left to do.
     */
    public void onRadioButtonClicked(View view) {
        ProfileSetupFragment profileSetupFragment = (ProfileSetupFragment) curFragment;
        positiveAction.setEnabled(true);
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.rbMale:
                if (checked) {
                    selectedGender = "male";
                }
                profileSetupFragment.setGender(selectedGender);
                break;
            case R.id.rbFemale:
                if (checked) {
                    selectedGender = "female";
                }
                profileSetupFragment.setGender(selectedGender);
                break;

        }
    }


    /**
     * Registers the calling fragment as curFragment, then shows the gender dialog with Save and
     * Cancel. Save is disabled right after show and stays disabled until onRadioButtonClicked
     * enables it, so nothing can be saved before a choice is made.
     */
    public void chooseGender(Fragment curFragment) {
        this.curFragment = curFragment;
        final MaterialDialog dialog = new MaterialDialog.Builder(this)

                .customView(R.layout.choose_gender_dialog, false)
                .positiveText(R.string.save)
                .negativeText(android.R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        //do nothing
                    }
                })
                .build();
        positiveAction = dialog.getActionButton(DialogAction.POSITIVE);

        rgGender = (RadioGroup) dialog.getCustomView().findViewById(R.id.rgGender);
        rbMale = (RadioButton) dialog.getCustomView().findViewById(R.id.rbMale);
        rbFemale = (RadioButton) dialog.getCustomView().findViewById(R.id.rbFemale);
        dialog.show();
        positiveAction.setEnabled(false);
    }


    private void getPersonalBestResults() {
        Network network = Network.getInstance(this);
        PersonalBest.NetworkClient personalBestNetworkClient = network.create(PersonalBest.NetworkClient.class);
        Call<PersonalBest.ApiHolder> personalBestCall = personalBestNetworkClient.getPersonalBestResults(Storage.user.getId(), Storage.token);
        personalBestCall.enqueue(new Callback<PersonalBest.ApiHolder>() {
            @Override
            public void onResponse(Call<PersonalBest.ApiHolder> call, Response<PersonalBest.ApiHolder> response) {
                if (response.code() == 200) {
                    personalBestResults = response.body().getPersonalBestResults();
                    Log.e("PBS", personalBestResults.toString());
                    index = personalBestResults.size();
                    tvSetupIndex.setVisibility(View.VISIBLE);

                } else {
                    Toast.makeText(InitialSetupActivity.this, "Couldn't fetch personal best", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<PersonalBest.ApiHolder> call, Throwable t) {
                Toast.makeText(InitialSetupActivity.this, "Network Error: couldn't fetch personal best", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Advances the step and rewrites the counter; with curIndex 2 and index 5 it reads "3 of 5".
     */
    public void incrementSetupIndex() {
        curIndex ++ ;
        tvSetupIndex.setText(curIndex + " of " + index);
    }

    /**
     * GONE removes the counter from the layout, so it no longer takes space.
     */
    public void hideIndex() {
        tvSetupIndex.setVisibility(View.GONE);
    }
}
