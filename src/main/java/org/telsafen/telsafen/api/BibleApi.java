/*
 * Sends Bible text, name transliteration and text search requests through the shared client and
 * returns each raw JSON result to the callback. Each method builds the service from the current
 * retrofit instance, so it uses whatever token the client holds at the time of the call.
 */
package org.telsafen.telsafen.api;

import com.google.gson.JsonElement;

import java.util.HashMap;

import org.telsafen.telsafen.api.service.BibleService;
import org.telsafen.telsafen.model.dto.BibleInfo;
import org.telsafen.telsafen.model.dto.BibleSearchInfo;

public class BibleApi extends ApiClient {
  /**
   * 서버에서 성경 본문을 가져온다
   */
  public void fetchBible(BibleInfo bibleInfo, ApiCallback<JsonElement> callback) {
    enqueue(retrofit.create(BibleService.class).getBible(bibleInfo), callback);
  }

  /**
   * 이름으로 성경 정보를 요청한다
   */
  public void fetchNameTransliteration(String name, ApiCallback<JsonElement> callback) {
    BibleService service = retrofit.create(BibleService.class);
    // The name goes to the server as a one-entry map under the key "name".
    HashMap<String, String> values = new HashMap<>();
    values.put("name", name);
    enqueue(service.getTransliteration(values), callback);
  }

  /**
   * 성경 내용 검색
   */
  public void searchBible(BibleSearchInfo bibleSearchInfo, ApiCallback<JsonElement> callback) {
    enqueue(retrofit.create(BibleService.class).searchBible(bibleSearchInfo), callback);
  }
}
