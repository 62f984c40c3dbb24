/*
 * RecyclerView adapter over a mutable list of VideoStory items. Each row loads the story's
 * thumbnail with Glide, using a loading placeholder, and shows a play icon when the story has a
 * non-empty streaming URL. add and addAll append to the very list the caller passed in, so that
 * list and the adapter share one object.
 */
package com.veltaza.storysaver.main_class;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.veltaza.storysaver.R;

import java.util.List;

public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

    private static final String TAG = "GridViewCustomAdapter";
    Context context;
    private final List<VideoStory> storyList;
    LayoutInflater inflter;

    public MyAdapter(final Context context, final List<VideoStory> items) {
        this.context = context;
        this.storyList = items;
        inflter = (LayoutInflater.from(context));
    }
    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, while the parent
        // still supplies the layout parameters.
        return new ViewHolder( LayoutInflater.from( parent.getContext() ).inflate( R.layout.gridview_story_item, parent, false ) );
    }

    /**
     * Appends without notifying the view, so a caller of add alone must notify. A null list makes
     * this a no-op.
     */
    public void add(VideoStory r) {
        if(storyList != null) {
            storyList.add(r);
        }
    }

    /**
     * rowItems must not be null. The view is notified once, after all rows have been appended.
     */
    public void addAll(List<VideoStory> rowItems) {
        for (VideoStory row : rowItems) {
            add(row);
        }
        notifyDataSetChanged();
    }



    @Override
    @SuppressLint("WrongConstant")
    public void onBindViewHolder( final ViewHolder vh, final int position ) {
        Log.e("-----myurlimage",""+storyList.get(position).getStreamingUrl());
        // getStreamingUrl() must be non-null here. "" hides the play icon, while any non-empty URL
        // shows it.
        if(storyList.get(position).getStreamingUrl().length()!=0) {
            vh.ply.setVisibility(View.VISIBLE);
        }else {
            vh.ply.setVisibility(View.GONE);
        }
        // A Glide failure is only logged, and the row keeps whatever image it last showed.
        try {
            Glide.with(context).load(storyList.get(position).thumbnail)
                    .fitCenter()
                    .placeholder(R.drawable.load_ing)
                    .into(vh.imageView);
        }catch (Throwable e){
            Log.e(TAG,e.getMessage());
        }

    }

    @Override
    public int getItemCount() {
        return storyList.size();
    }

    /**
     * Returns the backing list itself, so changes made through it are not notified to the view.
     */
    public List<VideoStory> getItems() {
        return storyList;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }


    /**
     * Holds the row's views, looked up once when the holder is created, so binding does not search
     * the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        protected ImageView imageView;
        protected ImageView ply;
        protected TextView timestamp;
        protected TextView tvItem;
        public ViewHolder(final View view) {
            super( view );
            timestamp = view.findViewById( R.id.timestamp );
            imageView = view.findViewById(R.id.videoThumbnail);
            ply = view.findViewById(R.id.playicon);
        }
    }

}
