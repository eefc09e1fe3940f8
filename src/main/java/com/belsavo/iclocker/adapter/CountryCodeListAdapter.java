/*
 * Lists countries in a RecyclerView, each row showing the name, the phone code and a flag image
 * read from the app's assets. Clicks go to one listener set through setOnClickListener, which
 * finds the tapped CountryCode in the row's tag. Private helpers map a country code to a drawable
 * resource by name.
 */
package com.belsavo.iclocker.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsavo.iclocker.R;
import com.belsavo.iclocker.pojo.CountryCode;
import com.belsavo.iclocker.utils.FileUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class CountryCodeListAdapter extends RecyclerView.Adapter<CountryCodeListAdapter.CountryCodeHolder> {

    public static final String TAG = "CountryCodeListAdapter";
    private List<CountryCode> countryCodes;
    private Activity activity;
    /**
     * Shared by all rows. It must be set before rows are bound, because onBindViewHolder copies
     * the current value onto each row.
     */
    private View.OnClickListener onClickListener;

    public CountryCodeListAdapter(Activity activity, List<CountryCode> countryCodes) {
        this.activity = activity;
        this.countryCodes = countryCodes;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @NonNull
    @Override
    public CountryCodeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.layout_country_code_item, parent, false);
        return new CountryCodeHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull CountryCodeHolder holder, int position) {
        CountryCode countryCode = countryCodes.get(position);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());

        if (countryCode != null) {
            holder.tvCountryName.setText(countryCode.getCountryName());
            holder.tvPhoneCode.setText(countryCode.getPhoneCode());
            // The asset path uses the lowercased code, so "NG" loads flags/ng.png.
            // getCountryCode() must be non-null here.
            String countryLabel = countryCode.getCountryCode().toLowerCase();
            Bitmap flag = FileUtils.getBitmapFromAsset(activity, "flags/" + countryLabel + ".png");
            holder.countryLogo.setImageBitmap(flag);


            holder.itemView.setOnClickListener(onClickListener);
            // The tag carries the row's CountryCode, so the shared click listener can tell which
            // row was tapped from the View alone.
            holder.itemView.setTag(countryCode);
        }
    }

    @Nullable
    private Bitmap getImage(String code) {
        // A null code falls back to the app's purple clock icon.
        if (code == null) {
            return BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_clocker_purple);
        }

        // A resource cannot be named "do": resource names become R field names, and do is a Java
        // keyword. That country's drawable is therefore looked up as "doo".
        int id = "do".equalsIgnoreCase(code) ? getDrawable("doo") : getDrawable(code);

        return BitmapFactory.decodeResource(activity.getResources(), id);
    }

    @Nullable
    private int getImageResourceId(String code) {
        Log.e(TAG, "getImageResourceId: country code-> " + code);
        // A null or empty code gives -1. Other codes are lowercased first, and a lookup that finds
        // no resource gives 0 from getIdentifier.
        if (!TextUtils.isEmpty(code)) {
            return "do".equalsIgnoreCase(code) ? getDrawable("doo") : getDrawable(code.toLowerCase());
        }

        return -1;
    }

    private int getDrawable(String code) {
        // Resolves a drawable by name in this app's package at run time. The name is lowercased so
        // mixed-case codes such as "GH" still find "gh".
        return activity.getResources().getIdentifier(code.toLowerCase(), "drawable", activity.getPackageName());
    }

    @Override
    public int getItemCount() {
        // The list must be non-null; unlike CountryCodeAdapter, this count has no null check.
        return countryCodes.size();
    }


    public class CountryCodeHolder extends RecyclerView.ViewHolder {
        ImageView countryLogo;
        TextView tvCountryName;
        TextView tvPhoneCode;

        CountryCodeHolder(View itemView) {
            super(itemView);
            countryLogo = itemView.findViewById(R.id.iv_country_flag);
            tvCountryName = itemView.findViewById(R.id.tv_country_name);
            tvPhoneCode = itemView.findViewById(R.id.tv_phone_code);

        }
    }
}
