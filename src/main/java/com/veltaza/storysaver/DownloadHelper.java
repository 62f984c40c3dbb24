/*
 * Queues a file download through the system DownloadManager into a folder named after the app
 * under public external storage. A URL whose file already exists there is skipped. Each new
 * enqueue bumps a counter kept in default SharedPreferences under "download_no". The saved name is
 * the URL's last path segment, taken by extractFilename.
 */
package com.veltaza.storysaver;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadHelper extends RuntimePermissionsActivity {

    private static final int REQUEST_PERMISSIONS = 20;
    public static final int NO_AD_DOWNLOAD_THRESHOLD = 10;

    public void download(Context context, String url, String name) throws Exception {

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));


        System.out.println("Devon_downloadhelper" + url);

        String fileName = extractFilename(url);
        request.setTitle(fileName);


        String appName = context.getResources().getString(R.string.app_name);
        // file.toString() is just the app name, used below as the public directory type that the
        // download lands in.
        File file = new File(appName + "/");

        if (!file.exists()) {
            file.mkdirs();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }

        try {

            request.setDestinationInExternalPublicDir(file.toString(), fileName);


            // Rebuilds the path DownloadManager will write to, so a file already present under the
            // same name is neither queued again nor counted.
            if (!isFileExists(Environment.getExternalStorageDirectory().getPath() + "/" + file.toString() + "/" + fileName)) {

                // The counter starts from 0 when the key is absent and is written back
                // asynchronously with apply().
                int downloadCount = PreferenceManager.getDefaultSharedPreferences(context).getInt("download_no", 0);
                downloadCount++;
                PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("download_no", downloadCount).apply();

                DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                manager.enqueue(request);
            }

        } catch (Throwable e) {
            // Any Throwable, Errors included, is logged and rethrown wrapped in a checked
            // Exception, so callers must handle it.
            Log.e("ERROR!!", e.getMessage());
            throw new Exception(e);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode) {
        Toast.makeText(this, "Permissions Received.", Toast.LENGTH_LONG).show();

    }

    /**
     * For "/a/b/c.mp4/" the optional prefix consumes "/a/b/", group 1 captures "c.mp4" and the
     * trailing slash is dropped; an empty string does not match, so null is returned.
     */
    public static String extractFilename(String _path) {
        Pattern pattern = Pattern.compile("^[/\\\\]?(?:.+[/\\\\]+?)?(.+?)[/\\\\]?$");
        Matcher matcher = pattern.matcher(_path);
        if (matcher.find())
            return matcher.group(1);
        else
            return null;
    }

    private boolean isFileExists(String filePath) {
        File backupFile = new File(filePath);
        return backupFile.exists();
    }
}
