/*
 * Fills a grid of story thumbnails from a list of Story objects and marks every non-JPEG entry
 * with a play icon. A static helper grabs a frame from a video path with MediaMetadataRetriever.
 * Binding reads the held list directly, and getItem and getItems hand callers that same list
 * rather than a copy.
 */
package com.veltaza.storysaver.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.veltaza.storysaver.R;
import com.veltaza.storysaver.main_class.Story;

import java.util.HashMap;
import java.util.List;

public class PostAdapter extends RecyclerView.Adapter<PostAdapter.ViewHolder> {
    private static final String TAG = "GridViewCustomAdapter";
    Context context;

    LayoutInflater inflter;
    private final List<Story> storyList;

    public PostAdapter(Context context, List<Story> storyList) {
        this.context = context;
        this.storyList = storyList;
        inflter = (LayoutInflater.from(context));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_rps_post_grid_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only a thumbnail ending in lower-case .jpg hides the play icon. For example, photo.JPG
        // and clip.mp4 both show it. Because holders are reused, both branches must set the
        // visibility.
        if (storyList.get(position).thumbnail.endsWith(".jpg")) {
            holder.ply.setVisibility(View.GONE);
        } else {
            holder.ply.setVisibility(View.VISIBLE);

        }
        // Any Throwable from building the Glide request is logged under the GridViewCustomAdapter
        // tag and does not end the bind; the image view is then left as it was.
        try {
            // override(150, 150) decodes each image at 150 by 150 pixels, and the half-size
            // thumbnail appears before the full image.
            Glide.with(context).load(storyList.get(position).thumbnail).thumbnail(0.5f).crossFade().override(150, 150).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.imageView);
        } catch (Throwable s) {
            Log.e(TAG, s.getMessage());
        }

    }

    /**
     * getCount, getItem and getItems are helpers outside RecyclerView's contract; the adapter
     * itself reports its size through getItemCount.
     */
    public int getCount() {
        return storyList.size();
    }

    public List<Story> getItem() {
        return storyList;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return storyList.size();
    }

    public List<Story> getItems() {
        return storyList;
    }

    /**
     * Returns the frame that getFrameAtTime picks. An Exception releases the retriever and is
     * rethrown wrapped in a Throwable; other Throwables release it and return null.
     */
    public static Bitmap retriveVideoFrameFromVideo(String videoPath)
            throws Throwable {
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            // From Ice Cream Sandwich on, the overload that takes a header map is used, here with
            // an empty map.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                mediaMetadataRetriever.setDataSource(videoPath, new HashMap<String, String>());
            else
                mediaMetadataRetriever.setDataSource(videoPath);
            Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime();
            // The retriever is released before the bitmap is returned, and each catch branch
            // releases it as well.
            mediaMetadataRetriever.release();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            mediaMetadataRetriever.release();
            throw new Throwable("Exception in retriveVideoFrameFromVideo(String videoPath)"
                    + e.getMessage());

        } catch (Throwable e) {
            mediaMetadataRetriever.release();
            return null;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        protected TextView tvItem;
        protected ImageView imageView;
        protected ImageView ply;


        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.videoThumbnail);
            ply = itemView.findViewById(R.id.playicon);
        }
    }
}
