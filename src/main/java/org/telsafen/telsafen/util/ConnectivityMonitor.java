package org.telsafen.telsafen.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;

import org.telsafen.telsafen.api.UserApi;

/**
 * Tracks whether the server is reachable. ApiClient reports every answer and every transport
 * failure; the listener hears only changes of that state, on the thread that reported it.
 */
public class ConnectivityMonitor {
    /**
     * One monitor per process, created on first use under the class lock.
     */
    private static ConnectivityMonitor instance;

    /**
     * Written from network callbacks and request threads and read from the UI, so every read sees
     * the latest write.
     */
    private volatile boolean connected;

    private volatile ConnectionListener listener;

    public static synchronized ConnectivityMonitor getInstance() {
        if (instance == null) instance = new ConnectivityMonitor();
        return instance;
    }

    /**
     * Starts from the system's network state, then probes the server whenever a network goes, or
     * comes while the server counts as unreachable (the system also reports each network present
     * at registration as come).
     */
    public void register(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // This is only the system's view. Until a server check answers, it can be true while the
        // server is unreachable.
        connected = info != null && info.isConnected();
        manager.registerNetworkCallback(new NetworkRequest.Builder()
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(),
                new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        if (!connected) startServerCheck();
                    }

                    @Override
                    public void onLost(Network network) {
                        startServerCheck();
                    }
                });
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean isOn) {
        // The state is stored even when it is unchanged, but the listener is called only on a
        // change.
        boolean changed = connected != isOn;
        connected = isOn;
        // Read once, so a concurrent setConnectionListener(null) cannot clear it between the check
        // and the call.
        ConnectionListener current = listener;
        if (changed && current != null) current.onStateChanged(isOn);
    }

    /**
     * Sends one light request; ApiClient sets the state from its answer or failure.
     */
    public void startServerCheck() {
        new UserApi().fetchFeastGroups(null);
    }

    /**
     * null clears the listener.
     */
    public void setConnectionListener(ConnectionListener listener) {
        this.listener = listener;
    }

    public interface ConnectionListener {
        void onStateChanged(boolean isOn);
    }
}
