/*
 * Requests the server's alert list for the Android platform and hands the result to the caller's
 * callback through the shared ApiClient client.
 */
package org.telsafen.telsafen.api;

import java.util.List;

import org.telsafen.telsafen.api.service.AlertService;
import org.telsafen.telsafen.model.dto.AlertInfo;
import org.telsafen.telsafen.util.CalendarDate;

public class AlertApi extends ApiClient {
  /**
   * 서버에서 공지사항을 가져온다
   */
  public void fetchAlerts(CalendarDate date, ApiCallback<List<AlertInfo>> callback) {
    String platform = "android";
    // A null date sends a null device date; otherwise it is day/month/year with a 24-hour time.
    String deviceDate = date != null ? date.format("dd/MM/yyyy HH:mm:ss") : null;
    enqueue(retrofit.create(AlertService.class).getAlerts(platform, deviceDate), callback);
  }

}
