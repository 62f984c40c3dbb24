/*
 * Binds a list of VideoStory items to an AdapterView grid. Each cell loads the story's thumbnail
 * with Picasso and shows a play icon unless the thumbnail URL ends in ".jpg". A static helper
 * takes a single frame from a video path with MediaMetadataRetriever.
 */
package com.veltaza.storysaver.main_class;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltaza.storysaver.R;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

public class GridViewCustomAdapter extends BaseAdapter {

    private static final String TAG = "GridViewCustomAdapter";
    Context context;
    List<VideoStory> storyList;
    LayoutInflater inflter;
    public GridViewCustomAdapter(Context applicationContext, List<VideoStory> storyList) {
        this.context = applicationContext;
        this.storyList= storyList;
        inflter = (LayoutInflater.from(applicationContext));
    }

    @Override
    public int getCount() {
        // A null or empty list reports zero cells, so getView is never called on it.
        return storyList != null && !storyList.isEmpty() ? storyList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Item lookup through the adapter yields nothing, so click handlers have to index the
        // story list themselves.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @SuppressLint("WrongConstant")
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A new view is inflated on every call, and the recycled view passed in is never reused.
        view = inflter.inflate(R.layout.gridview_story_item_two, null);
        TextView mTextView = view.findViewById(R.id.timestamp);
        ImageView icon = view.findViewById(R.id.videoThumbnail);
        ImageView playicon = view.findViewById(R.id.playicon);
        // "…/a.jpg" hides the play icon, while "…/a.mp4" shows it. endsWith is case-sensitive, so
        // "…/a.JPG" also shows it.
        if (storyList.get(position).thumbnail.endsWith(".jpg")) {
            playicon.setVisibility(View.GONE);
        } else {
            playicon.setVisibility(View.VISIBLE);
        }
        // A load failure is only logged, and the cell is still returned without an image.
        try {
            Picasso.get().load(storyList.get(position).thumbnail).fit().into(icon);
        }catch (Throwable e){
            Log.e(TAG,e.getMessage());
        }
        return view;
    }

    /**
     * The overload that takes headers is used from SDK 14 upward. getFrameAtTime() with no time
     * returns a representative frame. An Exception is rethrown as a Throwable with its message
     * appended, and any other Throwable returns null.
     */
    public static Bitmap retriveVideoFrameFromVideo(String videoPath) throws Throwable
    {
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try
        {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                mediaMetadataRetriever.setDataSource(videoPath, new HashMap<String, String>());
            else
                mediaMetadataRetriever.setDataSource(videoPath);
            Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime();
            mediaMetadataRetriever.release();
            return bitmap;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            mediaMetadataRetriever.release();
            throw new Throwable("Exception in retriveVideoFrameFromVideo(String videoPath)" + e.getMessage());
        }
        catch (Throwable e)
        {
            mediaMetadataRetriever.release();
            return null;
        }
    }
}
