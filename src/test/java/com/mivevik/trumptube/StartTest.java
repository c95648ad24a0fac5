/*
 * Runs the app's start under Robolectric and checks which screen follows the splash, printing
 * screens and saving screenshots through Host. launch() grants permissions, starts WebStandIn,
 * builds SplashActivity, waits real time and then builds whatever activity the splash started.
 * What the app stores on a first run stays in place between launches within one test, and the
 * second launch in each test relies on that.
 */
package com.mivevik.trumptube;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import com.mivevik.trumptube.host.Host;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The start job, and the README's start command (mvn test -Dtest=StartTest): MyApplication and the launcher
 * SplashActivity, through to the main screen, printing each screen's texts and writing screenshots to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "en-w360dp-h640dp-xhdpi")
public class StartTest {

    /**
     * Returns the screen the splash went on to, or null if it started none. The 1700 ms of real
     * time has to outlast the splash's wait before it starts the next screen, or startedActivity()
     * finds nothing yet.
     */
    private Activity launch() throws Exception {
        Host.allowPermissions();
        Host.startWeb();
        Activity splash = Host.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        Host.show(splash, "start-splash");
        Host.waitFor(1700);
        return Host.startedActivity();
    }

    @Test
    public void firstRunShowsHowToUseThenMainScreen_laterRunGoesStraightToMain() throws Exception {
        Activity howTo = launch();
        assertEquals(HowToUseActivity.class, howTo.getClass());
        Host.show(howTo, "start-howtouse");
        // The how-to screen's back button is what starts MainActivity, which the next line builds.
        howTo.findViewById(R.id.btn_back).performClick();
        Activity main = Host.startedActivity();
        assertEquals(MainActivity.class, main.getClass());
        Host.idle(2000);
        Host.show(main, "start-main");
        List<String> texts = Host.texts(main);
        assertTrue(texts.toString(), texts.contains(main.getString(R.string.main_activity_fragment_title_hot)));
        assertTrue(texts.toString(), texts.contains(main.getString(R.string.main_activity_fragment_title_popular)));
        assertTrue(texts.toString(), texts.contains(main.getString(R.string.main_activity_fragment_title_category)));
        assertTrue(texts.toString(), texts.contains("YouTube"));

        // A second launch in the same test skips the how-to screen because the first run has
        // already been recorded.
        Activity again = launch();
        assertEquals(MainActivity.class, again.getClass());
    }

    @Test
    public void splashLeftWithBackOpensNoNextScreen() throws Exception {
        // Built directly rather than through Host.start, so the test keeps the controller and can
        // walk it through pause, stop and destroy.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        // Leaving the splash must cancel its pending start: after the same wait as launch(), no
        // activity may have been started.
        Host.waitFor(1700);
        assertNull(Host.startedActivity());
    }

    /** An uncaught error while storage is not mounted goes on to the handler that was there before the app's. */
    @Test
    public void crashWithoutStorageIsPassedOn() throws Exception {
        // The JVM-wide default handler is restored in the finally block, since leaving the
        // collecting lambda installed would affect later tests.
        Thread.UncaughtExceptionHandler host = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> passedOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
        try {
            // Installed after the collecting handler is set, so that handler is the previous one
            // the app's handler sees.
            ReflectionHelpers.callInstanceMethod(Host.app(), "installCrashHandler");
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
            Thread crashing = new Thread(() -> { throw new IllegalStateException("crash"); });
            // A thread of its own lets the exception go uncaught to the default handler, and
            // join() makes sure the handler has run before the assertion.
            crashing.start();
            crashing.join();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(host);
        }
        assertEquals("crash", passedOn.get(0).getMessage());
    }

    @Test
    public void bookmarkAddedAfterFirstRunSurvivesNextStart() throws Exception {
        launch().findViewById(R.id.btn_back).performClick();
        Activity main = Host.startedActivity();
        Host.tapText(main, "Add");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's focused field shares a parent with the other field: child 0 takes the name
        // and child 1 the URL.
        ViewGroup fields = (ViewGroup) ((EditText) dialog.getCurrentFocus()).getParent();
        ((EditText) fields.getChildAt(0)).setText("My videos site");
        ((EditText) fields.getChildAt(1)).setText("http://videos.example/");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(500);
        assertTrue(Host.texts(main).contains("My videos site"));

        // Calling onCreate again plays a fresh start of the app over the same stored data.
        Host.app().onCreate();
        Activity next = launch();
        assertEquals(MainActivity.class, next.getClass());
        Host.idle(1000);
        List<String> texts = Host.texts(next);
        assertTrue(texts.toString(), texts.contains("My videos site"));
        // The restart must not add the built-in YouTube entry a second time.
        assertEquals(1, Collections.frequency(texts, "YouTube"));
    }
}
