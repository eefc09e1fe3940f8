/*
 * Feeds a spinner of country phone codes from a list of CountryCode objects. getView reuses rows
 * through a view holder kept in the row's tag and shows only the phone code. getCountryCodeIndex
 * turns a country code into a spinner position so a caller can preselect it.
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
import com.belsavo.iclocker.pojo.CountryCode;

import java.util.List;

public class CountryCodeAdapter extends BaseAdapter {

  private List<CountryCode> countryCodes;
  private Context context;

  public CountryCodeAdapter(List<CountryCode> countryCodes, Context context) {
    this.countryCodes = countryCodes;
    this.context = context;
  }

  @Override
  public int getCount() {

    // A null list counts as empty, so the spinner shows no rows instead of failing.
    if (countryCodes != null) {
      return countryCodes.size();
    }
    return 0;
  }

  @Override
  public CountryCode getItem(int position) {
    return countryCodes.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The id is the first index of an equal entry, so duplicates share an id: if positions 1 and 4
    // hold equal codes, position 4 gets id 1.
    return countryCodes.indexOf(countryCodes.get(position));
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    SpinnerViewHolder spinnerViewHolder;
    if (convertView == null) {
      // context must be an Activity, or this cast throws ClassCastException the first time a row
      // is inflated.
      LayoutInflater inflater = ((Activity) context).getLayoutInflater();

      convertView = inflater.inflate(R.layout.layout_country_code_item, parent, false);
      spinnerViewHolder = new SpinnerViewHolder();
      spinnerViewHolder.tvPhoneCode = convertView.findViewById(R.id.tv_phone_code);
      convertView.setTag(spinnerViewHolder);
    } else {
      spinnerViewHolder = (SpinnerViewHolder) convertView.getTag();
    }

    CountryCode countryCode = countryCodes.get(position);

    if (countryCode != null) {
      String code = countryCode.getCountryCode();
      String phoneCode = countryCode.getPhoneCode();
      spinnerViewHolder.tvPhoneCode.setText(phoneCode);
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

  public int getCountryCodeIndex(
      List<CountryCode> countryCodes,
      String countryCode) {
    // Linear scan by exact, case-sensitive match. With no match or an empty list it returns 0,
    // which selects the first entry. Example: for the list [GH, NG], "NG" gives 1 and "ng" gives
    // 0.
    for (int i = 0; i < countryCodes.size(); i++) {
      if (countryCodes.get(i).getCountryCode().equals(countryCode)) {
        return i;
      }
    }
    return 0;
  }

  private static class SpinnerViewHolder {
    TextView tvPhoneCode;
  }
}
