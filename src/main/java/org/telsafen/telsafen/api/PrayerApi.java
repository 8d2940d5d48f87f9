/*
 * Fetches a prayer text for the given request object and returns the raw JSON to the callback.
 */
package org.telsafen.telsafen.api;

import com.google.gson.JsonElement;

import org.telsafen.telsafen.api.service.PrayerService;
import org.telsafen.telsafen.model.dto.PrayerInfo;

public class PrayerApi extends ApiClient {
  /**
   * 서버에서 기도문을 가져옴
   */
  public void fetchPrayer(PrayerInfo prayerInfo, ApiCallback<JsonElement> callback) {
    enqueue(retrofit.create(PrayerService.class).getPrayer(prayerInfo), callback);
  }

}
