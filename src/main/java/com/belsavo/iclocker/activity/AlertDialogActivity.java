/*
 * Shows an alert whose positive button opens CreateUserActivity and whose OK button only closes
 * it, and finishes this activity once the dialog goes away.
 */
package com.belsavo.iclocker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;

import com.belsavo.iclocker.R;

public class AlertDialogActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each button click and each cancel by back press or outside touch dismisses the dialog,
        // so the dismiss listener finishes this activity in every case.
        new AlertDialog.Builder(this)
                .setTitle(R.string.alert_title)
                .setMessage(R.string.alert_message)
                .setNegativeButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                .setPositiveButton(R.string.sign_up_again, (dialog, which) -> {
                    // Opening CreateUserActivity does not finish this activity itself; the dismiss
                    // listener below finishes it.
                    startActivity(new Intent(AlertDialogActivity.this, CreateUserActivity.class));
                })
            .setCancelable(true)
            .setOnDismissListener(dialog -> finish())
            .create()
        .show();

    }

}
