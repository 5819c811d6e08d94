/*
 * Builds the launcher activity under Robolectric, then keeps running the main looper and builds
 * each activity the current screen starts, using the intent that started it. This goes on until
 * two seconds pass with no new start and no AsyncTask running or queued, or until a minute passes
 * in all. The last screen's window is then measured and laid out at its own size, its shown texts
 * are printed, and it is drawn into a bitmap saved as a PNG. The Portal rule must be active,
 * because the screens' requests go to its server.
 */
package com.brinerex.helicecluster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinerex.helicecluster.activities.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a device would: the portal replacement on a free port, then the launcher
 * (SplashActivity), following each screen it opens until the app settles. Prints the last
 * screen's visible texts and writes its window to target/app-start.png.
 * Run: mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class AppStart {

    @Rule
    public Portal portal = new Portal();

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 60000;
        // The loop ends after 2000 ms with nothing new, or at the 60000 ms cap. For example, if
        // the last task finishes 3 s in, the loop stops about 5 s in.
        while (System.currentTimeMillis() - quietSince < 2000 && System.currentTimeMillis() < end) {
            Portal.idle();
            // The shadow hands out each started intent only once, so each start is followed a
            // single time.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                // Loads the class named in the intent's component and builds it with that intent,
                // so its extras reach the new screen. The previous screen is not finished here.
                screen = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
            // A fresh screen or unfinished background work restarts the quiet period.
            if (next != null || !Portal.tasksDone()) {
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }

        // Measuring and laying out at the window's current size applies pending layout changes
        // before texts are read and the view is drawn.
        View window = screen.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(window.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(window.getHeight(), View.MeasureSpec.EXACTLY));
        window.layout(0, 0, window.getWidth(), window.getHeight());
        System.out.println("Screen: " + screen.getClass().getName());
        printTexts(window);

        // createBitmap throws if the window has zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory; the target folder must already exist, or
        // FileOutputStream throws.
        File png = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window: " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth first. isShown is false when this view or any ancestor is not visible,
     * so a hidden subtree is skipped whole. Buttons and edit fields are TextViews too, so their
     * non-empty texts are printed as well.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
