/*
 * Shows attendees as rows with name, email, enrollment label and color, and a profile picture
 * decoded from a stored string or a default icon. The attendee is kept as the row's tag, and one
 * shared click listener reads it back. Attendees who are not enrolled get an error dialog.
 * Enrolled attendees open AttendeeDetailFragment in the side container in two-pane layouts, or
 * AttendeeDetailActivity otherwise, and both receive the email under "ARG_ATTENDEE_EMAIL". A view
 * holder can also fetch a picture from the remote service, show it and save it back to the local
 * attendee record.
 */
package com.belsavo.iclocker.singledevice.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.belsavo.iclocker.MainApplication;
import com.belsavo.iclocker.R;
import com.belsavo.iclocker.database.model.Attendee;
import com.belsavo.iclocker.database.viewmodel.LocationAttendeeViewModel;
import com.belsavo.iclocker.fragment.GenericDialog;
import com.belsavo.iclocker.interfaces.BioCloudClient;
import com.belsavo.iclocker.rest.response.login.ImageRequestResponse;
import com.belsavo.iclocker.services.HttpClientBuilder;
import com.belsavo.iclocker.singledevice.activity.AttendeeDetailActivity;
import com.belsavo.iclocker.singledevice.activity.AttendeeListActivity;
import com.belsavo.iclocker.singledevice.fragment.AttendeeDetailFragment;
import com.belsavo.iclocker.utils.Utilities;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class AttendeesRecyclerViewAdapter extends RecyclerView.Adapter<AttendeesRecyclerViewAdapter.ViewHolder> {

    /**
     * Supplies the strings, colors and fragment manager, and launches the detail activity.
     */
    private final AttendeeListActivity listActivity;
    /**
     * Chooses between showing the detail fragment in place and starting a separate detail
     * activity.
     */
    private final boolean twoPane;

    private boolean isDirty = false;

    /**
     * Stored as the reference passed in; a null list is treated as empty by getItemCount.
     */
    private List<Attendee> attendees;

    public AttendeesRecyclerViewAdapter(AttendeeListActivity parent,
                                        List<Attendee> items,
                                        boolean twoPane) {
        this.attendees = items;
        this.listActivity = parent;
        this.twoPane = twoPane;
        // Stable IDs are turned on here, but getItemId returns the position, so each ID follows
        // the row's place in the list.
        this.setHasStableIds(true);
    }

    @NonNull
    @Override
    public AttendeesRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                                      int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_content, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // Rows whose entry is null are left unbound.
        final Attendee attendee = attendees.get(position);
        if (attendee != null) {
            holder.mTvAttendeeName.setText(attendee.getName());
            holder.mTvAttendeeEmail.setText(attendee.getEmail());
            // An empty or null image string falls back to the default icon, so a recycled row does
            // not keep the previous attendee's bitmap.
            if(!TextUtils.isEmpty(attendee.getUserImage())) {
                Bitmap bitmap = Utilities.convertStringToBitmap(attendee.getUserImage());
                holder.mProfileImage.setImageBitmap(bitmap);
            } else {
                holder.mProfileImage.setImageDrawable(ContextCompat.getDrawable(MainApplication
                        .getContext(), R.drawable.ic_account_circle_black_48dp));
            }
            // The tag is set on every bind, so the shared listener always reads the attendee that
            // is currently bound to the row.
            holder.itemView.setOnClickListener(itemClickListener);
            holder.itemView.setTag(attendee);
            holder.mTvEnrollment.setText(attendee.isEnrolled() ?"Enrolled" : "Not Enrolled");
            // Both the label and its color come from isEnrolled, so a row shows either green-style
            // "Enrolled" or the not-enrolled color with "Not Enrolled", each from its own color
            // resource.
            holder.mTvEnrollment.setTextColor(attendee.isEnrolled() ? ContextCompat.getColor(listActivity,R.color.enrolled) : ContextCompat.getColor(listActivity, R.color.not_enrolled));
        }
    }

    @Override
    public int getItemCount() {
        return attendees != null ? attendees.size() : 0;
    }

    /**
     * Enrollment is checked before any navigation, so a row that is not enrolled never opens a
     * detail view.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Attendee attendee = (Attendee) view.getTag();
            if(!attendee.isEnrolled()) {
                displayAlert(listActivity.getString(R.string.single_device_face_not_enrolled),
                        listActivity.getString(R.string.single_device_not_enrolled_message), "error");
                return;
            }
                // Both branches pass the email under the same key, so each detail view can load
                // the attendee from that key alone.
                if (twoPane) {
                    Bundle arguments = new Bundle();
                    arguments.putString("ARG_ATTENDEE_EMAIL", attendee.getEmail());
                    AttendeeDetailFragment fragment = new AttendeeDetailFragment();
                    fragment.setArguments(arguments);
                    listActivity.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.item_detail_container, fragment)
                            .commit();
                } else {
                    Context context = view.getContext();
                    Intent intent = new Intent(listActivity, AttendeeDetailActivity.class);
                    Timber.tag("AttendeeRecycler").e(attendee.toString());
                    intent.putExtra("ARG_ATTENDEE_EMAIL", attendee.getEmail());
                    listActivity.startActivity(intent);
                }
        }
    };
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so holders are pooled by
        // position; onCreateViewHolder ignores viewType and inflates the same layout each time.
        return position;
    }

        /**
         * Looks up the row's four views once so that binding does not search the layout again.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

        final TextView mTvAttendeeName;
        final TextView mTvAttendeeEmail;
        final TextView mTvEnrollment;
        final ImageView mProfileImage;

        ViewHolder(View view) {
            super(view);
            mTvAttendeeName = view.findViewById(R.id.tv_user_name);
            mTvAttendeeEmail = view.findViewById(R.id.tv_user_email);
            mTvEnrollment = view.findViewById(R.id.tv_user_enrolment);
            mProfileImage = view.findViewById(R.id.attendee_profile_image);
        }

        /**
         * Sends an asynchronous request for the attendee's image by email. A non-empty verifiable
         * image is decoded, shown and saved to the local record. A null body or a failed call
         * shows the default icon. A body with no data or an empty image leaves the current picture
         * as it is.
         */
        void setProfileImage(String email) {
            BioCloudClient bioCloudClient = new HttpClientBuilder(true).createService(BioCloudClient.class);
            Call<ImageRequestResponse> imageCall = bioCloudClient.requestUserImage(email);
            imageCall.enqueue(new Callback<ImageRequestResponse>() {

                @Override
                public void onResponse(@NonNull Call<ImageRequestResponse> call, @NonNull Response<ImageRequestResponse> response) {
                    ImageRequestResponse responseObj = response.body();
                    if(responseObj != null) {
                        ImageRequestResponse.Data data = responseObj.getData();
                        if (data != null) {
                            String profileImage = data.getVerifiableImg();
                            if (!TextUtils.isEmpty(profileImage)) {
                                Bitmap bitmap = Utilities.convertStringToBitmap(profileImage);
                                mProfileImage.setImageBitmap(bitmap);
                                updateAttendeeObject(email, profileImage);
                            }
                        }
                    } else  {
                        mProfileImage.setImageDrawable(ContextCompat.getDrawable(MainApplication.getContext(), R.drawable.ic_account_circle_black_48dp));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ImageRequestResponse> call, @NonNull Throwable t) {
                    mProfileImage.setImageDrawable(ContextCompat.getDrawable(listActivity, R.drawable.ic_account_circle_black_48dp));

                }
            });

        }
    }

    /**
     * Does nothing without a host activity. The dialog is not cancelable, and its text and type
     * are passed as arguments under "message", "description" and "dialog_type".
     */
    private void displayAlert (String message, String description, String type) {
        if (listActivity != null) {
            Bundle args = new Bundle();
            args.putString("message", message);
            args.putString("description", description);
            args.putString("dialog_type", type);
            GenericDialog enrollDialog = new GenericDialog();
            FragmentManager fragmentManager = listActivity.getSupportFragmentManager();
            enrollDialog.setCancelable(false);
            enrollDialog.setArguments(args);
            enrollDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Dismiss);
            enrollDialog.setOnDismiss(()-> Log.e("ARVA", "displayAlert: enroll dialog cancelled"));
            // show() can throw IllegalStateException, for example after the host's state has been
            // saved. The exception is reported to Crashlytics instead of crashing the app.
            try {
                enrollDialog.show(fragmentManager, "auth_alert");
            } catch (IllegalStateException e) {
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Looks up the local attendee by email and stores the new image string on it. If no attendee
     * is found, nothing changes, and the result of the update is not used.
     */
    private void updateAttendeeObject(String email, String profileImage) {
        LocationAttendeeViewModel locationAttendeeViewModel = new LocationAttendeeViewModel(MainApplication.getInstance());
        locationAttendeeViewModel.fetchAttendee(email, attendee -> {
            if (null != attendee) {
                attendee.setUserImage(profileImage);
                locationAttendeeViewModel.updateSingleLocationAttendeeModel(attendee, model -> {

                });
             }
        });
    }

}
