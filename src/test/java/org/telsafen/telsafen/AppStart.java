/*
 * A single Robolectric test: the backend stub starts once before the class and stops after it, the
 * launcher activity is built and the main looper run for about three seconds, then the screen's
 * view tree is printed and drawn into a PNG.
 */
package org.telsafen.telsafen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import stubs.BackendServer;

/**
 * Starts the app in its host here, Robolectric: the Application from the manifest, then the activity that the
 * manifest's MAIN/LAUNCHER intent resolves to, with the replacement backend running. Prints what the first screen
 * shows and saves it as target/app-start.png. Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    @AfterClass
    public static void stopBackend() {
        BackendServer.stop();
    }

    @Test
    public void start() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // get(0) throws if the manifest declares no launcher activity; with several, the first
        // resolved one is used.
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launcher, 0);
        launcher.setClassName(context, found.get(0).activityInfo.name);
        // setup() runs create, start, postCreate, resume and visible, so the screen is laid out
        // before it is printed and drawn.
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
                .setup().get();
        // Thirty rounds of idling the main looper with 100 ms sleeps give answers from the
        // backend, arriving on other threads, about three seconds to be posted and handled.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // An activity that the first screen started is only reported here, not launched.
        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println("Application: " + context.getClass().getName());
        System.out.println("First screen: " + activity.getClass().getName() + (next != null ? " -> starts " + next.getComponent().getClassName() : ""));
        print(activity.getWindow().getDecorView(), "  ");

        View root = activity.getWindow().getDecorView();
        // Math.max with 1 keeps createBitmap from failing when the decor view has a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text falls back to the hint, which prints as null when none is set.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            System.out.println(indent + view.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ViewGroup) {
            // Children get the same indent as their parent, so the output is a flat list.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
