/*
 * Holds the results of one capture session: a response code, a reference ID as raw bytes, a
 * capture count, the selfie images in the order they were added, an ID card image and an image
 * extracted from ID capture data. Callers add selfies one at a time and set the two single images,
 * then read them all back through getAllCapturedImages. The object crosses component boundaries as
 * a Parcel, so the private constructor reads fields in the order writeToParcel writes them.
 */
package com.melvadex.libsmileid.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/* package */class CapturedImagesManager implements Parcelable, Serializable {

  private static final long serialVersionUID = 1L;

  private int captureSelfieResponseCode;
  private byte[] referenceID;
  /**
   * Stored as set by the caller; nothing here keeps it in step with the size of the selfie list.
   */
  private int numImagesCaptured;
  private ArrayList<CapturedImage> selfieCapturedImages = new ArrayList<>();
  private CapturedImage idCardCapturedImage = null;
  private CapturedImage extractedImageFromIdCapData;

  /* package */ CapturedImagesManager() {
  }

  /**
   * Each read must mirror the matching write in writeToParcel, field for field, or every later
   * value comes out shifted; a null reference ID or image written earlier comes back as null.
   */
  private CapturedImagesManager(Parcel in) {
    captureSelfieResponseCode = in.readInt();
    referenceID = in.createByteArray();
    numImagesCaptured = in.readInt();
    selfieCapturedImages = in.createTypedArrayList(CapturedImage.CREATOR);
    idCardCapturedImage = in.readParcelable(CapturedImage.class.getClassLoader());
    extractedImageFromIdCapData = in.readParcelable(CapturedImage.class.getClassLoader());
  }

  public static final Creator<CapturedImagesManager> CREATOR =
      new Creator<CapturedImagesManager>() {
        @Override
        public CapturedImagesManager createFromParcel(Parcel in) {
          return new CapturedImagesManager(in);
        }

        @Override
        public CapturedImagesManager[] newArray(int size) {
          return new CapturedImagesManager[size];
        }
      };

  /* package */ int getCaptureSelfieResponseCode() {
    return captureSelfieResponseCode;
  }

  /* package */ void setCaptureSelfieResponseCode(int captureSelfieResponseCode) {
    this.captureSelfieResponseCode = captureSelfieResponseCode;
  }

  /* package */ byte[] getReferenceID() {
    return referenceID;
  }

  /* package */ void setReferenceID(byte[] referenceID) {
    this.referenceID = referenceID;
  }

  /* package */ int getNumImagesCaptured() {
    return numImagesCaptured;
  }

  /* package */ void setNumImagesCaptured(int numImagesCaptured) {
    this.numImagesCaptured = numImagesCaptured;
  }

  /* package */ ArrayList<CapturedImage> getAllCapturedImages() {
    ArrayList<CapturedImage> allImages = new ArrayList<>(selfieCapturedImages);
    if (idCardCapturedImage != null) {
      allImages.add(idCardCapturedImage);
    }
    if (extractedImageFromIdCapData != null) {
      allImages.add(extractedImageFromIdCapData);
    }
    return allImages;
  }


  public boolean hasIdCardImage() {
    return idCardCapturedImage != null;
  }

  public boolean hasSelfies() {
    return !selfieCapturedImages.isEmpty();
  }

  /* package */ void clearSelfiesEntry() {
    selfieCapturedImages.clear();
  }

  /* package */ void addSelfieCapData(CapturedImage capturedImage) {
    selfieCapturedImages.add(capturedImage);
  }

  public void setIdCardCapdata(CapturedImage idCardCapturedImage) {
    this.idCardCapturedImage = idCardCapturedImage;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeInt(captureSelfieResponseCode);
    out.writeByteArray(referenceID);
    out.writeInt(numImagesCaptured);
    out.writeTypedList(selfieCapturedImages);
    out.writeParcelable(idCardCapturedImage, flags);
    out.writeParcelable(extractedImageFromIdCapData, flags);
  }

  public CapturedImage getExtractedImageFromIdCapData() {
    return extractedImageFromIdCapData;
  }

  public void setExtractedImageFromIdCapData(CapturedImage extractedImageFromIdCapData) {
    this.extractedImageFromIdCapData = extractedImageFromIdCapData;
  }

}
