/*
 * One shared instance maps each listener to the receiver made for it, so the listener can later be
 * unregistered from the context it was registered on. Each receiver listens for the
 * connectivity-change broadcast and reads the active network when the broadcast arrives.
 */
package com.qihoo.livecloud.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qihoo.livecloud.tools.NetUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tells each registered listener of a connectivity change, with the active network and its type
 * name (NetUtil.getNetworkTypeName); each listener has its own receiver on its context.
 */
public class NetworkStateMonitor {
    private static final NetworkStateMonitor sInstance = new NetworkStateMonitor();
    private final Map<NetworkChangeListener, BroadcastReceiver> mReceivers = new ConcurrentHashMap<>();

    public interface NetworkChangeListener {
        void onNetworkChange(NetworkInfo info, String type);
    }

    public static NetworkStateMonitor getInstance() {
        return sInstance;
    }

    public void registerNetworkChangeListener(Context context, final NetworkChangeListener listener) {
        // A listener already in the map is ignored, so registering it again, even on another
        // context, adds no second receiver.
        if (context == null || listener == null || mReceivers.containsKey(listener)) {
            return;
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
                // When no network is active the broadcast is dropped, so listeners hear about new
                // connections but not about losing every connection.
                if (info != null) {
                    listener.onNetworkChange(info, NetUtil.getNetworkTypeName(ctx));
                }
            }
        };
        mReceivers.put(listener, receiver);
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unRegisterNetworkChangeListener(Context context, NetworkChangeListener listener) {
        // The entry is removed first, so unregistering twice or unregistering an unknown listener
        // does nothing. An IllegalArgumentException from the wrong context is swallowed after the
        // entry is already gone.
        BroadcastReceiver receiver = listener != null ? mReceivers.remove(listener) : null;
        if (context != null && receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
            }
        }
    }
}
