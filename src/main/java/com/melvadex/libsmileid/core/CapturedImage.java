/*
 * Holds one captured frame: its file name, its FullFrameInfo and a nonce step. It can be passed
 * through a Parcel or through Java serialization. Equality and the hash code use all three fields,
 * so instances with equal values count as the same entry in sets and maps.
 */
package com.melvadex.libsmileid.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

class CapturedImage implements Parcelable, Serializable {

    /**
     * {@link Serializable} version
     */
    private static final long serialVersionUID = 1L;

    /**
     * The constructor does not set this, so it stays 0 until setNonceStep is called.
     */
    private int nonceStep;
    private String filename;
    private FullFrameInfo fullFrameInfo;

    CapturedImage(String filename, FullFrameInfo fullFrameInfo) {
        this.filename = filename;
        this.fullFrameInfo = fullFrameInfo;
    }

    FullFrameInfo getFrameInfo() {
        return fullFrameInfo;
    }

    void setFrameInfo(FullFrameInfo fullFrameInfo) {
        this.fullFrameInfo = fullFrameInfo;
    }

    String getFilename() {
        return filename;
    }

    void setFilename(String filename) {
        this.filename = filename;
    }

    int getNonceStep() {
        return nonceStep;
    }

    void setNonceStep(int nonceStep) {
        this.nonceStep = nonceStep;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CapturedImage)) {
            return false;
        }

        CapturedImage that = (CapturedImage) o;

        if (nonceStep != that.nonceStep) {
            return false;
        }
        if (filename != null ? !filename.equals(that.filename) : that.filename != null) {
            return false;
        }
        return fullFrameInfo != null ? fullFrameInfo.equals(that.fullFrameInfo) : that.fullFrameInfo == null;

    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares using the multiplier 31, so equal
        // objects always have equal hashes.
        int result = nonceStep;
        result = 31 * result + (filename != null ? filename.hashCode() : 0);
        result = 31 * result + (fullFrameInfo != null ? fullFrameInfo.hashCode() : 0);
        return result;
    }

    // region Parcelable

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields are written in this order, and the Parcel constructor must read them back in
        // the same order.
        dest.writeInt(this.nonceStep);
        dest.writeString(this.filename);
        dest.writeParcelable(this.fullFrameInfo, flags);
    }

    protected CapturedImage(Parcel in) {
        this.nonceStep = in.readInt();
        this.filename = in.readString();
        // The FullFrameInfo class loader is passed so that the nested parcelable can be rebuilt.
        this.fullFrameInfo = in.readParcelable(FullFrameInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<CapturedImage> CREATOR = new Creator<CapturedImage>() {
        @Override
        public CapturedImage createFromParcel(Parcel source) {
            return new CapturedImage(source);
        }

        @Override
        public CapturedImage[] newArray(int size) {
            return new CapturedImage[size];
        }
    };

    // endregion
}
