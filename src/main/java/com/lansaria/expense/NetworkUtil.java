/*
 * Maps the active network from ConnectivityManager to a code; the log-in only tests the result
 * against 0.
 */
package com.lansaria.expense;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells how the device is connected: 0 not connected, 1 Wi-Fi, 2 mobile data.
 */
public class NetworkUtil {

    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            return 0;
        }
        if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // Every connected type other than Wi-Fi returns 2, not only mobile data.
        return 2;
    }
}
