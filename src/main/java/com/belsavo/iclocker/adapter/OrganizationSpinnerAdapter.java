/*
 * Supplies Spinner rows that list organizations, each showing the organization's name and code.
 * getView reuses a recycled row or inflates the shared single-item layout. It caches both text
 * views in a SpinnerViewHolder stored as the view's tag. A null list counts as empty.
 */
package com.belsavo.iclocker.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belsavo.iclocker.R;
import com.belsavo.iclocker.database.model.Organization;

import java.util.List;

public class OrganizationSpinnerAdapter extends BaseAdapter {

    private List<Organization> organizations;
    /**
     * This must be an Activity, because getView casts it to get the layout inflater. Any other
     * Context throws ClassCastException.
     */
    private Context context;

    public OrganizationSpinnerAdapter(List<Organization> organizations, Context context) {
        this.organizations = organizations;
        this.context = context;
    }

    @Override
    public int getCount() {
        if(organizations != null){
            return organizations.size();
        }
        return 0;
    }

    @Override
    public Organization getItem(int position) {
        return organizations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so a selection has to be read by position through getItem
        // rather than by id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        SpinnerViewHolder spinnerViewHolder;

        if(convertView == null){
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            v = inflater.inflate(R.layout.layout_single_spinner_item, parent, false);

            spinnerViewHolder = new SpinnerViewHolder();
            spinnerViewHolder.tvOrgName = v.findViewById(R.id.tv_organization_name);
            spinnerViewHolder.tvOrgCode = v.findViewById(R.id.tv_organization_code);
            v.setTag(spinnerViewHolder);
        }else{
            v = convertView;
            // The cast holds because every view this adapter creates gets a SpinnerViewHolder tag
            // and there is one view type.
            spinnerViewHolder = ((SpinnerViewHolder) convertView.getTag());
        }

        // get item
        Organization organization = organizations.get(position);

        // set details on views
        if (organization != null) {

            // Both fields are set on every bind of a non-null item, replacing whatever a recycled
            // row showed.
            spinnerViewHolder.tvOrgName.setText(organization.getName());
            spinnerViewHolder.tvOrgCode.setText(organization.getOrgCode());

        }

        return v;
    }

    @Override
    public int getItemViewType(int position) {
        // Deferring to BaseAdapter keeps a single view type, so any convertView has this adapter's
        // layout and tag.
        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    private static class SpinnerViewHolder{
        TextView tvOrgName;
        TextView tvOrgCode;
    }
}
