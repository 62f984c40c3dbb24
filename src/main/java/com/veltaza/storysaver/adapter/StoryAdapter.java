/*
 * Shows a paged grid of video stories, where a null list entry stands for a footer row holding a
 * progress bar. The activity fills it either by appending with add and addAll, or by swapping in a
 * whole list and the last-page flag with refreshAdapter. Every public change except add ends in a
 * full notifyDataSetChanged. getItemViewType picks the row kind from whether the entry is null,
 * and onCreateViewHolder and onBindViewHolder branch on that kind. Tapping a story opens
 * DisplayStorySingleFullActivity with the story and a User filled from the story's owner fields.
 */
package com.veltaza.storysaver.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.veltaza.storysaver.R;
import com.veltaza.storysaver.main_class.DisplayStorySingleFullActivity;
import com.veltaza.storysaver.main_class.NewDisplayActivity;
import com.veltaza.storysaver.main_class.Story;
import com.veltaza.storysaver.main_class.User;
import com.veltaza.storysaver.main_class.VideoStory;

import java.util.ArrayList;
import java.util.List;

public class StoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int ITEM_VIEW_TYPE_BASIC = 0;
    private final int ITEM_VIEW_TYPE_FOOTER = 1;
    private static final int ITEM_VIEW_TYPE_BUTTON = 2;
    /**
     * Only footer rows read this flag: false keeps the spinner showing and true hides it.
     */
    boolean isLastPage;
    private List<VideoStory> sList;
    private final NewDisplayActivity activity;
    private List<User> userList;
    /**
     * One User object is shared by every row. Each tap refills it with id, picture URL and name
     * before it is put in the intent.
     */
    private User user;

    public StoryAdapter(NewDisplayActivity activity) {
        this.activity = activity;
        sList = new ArrayList<>();
        this.user = new User();


    }

    /**
     * Appends without notifying, so callers must notify themselves; addAll does this once after
     * its loop.
     */
    public void add(VideoStory r) {
        if (sList != null) {
            sList.add(r);
        }
    }


    public void addAll(List<VideoStory> storyResults) {
        for (VideoStory result : storyResults) {
            add(result);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.e("hello", "xxxxxxx oncreateviewholder" + sList.size());
        // Any view type other than the basic one, including the footer, gets the progress-bar row.
        if (viewType == ITEM_VIEW_TYPE_BASIC) {
            View itemView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.child_story_layout, parent, false);
            return new StoryHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.progress_bar, parent, false);
            return new ProgressViewHolder(itemView);
        }
    }

    public void refreshAdapter(boolean isLastPage, List<VideoStory> storyResultList) {
        // The given list is held as is, not copied, so later changes the caller makes to it show
        // in the adapter. It may hold null footer entries.
        sList = storyResultList;
        this.isLastPage = isLastPage;
        notifyDataSetChanged();

    }

    class StoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public RelativeLayout llChild;
        public ImageView ivStory;
        public ImageView playicon;

        public StoryHolder(View itemView) {
            super(itemView);
            llChild = itemView.findViewById(R.id.llChild);
            ivStory = itemView.findViewById(R.id.ivStory);
            playicon = itemView.findViewById(R.id.playicon);
            llChild.setOnClickListener(this);
            ivStory.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // During a layout change the row has no position yet, and a tap opens nothing.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            switch (view.getId()) {
                case R.id.llChild:
                    Intent intent = new Intent(view.getContext(), DisplayStorySingleFullActivity.class);
                    intent.putExtra("story", sList.get(getAdapterPosition()));
                    // The owner's id, picture URL and name are copied from the story into the
                    // shared User, overwriting the previous tap's values. The ivStory branch sets
                    // the same fields, so a change to what is copied must be made in both places.
                    user.setUserId(sList.get(getAdapterPosition()).getUserid());
                    user.setProfile_pic_url(sList.get(getAdapterPosition()).getProfilePicUrl());
                    user.setUserName(sList.get(getAdapterPosition()).getUserName());
                    intent.putExtra("user", user);
                    view.getContext().startActivity(intent);
                    break;
                case R.id.ivStory:
                    // This branch also checks that the position lies inside the list before
                    // reading it. For example, position 5 in a four-item list opens nothing.
                    if (sList.size() > getAdapterPosition()) {
                        Intent intent1 = new Intent(view.getContext(), DisplayStorySingleFullActivity.class);
                        intent1.putExtra("story", sList.get(getAdapterPosition()));
                        user.setUserId(sList.get(getAdapterPosition()).getUserid());
                        user.setProfile_pic_url(sList.get(getAdapterPosition()).getProfilePicUrl());
                        user.setUserName(sList.get(getAdapterPosition()).getUserName());
                        intent1.putExtra("user", user);
                        view.getContext().startActivity(intent1);
                    }
                    break;
            }
        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progress_bar);
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.e("hello", "xxxxxxx onbindview" + sList.size());
        // footer rows are null entries in the list
        String thumbnail = sList.get(position) != null ? sList.get(position).thumbnail : null;

        if (holder instanceof StoryHolder) {
            Log.e("-----myurlimage", "" + sList.get(position).getStreamingUrl());
            // A non-empty streaming URL marks a video and shows the play icon, while an empty one
            // hides it. Because holders are reused, both cases must set the visibility.
            if (sList.get(position).getStreamingUrl().length() != 0) {

                ((StoryHolder) holder).playicon.setVisibility(View.VISIBLE);
            } else {

                ((StoryHolder) holder).playicon.setVisibility(View.GONE);
            }
            // A placeholder drawable shows while the thumbnail loads, and fitCenter scales the
            // image to fit inside the view.
            Glide.with(activity).load(sList.get(position).thumbnail).fitCenter().placeholder(R.drawable.load_ing).into(((StoryHolder) holder).ivStory);

        } else if (holder instanceof ProgressViewHolder) {
            // The footer spins while more pages are expected and hides once isLastPage is true.
            if (!isLastPage) {
                ((ProgressViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
                ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
            } else {
                ((ProgressViewHolder) holder).progressBar.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public int getItemCount() {
        return sList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry becomes the footer type. For example, three stories followed by a null give
        // view types 0, 0, 0, 1.
        return sList.get(position) == null ? ITEM_VIEW_TYPE_FOOTER : ITEM_VIEW_TYPE_BASIC;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever rows are inserted or removed.
        return position;
    }
}
