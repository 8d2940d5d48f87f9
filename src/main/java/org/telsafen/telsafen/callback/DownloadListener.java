/*
 * Listener for a count, for per-item DownloadProgress updates and for a final success flag.
 */
package org.telsafen.telsafen.callback;

import org.telsafen.telsafen.model.dto.DownloadProgress;

public interface DownloadListener {
    void onCountChanged(int count);

    void onDownloadUpdate(DownloadProgress progress);

    void onDownloadFinished(boolean success);
}
