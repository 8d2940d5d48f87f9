/*
 * Callback that receives either a JSON record or an error message string.
 */
package org.telsafen.telsafen.callback;

import com.google.gson.JsonElement;

public interface ContentCallback {
    void onRecordReady(JsonElement record);
    void onError(String message);
}
