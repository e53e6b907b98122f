/*
 * Lists contact details (phone, email, web and map) as rows with an icon, a description and the
 * detail text. Tapping a row launches the Intent that the ContactDetail supplies, but only if some
 * installed activity can handle it. Rows are recycled through a ViewHolder stored as the view tag.
 */
package com.galreria.wodsapp.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galreria.wodsapp.Models.ContactDetail;
import com.galreria.wodsapp.R;

import java.util.ArrayList;

public class ContactDetailsAdapter extends ArrayAdapter<ContactDetail> {

    public ContactDetailsAdapter(@NonNull Context context, ArrayList<ContactDetail> contactDetails) {
        super(context, R.layout.contact_details_element, contactDetails);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Get data item for this position
        final ContactDetail contactDetail = getItem(position);

        ViewHolder holder;
        // Populate the UI with Data
        if(convertView == null) {
            // There is no view at this position, let's create a new one.
            // Inflate the custom Layout
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.contact_details_element, parent, false);

            holder = new ViewHolder();
            holder.ivIcon = convertView.findViewById(R.id.ivContactDetailsIcon);
            holder.tvDescription = convertView.findViewById(R.id.tvContactDetailsDescrip);
            holder.tvContactDetail = convertView.findViewById(R.id.tvContactDetail);

            convertView.setTag(holder);

        } else {
            // PopulateData
            holder = (ViewHolder) convertView.getTag();
        }

        // The listener is set again on each bind so that it captures this row's item rather than
        // the one a recycled view last showed.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentToHandle = contactDetail.getIntent();
                // resolveActivity returns null when nothing can handle the intent; the tap is then
                // ignored instead of calling startActivity, which would throw
                // ActivityNotFoundException.
                if(intentToHandle.resolveActivity(getContext().getPackageManager()) != null) {
                    getContext().startActivity(intentToHandle);
                }
            }
        });

        // The four checks pick the icon from the intent type; a type that matches none of them
        // leaves the icon as the inflated or recycled row had it.
        if(contactDetail.getIntentType() == ContactDetail.identifier.PHONE) {
            holder.ivIcon.setImageResource(R.drawable.material_phone_icon);
        }

        if(contactDetail.getIntentType() == ContactDetail.identifier.EMAIL) {
            holder.ivIcon.setImageResource(R.drawable.material_email_icon);
        }

        if(contactDetail.getIntentType() == ContactDetail.identifier.WEB) {
            holder.ivIcon.setImageResource(R.drawable.material_web_icon);
        }

        if(contactDetail.getIntentType() == ContactDetail.identifier.MAP) {
            holder.ivIcon.setImageResource(R.drawable.material_maps_icon);
        }




        holder.tvDescription.setText(contactDetail.getContactDescrip());
        holder.tvContactDetail.setText(contactDetail.getContactDetail());


        // Return the completed view to render on screen
        return convertView;
    }

    /**
     * Caches the three views found when a row is inflated, so a recycled row is rebound without
     * searching the layout again.
     */
    private class ViewHolder {
        /**
         * The Views in our layout.
         */

        public ImageView ivIcon;
        public TextView tvDescription;
        public TextView tvContactDetail;
    }
}
