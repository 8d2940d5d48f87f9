/*
 * Fetches alerts for a date through AlertApi and, on a successful response with at least one
 * alert, stores the latest alert date on the current user and through UserRepository before
 * handing the list to the callback. Failed, null or empty responses end there, and the callback is
 * not called.
 */
package org.telsafen.telsafen.repository;

import org.telsafen.telsafen.constant.Result;
import org.telsafen.telsafen.gui.activity.MainActivity;
import org.telsafen.telsafen.model.dto.AlertInfo;
import org.telsafen.telsafen.api.AlertApi;
import org.telsafen.telsafen.callback.AlertCallback;
import org.telsafen.telsafen.repository2.UserRepository;
import org.telsafen.telsafen.util.CalendarDate;

public class AlertLoader {

    public void loadAlerts(CalendarDate date,  AlertCallback callback) {
        new AlertApi().fetchAlerts(date,
                (result, code, response) -> {
                    if (Result.SUCCESS.equals(result)
                            && response != null
                            && response.isSuccess()
                            && !response.getData().isEmpty()) {
                        // Starts from the first alert's date and replaces it whenever a later one
                        // is found, so newStart ends as the latest date in the list.
                        CalendarDate newStart = response.getData().get(0).getDate();
                        for (AlertInfo alert : response.getData()) {
                            if (newStart.isBefore(alert.getDate().getDate())) {
                                newStart = alert.getDate();
                            }
                        }
                        if (MainActivity.getCurrentUser() != null) {
                            MainActivity.getCurrentUser().setAlertDate(newStart);
                        }
                        // The date is stored through the repository even when no current user is
                        // set.
                        new UserRepository().setAlertDate(newStart);

                        callback.onAlertsLoaded(response.getData());
                    }
                }
        );
    }
}
