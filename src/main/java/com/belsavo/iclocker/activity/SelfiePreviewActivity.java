/*
 * Shows the captured selfie, passed in as a byte-array extra, and lets the user either retake it
 * or submit it. The re-enroll, single-device, email, user id and tag extras are read once in
 * onCreate into fields. Those fields are forwarded unchanged either to a new
 * BioCloudSelfieActivity on retake or as arguments to an EnrollmentDialogFragment on submit.
 * Pressing back also restarts capture but forwards fewer values.
 */
package com.belsavo.iclocker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.Button;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.belsavo.iclocker.R;
import com.belsavo.iclocker.events.AnswersLog;
import com.belsavo.iclocker.fragment.EnrollmentDialogFragment;
import com.belsavo.iclocker.utils.Utilities;

public class SelfiePreviewActivity extends BaseActivity {

	CircularImageView previewSelfieImage;
	TextView retakeSelfie;
	Button submit_selfie_btn;
	private boolean reEnroll;
	private String userTag;
	private boolean singleDevice;
	private String userEmail, userId;


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enrollment_preview_activity);
		previewSelfieImage = findViewById(R.id.preview_image);
		retakeSelfie = findViewById(R.id.retake_selfie);

		// Missing boolean extras default to false, and missing strings come back as null and are
		// forwarded as null.
		reEnroll = getIntent().getBooleanExtra("re_enroll",false);
		singleDevice = getIntent().getBooleanExtra("SINGLE_DEVICE",false);
		userEmail = getIntent().getStringExtra("email");
		userId = getIntent().getStringExtra("userId");
		userTag = getIntent().getStringExtra("USER_TAG_");


		submit_selfie_btn = findViewById(R.id.submit_selfie_btn);

		retakeSelfie.setOnClickListener(v -> {
			Intent intent = new Intent(SelfiePreviewActivity.this, BioCloudSelfieActivity.class);
			intent.putExtra("re_enroll",reEnroll);
			intent.putExtra("USER_TAG_",userTag);
			intent.putExtra("SINGLE_DEVICE",singleDevice);
			intent.putExtra("email",userEmail);
			intent.putExtra("userId",userId);
			startActivity(intent);
			// Finishing keeps a stale preview off the back stack when the new capture screen
			// opens.
			finish();
		});

		submit_selfie_btn.setOnClickListener(v -> {
			uploadData();
		});
		showSelfiePreview();
		AnswersLog.logPageView("SelfiePreviewActivity", "View for users to check their selfie before enrolling or re-enrolling");
	}

	public void showSelfiePreview() {
		Intent intent = getIntent();
		// Without SELFIE_IMAGE the image view keeps whatever the layout gives it.
		if (intent.hasExtra("SELFIE_IMAGE")) {
			byte[] image = intent.getByteArrayExtra("SELFIE_IMAGE");
			previewSelfieImage.setImageBitmap(Utilities.getImageBitmap(image));
		}
	}

	public void uploadData() {
		// The dialog is not cancellable, and its empty dismiss callback leaves this activity open
		// underneath.
		EnrollmentDialogFragment enrollmentDialogFragment = new EnrollmentDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString("USER_TAG_",userTag);
		bundle.putBoolean("re_enroll",reEnroll);
		bundle.putBoolean("SINGLE_DEVICE",singleDevice);
		bundle.putString("email", userEmail);
		bundle.putString("userId", userId);

		FragmentManager fragmentManager = getSupportFragmentManager();
		enrollmentDialogFragment.setArguments(bundle);
		enrollmentDialogFragment.setCancelable(false);
		enrollmentDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Dismiss);
		enrollmentDialogFragment.setOnDismiss(() -> {

		});
		enrollmentDialogFragment.show(fragmentManager, "auth_alert");
	}

	@Override
	public void onBackPressed() {
		// Unlike retake, only re_enroll and USER_TAG_ are forwarded, so the capture screen gets no
		// SINGLE_DEVICE, email or userId extras.
		super.onBackPressed();
		Intent intent = new Intent(SelfiePreviewActivity.this, BioCloudSelfieActivity.class);
		intent.putExtra("re_enroll",reEnroll);
		intent.putExtra("USER_TAG_",userTag);
		startActivity(intent);
		finish();
	}
}
