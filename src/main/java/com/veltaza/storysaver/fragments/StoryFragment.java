/*
 * Builds the grid with no adapter and fills it once. LoadStories fetches the user's stories on a
 * background thread, then sets a GridViewCustomAdapterNew built from that list and the user. There
 * is no paging here, so each created view makes a single request.
 */
package com.veltaza.storysaver.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veltaza.storysaver.GridViewCustomAdapterNew;
import com.veltaza.storysaver.R;
import com.veltaza.storysaver.main_class.InstaUtility;
import com.veltaza.storysaver.main_class.User;
import com.veltaza.storysaver.main_class.VideoStory;

import java.util.List;

/**
 * The user's current stories as a grid; a cell opens the story on its own.
 */
public class StoryFragment extends UserFragment {
    /**
     * Kept as a field so the task can reach the grid after onCreateView has returned.
     */
    private RecyclerView recyclerView;

    public static StoryFragment newInstance(User user) {
        return forUser(new StoryFragment(), user);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_grid, container, false);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        new LoadStories().execute();
        return recyclerView;
    }

    private class LoadStories extends AsyncTask<Void, Void, List<VideoStory>> {

        @Override
        protected List<VideoStory> doInBackground(Void... params) {
            return InstaUtility.stories(user.getUserId());
        }

        @Override
        protected void onPostExecute(List<VideoStory> stories) {
            // Until this runs, the recycler has no adapter and shows an empty grid.
            recyclerView.setAdapter(new GridViewCustomAdapterNew(getActivity(), stories, user));
        }
    }
}
