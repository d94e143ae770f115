/*
 * Turns Android connectivity and telephony service data into short strings used as network
 * descriptions.
 */
package com.ralsavia.reader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkState {

   private final Context context;

   public NetworkState(Context context) {
      this.context = context;
   }

   /**
    * Returns "none" with no active network and "cellular" for each mobile subtype listed. Returns
    * "ethernet" or "wifi" for those types, and "unknown" for any other type. "connectivity" is the
    * Context.CONNECTIVITY_SERVICE key.
    */
   public String getNetworkType() {
      String result = "unknown";
      NetworkInfo activeNetwork = ((ConnectivityManager) this.context.getSystemService("connectivity"))
            .getActiveNetworkInfo();
      if (activeNetwork != null) {
         switch (activeNetwork.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
               result = "cellular";
               break;
            case ConnectivityManager.TYPE_ETHERNET:
               result = "ethernet";
               break;
            case ConnectivityManager.TYPE_WIFI:
               result = "wifi";
               break;
         }
      } else {
         result = "none";
      }
      return result;
   }

   public String getNetworkOperator() {
      // "phone" is the Context.TELEPHONY_SERVICE key; the name comes straight from
      // TelephonyManager.
      return ((TelephonyManager) this.context.getSystemService("phone")).getNetworkOperatorName();
   }
}
