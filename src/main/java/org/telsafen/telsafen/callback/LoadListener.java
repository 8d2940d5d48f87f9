package org.telsafen.telsafen.callback;

import androidx.collection.ArrayMap;

/**
 * Signals a failed request, the server's message with its errors per field, and success.
 */
public interface LoadListener {
    void onFailure();

    void onLoaded(String message, ArrayMap<String, ArrayMap<String, String>> errors);

    void onSuccess();
}
