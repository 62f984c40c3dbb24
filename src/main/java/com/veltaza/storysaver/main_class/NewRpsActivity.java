/*
 * Shows one user's profile header and a tab pager with a Post tab and a Story tab. The User
 * arrives as the serializable extra userObj. When it is present, InstaUtility.getUserInfo is
 * called with its id synchronously in onCreate, before InstaUtility.followers and following are
 * put on screen. The picture, name and counts are set inside one try block, so a failure there
 * skips only the header. Both tab fragments receive the same User through newInstance.
 */
package com.veltaza.storysaver.main_class;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.veltaza.storysaver.R;
import com.veltaza.storysaver.adapter.NewPagerAdapter;
import com.veltaza.storysaver.fragments.PostFragment;
import com.veltaza.storysaver.fragments.StoryFragment;

import de.hdodenhof.circleimageview.CircleImageView;

public class NewRpsActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private User user;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_demo);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        TextView profile = findViewById(R.id.tvInstagram);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // user stays null when the activity is started without extras.
            user = (User) bundle.getSerializable("userObj");
        }
        // user is only known once it has been read from the extras
        if (user != null) {
            InstaUtility.getUserInfo(user.getUserId());
        }
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);

        TextView profileUser = findViewById(R.id.username);
        TextView tvFollowers = findViewById(R.id.followers);
        TextView tvFollowing = findViewById(R.id.following);

        // Catches Throwable, so a null user or a failed load leaves the header unfilled and
        // onCreate continues with the pager.
        try {
            Glide.with(this)
                    .load(user.getProfilePicUrl())
                    .thumbnail(0.5f)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into((CircleImageView) findViewById(R.id.list_image));
            // setLetterSpacing exists only from API 21, so older devices keep the default spacing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                profileUser.setLetterSpacing(0.1f);
            }
            // The user name is shown with a leading @, e.g. abc is shown as @abc.
            profileUser.setText("@" + user.getUserName());
            tvFollowers.setText(InstaUtility.followers);
            tvFollowing.setText(InstaUtility.following);
        } catch (Throwable th) {
            th.printStackTrace();
        }

        // Calls onBackPressed and then finish to leave this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                finish();
            }
        });


        // Opens the user's public profile page with ACTION_VIEW. The address is built from the
        // user name followed by a slash.
        profile.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                Toast.makeText(getBaseContext(),"Hello",Toast.LENGTH_SHORT).show();
                String url = "https://www.instagram.com/"+user.getUserName() + "/";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);

            }
        });

        // Runs after user is read, because both fragments are built from it. setupWithViewPager
        // then takes the tab titles Post and Story from the adapter.
        setupViewPager(viewPager);

        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupViewPager(ViewPager viewPager) {
        NewPagerAdapter adapter = new NewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(PostFragment.newInstance(user), "Post");
        adapter.addFragment(StoryFragment.newInstance(user), "Story");
        viewPager.setAdapter(adapter);
    }
}
