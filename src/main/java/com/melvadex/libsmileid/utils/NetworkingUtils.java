package com.melvadex.libsmileid.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkingUtils {
  /**
   * Returns true when any Wi-Fi or mobile network reports connected. Other network types are
   * ignored. Being connected does not prove the internet is reachable.
   */
  public boolean haveNetworkConnection(Context context) {
    ConnectivityManager cm =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo[] netInfo = cm.getAllNetworkInfo();
    boolean haveConnectedWifi = false;
    boolean haveConnectedMobile = false;
    for (NetworkInfo ni : netInfo) {
      if (ni.getTypeName().equalsIgnoreCase("WIFI")) if (ni.isConnected()) haveConnectedWifi =
          true;
      if (ni.getTypeName().equalsIgnoreCase("MOBILE")) if (ni.isConnected()) haveConnectedMobile =
          true;
    }
    return haveConnectedWifi || haveConnectedMobile;
  }
}
