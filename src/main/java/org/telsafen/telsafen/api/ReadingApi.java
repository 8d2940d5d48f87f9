/*
 * Fetches the mass readings for the given request object and returns the raw JSON to the callback.
 */
package org.telsafen.telsafen.api;

import com.google.gson.JsonElement;

import org.telsafen.telsafen.api.service.ReadingService;
import org.telsafen.telsafen.model.dto.ReadingInfo;

public class ReadingApi extends ApiClient {
  /**
   * 서버에서 말씀을 가져옴
   */
  public void fetchReading(ReadingInfo readingInfo, ApiCallback<JsonElement> callback) {
    enqueue(retrofit.create(ReadingService.class).getMassReading(readingInfo), callback);
  }
}
