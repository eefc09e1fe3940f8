package com.belsavo.iclocker.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /**
     * Decodes an image from the app's assets. Returns null when the asset can't be read.
     */
    public static Bitmap getBitmapFromAsset(Context context, String assetPath) {
        try (InputStream stream = context.getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            return null;
        }
    }
}
