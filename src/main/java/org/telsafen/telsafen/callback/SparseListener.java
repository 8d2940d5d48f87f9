/*
 * Generic callback that receives a success flag and a SparseArray of values.
 */
package org.telsafen.telsafen.callback;

import android.util.SparseArray;

public interface SparseListener<V> {
    void onSparseResult(boolean success, SparseArray<V> result);
}
