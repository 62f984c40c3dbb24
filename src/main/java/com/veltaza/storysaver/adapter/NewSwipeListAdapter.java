/*
 * Shows users as rows with full name, user name, timestamp and a round profile picture loaded by
 * Glide, and opens NewRpsActivity for the user that was tapped. Binding and counting read the list
 * passed to the constructor each time, so the caller's later edits show up once the adapter is
 * notified. Each row's click listener looks the user up again by the row's current adapter
 * position, not by the user bound last.
 */
package com.veltaza.storysaver.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.veltaza.storysaver.R;
import com.veltaza.storysaver.main_class.NewDisplayUserActivity;
import com.veltaza.storysaver.main_class.NewRpsActivity;
import com.veltaza.storysaver.main_class.User;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class NewSwipeListAdapter extends
        RecyclerView.Adapter<NewSwipeListAdapter.NewSwipeListVieHolder> {

    private final NewDisplayUserActivity activity;

    private final List<User> userList;
    /**
     * Read once, from the movie_serial_bg string array resource, when the adapter is built.
     */
    private final String[] bgColors;
    /**
     * Holds whichever user was bound last, not the one on any given row.
     */
    private User user;

    public NewSwipeListAdapter(NewDisplayUserActivity context,
                               List<User> userItems) {
        this.activity = context;
        this.userList = userItems;

        bgColors = context.getApplicationContext().getResources()
                .getStringArray(R.array.movie_serial_bg);
    }

    @Override
    public NewSwipeListVieHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; the parent
        // is still passed so the row gets layout params from it.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row, parent, false);
        return new NewSwipeListVieHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final NewSwipeListVieHolder holder, int position) {
        user = userList.get(position);
        String fullname = user.getFullName();
        String timeStamp = user.getTimestamp();
        String thumbnail = user.getProfilePicUrl();
        String username = user.getUserName();
        holder.fullname.setText(fullname);
        holder.username.setText(username);
        // Glide keeps both the source and the resized images on disk, shows a half-size thumbnail
        // first and then cross-fades to the full picture; loading is tied to the activity's
        // lifecycle.
        Glide.with(activity).load(thumbnail).diskCacheStrategy(DiskCacheStrategy.ALL).thumbnail(0.5f).crossFade().into(holder.imageView);
        holder.timestamp.setText(timeStamp);
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

    class NewSwipeListVieHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView fullname;
        private final TextView username;
        private final CircleImageView imageView;
        private final TextView timestamp;
        private final LinearLayout linearLayout;

        public NewSwipeListVieHolder(View itemView) {
            super(itemView);
            fullname = itemView.findViewById(R.id.fullname);
            username = itemView.findViewById(R.id.username);
            imageView = itemView.findViewById(R.id.list_image);
            timestamp = itemView.findViewById(R.id.timestamp);
            linearLayout = itemView.findViewById(R.id.list_row_container);
            // Only the row container listens for taps, and the holder is its own listener.
            linearLayout.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.list_row_container:
                    int position = getAdapterPosition();
                    // NO_POSITION comes back while the layout is pending or the item was removed;
                    // then the tap opens nothing.
                    if (position == RecyclerView.NO_POSITION) {
                        break;
                    }
                    // The user is read from the list at tap time, so a row reused for another
                    // position opens the user now shown there.
                    User clickedUser = userList.get(position);
                    Intent intent = new Intent(activity, NewRpsActivity.class);
                    // The User goes into the intent as an extra under the key userObj, which needs
                    // User to be Parcelable or Serializable for this call to compile.
                    intent.putExtra("userObj", clickedUser);
                    activity.startActivity(intent);
                    break;
            }
        }
    }

}
