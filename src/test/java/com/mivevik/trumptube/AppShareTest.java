package com.mivevik.trumptube;

import android.content.Intent;
import com.mivevik.trumptube.host.Host;
import com.mivevik.trumptube.share.FacebookActivity;
import com.mivevik.trumptube.share.ShareFacebookActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 6: the Facebook share screens against the Facebook stand-in, which can neither show nor sign in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-w360dp-h640dp-xhdpi")
public class AppShareTest {

    @Test
    public void shareDialogFailureReachesTheBrowserScreen_missingMessengerIsToldToTheUser() {
        Host.allowPermissions();
        Host.startWeb();
        WebActivity web = Host.start(WebActivity.class, new Intent());

        ShareFacebookActivity share = Host.start(ShareFacebookActivity.class, new Intent().putExtra("type", "native"));
        Host.idle(100);
        assertTrue(share.isFinishing());
        assertEquals(web.getString(R.string.pop_share_title), ShadowToast.getTextOfLatestToast());

        ShareFacebookActivity messenger = Host.start(ShareFacebookActivity.class,
                new Intent().putExtra("type", "FacebookMessenger"));
        assertTrue(messenger.isFinishing());
        assertEquals(web.getString(R.string.facebook_messenger_client_inavailable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void facebookPostWithoutSignInTellsTheUserItWasCanceled() {
        FacebookActivity post = Host.start(FacebookActivity.class,
                new Intent().putExtra("content", "http://media.example/clips/sample.mp4").putExtra("title", "Sample"));
        Host.idle(100);
        assertTrue(post.isFinishing());
        assertEquals(post.getString(R.string.share_canceled), ShadowToast.getTextOfLatestToast());
    }
}
