/*
 * Drives the main screen after a full sign-in. The story grid and user tray must open their
 * screens with the right extras, and paging must load each timeline page once. The search, share,
 * store and logout menu items are checked, and Back must lead through a rating dialog to process
 * exit. Dialog buttons are clicked on the latest shown AlertDialog, then the main looper is idled
 * so their handlers finish. Store links are tried both with and without an activity that can
 * handle them.
 */
package com.veltaza.storysaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.veltaza.storysaver.Rn.AuthActivity;
import com.veltaza.storysaver.Rps.RpsActivity;
import com.veltaza.storysaver.main_class.DisplayStorySingleFullActivity;
import com.veltaza.storysaver.main_class.LoginActivity;
import com.veltaza.storysaver.main_class.NewDisplayActivity;
import com.veltaza.storysaver.main_class.SearchActivity;
import com.veltaza.storysaver.main_class.User;
import com.veltaza.storysaver.main_class.VideoStory;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stub.AppStart;

public class MainScreenTest extends AppTest {

    @Test
    public void trayAndTimelineOpenTheirScreens() throws Exception {
        Activity main = mainScreen();
        RecyclerView grid = main.findViewById(R.id.rvStoryList);
        // The second cell of the timeline grid.
        grid.getChildAt(1).performClick();
        Intent single = AppStart.settle();
        assertEquals(DisplayStorySingleFullActivity.class.getName(), single.getComponent().getClassName());
        // The extras carry the tapped post and its owner.
        assertTrue(((VideoStory) single.getSerializableExtra("story")).thumbnail.endsWith("/bp1.jpg"));
        assertEquals("bob", ((User) single.getSerializableExtra("user")).getUserName());
        // the timeline's three pages load as the grid fills its space, each post once, and
        // scrolling to the end asks for no page again
        assertEquals(10, grid.getAdapter().getItemCount());
        grid.scrollToPosition(9);
        AppStart.settle();
        // Scrolling to the end once the last page is in adds nothing.
        assertEquals(10, grid.getAdapter().getItemCount());

        RecyclerView tray = main.findViewById(R.id.rvUserList);
        tray.getChildAt(1).performClick();
        Intent profile = AppStart.settle();
        // The tray passes the second user's name and id as string extras.
        assertEquals(RpsActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("carol", profile.getStringExtra("username"));
        assertEquals("1003", profile.getStringExtra("userid"));
    }

    @Test
    public void whileAPageLoadsScrollingAsksForItOnce() throws Exception {
        signIn("alice", "alice-secret");
        next(LoginActivity.class);
        // each fetch waits until the test runs it, as over a slow network
        List<Runnable> fetches = new ArrayList<>();
        // Background work is held in fetches instead of running, so the test decides when each
        // page loads. Idling the looper then delivers that page's result.
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        Activity main = next(NewDisplayActivity.class);
        RecyclerView grid = main.findViewById(R.id.rvStoryList);
        for (int page = 0; page < 2; page++) {
            fetches.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Two pages in gives 8 items.
        assertEquals(8, grid.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            // Three scrolls while the third page is pending must queue just one more fetch.
            grid.scrollBy(0, 40);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, fetches.size());
        fetches.remove(0).run();
        // a tap after the last page is added, before the grid is laid out again, opens nothing
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(10, grid.getAdapter().getItemCount());
        grid.getChildAt(1).performClick();
        // Clicks both the cell and its image view, so neither click handler may start a screen.
        grid.getChildAt(1).findViewById(R.id.ivStory).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void menuSearchShareMoreAndLogout() throws Exception {
        Activity main = mainScreen();
        shadowOf(main).clickMenuItem(R.id.action_search);
        assertEquals(SearchActivity.class.getName(), AppStart.settle().getComponent().getClassName());

        shadowOf(main).clickMenuItem(R.id.share_app);
        Intent chooser = AppStart.settle();
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text joins the app name, a fixed phrase and the app link from Constant.
        assertEquals(Constant.app_name + " Created By :" + Constant.app_link, shared.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(main).clickMenuItem(R.id.more);
        assertEquals("market://details?id=com.veltaza.storysaver", AppStart.settle().getDataString());
        // With checkActivities on, starting an intent no activity handles fails, so the app's
        // toast shows. It is switched off again so later starts are recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(main).clickMenuItem(R.id.more);
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        shadowOf(main).clickMenuItem(R.id.action_logout);
        press(DialogInterface.BUTTON_POSITIVE);
        SharedPreferences prefs = main.getSharedPreferences("instaSaver", Context.MODE_PRIVATE);
        // All six stored login keys must be removed from the instaSaver preferences.
        for (String key : new String[]{"uname", "profimg", "cook", "csrf", "userId", "sessionId"}) {
            assertFalse(key, prefs.contains(key));
        }
        // Logging out returns to the sign-in screen.
        assertEquals(AuthActivity.class.getName(), AppStart.settle().getComponent().getClassName());
    }

    @Test
    public void backTwiceAsksForARatingThenExits() throws Exception {
        // The field is static and outlives a screen, so it is set before the main screen is built.
        NewDisplayActivity.backbackexit = 1;
        Activity main = mainScreen();
        main.onBackPressed();
        assertEquals("Press again to Exit", ShadowToast.getTextOfLatestToast());
        // YES on a device with no store app
        main.onBackPressed();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        // Clears the stored rating so the next Back again starts from none.
        PreferenceManager.getDefaultSharedPreferences(main).edit().remove("rating").commit();

        main.onBackPressed();
        // The neutral button ends the process with status 0 and stores rating 1.
        assertEquals(0, exitStatus(() -> press(DialogInterface.BUTTON_NEUTRAL)));
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(main).getInt("rating", 0));

        main.onBackPressed();
        press(DialogInterface.BUTTON_POSITIVE);
        // The positive button stores 3 and opens the store page.
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(main).getInt("rating", 0));
        assertEquals("market://details?id=com.veltaza.storysaver", AppStart.settle().getDataString());

        // After the reset, getLatestDialog stays null unless a new dialog appears. With 3 stored,
        // Back exits with no dialog.
        ShadowDialog.reset();
        assertEquals(0, exitStatus(main::onBackPressed));
        assertNull(ShadowDialog.getLatestDialog());
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling lets the click's posted work finish before the test checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
