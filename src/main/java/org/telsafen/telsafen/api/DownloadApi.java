/*
 * Asks the server whether prayer and reading content has updates for the given date ranges, and
 * sends only the ranges that are valid.
 */
package org.telsafen.telsafen.api;

import com.google.gson.JsonElement;

import java.util.HashMap;

import org.telsafen.telsafen.api.service.CheckUpdatesService;
import org.telsafen.telsafen.util.CalendarDate;

public class DownloadApi extends ApiClient {
  /**
   * 전달된 기도문/말씀 날짜 범위에 대해 서버에 업데이트 여부를 확인
   * 유효한 범위가 하나도 없으면 요청하지 않는다.
   */
  public void requestDownload(
      int feastGroup,
      CalendarDate prayerStartDate,
      CalendarDate prayerEndDate,
      CalendarDate readingStartDate,
      CalendarDate readingEndDate,
      ApiCallback<JsonElement> callback) {
    // 다운로드 범위 유효성 확인
    HashMap<String, String> values = new HashMap<>();

    // A range is sent only when both ends are present and the start is not after the end; a
    // reversed prayer range is left out while the reading range can still go.
    if (prayerStartDate != null && prayerEndDate != null && prayerStartDate.isOnOrBefore(prayerEndDate.getDate())) {
      values.put("p_start_date", prayerStartDate.toString());
      values.put("p_end_date", prayerEndDate.toString());
    }

    if (readingStartDate != null && readingEndDate != null && readingStartDate.isOnOrBefore(readingEndDate.getDate())) {
      values.put("r_start_date", readingStartDate.toString());
      values.put("r_end_date", readingEndDate.toString());
    }

    // With no valid range the method returns without a request and without calling the callback,
    // so callers get no result at all.
    if (values.isEmpty()) return;

    // The feast group is added only after the empty check, so it cannot make a request happen on
    // its own.
    values.put("feast_group", String.valueOf(feastGroup));
    enqueue(retrofit.create(CheckUpdatesService.class).checkUpdates(values), callback);
  }

}
