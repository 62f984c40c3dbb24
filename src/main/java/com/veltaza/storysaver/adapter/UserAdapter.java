/*
 * Lists users with their profile picture and user name, and opens RpsActivity for the user that
 * was tapped. The holder registers itself on the row, the picture and the name. Each of these
 * three views starts the same activity with the same extras, read from the list at the tapped
 * position.
 */
package com.veltaza.storysaver.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.veltaza.storysaver.R;
import com.veltaza.storysaver.Rps.RpsActivity;
import com.veltaza.storysaver.main_class.NewDisplayActivity;
import com.veltaza.storysaver.main_class.User;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class UserAdapter extends RecyclerView.Adapter<UserAdapter.UserHolder> {
    private List<User> mUserList;
    /**
     * Used as the Glide lifecycle owner and to build and start intents.
     */
    private Activity activity;


    public UserAdapter(NewDisplayActivity activity, List<User> mUserList) {
        this.activity = activity;
        this.mUserList = mUserList;
    }

    @Override
    public UserHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.child_user_layout, parent, false);
        return new UserHolder(itemView);
    }


    @Override
    public void onBindViewHolder(UserHolder holder, int position) {
        // The user is looked up on each bind. The holder keeps no user, so onClick reads the list
        // again.
        User user = mUserList.get(position);
        // Load image, decodes it into a Bitmap and sets it in the ImageView
        Glide.with(activity).load(user.getProfilePicUrl()).into(holder.ivUserimage);
        holder.tvUsername.setText(user.getUserName());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before any users arrive.
        return mUserList != null ? mUserList.size() : 0;
    }


    class UserHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CircleImageView ivUserimage;
        TextView tvUsername;
        LinearLayout llChild;


        UserHolder(View itemView) {
            super(itemView);
            ivUserimage = itemView.findViewById(R.id.ivUserimage);
            tvUsername = itemView.findViewById(R.id.tvUsername);
            llChild = itemView.findViewById(R.id.llChild);
            llChild.setOnClickListener(this);
            // The child views get their own listeners, so a tap on the picture or the name reaches
            // onClick with that view's id rather than the row's.
            ivUserimage.setOnClickListener(this);
            tvUsername.setOnClickListener(this);

        }


        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.llChild:
                    Intent intent = new Intent(activity, RpsActivity.class);
                    // Each branch passes the string 123 under max, along with the user name and
                    // id. The three branches must change together so that every tap target behaves
                    // alike.
                    intent.putExtra("max", "123");
                    intent.putExtra("username", mUserList.get(getAdapterPosition()).getUserName());
                    intent.putExtra("userid", mUserList.get(getAdapterPosition()).getUserId());
                    activity.startActivity(intent);
                    break;
                case R.id.tvUsername:
                    Intent intent1 = new Intent(activity, RpsActivity.class);

                    intent1.putExtra("max", "123");
                    intent1.putExtra("username", mUserList.get(getAdapterPosition()).getUserName());
                    intent1.putExtra("userid", mUserList.get(getAdapterPosition()).getUserId());
                    activity.startActivity(intent1);

                    break;
                case R.id.ivUserimage:
                    Intent intent2 = new Intent(activity, RpsActivity.class);
                    intent2.putExtra("max", "123");
                    intent2.putExtra("username", mUserList.get(getAdapterPosition()).getUserName());
                    intent2.putExtra("userid", mUserList.get(getAdapterPosition()).getUserId());
                    activity.startActivity(intent2);
                    break;
            }
        }

    }
}
