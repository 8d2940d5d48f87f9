/*
 * Enum of three download states: SUCCESS, DOWNLOADED and DOWNLOADING.
 */
package org.telsafen.telsafen.download.state;

public enum DownloadState {
    SUCCESS, DOWNLOADED, DOWNLOADING
}
