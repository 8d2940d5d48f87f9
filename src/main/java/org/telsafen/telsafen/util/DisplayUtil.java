/*
 * Static helpers that read the default display's metrics anew on each call through getMetrics, and
 * hide the soft keyboard through InputMethodManager.
 */
package org.telsafen.telsafen.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Screen size and soft keyboard helpers.
 */
public class DisplayUtil {

    /**
     * Does nothing without an activity or a view.
     */
    public static void hideKeyboard(Activity activity, View view) {
        if (activity == null || view == null) return;
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The token comes from the view's window; flags 0 add no conditions to the hide request.
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static int getScreenWidth(WindowManager windowManager) {
        return getMetrics(windowManager).widthPixels;
    }

    public static int dpToPx(int dp, WindowManager windowManager) {
        // Rounds to the nearest pixel: 10 dp at density 2.625 is 26.25, giving 26.
        return Math.round(dp * getMetrics(windowManager).density);
    }

    private static DisplayMetrics getMetrics(WindowManager windowManager) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
}
