package com.belsavo.iclocker.utils.steganography;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class EncodedObject {
    private final Bitmap bitmap;

    public EncodedObject(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * @return The encoded bitmap.
     */
    public Bitmap intoBitmap() {
        return bitmap;
    }

    /**
     * Write the encoded bitmap into file.
     * @param path The path of the file.
     * @return The output file.
     * @throws IOException IOException
     */
    public File intoFile(String path) throws IOException {
        return this.intoFile(new File(path));
    }

    /**
     * Write the encoded bitmap into file.
     * @param file - The output file object.
     * @return The output file.
     * @throws IOException IOException
     */
    public File intoFile(File file) throws IOException {
        ByteArrayOutputStream outPutStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outPutStream);
        file.createNewFile();
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(outPutStream.toByteArray());
        }
        return file;
    }
}
