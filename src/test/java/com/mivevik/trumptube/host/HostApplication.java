/*
 * Robolectric test application whose onCreate makes the package look the way Android installs it,
 * makes binds to the ad-id service fail, and clears the download singletons before the app's own
 * startup runs. After that startup it replaces the crash handler.
 */
package com.mivevik.trumptube.host;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import com.mivevik.trumptube.MyApplication;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's MyApplication as an installed package has it: Robolectric's package has no signing certificate and no
 * install-time permission, which Android always gives an installed app. The app's crash handler would exit the test
 * JVM; here a crash is printed.
 */
public class HostApplication extends MyApplication {
    /** The certificate the app is signed with here. */
    public static final Signature SIGNATURE = new Signature("308201a130820109a003020102");

    @Override
    public void onCreate() {
        // This is the shadow's own record of the package, so the signature set here is what the
        // app reads back from the package manager.
        PackageInfo info = shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName());
        info.signatures = new Signature[] {SIGNATURE};
        shadowOf(this).grantPermissions(android.Manifest.permission.INTERNET); // granted at install, as Android does
        // no Google Play services here: Android refuses a bind to a service that no package holds (the Facebook SDK's ad id)
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // each test's application is a new process: the download stores open this test's databases, notifications go to it
        for (Class<?> singleton : new Class<?>[] {com.mivevik.trumptube.download.database.DatabaseHelper.class,
                com.mivevik.trumptube.download.database.ThreadDatabaseHelper.class,
                com.mivevik.trumptube.download.notification.NotificationHelper.class}) {
            // Nulling each class's static field named instance makes the next use of that class
            // create a fresh one for this application.
            org.robolectric.util.ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        // This runs after the setup above, so the app's startup already finds the signature, the
        // permission and the cleared singletons.
        super.onCreate();
        // It is set last, so that any handler installed during super.onCreate is replaced rather
        // than kept.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
    }
}
