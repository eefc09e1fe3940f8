package com.melvadex.libsmileid.core;

import android.content.Context;
import android.content.Intent;

import com.melvadex.libsmileid.utils.AppData;
import com.melvadex.libsmileid.utils.DateTimeUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** For tests of the app's screens: stores a selfie's frames for a tag, as SmartSelfieManager does. */
public final class SelfieFrames {

    private SelfieFrames() {
    }

    /** Eight face frames and a preview, saved for the tag by SaveSelfieImagesService. */
    public static void capture(Context context, String tag) throws IOException {
        AppData.getInstance(context).createReferenceId(tag);
        List<FrameData> frames = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            FrameData frame = new FrameData(i, new byte[64 * 64], 0.9, DateTimeUtils.getCurrentDateTime());
            frame.setRight(64);
            frame.setBottom(64);
            frames.add(frame);
        }
        SmileIDSingleton.getInstance().setFramesList(frames);
        SmileIDSingleton.getInstance().setPreviewFrame(new FrameData(8, new byte[16], 0.9, DateTimeUtils.getCurrentDateTime()));
        new SaveSelfieImagesService(context, new Intent()).start();
    }
}
