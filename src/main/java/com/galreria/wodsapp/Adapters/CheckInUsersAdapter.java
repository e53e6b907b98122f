/*
 * Shows the members of one scheduled class as rows that staff can check in or check out, and
 * mirrors each server reply in the row, the member, the class's open slots and the activity's
 * booked count. Tapping a row's button calls checkInAPICall or cancelCheckin, depending on whether
 * the member is already checked in. If the check-in answer is 412, a dialog shows the server's
 * message and an editable fee. Confirming that dialog calls sendInvoice, which checks the member
 * in with that fee. The member objects are changed in place, so the list stays consistent with
 * later rebinds and clicks.
 */
package com.galreria.wodsapp.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galreria.wodsapp.CheckInActivity;
import com.galreria.wodsapp.Helpers.ArrayAdapterExtras;
import com.galreria.wodsapp.Helpers.ColourUtil;
import com.galreria.wodsapp.Helpers.Storage;
import com.galreria.wodsapp.Models.Checkin;
import com.galreria.wodsapp.Models.ScheduleItem;
import com.galreria.wodsapp.Models.User;
import com.galreria.wodsapp.Network.Network;
import com.galreria.wodsapp.R;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;

/**
 * The adapter keeps references to the calling activity and the schedule item, because every
 * successful check-in or check-out changes activity.numBooked and the item's open slots directly.
 */
public class CheckInUsersAdapter extends ArrayAdapterExtras<User>{

    private ArrayList<User> checkedInUsers;
    String nameSearch = "";
    String surnameSearch = "";
    CheckInActivity activity;
    ScheduleItem item;
    private View positiveAction;
    private TextView tvErrorMsg;
    /**
     * Holds the fee field of the most recently built 412 dialog; the dialog's positive-button
     * callback reads this field rather than a local, so it must be set before the dialog is shown.
     */
    EditText txtFee;

    public CheckInUsersAdapter(@NonNull Context context, ArrayList<User> users, CheckInActivity activity, ScheduleItem item) {
        super(context, R.layout.checkin_user_item, users);
        this.activity = activity;
        this.item = item;
    }

    /**
     * Records the text and passes it to multiFilter paired with the method name "getFullname", one
     * search value per method name, so the two arrays must stay the same length and order.
     */
    public void nameFilter(String searchText) throws Exception {
        nameSearch = searchText;
        multiFilter(new String[]{nameSearch},
                new String[]{"getFullname"}
        );
    }

    @Override
    public void filter(String charText) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Get data item for this position
        final User user = getItem(position);
        final ViewHolder holder;

        // Populate the UI with Data
        if(convertView == null) {

            // There is no view at this position, lets create a new one.
            // Inflate the custom Layout
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.checkin_user_item, parent, false);

            // A holder is made only when a new row is inflated and is stored as the view's tag, so
            // recycled rows reuse the looked-up views instead of calling findViewById again.
            holder = new ViewHolder();

            holder.civProfilePicture = convertView.findViewById(R.id.civCheckIn);
            holder.civProfilePicture.setTag("profilepicture");
            holder.tvName = convertView.findViewById(R.id.tvCheckinName);
            holder.btnCheckIn = convertView.findViewById(R.id.btnCheckIn);
            holder.btnCheckIn.setTextColor(Color.WHITE);
            holder.llGroupLayout = convertView.findViewById(R.id.llGroupLayout_Checkin);
            holder.llDivider = convertView.findViewById(R.id.llDivider_Checkin);

            convertView.setTag(holder);

        } else {
            // PopulateData
            holder = (ViewHolder) convertView.getTag();
        }

        // Everything below runs on every bind, fresh or recycled, so each visual property is set
        // in both branches; otherwise a recycled row would keep the previous member's colours and
        // label.
        holder.tvName.setText(user.getName() + " " + user.getSurname());

        // Both cache policies skip the cached copy, so the avatar is fetched again on each bind
        // and a changed picture appears without stale reuse.
        Picasso
                .with(getContext())
                .load(user.getAvatar())
                .memoryPolicy(MemoryPolicy.NO_CACHE )
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .into(holder.civProfilePicture);

        // A member who is booked or checked in gets the highlighted colours; only the button label
        // tells those two states apart.
        if(user.isBooked()== true || user.isCheckedIn() == true) {
            holder.llGroupLayout.setBackgroundColor(ColourUtil.lightenColor(ColourUtil.getPrimary_colour()));
            holder.tvName.setTextColor(Color.WHITE);
            holder.btnCheckIn.setBackground(ColourUtil.getButtonBackground(activity));
        }   else {
            holder.llGroupLayout.setBackgroundColor(Color.WHITE);
            holder.tvName.setTextColor(Color.BLACK);
            holder.btnCheckIn.setBackground(ColourUtil.getGreyButtonBackground(activity));
        }

        if (user.isCheckedIn() == true) {
            holder.btnCheckIn.setText("Checked in");

        } else {
            holder.btnCheckIn.setText("Check in");
        }

        // The listener is replaced on each bind so that it captures this position's user, and the
        // checked-in flag is read at click time, so it reflects any earlier server reply.
        final ViewHolder finalHolder = holder;
        holder.btnCheckIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (user.isCheckedIn() == false) {
                    checkInAPICall(item, user, finalHolder);
                }   else {
                    cancelCheckin(item, user, finalHolder);
                }

            }
        });
        // Return the completed view to render on screen
        return convertView;    }



    /**
     * Sends the check-in for this class and member, with the stored token, and handles three
     * outcomes: 200 updates the state, 412 opens the fee dialog, and anything else shows a toast.
     */
    private void checkInAPICall(final ScheduleItem item, final User user, final ViewHolder finalHolder) {
        final Network network = Network.getInstance(getContext());

        Checkin.NetworkClient checkinNC = network.create(Checkin.NetworkClient.class);

        Call<Checkin> checkinCall = checkinNC.checkIn(item.getId(), user.getId(), Storage.token);
        checkinCall.enqueue(new Callback<Checkin>() {
            @Override
            public void onResponse(Call<Checkin> call, Response<Checkin> response) {
                if (response.code() == 200) {
                    Toast.makeText(activity, "Checked in", Toast.LENGTH_SHORT).show();
                    finalHolder.btnCheckIn.setText("Checked in");
                    user.setCheckedIn(true);
                    // The returned check-in id is kept on the member, because cancelCheckin needs
                    // it to undo this check-in.
                    user.setCheckInID(response.body().getId());
                    // A member who had a booking was already counted, so only a walk-in changes
                    // the totals: for example, open slots go from 3 to 2 and numBooked rises by
                    // one.
                    if (user.isBooked() == false) {
                        activity.numBooked++;
                        item.setOpen_slots(item.getOpen_slots()-1);
                        finalHolder.btnCheckIn.setBackground(ColourUtil.getButtonBackground(activity));
                        finalHolder.llGroupLayout.setBackgroundColor(ColourUtil.lightenColor(ColourUtil.getPrimary_colour()));
                        finalHolder.tvName.setTextColor(Color.WHITE);
                        user.setBooked(true);
                    }
                } else if (response.code() == 412) {
                    // handle invoice
                    Converter<ResponseBody, Checkin> checkinConverter = network.getRetrofit().responseBodyConverter(Checkin.class, new Annotation[0]);
                    try {
                        // A 412 reply carries its data in the error body, so the Retrofit
                        // converter for Checkin is used to read the message and fee from it; if
                        // conversion throws an IOException, only the stack trace is printed and no
                        // dialog appears.
                        Checkin checkin = checkinConverter.convert(response.errorBody());
                        Log.e("ERRO MSG", checkin.getMessage());
                        Log.e("ERRO MSG", checkin.getFee() + "");
                        MaterialDialog dialog = new MaterialDialog.Builder(activity)
                                .customView(R.layout.checkin_failed_dialog, false)
                                .positiveText("Check in")
                                .negativeText(android.R.string.cancel)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        // The fee is read from the field when the button is
                                        // pressed, so an edited amount is what gets invoiced.
                                        // parseDouble expects a plain decimal such as 12.50; other
                                        // text is refused.
                                        double fee;
                                        try {
                                            // Example: the prefilled "12.50" parses to 12.5 and is
                                            // sent as the fee; "12,50" or an empty field shows the
                                            // format toast and sends nothing.
                                            fee = Double.parseDouble(txtFee.getText().toString());
                                        } catch (NumberFormatException e) {
                                            Toast.makeText(activity, "Wrong Format. Please Try Again", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        sendInvoice(item, user, fee, finalHolder);
                                    }
                                })
                                .build();

                        RelativeLayout rlheader = dialog.getCustomView().findViewById(R.id.rlHeader);
                        rlheader.setBackgroundColor(ColourUtil.getPrimary_colour());

                        tvErrorMsg = (TextView) dialog.getCustomView().findViewById(R.id.tvErrorMsg);
                        tvErrorMsg.setText(checkin.getMessage() + "\n\nThe following fee will be invoiced to member:");
                        txtFee = (EditText) dialog.getCustomView().findViewById(R.id.txtFee);
                        // Formats the server fee with two decimals and a period separator, so 12.5
                        // becomes "12.50", which Double.parseDouble can read back.
                        txtFee.setText(String.format(Locale.CANADA, "%.2f", checkin.getFee()));
                        positiveAction = dialog.getActionButton(DialogAction.POSITIVE);

                        dialog.show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(activity, "Cannot Check in", Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(Call<Checkin> call, Throwable t) {
                Toast.makeText(activity, "Network Error: Cannot Check in", Toast.LENGTH_SHORT).show();
                Log.e("NETWORK ERROR", "" + t.getMessage());

            }
        });
    }

    /**
     * Undoes a check-in by using the id stored on the member; it should only be reached for a
     * member who is checked in and whose id was set by a previous check-in or invoice.
     */
    private void cancelCheckin(final ScheduleItem item, final User user, final ViewHolder finalHolder) {
        Network network = Network.getInstance(getContext());
        Checkin.NetworkClient checkinNetworkClient = network.create(Checkin.NetworkClient.class);
        Call<Checkin> checkinCall = checkinNetworkClient.cancelCheckin(user.getCheckInID(), Storage.token);
        checkinCall.enqueue(new Callback<Checkin>() {
            @Override
            public void onResponse(Call<Checkin> call, Response<Checkin> response) {
                if (response.code() == 200) {
                    Toast.makeText(activity, "Checked out", Toast.LENGTH_SHORT).show();
                    finalHolder.btnCheckIn.setText("Check in");
                    // A successful check-out also clears the booking, so the row returns to the
                    // plain white style and the totals always move back: for example, open slots
                    // go from 2 to 3 and numBooked drops by one, whether or not the member had
                    // originally booked.
                    user.setCheckedIn(false);
                    user.setBooked(false);
                    user.setCheckInID("");
                    activity.numBooked--;
                    item.setOpen_slots(item.getOpen_slots()+1);
                    finalHolder.btnCheckIn.setBackground(ColourUtil.getGreyButtonBackground(activity));
                    finalHolder.llGroupLayout.setBackgroundColor(Color.WHITE);
                    finalHolder.tvName.setTextColor(Color.BLACK);

                } else {
                    // Cancel failed
                    Toast.makeText(activity, "Cannot Check out", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Checkin> call, Throwable t) {
                Toast.makeText(activity, "Network Error: Cannot Check out", Toast.LENGTH_SHORT).show();
                Log.e("NETWORK ERROR", "" + t.getMessage());

            }
        });
    }

    /**
     * Checks the member in with a fee to invoice. On a 200 the row changes as for a plain check-in,
     * and the count and open slots change only for a member who was not booked.
     */
    private void sendInvoice(final ScheduleItem item, final User user, double fee, final ViewHolder finalHolder) {
        Network network = Network.getInstance(getContext());

        Checkin.NetworkClient checkinNC = network.create(Checkin.NetworkClient.class);

        Call<Checkin> checkinCall = checkinNC.sendInvoice(item.getId(), user.getId(), fee, 1, Storage.token);
        checkinCall.enqueue(new Callback<Checkin>() {
            @Override
            public void onResponse(Call<Checkin> call, Response<Checkin> response) {
                if (response.code() == 200) {
                    Toast.makeText(activity, "Checked in & Invoice Sent", Toast.LENGTH_SHORT).show();
                    finalHolder.btnCheckIn.setText("Checked in");
                    // The booked flag must be tested before setBooked(true) below; otherwise the
                    // test would always see a booked member and the totals would never change.
                    if (user.isBooked() == false) {
                        activity.numBooked++;
                        item.setOpen_slots(item.getOpen_slots()-1);
                    }
                    user.setCheckedIn(true);
                    user.setCheckInID(response.body().getId());
                    user.setBooked(true);
                    finalHolder.btnCheckIn.setBackground(ColourUtil.getButtonBackground(activity));
                    finalHolder.llGroupLayout.setBackgroundColor(ColourUtil.lightenColor(ColourUtil.getPrimary_colour()));
                    finalHolder.tvName.setTextColor(Color.WHITE);
                } else {
                    Toast.makeText(activity, "Cannot Check in", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Checkin> call, Throwable t) {
                Toast.makeText(activity, "Network Error: Cannot Check in", Toast.LENGTH_SHORT).show();
                Log.e("NETWORK ERROR", "" + t.getMessage());
            }
        });
    }


    /**
     * Caches one row's views, filled once when the row is inflated and then reused on every rebind
     * through the view's tag.
     */
    private class ViewHolder {
        /**
         * The Views in our layout.
         */

        public CircleImageView civProfilePicture;
        public TextView tvName;
        public Button btnCheckIn;
        public LinearLayout llGroupLayout;
        public LinearLayout llDivider;
    }

}
