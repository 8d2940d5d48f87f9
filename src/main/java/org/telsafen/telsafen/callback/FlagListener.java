/*
 * Callback that receives a single boolean flag state.
 */
package org.telsafen.telsafen.callback;

public interface FlagListener {
    void onFlagChanged(boolean isFlagged);
}
