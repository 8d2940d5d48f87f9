package org.telsafen.telsafen.callback;

/**
 * Signals the start of loading, the loaded content for a URL, and the stop.
 */
public interface LoadListener {
    void onStart();

    void onLoaded(String url, e.e.a<String, e.e.a<String, String>> content);

    void onStop();
}
