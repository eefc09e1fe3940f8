/*
 * Serializable record for one captured camera frame: its raw bytes, frame number, smile value,
 * capture date-time string, face bounding box edges, frame width and height, and an aExif value.
 * Package code fills it through the constructors or setters; of the accessors, only the frame
 * bytes getter is public.
 */
package com.melvadex.libsmileid.core;

import java.io.Serializable;

/**
 * Data object for holding individual frame data.
 * - the smile value of each frame
 * - the bounding box of the face
 */
public class FrameData implements Serializable {

  private static final long serialVersionUID = 1L;

  public byte[] getFrameBytes() {
    return frameBytes;
  }

  void setFrameBytes(byte[] frameBytes) {
    this.frameBytes = frameBytes;
  }

  /**
   * Held as given, without copying, so later changes to the caller's array show through here and
   * through getFrameBytes.
   */
  private byte[] frameBytes;
  private int frameNum;
  private double smileValue = 0.0;
  private int left;
  private int right;
  private int top;
  private int bottom;
  private String dateTime;
  private int aExif;
  /**
   * Width and height stay 0 until set; the four box edges and aExif also default to 0.
   */
  private int width = 0;
  private int height = 0;

  /**
   * Leaves every field at its default: no bytes, a null date-time, a smile value of 0.0 and zeros
   * elsewhere.
   */
  FrameData() {

  }

  FrameData(int frameNumber, byte[] frameBytes, double smileValue, String dateTime) {
    this.frameNum = frameNumber;
    this.frameBytes = frameBytes;
    this.smileValue = smileValue;
    this.dateTime = dateTime;
  }

  String getDateTime() {
    return dateTime;
  }

  void setDateTime(String dateTime) {
    this.dateTime = dateTime;
  }

  int getFrameNum() {
    return frameNum;
  }

  void setFrameNum(int frameNum) {
    this.frameNum = frameNum;
  }

  double getSmileValue() {
    return smileValue;
  }

  void setSmileValue(double smileValue) {
    this.smileValue = smileValue;
  }

  int getLeft() {
    return left;
  }

  void setLeft(int left) {
    this.left = left;
  }

  int getRight() {
    return right;
  }

  void setRight(int right) {
    this.right = right;
  }

  int getTop() {
    return top;
  }

  void setTop(int top) {
    this.top = top;
  }

  int getBottom() {
    return bottom;
  }

  void setBottom(int bottom) {
    this.bottom = bottom;
  }

  int getWidth() {
    return width;
  }

  void setWidth(int width) {
    this.width = width;
  }

  int getHeight() {
    return height;
  }

  void setHeight(int height) {
    this.height = height;
  }

  /* package */ int getAExif() {
    return aExif;
  }

  /* package */ void setAExif(int aExif) {
    this.aExif = aExif;
  }

  @Override
  public String toString() {
    // Leaves out the frame bytes, so logging a frame prints its metadata without dumping the image
    // data.
    return "FrameData{" + "frameNum=" + frameNum + ", smileValue=" + smileValue + ", dateTime='" + dateTime + '\''
        + ", left=" + left + ", top=" + top + ", right=" + right + ", bottom=" + bottom + ", width=" + width + ", height="
        + height + ", aExif=" + aExif + '}';
  }
}
