package org.telsafen.telsafen.api;

import com.google.gson.j_2;

import org.telsafen.telsafen.api.service.ReadingService;
import org.telsafen.telsafen.model.dto.ReadingInfo;

public class ReadingApi extends ApiClient {
  /**
   * 서버에서 말씀을 가져옴
   */
  public void fetchReading(ReadingInfo readingInfo, ApiCallback<j_2> callback) {
    // Uses the mass reading endpoint; the reply is raw JSON.
    enqueue(retrofit.b(ReadingService.class).getMassReading(readingInfo), callback);
  }
}
