/*
 * Single-method callback that receives a list of AlertInfo objects.
 */
package org.telsafen.telsafen.callback;

import java.util.List;

import org.telsafen.telsafen.model.dto.AlertInfo;

public interface AlertCallback {
    void onAlertsLoaded(List<AlertInfo> alerts);
}
