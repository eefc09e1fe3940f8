/*
 * Records what is known about one captured frame saved to a file: its smile value, file name and
 * date-time from construction, and later its orientation and EXIF image length and width.
 * Instances travel as Parcels, and equals and hashCode compare all six fields, so two records of
 * the same frame match.
 */
package com.melvadex.libsmileid.core;

import android.media.ExifInterface;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class for holding exif data, smile value and file name of a captured frame.
 */
class FullFrameInfo implements Parcelable {
    private double smileValue;
    private int orientation;
    private String imageLength;
    private String imageWidth;
    private String dateTime;
    private String fileName;

    /**
     * Orientation stays 0 and both image dimensions stay null until setExifData is called.
     */
    FullFrameInfo(double value, String fileName, String dateTime) {
        this.smileValue = value;
        this.dateTime = dateTime;
        this.fileName = fileName;
    }


    /**
     * Reads fields in the exact order writeToParcel writes them, which differs from declaration
     * order: orientation, length, width, date-time, smile value, file name.
     */
    protected FullFrameInfo(Parcel in) {
        orientation = in.readInt();
        imageLength = in.readString();
        imageWidth = in.readString();
        dateTime = in.readString();
        smileValue = in.readDouble();
        fileName = in.readString();
    }

    public static final Creator<FullFrameInfo> CREATOR = new Creator<FullFrameInfo>() {
        @Override
        public FullFrameInfo createFromParcel(Parcel in) {
            return new FullFrameInfo(in);
        }

        @Override
        public FullFrameInfo[] newArray(int size) {
            return new FullFrameInfo[size];
        }
    };

    /**
     * The orientation comes from the caller, not from the EXIF object; the dimensions are kept as
     * the raw attribute strings, which are null when a tag is absent. exif must not be null.
     */
    void setExifData(int orient, ExifInterface exif) {
        orientation = orient;
        imageLength = exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
        imageWidth = exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    double getSmileValue() {
        return smileValue;
    }

    void setSmileValue(double smileValue) {
        this.smileValue = smileValue;
    }

    int getOrientation() {
        return orientation;
    }

    void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    String getDateTime() {
        return dateTime;
    }

    void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    String getImageLength() {
        return imageLength;
    }

    void setImageLength(String imageLength) {
        this.imageLength = imageLength;
    }

    String getImageWidth() {
        return imageWidth;
    }

    void setImageWidth(String imageWidth) {
        this.imageWidth = imageWidth;
    }

    /**
     * Smile values are compared with Double.compare, so NaN equals NaN while 0.0 and -0.0 differ;
     * each string field matches when both sides are null or equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FullFrameInfo)) {
            return false;
        }
        FullFrameInfo that = (FullFrameInfo) o;
        if (orientation != that.orientation) {
            return false;
        }
        if (Double.compare(that.smileValue, smileValue) != 0) {
            return false;
        }
        if (imageLength != null ? !imageLength.equals(that.imageLength) : that.imageLength != null) {
            return false;
        }
        if (imageWidth != null ? !imageWidth.equals(that.imageWidth) : that.imageWidth != null) {
            return false;
        }
        if (dateTime != null ? !dateTime.equals(that.dateTime) : that.dateTime != null) {
            return false;
        }
        return fileName != null ? fileName.equals(that.fileName) : that.fileName == null;

    }

    /**
     * Combines the same six fields as equals with the usual multiply-by-31 scheme, so equal
     * records hash alike; the double is turned into its 64-bit pattern and its high and low halves
     * XORed into one int.
     */
    @Override
    public int hashCode() {
        int result;
        long temp;
        result = orientation;
        result = 31 * result + (imageLength != null ? imageLength.hashCode() : 0);
        result = 31 * result + (imageWidth != null ? imageWidth.hashCode() : 0);
        result = 31 * result + (dateTime != null ? dateTime.hashCode() : 0);
        temp = Double.doubleToLongBits(smileValue);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (fileName != null ? fileName.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change to this order must be made in the Parcel constructor too.
        dest.writeInt(orientation);
        dest.writeString(imageLength);
        dest.writeString(imageWidth);
        dest.writeString(dateTime);
        dest.writeDouble(smileValue);
        dest.writeString(fileName);
    }
}
