/*
 * Turns a list of User objects into ListView rows. Each row shows the user name, full name,
 * timestamp and a circular profile picture that Glide loads and caches.
 */
package com.veltaza.storysaver.main_class;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.veltaza.storysaver.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class SwipeListAdapter extends BaseAdapter{

    private Activity activity;
    private LayoutInflater inflater;
    private List<Story> storyList;
    public List<User> userList;
    private String[] bgColors;

    public SwipeListAdapter(Activity activity, List<User> userList) {
        this.activity = activity;
        this.userList = userList;
        // Row background colors come from the movie_serial_bg string array, read once here.
        bgColors = activity.getApplicationContext().getResources().getStringArray(R.array.movie_serial_bg);
    }

    @Override
    public int getCount() {
        // A null list, as SearchActivity passes after a failed search, gives an empty list instead
        // of an exception.
        if(userList==null){
            return 0;
        }else {
            return userList.size();
        }
    }

    @Override
    public Object getItem(int location) {
        // Returns the position itself, not the User; callers index userList directly.
        return location;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The inflater is fetched on first use and kept for later rows.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Recycled rows are reused as they are; every field is set again below, so no data from an
        // earlier row remains.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_row, null);

        TextView fullName = convertView.findViewById(R.id.fullname);
        CircleImageView profilePic = convertView.findViewById(R.id.list_image);
        TextView timestamp = convertView.findViewById(R.id.timestamp);
        TextView username = convertView.findViewById(R.id.username);


        // getting user data for the row
        User m = userList.get(position);
        // Each call reads the User at position. Glide then loads the picture at half size first,
        // cross-fades to the full image, and keeps both in its disk cache.
        username.setText(userList.get(position).getUserName());
        fullName.setText(userList.get(position).getFullName());
        timestamp.setText(m.getTimestamp());

        // displaying profile picture of user
        Glide.with(activity.getApplicationContext()).load(userList.get(position).getProfilePicUrl()).
                thumbnail(0.5f).
                crossFade().
                diskCacheStrategy(DiskCacheStrategy.ALL).
                into(profilePic);

        return convertView;
    }

}
