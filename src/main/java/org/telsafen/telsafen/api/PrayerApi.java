package org.telsafen.telsafen.api;

import com.google.gson.j_2;

import org.telsafen.telsafen.api.service.PrayerService;
import org.telsafen.telsafen.model.dto.PrayerInfo;

public class PrayerApi extends ApiClient {
  /**
   * 서버에서 기도문을 가져옴
   */
  public void fetchPrayer(PrayerInfo prayerInfo, ApiCallback<j_2> callback) {
    // The result is delivered as raw JSON through the callback.
    enqueue(retrofit.b(PrayerService.class).getPrayer(prayerInfo), callback);
  }

}
