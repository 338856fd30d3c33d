/*
 * Tests the contact page, which is bar item 4 of the home screen. openContactTab() stores the
 * tutorial flag, builds the home activity, selects the page and drains the looper before each
 * test. click() performs a click and returns the next intent the activity started, or null if it
 * started none. Share and contact must start chooser intents that wrap the real send intent. The
 * like button must start an implicit view of a web page, or an explicit intent once the package
 * manager can resolve the page's app scheme.
 */
package com.selrolio.pannelloorariotreni.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.selrolio.pannelloorariotreni.MainNewActivity;
import com.selrolio.pannelloorariotreni.prefs.PreferenceStore;
import com.selrolio.pannelloorariotreninew.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 25: the contact tab's like, share and e-mail buttons, each an intent to another app. */
@RunWith(RobolectricTestRunner.class)
public class ContactTabTest {
    private MainNewActivity home;

    @Before
    public void openContactTab() {
        // Without the flag, the tutorial intent would be the first one queued, and click() would
        // return it instead of the button's intent.
        new PreferenceStore(RuntimeEnvironment.getApplication()).put(PreferenceStore.KEY_TUTORIAL, true);
        home = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Finds the button on the activity, so the id must be on the shown page. The started intent is
     * consumed as it is read.
     */
    private Intent click(int id) {
        View button = home.findViewById(id);
        button.performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void shareAndEmailStartTheirChoosers() {
        Intent share = click(R.id.btn_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("CONDIVIDI", share.getStringExtra(Intent.EXTRA_TITLE));
        // A chooser carries the real intent in EXTRA_INTENT. It has to be unwrapped to check the
        // action and the shared text.
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.trainapp",
                sent.getStringExtra(Intent.EXTRA_TEXT));

        Intent mail = click(R.id.btn_contact);
        assertEquals("Richiesta supporto", mail.getStringExtra(Intent.EXTRA_TITLE));
        Intent to = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        // Joining the scheme and the scheme-specific part checks the whole mail address while
        // ignoring any fragment of the Uri.
        assertEquals("mailto:support@app.example", to.getData().getScheme() + ":" + to.getData().getSchemeSpecificPart());
        assertEquals("Supporto Orario Treni Trenitalia Ntv", to.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void likeOpensTheWebPageWithoutFacebookAndTheAppWithIt() {
        Intent web = click(R.id.btn_like);
        assertEquals(Uri.parse("https://www.facebook.com/examplepage"), web.getData());
        // A null component means the intent is implicit and left to the system to resolve.
        assertNull(web.getComponent());

        // Registering this ResolveInfo for the app-scheme view intent makes the package manager
        // report a handler for it. The next like click must then target that activity explicitly.
        ResolveInfo facebook = new ResolveInfo();
        facebook.activityInfo = new ActivityInfo();
        facebook.activityInfo.name = "com.facebook.katana.IntentUriHandler";
        facebook.activityInfo.packageName = "com.facebook.katana";
        facebook.activityInfo.applicationInfo = new ApplicationInfo();
        facebook.activityInfo.applicationInfo.packageName = "com.facebook.katana";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000")), facebook);
        Intent app = click(R.id.btn_like);
        assertEquals("com.facebook.katana.IntentUriHandler", app.getComponent().getClassName());
        assertEquals(Uri.parse("fb://page/100000000000000"), app.getData());
        // Each click starts only one intent, so the app intent is not followed by a web fallback.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
