/*
 * Runs as a started service that watches the clipboard. When copied text contains the matched
 * domain, it fetches that page, pulls the post's media data from an embedded JSON script, and
 * hands the image or video URL to DownloadHelper. Intent actions either put the service in the
 * foreground with an ongoing notification or stop it. The static instance field exposes the live
 * service between onCreate and onDestroy. getCurrentInstagramURL lets a caller take the last
 * matched URL once. The fields type, img, videoLink and mFileName are written by the background
 * task and read by downloadvideo.
 */
package com.veltaza.storysaver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class ForegroundService extends Service {
    private static final String LOG_TAG = "ForegroundService";

    public static boolean IS_SERVICE_RUNNING = false;

    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while the service exists.
     */
    public static ForegroundService instance = null;

    /**
     * Overwritten by the clipboard listener on each match and cleared by getCurrentInstagramURL.
     */
    private String currentInstagramURL = null;
    @SuppressLint({"NewApi", "WrongConstant"})
    @Override
    public void onCreate() {
        super.onCreate();
        System.out.println("Devon_onCreate called..");
        instance = this;
        // The listener is registered at creation, not on the start action, so clipboard watching
        // begins as soon as the service exists.
        cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cm.addPrimaryClipChangedListener(clipboardListener);
        dm = new DownloadHelper();
    }

    /**
     * Read-and-clear: a second call returns null until another matching copy arrives.
     */
    public String getCurrentInstagramURL() {
        String url = this.currentInstagramURL;
        this.currentInstagramURL = null;
        return url;
    }

    @SuppressLint({"WrongConstant", "NewApi"})
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart by the system brings no intent; the clipboard listener from onCreate goes on.
        if (intent == null || intent.getAction() == null) {
            return START_STICKY;
        }
        // Actions are compared as exact strings; an unknown action matches no branch and only
        // START_STICKY is returned.
        if (intent.getAction().equals("com.marothiatechs.foregroundservice.action.startforeground")) {
            Log.i(LOG_TAG, "Received Start Foreground Intent ");
            showNotification();
            Toast.makeText(this, "Service Started!", Toast.LENGTH_SHORT).show();
        } else if (intent.getAction().equals("com.marothiatechs.foregroundservice.action.prev")) {
            Log.i(LOG_TAG, "Clicked Previous");
            stopForeground(true);
            stopSelf();
            Toast.makeText(this, "Clicked Previous!", Toast.LENGTH_SHORT).show();
        } else if (intent.getAction().equals("com.marothiatechs.foregroundservice.action.play")) {
            Log.i(LOG_TAG, "Clicked Play");
            Toast.makeText(this, "Clicked Play!", Toast.LENGTH_SHORT).show();
        } else if (intent.getAction().equals("com.marothiatechs.foregroundservice.action.next")) {
            Log.i(LOG_TAG, "Clicked Next");
            Toast.makeText(this, "Clicked Next!", Toast.LENGTH_SHORT).show();
        } else if (intent.getAction().equals(
                "com.marothiatechs.foregroundservice.action.stopforeground")) {
            System.out.println("Devon_Received Stop Foreground Intent");
            stopForeground(true);
            stopSelf();
        }
        // START_STICKY asks the system to recreate the service after it is killed, which is what
        // leads to the null-intent branch above.
        return START_STICKY;
    }

    @SuppressLint({"WrongConstant", "NewApi"})
    private void showNotification() {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setAction("com.marothiatechs.foregroundservice.action.main");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        Intent previousIntent = new Intent(this, ForegroundService.class);
        previousIntent.setAction("com.marothiatechs.foregroundservice.action.prev");
        // All three service PendingIntents use request code 0 and flags 0 but differ in action, so
        // they do not replace each other.
        PendingIntent ppreviousIntent = PendingIntent.getService(this, 0,
                previousIntent, 0);

        Intent playIntent = new Intent(this, ForegroundService.class);
        playIntent.setAction("com.marothiatechs.foregroundservice.action.play");
        PendingIntent pplayIntent = PendingIntent.getService(this, 0,
                playIntent, 0);

        Intent nextIntent = new Intent(this, ForegroundService.class);
        nextIntent.setAction("com.marothiatechs.foregroundservice.action.next");
        PendingIntent pnextIntent = PendingIntent.getService(this, 0,
                nextIntent, 0);

        // Decoded once, then scaled to 128x128 without filtering for the large icon.
        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_action_search);

        Notification notification = new NotificationCompat.Builder(this)
                .setContentTitle("Instagram")
                .setTicker("Instagram")
                .setContentText("Started...")
                .setSmallIcon(R.drawable.ic_action_search)
                .setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false))
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .addAction(android.R.drawable.ic_media_previous,
                        "Stop", ppreviousIntent).build();



        // startForeground needs a non-zero notification id; 101 identifies this notification.
        startForeground(101,
                notification);
    }

    @SuppressLint({"WrongConstant", "NewApi"})
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(LOG_TAG, "In onDestroy");
        Toast.makeText(this, "Service Detroyed!", Toast.LENGTH_SHORT).show();
        // Removes the same listener object added in onCreate; otherwise the clipboard manager
        // would keep calling into a destroyed service.
        cm.removePrimaryClipChangedListener(clipboardListener);
        instance = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Used only in case of bound services.
        return null;
    }

    /**
     * Obtained in onCreate; the listener returns early while it is still null.
     */
    ClipboardManager cm;

    // The same instance is registered and later unregistered.
    private final ClipboardListener clipboardListener = new ClipboardListener();

    /**
     * Reacts to every primary clip change and hands the page fetch to an AsyncTask, so the
     * callback itself does no network work.
     */
    class ClipboardListener implements ClipboardManager.OnPrimaryClipChangedListener {

        @SuppressLint("NewApi")
        public void onPrimaryClipChanged() {
            System.out.println("Devon_onPrimaryClipChanged called..");

            if (cm == null) {
                return;
            }
            // Only the first clip item is read, coerced to text so that URI and intent clips also
            // yield a string.
            String item = cm.getPrimaryClip().getItemAt(0).coerceToText(ForegroundService.this).toString();
            Log.d("url", item);
            Pattern p = Pattern.compile("instagram.com");
            // find() matches anywhere in the text, so a copied sentence containing a post URL is
            // passed on whole as the URL.
            Matcher m = p.matcher(item);

            if (m.find()) {
                Log.d("Yes: ", "success: " + item);
                currentInstagramURL = item;
                // A new task is created each time because an AsyncTask instance can be executed
                // only once.
                new getThumbnail().execute(currentInstagramURL);

            } else {
                Log.d("No: ", "unsuccessful");
            }

        }
    }

    private DownloadHelper dm;
    String mFileName = "";
    String img;
    String videoLink = "";
    /**
     * Shared between the background task and downloadvideo; type starts as picture and is
     * overwritten for each parsed post.
     */
    String type = "picture";
    /**
     * Fetches the copied page with Jsoup off the main thread and downloads its main media; any
     * failure (network, missing script marker, missing JSON key) is printed and that post is
     * skipped.
     */
    private class getThumbnail extends AsyncTask<String, Void, Void> {
        String title;
        String usr_pic;
        Document doc;
        JSONObject media;

        private getThumbnail() {
            System.out.println("Devon_getThumbnail");
            this.title = "NOTHING";
        }

        protected Void doInBackground(String... params) {
            try {
                this.doc = Jsoup.connect(params[0]).get();
                System.out.println("Devon_url_doc" + params[0] + this.doc);
                // Takes the text between the sharedData script opening and the next closing script
                // tag; if the marker is absent, index 1 throws and the catch skips the post.
                String json = this.doc.html().split("<script type=\"text/javascript\">window._sharedData = ")[1].split("</script>")[0];
                // The post lives at entry_data.PostPage[0].graphql.shortcode_media; any missing
                // key throws JSONException.
                media = new JSONObject(json).getJSONObject("entry_data").getJSONArray("PostPage").getJSONObject(0).getJSONObject("graphql").getJSONObject("shortcode_media");
                this.title = this.media.getJSONObject("owner").getString("username");
                mFileName = media.getString("shortcode");
                img = media.getString("display_url");
                System.out.println("Devon_url" + media.getString("display_url"));
                this.usr_pic = this.media.getJSONObject("owner").getString("profile_pic_url");
                // is_video decides whether video_url or display_url is downloaded; downloadvideo
                // also reads type to pick the extension.
                if (media.getBoolean("is_video")) {
                    videoLink = media.getString("video_url");
                    System.out.println("Devon_video_url" + media.getString("video_url"));
                    type = "video";
                } else {
                    type = "picture";
                }
                if (type.equals("picture"))
                    downloadvideo(img);
                else
                    downloadvideo(videoLink);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Builds a numbered destination with a .jpg or .mp4 extension chosen by type, then passes the
     * URL to DownloadHelper, which names the saved file from the URL itself.
     */
    private void downloadvideo(String url) {
        Uri downloadUri = Uri.parse(url);
        System.out.println("Devon_onDownloaddownloadUri" + downloadUri);
        Uri destinationUri;

        Random rand = new Random();
        // nextInt() covers the full int range, so the number may be negative, e.g. -12345 gives
        // "-12345.jpg".
        int fileNumber = rand.nextInt();


        if (type.equals("picture")) {

            // Creates the app-named folder at the external storage root if it is missing.
            File folder = new File(Environment.getExternalStorageDirectory() + File.separator + getApplicationContext().getResources().getString(R.string.app_name));
            if (!folder.exists()) {
                folder.mkdirs();
            }

            destinationUri = Uri.parse(folder + File.separator + fileNumber + ".jpg");
        } else {

            File folder = new File(Environment.getExternalStorageDirectory() + File.separator + getApplicationContext().getResources().getString(R.string.app_name));
            if (!folder.exists()) {
                folder.mkdirs();
            }
            destinationUri = Uri.parse(folder + File.separator + fileNumber + ".mp4");

        }

        System.out.println("Devon_onDownloaddestinationUri" + destinationUri);

        try {
            // Exceptions from DownloadHelper are printed and swallowed, so the background task
            // still ends normally.
            dm.download(getApplicationContext(), String.valueOf(downloadUri), "Insta");
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

}
