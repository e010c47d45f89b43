/*
 * Shows a persistent snackbar on MainActivity's screen while the device is offline, and dismisses
 * it once connectivity returns. onReceive ignores other broadcast actions and returns early
 * whenever MainActivity.context is null; the offline decision comes from
 * ThreadPoolAndBase.isConnected. The snackbar field is shared by onReceive and the OK action, so a
 * later broadcast can dismiss a bar that was shown earlier.
 */
package com.solletro.whb.Helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.solletro.whb.MainActivity;

public class NetworkChangeReceiver extends BroadcastReceiver{

    Snackbar snackbar;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction()) || MainActivity.context ==null)
            return;

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

        // Any active network dismisses the current bar first; the isConnected check below may
        // still show a new one.
        if (activeNetInfo != null && snackbar != null)
            snackbar.dismiss();

        if(ThreadPoolAndBase.isConnected(MainActivity.context)){
            if(snackbar != null)
                snackbar.dismiss();
        }else{
            showSnackbar();
        }
    }

    public void showSnackbar(){

        snackbar = Snackbar.make(MainActivity.acti.findViewById(android.R.id.content), "Bitte überprüfe dein Internet", Snackbar.LENGTH_LONG);

        // Tapping OK re-checks the connection; if the device is still offline, it builds a fresh
        // snackbar and replaces the field.
        snackbar.setAction("OK", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ThreadPoolAndBase.isConnected(MainActivity.context)){
                    snackbar.dismiss();
                }else{
                    showSnackbar();
                }
            }
        }).setActionTextColor(Color.RED).setDuration(Snackbar.LENGTH_INDEFINITE).show();

    }

}
