/*
 * Checks DownloadHelper and TimestampHelper directly, without opening any screen. A download is
 * queued with the address's last segment as its title and raises the download_no preference. A
 * second download whose file already exists under StorySaver in external storage queues nothing.
 * The tests also pin how filenames are cut from addresses and how second timestamps become minutes
 * or hours.
 */
package com.veltaza.storysaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.veltaza.storysaver.main_class.TimestampHelper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void downloadQueuesOnceUnlessTheFileIsThere() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        new DownloadHelper().download(context, "https://host/media/clip.mp4", "bob");
        assertEquals(1, downloads.getRequestCount());
        assertEquals("clip.mp4", shadowOf(downloads.getRequest(0)).getTitle());
        assertEquals("https://host/media/clip.mp4", shadowOf(downloads.getRequest(0)).getUri().toString());
        // The counter starts at 0 in a fresh test application, so one queued download leaves 1.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(context).getInt("download_no", 0));

        // Creates the very file the next address would be saved as, so download finds it already
        // present.
        File saved = new File(Environment.getExternalStorageDirectory(), "StorySaver/pic.jpg");
        assertTrue(saved.getParentFile().mkdirs() && saved.createNewFile());
        new DownloadHelper().download(context, "https://host/media/pic.jpg", "bob");
        // Still one request: the existing file stops a second queue.
        assertEquals(1, downloads.getRequestCount());
    }

    @Test(expected = Exception.class)
    public void downloadOfAnEmptyAddressFails() throws Exception {
        // An empty address has no segment to download; any Exception subtype passes.
        new DownloadHelper().download(RuntimeEnvironment.getApplication(), "", "bob");
    }

    @Test
    public void extractFilenameTakesTheLastSegment() {
        assertEquals("clip.mp4", DownloadHelper.extractFilename("https://host/a/b/clip.mp4"));
        // A trailing slash is ignored, so the segment before it is taken.
        assertEquals("b", DownloadHelper.extractFilename("/a/b/"));
        assertEquals("name", DownloadHelper.extractFilename("name"));
        // The query string stays part of the name.
        assertEquals("p.jpg?x=1", DownloadHelper.extractFilename("https://host/p.jpg?x=1"));
    }

    @Test
    public void readableTimeRoundsUpToMinutesThenHours() {
        // Timestamps are given in whole seconds, and the helper parses them as a number.
        long now = System.currentTimeMillis() / 1000;
        // 61 s is just over one minute yet shows 2, so partial minutes round up. 3500 s is about
        // 58.3 minutes and shows 59.
        assertEquals("2 minutes ago", TimestampHelper.convertToReadableTime(String.valueOf(now - 61)));
        assertEquals("59 minutes ago", TimestampHelper.convertToReadableTime(String.valueOf(now - 3500)));
        // 9000 s is 2.5 hours and shows as 2 hour.
        assertEquals("2 hour ago", TimestampHelper.convertToReadableTime(String.valueOf(now - 150 * 60)));
    }

    @Test(expected = NumberFormatException.class)
    public void readableTimeRejectsText() {
        // Text that is not a number fails when parsed.
        TimestampHelper.convertToReadableTime("soon");
    }
}
