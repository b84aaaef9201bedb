/*
 * Gives each test its own CouncilServer on the port of the app's server_url setting. It also
 * provides helpers that drive the real activities step by step: open the search screen, fill it,
 * click search and capture the intent it starts. Robolectric does not launch started activities by
 * itself, so tests hand each captured intent to start. The server is created before and stopped
 * after every test, so requests it keeps never carry from one test into the next.
 */
package com.example.council_app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import java.net.URL;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.CouncilServer;

/**
 * Runs each test against a fresh server replacement at the address of the app's setting, and
 * joins the screens as the app does: each started activity gets the intent that the last one sent.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    CouncilServer server;

    @Before
    public void startServer() throws Exception {
        String address = RuntimeEnvironment.getApplication().getString(R.string.server_url);
        // Only the port of the setting is used. An address with no explicit port makes getPort
        // return -1.
        server = new CouncilServer(new URL(address).getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, while the tasks' threads work. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The ten-second limit is wall-clock time. The condition is checked before the deadline,
        // so a condition that already holds passes after a single idle with no sleep.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Robolectric's main looper is paused, so results posted from background threads
            // arrive only when it is drained here. Without this, UI conditions would never change.
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** The search screen once the boards have loaded. */
    static MainActivity openSearch() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Spinner boards = main.findViewById(R.id.spinner_board);
        // The test waits on the adapter because the boards arrive from the server after setup has
        // returned.
        idleUntil(() -> boards.getAdapter() != null);
        return main;
    }

    /** Clicks the search button and waits for the task to start the next screen. */
    static Intent getDetail(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.button_getdetail).performClick();
        // peek leaves the intent queued so the next line can take it. getNextStartedActivity
        // removes it, so a later call sees the following intent, or null.
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    /** Finds a student by enrollment number and the date as the picker writes it. */
    static Intent findStudent(String enrollNo, String dateOfBirth) throws InterruptedException {
        MainActivity main = openSearch();
        ((EditText) main.findViewById(R.id.editText_eNum)).setText(enrollNo);
        ((EditText) main.findViewById(R.id.editText_eDOB)).setText(dateOfBirth + " ");
        return getDetail(main);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs the activity through create, start, resume and visible, so its views exist
        // and its first loads have begun when this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
