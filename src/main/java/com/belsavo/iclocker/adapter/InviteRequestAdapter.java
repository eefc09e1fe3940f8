/*
 * Shows join-company requests in a RecyclerView, one row per InviteRequestItem with the company
 * logo, name, status and how long ago the request was made. onCreateViewHolder inflates the row
 * layout, and InvitesViewHolder looks up its four views once. onBindViewHolder then reads the item
 * at a position and fills those views. The logo arrives as a Base64 string, and getImage turns it
 * into a Bitmap or falls back to the purple clock drawable. The list given to the constructor is
 * kept as is and read on every bind and count, so RecyclerView must be notified whenever it
 * changes.
 */
package com.belsavo.iclocker.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.crash.FirebaseCrash;
import com.belsavo.iclocker.R;
import com.belsavo.iclocker.rest.InviteRequestItem;
import com.belsavo.iclocker.utils.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class InviteRequestAdapter extends RecyclerView.Adapter<InviteRequestAdapter.InvitesViewHolder> {
    public static final String TAG = "InviteRequestAdapter";

    private Activity activity;
    private List<InviteRequestItem> items;

    /**
     * Every bound row gets this listener, so rows react to taps without doing anything. One
     * instance is shared by all rows instead of being created on each bind.
     */
    private View.OnClickListener noOpClickListener = view -> { /*no op*/ };

    public InviteRequestAdapter(Activity activity, List<InviteRequestItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public InvitesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v1 = LayoutInflater.from(activity).inflate(R.layout
                .item_view_join_company_request_row, parent, false);
        return new InvitesViewHolder(v1);
    }

    @Override
    public void onBindViewHolder(InvitesViewHolder holder, int position) {
        final InviteRequestItem invite = items.get(position);
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        // These defaults apply when the item is null. An empty status leaves the status view
        // untouched, and a null logo shows the placeholder.
        boolean isPending = false;
        String companyName = "";
        String status = "";
        Bitmap companyLogo = null;
        if (invite != null) {
            // created is treated as milliseconds since the epoch, as Date expects. A value of 0
            // counts as missing, and the request-time text is then not set.
            long time = invite.getCreated();
            Date date = new Date(time);
            String timeString = dateFormat.format(date);
            companyName = invite.getOrgName();
            status = invite.getStatus();
            companyLogo = getImage(invite.getOrgLogo());
            holder.itemView.setOnClickListener(noOpClickListener);
            // The item is stored as the row's tag so code holding the view can get back the
            // request it shows.
            holder.itemView.setTag(invite);

            if (time != 0) {
                // getTimeAgo receives seconds, so created 1,700,000,000,000 ms is passed as
                // 1,700,000,000.
                String requestTime = DateUtil.getTimeAgo(time/1000);
                holder.tvRequestTime.setText(requestTime);
            }
        }

        if (!TextUtils.isEmpty(companyName)) {
            holder.tvCompanyName.setText(companyName);
        }

        // getImage returns null when valid Base64 does not decode to an image, and it is never
        // called for a null item. Both cases show the placeholder drawable.
        if (companyLogo != null) {
            holder.companyLogo.setImageBitmap(companyLogo);
        } else {
            holder.companyLogo.setImageResource(R.drawable.ic_clocker_purple);
        }

        if (!TextUtils.isEmpty(status)) {
            holder.tvStatus.setText(status);

            // PENDING and APPROVED, in any letter case, are shown in dark grey. Any other
            // non-empty status is shown in red.
            if (status.equalsIgnoreCase("PENDING") || status.equalsIgnoreCase("APPROVED")) {
                isPending = true;
            }
            holder.tvStatus.setTextColor(isPending
                    ? ContextCompat.getColor(activity, R.color.dark_grey)
                    : ContextCompat.getColor(activity, R.color.red_color));
        }
    }

    @Nullable
    private Bitmap getImage(String imageString){
        Bitmap bitmap = null;
        if(imageString == null){
            bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_clocker_purple);
        }else{
            try {
                byte[] imageStringArray = Base64.decode(imageString, Base64.NO_WRAP);
                bitmap = BitmapFactory.decodeByteArray(imageStringArray, 0, imageStringArray.length);
            }catch (IllegalArgumentException e){
                FirebaseCrash.report(e);
                Crashlytics.logException(e);
                bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_clocker_purple);
            }
        }
        return bitmap;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Keeps the row's views found once at creation, so binding does not search the layout again on
     * every scroll.
     */
    public class InvitesViewHolder extends RecyclerView.ViewHolder {

        ImageView companyLogo;
        TextView tvCompanyName;
        TextView tvStatus;
        TextView tvRequestTime;

        InvitesViewHolder(View itemView) {
            super(itemView);

            companyLogo = itemView.findViewById(R.id.company_logo);
            tvCompanyName = itemView.findViewById(R.id.company_name);
            tvStatus = itemView.findViewById(R.id.status);
            tvRequestTime = itemView.findViewById(R.id.request_time);

        }
    }

}
