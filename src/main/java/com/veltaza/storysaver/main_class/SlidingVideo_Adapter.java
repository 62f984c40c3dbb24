/*
 * Supplies ViewPager pages, each a VideoView that starts playing as soon as the page is built. The
 * page count is read from the static DisplayStoryActivity.storyList on every call. When a video
 * completes, the page asks DisplayStoryFullActivity to advance and then restarts its own video.
 */
package com.veltaza.storysaver.main_class;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import android.widget.VideoView;

import com.veltaza.storysaver.R;

/**
 * Pages through DisplayStoryActivity.storyList. Every page plays the item at the position it was
 * built for: its streaming address, or its thumbnail when it has none.
 */
public class SlidingVideo_Adapter extends PagerAdapter {
    private static final String TAG = "SlidingVideo_Adapter";
    private Context context;
    private LayoutInflater inflater;

    public SlidingVideo_Adapter(Context context, int position) {
        this.context = context;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Read live from the shared static list; the pager only notices a changed size after
        // notifyDataSetChanged.
        return DisplayStoryActivity.storyList.size();
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        Log.d("reacheddddd", "reached");
        View view = inflater.inflate(R.layout.story_swipe_fragment, container, false);
        final VideoView videoView = view.findViewById(R.id.vid);
        final VideoStory story = DisplayStoryActivity.storyList.get(position);
        // An empty streaming URL selects the thumbnail instead; getStreamingUrl must not be null,
        // because length() is called on it.
        final String address = story.getStreamingUrl().length() != 0 ? story.getStreamingUrl() : story.thumbnail;
        Toast.makeText(context, "Ended", Toast.LENGTH_LONG).show();

        videoView.setVideoURI(Uri.parse(address));
        videoView.requestFocus();
        videoView.start();
        // After playback ends, the handler waits 100 ms on the main thread, calls
        // DisplayStoryFullActivity.playNextVideo(), then starts this page's VideoView again from
        // its set URI.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Toast.makeText(context, "Ended", Toast.LENGTH_LONG).show();
                Log.e("videoEnd", "ended");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DisplayStoryFullActivity.playNextVideo();
                        videoView.start();
                    }
                }, 100);
            }
        });
        Log.e(TAG, "position: " + DisplayStoryFullActivity.currentPage);
        // The returned view itself is the page key that isViewFromObject and destroyItem later
        // receive.
        container.addView(view, 0);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * Returning null here, with an empty restoreState, means no pager state survives recreation.
     */
    @Override
    public Parcelable saveState() {

        return null;
    }
}
