/*
 * Lists users in a RecyclerView, and the toolbar search box can replace that list with search
 * results. At start, and again whenever the search view collapses, GetUserList loads
 * InstaUtility.getUserList() on a worker thread and builds a fresh NewSwipeListAdapter on the main
 * thread. Every text change stores the query in username_search and launches SearchUserName.
 * SearchUserName searches for non-empty text and falls back to InstaUtility.userList for empty
 * text. Both tasks write the shared userList field, so the list shows whatever the last finished
 * task produced.
 */
package com.veltaza.storysaver.main_class;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.veltaza.storysaver.R;
import com.veltaza.storysaver.Rn.AuthActivity;
import com.veltaza.storysaver.adapter.NewSwipeListAdapter;

import java.util.List;

public class NewDisplayUserActivity extends AppCompatActivity {

    private RecyclerView listView;
    private NewSwipeListAdapter adapter;
    private List<User> userList;
    /**
     * Latest search text. It is set on the main thread and read later by SearchUserName on its
     * worker thread.
     */
    private String username_search;
    private Toolbar mToolbar;


    /**
     * Press counter separate from the one in NewDisplayActivity. The first press shows a toast,
     * and every later press opens the rate dialog.
     */
    public static int backbackexit = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_display_user);

        mToolbar = findViewById(R.id.toolbar12);
        setSupportActionBar(mToolbar);
        listView = findViewById(R.id.listView);

        // for default option in recycler view
        new GetUserList(this).execute();
    }

    /**
     * No rating is stored here, so the dialog appears on every exit. YES opens the store page and
     * leaves the app running; NO ends the process.
     */
    @Override
    public void onBackPressed() {

        if (backbackexit < 2) {
            backbackexit++;
            Toast.makeText(getBaseContext(), "Press again to Exit", Toast.LENGTH_SHORT).show();

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(" MediaSaver for Instagram ");
            builder.setMessage("Rate us on Playstore?");
            builder.setIcon(R.drawable.logo);
            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String appPackageName = getApplicationContext().getPackageName();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(NewDisplayUserActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }

                }
            });

            builder.setNeutralButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    finishAffinity();
                    System.exit(0);
                }
            });

            builder.show();


        }

        System.out.println("backbacksame");
    }


    /**
     * Expects the action_search item to hold a support SearchView as its action view, because the
     * cast and the listener setup rely on it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_main, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Only drops focus from the box. The search already ran on text change, so submit
                // starts no new task.
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Each keystroke starts a new task. The query travels through the field rather
                // than as a task argument.
                username_search = newText;
                new SearchUserName(NewDisplayUserActivity.this).execute();
                // Returning false leaves the SearchView free to run its default handling as well.
                return false;
            }
        });

        // Collapsing the search restores the full list through GetUserList.
        MenuItemCompat.setOnActionExpandListener(item, new SearchMenuExpandListener());

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Unlike NewDisplayActivity, logout here has no confirmation: the six stored values are
        // removed at once and AuthActivity opens.
        if (item.getItemId() == R.id.action_logout) {

            SharedPreferences pref = getSharedPreferences("instaSaver", MODE_PRIVATE);
            pref.edit().remove("uname").commit();
            pref.edit().remove("profimg").commit();
            pref.edit().remove("cook").commit();
            pref.edit().remove("csrf").commit();
            pref.edit().remove("userId").commit();
            pref.edit().remove("sessionId").commit();

            Intent i = new Intent(NewDisplayUserActivity.this, AuthActivity.class);
            startActivity(i);
            finish();
        }

        return super.onOptionsItemSelected(item);

    }


    /**
     * Returning true from both callbacks lets the item expand and collapse; collapse also triggers
     * a reload.
     */
    class SearchMenuExpandListener implements MenuItem.OnActionExpandListener,
            MenuItemCompat.OnActionExpandListener {

        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
            Log.e("Expanded", "Expanded");
            return true;
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
            Log.e("Collapsed", "Collapsed");

            new NewDisplayUserActivity.GetUserList(NewDisplayUserActivity.this).execute();
            return true;
        }
    }


    private class GetUserList extends AsyncTask<Void, String, String> {
        private GetUserList(NewDisplayUserActivity activity) {
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // A failure is only logged. userList then keeps its previous value, which may
                // still be null on the first run.
                userList = InstaUtility.getUserList();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            // The adapter and layout manager are rebuilt on every run rather than updated in
            // place.
            adapter = new NewSwipeListAdapter(NewDisplayUserActivity.this, userList);
            listView.setLayoutManager(new LinearLayoutManager(NewDisplayUserActivity.this));
            listView.setHasFixedSize(false);
            listView.setItemAnimator(new DefaultItemAnimator());
            listView.setAdapter(adapter);
        }

    }



    private class SearchUserName extends AsyncTask<Void, String, String> {
        private SearchUserName(NewDisplayUserActivity activity) {
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // Non-empty text is passed to InstaUtility.searchUser. Empty text, as after the
                // box is cleared, returns to the cached InstaUtility.userList.
                if (username_search.length() > 0) {
                    userList = InstaUtility.searchUser(username_search);
                } else {
                    userList = InstaUtility.userList;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String jsonStr) {

            // Looks the view up again before rebuilding the adapter.
            listView = findViewById(R.id.listView);
            //Creating an object of our custom adapter
            adapter = new NewSwipeListAdapter(NewDisplayUserActivity.this, userList);
            listView.setLayoutManager(new LinearLayoutManager(NewDisplayUserActivity.this));
            listView.setHasFixedSize(false);
            listView.setItemAnimator(new DefaultItemAnimator());
            listView.setAdapter(adapter);
        }

    }


}
