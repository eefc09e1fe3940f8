/*
 * Turns each detected face into a screen-space box and decides whether the whole face lies inside
 * the overlay canvas with a margin. updateFace stores the latest face and requests a redraw; draw
 * then computes the box and publishes the result through static fields, so all instances write one
 * shared state: the in-bounds flag, the smile probability, the raw centre and half-sizes, and a
 * count of in-bounds frames.
 */
package com.melvadex.libsmileid.core;

import android.graphics.Canvas;

import com.google.android.gms.vision.face.Face;

class FaceGraphic extends GraphicOverlay.Graphic {
    /* package */ static boolean hasFace;
    /* package */ static float faceSmile = 0.0f;
    private static final int FACE_MARGIN = 10;
    private static final float FACE_DIMEN_2 = 2f;
    private static final float FACE_DIMEN_1_8 = 1.75f;

    private static float bottom;
    private static float right;
    private static float left;
    private static float top;
    /* package */ static float rawX;
    /* package */ static float rawY;
    /* package */ static float rawXOffSet;
    /* package */ static float rawYOffSet;
    private static float xOffset;
    private static float yOffset;
    public static int facegraphicFrames;
    private static final String TAG = "FaceGraphic";

    /**
     * Volatile because updateFace and draw may run on different threads; draw copies it into a
     * local so the null check and every later read see the same face.
     */
    volatile Face mFace;

    FaceGraphic(GraphicOverlay overlay) {
        super(overlay);
    }

    public void setId(int id) {
    }

    /* package */ void updateFace(Face face) {
        mFace = face;
        postInvalidate();
    }

    /**
     * Computes the face position on the supplied canvas and checks that it lies within the bounds.
     */
    @Override
    public void draw(Canvas canvas) {
        Face face = mFace;
        if (face == null) {
            return;
        }
        float x = translateX(face.getPosition().x + face.getWidth() / FACE_DIMEN_2);
        // The vertical centre uses height / 1.75 rather than / 2, which places it lower on the
        // face: a face at y = 100 with height 350 gives 100 + 200 = 300 instead of 275.
        float y = translateY(face.getPosition().y + face.getHeight() / FACE_DIMEN_1_8);
        faceSmile = face.getIsSmilingProbability();
        xOffset = scaleX(face.getWidth() / 2.0f);
        yOffset = scaleY(face.getHeight() / 2.0f);
        left = x - xOffset;
        top = y - yOffset;
        right = x + xOffset;
        bottom = y + yOffset;

        rawX = face.getPosition().x + face.getWidth() / 2.0f;
        rawY = face.getPosition().y + face.getHeight() / FACE_DIMEN_1_8;
        rawXOffSet = face.getWidth() / 2.0f;
        rawYOffSet = face.getHeight() / 2.0f;

        // ensure that no part of the face is outside the visible screen bounds
        if (left > FACE_MARGIN && top > FACE_MARGIN && right < com.melvadex.libsmileid.core.OvalOverlay.canvasWidth - FACE_MARGIN && bottom < OvalOverlay.canvasHeight - FACE_MARGIN) {
            // The counter only grows; nothing here resets it when the face leaves the bounds.
            hasFace = true;
            facegraphicFrames++;
        } else {
            hasFace = false;
        }
    }
}
