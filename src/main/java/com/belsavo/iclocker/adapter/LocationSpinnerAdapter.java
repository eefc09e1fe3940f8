/*
 * Supplies Spinner rows that show organization locations by name. getView reuses a recycled row
 * when one is passed in, reading its SpinnerViewHolder from the view tag. Otherwise it inflates
 * the shared single-item layout, hides the code line and stores a new holder in the tag. A null
 * list counts as empty.
 */
package com.belsavo.iclocker.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belsavo.iclocker.R;
import com.belsavo.iclocker.database.model.OrganizationLocation;

import java.util.List;

public class LocationSpinnerAdapter extends BaseAdapter {

    private List<OrganizationLocation> locations;
    /**
     * This must be an Activity, because getView casts it to get the layout inflater. Any other
     * Context throws ClassCastException.
     */
    private Context context;

    public LocationSpinnerAdapter(List<OrganizationLocation> locations, Context context) {
        this.locations = locations;
        this.context = context;
    }

    @Override
    public int getCount() {
        if(locations != null) {
            return locations.size();
        }
        return 0;
    }

    @Override
    public OrganizationLocation getItem(int position) {
        return locations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf finds the first element equal to the item at position. The id equals position
        // unless an earlier element is equal to that item, in which case the earlier index is
        // returned.
        return locations.indexOf(locations.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SpinnerViewHolder spinnerViewHolder;
        View v;
        if(convertView == null){
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            v = inflater.inflate(R.layout.layout_single_spinner_item, parent, false);

            spinnerViewHolder = new SpinnerViewHolder();
            spinnerViewHolder.tvLocationName = v.findViewById(R.id.tv_organization_name);
            TextView tvOrgCode = v.findViewById(R.id.tv_organization_code);
            // Only the name is shown here, so the layout's code line is hidden once at inflation
            // and stays hidden in recycled rows.
            tvOrgCode.setVisibility(View.GONE);

            v.setTag(spinnerViewHolder);
        }else {
            v = convertView;
            // The cast holds because every view this adapter creates carries a SpinnerViewHolder
            // tag and there is a single view type.
            spinnerViewHolder = ((SpinnerViewHolder) convertView.getTag());
        }

        // get item
        OrganizationLocation organizationLocation = locations.get(position);


        // set details on views
        if (organizationLocation != null) {
            String orgName = organizationLocation.getName();
            // A null or empty name shows placeholder text instead of a blank row.
            if (TextUtils.isEmpty(orgName)) {
                orgName = "Empty Address";
            }
            spinnerViewHolder.tvLocationName.setText(orgName);
        }

        return v;
    }

    @Override
    public int getItemViewType(int position) {
        // Deferring to BaseAdapter keeps a single view type, which is what lets getView cast any
        // convertView's tag.
        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    private static class SpinnerViewHolder{
        TextView tvLocationName;
    }
}
