/*
 * Writes captured camera frames into per-reference-id folders and records each image, with its
 * smile value, time, orientation and size, in a CapturedImagesManager. ID card frames, faces cut
 * from an ID, and selfies each take their own path. Manual selfies may be turned from NV21 into
 * JPEG and rotated before writing. The saved job metadata JSON can be read back with Gson.
 * Constructors pass AppData and the file manager to BaseService, which fixes referenceID at that
 * point.
 */
package com.melvadex.libsmileid.core;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.ExifInterface;

import com.google.gson.Gson;
import com.melvadex.libsmileid.utils.AppData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;

public class BaseSaveService extends BaseService{
    final static String KEY_CAPTURE_SELFIE_RESPONSE_CODE = "keyCaptureSelfieResponseCode";
    final static String KEY_ROTATION = "keyRotation";
    protected int orientation;
    static final String TAG = "BaseSaveService";
    protected SmileIDSingleton smileIDSingleton = SmileIDSingleton.getInstance();

    protected BaseSaveService(Context context, AppData appData, ISIDFileManager siFileManager) {
        super(context, siFileManager, appData);
    }
    protected BaseSaveService(Context context, AppData appData) {
        this(context, appData, new SIFileManager());
    }

    /**
     * Writes the bytes unchanged, then reads EXIF back from the written file so the frame info
     * holds both the caller's orientation and the file's EXIF. The ID card entry is set, not
     * added, so a later call replaces it.
     */
    protected void saveIDCardFrameData(FrameData frameData, String referenceId, int orientation, String fileName, CapturedImagesManager capturedImagesManager) throws IOException {
        ExifInterface exif = writeImageAndReturnExif(frameData.getFrameBytes(), referenceId, fileName);

        // ID Card capture
        FullFrameInfo fullFrameInfo = new FullFrameInfo(frameData.getSmileValue(), fileName, frameData.getDateTime());
        fullFrameInfo.setExifData(orientation, exif);
        capturedImagesManager.setIdCardCapdata(new CapturedImage(fileName, fullFrameInfo) );
    }

    protected void saveExtractedFromIdFrameData(final FrameData frameData, String referenceId, int orientation, String fileName, CapturedImagesManager capturedImagesManager) throws IOException {
        writeImage(frameData.getFrameBytes(), referenceId, fileName);
        FrameData extractedFaceFromIdFrameData = SmileIDSingleton.getInstance().getExtractedFaceFromIdFrameData();

        FullFrameInfo fullFrameInfo = new FullFrameInfo(frameData.getSmileValue(), fileName, frameData.getDateTime());
        fullFrameInfo.setOrientation(orientation);
        fullFrameInfo.setImageWidth(String.valueOf(extractedFaceFromIdFrameData.getWidth()));
        fullFrameInfo.setImageLength(String.valueOf(extractedFaceFromIdFrameData.getHeight()));

        capturedImagesManager.setExtractedImageFromIdCapData(new CapturedImage(fileName, fullFrameInfo) );
    }

    /**
     * Three paths exist. A manual front-camera selfie is encoded at full frame size and rotated
     * using the frame's EXIF. A manual selfie from the other branch may be turned 180 degrees and,
     * with the face detector, re-encoded at the bounding-box size. A non-manual selfie is written
     * raw under the given name.
     */
    protected void saveSelfieFrameData(FrameData frameData, String referenceId, int orientation, String fileName, CapturedImagesManager capturedImagesManager, boolean manualSelfieCapture, boolean useFrontFacingCamera, boolean useFaceDetector) throws IOException {
        FullFrameInfo fullFrameInfo = null;
        String selfieFilename = fileName;
        if(manualSelfieCapture) {
            CaptureConfig captureConfig = new CaptureConfig(context);
            captureConfig.setImageProcessingCaps(new ImageProcessingCaps());
            byte[] selfieBytes = null;
            ImageUtils imageUtils = new ImageUtils(context);
            if(useFrontFacingCamera){
                selfieBytes = imageUtils.NV21toJPEG(
                        frameData.getFrameBytes(),
                        0,
                        0,
                        frameData.getWidth(),
                        frameData.getHeight(),
                        frameData.getWidth(),
                        frameData.getHeight());

                selfieBytes = imageUtils.rotateBytes(
                        selfieBytes,
                        frameData.getAExif());

            } else {
                selfieBytes = frameData.getFrameBytes();
                // The rotation depends on the stored CaptureConfig, not on the
                // useFrontFacingCamera argument.
                if (!captureConfig.isFrontFacingCamera()) {
                    selfieBytes = imageUtils.rotateNV21To180Degree(frameData);
                }
                // The size comes from the frame's box. For example, left 10 and right 330 give a
                // width of 320.
                int height = frameData.getBottom() - frameData.getTop();
                int width = frameData.getRight() - frameData.getLeft();
                if (useFaceDetector) {
                    // For 320 by 240, length is 76800 and the buffer is 153600 bytes. Only the
                    // first length bytes are copied as the Y plane, so selfieBytes must hold at
                    // least that many bytes or arraycopy throws.
                    int length = height * width;
                    final byte[] yuv = new byte[length * 2];
                    // The rest of the buffer stays at 127, near the neutral chroma value, so the
                    // JPEG comes out essentially grayscale.
                    Arrays.fill(yuv, (byte) 127);
                    System.arraycopy(selfieBytes, 0, yuv, 0, length);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    YuvImage image = new YuvImage(yuv, ImageFormat.NV21, width, height, null);

                    Rect boundingBox = new Rect(0, 0, frameData.getRight() - frameData.getLeft(),
                            frameData.getBottom() - frameData.getTop());

                    // The rectangle covers the whole image, and JPEG quality is 90.
                    image.compressToJpeg(boundingBox, 90, baos);
                    selfieBytes = baos.toByteArray();
                }
            }
            if(selfieBytes != null) {
                // The name is cut at the first dot, so "a.b.c" becomes "a.jpg". A name with no dot
                // makes indexOf return -1, and substring then throws.
                selfieFilename = fileName.substring(0, fileName.indexOf('.')) + ".jpg";
                ExifInterface selfieExif = writeImageAndReturnExif(selfieBytes, referenceId, selfieFilename);
                fullFrameInfo = new FullFrameInfo(frameData.getSmileValue(), selfieFilename, frameData.getDateTime());
                fullFrameInfo.setExifData(orientation, selfieExif);
                // The box size is recorded even on the front-camera path, where the JPEG was built
                // at full frame size.
                fullFrameInfo.setImageWidth(((Integer) (frameData.getRight() - frameData.getLeft())).toString());
                fullFrameInfo.setImageLength(((Integer) (frameData.getBottom() - frameData.getTop())).toString());
            }
        } else {
            // With null frame bytes nothing is written and no selfie entry is added. The EXIF read
            // here is discarded.
            if(frameData.getFrameBytes() != null) {
                writeImageAndReturnExif(frameData.getFrameBytes(), referenceId, fileName);

                fullFrameInfo = new FullFrameInfo(frameData.getSmileValue(), fileName, frameData.getDateTime());
                fullFrameInfo.setOrientation(orientation);
                fullFrameInfo.setImageWidth(((Integer) frameData.getWidth()).toString());
                fullFrameInfo.setImageLength(((Integer) frameData.getHeight()).toString());
            }
        }
        // In the manual path selfieFilename is the .jpg name; otherwise it is the name passed in.
        if(fullFrameInfo!=null) capturedImagesManager.addSelfieCapData(new CapturedImage(selfieFilename, fullFrameInfo));
    }

    private ExifInterface writeImageAndReturnExif(byte[] bytes, String referenceId, String fileName)throws IOException{
        // The folder path comes from createAndgetFolderPath, which also creates the folder, and
        // the file name is joined to it by plain concatenation.
        String fullFilename = getFolderPath(referenceId) + fileName;
        ImageUtils imageUtils = new ImageUtils(context);
        imageUtils.writeImage(fullFilename, bytes);
        ExifUtils exifUtils = new ExifUtils();
        return exifUtils.getEXIFDataFromImage(fullFilename);
    }

    private void writeImage(byte[] bytes, String referenceId, String fileName)throws IOException{
        String fullFilename = getFolderPath(referenceId) + fileName;
        ImageUtils imageUtils = new ImageUtils(context);
        imageUtils.writeImage(fullFilename, bytes);
    }

    /**
     * Writes into the folder of the referenceID fixed at construction and returns nothing.
     */
    void writeImageAndReturnExif(byte[] bytes, String fileName) throws IOException {
        String fullFilename = getFolderPath(referenceID) + fileName;
        ImageUtils imageUtils = new ImageUtils(context);
        imageUtils.writeImage(fullFilename, bytes);
    }

    /**
     * Returns null when no metadata file exists. Gson also yields null for an empty file, and
     * try-with-resources closes the reader even when parsing fails.
     */
    protected MetaData readSavedMetadata() throws IOException {
        String metadataFileFullPath = getMetaFullFilename(referenceID);

        File metaFile = new File(metadataFileFullPath);

        if (!metaFile.exists()) {
            return null;
        }
        try (FileReader reader = new FileReader(metadataFileFullPath)) {
            Gson gson = new Gson();
            return gson.fromJson(reader, MetaData.class);
        }
    }
}
