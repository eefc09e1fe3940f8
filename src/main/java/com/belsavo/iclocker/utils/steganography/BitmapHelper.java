package com.belsavo.iclocker.utils.steganography;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.annotation.ColorInt;

import java.util.Random;

/**
 * Helper class that creates a bitmap of a custome width x height.
 */

public class BitmapHelper {

    /**
     * Create a new bitmap using the specified
     * @param width The width of the bitmap.
     * @param height The height of the bitmap.
     * @return A filled bitmap with a random color.
     */
    public static Bitmap createTestBitmap(int width, int height) {
        return createTestBitmap(width, height, null);
    }

    public static Bitmap createTestBitmap(int width, int height, @ColorInt Integer color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int finalColor;
        if(color == null) {
            // Create a random color list
            final int[] colors = new int[]{Color.BLUE,Color.GREEN,Color.RED,Color.YELLOW,Color.WHITE};

            // Pick a random color from that list that will be used as background color for the bitmap.
            finalColor = colors[new Random().nextInt(colors.length)];
        }
        else {
            finalColor = color;
        }

        canvas.drawColor(finalColor);
        return bitmap;
    }
}
