/*
 * Writes the selfie frames held in the shared singleton to disk after a capture. It first clears
 * the raw YUV frames and the full preview image from the job folder. Then it saves each
 * timestamped frame as a numbered JPEG plus one full preview image, recording the frame count and
 * response code on a CapturedImagesManager. The manager is stored back on the singleton and the
 * frame list and preview are set to null, so start consumes the frames and must run after they are
 * collected.
 */
package com.melvadex.libsmileid.core;

import android.content.Context;
import android.content.Intent;

import com.melvadex.libsmileid.utils.AppData;

import java.io.IOException;
import java.util.List;

public class SaveSelfieImagesService extends BaseSaveService
{

	// MEMBER VARIABLES
	static final String TAG = "SaveSelfieImagesService";
	/**
	 * Carries the capture response code read in start; it defaults to 0 when the extra is absent.
	 */
	Intent intent;
	public SaveSelfieImagesService(final Context context, final Intent _intent)
	{
		// CALL THE SUPER CONSTRUCTOR TO INITIALISE ELEMENTS SHARED BY BASE CLASS
		super(context, AppData.getInstance(context));
		intent = _intent;
	}

	/**
	 * Exposes START method which kicks off saving the frames. All data needed for the saving process is retrieved
	 * from the AppData singleton.
	 * @throws IOException
	 */
	public void start() throws IOException
	{
		int responseCode = intent.getIntExtra("keyCaptureSelfieResponseCode",0);

		// Clears the previous preview image and YUV frames before the new files are written.
		deletePreviewFrames(referenceID);

		final List<FrameData> frameList = smileIDSingleton.getFramesList();
		CapturedImagesManager capturedImagesManager = SmileIDSingleton.getInstance().getCapturedImagesManager();
		if(capturedImagesManager == null)
		{
			capturedImagesManager  = new CapturedImagesManager();
		}

		capturedImagesManager.setReferenceID(referenceID.getBytes());
		capturedImagesManager.setNumImagesCaptured(frameList.size());
		capturedImagesManager.setCaptureSelfieResponseCode(responseCode);
		capturedImagesManager.clearSelfiesEntry();

		for (FrameData frameData : frameList)
		{
			// Frames with no timestamp are skipped, but they are still counted in
			// setNumImagesCaptured.
			if(frameData.getDateTime() != null)
			{
				// Pads the frame number to four digits, so frame 7 becomes "SID_0007.jpg".
				String fileName = "SID_" + String.format("%04d", frameData.getFrameNum()) + ".jpg";
				saveSelfieFrameData(frameData, referenceID, orientation, fileName, capturedImagesManager,true, false,true);
			}
		}


		FrameData previewImage = smileIDSingleton.getPreviewFrame();

		saveSelfieFrameData(previewImage, referenceID, orientation, "SID_Preview_Full.jpg", capturedImagesManager, false, true, false);

		smileIDSingleton.setCapturedImagesManager(capturedImagesManager);
		smileIDSingleton.setFramesList(null);
		smileIDSingleton.setPreviewFrame(null);
	}
}
