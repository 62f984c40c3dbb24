/*
 * Shows the account list from InstaUtility.userList in a swipe-to-refresh ListView and opens
 * RpsActivity for the tapped entry, passing its user name and id. Background AsyncTasks reload the
 * list: GetUserList uses InstaUtility.getUserList(), and SearchUserName uses
 * InstaUtility.searchUser() while the toolbar search holds text. Each task's onPostExecute builds
 * a fresh SwipeListAdapter over the userList field and re-attaches the click handler, so the rows
 * shown and the list the handler indexes stay the same object. The options menu also clears the
 * stored login values from the "instaSaver" preferences and opens AuthActivity, and back presses
 * count into a static field before a rate-or-exit dialog appears.
 */
package com.veltaza.storysaver.main_class;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.veltaza.storysaver.R;
import com.veltaza.storysaver.Rn.AuthActivity;
import com.veltaza.storysaver.Rps.RpsActivity;
import com.snatik.storage.Storage;

import java.util.List;

public class DisplayUserActivity  extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    private  String TAG="TAG";
    /**
     * Static and recreated on every onCreate, so it holds the instance made by the most recently
     * created DisplayUserActivity.
     */
    public static Storage storage;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SwipeListAdapter adapter;
    /**
     * Static, so the count survives across instances within the process. It starts at 1: the first
     * back press raises it to 2 and shows a toast, and every later press shows the dialog, because
     * nothing in this class lowers it.
     */
    public static int backbackexit=1;

    private User selectedUser;
    private List<Story> storyList;
    private List<Story> storyListr;
    private ListView listView;
    private String user;
    private String userId;
    /**
     * Reassigned by whichever task finishes last; click handlers index into this field, so it must
     * stay the list the current adapter was built on.
     */
    public List<User> userList;
    private String uname;
    private String username_search;
    private Toolbar mToolbar;

    ProgressDialog pDialog;

    /**
     * Passes the chosen account as the "username" and "userid" extras, plus a fixed "max" extra of
     * "123". The application context is used to build the intent.
     */
    public void startrpsactivity(String user,String userId){
        Intent intent = new Intent(getApplicationContext(), RpsActivity.class);
        intent.putExtra("username", user);
        intent.putExtra("userid", userId);
        intent.putExtra("max","123");
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("RajanDisplayUserActivityStart");
        // Created before the layout is set, so the static instance exists before any list row can
        // be tapped.
        storage = new Storage(getApplicationContext());

        setContentView(R.layout.activity_display_user);
        mToolbar = findViewById(R.id.toolbar12);
        setSupportActionBar(mToolbar);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);

        // If the key was never stored or was removed at logout, uname gets the fallback "No user
        // found!".
        SharedPreferences myPrefs = getSharedPreferences("instaSaver", MODE_PRIVATE);
        uname = myPrefs.getString("uname", "No user found!");
        // Shows whatever InstaUtility.userList holds right now; the fetch started below replaces
        // the adapter when it completes.
        userList = InstaUtility.userList;
        listView = findViewById(R.id.listView);
        adapter = new SwipeListAdapter(this, userList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                // The position comes from the adapter built on userList, so it indexes that same
                // list.
                selectedUser = userList.get(position);
                user = selectedUser.getUserName();
                userId = selectedUser.getUserId();
                startrpsactivity(user,userId);

            }
        });

        // Starts one load directly; the posted runnable below starts a second one through
        // fetchMovies.
        new GetUserList().execute();
        swipeRefreshLayout.setOnRefreshListener(this);
        // post defers the call until the layout is attached, so setRefreshing(true) can show the
        // spinner on first display.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                fetchMovies();
            }
        });
    }
    @Override
    public void onRefresh() {
        fetchMovies();
    }

    @Override
    public void onBackPressed() {
        // With the counter at 2 or more, the dialog offers a store rating or exiting the app
        // instead of a plain back navigation.
        if(backbackexit>=2){
            AlertDialog.Builder bac = new AlertDialog.Builder(this);
            bac.setTitle(" MediaSaver for Instagram ");
            bac.setMessage("Rate us on Playstore?");
            bac.setIcon(R.drawable.logo);
            bac.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // open play store
                    final String appPackageName = getApplicationContext().getPackageName();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(DisplayUserActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                }
            });
            bac.setNeutralButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // finishAffinity closes the activities of this task, and System.exit then ends
                    // the whole process.
                    finishAffinity();
                    System.exit(0);
                }

            });
            bac.show();
        }
        else {
            backbackexit++;
            Toast.makeText(getBaseContext(), "Press again to Exit", Toast.LENGTH_SHORT).show();
        }
        System.out.println("backbacksame");
    }
    /**
     * The task runs asynchronously, so notifyDataSetChanged runs at once, before any new data
     * arrives. The spinner shows until onPostExecute swaps in a new adapter with the refreshed rows.
     */
    private void fetchMovies() {
        swipeRefreshLayout.setRefreshing(true);
        new GetUserList().execute();
        adapter.notifyDataSetChanged();
    }



    /**
     * doInBackground swallows any exception and returns null; onPostExecute then reads
     * InstaUtility.userList, so the refresh depends on getUserList() updating that shared list.
     */
    private class GetUserList extends AsyncTask<Void, String, String> {
        @Override
        protected String doInBackground(Void... params) {
            try {
                InstaUtility.getUserList();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(String responseId) {
            // The view fields are looked up again, and a new adapter is set rather than notifying
            // the old one, so the ListView picks up the list object InstaUtility.userList holds
            // now.
            swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
            swipeRefreshLayout.setRefreshing(false);
            userList = InstaUtility.userList;
            listView = findViewById(R.id.listView);
            adapter = new SwipeListAdapter(DisplayUserActivity. this, userList);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                    selectedUser = userList.get(position);
                    user = selectedUser.getUserName();
                    userId = selectedUser.getUserId();
                    System.out.println("Rajan_get_C02521"+user);
                    startrpsactivity(user,userId);

                }
            });

        }
    }

    /**
     * An empty query restores the cached InstaUtility.userList without a search, and a non-empty
     * query gives the search result, which replaces userList together with the adapter. Every
     * text change starts its own task, so whichever task finishes last decides the list shown.
     */
    private class SearchUserName extends AsyncTask<Void, String, List<User>> {
        @Override
        protected List<User> doInBackground(Void... params) {
            try {
                // username_search is set just before each execute, so it is non-null here. Any
                // failure in searchUser is caught and shows no rows.
                if(username_search.length()>0){
                    return InstaUtility.searchUser(username_search);
                }else {
                    return InstaUtility.userList;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(List<User> found) {
            userList = found;
            swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);

            listView = findViewById(R.id.listView);
            // The adapter is rebuilt on the list chosen in doInBackground, so the click handler
            // below indexes the filtered rows.
            adapter = new SwipeListAdapter(DisplayUserActivity. this, userList);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                    selectedUser = userList.get(position);
                    user = selectedUser.getUserName();
                    userId = selectedUser.getUserId();
                    startrpsactivity(user,userId);

                }
            });

        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate menu to add items to action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        final MenuItem myActionMenuItem = menu.findItem( R.id.action_search);
        // The SearchView is the action view of the search item in menu_main.
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(myActionMenuItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only hides the keyboard, because the search already runs on every
                // text change.
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String username) {
              // The field is set before the task starts, because doInBackground reads it on the
              // worker thread.
              username_search=username;
                new SearchUserName().execute();
                // Returning false leaves the SearchView's default handling of the change in place.
                return false;
            }
        });
        MenuItemCompat.setOnActionExpandListener(myActionMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                Log.e("Expanded", "Expanded");
                return true; // Return true to expand action view
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                Log.e("Collapsed", "Collapsed");
                // Closing the search reloads the full list, so the filtered rows do not stay on
                // screen.
                new GetUserList().execute();
                return true;  // Return true to collapse action view
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Logout removes the six stored login values, each with its own synchronous commit.
        if (id == R.id.action_logout) {

            SharedPreferences myPrefs = getSharedPreferences("instaSaver",MODE_PRIVATE);
            myPrefs.edit().remove("uname").commit();
            myPrefs.edit().remove("profimg").commit();
            myPrefs.edit().remove("cook").commit();

            myPrefs.edit().remove("csrf").commit();
            myPrefs.edit().remove("userId").commit();
            myPrefs.edit().remove("sessionId").commit();

            // This screen closes, so back does not return to the logged-out account.
            startActivity(new Intent(this, AuthActivity.class));
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
