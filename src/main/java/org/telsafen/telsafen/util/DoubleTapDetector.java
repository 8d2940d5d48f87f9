package org.telsafen.telsafen.util;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Detects a double tap from raw touch events: a touch that starts within the double-tap timeout
 * after the previous tap ended.
 */
public abstract class DoubleTapDetector {
    private long lastUpTime;
    private boolean secondTap;

    public abstract void onDoubleTap();

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A lastUpTime of 0 means no first tap is pending. With a 300 ms timeout, an up at
                // 1000 and a down at 1250 make a double tap.
                if (lastUpTime != 0 && event.getEventTime() - lastUpTime <= ViewConfiguration.getDoubleTapTimeout()) {
                    secondTap = true;
                    onDoubleTap();
                    // Only the second down is consumed; every other event returns false and passes
                    // on.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // The tap that completed a double tap does not start a new one.
                lastUpTime = secondTap ? 0 : event.getEventTime();
                secondTap = false;
                break;
        }
        return false;
    }
}
