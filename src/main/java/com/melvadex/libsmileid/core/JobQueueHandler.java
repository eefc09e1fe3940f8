/*
 * Uploads idle job tags one at a time. The constructor loads the tags from the file manager and
 * forces single-attempt retries on the config. Each dequeueNextJob call either schedules the head
 * of the queue for upload 300 ms later or, if the queue is empty, tries to refill it. The queue,
 * the config and the reload counter persist across calls, and cancel stops further refills.
 */
package com.melvadex.libsmileid.core;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.melvadex.libsmileid.exception.SIDException;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Uploads queued up jobs one by one. Once the reload count reaches
 * {@link #MAX_COUNT } the count is reset and no more idle tags are reloaded
 * on that call.
 */
class JobQueueHandler {
  private static final int MAX_COUNT = 5;
  private final Context mContext;
  private final SIDNetworkRequest mNetworkRequest;
  private final SIDConfig mConfig;
  private Queue<String> mTagQueue;
  private Queue<String> mFailedTagQueue = new LinkedList<>();
  private ISIDFileManager fileManager = new SIFileManager();
  private boolean mCancel = false;
  private int count = 0;
  /**
   * Built with no looper argument, so it posts to the looper of the thread that constructs this
   * object.
   */
  private Handler handler = new Handler();

  JobQueueHandler(Context context, SIDNetworkRequest networkRequest,
      SIDConfig config) {
    mContext = context;
    this.mNetworkRequest = networkRequest;
    this.mConfig = config;
    mConfig.updateRetryOnfailurePolicy(RetryOnFailurePolicy.SINGLE_ATTEMPT);
    try {
      mTagQueue = new LinkedList<>(fileManager.getIdleTags());
    } catch (IOException e) {
      e.printStackTrace();
      mTagQueue = new LinkedList<>();
    }
  }

  private synchronized void upload(String tag) {
    // Also stops the null that poll returns when the queue was emptied, for example by cancel,
    // before the delayed runnable ran.
    if (TextUtils.isEmpty(tag)) return;
    mConfig.setTag(tag);
    mConfig.setRefId(tag);
    mConfig.save();
    mNetworkRequest.submit(mConfig);
  }

  public void dequeueNextJob() {
    if (mTagQueue.isEmpty()) {
      try {
        reloadIdleTags();
      } catch (IOException e) {
        e.printStackTrace();
      }
    } else {
      upload();
    }
  }

  private void upload() {
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        upload(mTagQueue.poll());
      }
    }, 300);
  }

  void cancel() {
    mFailedTagQueue.clear();
    mTagQueue.clear();
    mCancel = true;
  }

  private void reloadIdleTags() throws IOException {
    if (mCancel) return;
    // With count starting at 0, calls 1 to 4 raise it to 1 to 4 and may reload. Call 5 raises it
    // to 5 and stops at the check below. Call 6 resets it to 0 and stops here.
    if (maxRetryCount()) return;
    if (fileManager.getIdleTags().isEmpty() || count >= MAX_COUNT)
      return;
    mTagQueue.addAll(fileManager.getIdleTags());
    upload();
  }

  private boolean maxRetryCount() {
    if (count >= MAX_COUNT) {
      count = 0;
      return true;
    } else {
      count++;
    }
    return false;
  }

  public void enqueueError(SIDException e) {
    mFailedTagQueue.add(e.getFailedTag());
  }

  public boolean hasMoreTags() {
    return mTagQueue.size() > 0;
  }
}
