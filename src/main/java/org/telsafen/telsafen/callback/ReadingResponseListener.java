/*
 * Callback that receives a ReadingResponse on success or a message on failure.
 */
package org.telsafen.telsafen.callback;

import org.telsafen.telsafen.model.dto.reading_response.ReadingResponse;

public interface ReadingResponseListener {
    void onSuccess(ReadingResponse data);

    void onFailure(String message);
}
