/*
 * Shows one story full screen with the poster's picture, name and story time, and offers download
 * and share. onCreate reads the "story" and "user" extras. A video story shows its thumbnail under
 * a play icon until the icon is tapped, and an image story shows only the image. Both buttons
 * request storage permissions: code 20 shows a loaded interstitial ad and hands the URL to
 * DownloadHelper. Code 25 downloads the file with FileDownloader into a folder named after the
 * app, and queueTarget then opens a share chooser. settype and taskToken carry the MIME type and
 * the task id from the share request to that completion callback.
 */
package com.veltaza.storysaver.main_class;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.veltaza.storysaver.DownloadHelper;
import com.veltaza.storysaver.R;
import com.veltaza.storysaver.RuntimePermissionsActivity;
import com.veltaza.storysaver.utils.CustomImageView;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DisplayStorySingleFullActivity extends RuntimePermissionsActivity {

	private String TAG = DisplayStorySingleFullActivity.class.getSimpleName();
	CustomImageView imageView;
	VideoView videoView;
	ImageView playiconview;
	private DownloadHelper dm;
	private InterstitialAd mInterstitialAdMob;
	/**
	 * Read from the "download_no" preference at creation; the share completion handler rereads and
	 * increments the stored count itself.
	 */
	private int download_count;
	/**
	 * Selects the download branch in onPermissionsGranted; the share button uses code 25.
	 */
	private static final int REQUEST_PERMISSIONS = 20;
	static long id;
	private User user;
	LinearLayout mainLayout;
	CircleImageView circleImageView;
	TextView tb_username;
	TextView tb_timing;
	private FrameLayout fl_ad_layout;
	boolean onShare = false;

	@SuppressLint("WrongConstant")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_full_screen_single);


		// The ad object must exist before loadAdmobAd, which loads into this field.
		mInterstitialAdMob = showAdmobFullAd();
		loadAdmobAd();

		videoView = findViewById(R.id.vid);
		imageView = findViewById(R.id.iid);
		circleImageView = findViewById(R.id.profileimage);
		tb_username = findViewById(R.id.tb_username);
		tb_timing = findViewById(R.id.tb_timing);
		fl_ad_layout = findViewById(R.id.fl_ad_layout);

		final ImageButton download = findViewById(R.id.btn_download);

		final ImageButton share = findViewById(R.id.btn_share);


		// FileDownloader must be set up before the share branch calls FileDownloader.getImpl.
		FileDownloader.setup(this);

		download_count = PreferenceManager.getDefaultSharedPreferences(this).getInt("download_no", 0);
		playiconview = findViewById(R.id.playicon);
		// Must be read before the Glide calls and text fields below, which all use story.
		story = (VideoStory) getIntent().getSerializableExtra("story");


		user = (User) getIntent().getSerializableExtra("user");

		Glide.with(getApplicationContext())
				.load(user.getProfilePicUrl())
				.thumbnail(0.5f)
				.crossFade()
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(circleImageView);

		tb_timing.setText(story.getTimestamp());
		tb_username.setText(user.getUserName());

		Log.e("TAG1", "onCreate: "+story.thumbnail );
		// An empty streaming URL marks an image story: URL "" shows the thumbnail as a plain
		// image, while a non-empty URL gets the play-icon layout.
		if(story.getStreamingUrl().length() != 0) {

			videoView.setVisibility(View.VISIBLE);
			// The thumbnail shows over the video until the play icon is pressed.
			imageView.setVisibility(View.VISIBLE);
			playiconview.setVisibility(View.VISIBLE);

			Glide.with(getApplicationContext())
					.load(story.thumbnail)
					.thumbnail(0.5f)
					.crossFade()
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.priority(Priority.IMMEDIATE)
					.into(imageView);
			// The listener keeps its own reference to the story whose URL it will play.
			playiconview.setOnClickListener(new PlayIconClickListener(story));

		} else {
			imageView.setVisibility(View.VISIBLE);
			// INVISIBLE keeps the video view's layout space, where GONE would remove it.
			videoView.setVisibility(View.INVISIBLE);
			playiconview.setVisibility(View.GONE);
			
			Glide.with(getApplicationContext())
					.load(story.thumbnail)
					.placeholder(R.drawable.load_ing)
					.error(R.drawable.load_ing)
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.priority(Priority.IMMEDIATE)
					.into(imageView);
		}


		dm = new DownloadHelper();
		// Touch listeners instead of click listeners let each button shade itself while pressed;
		// the permission request fires on the press itself.
		download.setOnTouchListener( new DownloadTouchListener());
		share.setOnTouchListener(new ShareTouchListener());

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only request code 42 is looked at, and a result other than RESULT_OK is only logged.
		if (requestCode == 42) {
			if (resultCode != RESULT_OK) {
				Log.e("cancelled", "you just pressed cancelled.");

			}
		}

	}

	public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
		if(playbackState ==  5){
			finish();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Reapplies fullscreen sticky immersive mode each time the window regains focus.
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

	public static String extractFilename(String filePath) {
		final String pattern = "^[/\\\\]?(?:.+[/\\\\]+?)?(.+?)[/\\\\]?$";
		Matcher m = Pattern.compile(pattern).matcher(filePath);
		// An empty path cannot match, since the capture needs at least one character, so it
		// returns null.
		return m.find() ? m.group(1) : null;
	}

	@SuppressLint("WrongConstant")
	@Override
	public void onPermissionsGranted(int requestCode) {

		// Download: an interstitial is shown first if one has loaded, then the file is handed to
		// DownloadHelper; any exception shows the storage error toast.
		if(requestCode == REQUEST_PERMISSIONS ){
			try{
				showAdmobInterstitial();

				// A video story downloads its stream; an image story downloads its thumbnail URL.
				if(story.getStreamingUrl().length() != 0) {
					System.out.println("Morgan_onPermissionsGranted_getStreamingUrl"+story.getStreamingUrl());
					System.out.println("Morgan_onPermissionsGranted_getUserName"+user.getUserName());

					dm.download(getApplicationContext(), story.getStreamingUrl(), user.getUserName());
				}
				else {

					dm.download(getApplicationContext(), story.thumbnail, user.getUserName());
				}
				Toast toast= Toast.makeText(getApplicationContext(),"Download Started. Check Notifications !", Toast.LENGTH_LONG);
				toast.show();

			}catch(Exception e){
				Toast toast= Toast.makeText(getApplicationContext(),"error downloading. please check that you have enough storage space and enabled storage permission.", Toast.LENGTH_LONG);
				toast.show();
			}
		}
		else if(requestCode ==25)
		{
			onShare=true;
			if(story.getStreamingUrl().length() != 0)
			{
				// Read later by queueTarget.completed to type the share intent.
				settype = "video/*";
				String fileUrl =  story.getStreamingUrl();
				String fileRealPath = Environment.getExternalStorageDirectory().getPath();
				String folderName = getResources().getString(R.string.app_name);
				// Target folder is the app name under the external storage root, created with any
				// missing parents.
				File directory = new File(fileRealPath + "/" + folderName + "/");
				if (!directory.exists()){
					directory.mkdirs();
				}
				// The saved file keeps the last segment of the URL as its name.
				String filePath = extractFilename(fileUrl);

				// Up to three automatic retries; queueTarget receives the task's callbacks.
				shareTask = FileDownloader.getImpl().create(fileUrl)
						.setPath(directory.toString() + "/" +filePath)
						.setAutoRetryTimes(3)
						.setListener(queueTarget);
				// Stored so completed only shares the file of the latest share task.
				taskToken = shareTask.getId();
				shareTask.start();

			}

			else
			{
				// Same as the video branch, but the thumbnail URL is downloaded and shared as an
				// image.
				settype = "image/*";
				String fileUrl =  story.thumbnail;
				String fileRealPath = Environment.getExternalStorageDirectory().getPath();
				String folderName = getResources().getString(R.string.app_name);
				File directory = new File(fileRealPath + "/" + folderName + "/");
				if (!directory.exists()){
					directory.mkdirs();
				}
				String filePath=extractFilename(fileUrl);

				Log.i("info", "shareinfo" + fileUrl);
				Log.i("info","shareinfo"+directory.toString()+"/"+filePath);

				shareTask = FileDownloader.getImpl().create(fileUrl)
						.setPath(directory.toString() + "/" +filePath)
						.setAutoRetryTimes(3)
						.setListener(queueTarget);
				taskToken = shareTask.getId();
				shareTask.start();
			}

		}
	}


	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume(){
		super.onResume();
		// Asks the video view to play whenever the screen resumes, so a video started with the
		// play icon continues after returning.
		videoView.start();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	//listeners

	class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener{

		public PlaybackCompletionListener() {}

		@Override
		public void onCompletion(MediaPlayer mp) {
			finish();
		}

	}

	class DownloadTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent event) {

			final int action = event.getAction();

			// On press: darken the button and request permissions for a download.
			if (action == MotionEvent.ACTION_DOWN) {
				// View is now pressed: set the color filter
				final ImageButton button = (ImageButton) view;
				// Darkens the pressed button until the press ends.
				button.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
				view.invalidate();
				requestAppPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, R.string.runtime_permissions_txt , REQUEST_PERMISSIONS );
			}
			// Clear the color filter once the press ends
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				final ImageButton button = (ImageButton) view;
				button.getBackground().clearColorFilter();
				// The view redraws itself, its parent must redraw to reflect the changes
				view.invalidate();
			}
			// Returning true consumes the press, so the later up or cancel event also reaches this
			// listener and clears the shading.
			return true;
		}
	}


	class ShareTouchListener implements View.OnTouchListener {

		@Override public boolean onTouch(View view, MotionEvent event) {

			final int action = event.getAction();

			if (action == MotionEvent.ACTION_DOWN) {
				// View is now pressed: set the color filter
				final ImageButton button = (ImageButton) view;
				button.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
				view.invalidate();

				// Code 25 routes the grant to the share branch of onPermissionsGranted.
				requestAppPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, R.string.runtime_permissions_txt , 25 );
				Log.i("info","shareinfostart");
			}
			// Clear the color filter once the press ends
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				final ImageButton button = (ImageButton) view;
				button.getBackground().clearColorFilter();
				// The view redraws itself, its parent must redraw to reflect the changes
				view.invalidate();
			}
			return true;
		}
	}

	class NoOpClickListener implements View.OnClickListener{

		public NoOpClickListener() {
		}

		@Override
		public void onClick(View v) {
		}

	}

	class PlayIconClickListener implements View.OnClickListener{
		VideoStory videoStory;
		PlayIconClickListener(VideoStory videoStory)
		{
			this.videoStory=videoStory;
		}
		@SuppressLint("WrongConstant")
		@Override
		public void onClick(View v) {

			// Swaps the thumbnail and play icon for the video view before playback starts.
			videoView.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.GONE);
			playiconview.setVisibility(View.GONE);
			Uri  viduri = Uri.parse(videoStory.getStreamingUrl());
			Log.e("VIDEOVIEW",videoStory.getStreamingUrl());
			videoView.setVideoURI(viduri);
			videoView.requestFocus();
			videoView.start();
			// Closes the screen when the video finishes playing.
			videoView.setOnCompletionListener(new PlaybackCompletionListener());

		}

	}

	///ad views
	private InterstitialAd showAdmobFullAd(){
		// The ad unit id comes from a string resource; the listener reloads after each close so a
		// later download can show a fresh ad.
		InterstitialAd mInterstitialAdMob = new InterstitialAd(this);
		mInterstitialAdMob.setAdUnitId(getString(R.string.Admob_interstitial_full));
		mInterstitialAdMob.setAdListener(new AdListener() {
			@Override
			public void onAdOpened() {
			}

			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdClosed() {
				loadAdmobAd();
			}
		});
		return mInterstitialAdMob;
	}

	private void loadAdmobAd(){
		mInterstitialAdMob.loadAd(new AdRequest.Builder().build());
	}

	private void showAdmobInterstitial() {

		// Nothing is shown if the ad is missing or has not finished loading; the download goes
		// ahead either way.
		if(mInterstitialAdMob != null) {
			if (mInterstitialAdMob.isLoaded()) {
				mInterstitialAdMob.show();
			}
		}

	}

	public VideoStory story;

	/**
	 * Shared by every share task; only completed does any work.
	 */
	final FileDownloadListener queueTarget = new FileDownloadListener() {

		@Override
		protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
		}
		@Override
		protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
		}
		@Override
		protected void blockComplete(BaseDownloadTask task) {
		}

		@Override
		protected void completed(BaseDownloadTask task) {

			Log.i("info","shareinfo"+task.getTargetFilePath());
			// Only the task whose id matches taskToken raises the stored download count and opens
			// the chooser.
			if (taskToken==task.getId())
			{

				// Reads, increments and stores "download_no"; 4 becomes 5.
				int download_count = PreferenceManager.getDefaultSharedPreferences(DisplayStorySingleFullActivity.this).getInt("download_no", 0);
				download_count++;
				PreferenceManager.getDefaultSharedPreferences(DisplayStorySingleFullActivity.this).edit().putInt("download_no",download_count).apply();
				String fpath=task.getTargetFilePath();
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType(settype);
				// The shared stream is a file URI pointing at the downloaded copy.
				i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(fpath)));
				startActivity(Intent.createChooser(i, "Share to"));

			}
			// Cleared after any completion, so a repeated callback for the same task does not
			// share twice.
			taskToken=0;
		}
		@Override
		protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
		}
		@Override
		protected void error(BaseDownloadTask task, Throwable e) {
		}


		@Override
		protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
		}
		@Override
		protected void warn(BaseDownloadTask task) {
		}

		@Override
		protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {

		}

	};

	BaseDownloadTask shareTask;
	/**
	 * MIME type for the share intent, set just before each share download starts.
	 */
	String settype="";
	/**
	 * Id of the share task awaiting completion; 0 means none.
	 */
	int taskToken=0;

}
