/*
 * Callback that receives a PrayerResponse on success or a message on failure.
 */
package org.telsafen.telsafen.callback;

import org.telsafen.telsafen.model.dto.prayer_response.PrayerResponse;

public interface PrayerResponseListener {
    void onSuccess(PrayerResponse data);

    void onFailure(String message);
}
