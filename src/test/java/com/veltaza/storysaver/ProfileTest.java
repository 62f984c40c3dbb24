/*
 * Opens the profile of the tray's first user and checks several things: the header filled from the
 * looked-up user, the two tabs, the post grid that pages until more_available reads "false", the
 * story grid and a tap on it, and the link out to the site profile. Tab fragments are found by
 * class among the activity's support fragments, and each fragment's root view is its grid.
 */
package com.veltaza.storysaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.veltaza.storysaver.Rps.RpsActivity;
import com.veltaza.storysaver.fragments.PostFragment;
import com.veltaza.storysaver.fragments.StoryFragment;
import com.veltaza.storysaver.main_class.DisplayStorySingleFullActivity;
import com.veltaza.storysaver.main_class.InstaUtility;
import com.veltaza.storysaver.main_class.User;
import com.veltaza.storysaver.main_class.VideoStory;

import org.junit.Test;

import stub.AppStart;

public class ProfileTest extends AppTest {

    @Test
    public void trayUserOpensProfileWithPostsAndStories() throws Exception {
        Activity main = mainScreen();
        ((RecyclerView) main.findViewById(R.id.rvUserList)).getChildAt(0).performClick();
        // next both asserts that RpsActivity is the screen requested and launches it.
        Activity profile = next(RpsActivity.class);
        AppStart.settle();
        // RpsActivity stores the looked-up user as userObj in its own intent before super.onCreate
        // reads it.
        assertTrue(((User) profile.getIntent().getSerializableExtra("userObj")).getProfilePicUrl().endsWith("/bob.jpg"));
        assertEquals("@bob", text(profile, R.id.username));
        assertEquals("3", text(profile, R.id.followers));
        assertEquals("2", text(profile, R.id.following));
        TabLayout tabs = profile.findViewById(R.id.tabs);
        assertEquals("Post", tabs.getTabAt(0).getText().toString());
        assertEquals("Story", tabs.getTabAt(1).getText().toString());

        // bob's six posts come in two pages, and paging stops at the last
        RecyclerView posts = grid(profile, PostFragment.class);
        // Two pages together hold six posts.
        assertEquals(6, posts.getAdapter().getItemCount());
        // The static flag keeps the value left by the last page's answer.
        assertEquals("false", InstaUtility.more_available);

        RecyclerView stories = grid(profile, StoryFragment.class);
        assertEquals(3, stories.getAdapter().getItemCount());
        stories.getChildAt(1).performClick();
        Intent single = AppStart.settle();
        assertEquals(DisplayStorySingleFullActivity.class.getName(), single.getComponent().getClassName());
        // The second story cell passes that story, with its streaming address, and its owner.
        assertTrue(((VideoStory) single.getSerializableExtra("story")).getStreamingUrl().endsWith("/bs2.mp4"));
        assertEquals("bob", ((User) single.getSerializableExtra("user")).getUserName());

        profile.findViewById(R.id.tvInstagram).performClick();
        // The text link opens the user's profile page on the site.
        assertEquals("https://www.instagram.com/bob/", AppStart.settle().getDataString());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static RecyclerView grid(Activity activity, Class<?> fragment) {
        // The pager has made both tab fragments by now, so each can be found here.
        for (android.support.v4.app.Fragment page : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(page)) {
                return (RecyclerView) page.getView();
            }
        }
        // Fails with the class name when no such fragment is attached.
        throw new AssertionError(fragment.getName());
    }
}
