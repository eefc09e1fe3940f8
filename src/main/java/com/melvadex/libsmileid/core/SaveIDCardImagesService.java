package com.melvadex.libsmileid.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melvadex.libsmileid.utils.AppData;
import com.melvadex.libsmileid.utils.DateTimeUtils;
import com.melvadex.libsmileid.utils.SIDLog;

import java.io.IOException;

public class SaveIDCardImagesService extends BaseSaveService{


	// MEMBER VARIABLES
	static final String TAG = "SaveIDCardImagesService";
	public SaveIDCardImagesService (final Context context)
	{
		// CALL THE SUPER CONSTRUCTOR TO INITIALISE ELEMENTS SHARED BY BASE CLASS
		super(context, AppData.getInstance(context));
	}

	/**
	 * Exposes START method which kicks off saving the ID card frames on a background thread.
	 */
	public void start()
	{
		new Thread()
		{
			public void run()
			{
				Looper.prepare();

				final Handler hndlr = new Handler();
				hndlr.post(new Runnable()
				{
					/**
					 * Main method to implement the framesaving in the background thread with looper on it
					 */
					public void run()
					{
						FrameData capturedCard = new FrameData(0, smileIDSingleton.getIDCardImageUI(), 0.0, DateTimeUtils.getCurrentDateTime());
						if(smileIDSingleton.getCapturedImagesManager() == null)
						{
							smileIDSingleton.setCapturedImagesManager(new CapturedImagesManager());
						}

						try
						{
							saveIDCardFrameData(capturedCard, referenceID, orientation, "SID_IDCard.jpg", smileIDSingleton.getCapturedImagesManager());

							if(smileIDSingleton.getExtractedFaceFromCard() != null)
							{
								FrameData extractedFromIdFrame = new FrameData(0, smileIDSingleton.getExtractedFaceFromCard(), 0.0, DateTimeUtils.getCurrentDateTime());
								saveExtractedFromIdFrameData(extractedFromIdFrame, referenceID, orientation, "SID_Cropped_ID.jpg", smileIDSingleton.getCapturedImagesManager());
							}
						}
						catch(IOException ex)
						{
							SIDLog.d(TAG, ex.getMessage());
						}


						hndlr.removeCallbacks(this);

						Looper.myLooper().quit();
					}
				});

				Looper.loop();

			}
		}.start();

	}

}
