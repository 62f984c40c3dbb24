/*
 * Opens single stories from the main timeline and exercises their buttons: showing a picture or
 * playing a video, downloading through DownloadManager after a storage-permission prompt, and
 * sharing a saved file. Buttons are pressed by sending a raw ACTION_DOWN touch event rather than a
 * click. Each download first asks for permission with request code 20, and the helpers answer that
 * request by hand. Sharing needs extra device setup, namely free space registered for external
 * storage and a binder for the FileDownloader service. After that, the test polls settle until the
 * share chooser is started.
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
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.liulishuo.filedownloader.services.FileDownloadService;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import stub.AppStart;

public class StoryTest extends AppTest {
    /**
     * The two storage permissions a download asks for, used when the test answers the request as
     * denied.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Test
    public void pictureShowsDownloadsAndShares() throws Exception {
        // Timeline position 0 holds a picture story, so the image view shows and the play icon is
        // gone.
        Activity story = open(0);
        assertEquals(View.VISIBLE, story.findViewById(R.id.iid).getVisibility());
        assertEquals(View.GONE, story.findViewById(R.id.playicon).getVisibility());
        assertTrue(AppStart.texts(story).contains("erin"));
        // The age is relative to now, so either of two adjacent minute counts is accepted.
        assertTrue(AppStart.texts(story).stream().anyMatch(text -> text.matches("2[01] minutes ago")));

        press(story, R.id.btn_download);
        // Answers the permission request that the press raised before the download request is
        // looked up.
        allow(story, 20);
        DownloadManager.Request request = lastRequest();
        assertTrue(shadowOf(request).getUri().toString().endsWith("/media/ep1.jpg"));
        // The request's title equals the last part of the download URL.
        assertEquals("ep1.jpg", shadowOf(request).getTitle());

        // the device's part: storage with room to spare, and the downloader's service to bind
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        // Robolectric binds a service only when given its binder, so the downloader's binder is
        // registered here for the share path.
        AppStart.allowBinding(FileDownloadService.SeparateProcessService.class);
        press(story, R.id.btn_share);
        Intent chooser = null;
        // Settle is polled up to 20 times until the chooser intent appears. Each settle returns
        // null only after 20 quiet rounds of 250 ms, so this waits for the background download to
        // finish.
        for (int i = 0; i < 20 && chooser == null; i++) {
            chooser = AppStart.settle();
        }
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        // The shared stream URI points into StorySaver on external storage, and the file must hold
        // over 100 bytes, showing that it was really written.
        File shared = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "StorySaver/ep1.jpg"), shared);
        assertTrue(shared.length() > 100);
    }

    @Test
    public void videoPlaysAndDownloadsItsVideo() throws Exception {
        // Timeline position 3 holds a video story, so the play icon is visible.
        Activity story = open(3);
        View play = story.findViewById(R.id.playicon);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        VideoView video = story.findViewById(R.id.vid);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/media/bp2.mp4"));
        press(story, R.id.btn_download);
        // Answers the request as denied for both permissions, after which the screen shows the
        // runtime-permissions toast.
        story.onRequestPermissionsResult(20, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(story.getString(R.string.runtime_permissions_txt), ShadowToast.getTextOfLatestToast());
        // A second press asks for the permissions again, and this time they are granted.
        press(story, R.id.btn_download);
        allow(story, 20);
        assertTrue(shadowOf(lastRequest()).getUri().toString().endsWith("/media/bp2.mp4"));
    }

    /** Opens the timeline's story at the given place, as a tap on its cell does. */
    private static Activity open(int position) throws Exception {
        // findViewHolderForAdapterPosition returns null for cells that are not laid out, so the
        // position must be one the grid has on screen.
        RecyclerView grid = mainScreen().findViewById(R.id.rvStoryList);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The tap's intent is launched by hand and then settled again, so that the story screen's
        // own loading ends before the checks.
        Activity story = AppStart.launch(AppStart.settle());
        AppStart.settle();
        return story;
    }

    /**
     * Sends only ACTION_DOWN, with no ACTION_UP, at point (1, 1) and with no meta state.
     */
    private static void press(Activity activity, int button) {
        activity.findViewById(button).dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    /** The user allows the storage permission the screen asked for. */
    private static void allow(Activity activity, int requestCode) {
        // Fails the test if the last permission request carries a different code than expected.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(requestCode, asked.requestCode);
        // Takes the next started activity, if there is one, off the queue so that later settle
        // calls do not return it.
        shadowOf(activity).getNextStartedActivity();
        // The grant is recorded in Robolectric before the callback runs, so any permission check
        // inside the callback sees the permissions as held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // Two GRANTED entries match the two storage permissions this screen asks for.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    }

    private static DownloadManager.Request lastRequest() {
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        // The newest request sits at count minus one; with no requests queued, this index would be
        // -1.
        return shadowOf(manager).getRequest(shadowOf(manager).getRequestCount() - 1);
    }
}
