/*
 * Serializable record that ties a captured file name to its FullFrameInfo and a nonce step, with
 * value equality over all three fields.
 */
package com.melvadex.libsmileid.core;

import java.io.Serializable;

class CapData implements Serializable {
	/**
	 * Serializing a CapData also serializes fullFrameInfo, so a non-null FullFrameInfo must itself
	 * be Serializable.
	 */
	private static final long serialVersionUID = 1L;

	private String filename;
	private FullFrameInfo fullFrameInfo;
	/**
	 * The constructor does not set this, so it stays 0 until setNonceStep is called.
	 */
	private int nonceStep;

	CapData(String filename, FullFrameInfo fullFrameInfo) {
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
		if (this == o) return true;
		if (!(o instanceof CapData)) return false;

		CapData capData = (CapData) o;

		if (nonceStep != capData.nonceStep) return false;
		if (filename != null ? !filename.equals(capData.filename) : capData.filename != null)
			return false;
		return fullFrameInfo != null ? fullFrameInfo.equals(capData.fullFrameInfo) : capData.fullFrameInfo == null;
	}

	@Override
	public int hashCode() {
		// Combines the same three fields that equals compares, so equal instances hash alike; null
		// fields contribute 0.
		int result = nonceStep;
		result = 31 * result + (filename != null ? filename.hashCode() : 0);
		result = 31 * result + (fullFrameInfo != null ? fullFrameInfo.hashCode() : 0);
		return result;
	}
}
