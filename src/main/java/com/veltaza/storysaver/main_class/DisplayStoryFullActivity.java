/*
 * Shows the stories as swipeable full-screen pages with a circle indicator, starting at the page
 * given by the "VideoID" extra. The pager, current page and page count are static, so the static
 * playNextVideo can move the pager from outside this activity. The page count comes from
 * DisplayStoryActivity.storyList, so that screen must have set the list before this one opens. A
 * page-change listener keeps currentPage in step with swipes.
 */
package com.veltaza.storysaver.main_class;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.veltaza.storysaver.R;
import com.viewpagerindicator.CirclePageIndicator;

public class DisplayStoryFullActivity extends AppCompatActivity {

	private String TAG = DisplayStoryFullActivity.class.getSimpleName();
	private static ViewPager mPager;
	/**
	 * Static, so a value survives between launches; if the extra is missing or not a number, the
	 * last page used is kept.
	 */
	public static int currentPage = 0;
	public static int NUM_PAGES = 0;
	private CirclePageIndicator indicator;
	private TextView tvdone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_display_story_full);

		Bundle extras = getIntent().getExtras();

		if (extras != null){
			String video = null;
			try{
				video = extras.getString("VideoID");
				Log.d(TAG, "VideoPOS: "+ video);
				// "3" opens the fourth page; a null or non-numeric value throws
				// NumberFormatException, which is only logged.
				currentPage = Integer.parseInt(video);
			}catch (NumberFormatException e){
				Log.d(TAG,"NumberFormatException "+e.getMessage());
			}
		}

		Log.d(TAG, "Item no parsed:"+ currentPage);

		tvdone = findViewById(R.id.done);
		tvdone.setOnClickListener(new BackClickListener());

		init();
	}

	private void init() {
		mPager = findViewById(R.id.pager);
        Log.d(TAG, "mPager: "+mPager);
		indicator = findViewById(R.id.indicator);
		// The adapter is given the starting page as well as this activity.
		SlidingVideo_Adapter pagerAdapter = new SlidingVideo_Adapter(this, currentPage);
		mPager.setAdapter(pagerAdapter);
		indicator.setViewPager(mPager);
		final float density = getResources().getDisplayMetrics().density;
		// Converts 5 dp to pixels; on a screen with density 2.0 the dots get a 10 px radius.
		indicator.setRadius(5 * density);
		// playNextVideo wraps to page 0 after the page at NUM_PAGES - 1, so this count must match
		// the adapter's list.
		NUM_PAGES= DisplayStoryActivity.storyList.size();
		mPager.setCurrentItem(currentPage, true);
		// Registered through the indicator, which was bound to the pager just above.
		indicator.setOnPageChangeListener(new PageChangeListener());
	}

	/**
	 * Advances to the next page and wraps to page 0 from the last page. The pre-increment moves
	 * currentPage first, so with currentPage 1 of 3 it shows page 2, and from page 2 it shows page 0.
	 */
	public static void playNextVideo(){
		if(!(currentPage == NUM_PAGES - 1))
            mPager.setCurrentItem(++currentPage,true);
        else{
            currentPage=0;
            mPager.setCurrentItem(currentPage,true);
        }
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Hides the status and navigation bars again each time the window regains focus;
			// sticky immersive mode lets a swipe show them for a short time.
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

    class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }
    }



	class PageChangeListener implements ViewPager.OnPageChangeListener{

		public PageChangeListener(){

		}

		@Override
		public void onPageScrollStateChanged(int pos) {
		}

		@Override
		public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int pos) {
			// Keeps the shared page index on the page shown, so playNextVideo advances from where
			// the user swiped to.
			currentPage = pos;
			Log.e(TAG,"onPageSelected, position : "+pos);

		}
	}

}
