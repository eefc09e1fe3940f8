package com.melvadex.libsmileid.core;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the header of a JPEG or PNG stream to find its colour depth. Set the input, call check(),
 * then read getBitsPerPixel().
 */
class ImageInfo {

    private InputStream in;
    private int bitsPerPixel;

    void setInput(InputStream in) {
        this.in = in;
    }

    /**
     * Returns true when the stream is a JPEG or PNG whose header could be read; false for other or
     * shorter streams.
     */
    boolean check() throws IOException {
        DataInputStream data = new DataInputStream(in);
        try {
            int b1 = data.readUnsignedByte();
            int b2 = data.readUnsignedByte();
            if (b1 == 0xFF && b2 == 0xD8) {
                return checkJpeg(data);
            }
            return b1 == 0x89 && b2 == 'P' && checkPng(data);
        } catch (EOFException e) {
            return false;
        }
    }

    int getBitsPerPixel() {
        return bitsPerPixel;
    }

    /**
     * Walks the segments up to the first start-of-frame: precision times the number of components.
     */
    private boolean checkJpeg(DataInputStream data) throws IOException {
        while (true) {
            int marker = data.readUnsignedByte();
            if (marker != 0xFF) {
                return false;
            }
            int type = data.readUnsignedByte();
            while (type == 0xFF) {
                type = data.readUnsignedByte();
            }
            int length = data.readUnsignedShort();
            boolean startOfFrame = type >= 0xC0 && type <= 0xCF && type != 0xC4 && type != 0xC8 && type != 0xCC;
            if (startOfFrame) {
                int precision = data.readUnsignedByte();
                data.skipBytes(4); // height and width
                bitsPerPixel = precision * data.readUnsignedByte();
                return true;
            }
            data.skipBytes(length - 2);
        }
    }

    /**
     * The IHDR chunk follows the 8-byte signature: bit depth times the channels of the colour type.
     */
    private boolean checkPng(DataInputStream data) throws IOException {
        data.skipBytes(6 + 8 + 8); // rest of the signature, chunk length and type, width and height
        int bitDepth = data.readUnsignedByte();
        int colourType = data.readUnsignedByte();
        int[] channels = {1, 0, 3, 1, 2, 0, 4};
        if (colourType >= channels.length || channels[colourType] == 0) {
            return false;
        }
        bitsPerPixel = bitDepth * channels[colourType];
        return true;
    }
}
