/*
 * Boots whichever activity the manifest marks as launcher, under Robolectric with native graphics.
 * It polls the main looper until the board spinner gets an adapter or ten seconds pass, prints the
 * outcome, then draws the window's decor view into a PNG under target. An unreachable server does
 * not fail this test; it only prints a message and captures the screen as it is.
 */
package com.example.council_app;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Spinner;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host does, against the server that the README starts: the manifest's
 * launcher activity, run until the boards have loaded, then a picture of its screen.
 * Run it with: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Resolving the class from the launch intent ties the run to the manifest rather than to a
        // named activity. asSubclass throws if that class is not an Activity.
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();

        Spinner boards = activity.findViewById(R.id.spinner_board);
        long end = System.currentTimeMillis() + 10000;
        // Unlike AppTestBase.idleUntil, running out of time here is not an error: the loop just
        // stops.
        while (boards.getAdapter() == null && System.currentTimeMillis() < end) {
            // Idling runs work posted to the main thread, such as a result delivered from a
            // background thread. The short sleep lets that thread make progress between idles.
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println(boards.getAdapter() == null ? "No boards came from the server." : boards.getCount() + " boards loaded.");

        View screen = activity.getWindow().getDecorView();
        // createBitmap throws for a zero width or height, so this relies on setup having laid the
        // window out.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target", "screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 is ignored for PNG, which is lossless.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + file.getAbsolutePath());
    }
}
