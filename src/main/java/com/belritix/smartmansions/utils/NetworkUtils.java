/*
 * Two helpers for screens that need the network: one checks for an active, connected network, and
 * the other shows a message dialog whose single OK button only closes it.
 */
package com.belritix.smartmansions.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;

import com.belritix.smartmansions.R;

public class NetworkUtils {

    public static boolean checkNetworkConnection(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as offline.
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void showNetworkPopup(Context context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.network_popup_message)
                .setPositiveButton(R.string.popup_ok, null)
                .show();
    }
}
