package com.garvomex.modules.API;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

// Monitors (and indicates) the connection status based on connectivity change broadcasts
public class APIConnectionMonitor extends BroadcastReceiver {
    private ConnectivityManager connectivityManager;
    
    /**
     * These flags change only in onReceive. They start false and stay false until a broadcast
     * arrives for that network type.
     */
    private boolean
        isMobile,
        isWifi,
        isWimax;
    
    public APIConnectionMonitor(Context context) {
        // set up connectivity manager
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        // set the connection status
        isMobile = false;
        isWifi = false;
        isWimax = false;
    }
    
    public boolean isMobile() {
        return isMobile;
    }
    
    public boolean isWifi() {
        return isWifi;
    }
    
    public boolean isWimax() {
        return isWimax;
    }
    
    public boolean isConnectionAvailable() {
        // This asks the system on every call and ignores the broadcast flags. It is false when
        // there is no manager or no active network.
        NetworkInfo active = (connectivityManager != null) ? connectivityManager.getActiveNetworkInfo() : null;
        return (active != null) && (active.isAvailable()) && (active.isConnected());
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // get connectivity information
            boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            NetworkInfo network = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            
            // A broadcast changes only the flag for its own network type, so more than one flag
            // can be true at once. With connectivity left, the broadcast may still be about a
            // network that has just disconnected, so the flag follows that network's state.
            if (!noConnectivity) {
                // update connectivity information
                switch (network.getType()) {
                    // Network types other than mobile, wifi and wimax leave every flag unchanged.
                    case ConnectivityManager.TYPE_MOBILE:
                        isMobile = network.isConnected();
                        break;
                    case ConnectivityManager.TYPE_WIFI:
                        isWifi = network.isConnected();
                        break;
                    case ConnectivityManager.TYPE_WIMAX:
                        isWimax = network.isConnected();
                        break;
                }
            } else {
                // update connectivity information
                switch (network.getType()) {
                    case ConnectivityManager.TYPE_MOBILE:
                        isMobile = false;
                        break;
                    case ConnectivityManager.TYPE_WIFI:
                        isWifi = false;
                        break;
                    case ConnectivityManager.TYPE_WIMAX:
                        isWimax = false;
                        break;
                }
            }
        }
    }
}
