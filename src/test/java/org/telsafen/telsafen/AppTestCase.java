package org.telsafen.telsafen;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import stubs.BackendServer;

/**
 * Base of the tests that run the app's jobs: the replacement backend from stubs/ runs on 127.0.0.1:443 for the whole
 * test JVM, and waitFor lets the main looper run while the app's network calls come back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    private static boolean backendStarted;

    @BeforeClass
    public static synchronized void startBackend() throws Exception {
        if (!backendStarted) {
            BackendServer.start();
            backendStarted = true;
        }
    }

    /** Runs the main looper until the condition holds; false after ten seconds. */
    protected static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }
}
