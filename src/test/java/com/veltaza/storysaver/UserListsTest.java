/*
 * Exercises the user lists that follow sign-in: the search screen, the older ListView-based list
 * and the newer RecyclerView-based one. Each test enters a search through a SearchView, lets the
 * work settle, and compares the shown usernames before and after the search is cleared. Rows open
 * a profile screen, and its intent extras are checked. The two list tests end by logging out,
 * which must drop the saved cookie from the "instaSaver" preferences and start AuthActivity.
 */
package com.veltaza.storysaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.veltaza.storysaver.Rn.AuthActivity;
import com.veltaza.storysaver.Rps.RpsActivity;
import com.veltaza.storysaver.main_class.DisplayUserActivity;
import com.veltaza.storysaver.main_class.NewDisplayUserActivity;
import com.veltaza.storysaver.main_class.NewRpsActivity;
import com.veltaza.storysaver.main_class.SearchActivity;
import com.veltaza.storysaver.main_class.User;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stub.AppStart;

public class UserListsTest extends AppTest {

    @Test
    public void searchListsMatchesThenTheTrayAgain() throws Exception {
        // Opens the search screen from the main screen's menu.
        shadowOf(mainScreen()).clickMenuItem(R.id.action_search);
        Activity search = next(SearchActivity.class);
        AppStart.settle();
        ListView list = search.findViewById(R.id.listView);
        // With an empty query, the list shows the tray users, bob and carol.
        assertEquals("bob carol", names(list));
        android.widget.SearchView box = search.findViewById(R.id.svSearch);
        // The upper-case query finds bob and frank, the same two hits InstaUtilityTest gets for
        // "Bob".
        box.setQuery("BOB", false);
        AppStart.settle();
        assertEquals("bob frank", names(list));
        // Position 1 is frank, and the profile intent must carry his id in "userid".
        list.performItemClick(null, 1, 1);
        Intent profile = AppStart.settle();
        assertEquals(RpsActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("1006", profile.getStringExtra("userid"));
        // Emptying the query brings the tray users back.
        box.setQuery("", false);
        AppStart.settle();
        assertEquals("bob carol", names(list));
    }

    @Test
    public void userListRefreshesSearchesAndLogsOut() throws Exception {
        Activity users = signedInOn(DisplayUserActivity.class);
        ListView list = users.findViewById(R.id.listView);
        assertEquals("bob carol", names(list));
        // a search whose answer is in but not yet shown: a tap opens the row on screen
        List<Runnable> fetches = new ArrayList<>();
        // Collects AsyncTask work in a list instead of running it, so the test decides when the
        // search answer arrives.
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        MenuItem item = search(users, "car");
        // Runs the queued tasks in order, including any that are queued while running, until none
        // are left.
        while (!fetches.isEmpty()) {
            fetches.remove(0).run();
        }
        // Restores the normal executor for the rest of the test.
        ShadowPausedAsyncTask.overrideExecutor(null);
        list.performItemClick(null, 0, 0);
        assertEquals("bob", AppStart.settle().getStringExtra("username"));
        // Once settled, the list shows the hits for "car": carol and dave.
        assertEquals("carol dave", names(list));
        // Collapsing the search view restores the full list.
        item.collapseActionView();
        AppStart.settle();
        assertEquals("bob carol", names(list));
        ((SwipeRefreshLayout.OnRefreshListener) users).onRefresh();
        AppStart.settle();
        // A refresh reloads the same two users.
        assertEquals("bob carol", names(list));
        // Presets the static counter; at 1, the first back press shows a toast and the second
        // opens the exit dialog.
        DisplayUserActivity.backbackexit = 1;
        users.onBackPressed();
        assertEquals("Press again to Exit", ShadowToast.getTextOfLatestToast());
        users.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's positive button starts a market: URI for this app's package.
        assertEquals("market://details?id=com.veltaza.storysaver", AppStart.settle().getDataString());
        // Rows still open profiles after the dialog has been used.
        list.performItemClick(null, 0, 0);
        assertEquals("bob", AppStart.settle().getStringExtra("username"));
        logout(users);
    }

    @Test
    public void newUserListSearchesAndOpensTheProfile() throws Exception {
        Activity users = signedInOn(NewDisplayUserActivity.class);
        RecyclerView list = users.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getItemCount());
        MenuItem item = search(users, "erin");
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        Intent profile = AppStart.settle();
        assertEquals(NewRpsActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("erin", ((User) profile.getSerializableExtra("userObj")).getUserName());
        item.collapseActionView();
        AppStart.settle();
        assertEquals(2, list.getAdapter().getItemCount());
        logout(users);
    }

    private static MenuItem search(Activity activity, String text) throws Exception {
        // The search item lives in the toolbar's menu, and expanding it creates the action view
        // whose query is set next.
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar12)).getMenu().findItem(R.id.action_search);
        item.expandActionView();
        ((SearchView) MenuItemCompat.getActionView(item)).setQuery(text, false);
        // Lets the search work finish before the caller reads the list.
        AppStart.settle();
        return item;
    }

    private static void logout(Activity activity) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.action_logout);
        // Checked right after the menu click and before any settle, so the cookie must be removed
        // by the click handler itself.
        assertFalse(activity.getSharedPreferences("instaSaver", Context.MODE_PRIVATE).contains("cook"));
        assertEquals(AuthActivity.class.getName(), AppStart.settle().getComponent().getClassName());
    }

    private static String names(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is built fresh from the adapter, so this reads the adapter's data and
            // not what is drawn on screen. The names are joined by single spaces.
            names.append(i == 0 ? "" : " ").append(((TextView) list.getAdapter().getView(i, null, list)
                    .findViewById(R.id.username)).getText());
        }
        return names.toString();
    }
}
