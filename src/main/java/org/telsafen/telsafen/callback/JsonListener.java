/*
 * Callback that receives either a parsed JSON body or a failure status string.
 */
package org.telsafen.telsafen.callback;

import com.google.gson.JsonElement;

public interface JsonListener {
    void onSuccess(JsonElement jsonBody);

    void onFailure(String status);
}
