/*
 * Image helpers for the capture flow: they rotate raw NV21 frames held in byte arrays, crop frames
 * to JPEG, and rotate, scale or crop JPEG bytes by a decode-transform-encode round trip. Instances
 * copy their scaling settings from CaptureConfig once at construction, while the static rotation
 * and rounding helpers need no instance. For live faces, createFaceData turns a detected Face and
 * its frame into a FaceData, rotating the frame to match the camera; cropFace cuts the face rows
 * out of that frame, and isFaceTooFar compares a stored rect with the image area.
 * extractFaceFromId runs its own FaceDetector on a decoded ID image.
 */
package com.melvadex.libsmileid.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.SparseArray;
import android.util.TypedValue;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.melvadex.libsmileid.utils.SIDLog;
import com.melvadex.libsmileid.utils.Utils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

class ImageUtils {

    /**
     * JPEG quality for the crop, rotate and card-crop encodes; the scaleImage overloads take their
     * quality as an argument instead.
     */
    private static final int IMAGE_QUALITY = 100;

    private final Context mContext;

    private int scalingQuality;

    /**
     * Size threshold in pixels: scaleImage(byte[]) shrinks only when the width or height exceeds
     * it.
     */
    private int scalingMinDimen;

    /**
     * Byte offset into the JPEG buffer at which both decodes in scaleImage(byte[]) start; the
     * decoded length is data.length minus this.
     */
    private int scalingOffset;

    /**
     * Used as BitmapFactory inSampleSize, so the decoder divides each side by it (rounded down to
     * a power of two); 2 turns 4000x3000 into 2000x1500.
     */
    private int scalingFullCapture;

    /**
     * The four settings are copied into int fields here, so later calls use these snapshots.
     */
    ImageUtils(Context context) {
        mContext = context;
        CaptureConfig captureConfig = new CaptureConfig(mContext);
        scalingQuality = captureConfig.getScalingQuality();
        scalingMinDimen = captureConfig.getScalingMinDimen();
        scalingOffset = captureConfig.getScalingOffset();
        scalingFullCapture = captureConfig.getScalingFullCapture();
    }

    /**
     * Half turn of an NV21 frame into a new array of width*height*3/2 bytes; data must be at least
     * that long, and only the product of the two sides is used.
     */
    private static byte[] rotateYUV420Degree180(byte[] data, int imageWidth, int imageHeight) {
        byte[] yuv = new byte[imageWidth * imageHeight * 3 / 2];
        // Rotate the Y luma
        int i = 0;
        int startPosition = (imageWidth * imageHeight) - 1;
        // Reversing the luma bytes flips both axes at once, which is a 180-degree turn of the
        // plane.
        while (startPosition >= 0) {
            yuv[i] = data[startPosition];
            i++;
            startPosition--;
        }
        // Rotate the U and V color components
        startPosition = (imageWidth * imageHeight * 3 / 2) - 1;
        // Chroma is stored as two-byte pairs; walking pairs from the end and writing each pair's
        // bytes in their own order reverses the pair order without swapping the two channels. For
        // 4x2, bytes 8..11 hold pairs (8,9),(10,11), which come out as (10,11),(8,9).
        int uPosition = startPosition - 1;
        int vPosition = startPosition;
        while (vPosition >= imageWidth * imageHeight) {
            yuv[i] = data[uPosition];
            i++;
            yuv[i] = data[vPosition];
            i++;
            uPosition -= 2;
            vPosition -= 2;
        }
        return yuv;
    }

    /**
     * The nested loops give a quarter turn, and the final half turn makes up the rest of the
     * rotation.
     */
    public static byte[] rotateYUV420Degree270(byte[] data, int imageWidth, int imageHeight) {
        byte[] yuv = new byte[imageWidth * imageHeight * 3 / 2];
        int uvHeight = 0;
        // uvHeight is half the height rounded down, e.g. 480 rows give 240 chroma rows.
        if (imageWidth != 0 || imageHeight != 0) {
            uvHeight = imageHeight >> 1;
        }

        // Rotate the Y luma
        int k = 0;
        // Each source column, read bottom to top, becomes one output row: a 2x2 luma of rows "a b"
        // and "c d" comes out as "c a" and "d b", and the 180-degree step then turns it into "b d"
        // and "a c".
        for (int i = 0; i < imageWidth; i++) {
            for (int j = imageHeight - 1; j >= 0; j--) {
                yuv[k] = data[imageWidth * j + i];
                k++;
            }
        }
        // Rotate the U and V color components
        for (int i = 0; i < imageWidth; i += 2) {
            // The outer loop makes width/2 passes and this one height/2, at two bytes each.
            // Together they fill exactly the width*height/2 chroma bytes after the luma.
            // Chroma rows follow the luma plane and are imageWidth bytes long; each pair keeps
            // its byte order, as in the 180-degree step.
            for (int j = uvHeight - 1; j >= 0; j--) {
                int nPos = imageWidth * imageHeight + imageWidth * j + i;
                yuv[k] = data[nPos];
                k++;
                yuv[k] = data[nPos + 1];
                k++;
            }
        }
        // The half turn uses only width*height, so passing the sides in their original order still
        // finds the luma/chroma boundary.
        return rotateYUV420Degree180(yuv, imageWidth, imageHeight);
    }

    /**
     * A half turn followed by the three-quarter routine nets 450 degrees, which is one quarter
     * turn.
     */
    public static byte[] rotateYUV420Degree90(byte[] data, int imageWidth, int imageHeight) {
        byte[] yuv180 = rotateYUV420Degree180(data, imageWidth, imageHeight);
        return rotateYUV420Degree270(yuv180, imageWidth, imageHeight);
    }

    /**
     * Converts dp to pixels using the display metrics of the context's resources.
     */
    public static float dpToPixel(Context context, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
            context.getResources().getDisplayMetrics());
    }

    /**
     * createBitmap with a matrix sizes the result to the rotated bounds, so 90 or 270 degrees
     * swaps width and height.
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Rounds to the nearest multiple, halves going up: 37 with 4 gives 9.25 rounded to 9, i.e. 36;
     * 38 gives 9.5 rounded to 10, i.e. 40.
     */
    public static int makeMultipleOf(float value, int multiple) {
        return multiple * Math.round(value / multiple);
    }

    /**
     * An IOException is printed and not rethrown, so callers get no signal that the write failed.
     */
    void writeImage(String path, byte[] data) {
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(path));
            bos.write(data);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Crops the frame rectangle to JPEG. With rotate-after-crop set it then decodes it, rotates it
     * and re-encodes at quality 100; any exception in that path gives null.
     */
    byte[] NV21toJPEGCrop(byte[] data, int left, int top, int right, int bottom, int width, int height, int degree, CaptureConfig captureConfig) {
        YuvImage yuvImage;
        byte[] jdata;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The JPEG crop is decoded back to a bitmap so it can be rotated, and is then encoded
        // again.
        if (captureConfig.getImageProcessingCaps().isDebug_rotate_after_crop()) {
            try {
                yuvImage = new YuvImage(data, ImageFormat.NV21, width, height, null);
                yuvImage.compressToJpeg(new Rect(left, top, right, bottom), IMAGE_QUALITY, baos);
                jdata = baos.toByteArray();
                Bitmap bitmap = BitmapFactory.decodeByteArray(jdata, 0, jdata.length);
                Matrix matrix = new Matrix();
                // The front camera turns by the caller's degree; any other camera turns by a fixed
                // 270.
                if (captureConfig.isFrontFacingCamera()) {
                    matrix.postRotate(degree);
                } else {
                    matrix.postRotate(270);
                }
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, IMAGE_QUALITY, stream);
                byte[] byteArray = stream.toByteArray();
                bitmap.recycle();
                return byteArray;
            } catch (Exception e) {
                SIDLog.e("ContentValues", "Failed:" + e.getMessage());
                e.printStackTrace();
            }
            return null;
        } else {
            // Without the switch, the crop is encoded as it stands, with no rotation and no catch
            // around it.
            return NV21toJPEG(data, left, top, right, bottom, width, height);
        }
    }

    /**
     * Undecodable input makes decodeByteArray return null, the next dereference throws, and the
     * catch turns that, like any other failure, into null.
     */
    byte[] rotateBytes(byte[] data, int degrees) {
        Bitmap original = null;
        try {
            original = BitmapFactory.decodeByteArray(data, 0, data.length);
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            Bitmap result = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            result.compress(Bitmap.CompressFormat.JPEG, IMAGE_QUALITY, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            original.recycle();
            return byteArray;
        } catch (Exception e) {
            SIDLog.e("ContentValues", "ImageUtil : rotateBytes() : An error occurred.  " + e.getMessage());
            return null;
        }
    }

    byte[] scaleImage(byte[] data) {
        ExifUtils exifUtils = new ExifUtils();
        // The value from ExifUtils is used directly as a rotation in degrees, so the size check
        // below sees the image after that turn.
        int orinetation = exifUtils.getOrientation(data);
        data = rotateBytes(data, orinetation);
        // This decode is only for reading the size; the bitmap itself is not used after that.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, scalingOffset, data.length - scalingOffset);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // With a threshold of 1000, a 1280x960 image is re-decoded with the sample size, while
        // 960x720 is left alone.
        byte[] scaled = (width > scalingMinDimen || height > scalingMinDimen) ? scaleImage(data, scalingOffset, scalingFullCapture, scalingQuality) : null;
        // Images under the threshold come back as the rotated bytes, not the input.
        return scaled != null ? scaled : data;
    }

    /**
     * Scales to width 640 at quality 95, then cuts a strip of width/divisor rows from both the top
     * and the bottom.
     */
    byte[] cardCrop(byte[] data, int divisor) {
        try {
            byte[] scaled = scaleImage(data, 640, 95);
            Bitmap original = BitmapFactory.decodeByteArray(scaled, 0, scaled.length);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // int divided by int, so the strip is truncated before widening: 640/3 gives 213, not
            // 213.33. A zero divisor throws here.
            double bottomHeight = original.getWidth() / divisor;

            double height = original.getHeight() - bottomHeight;
            double width = original.getWidth();
            int cropY = (int) bottomHeight;
            int cropX = 0;
            int cropWidth = (int) width - cropX;
            // height already lacks one strip and cropY skips another: for 640x480 with divisor 8,
            // the strip is 80, height is 400 and cropHeight is 320, keeping rows 80 to 399.
            int cropHeight = (int) height - cropY;

            Bitmap result = Bitmap.createBitmap(original, cropX, cropY, cropWidth, cropHeight, null, true);
            result.compress(Bitmap.CompressFormat.JPEG, IMAGE_QUALITY, byteArrayOutputStream);
            return byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            // Any failure, such as a zero divisor or undecodable input, returns the input bytes
            // unchanged.
            SIDLog.e("ContentValues", "ImageUtil : cardCrop() : An error occurred.  " + e.getMessage());
            return data;
        }
    }

    /**
     * Same half turn as rotateYUV420Degree180, but with the bytes and sides taken from a
     * FrameData; the result is a new array.
     */
    byte[] rotateNV21To180Degree(FrameData frameData) {
        int width = frameData.getWidth();
        int height = frameData.getHeight();
        byte[] nv21 = frameData.getFrameBytes();
        byte[] yuv = new byte[width * height * 3 / 2];
        // Rotate the Y luma
        int i = 0;
        int startPosition = (width * height) - 1;
        while (startPosition >= 0) {
            yuv[i] = nv21[startPosition];
            i++;
            startPosition--;
        }
        // Rotate the U and V color components
        startPosition = (width * height * 3 / 2) - 1;
        int uPosition = startPosition - 1;
        int vPosition = startPosition;
        while (vPosition >= width * height) {
            yuv[i] = nv21[uPosition];
            i++;
            yuv[i] = nv21[vPosition];
            i++;
            uPosition -= 2;
            vPosition -= 2;
        }
        return yuv;
    }

    /**
     * inSampleSize shrinks the image during decoding, so no full-size bitmap is built; offset
     * skips leading bytes of data.
     */
    byte[] scaleImage(byte[] data, int offset, int sampleSize, int quality) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, offset, data.length - offset, options);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        return stream.toByteArray();
    }

    /**
     * Scales to width dimen and keeps the aspect ratio with integer math: 1280x960 to 640 gives
     * 960*640/1280 = 480. A narrower source is enlarged.
     */
    byte[] scaleImage(byte[] data, int dimen, int quality) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        int w = bitmap.getWidth();
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, dimen, bitmap.getHeight() * dimen / w, true);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);

        return stream.toByteArray();
    }

    /**
     * Only the rect from (left, top) to (right, bottom) is encoded; width and height describe the
     * whole NV21 frame, not the crop.
     */
    byte[] NV21toJPEG(byte[] data, int left, int top, int right, int bottom, int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        YuvImage yuv = new YuvImage(data, ImageFormat.NV21, width, height, null);
        yuv.compressToJpeg(new Rect(left, top, right, bottom), IMAGE_QUALITY, out);
        return out.toByteArray();
    }

    /**
     * Zero saturation maps each pixel to gray; the source is drawn into a new ARGB_8888 bitmap and
     * is not changed.
     */
    public Bitmap toGrayscale(Bitmap source) {
        Bitmap grayScaleBmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(grayScaleBmap);
        Paint paint = new Paint();

        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);

        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(filter);
        canvas.drawBitmap(source, 0, 0, paint);
        return grayScaleBmap;
    }

    /**
     * Copies the face rows, one byte per pixel, out of the source frame into a new buffer.
     * Example: x 101.3, y 50, offsetRatio 10, size 62x80 gives left 100, top 60 and a 64x80 crop.
     * Returns null for null input or a rect outside the frame.
     */
    public FaceData cropFace(FaceData faceData, float offsetRatio) {
        if (faceData == null) return null;
        Face face = faceData.getFace();
        // offsetRatio is added to y as a pixel shift, before rounding to a multiple of 4.
        float offset = (face.getPosition().y + offsetRatio);
        int left = makeMultipleOf(face.getPosition().x, 4);
        int top = makeMultipleOf(offset, 4);
        int width = makeMultipleOf(face.getWidth(), 4);
        int height = makeMultipleOf(face.getHeight(), 4);
        Rect imageRect = new Rect(0, 0, faceData.getSourceWidth(), faceData.getSourceHeight());
        Rect faceRect = new Rect(left, top, width, height);
        int faceSize = width * height;
        ByteBuffer faceBuffer = ByteBuffer.allocate(faceSize);
        byte[] faceLineData = new byte[width];
        // array() needs a buffer backed by an accessible array; createFaceData builds one with
        // ByteBuffer.wrap.
        byte[] imageBuffer = faceData.getSourceByteBuffer().array();
        // Rows are sourceWidth bytes apart, so this is the first byte of row top. The bounds check
        // keeps each copied row within the first sourceHeight rows, which is the luma plane.
        int position = top * faceData.getSourceWidth();
        if (imageRect.contains(left, top, left + width, top + height)) {
            for (int i = 0; i < height; i++) {
                System.arraycopy(imageBuffer, position + left, faceLineData, 0, width);
                position += faceData.getSourceWidth();
                faceBuffer.put(faceLineData);
            }
            // After zeroing, this rect spans 0..width by 0..height, so its width() and height()
            // equal the crop size.
            faceRect.left = 0;
            faceRect.top = 0;
            return new FaceData(faceBuffer, face, faceRect, faceData.getSourceWidth(), faceData.getSourceHeight());
        }
        return null;
    }

    /**
     * Holder pairing pixel bytes with the detected Face, a rect and a source frame size. From
     * createFaceData the buffer is the whole rotated frame; from cropFace it holds only the
     * cropped rows, while the size fields still give the source frame.
     */
    public static class FaceData {
        private final ByteBuffer sourceByteBuffer;
        private final Face face;
        private final Rect faceRect;
        private final int sourceWidth;
        private final int sourceHeight;

        FaceData(ByteBuffer sourceByteBuffer, Face face, Rect faceRect, int sourceWidth, int sourceHeight) {
            this.sourceByteBuffer = sourceByteBuffer;
            this.face = face;
            this.faceRect = faceRect;
            this.sourceHeight = sourceHeight;
            this.sourceWidth = sourceWidth;
        }

        public Face getFace() {
            return face;
        }

        public Rect getFaceRect() {
            return faceRect;
        }

        public ByteBuffer getSourceByteBuffer() {
            return sourceByteBuffer;
        }

        public int getSourceWidth() {
            return sourceWidth;
        }

        public int getSourceHeight() {
            return sourceHeight;
        }
    }

    /**
     * Finds the largest face in an ID image, crops it and returns it as PNG; the crop size is also
     * stored in SmileIDSingleton. Returns null when no face is found or the rect falls outside
     * the image as it was turned for the detection.
     */
    public byte[] extractFaceFromId(Context context, byte[] currentIDData, int imageWidth, int imageHeight) throws IOException {
        FaceDetector detector = new FaceDetector.Builder(context)
                .setTrackingEnabled(false)
                .setLandmarkType(FaceDetector.NO_LANDMARKS)
                .build();

        Bitmap imgBitmap = BitmapFactory.decodeByteArray(currentIDData, 0, currentIDData.length);

        SparseArray<Face> faces = detector.detect(new Frame.Builder().setBitmap(imgBitmap).build());
        if (faces.size() == 0) {
            int rotateAngle = 270;
            // Each pass turns the already turned bitmap further, so angles 270, 180, 90 and 0 try
            // total turns of 270, 90 and 180, and then 180 again. The loop stops at the first pass
            // that finds a face.
            while (rotateAngle >= 0 && faces.size() == 0) {
                imgBitmap = ImageUtils.rotateBitmap(imgBitmap, rotateAngle);
                faces = detector.detect(new Frame.Builder().setBitmap(imgBitmap).build());
                rotateAngle -= 90;
            }
            if (faces.size() == 0) {
                return null;
            }
        }

        // Keeps the face with the largest width times height; on a tie the earlier one stays.
        Face face = faces.valueAt(0);
        float largestFace = face.getWidth() * face.getHeight();
        for (int i = 0; i < faces.size(); i++) {
            float currentFaceSize = faces.valueAt(i).getWidth() * faces.valueAt(i).getHeight();
            if (currentFaceSize > largestFace) {
                face = faces.valueAt(i);
                largestFace = currentFaceSize;
            }
        }

        // These are the bounds of the bitmap after any rotation, the same image the face was found
        // in.
        Rect imageRect = new Rect(0, 0, imgBitmap.getWidth(), imgBitmap.getHeight());
        int left = ImageUtils.makeMultipleOf(face.getPosition().x, 4);
        int top = ImageUtils.makeMultipleOf(face.getPosition().y, 4);
        int width = ImageUtils.makeMultipleOf(face.getWidth(), 4);
        int height = ImageUtils.makeMultipleOf(face.getHeight(), 4);

        Rect faceRect = new Rect(left, top, left + width, top + height);

        if (!imageRect.contains(faceRect)) {
            return null;
        }

        Bitmap faceBitmap = Bitmap.createBitmap(
                imgBitmap,
                left, top,
                width,
                height
        );

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the 100 quality value has no effect on the output.
        faceBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] imageBuffer = byteArrayOutputStream.toByteArray();
        // Only the crop's width and height are set on this FrameData before it goes to the
        // singleton.
        FrameData frameData = new FrameData();
        frameData.setWidth(faceBitmap.getWidth());
        frameData.setHeight(faceBitmap.getHeight());
        SmileIDSingleton.getInstance().setExtractedFaceFromIdFrameData(frameData);

        faceBitmap.recycle();
        imgBitmap.recycle();
        detector.release();
        byteArrayOutputStream.close();

        return imageBuffer;
    }

    /**
     * A null FaceData counts as too far. For a 480x640 image (area 307200), a 200x300 rect gives
     * 60000, and 240000 < 307200, so the face is too far.
     */
    public boolean isFaceTooFar(Size imgSize, FaceData faceData) {
        if (faceData == null) {
            return true;
        }
        int imgArea = imgSize.getHeight() * imgSize.getWidth();
        // width() and height() are right minus left and bottom minus top of the stored rect; for a
        // rect from cropFace that is the crop size.
        int screenFaceFactor = faceData.faceRect.width() * faceData.faceRect.height();
        // The face must cover at least a quarter of the image area.
        return screenFaceFactor * 4 < imgArea;
    }

    /**
     * Builds a FaceData whose buffer and size match the frame after it is turned for the camera
     * facing. Returns null when no face is given.
     */
    FaceData createFaceData(Face mFace, boolean mIsFrontFacing, byte[] data, int mFrameWidth, int mFrameHeight) {
        if (mFace == null) {
            return null;
        }

        // This rect is kept only for front-camera frames when Utils.isLandScape() is true: the
        // face position fills left and top, and its height and width fill the right and bottom
        // slots.
        Rect faceRect = new Rect(
                (int) mFace.getPosition().x,
                (int) mFace.getPosition().y,
                (int) mFace.getHeight(),
                (int) mFace.getWidth()
        );

        if (mIsFrontFacing) {
            if (!Utils.isLandScape()) {
                // Portrait front-camera frames are turned by the 270 routine, so the sides swap
                // and the rect takes the width and height in order.
                data = rotateYUV420Degree270(data, mFrameWidth, mFrameHeight);
                // Switch width and height
                int temp = mFrameHeight;
                mFrameHeight = mFrameWidth;
                mFrameWidth = temp;

                faceRect = new Rect(
                        (int) mFace.getPosition().x,
                        (int) mFace.getPosition().y,
                        (int) mFace.getWidth(),
                        (int) mFace.getHeight()
                );
            }
        } else {
            // Back-camera frames are always turned by the 90 routine; the rect below also swaps
            // the face's x and y.
            data = rotateYUV420Degree90(data, mFrameWidth, mFrameHeight);

            // Switch width and height
            int temp = mFrameHeight;
            mFrameHeight = mFrameWidth;
            mFrameWidth = temp;

            faceRect = new Rect(
                    (int) mFace.getPosition().y,
                    (int) mFace.getPosition().x,
                    (int) mFace.getWidth(),
                    (int) mFace.getHeight()
            );
        }

        // wrap shares the array without copying, which gives cropFace the backing array it reads
        // through array().
        ByteBuffer sourceByteBuffer = ByteBuffer.wrap(data);
        return new FaceData(sourceByteBuffer, mFace, faceRect, mFrameWidth, mFrameHeight);
    }
}
