/*
 * Binds a list of video stories into a RecyclerView grid. Each cell shows the story's thumbnail,
 * loaded with Glide, plus a play icon when the story has a streaming URL. Tapping a cell opens
 * DisplayStorySingleFullActivity with the story and the user as extras. The list is kept as the
 * reference the caller passed in, so after changing it the caller must call the adapter's notify
 * methods.
 */
package com.veltaza.storysaver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.veltaza.storysaver.main_class.DisplayStorySingleFullActivity;
import com.veltaza.storysaver.main_class.Story;
import com.veltaza.storysaver.main_class.User;
import com.veltaza.storysaver.main_class.VideoStory;
import com.veltaza.storysaver.utils.CustomImageView;

import java.util.List;

public class GridViewCustomAdapterNew extends RecyclerView.Adapter<GridViewCustomAdapterNew.GridViewCustomHolder> {

    private Context context;
    private List<VideoStory> storyList;

    public GridViewCustomAdapterNew(Context context, List<VideoStory> storyList, User user) {
        this.user = user;
        this.context = context;
        this.storyList = storyList;
    }

    @Override
    public GridViewCustomHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Every cell inflates the same layout; the view type argument is ignored.
        return new GridViewCustomHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gridview_story_item_two, parent, false));

    }

    /**
     * The same User for all cells, sent as an extra alongside whichever story is tapped.
     */
    private User user;

    @SuppressLint("WrongConstant")
    @Override
    public void onBindViewHolder(GridViewCustomHolder holder, final int i) {
        Log.e("-----mystoryurlimage",storyList.get(i).getStreamingUrl() + "");
        // getStreamingUrl() must be non-null here, outside the try; an empty string hides the play
        // icon and anything else shows it.
        if(storyList.get(i).getStreamingUrl().length()!=0)
            holder.ply.setVisibility(View.VISIBLE);
        else
            holder.ply.setVisibility(View.GONE);

        // Any failure while loading the image or wiring the click is swallowed, leaving the cell
        // as it was.
        try{

            // Shows load_ing until the thumbnail arrives; fitCenter keeps the whole image visible
            // inside the view.
            Glide.with(context)
                    .load(storyList.get(i).thumbnail)
                    .fitCenter()
                    .placeholder(R.drawable.load_ing)
                    .into(holder.imageView);


            holder.childLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Uses the position captured at bind time but reads the list at click time, so
                    // the item must still sit at that index.
                    Story story = storyList.get(i);
                    Intent intent = new Intent(context, DisplayStorySingleFullActivity.class);
                    // putExtra accepts these only because Story and User are Serializable or
                    // Parcelable; the receiving activity reads the keys "story" and "user".
                    intent.putExtra("story", story);
                    intent.putExtra("user", user);
                    // Starts from the constructor's context; a non-activity context would need
                    // FLAG_ACTIVITY_NEW_TASK.
                    context.startActivity(intent);



                }
            });
        }catch (Throwable ignored){

        }
    }




    @Override
    public int getItemCount() {
        return storyList.size();
    }


    /**
     * Looks up the cell's child views once per inflated layout so binding can reuse them.
     */
    public class GridViewCustomHolder extends RecyclerView.ViewHolder {
        RelativeLayout childLayout;
        CustomImageView imageView;
        TextView timestamp;
        ImageView ply;

        public GridViewCustomHolder(View itemView) {
            super(itemView);
            childLayout= itemView.findViewById(R.id.llChild);
            timestamp = itemView.findViewById(R.id.timestamp);
            imageView = itemView.findViewById(R.id.videoThumbnail);
            ply=itemView.findViewById(R.id.playicon);
        }
    }
}
