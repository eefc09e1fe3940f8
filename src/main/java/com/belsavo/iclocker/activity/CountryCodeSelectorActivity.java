/*
 * Lets the user pick a country code from a list parsed from the JSON that
 * Utilities.getCountriesJsonFromFile returns, and hands the choice back to the calling activity.
 * loadCountryCode parses it with Gson and fills the RecyclerView. Each keystroke in the search
 * field rebuilds the adapter with the entries whose code or name contains the text, ignoring case.
 * Tapping an item returns it as JSON under RESULT with RESULT_OK, while the close icon finishes
 * without a result, so the caller gets RESULT_CANCELED.
 */
package com.belsavo.iclocker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.belsavo.iclocker.MainApplication;
import com.belsavo.iclocker.R;
import com.belsavo.iclocker.adapter.CountryCodeListAdapter;
import com.belsavo.iclocker.events.AnswersLog;
import com.belsavo.iclocker.pojo.CountryCode;
import com.belsavo.iclocker.rest.CountryCodeResponse;
import com.belsavo.iclocker.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

public class CountryCodeSelectorActivity extends BaseActivity {

    EditText etSearchCountry;
    RecyclerView countryRecycler;
    Toolbar toolbar;
    ImageView closeImage;
    List<CountryCode> countryCodeList;


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(CountryCode fragmentData);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_country_code_selector);

        etSearchCountry = findViewById(R.id.et_search_country);
        countryRecycler = findViewById(R.id.country_recycler);
        toolbar =  findViewById(R.id.toolbar);
        closeImage =  findViewById(R.id.iv_close_view);

        AnswersLog.logPageView("CountryCodeSelector", "View to select user's country code");

        // Loading comes before the search listener is attached, so filtering always has the full
        // list to start from.
        loadCountryCode();
        toolbar.setOverflowIcon(ContextCompat.getDrawable(MainApplication.getContext(), R.drawable.ic_close_black));


        etSearchCountry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterMainList(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        closeImage.setOnClickListener(view -> finish());

    }

    /**
     * Filtering always starts from the full stored list, not the previous result; e.g. "ger" keeps
     * Germany and Nigeria. An empty text matches every entry and restores the whole list. A null
     * list leaves the view unchanged.
     */
    private void filterMainList(String searchText) {

        if (countryCodeList != null){
            List<CountryCode> cdList = new ArrayList<>();

            for (CountryCode countryCode : countryCodeList) {
                // Null entries in the parsed list are skipped instead of failing on
                // getCountryCode.
                if (countryCode == null) continue;
                if (countryCode.getCountryCode().toLowerCase().contains(searchText.toLowerCase()) || countryCode.getCountryName().toLowerCase().contains(searchText.toLowerCase())) {
                    cdList.add(countryCode);
                }
            }


            CountryCodeListAdapter adp = new CountryCodeListAdapter(this, cdList);
            // The handler relies on the adapter setting each item view's tag to its CountryCode.
            adp.setOnClickListener(v -> {
                CountryCode countryCode = (CountryCode) v.getTag();
                onListItemSelected(countryCode);
            });

            countryRecycler.setLayoutManager(new LinearLayoutManager(this));
            countryRecycler.setHasFixedSize(true);

            countryRecycler.setAdapter(adp);
        }
    }

    /**
     * The selection travels as a Gson JSON string, so the caller must parse RESULT back into a
     * CountryCode.
     */
    public void onListItemSelected(CountryCode data) {
        //Bundle and return data to calling activity
        Intent returnData = new Intent();
        String dataString = new Gson().toJson(data);
        returnData.putExtra("RESULT", dataString);
        setResult(RESULT_OK, returnData);
        finish();
    }

    private void loadCountryCode() {
        String countryList = Utilities.getCountriesJsonFromFile(this);
        Gson gson = new Gson();
        CountryCodeResponse resp = gson.fromJson(countryList, CountryCodeResponse.class);

        List<CountryCode> cList = resp.getCountryCodeList();

        workWithCountryCode(cList);

    }


    /**
     * Keeps the parsed list as the source that every later search filters.
     */
    private void workWithCountryCode(List<CountryCode> countryCodeList) {
        this.countryCodeList = countryCodeList;

        CountryCodeListAdapter adp = new CountryCodeListAdapter(this, countryCodeList);
        adp.setOnClickListener(v -> {
            CountryCode countryCode = (CountryCode) v.getTag();
            onListItemSelected(countryCode);
        });

        countryRecycler.setLayoutManager(new LinearLayoutManager(this));
        countryRecycler.setHasFixedSize(true);

        countryRecycler.setAdapter(adp);

        //loading done
    }


}
