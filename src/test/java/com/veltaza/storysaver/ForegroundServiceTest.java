/*
 * Starts the app from MainActivity, takes the running ForegroundService, and copies four texts to
 * the clipboard one at a time. It settles after each so every clip is handled before the next
 * replaces it. Two post links become queued downloads of the media they point to. A link answered
 * with 404 and plain text queue nothing. The foreground notification is ongoing, and its first
 * action stops the service.
 */
package com.veltaza.storysaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Notification;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDownloadManager;

import stub.AppStart;

public class ForegroundServiceTest extends AppTest {

    @Test
    public void copiedPostLinksAreDownloadedUntilStopped() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        AppStart.settle();
        ForegroundService service = (ForegroundService) AppStart.service(ForegroundService.class);
        // restarted by the system with no intent, or started with no action, it goes on
        service.onStartCommand(null, 0, 2);
        // An intent with no action must also leave the service running.
        service.onStartCommand(new Intent(service, ForegroundService.class), 0, 3);
        ClipboardManager clipboard = (ClipboardManager) service.getSystemService(Context.CLIPBOARD_SERVICE);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) service.getSystemService(Context.DOWNLOAD_SERVICE));

        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://www.instagram.com/p/BP2/"));
        AppStart.settle();
        // The query part after the post path must not stop the link from being recognised.
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://www.instagram.com/p/AL1/?igshid=x"));
        AppStart.settle();
        // a private user's post: the stand-in answers 404, and nothing is queued
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://www.instagram.com/p/CP1/"));
        AppStart.settle();
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "no link here"));
        AppStart.settle();
        // Four clips give two requests: the 404 link and the non-link text add none.
        assertEquals(2, downloads.getRequestCount());
        // Requests follow clipboard order: the first link resolves to a video file and the second
        // to an image.
        assertTrue(shadowOf(downloads.getRequest(0)).getUri().toString().endsWith("/media/bp2.mp4"));
        assertTrue(shadowOf(downloads.getRequest(1)).getUri().toString().endsWith("/media/al1.jpg"));

        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The ongoing flag keeps the notification from being swiped away while the service runs.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("Stop", notification.actions[0].title);
        // Sends the action's PendingIntent; settling lets the service handle it and stop itself.
        notification.actions[0].actionIntent.send();
        AppStart.settle();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
