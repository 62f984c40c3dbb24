/*
 * Shows a three-column grid of explore stories and a vertical list of users, with a banner ad
 * loaded only when a network was found at start. onCreate wires both RecyclerViews and then starts
 * Explore. Explore fetches the first page with InstaUtility.explore(true) on a worker thread and
 * appends it to StoryAdapter on the main thread. As the grid scrolls, PaginationScrollListener
 * calls loadMoreItems, which runs ExploreMore with explore(false) to append more items until the
 * timeline answers that no more are available. The back button counts presses in the static
 * backbackexit before it closes the app or asks for a rating.
 */
package com.veltaza.storysaver.main_class;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veltaza.storysaver.Constant;
import com.veltaza.storysaver.R;
import com.veltaza.storysaver.Rn.AuthActivity;
import com.veltaza.storysaver.adapter.StoryAdapter;
import com.veltaza.storysaver.adapter.UserAdapter;
import com.veltaza.storysaver.utils.PaginationScrollListener;

import java.util.List;

public class NewDisplayActivity extends AppCompatActivity {

    /**
     * Static, so the count is shared by every instance while the process lives. It starts at 1:
     * the first press moves it to 2 and shows the toast, and every later press fails the check and
     * takes the exit path.
     */
    public static int backbackexit = 1;

    /**
     * Same list object InstaUtility.userList held at creation. It is handed to UserAdapter and is
     * not refilled here.
     */
    private List<User> mUserList;
    /**
     * First page of explore items. It is written on the Explore worker thread and read in
     * onPostExecute on the main thread.
     */
    private List<VideoStory> sList;

    private RecyclerView rvUserList;
    private UserAdapter adapter;

    private RecyclerView rvStoryList;
    private StoryAdapter sAdapter;

    /**
     * Holds InstaUtility.max_id, captured right after the first explore call.
     */
    private String maxid;

    GridLayoutManager gridLayoutManager;
    LinearLayoutManager linearLayoutManager;
    private Toolbar mToolbar;


    /**
     * loadMoreItems sets it true and ExploreMore sets it false once its page is added, so no
     * further page is asked for while one is being fetched.
     */
    boolean isLoading;
    /**
     * True once the latest timeline page, read right after this screen's own explore calls, said
     * no more are available.
     */
    boolean lastPage;
    int lastVisibleItem, totalItemCount;
    private int visibleThreshold = 10;
    private AdView mAdView;
    private LinearLayout adsize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_layout);
        mAdView = findViewById(R.id.adView);
        adsize = findViewById(R.id.adsize);
        // The ad area is shown and a request built only when isOnline reports a connected or
        // connecting network. Otherwise GONE removes the area from layout, so it takes no space.
        if (isOnline() == true) {
            adsize.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

        } else {
            adsize.setVisibility(View.GONE);
        }

        mToolbar = findViewById(R.id.toolbar12);

        setSupportActionBar(mToolbar);

        // Reuses the user list InstaUtility already holds; no fetch is made for it here.
        mUserList = InstaUtility.userList;
        Log.d("checkmedia","inside on create ");


        rvUserList = findViewById(R.id.rvUserList);
        rvStoryList = findViewById(R.id.rvStoryList);
        adapter = new UserAdapter(this, mUserList);


        // Three cells per row. The same manager is passed to the scroll listener so it measures
        // scroll position on this grid.
        gridLayoutManager = new GridLayoutManager(NewDisplayActivity.this, 3);
        rvStoryList.setLayoutManager(gridLayoutManager);
        rvStoryList.setItemAnimator(new DefaultItemAnimator());


        // Adds 6 pixels on every side of each cell. Two neighbouring cells end up 12 pixels apart,
        // and cells at the outer edge sit 6 pixels in.
        rvStoryList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int spacing = 6;
                outRect.bottom = spacing;
                outRect.top = spacing;
                outRect.left = spacing;
                outRect.right = spacing;
            }
        });

        // The listener decides when the end of the grid is near and calls loadMoreItems.
        // isLastPage reports the latest timeline answer's more_available, so paging stops after
        // the last page; the page count is a fixed 10.
        rvStoryList.addOnScrollListener(new PaginationScrollListener(gridLayoutManager) {
            @Override
            protected void loadMoreItems() {
                isLoading = true;
                loadMore();
            }

            @Override
            public int getTotalPageCount() {
                return 10;
            }

            @Override
            public boolean isLastPage() {
                return lastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }

        });

        rvUserList.setLayoutManager(new LinearLayoutManager(NewDisplayActivity.this, LinearLayoutManager.VERTICAL, false));
        rvUserList.setAdapter(adapter);
        // StoryAdapter starts empty. Explore fills it through addAll once the first fetch returns.
        sAdapter = new StoryAdapter(this);
        rvStoryList.setAdapter(sAdapter);
        rvUserList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int spacing = 6;
                outRect.bottom = spacing;
                outRect.top = spacing;
                outRect.left = spacing;
                outRect.right = spacing;
            }
        });

        // Started after both adapters are attached, so sAdapter is set when onPostExecute runs.
        new Explore(this).execute();

    }
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * A rating below 3 means the rate prompt still shows on exit. Trace from rating 0: YES stores
     * 3 and opens the store, so later exits skip the dialog. NO adds 1 and exits, so after three
     * NO answers the rating reaches 3 and the prompt stops.
     */
    @SuppressLint("WrongConstant")
    public void onBackPressed() {
        int rating = PreferenceManager.getDefaultSharedPreferences(NewDisplayActivity.this).getInt("rating", 0);

        if (backbackexit < 2) {
            backbackexit++;

            Toast.makeText(getBaseContext(), "Press again to Exit",Toast.LENGTH_SHORT).show();

        } else {

            if(rating<3) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(" VELTAZA - Story And Post Downloader For Instagram ");
                builder.setMessage("Rate us on Playstore?");
                builder.setIcon(R.drawable.load_ing);
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Storing 3 makes rating<3 fail on every later exit.
                        PreferenceManager.getDefaultSharedPreferences(NewDisplayActivity.this).edit().putInt("rating", 3).apply();
                        String appPackageName = getApplicationContext().getPackageName();
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(NewDisplayActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                        }

                    }
                });

                builder.setNeutralButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Re-reads the stored value instead of using the rating captured when the
                        // dialog was built, then adds one.
                        int counter = (PreferenceManager.getDefaultSharedPreferences(NewDisplayActivity.this).getInt("rating", 0)) + 1;
                        PreferenceManager.getDefaultSharedPreferences(NewDisplayActivity.this).edit().putInt("rating", counter).apply();
                        // finishAffinity closes this task's activities, then System.exit ends the
                        // process.
                        finishAffinity();
                        System.exit(0);
                    }
                });

                builder.show();
            }
            else {

                finishAffinity();
                System.exit(0);
            }
        }

        System.out.println("backbacksame");
    }

    /**
     * Each menu id is checked with its own if. None returns early, so every path ends in the
     * superclass call.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_logout) {
            new AlertDialog.Builder(this)
                    .setTitle("Logout")
                    .setMessage("Are you sure you want to Logout?")
                    .setPositiveButton("yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Each of the six login values is removed with its own synchronous
                            // commit, so all are gone from the instaSaver file before AuthActivity
                            // starts.
                            SharedPreferences pref = getSharedPreferences("instaSaver", MODE_PRIVATE);
                            pref.edit().remove("uname").commit();
                            pref.edit().remove("profimg").commit();
                            pref.edit().remove("cook").commit();
                            pref.edit().remove("csrf").commit();
                            pref.edit().remove("userId").commit();
                            pref.edit().remove("sessionId").commit();
                            Intent mIntent = new Intent(NewDisplayActivity.this, AuthActivity.class);
                            startActivity(mIntent);
                            finish();
                        }
                    })
                    .setNegativeButton("no", null)
                    .show();
        }


        if (item.getItemId() == R.id.action_search) {
            Intent intent = new Intent(this, SearchActivity.class);
            startActivity(intent);

        }
        if (item.getItemId() == R.id.share_app) {

            share();

        }
        if (item.getItemId() == R.id.more) {
            gotoStore();

        }


        return super.onOptionsItemSelected(item);

    }

    /**
     * Opens this app's page through the market scheme. NEW_TASK with CLEAR_TASK starts it in a
     * fresh task, and a missing handler is caught and shown as a toast.
     */
    public void gotoStore() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent gotoStore = new Intent(Intent.ACTION_VIEW, uri);
        gotoStore.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            startActivity(gotoStore);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();

        }
    }
    /**
     * Plain text built from Constant.app_name and Constant.app_link. It is sent through a chooser,
     * so the user picks the target app.
     */
    private void share() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = Constant.app_name + " Created By :" + Constant.app_link;
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share App using"));
    }
    private void setStoryListUI() {

    }

    /**
     * First-page fetch. The activity argument is not stored; the task reaches sList, maxid and
     * sAdapter through the enclosing instance.
     */
    private class Explore extends AsyncTask<Void, Void, Void> {
        private Explore() {
        }

        Explore(NewDisplayActivity activity) {
            this();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // true asks explore for the first page. max_id is read right after, so it belongs to
            // this call.
            sList = InstaUtility.explore(true);
            maxid = InstaUtility.max_id;
            lastPage = !"true".equals(InstaUtility.more_available);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A null result leaves the grid as it was, without error.
            if (sList != null) {
                sAdapter.addAll(sList);
            }
        }
    }

    /**
     * Next-page fetch. It keeps its result in its own mList so sList is not overwritten, and it
     * passes that result to the same addAll as the first page.
     */
    public class ExploreMore extends AsyncTask<Void, Void, Void> {
        List<VideoStory> mList;

        @Override
        protected Void doInBackground(Void... params) {
            mList = InstaUtility.explore(false);
            lastPage = !"true".equals(InstaUtility.more_available);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (mList != null) {
                sAdapter.addAll(mList);
            }
            isLoading = false;
        }
    }


    public void loadMore() {
        Log.e("x", "xxxxxxxxx loadmore working");
        loadData();
    }

    /**
     * Starts a new ExploreMore, which clears isLoading when it ends.
     */
    private void loadData() {
        new ExploreMore().execute();

    }

    /**
     * Turns a dotted number string into one long, with each part after the last dot worth two
     * decimal places. Trace: "1.2.3" gives value("1.2")*100 + 3 = (1*100 + 2)*100 + 3 = 10203.
     * null gives 0. A part with non-digit characters makes Long.valueOf throw
     * NumberFormatException.
     */
    private long value(String s) {
        if (s == null) return 0L;
        s = s.trim();
        if (!s.contains("."))
            return Long.valueOf(s);
        int pos = s.lastIndexOf(".");
        return value(s.substring(0, pos)) * 100 + value(s.substring(pos + 1));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns true only when an active network exists and is connected or still connecting. A null
     * active network gives false.
     */
    public boolean isOnline() {
        return NetworkUtil.isNetworkConnected(this);
    }

}
