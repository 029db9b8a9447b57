/*
 * Tracks connectivity through a lazily created singleton that owns one connectivity
 * BroadcastReceiver and one listener. registerNetReceiver stores the listener and registers the
 * receiver only once, on the application context. Each connectivity broadcast becomes
 * NETWORK_TYPE_INVALID, WIFI or NOT_WIFI and is passed to the listener. unRegisterNetReceiver
 * clears the listener and the registered flag, so a later register call installs the receiver
 * again.
 */
package net.renrira.videocloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qihoo.livecloud.tools.Logger;

public class NetworkStateMonitor {
    private static final String TAG = NetworkStateMonitor.class.getSimpleName();
    /**
     * None of this class's methods produce NETWORK_TYPE_UNKOWN, so listeners can use it to mean
     * nothing has been reported yet.
     */
    public static final int NETWORK_TYPE_UNKOWN = -1;
    public static final int NETWORK_TYPE_INVALID = 0;
    public static final int NETWORK_TYPE_WIFI = 1;
    public static final int NETWORK_TYPE_NOT_WIFI = 2;
    private static NetworkStateMonitor instance = null;
    private NetworkChangeListener mNetworkChangeListener;
    private boolean mReceiverRegistered = false;

    private NetworkStateMonitor() {

    }

    public synchronized static NetworkStateMonitor getInstance() {
        if (instance == null) {
            instance = new NetworkStateMonitor();
        }
        return instance;
    }

    private BroadcastReceiver mNetReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {

            // Intents other than connectivity ones are ignored. A missing or unconnected active
            // network is reported as INVALID, and exceptions are only logged.
            if (!intent.getAction().equals(
                    ConnectivityManager.CONNECTIVITY_ACTION)) {
                return;
            }
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
                int type = NETWORK_TYPE_INVALID;
                if (netInfo != null && netInfo.isConnected()) {
                    type = getNetworkType(context);
                }
                Logger.d(TAG, TAG + ", ian onNetworkChange: " + type);
                if (mNetworkChangeListener != null) {
                    mNetworkChangeListener.onNetworkChange(type);
                }
            } catch (Exception e) {
                Logger.d(TAG, TAG + ", ian onNetworkChange: e:" + e.getMessage());
                e.printStackTrace();
            }
        }
    };

    /**
     * Turns a type into a log label; INVALID, UNKOWN and any other value read as disconnect.
     */
    public static String getNetworkType(int type) {
        if (type == NETWORK_TYPE_WIFI) {
            return "wifi";
        }
        if (type == NETWORK_TYPE_NOT_WIFI) {
            return "not wifi";
        }
        return "disconnect";
    }

    /**
     * Wi-Fi is recognised by comparing the type name without regard to case. A SecurityException,
     * such as when the network-state permission is missing, leaves the result INVALID.
     */
    public static int getNetworkType(Context context) {
        int type = NETWORK_TYPE_INVALID;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();

            if (ni != null && ni.isConnected()) {
                if (ni.getTypeName().equalsIgnoreCase("WIFI")) {
                    type = NETWORK_TYPE_WIFI;
                } else {
                    type = NETWORK_TYPE_NOT_WIFI;
                }
            }
        } catch (SecurityException e) {
        }
        return type;

    }


    public void registerNetReceiver(Context context, NetworkChangeListener listener) {
        // A null context is ignored. The listener is replaced on every call, even when the
        // receiver is already registered, so only the latest listener gets events.
        if (context == null) {
            return;
        }

        mNetworkChangeListener = listener;
        if (mReceiverRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.getApplicationContext().registerReceiver(mNetReceiver, filter);
        mReceiverRegistered = true;
    }


    public void unRegisterNetReceiver(Context context) {
        // The finally block resets state even if unregistering throws, for example when the
        // receiver was never registered.
        if (mNetReceiver != null && context != null) {
            try {
                context.getApplicationContext().unregisterReceiver(mNetReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mNetworkChangeListener = null;
                mReceiverRegistered = false;
            }
        }
    }


    /**
     * 网络状态变化监听器
     */
    public interface NetworkChangeListener {
        void onNetworkChange(int networkType);
    }

}
