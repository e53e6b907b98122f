/*
 * Lets a first-run user pick a profile picture and then move on. Choose registers this fragment
 * with InitialSetupActivity and starts an image content chooser from the activity, so the activity
 * receives the result. onResume shows Storage.user's avatar whenever one is set. Skip and Next
 * share one listener, which reads the personal bests from the activity's intent and opens either
 * MainActivity or the personal-best setup.
 */
package com.galreria.wodsapp.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galreria.wodsapp.Helpers.Storage;
import com.galreria.wodsapp.InitialSetupActivity;
import com.galreria.wodsapp.MainActivity;
import com.galreria.wodsapp.Models.PersonalBest;
import com.galreria.wodsapp.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * First-run step for the profile picture. The pick is started from the activity, which crops and
 * uploads it and then shows it here; Skip or Next goes on to the personal bests.
 */
public class SetupProfilePictureFragment extends Fragment {

    private CircleImageView civProfilePic;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setup_profile_picture, container, false);
        civProfilePic = view.findViewById(R.id.civProfilePicSetup);

        Button btnChoose = view.findViewById(R.id.btnSetupPPIC_Choose);
        btnChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires that InitialSetupActivity hosts this fragment. The fragment is
                // recorded as current so the activity can reach it once the pick is handled.
                InitialSetupActivity activity = (InitialSetupActivity) getActivity();
                activity.setCurFragment(SetupProfilePictureFragment.this);
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                activity.startActivityForResult(Intent.createChooser(intent, "Choose a picture"),
                        InitialSetupActivity.CHOOSE_PIC_REQUEST_CODE);
            }
        });

        View.OnClickListener goOn = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<PersonalBest> pbs = (ArrayList<PersonalBest>) getActivity().getIntent().getSerializableExtra("pbs");
                // If there are no personal bests to fill in, because the extra is missing or
                // empty, the step is skipped: MainActivity opens and finish() takes the setup
                // activity off the back stack.
                if (pbs == null || pbs.isEmpty()) {
                    startActivity(new Intent(getActivity(), MainActivity.class));
                    getActivity().finish();
                } else {
                    ((InitialSetupActivity) getActivity()).goToPBSetup();
                }
            }
        };
        view.findViewById(R.id.btnSetupPPIC_Skip).setOnClickListener(goOn);
        view.findViewById(R.id.btnSetupPPIC_Next).setOnClickListener(goOn);
        return view;
    }

    /**
     * Also run by the activity once the upload is answered, to show the stored picture.
     */
    @Override
    public void onResume() {
        super.onResume();
        // With no avatar, the view keeps whatever its layout gives it.
        if (Storage.user.getAvatar() != null) {
            Picasso.with(getContext()).load(Storage.user.getAvatar()).into(civProfilePic);
        }
    }
}
