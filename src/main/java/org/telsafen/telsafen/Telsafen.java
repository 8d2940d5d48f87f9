/*
 * Application object that, when created, publishes itself as a static instance, starts
 * connectivity monitoring, opens the telsafen.db session and starts loading an interstitial ad.
 * Activities reach these through getInstance and the delegating methods. The ad methods do nothing
 * while the ad manager is still null, which is the case until onCreate has run.
 */
package org.telsafen.telsafen;

import android.app.Activity;

import androidx.multidex.MultiDexApplication;

import org.telsafen.telsafen.model.dao.DaoSession;
import org.telsafen.telsafen.util.ConnectivityMonitor;
import org.telsafen.telsafen.util.DatabaseHelper;
import org.telsafen.telsafen.util.InterstitialAdManager;

public class Telsafen extends MultiDexApplication {
    private static Telsafen instance;

    private final ConnectivityMonitor connectivityMonitor = ConnectivityMonitor.getInstance();

    private InterstitialAdManager adManager = null;

    private DaoSession daoSession;

    /**
     * Returns null until onCreate has stored the instance.
     */
    public synchronized static Telsafen getInstance() {
        return instance;
    }

    public void clearAdListener() {
        if (adManager != null) adManager.clearListener();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public boolean isAdLoading() {
        return adManager != null && adManager.isLoading();
    }

    public void setAdListener(InterstitialAdManager.LoadListener adListener) {
        if (adManager != null) adManager.setListener(adListener);
    }

    public void setConnectionListener(ConnectivityMonitor.ConnectionListener connectionListener) {
        connectivityMonitor.setConnectionListener(connectionListener);
    }

    public void showAd(Activity activity) {
        if (activity != null && adManager != null) adManager.show(activity);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that code running during the rest of onCreate can already use getInstance.
        instance = this;
        ConnectivityMonitor.getInstance().register(this);
        DatabaseHelper dbHelper = new DatabaseHelper(this, "telsafen.db");
        // The session is built once here and shared through getDaoSession, which returns null if
        // it is called before this point.
        daoSession = dbHelper.getSession();
        InterstitialAdManager.initialize(this);
        adManager = new InterstitialAdManager(this);
        // The manager is created after the static initialize call and loads at once, so
        // isAdLoading can turn true only from here on.
        adManager.loadAd();
    }
}
