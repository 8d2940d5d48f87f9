/*
 * Callback that receives a completion success flag and a status string.
 */
package org.telsafen.telsafen.callback;

public interface StatusListener {
    void onComplete(boolean success, String status);
}
