/*
 * Checks the drawer items of MainActivity and WebActivity. Each item is tapped through the
 * NavigationView menu, and the test inspects the next activity Intent Robolectric recorded.
 * installApp registers packages with intent filters in the shadow PackageManager so that share,
 * feedback, browser and chat-app lookups have something to resolve. It must run before the tap
 * that resolves them. tap returns null when an item starts no activity, and several assertions
 * rely on that. The first test reaches MainActivity through the splash screen; the others start
 * their screen directly.
 */
package com.mivevik.trumptube;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Parcelable;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import com.evralio.wakeup.battery.util.PreferenceUtils;
import com.mivevik.trumptube.host.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: the drawer items of the main screen and of the browser screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-w360dp-h640dp-xhdpi")
public class AppDrawerTest {

    /** An app on the phone that answers intents of this action (and type or scheme). */
    static void installApp(String pkg, String action, String type, String scheme) throws Exception {
        // The PackageInfo is installed first so the package counts as present. The activity is
        // named pkg plus .Main and gets a DEFAULT-category filter, which implicit startActivity
        // resolution requires.
        ShadowPackageManager pm = shadowOf(Host.app().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        pm.installPackage(info);
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // A null type or scheme leaves that part out of the filter, so an ACTION_MAIN app matches
        // on its action alone.
        if (type != null) {
            filter.addDataType(type);
        }
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        pm.addIntentFilterForActivity(component, filter);
    }

    /**
     * performIdentifierAction runs the item's handler as a tap would. getNextStartedActivity pops
     * one recorded Intent, so each call consumes what its own item started and returns null if
     * nothing was started.
     */
    private static Intent tap(Activity screen, int item) {
        ((NavigationView) screen.findViewById(R.id.nav_left)).getMenu().performIdentifierAction(item, 0);
        Host.idle(100);
        return shadowOf(Host.app()).getNextStartedActivity();
    }

    private static String target(Intent intent) {
        // Only explicit Intents carry a component; calling this on an implicit one throws
        // NullPointerException.
        return intent.getComponent().getClassName();
    }

    @Test
    public void mainDrawerItemsDoWhatTheySay() throws Exception {
        // These are registered before any screen starts so that share, feedback and like find
        // receivers; the share chooser later lists only the com.whatsapp target.
        installApp("com.whatsapp", Intent.ACTION_SEND, "text/plain", null);
        installApp("com.mail", Intent.ACTION_SEND, "plain/text", null);
        installApp("com.browser", Intent.ACTION_VIEW, null, "https");
        Host.allowPermissions();
        Host.startWeb();
        Host.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // After the wait the splash has started another screen, and that screen's btn_back then
        // opens MainActivity.
        Host.waitFor(1700);
        Host.startedActivity().findViewById(R.id.btn_back).performClick();
        MainActivity main = (MainActivity) Host.startedActivity();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);

        drawer.openDrawer(GravityCompat.START);
        // Home on the main screen starts nothing and only closes the drawer.
        assertNull(tap(main, R.id.nav_home));
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(MyVideoActivity.class.getName(), target(tap(main, R.id.nav_my_video)));
        assertEquals(WebHistoryActivity.class.getName(), target(tap(main, R.id.nav_history)));
        assertEquals(SettingActivity.class.getName(), target(tap(main, R.id.nav_settings)));
        // How to use tells the started screen where it came from through the fromWhere extra; the
        // browser test expects WebActivity there.
        Intent howToUse = tap(main, R.id.nav_how_to_use);
        assertEquals(HowToUseActivity.class.getName(), target(howToUse));
        assertEquals("MainActivity", howToUse.getStringExtra("fromWhere"));

        Intent share = tap(main, R.id.nav_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser's initial intents hold exactly one explicit target, aimed at the WhatsApp
        // package, and its text must end with the app name and link.
        Parcelable[] targets = share.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(1, targets.length);
        Intent toWhatsapp = (Intent) targets[0];
        assertEquals("com.whatsapp", toWhatsapp.getComponent().getPackageName());
        assertTrue(toWhatsapp.getStringExtra(Intent.EXTRA_TEXT).endsWith("TrumpTube: http://www.appvendor.example/?lang=en"));

        Intent feedback = tap(main, R.id.nav_feedback);
        assertEquals(Intent.ACTION_CHOOSER, feedback.getAction());
        // Feedback wraps its mail Intent in the chooser's EXTRA_INTENT, and the body must contain
        // the installed versionName.
        String body = ((Intent) feedback.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        String versionName = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
        assertTrue(body, body.contains(versionName));

        Intent like = tap(main, R.id.nav_like);
        assertEquals("https://play.google.com/store/apps/details?id=com.mivevik.trumptube", like.getDataString());

        // With no chat-app preference set, the app-wall item is visible, and tapping it starts no
        // activity.
        assertTrue(main.<NavigationView>findViewById(R.id.nav_left).getMenu().findItem(R.id.nav_appwall).isVisible());
        assertNull(tap(main, R.id.nav_appwall));

        // Update with no newer version available starts nothing and shows the already string as a
        // toast.
        assertNull(tap(main, R.id.nav_update));
        assertEquals(main.getString(R.string.already), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chatAppItemOpensTheAppWhenInstalledElseItsSite() throws Exception {
        installApp("com.browser", Intent.ACTION_VIEW, null, "http");
        // The preference is written before MainActivity starts, and commit writes synchronously,
        // so the screen already sees it and hides the app-wall item.
        PreferenceUtils.getPreferenceEditor(Host.app()).putString("vivachat_switch", "1").commit();
        Host.allowPermissions();
        Host.startWeb();
        MainActivity main = Host.start(MainActivity.class, new Intent());
        assertFalse(main.<NavigationView>findViewById(R.id.nav_left).getMenu().findItem(R.id.nav_appwall).isVisible());

        // Without the chat app, only a browser can answer, so the item opens the chat site's URL.
        // Once installApp adds a package answering ACTION_MAIN, the same item targets that
        // package's SplashActivity instead.
        assertEquals("http://www.chatapp.example/?referrer=videoapp", tap(main, R.id.nav_vivachat).getDataString());
        installApp("com.vivachat", Intent.ACTION_MAIN, null, null);
        assertEquals("com.vivachat.activity.SplashActivity", target(tap(main, R.id.nav_vivachat)));
    }

    @Test
    public void browserDrawerItemsDoWhatTheySay() {
        Host.allowPermissions();
        Host.startWeb();
        WebActivity web = Host.start(WebActivity.class, new Intent());
        // Drops the Intents recorded while WebActivity started, so each tap below reads only what
        // its own item started.
        shadowOf(Host.app()).clearNextStartedActivities();

        assertEquals(SettingActivity.class.getName(), target(tap(web, R.id.nav_settings)));
        assertEquals(WebHistoryActivity.class.getName(), target(tap(web, R.id.nav_history)));
        assertEquals("WebActivity", tap(web, R.id.nav_how_to_use).getStringExtra("fromWhere"));
        assertEquals("https://www.facebook.com/ExamplePage/", tap(web, R.id.nav_like).getDataString());
        assertNull(tap(web, R.id.nav_update));
        assertEquals(web.getString(R.string.already), ShadowToast.getTextOfLatestToast());
        // Home from the browser starts MainActivity and finishes the browser screen, unlike home
        // on the main screen.
        assertEquals(MainActivity.class.getName(), target(tap(web, R.id.nav_home)));
        assertTrue(web.isFinishing());
    }
}
