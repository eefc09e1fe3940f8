/*
 * Submits an enrollment through SIDNetworkRequest in ENROLL mode as soon as the screen is created,
 * then reacts to the request's callbacks. A successful enrollment stores the returned job and user
 * ids in account settings and in the local user record, then posts them with the stored selfie to
 * the backend through Retrofit. Any reply with a body opens a non-cancellable dialog whose
 * dismissal returns to MainActivity, and a code 0 reply also saves the selfie to a file and to the
 * user record. The userId field is only set inside upload(), and the callbacks and file naming
 * read it later. Errors reveal a retry button that goes back to selfie capture.
 */
package com.belsavo.iclocker.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.belsavo.iclocker.R;
import com.belsavo.iclocker.activity.sidNet.SIDNetworkingUtils;
import com.belsavo.iclocker.database.viewmodel.UserViewModel;
import com.belsavo.iclocker.fragment.EnrollmentSuccessDialog;
import com.belsavo.iclocker.interfaces.BioCloudClient;
import com.belsavo.iclocker.rest.request.UserEnrollmentRequest;
import com.belsavo.iclocker.rest.response.enroll.EnrollUserResponse;
import com.belsavo.iclocker.services.HttpClientBuilder;
import com.belsavo.iclocker.utils.AccountUtils;
import com.belsavo.iclocker.utils.Utilities;
import com.melvadex.libsmileid.core.RetryOnFailurePolicy;
import com.melvadex.libsmileid.core.SIDConfig;
import com.melvadex.libsmileid.core.SIDNetworkRequest;
import com.melvadex.libsmileid.core.SIDResponse;
import com.melvadex.libsmileid.exception.SIDException;
import com.melvadex.libsmileid.model.SIDNetData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressWarnings("unused")
public class SIDEnrollResultActivity extends BaseActivity implements SIDNetworkRequest.OnCompleteListener,
		SIDNetworkRequest.OnEnrolledListener, SIDNetworkRequest.OnErrorListener, SIDNetworkRequest.OnUpdateListener {
	private static final String LOG_TAG = SIDEnrollResultActivity.class.getSimpleName();
	Button btnRetry;
	ProgressBar mLoadingProg;
	TextView mResultTv;
	/**
	 * Created in onCreate; its listeners are re-registered in onResume and dropped in onPause.
	 */
	SIDNetworkRequest mSINetworkRequest;
	/**
	 * Null until upload() runs with a connection; onEnrolled, notifyOurServer, workWithImage and
	 * getOutputMediaFile all read it.
	 */
	public String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sid_activity_enroll_result);

		mResultTv = findViewById(R.id.result_tv);
		mLoadingProg = findViewById(R.id.loading_prog);

		// All four listeners are attached and initialize() is called before upload() submits, all
		// within this same onCreate.
		mSINetworkRequest = new SIDNetworkRequest(this);

		mSINetworkRequest.setOnCompleteListener(this);
		mSINetworkRequest.setOnErrorListener(this);
		mSINetworkRequest.setOnUpdateListener(this);
		mSINetworkRequest.setOnEnrolledListener(this);
		mSINetworkRequest.initialize();

		btnRetry = findViewById(R.id.btn_retry);
		// Restarts selfie capture in enroll mode without an ID; this activity is not finished, so
		// it stays on the back stack.
		btnRetry.setOnClickListener(v -> {
			final Intent intent = new Intent(this, BioCloudSelfieActivity.class);
			intent.putExtra(SIDStringExtras.EXTRA_ENROLL_MODE, true);
			intent.putExtra(SIDStringExtras.EXTRA_HAS_ID, false);
			startActivity(intent);
		});


		// Runs once per onCreate, so a recreated activity submits again.
		upload();

	}

	private void upload() {
		// Offline, only a toast is shown: nothing is submitted, the spinner and retry button stay
		// hidden and userId stays unset.
		if (SIDNetworkingUtils.haveNetworkConnection(this)) {
			mLoadingProg.setVisibility(View.VISIBLE);

			SIDNetData data = new SIDNetData();
			data.setAuthUrl("api/smile/auth");
			data.setPartnerUrl("https://partner.example/bc/service-providers/");
			data.setPartnerPort("8080");
			data.setLambdaUrl("https://lambda-gateway.example/prod/");
			data.setSidAddress("melvadex");
			data.setSidPort("8443");

			userId = AccountUtils.getUserId(this);

			// Combines ENROLL mode, the endpoint data above and the retry policy into the config
			// passed to submit.
			SIDConfig config1 = new SIDConfig.Builder(this)
					.setMode(SIDConfig.Mode.ENROLL)
					.setSmileIdNetData(data)
					.setRetryOnfailurePolicy(getRetryOnFailurePolicy())
					.build("USER_TAG_" );

			mSINetworkRequest.submit(config1);
		} else Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Allows 10 retries, each with a timeout of 15 seconds, which TimeUnit converts to 15000 ms.
	 */
	private RetryOnFailurePolicy getRetryOnFailurePolicy(){
		RetryOnFailurePolicy policy = new RetryOnFailurePolicy();
		policy.setRetryCount(10);
		policy.setRetryTimeout(TimeUnit.SECONDS.toMillis(15));
		return policy;
	}
	@Override
	public void onComplete() {
	}

	@Override
	public void onUpdate(int percent) {
		if (Color.BLACK != mResultTv.getCurrentTextColor())
			mResultTv.setTextColor(Color.BLACK);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mSINetworkRequest.registerListeners();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mSINetworkRequest.unregisterListeners();
	}

	/**
	 * Used for every backend reply that has a body, so the CODE argument can be nonzero; the
	 * dialog cannot be cancelled and leaves only through its dismiss callback.
	 */
	public void enrollSuccessDialog(String description, int code) {
		EnrollmentSuccessDialog enrollmentDialogFragment = new EnrollmentSuccessDialog();
		Bundle b = new Bundle();
		b.putString("MESSAGE", description);
		b.putInt("CODE", code);
		FragmentManager ft = getSupportFragmentManager();
		enrollmentDialogFragment.setArguments(b);
		enrollmentDialogFragment.setCancelable(false);
		enrollmentDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Dismiss);
		enrollmentDialogFragment.setOnDismiss(() -> {
			Intent i = new Intent(this, MainActivity.class);
			// CLEAR_TOP removes activities above an existing MainActivity, and finish() removes
			// this screen as well.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		});
		enrollmentDialogFragment.show(ft, "alert");


	}

	@Override
	public void onEnrolled(SIDResponse response) {
		mLoadingProg.setVisibility(View.GONE);
		// On failure the text turns red and no backend call is made; the retry button only appears
		// through onError.
		if (response.isSuccess()) {
			mResultTv.setTextColor(Color.GREEN);
			mResultTv.setText(R.string.enroll_success);

			String job_id = response.getPartnerParams().getJobId();
			String SMILE_ID = response.getPartnerParams().getUserId();

			Log.e(LOG_TAG, "onEnrolled: smileJobId->"+job_id );
			Log.e(LOG_TAG, "onEnrolled: smileUserId->"+SMILE_ID );

			AccountUtils.setSmileJobId(this,job_id);
			AccountUtils.setSmileUserId(this,SMILE_ID);

			// Updates the local record only when a user with userId exists; the update callback
			// does nothing.
			UserViewModel userViewModel = new UserViewModel(getApplication());
			userViewModel.fetchSingleUser(userId,user -> {
				if (user!=null) {
					user.setSmileJobId(job_id);
					user.setSmileId(SMILE_ID);
					user.setEnrolled(true);
					userViewModel.updateSingleUser(user,()->{});
				}
			});


			notifyOurServer(job_id, SMILE_ID);

		} else {
			mResultTv.setTextColor(Color.RED);
			mResultTv.setText(R.string.enroll_fail);
		}

	}

	@Override
	public void onError(SIDException e) {
		// Hides the spinner and offers retry; the exception is also sent to the crash reporter.
		mLoadingProg.setVisibility(View.GONE);
		btnRetry.setVisibility(View.VISIBLE);

		Crashlytics.logException(e);
		Log.e(LOG_TAG, "onError: ", e );

	}

	@SuppressLint("NewApi")
	private void notifyOurServer(String job_id, String smile_id) {

		BioCloudClient client = new HttpClientBuilder(true).createService(BioCloudClient.class);

		// The stored selfie string; workWithImage later decodes the same value as Base64.
		String image = AccountUtils.getUserImage(this);

		UserEnrollmentRequest request = new UserEnrollmentRequest();

		request.setUserId(userId);
		request.setVerifiableImg(image);
		request.setSmileJobId(job_id);
		request.setSmileId(smile_id);

		Call<EnrollUserResponse> userResponseCall = client.enrollUser(request);

		// Asynchronous; Retrofit on Android delivers these callbacks on the main thread, so they
		// can touch views and show the dialog.
		userResponseCall.enqueue(new Callback<EnrollUserResponse>() {
			Context context = SIDEnrollResultActivity.this;
			@Override
			public void onResponse(Call<EnrollUserResponse> call, Response<EnrollUserResponse> response) {
				// A null body, for example from a non-2xx status, shows nothing, so the user stays
				// on this screen.
				if (response.body() != null) {
					switch (response.body().getCode()) {
						// Code 0 saves the image first and then shows the localized success
						// message.
						case 0:
							Log.d(LOG_TAG, "onResponse: user enrollment saved");
							workWithImage();
							enrollSuccessDialog(getString(R.string.profile_created_succesfully), response.body().getCode());

							break;


						// Codes -1 to -3 show the server's description both as a toast and in the
						// dialog, the same as the default branch.
						case -1:
						case -2:
						case -3:
							Toast.makeText(context, response.body().getDescription(), Toast.LENGTH_SHORT).show();
							enrollSuccessDialog(response.body().getDescription(), response.body().getCode());
							response.message();
							break;


						default:
							Toast.makeText(context, response.body().getDescription(), Toast.LENGTH_SHORT).show();
							enrollSuccessDialog(response.body().getDescription(), response.body().getCode());


					}

				}
			}

			@Override
			public void onFailure(Call<EnrollUserResponse> call, Throwable t) {
				Crashlytics.logException(t);
				Log.e(LOG_TAG, "notifyOurServer onFailure: ", t);
			}
		});

	}


	/**
	 * Base64.decode throws on malformed input; decodeByteArray returns null for bytes that are not
	 * an image, in which case nothing is stored.
	 */
	private void workWithImage() {
		byte[] decodedString = Base64.decode(AccountUtils.getUserImage(this), Base64.NO_WRAP);
		Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
		if (decodedByte != null) {
			storeImage(decodedByte);

			UserViewModel viewModel = new UserViewModel(getApplication());
			viewModel.fetchSingleUser(userId,(user)->{
				if (user!=null) {
					user.setSelfieImage(Utilities.getImageByteArray(decodedByte));
					viewModel.updateSingleUser(user,()->{});
				}
			});
		}
	}


	/**
	 * Returns silently when the directory cannot be made; the bitmap is written as PNG, where the
	 * quality value is ignored, and I/O errors are only logged.
	 */
	private void storeImage(Bitmap image) {
		File pictureFile = getOutputMediaFile();
		if (pictureFile == null) {
			return;
		}
		try {
			FileOutputStream fos = new FileOutputStream(pictureFile);
			image.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (FileNotFoundException e) {
			Log.d("File not found: ", e.getMessage());
		} catch (IOException e) {
			Log.d("Error accessing file ", e.getMessage());
		}
	}

	private File getOutputMediaFile() {
		// The file goes under external storage at /Android/data/<package>/Files.
		File mediaStorageDir = new File(new StringBuilder(50)
				.append(Environment.getExternalStorageDirectory())
				.append("/Android/data/")
				.append(getApplicationContext().getPackageName())
				.append("/Files").toString());

		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				return null;
			}
		}
		// Create a media file name
		String timeStamp = userId;
		// Named after the user id, so userId "42" gives 42.jpg, and enrolling the same user again
		// overwrites that file.
		String fileName = timeStamp + ".jpg";
		File mediaFile = new File(mediaStorageDir.getPath() + File.separator
				+ fileName);
		return mediaFile;
	}
}
