package org.telsafen.telsafen;

import android.app.Activity;

import androidx.multidex.MultiDexApplication;

import org.telsafen.telsafen.model.dao.DaoSession;
import org.telsafen.telsafen.util.ConnectivityMonitor;
import org.telsafen.telsafen.util.DatabaseHelper;
import org.telsafen.telsafen.util.InterstitialAdManager;

/**
 * Application class that owns the single DAO session, the connectivity monitor hookup and one
 * InterstitialAdManager.
 */
public class Telsafen extends MultiDexApplication {
    private static Telsafen instance;

    private final ConnectivityMonitor settingsManager = ConnectivityMonitor.getInstance();

    private InterstitialAdManager connectionManager = null;

    private DaoSession daoSession;

    /**
     * Returns null until onCreate has run.
     */
    public synchronized static Telsafen getInstance() {
        return instance;
    }

    public void release() {
        // Does nothing if onCreate has not yet created the manager.
        if (connectionManager != null) connectionManager.clearListener();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public boolean isConnected() {
        // False before onCreate; afterwards it is whatever isLoading reports.
        return connectionManager != null && connectionManager.isLoading();
    }

    public void addConnectionListener(InterstitialAdManager.LoadListener connectionListener) {
        if (connectionManager != null) connectionManager.setListener(connectionListener);
    }

    public void addSettingsListener(ConnectivityMonitor.ConnectionListener settingsListener) {
        settingsManager.setConnectionListener(settingsListener);
    }

    public void attachActivity(Activity activity) {
        // Null activities and a missing manager are ignored.
        if (activity != null && connectionManager != null) connectionManager.show(activity);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so code reached from the calls below can already use getInstance.
        instance = this;
        ConnectivityMonitor.getInstance().register(this);
        DatabaseHelper dbHelper = new DatabaseHelper(this, "telsafen.db");
        daoSession = dbHelper.getSession();
        InterstitialAdManager.initialize(this);
        connectionManager = new InterstitialAdManager(this);
        // The manager is created after the static initialize call and loads at once, so
        // isConnected can turn true only from here on.
        connectionManager.loadAd();
    }
}
