/*
 * Gathers the Robolectric calls the tests share: building the activities and services the app
 * asked to start, granting permissions, letting simulated or real time pass, and reading, tapping
 * and photographing what a screen shows. Robolectric queues started activities and services, and
 * they are taken from the queue here, so each intent is built only once. idle() advances the
 * simulated main looper clock, while waitFor() sleeps in real time for the app's own threads; both
 * run newly started services on every step.
 */
package com.mivevik.trumptube.host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** Android's part under Robolectric: starts what the app starts, grants what a user allows, lets time pass. */
public final class Host {
    private Host() { }

    public static Application app() {
        // The Application that Robolectric created for the current test.
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the web stand-in (stubs/webstandin) and points the HTTP proxy at it; returns its port. */
    public static int startWeb() {
        return webstandin.WebStandIn.start();
    }

    /** The user taps "Allow" on the app's permission requests. */
    public static void allowPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.SYSTEM_ALERT_WINDOW);
    }

    /** Runs the main looper's tasks for the given time, and the services that the app started meanwhile. */
    public static void idle(long millis) {
        // Steps of 100 ms from 0 up to and including millis: idle(2000) runs 21 steps, 2100 ms of
        // looper time, and idle(0) still runs one step.
        for (long t = 0; t <= millis; t += 100) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            runStartedServices();
        }
    }

    /** Lets real time pass for the app's own threads and timers, running the main looper meanwhile. */
    public static void waitFor(long millis) throws InterruptedException {
        // The clock is checked before each 50 ms sleep, so waitFor(0) does nothing and a wait may
        // overrun by up to one sleep.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            // Runs the tasks queued on the main looper, delayed ones included, after every sleep.
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
            runStartedServices();
        }
    }

    /** Creates and starts each service the app started, as Android would. */
    @SuppressWarnings("unchecked")
    public static List<Service> runStartedServices() {
        List<Service> services = new ArrayList<>();
        Intent intent;
        // Drains the queue, so a service that starts another while being created is picked up in
        // the same loop. Each service is started with flags 0 and start id 1.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                services.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1).get());
            } catch (ClassNotFoundException e) {
                // A component whose class is not on the test classpath fails the test.
                throw new AssertionError(e);
            }
        }
        return services;
    }

    /** Builds the activity that the app started last (null if none), as Android would show it. */
    @SuppressWarnings("unchecked")
    public static Activity startedActivity() {
        // Taking the intent removes it from Robolectric's list, so the same screen is not built
        // twice. An intent with no component gives null.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // Built and shown with start(), so the result is resumed and visible.
            return start(cls, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Builds the activity that the caller started for a result, with the caller as its calling activity, as Android would. */
    @SuppressWarnings("unchecked")
    public static Activity startedForResult(Activity caller) {
        Intent intent = shadowOf(caller).peekNextStartedActivityForResult().intent;
        // The same start is also in the application's list, and taking it off keeps a later
        // startedActivity() from building this screen again.
        shadowOf(app()).getNextStartedActivity();
        try {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
            // Set before setup() so the activity already sees its caller in onCreate.
            shadowOf(controller.get()).setCallingActivity(caller.getComponentName());
            controller.setup().visible();
            ShadowLooper.idleMainLooper();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands the result of the finished activity back to the caller that started it, as Android does. */
    public static void returnResult(Activity finished, Activity caller) {
        // The finished activity's own intent is passed as the request intent, together with the
        // result code and data it set.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through creation to resumed, and visible() attaches its
        // window so views get a size, which show() needs for a screenshot.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup().visible();
        // Runs what the activity posted while starting.
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /** Taps the shown view with this text, or its nearest clickable parent, as a user would. */
    public static void tapText(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no view shows \"" + text + "\" in " + texts(activity));
        }
        // Climbs to the nearest clickable ancestor; if there is none, the top view reached is
        // tapped.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The shown view with exactly this text, or null. */
    public static View find(View view, String text) {
        // Searches depth-first: a hidden subtree is skipped even if its text matches, and the
        // first match in child order wins.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts that the activity's window shows, in view order. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts that the view and its children show, in view order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and fields count too, as they are TextViews, while empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Prints what the screen shows and writes a PNG of its window (under @GraphicsMode NATIVE) to target/. */
    public static void show(Activity activity, String name) throws Exception {
        System.out.println("[" + activity.getClass().getSimpleName() + "] " + texts(activity));
        View root = activity.getWindow().getDecorView();
        // No screenshot is taken when the window has not been laid out, since a bitmap needs a
        // width and height above 0.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File out = new File("target", name + ".png");
            out.getParentFile().mkdirs();
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("screenshot: " + out.getPath());
        }
    }

    /** Taps the item with this text in the popup window that the app showed last, as a user would. */
    public static void tapInPopup(String text) {
        android.widget.PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        // Only a popup whose content is an AdapterView, such as a list, can be tapped this way.
        if (popup == null || !popup.isShowing() || !(popup.getContentView() instanceof android.widget.AdapterView)) {
            throw new AssertionError("no popup list shows");
        }
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) popup.getContentView();
        for (int i = 0; i < list.getCount(); i++) {
            if (text.equals(String.valueOf(list.getItemAtPosition(i)))) {
                // Items are matched by String.valueOf of the adapter item. The child index is the
                // position minus the first visible position, so item 5, with item 3 first on
                // screen, is child 2.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("the popup shows no \"" + text + "\"");
    }

    /**
     * Storage as on a device: the public folders (Download) lie in the external storage directory, which FileProvider's
     * external-path names; and FileProvider, which keeps the roots it read first, reads this test's roots again.
     */
    public static void deviceStorage() {
        // The order matters: the storage directory is set first, so when FileProvider reads its
        // roots again after sCache is cleared, its external path resolves to this directory.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(android.os.Environment
                .getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                android.support.v4.content.FileProvider.class, "sCache")).clear();
        // Registered under MediaStore's authority so the app's media store calls reach
        // MediaStoreOfPutFiles.
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(android.provider.MediaStore.AUTHORITY, new MediaStoreOfPutFiles());
    }

    /** The media store as a device has it for the files a test puts in place: it holds no rows for them, so deleting their rows deletes none. */
    static class MediaStoreOfPutFiles extends android.content.ContentProvider {
        /**
         * Returning true marks the provider as loaded.
         */
        @Override public boolean onCreate() { return true; }
        /**
         * query gives no cursor, insert gives no URI, and delete and update report 0 rows changed.
         */
        @Override public android.database.Cursor query(android.net.Uri uri, String[] columns, String where, String[] args, String order) { return null; }
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(android.net.Uri uri, String where, String[] args) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues values, String where, String[] args) { return 0; }
    }
}
