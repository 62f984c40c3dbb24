/*
 * Lets the user pick a profile from a searchable list and opens RpsActivity for it. On start,
 * GetUserList loads InstaUtility.getUserList() off the main thread and binds it to the ListView
 * through SwipeListAdapter. Each change of the search text starts a SearchUserName task. That task
 * swaps in InstaUtility.searchUser results, or InstaUtility.userList when the text is empty.
 * userList is the list the click listeners index, so it and the adapter are replaced together. A
 * tap passes the chosen user's name and id to RpsActivity.
 */
package com.veltaza.storysaver.main_class;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.veltaza.storysaver.R;
import com.veltaza.storysaver.Rps.RpsActivity;

import java.util.List;

public class SearchActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    private ListView listView;
    private SwipeListAdapter adapter;
    private List<User> userList;
    private User selectedUser;
    private String user,userId,user_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        listView = findViewById(R.id.listView);

        SearchView searchView = findViewById(R.id.svSearch);
        searchView.setOnQueryTextListener(SearchActivity.this);
        // The query text view is found through the framework resource name search_src_text so its
        // text can be drawn white.
        int searchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView searchPlate = searchView.findViewById(searchPlateId);
        searchPlate.setTextColor(Color.WHITE);

        // Fills userList before any search runs; until it finishes the list has no adapter and
        // shows no rows.
        new GetUserList().execute();

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener()

                {
                    @Override
                    public void onItemClick (AdapterView < ? > parent, View view,int position, long id){

                        // getting listview items

                        selectedUser = userList.get(position);
                        // position indexes userList, the same list the adapter renders, so the
                        // tapped row maps to the User shown in it.
                        user = selectedUser.getUserName();
                        userId = selectedUser.getUserId();

                        startrpsactivity(user, userId);

                    }
                });

            }

    @Override
    public boolean onQueryTextSubmit(String s) {
         // Submitting adds nothing, since results already follow each text change; returning false
         // leaves the SearchView's default handling in place.
         return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Kept in a field because SearchUserName reads it in doInBackground; a new task starts on
        // every text change.
        user_name = s;
        new SearchUserName().execute();
        return false;
    }

    private class SearchUserName extends AsyncTask<Void, String, List<User>>{

        @Override
        protected List<User> doInBackground(Void... params) {
            try {
                // An empty query falls back to the static InstaUtility.userList instead of running
                // a search.
                if(user_name.length()>0){
                    return InstaUtility.searchUser(user_name);

                }else {
                    return InstaUtility.userList;
                }
            }
            catch (Exception e) {
                // On failure the task returns null; SwipeListAdapter.getCount treats a null list
                // as zero rows, so the list shows empty.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<User> found) {
            // userList changes only here, together with the adapter, so a tap indexes the rows shown.
            userList = found;
            listView = findViewById(R.id.listView);
            adapter = new SwipeListAdapter(SearchActivity.this, userList);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()

            {
                @Override
                public void onItemClick (AdapterView < ? > parent, View view,int position, long id){

                    // getting listview items

                    selectedUser = userList.get(position);
                    user = selectedUser.getUserName();
                    userId = selectedUser.getUserId();

                    startrpsactivity(user, userId);

                }
            });
        }
    }

    public class GetUserList extends AsyncTask<Void,Void,Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Runs on the background thread; the filled list is bound to the adapter in
            // onPostExecute on the main thread.
            userList = InstaUtility.getUserList();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            adapter = new SwipeListAdapter(SearchActivity.this, userList);
            listView.setAdapter(adapter);
        }
    }

    private void startrpsactivity(String user, String userId) {
        Intent rpsactivityIntent = new Intent(getApplicationContext(), RpsActivity.class);
        rpsactivityIntent.putExtra("username", user);
        rpsactivityIntent.putExtra("userid", userId);
        // The extra keys must match the names the receiving activity looks up.
        rpsactivityIntent.putExtra("max", "123");
        startActivity(rpsactivityIntent);

    }

}
