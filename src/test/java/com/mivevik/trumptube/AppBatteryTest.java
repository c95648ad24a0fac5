/*
 * Robolectric tests run on a fixed English 360x640 dp xhdpi configuration, so layout and text
 * results repeat from run to run. The first two tests drive the battery lock through MainActivity
 * and SettingActivity, and they judge that WakeupService is running by whether a battery-changed
 * receiver is registered. The remaining tests call the battery package's helpers and views
 * directly.
 */
package com.mivevik.trumptube;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.BatteryManager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.evralio.wakeup.battery.model.FacebookNativeAdBean;
import com.evralio.wakeup.battery.util.AdCallbackListener;
import com.evralio.wakeup.battery.util.AdLoadCallback;
import com.evralio.wakeup.battery.util.BatteryTimeUtils;
import com.evralio.wakeup.battery.util.NativeAdPresenter;
import com.evralio.wakeup.battery.util.PreferenceUtils;
import com.evralio.wakeup.battery.view.FlashTextView;
import com.evralio.wakeup.service.WakeupService;
import com.evralio.wakeup.splash.AdEnabledChecker;
import com.facebook.ads.AdError;
import com.facebook.ads.a_2;
import com.mivevik.trumptube.host.Host;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: the battery lock setting, WakeupService and the battery package's helpers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-w360dp-h640dp-xhdpi")
public class AppBatteryTest {

    /**
     * Reads the receivers that Robolectric's shadow application has recorded; one that handles
     * ACTION_BATTERY_CHANGED is taken as proof that WakeupService is live.
     */
    private static boolean batteryReceiverRegistered() {
        return shadowOf(Host.app()).getRegisteredReceivers().stream()
                .anyMatch(r -> r.intentFilter.hasAction(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * Returns the first WakeupService among the services that Host.runStartedServices ran after
     * MainActivity launched; if there is none, the test fails here at once instead of getting a
     * null later.
     */
    private static WakeupService startMainAndItsServices() {
        Host.allowPermissions();
        Host.startWeb();
        Host.start(MainActivity.class, new Intent());
        for (Service service : Host.runStartedServices()) {
            if (service instanceof WakeupService) {
                return (WakeupService) service;
            }
        }
        throw new AssertionError("MainActivity did not start WakeupService");
    }

    @Test
    public void lockSwitchStoresTheSettingAndStopsOrStartsWakeupService() {
        WakeupService wakeup = startMainAndItsServices();
        assertTrue(batteryReceiverRegistered());
        SettingActivity settings = AppSettingsTest.openSettings();
        SwitchCompat lock = settings.findViewById(R.id.scSmartLock);
        // The lock is on before any click, so the first click turns it off and the second turns it
        // back on.
        assertTrue(lock.isChecked());

        lock.performClick();
        assertFalse(PreferenceUtils.isBatteryLockEnabled(settings));
        assertFalse(AdEnabledChecker.isScreenLockEnabled(settings));
        // stopService is only recorded under Robolectric and does not destroy the service, so the
        // test calls onDestroy itself before checking that the receiver is gone.
        assertEquals(WakeupService.class.getName(), shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName());
        wakeup.onDestroy();
        assertFalse(batteryReceiverRegistered());

        lock.performClick();
        assertTrue(PreferenceUtils.isBatteryLockEnabled(settings));
        // Runs the start request queued by the second click, which registers the receiver again.
        Host.runStartedServices();
        assertTrue(batteryReceiverRegistered());
    }

    @Test
    public void wakeupServiceStartedWithTheLockOffStopsItself() {
        // Stored before MainActivity starts, so WakeupService sees the lock as off on its first
        // start.
        PreferenceUtils.putBooleanPreference(Host.app(), "settings_battery_lock_key", false);
        WakeupService wakeup = startMainAndItsServices();
        assertTrue(shadowOf(wakeup).isStoppedBySelf());
        assertFalse(batteryReceiverRegistered());
    }

    @Test
    public void nativeAdPresenterFallsBackAndReportsNoAdWhenNothingFills() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(screen);
        // The eight views get ids 100 to 107, which match the ids passed to the presenter in the
        // same order.
        View[] views = {new LinearLayout(screen), new View(screen), new ImageView(screen), new ImageView(screen),
                new TextView(screen), new TextView(screen), new Button(screen), new LinearLayout(screen)};
        for (int i = 0; i < views.length; i++) {
            views[i].setId(100 + i);
            root.addView(views[i]);
        }
        screen.setContentView(root);
        List<Object> reports = new ArrayList<>();
        new NativeAdPresenter(screen, "123_456", "ca-app-pub-1/2", 100, 101, 102, 103, 104, 105, 106, 107, 32)
                .loadAd(new AdCallbackListener() {
                    public void onNativeAdLoaded(FacebookNativeAdBean bean) { reports.add(bean); }
                    public void onAdEvent(a_2 ad) { reports.add(ad); }
                    public void onAdError(AdError error) { reports.add(error); }
                }, new AdLoadCallback() {
                    public void onAdLoaded() { reports.add("loaded"); }
                    public void onAdFailed(int errorCode) { reports.add(errorCode); }
                });
        // Lets 1.5 s of scheduled work run so that both failure reports can arrive.
        Host.idle(1500);
        // Exactly one failure reaches each listener; their order is not fixed, so each check
        // accepts either position.
        assertEquals(2, reports.size());
        assertTrue(reports.get(0) instanceof AdError || reports.get(1) instanceof AdError);
        assertTrue(reports.get(0) instanceof Integer || reports.get(1) instanceof Integer);
        // After the fallback, the container with id 100 holds a visible first child, while the
        // view with id 101 is hidden.
        assertEquals(View.VISIBLE, ((LinearLayout) views[0]).getChildAt(0).getVisibility());
        assertEquals(View.GONE, views[1].getVisibility());
        assertEquals(11, AdEnabledChecker.getLong(screen, "kye_succeed_times"));
    }

    @Test
    public void fullChargeTextFollowsCharger() {
        Intent ac = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 1)
                .putExtra(BatteryManager.EXTRA_SCALE, 100);
        assertTrue(BatteryTimeUtils.getFullTimeText(Host.app(), ac, 50).startsWith("Full in "));
        assertEquals("Battery is full", BatteryTimeUtils.getFullTimeText(Host.app(), ac, 100));
        // putExtra changes ac itself and returns it, so this call checks the same Intent with the
        // charger unplugged.
        assertNull(BatteryTimeUtils.getFullTimeText(Host.app(), ac.putExtra(BatteryManager.EXTRA_PLUGGED, 0), 50));
        // 74 is 37 out of 50 as a percentage: 37 * 100 / 50.
        assertEquals(74, BatteryTimeUtils.percentOf(37, 50));

        Locale user = Locale.getDefault();
        // A locale whose number system uses Arabic-Indic digits must give the same 74. The
        // language check confirms that the locale took effect, and the finally block restores the
        // user's default for later tests.
        Locale.setDefault(Locale.forLanguageTag("ar-EG-u-nu-arab"));
        try {
            assertEquals(74, BatteryTimeUtils.percentOf(37, 50));
            assertEquals("ar", Locale.getDefault().getLanguage());
        } finally {
            Locale.setDefault(user);
        }
    }

    @Test
    public void flashingButtonStopsWhenItsScreenCloses() {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        FlashTextView flash = new FlashTextView(screen.get());
        screen.get().setContentView(flash);
        // Lets the button start flashing before the screen is torn down.
        Host.idle(100);
        screen.pause().stop().destroy();
        // Clearing the flag after destroy means that any invalidate seen in the next 100 ms could
        // only come from a flash still running.
        shadowOf(flash).clearWasInvalidated();
        Host.idle(100);
        assertFalse(shadowOf(flash).wasInvalidated());
    }
}
