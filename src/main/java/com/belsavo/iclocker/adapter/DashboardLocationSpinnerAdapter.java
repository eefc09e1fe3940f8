/*
 * Backs a searchable dropdown of organization locations, each row showing the location name and
 * its organization. The adapter keeps a full copy of the locations. Its filter matches typed text
 * against the names in that copy and replaces the shown items with the matches. When a location
 * has no organization name, getView fetches it asynchronously through OrganizationViewModel.
 */
package com.belsavo.iclocker.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.belsavo.iclocker.R;
import com.belsavo.iclocker.database.model.OrganizationLocation;
import com.belsavo.iclocker.database.viewmodel.OrganizationViewModel;

import java.util.ArrayList;
import java.util.List;

public class DashboardLocationSpinnerAdapter extends ArrayAdapter<OrganizationLocation> implements Filterable {

  private List<OrganizationLocation> locations;
  /**
   * Snapshot taken once at construction. Filtering always searches this copy, so a query can
   * narrow and widen again even after the shown list has been cleared.
   */
  private List<OrganizationLocation> allLocations;
  private List<OrganizationLocation> filteredLocations;
  private Activity activity;

  public DashboardLocationSpinnerAdapter(List<OrganizationLocation> locations,
      Activity activity) {
    super(activity, android.R.layout.simple_list_item_1, locations);
    this.locations = locations;
    this.activity = activity;
    this.allLocations = new ArrayList<>(locations);
    // Replaced with a new list at the start of each filter pass.
    this.filteredLocations = new ArrayList<>(locations);
  }

  @Override
  public int getCount() {

    // clear() and add() in publishResults change the list given to super, which is the same object
    // as locations. That is why this count follows the current matches.
    if (locations != null) {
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
    // First index of an equal entry, so equal locations share an id: if positions 0 and 3 are
    // equal, position 3 gets id 0.
    return locations.indexOf(locations.get(position));
  }

  @NonNull
  @Override
  public View getView(int position, View convertView, @NonNull ViewGroup parent) {
    SpinnerViewHolder spinnerViewHolder;
    if (convertView == null) {
      LayoutInflater inflater = activity.getLayoutInflater();

      convertView = inflater.inflate(R.layout.layout_dashboard_spinner_item, parent, false);
      spinnerViewHolder = new SpinnerViewHolder();
      spinnerViewHolder.tvLocationName = convertView.findViewById(R.id.tv_location_name);
      spinnerViewHolder.tvOrgName = convertView.findViewById(R.id.tv_organization_name);
      convertView.setTag(spinnerViewHolder);
    } else {
      spinnerViewHolder = (SpinnerViewHolder) convertView.getTag();
    }

    OrganizationLocation location = locations.get(position);

    if (location != null) {
      // getName() must be non-null. A name that is blank after trimming shows as "Empty Address".
      String expectedAddress = location.getName().trim();
      if (TextUtils.isEmpty(expectedAddress)) {
        expectedAddress = "Empty Address";
      }
      spinnerViewHolder.tvLocationName.setText(expectedAddress);

      String organizationName = location.getOrgName();
      // The tag records which location this row now shows. The callback below compares against it
      // by identity, which drops results for a row that has since been rebound.
      spinnerViewHolder.tvOrgName.setTag(location);
      if (!TextUtils.isEmpty(organizationName)) {
        spinnerViewHolder.tvOrgName.setText(organizationName.trim());
      } else {
        // With no stored organization name, it is fetched by organization and user id. The text is
        // set only if an organization comes back and the row still shows this location.
        spinnerViewHolder.tvOrgName.setText(null);
        // A new view model is created on each such bind, so scrolling back over a row without an
        // organization name starts a fresh lookup.
        new OrganizationViewModel(activity.getApplication()).fetchSingleOrganization(
            location.getOrganizationId(),
                location.getUserId(), organization -> {
                  if (organization != null && spinnerViewHolder.tvOrgName.getTag() == location) {
                    spinnerViewHolder.tvOrgName.setText(organization.getName());
                  }
                });
      }
    }
    return convertView;
  }

  @Override
  public int getItemViewType(int position) {
    return super.getItemViewType(position);
  }

  @Override
  public int getViewTypeCount() {
    return super.getViewTypeCount();
  }

  @NonNull
  @Override
  public Filter getFilter() {
    return locationFilter;
  }

  private Filter locationFilter = new Filter() {

    @Override
    public CharSequence convertResultToString(Object resultValue) {
      // This is the text put in the field when a suggestion is chosen: the trimmed name plus the
      // organization in parentheses with no space, e.g. "Depot(North)". With no organization name,
      // only "Depot" is used.
      OrganizationLocation location = (OrganizationLocation) resultValue;
      String expectedAddress = location.getName().trim();
      String organizationName = location.getOrgName();
      if (TextUtils.isEmpty(organizationName)) {
        return expectedAddress;
      }

      return expectedAddress + "(" + organizationName + ")";
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
      FilterResults filterResults;
      // A null constraint skips matching and returns empty results with a count of zero.
      if (constraint != null) {
        filteredLocations = new ArrayList<>();
        for (OrganizationLocation location: allLocations){
          String expectedAddress = location.getName().trim();
          String sentence = expectedAddress;
          String part = constraint.toString();

          // Case-insensitive substring match on the trimmed name only; organization names are not
          // searched. For example, "dep" matches "Depot ", but "north" does not match it even when
          // its organization is North. An empty constraint matches every location.
          if (sentence.toLowerCase().contains(part.toLowerCase())){
            filteredLocations.add(location);
          }
        }

        filterResults = new FilterResults();
        // values is the list built by this pass; a later pass builds a new one.
        filterResults.values = filteredLocations;
        filterResults.count = filteredLocations.size();
      } else {
        filterResults = new FilterResults();
      }

      return filterResults;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
      ArrayList<OrganizationLocation> organizations = (ArrayList<OrganizationLocation>) results.values;
      // The matches replace the items shown. A zero count, including a null constraint, leaves the
      // list empty. values is null in that case and is never iterated.
      if (results.count > 0) {
        clear();
        for (OrganizationLocation location : organizations){
          add(location);
          notifyDataSetChanged();
        }
      } else {
        clear();
        notifyDataSetChanged();
      }
    }
  };

  private static class SpinnerViewHolder {
    TextView tvLocationName;
    TextView tvOrgName;
  }

}
