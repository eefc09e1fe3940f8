/*
 * Stand-in for the app's steganography decoder. The seed key hidden in the image asset is not
 * recovered here: decode() always throws, so requests go out without the br-auth-key header.
 */
package com.belsavo.iclocker.utils.steganography;

import android.graphics.Bitmap;

public class SteganographyUtility {

    private final Bitmap bitmap;

    private SteganographyUtility(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static SteganographyUtility withInput(Bitmap bitmap) {
        return new SteganographyUtility(bitmap);
    }

    public Decoded decode() {
        throw new UnsupportedOperationException("the hidden seed key is not decoded");
    }

    /** The result type of decode(); never produced. */
    public interface Decoded {
        String intoString();
    }
}
