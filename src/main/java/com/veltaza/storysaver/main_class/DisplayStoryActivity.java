/*
 * Shows a user's stories in a grid and lets them be opened one at a time or downloaded all at
 * once. onCreate reads a serialized "user" extra, and that user's story list feeds both the grid
 * adapter and the download loop. Tapping a tile starts DisplayStorySingleFullActivity with the
 * tapped story and the same user. The download-all button asks for storage permissions, and
 * onPermissionsGranted then hands each story's URL to DownloadHelper. storyList is public and
 * static, so DisplayStoryFullActivity reads its size after this screen has run onCreate.
 */
package com.veltaza.storysaver.main_class;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.veltaza.storysaver.DownloadHelper;
import com.veltaza.storysaver.R;
import com.veltaza.storysaver.RuntimePermissionsActivity;

import java.util.List;

public class DisplayStoryActivity extends  RuntimePermissionsActivity {
	private DownloadHelper dm;
	private GridView simpleGrid;
	/**
	 * Request code passed with the storage permission request; onPermissionsGranted here ignores
	 * the code it gets back.
	 */
	private static final int REQUEST_PERMISSIONS = 20;
	private User user;
	String username;
	/**
	 * Shared statically with DisplayStoryFullActivity, which takes its page count from this list;
	 * each onCreate replaces it with the newest user's stories.
	 */
	public static List<VideoStory> storyList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_display_story);

		user = (User) getIntent().getSerializableExtra("user");
		// The list must be set before the adapter and listeners below, because the adapter and
		// later callbacks all read this field.
		storyList = user.getStoriesList();
		simpleGrid = findViewById(R.id.simpleGridView); 
		GridViewCustomAdapter customAdapter = new GridViewCustomAdapter(getApplicationContext(), storyList);
		simpleGrid.setAdapter(customAdapter); // set grid view adapter

		simpleGrid.setOnItemClickListener(new StoryItemClickListener());
		dm = new DownloadHelper();

		Button btn_downloadAll = findViewById(R.id.btn_download_all);
		btn_downloadAll.setOnClickListener(new DownloadAllClickListener());

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up/home arrow closes this screen, and the item is still passed to the superclass.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPermissionsGranted(int requestCode) {
		try{
			for(VideoStory s: storyList){

				// An empty streaming URL marks an image story, so its thumbnail URL is downloaded
				// instead; a story with URL "" and thumbnail "t.jpg" downloads "t.jpg".
				if (s.getStreamingUrl().length() != 0) {
					dm.download(getApplicationContext(), s.getStreamingUrl(), this.user.getUserName());
				} else {
					dm.download(getApplicationContext(), s.thumbnail, this.user.getUserName());
				}
			}
			Toast toast= Toast.makeText(getApplicationContext(),"download all stories started...please check notification panel...", Toast.LENGTH_LONG);
			toast.show();
		}catch(Exception e){
			Toast toast= Toast.makeText(getApplicationContext(),"error downloading. please check that you have enough storage space and enabled storage permission.", Toast.LENGTH_LONG);
			toast.show();
		}
	}


	@Override
	protected void onStart() {
		super.onStart();
	}


	private void generateStories(){
	}
	

	//listener

	class StoryItemClickListener implements AdapterView.OnItemClickListener{

		//When clicking the gridview image
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			Intent mIntent = new Intent(DisplayStoryActivity.this, DisplayStorySingleFullActivity.class);
			// The grid position indexes the same list the adapter was built from, so position 2
			// opens the third story.
			Story s = storyList.get(position);
			Log.e("HHIHI", s.thumbnail);
			mIntent.putExtra("story", s);
			mIntent.putExtra("user", user);
			startActivity(mIntent);

		}

	}

	class DownloadAllClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Only asks for permissions; the downloads start in onPermissionsGranted once they are
			// granted.
			requestAppPermissions(new String[]{
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_EXTERNAL_STORAGE},
					R.string.runtime_permissions_txt
					, REQUEST_PERMISSIONS);

			username = user.getUserName();
		}
	}

}
