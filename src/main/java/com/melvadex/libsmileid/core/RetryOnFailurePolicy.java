/*
 * Parcelable pair of retry count and retry timeout, defaulting to 2 and 5000 ms. It has two shared
 * instances: DEFAULT and SINGLE_ATTEMPT, which holds count 1 and timeout 1.
 */
package com.melvadex.libsmileid.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.TimeUnit;

public class RetryOnFailurePolicy implements Parcelable {

  private static final int MAX_RETRIES = 50;
  /**
   * Public, non-final and mutable, so a setter call on either shared instance is seen by every
   * holder, such as the config JobQueueHandler passes SINGLE_ATTEMPT to.
   */
  public static RetryOnFailurePolicy DEFAULT = getDefault();
  public static RetryOnFailurePolicy SINGLE_ATTEMPT = getSingleAttempt();
  public static final Creator<RetryOnFailurePolicy> CREATOR = new Creator<RetryOnFailurePolicy>() {
    @Override
    public RetryOnFailurePolicy createFromParcel(Parcel in) {
      return new RetryOnFailurePolicy(in);
    }

    @Override
    public RetryOnFailurePolicy[] newArray(int size) {
      return new RetryOnFailurePolicy[size];
    }
  };
  private int maxRetryCount = 2;
  private long maxRetryTimeout = TimeUnit.SECONDS.toMillis(5);

  public RetryOnFailurePolicy() {
  }

  public RetryOnFailurePolicy(int maxRetryCount, long maxRetryTimeout) {
    this.maxRetryCount = maxRetryCount;
    this.maxRetryTimeout = maxRetryTimeout;
  }

  protected RetryOnFailurePolicy(Parcel in) {
    // Reads in the same order writeToParcel writes, int then long; changing one side alone breaks
    // unparcelling.
    maxRetryCount = in.readInt();
    maxRetryTimeout = in.readLong();
  }

  private static RetryOnFailurePolicy getSingleAttempt() {
    return new RetryOnFailurePolicy(1,1);
  }

  private static RetryOnFailurePolicy getDefault() {
    return new RetryOnFailurePolicy();
  }

  public int getMaxRetryCount() {
    // Clamps to 1..50 on read: 0 or -3 gives 1, 7 gives 7 and 75 gives 50. The stored value and
    // the parcel keep the raw number.
    return maxRetryCount <= 0
        ? 1
        : maxRetryCount <= MAX_RETRIES
            ? maxRetryCount
            : MAX_RETRIES;
  }

  public long getMaxRetryTimeout() {
    return maxRetryTimeout;
  }

  public void setRetryCount(int retryCount) {
    maxRetryCount = retryCount;
  }

  public void setRetryTimeout(long timeout) {
    maxRetryTimeout = timeout;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(maxRetryCount);
    dest.writeLong(maxRetryTimeout);
  }
}
