package org.telsafen.telsafen.callback;

import androidx.collection.ArrayMap;

/**
 * Signals the start of loading, the loaded content for a URL, and the stop.
 */
public interface LoadListener {
    void onStart();

    void onLoaded(String url, ArrayMap<String, ArrayMap<String, String>> content);

    void onStop();
}
