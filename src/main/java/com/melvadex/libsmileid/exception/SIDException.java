package com.melvadex.libsmileid.exception;

/**
 * A failure of the library: carries the SIDError code and the tag of the job that failed.
 */
public class SIDException extends Exception {

    private int errorCode;
    private String failedTag;

    public SIDException(String message) {
        super(message);
    }

    public SIDException(int errorCode) {
        super("Error code " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getFailedTag() {
        return failedTag;
    }

    public void setFailedTag(String failedTag) {
        this.failedTag = failedTag;
    }
}
