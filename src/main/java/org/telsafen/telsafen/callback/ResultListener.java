/*
 * Single-method callback that receives one Result value.
 */
package org.telsafen.telsafen.callback;

import org.telsafen.telsafen.constant.Result;

public interface ResultListener {
    void onResult(Result result);
}
