/*
 * Offers three location aids from buttons: one logs whether MainFragment reports the user in the
 * right place and toasts the current accuracy from LocationUtils, one opens the system location
 * settings, and one opens a maps app at the coordinates passed in the "LATLNG" extra.
 */
package com.belsavo.iclocker.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.belsavo.iclocker.R;
import com.belsavo.iclocker.fragment.MainFragment;
import com.belsavo.iclocker.utils.LocationUtils;

public class LocationHelperActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_location_helper);

        Toolbar toolbar = findViewById(R.id.bctoolbar);
        // Any navigation click simply finishes the activity.
        toolbar.setNavigationOnClickListener(view -> finish());

        Intent intent = getIntent();
        // Read once here and used only by the calibrate button.
        LatLng latLng = intent.getParcelableExtra("LATLNG");


        findViewById(R.id.btn_check_location_accuracy).setOnClickListener(v -> {

            //check user location
            Log.e("LocationHelperActivity",
                    "onCreate: " + MainFragment.isInRightLocation());

            Toast.makeText(LocationHelperActivity.this,
                    "Location Accuracy: " + LocationUtils.getLocationAccuracy(), Toast.LENGTH_SHORT).show();

        });

        findViewById(R.id.btn_phone_location_settings).setOnClickListener( v -> {

            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));

        });

        findViewById(R.id.btn_calibrate_device).setOnClickListener(v -> {

            // Builds a geo URI from the full double values, for example latitude 6.5 and longitude
            // 3.4 give "geo:6.5,3.4".
            final Uri gmmIntentUri = Uri.parse("geo:" + String.format("%s,%s", String.valueOf(latLng.latitude),
                    String.valueOf(latLng.longitude)));

            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");

            // With the package fixed, resolveActivity returns null when that app is not installed,
            // so a toast is shown instead of letting startActivity throw
            // ActivityNotFoundException.
            if (mapIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(mapIntent);
            } else {
                Toast.makeText(this, R.string.no_google_maps, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
