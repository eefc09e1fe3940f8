/*
 * Tests the SDK's camera capture on the JVM with two Robolectric shadows. ShadowPictureCamera
 * keeps the camera the SDK is previewing in a static field, so a test can push an NV21 frame
 * through it, and it answers takePicture with a JPEG the test supplies. ShadowFaceDetector reports
 * its static face only for bitmaps of a chosen width, so a test decides which orientation of a
 * card finds the face. FaceDetector's package is listed as instrumented so Robolectric can shadow
 * that class. The tests cover the preview path through a detector into the captured frames, saving
 * an ID-card picture, NV21 rotation, and crop bounds.
 */
package com.melvadex.libsmileid.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.hardware.Camera;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.face.Contour;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.android.gms.vision.face.Landmark;
import com.melvadex.libsmileid.core.concurrent.ExecutorSupplier;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/** The SDK's camera capture on Robolectric's shadow camera: selfie frames and the ID card. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CameraCaptureTest.ShadowPictureCamera.class, CameraCaptureTest.ShadowFaceDetector.class},
        instrumentedPackages = "com.google.android.gms.vision.face")
public class CameraCaptureTest {

    /** Robolectric's shadow camera, remembering the camera that previews and taking real JPEGs. */
    @Implements(Camera.class)
    public static class ShadowPictureCamera extends ShadowCamera {
        /**
         * Overwritten on every startPreview. The first test calls invokePreviewCallback on it
         * after CameraSource.start.
         */
        static ShadowPictureCamera previewing;
        /**
         * Set by the test before a picture is taken. takePicture hands it over as given.
         */
        static byte[] jpeg;

        @Implementation
        @Override
        protected void startPreview() {
            super.startPreview();
            previewing = this;
        }

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
            // The shutter callback may be null. The raw callback is ignored, and the JPEG callback
            // runs synchronously on the calling thread.
            if (shutter != null) {
                shutter.onShutter();
            }
            jpegCallback.onPictureTaken(jpeg, null);
        }
    }

    /** A face detector that finds the given face once the image is the given width. */
    @Implements(FaceDetector.class)
    public static class ShadowFaceDetector {
        /**
         * While this is null, detect never reports a face.
         */
        static Face face;
        static int uprightWidth;

        @Implementation
        protected SparseArray<Face> detect(Frame frame) {
            SparseArray<Face> faces = new SparseArray<>();
            // With uprightWidth 32 and a 64x32 card, only the bitmap turned to 32x64 gets the
            // face.
            if (face != null && frame.getBitmap().getWidth() == uprightWidth) {
                faces.put(1, face);
            }
            return faces;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    /** A face of the given centre and size, as the detector reports it. */
    private static Face face(float centreX, float centreY, float width, float height) {
        // The face always has id 1 and no landmarks or contours. Only the position and size passed
        // in vary.
        return new Face(1, new PointF(centreX, centreY), width, height, 0, 0, 0, new Landmark[0], new Contour[0], 1, 1, 0.9f, 1);
    }

    /** A JPEG of the given size, as a card picture. */
    private static byte[] jpeg(int width, int height) throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A blank RGB image encoded by javax.imageio, because the test runs on the JVM.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        return jpeg.toByteArray();
    }

    /** Adds a camera with the parameters the SDK reads. */
    private static void addCamera(int id, int facing, int orientation) {
        // The info is registered under the id before Camera.open(id), and the camera is released
        // at the end, so the SDK can open the same id afterwards.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
        Camera camera = Camera.open(id);
        // The sizes listed as supported include 320x240, the preview size the first test requests,
        // and 1600x1200, the picture size of the card test.
        camera.getParameters().unflatten("preview-size=320x240;preview-size-values=640x480,320x240;"
                + "picture-size=1600x1200;picture-size-values=1600x1200,640x480;preview-fps-range-values=(5000,30000);"
                + "focal-length=3.5;horizontal-view-angle=60;vertical-view-angle=45;jpeg-quality=90;"
                + "jpeg-thumbnail-quality=90;max-zoom=0;whitebalance=auto");
        camera.release();
    }

    @Test
    public void previewFrameGoesThroughTheDetectorToTheCapturedFrames() throws Exception {
        // Orientation 270 is what leads to the ROTATION_270 asserted on the frame's metadata.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        // The capacity is 4, and add throws once the queue is full.
        final BlockingQueue<Frame> detected = new ArrayBlockingQueue<>(4);
        Detector<Face> detector = new Detector<Face>() {
            @Override
            public SparseArray<Face> detect(Frame frame) {
                detected.add(frame);
                SparseArray<Face> faces = new SparseArray<>();
                // Every frame gets a box 200 wide, which is the value the captured frame's right
                // edge is checked against.
                faces.put(1, face(120, 160, 200, 240));
                return faces;
            }
        };
        // Each face gets a plain Tracker, so tracking has no effect of its own here.
        MultiProcessor<Face> processor = new MultiProcessor.Builder<Face>(face -> new Tracker<Face>()).build();
        CameraSource source = new CameraSource.Builder(context, detector, processor)
                .setFacing(SelfieCaptureConfig.FRONT_CAMERA).setRequestedPreviewSize(320, 240).setRequestedFps(5).build();
        source.start(new SurfaceView(context).getHolder());

        // NV21 holds 320*240 luma bytes plus half as many chroma bytes, so 115200 bytes.
        byte[] nv21 = new byte[320 * 240 * 3 / 2];
        // This only works after start has begun the preview, because that is what sets previewing.
        ShadowPictureCamera.previewing.invokePreviewCallback(nv21);
        // Detection runs off the test thread, so the test waits up to 10 s for the frame.
        Frame frame = detected.poll(10, TimeUnit.SECONDS);
        source.release();

        assertEquals(320, frame.getMetadata().getWidth());
        assertEquals(240, frame.getMetadata().getHeight());
        assertEquals(Frame.ROTATION_270, frame.getMetadata().getRotation());
        // frameNum is static, so the count of 1 depends on no other frame having been counted
        // before.
        assertEquals(1, CameraSource.frameNum);
        assertEquals(1, source.getFramesList().size());
        assertEquals(200, source.getFramesList().get(0).getRight());
        assertNotNull(source.getFullPreviewFrame());
    }

    @Test
    public void idCardPictureIsSavedForItsJobAndCompletes() throws Exception {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        // The picture matches the 1600x1200 picture-size set in addCamera.
        ShadowPictureCamera.jpeg = jpeg(1600, 1200);

        final Bitmap[] card = new Bitmap[1];
        SurfaceView surface = new SurfaceView(context);
        CaptureIDCard capture = new CaptureIDCard(context, "card-1", surface);
        capture.setOnCompleteListener(new CaptureIDCard.IDCaptureCompleteListener() {
            @Override
            public void onComplete(Bitmap idBitmap, boolean hasExtractedFace) {
                card[0] = idBitmap;
            }

            @Override
            public void onError(Throwable e) {
                throw new AssertionError(e);
            }
        });
        // Drains the SDK's shared background executor, checking every 10 ms, so work queued while
        // building CaptureIDCard is finished before the surface is created.
        ThreadPoolExecutor background = ExecutorSupplier.getInstance().backgroundTask();
        while (background.getActiveCount() > 0 || !background.getQueue().isEmpty()) {
            Thread.sleep(10);
        }
        capture.surfaceCreated(surface.getHolder());

        // A tap in the middle of the card frame, then the frame is drawn.
        CaptureIDCard.DrawingView frame = capture.getDrawingView();
        // A 1080x1920 layout puts the tap at 540,960 in its centre.
        frame.layout(0, 0, 1080, 1920);
        long now = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 540, 960, 0));
        frame.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));

        // card[0] is checked right after the draw. This relies on the shadow delivering the JPEG
        // synchronously, so the completion has already run.
        assertNotNull(card[0]);
        SIFileManager files = new SIFileManager();
        // The card file is written in the background, so the test polls up to 500 times at 10 ms,
        // about 5 s.
        for (int i = 0; i < 500 && !files.hasIdCard("card-1"); i++) {
            Thread.sleep(10);
        }
        assertTrue(files.hasIdCard("card-1"));
        capture.onStop();
    }

    @Test
    public void nv21FrameTurnedBy270And90KeepsItsChromaPairs() {
        // A 4x2 frame: eight luma bytes, then one chroma row of two V,U pairs.
        byte[] frame = {1, 2, 3, 4, 5, 6, 7, 8, 20, 21, 22, 23};
        // Turning the 4x2 frame by 270 gives a frame 2 wide and 4 tall, read from the right
        // column. The luma rows become 4,8 / 3,7 / 2,6 / 1,5, and the two chroma pairs swap
        // places, with each V,U pair kept intact.
        byte[] turned = ImageUtils.rotateYUV420Degree270(frame, 4, 2);
        assertArrayEquals(new byte[]{4, 8, 3, 7, 2, 6, 1, 5, 22, 23, 20, 21}, turned);
        // Turning the 2x4 result by 90 restores the original bytes.
        assertArrayEquals(frame, ImageUtils.rotateYUV420Degree90(turned, 2, 4));
    }

    @Test
    public void faceCropsStayInsideTheirImage() throws Exception {
        ImageUtils images = new ImageUtils(context);
        // A selfie face whose box runs past the bottom right of a 320x240 frame.
        assertNull(images.cropFace(new ImageUtils.FaceData(ByteBuffer.wrap(new byte[320 * 240]),
                face(300, 220, 120, 80), null, 320, 240), 0));

        // An ID face that runs past the right edge of a 64x32 card.
        ShadowFaceDetector.face = face(60, 16, 16, 16);
        // A width of 64 means the detector finds the face on the card exactly as given, without
        // turning it.
        ShadowFaceDetector.uprightWidth = 64;
        assertNull(images.extractFaceFromId(context, jpeg(64, 32), 64, 32));

        // An ID face found once the card is turned upright, taller than the card lay.
        ShadowFaceDetector.face = face(16, 32, 16, 40);
        // The face is 40 tall, more than the card's 32 as it lay, but it fits within the 64-pixel
        // height of the upright card.
        ShadowFaceDetector.uprightWidth = 32;
        assertNotNull(images.extractFaceFromId(context, jpeg(64, 32), 64, 32));
        // Reset so later tests that detect faces on bitmaps find none.
        ShadowFaceDetector.face = null;
    }
}
