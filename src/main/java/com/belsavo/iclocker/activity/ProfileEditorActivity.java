/*
 * Loads the stored record for the account's user id into four text fields, and on save sends the
 * edited name and phone to the server before changing anything locally. The user field stays null
 * until the asynchronous fetch answers, and save checks it; the local record changes only after a
 * response with code 0, so a failed request leaves the stored data as it was.
 */
package com.belsavo.iclocker.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.EditText;
import android.widget.Toast;

import com.belsavo.iclocker.R;
import com.belsavo.iclocker.database.model.User;
import com.belsavo.iclocker.database.viewmodel.UserViewModel;
import com.belsavo.iclocker.interfaces.BioCloudClient;
import com.belsavo.iclocker.rest.request.CreateUserRequest;
import com.belsavo.iclocker.rest.response.enroll.CreateUserResponse;
import com.belsavo.iclocker.services.HttpClientBuilder;
import com.belsavo.iclocker.utils.AccountUtils;
import com.belsavo.iclocker.utils.Utilities;
import com.crashlytics.android.Crashlytics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Edits the signed-in user's name and phone: the server is updated first, then the stored user,
 * which ProfileFragment observes.
 */
public class ProfileEditorActivity extends BaseActivity {

    private EditText firstName, lastName, phoneCode, phone;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_editor);
        firstName = findViewById(R.id.input_first_name);
        lastName = findViewById(R.id.input_last_name);
        phoneCode = findViewById(R.id.input_phone_code);
        phone = findViewById(R.id.input_phone);

        // fetchSingleUser answers through a callback, so the fields may be filled after onCreate
        // has returned; if no stored user matches the account's id, the screen closes.
        new UserViewModel(getApplication()).fetchSingleUser(AccountUtils.getUserId(this), stored -> {
            if (stored == null) {
                finish();
                return;
            }
            user = stored;
            firstName.setText(stored.getFirstName());
            lastName.setText(stored.getLastName());
            phoneCode.setText(stored.getPhoneCode());
            phone.setText(stored.getPhone());
        });
        // A tap can arrive before the fetch answers; save then returns at once, because user is
        // still null.
        findViewById(R.id.btn_save).setOnClickListener(v -> save());
    }

    private void save() {
        if (user == null) {
            return;
        }
        // Only the phone is validated. Names and phone code are sent trimmed but otherwise as
        // typed, and the error text gets 5 and 15 as its two format arguments.
        if (!Utilities.isValidPhone(phone.getText().toString().trim())) {
            phone.setError(getString(R.string.blank_phone_error, "5", "15"));
            return;
        }
        CreateUserRequest request = new CreateUserRequest();
        request.setfName(firstName.getText().toString().trim());
        request.setlName(lastName.getText().toString().trim());
        // The email comes from the stored user, not from a field, so this screen cannot change it.
        request.setEmail(user.getEmail());
        request.setPhoneCode(phoneCode.getText().toString().trim());
        request.setPhone(phone.getText().toString().trim());
        request.setDeviceType("DROID");

        BioCloudClient client = new HttpClientBuilder(true).createService(BioCloudClient.class);
        client.updateUser(user.getUserId(), request).enqueue(new Callback<CreateUserResponse>() {
            @Override
            public void onResponse(@NonNull Call<CreateUserResponse> call, @NonNull Response<CreateUserResponse> response) {
                CreateUserResponse body = response.body();
                // A missing body, which Retrofit gives for a non-2xx status, or any nonzero code
                // is a failure; the server's own description is shown only when a body exists.
                if (body == null || body.getCode() != 0) {
                    Toast.makeText(ProfileEditorActivity.this,
                            body == null ? getString(R.string.unknown_error) : body.getDescription(),
                            Toast.LENGTH_LONG).show();
                    return;
                }
                // The values are read again from the fields, not taken from the request, so they
                // are whatever the fields hold when the response arrives.
                user.setFirstName(firstName.getText().toString().trim());
                user.setLastName(lastName.getText().toString().trim());
                user.setPhoneCode(phoneCode.getText().toString().trim());
                user.setPhone(phone.getText().toString().trim());
                // finish is passed as the completion callback, so the screen closes only once the
                // local write is done.
                new UserViewModel(getApplication()).updateSingleUser(user, ProfileEditorActivity.this::finish);
            }

            @Override
            public void onFailure(@NonNull Call<CreateUserResponse> call, @NonNull Throwable t) {
                // Network or parsing failure: logged to Crashlytics and shown as a generic error;
                // the screen stays open, so the user can tap save again.
                Crashlytics.logException(t);
                Toast.makeText(ProfileEditorActivity.this, R.string.unknown_error, Toast.LENGTH_LONG).show();
            }
        });
    }
}
