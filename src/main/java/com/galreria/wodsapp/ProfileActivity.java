/*
 * Shows the signed-in user from Storage.user, a Settings button, and those Storage.gym contact
 * methods that are set, each paired with an intent for ContactDetailsAdapter. The contact list is
 * built once in onCreate. Name, email, role and avatar are read in onResume, so they refresh after
 * ProfileSettingsActivity returns. Storage.gym must be loaded before this screen opens. The action
 * bar is hidden and ColourUtil applies the app bar colour.
 */
package com.galreria.wodsapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.galreria.wodsapp.Adapters.ContactDetailsAdapter;
import com.galreria.wodsapp.Helpers.ColourUtil;
import com.galreria.wodsapp.Helpers.Storage;
import com.galreria.wodsapp.Models.ContactDetail;
import com.galreria.wodsapp.Models.Gym;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The signed-in user's profile, the way to the settings, and the gym's contact details.
 */
public class ProfileActivity extends AppCompatActivity {

    /**
     * Implemented by screens that react to profile changes.
     */
    public interface Listener {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        getSupportActionBar().hide();
        ColourUtil.setAppbarColour(this);

        ImageButton ibBack = findViewById(R.id.ibBack);
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Button btnSettings = findViewById(R.id.btnProfileSettings);
        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProfileActivity.this, ProfileSettingsActivity.class));
            }
        });

        // A detail is added only when its field is non-null, in a fixed order: phone, email,
        // website, address.
        Gym gym = Storage.gym;
        ArrayList<ContactDetail> contactDetails = new ArrayList<>();
        if (gym.getContact_number() != null) {
            // ACTION_DIAL with a tel: URI opens the dialler with the number filled in, without
            // placing the call.
            contactDetails.add(new ContactDetail("Phone", gym.getContact_number(),
                    new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + gym.getContact_number())), ContactDetail.identifier.PHONE));
        }
        if (gym.getEmail() != null) {
            // ACTION_SENDTO with a mailto: URI limits the choice to email apps.
            contactDetails.add(new ContactDetail("Email", gym.getEmail(),
                    new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + gym.getEmail())), ContactDetail.identifier.EMAIL));
        }
        if (gym.getWebsite_url() != null) {
            contactDetails.add(new ContactDetail("Website", gym.getWebsite_url(),
                    new Intent(Intent.ACTION_VIEW, Uri.parse(gym.getWebsite_url())), ContactDetail.identifier.WEB));
        }
        if (gym.getAddress() != null) {
            // geo:0,0?q= asks a maps app to search for the address text. Uri.encode escapes the
            // address, so "1 Main St" becomes 1%20Main%20St.
            contactDetails.add(new ContactDetail("Address", gym.getAddress(),
                    new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(gym.getAddress()))), ContactDetail.identifier.MAP));
        }
        ListView lvContactDetails = findViewById(R.id.lvContactDetails);
        lvContactDetails.setAdapter(new ContactDetailsAdapter(this, contactDetails));
    }

    /**
     * Shows the user again on return, so changes made in the settings appear.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ((TextView) findViewById(R.id.tvProfileFullName)).setText(Storage.user.getFullname());
        ((TextView) findViewById(R.id.tvProfileEmail)).setText(Storage.user.getEmail());
        ((TextView) findViewById(R.id.tvProfileRole)).setText(Storage.user.getRole_name());
        if (Storage.user.getAvatar() != null) {
            Picasso.with(this).load(Storage.user.getAvatar()).into((CircleImageView) findViewById(R.id.civProfilePic));
        }
    }
}
