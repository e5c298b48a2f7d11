/*
 * Drives the main screen's options menu. Muting stops the test sound, the penalties item opens a
 * dialog and the about item starts the about screen. The no-ads item removes the ads only when a
 * purchase result arrives. Menu states are read from a freshly built menu each time, so they show
 * the activity's current state.
 */
package com.prisaro.alcogoltester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The main screen's menu, and the purchase that removes the ads. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private static ActivityMain start() {
        ActivityMain activity = Robolectric.setupActivity(ActivityMain.class);
        // Idles so that work the activity posts while starting has run before the test acts.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The options menu as the platform builds it when it is shown. */
    private static Menu menu(ActivityMain activity) {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // Prepare runs after create, so the checked and visible states it sets are in the menu
        // returned.
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    @Test
    public void muteSilencesTheTestAndTheOtherItemsOpenTheirScreens() {
        // Gives media sources a length, so that a player could be prepared if one were made.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ActivityMain activity = start();

        activity.onOptionsItemSelected(menu(activity).findItem(R.id.action_nosound));
        assertTrue(prefs.getBoolean("nosound", false));
        assertTrue(menu(activity).findItem(R.id.action_nosound).isChecked());
        activity.getBlowResult(null);
        // With nosound set, the test expects no player to be created at all.
        assertNull(activity.mPlayer);

        shadowOf(activity).clickMenuItem(R.id.action_penlties);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(activity).clickMenuItem(R.id.action_about_ctx);
        Intent about = shadowOf(activity).getNextStartedActivity();
        // The about screen is built from the very intent the main screen started.
        Activity aboutScreen = Robolectric.buildActivity(ActivityAbout.class, about).setup().get();
        assertTrue(shadowOf(aboutScreen.getWindow().getDecorView().getRootView()).innerText()
                .contains(activity.getString(R.string.about_text)));
    }

    @Test
    public void onlyAPurchaseResultRemovesTheAds() throws Exception {
        ActivityMain activity = start();

        shadowOf(activity).clickMenuItem(R.id.action_noads);
        // Clicking the item alone, with no purchase, is expected to end in a failure toast and
        // change nothing.
        assertEquals(activity.getString(R.string.action_noads_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(menu(activity).findItem(R.id.action_noads).isVisible());
        assertEquals(0, prefs.getInt("noADS", 0));

        Intent data = new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"noads\"}");
        // The purchase result is handed straight to onActivityResult under request code 1001. Its
        // purchase data has the productId noads.
        activity.onActivityResult(1001, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        assertEquals(1, prefs.getInt("noADS", 0));
        assertFalse(menu(activity).findItem(R.id.action_noads).isVisible());
    }
}
