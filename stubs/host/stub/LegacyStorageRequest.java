/*
 * Host part for the start and the tests: on a device, an app that targets API 25 keeps the legacy
 * external storage, where DownloadManager saves into any folder of it. Robolectric's request
 * allows only the standard folders from SDK 29 on, whatever the app targets; this lets the
 * request make and use the folder as such a device does.
 */
package stub;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

@Implements(DownloadManager.Request.class)
public class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
    @RealObject
    private DownloadManager.Request request;

    @Implementation
    @Override
    protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
        File folder = Environment.getExternalStoragePublicDirectory(dirType);
        folder.mkdirs();
        return request.setDestinationUri(Uri.withAppendedPath(Uri.fromFile(folder), subPath));
    }
}
