package com.belsavo.iclocker.activity.sidNet;

import android.content.Context;

import com.melvadex.libsmileid.utils.NetworkingUtils;

public final class SIDNetworkingUtils {
  /**
   * The SDK's check: true when any Wi-Fi or mobile network reports connected.
   */
  public static boolean haveNetworkConnection(Context context) {
    return new NetworkingUtils().haveNetworkConnection(context);
  }
}
