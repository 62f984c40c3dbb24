/*
 * Covers the grid of one user's stories and the full-screen slideshow over them. A shared helper
 * opens the main screen and registers Picasso's provider. It then launches DisplayStoryActivity
 * with a User that carries the three stories InstaUtility.stories returns for id "1002". One test
 * checks that "download all" queues one DownloadManager request per story, in grid order, and that
 * a grid cell opens the single-story screen. The other checks the slideshow's start page, its
 * wrap-around from the last page to the first, and its close button.
 */
package com.veltaza.storysaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.VideoView;

import com.squareup.picasso.PicassoProvider;
import com.veltaza.storysaver.main_class.DisplayStoryActivity;
import com.veltaza.storysaver.main_class.DisplayStoryFullActivity;
import com.veltaza.storysaver.main_class.DisplayStorySingleFullActivity;
import com.veltaza.storysaver.main_class.InstaUtility;
import com.veltaza.storysaver.main_class.User;
import com.veltaza.storysaver.main_class.VideoStory;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import stub.AppStart;

public class StoryGridTest extends AppTest {

    /** Signs in and opens bob's stories, as a screen hands them on in the user extra. */
    private static Activity bobsStories() throws Exception {
        mainScreen();
        // Sets up Picasso's provider by hand under the authority built from the app's package, so
        // that image loading in the grid has a context to run with.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.veltaza.storysaver.com.squareup.picasso");
        // The User is built by hand, with its stories fetched live, so the grid shows exactly what
        // InstaUtility returns for this id.
        User bob = new User("1002", "bob", "Bob Baker", null, null, InstaUtility.stories("1002"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DisplayStoryActivity.class).putExtra("user", bob);
        return AppStart.launch(intent);
    }

    @Test
    public void downloadAllQueuesEachStoryAndACellOpensIt() throws Exception {
        // Both storage permissions are granted before the tap, so download-all can queue its
        // requests at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity stories = bobsStories();
        GridView grid = stories.findViewById(R.id.simpleGridView);
        assertEquals(3, grid.getAdapter().getCount());
        stories.findViewById(R.id.btn_download_all).performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) stories.getSystemService(Context.DOWNLOAD_SERVICE));
        // Three stories give three requests, and the loop below checks them in grid order: bs1,
        // bs2, bs3.
        assertEquals(3, downloads.getRequestCount());
        String[] expected = {"/media/bs1.jpg", "/media/bs2.mp4", "/media/bs3.jpg"};
        for (int i = 0; i < 3; i++) {
            assertTrue(shadowOf(downloads.getRequest(i)).getUri().toString().endsWith(expected[i]));
        }

        // Position 2 picks the third cell, the bs3 story.
        grid.performItemClick(null, 2, 0);
        Intent single = AppStart.settle();
        assertEquals(DisplayStorySingleFullActivity.class.getName(), single.getComponent().getClassName());
        // The opened story travels as a serializable VideoStory in the "story" extra.
        assertTrue(((VideoStory) single.getSerializableExtra("story")).thumbnail.endsWith("/media/bs3.jpg"));
    }

    @Test
    public void slideshowStartsAtTheGivenStoryAndWraps() throws Exception {
        // The slideshow is given only the index "1" in its intent, yet it shows three stories, so
        // it relies on the grid screen having been opened first.
        bobsStories();
        Activity show = AppStart.launch(new Intent(RuntimeEnvironment.getApplication(), DisplayStoryFullActivity.class)
                .putExtra("VideoID", "1"));
        ViewPager pager = show.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // The string extra "1" selects the second page, index 1.
        assertEquals(1, pager.getCurrentItem());
        Set<String> played = new HashSet<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            VideoView video = pager.getChildAt(i).findViewById(R.id.vid);
            // Keeps only the file name after the last slash. A set is used because the pager's
            // child order need not follow page order.
            played.add(shadowOf(video).getVideoURIString().replaceAll(".*/", ""));
        }
        assertEquals(new HashSet<>(Arrays.asList("bs1.jpg", "bs2.mp4", "bs3.jpg")), played);
        // playNextVideo is static and moves the shown pager on: from page 1 it goes to page 2, and
        // from the last page, 2, it wraps back to 0.
        DisplayStoryFullActivity.playNextVideo();
        assertEquals(2, pager.getCurrentItem());
        DisplayStoryFullActivity.playNextVideo();
        assertEquals(0, pager.getCurrentItem());
        show.findViewById(R.id.done).performClick();
        assertTrue(show.isFinishing());
    }
}
