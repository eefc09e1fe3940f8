package com.melvadex.libsmileid.core;

import android.media.ExifInterface;

import com.melvadex.libsmileid.utils.SIDLog;

import java.io.File;
import java.io.IOException;

/**
 * Utility class which can get the EXIF orientation of a JPEG image.
 */
class ExifUtils {

    private static final String TAG = "CameraExif";

    static final int ROTATION_0 = 0;
    static final int ROTATION_90 = 90;
    static final int ROTATION_180 = 180;
    static final int ROTATION_270 = 270;

    /**
     * Returns the image rotation degrees from the EXIF header.
     *
     * @param image image bytes containing the EXIF header section
     * @return the degrees of rotation
     */
    int getOrientation(byte[] image) {
        // A null buffer is treated like a missing tag and gives 0 degrees.
        if (image == null) {
            return 0;
        }
        int offset = 0;
        int length = 0;

        // Every JPEG marker starts with 0xFF; the loop stops at the first byte that is not 0xFF or
        // near the buffer end.
        while (offset + 3 < image.length && (image[offset++] & 0xFF) == 0xFF) {
            int marker = image[offset] & 0xFF;

            // Check if the marker is a padding.
            if (marker == 0xFF) {
                // Padding is skipped without advancing past it, so the next pass reads it as the
                // marker prefix.
                continue;
            }
            offset++;

            // Check if the marker is SOI or TEM.
            if (marker == 0xD8 || marker == 0x01) {
                continue;
            }
            // Check if the marker is EOI or SOS.
            if (marker == 0xD9 || marker == 0xDA) {
                break;
            }

            // Get the length and check if it is reasonable.
            length = pack(image, offset, 2, false);
            if (length < 2 || offset + length > image.length) {
                SIDLog.d(TAG, "Invalid length");
                return 0;
            }

            // Break if the marker is EXIF in APP1.
            if (marker == 0xE1 && length >= 8
                    && pack(image, offset + 2, 4, false) == 0x45786966
                    && pack(image, offset + 6, 2, false) == 0) {
                offset += 8;
                length -= 8;
                break;
            }

            // Skip other markers.
            offset += length;
            length = 0;
        }

        if (length > 8) {
            // Identify the byte order.
            int tag = pack(image, offset, 4, false);
            // These are the TIFF headers "II*\0" (little-endian) and "MM\0*" (big-endian).
            if (tag != 0x49492A00 && tag != 0x4D4D002A) {
                SIDLog.d(TAG, "Invalid byte order");
                return 0;
            }
            boolean littleEndian = (tag == 0x49492A00);

            // Get the offset and check if it is reasonable.
            int count = pack(image, offset + 4, 4, littleEndian) + 2;
            if (count < 10 || count > length) {
                SIDLog.d(TAG, "Invalid OFF_SET");
                return 0;
            }
            offset += count;
            length -= count;

            // Get the count and go through all the elements.
            count = pack(image, offset - 2, 2, littleEndian);
            // Each IFD entry is 12 bytes, and its value sits 8 bytes in.
            while (count-- > 0 && length >= 12) {
                // Get the tag and check if it is orientation.
                tag = pack(image, offset, 2, littleEndian);
                // 0x0112 is the EXIF Orientation tag. Only the values 1, 3, 6 and 8 map to a
                // rotation.
                if (tag == 0x0112) {
                    int orientation = pack(image, offset + 8, 2, littleEndian);
                    switch (orientation) {
                        case 1:
                            return ROTATION_0;
                        case 3:
                            return ROTATION_180;
                        case 6:
                            return ROTATION_90;
                        case 8:
                            return ROTATION_270;
                    }
                    SIDLog.d(TAG, "Unsupported orientation");
                    return ROTATION_0;
                }
                offset += 12;
                length -= 12;
            }
        }
        SIDLog.d(TAG, "Orientation not found");
        return 0;
    }

    ExifInterface getEXIFDataFromImage(String fileName) {
        File ff = new File(fileName);
        try {
            return new ExifInterface(ff.getAbsolutePath());
        } catch (IOException e) {
        }
        // Null is returned when the file cannot be read.
        return null;
    }

    /**
     * Reads length bytes (at most 4) as an unsigned number. For {0x12, 0x34}, big-endian gives
     * 0x1234 and little-endian gives 0x3412.
     */
    private static int pack(byte[] bytes, int offset, int length, boolean littleEndian) {
        int step = 1;
        if (littleEndian) {
            offset += length - 1;
            step = -1;
        }

        int value = 0;
        while (length-- > 0) {
            value = (value << 8) | (bytes[offset] & 0xFF);
            offset += step;
        }
        return value;
    }
}
