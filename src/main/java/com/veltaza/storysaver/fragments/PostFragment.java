/*
 * Keeps one growing list that is shared with the adapter. Each LoadPosts task fetches a page on a
 * background thread and appends it on the main thread. The scroll listener asks for a page only
 * while no load is running and InstaUtility.more_available reads "true". The first request passes
 * true to storiesnew and the scroll requests pass false.
 */
package com.veltaza.storysaver.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veltaza.storysaver.R;
import com.veltaza.storysaver.adapter.PostAdapter;
import com.veltaza.storysaver.main_class.InstaUtility;
import com.veltaza.storysaver.main_class.Story;
import com.veltaza.storysaver.main_class.User;
import com.veltaza.storysaver.main_class.VideoStory;
import com.veltaza.storysaver.utils.PaginationScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's posts as a grid: the first page when the view is made, the next ones as the grid
 * scrolls, until an answer says no more are available.
 */
public class PostFragment extends UserFragment {
    private final List<Story> storyList = new ArrayList<>();
    private PostAdapter adapter;
    /**
     * Set in the task's constructor, so it is already true before execute runs. It stays true
     * until the page is appended, which stops the listener from starting a second load during a
     * scroll.
     */
    private boolean isLoading;

    public static PostFragment newInstance(User user) {
        return forUser(new PostFragment(), user);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_grid, container, false);
        // Three columns. GridLayoutManager is a LinearLayoutManager, so the same instance serves
        // the paging listener.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PostAdapter(getActivity(), storyList);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new PaginationScrollListener(layoutManager) {
            @Override
            protected void loadMoreItems() {
                new LoadPosts(false).execute();
            }

            @Override
            public int getTotalPageCount() {
                return 10;
            }

            @Override
            public boolean isLastPage() {
                // Any value other than the exact string "true", including null before any answer,
                // counts as the last page.
                return !"true".equals(InstaUtility.more_available);
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });
        // The first page is requested with the refresh argument true.
        new LoadPosts(true).execute();
        return recyclerView;
    }

    private class LoadPosts extends AsyncTask<Void, Void, List<VideoStory>> {
        private final boolean isRefreshed;

        LoadPosts(boolean isRefreshed) {
            this.isRefreshed = isRefreshed;
            isLoading = true;
        }

        @Override
        protected List<VideoStory> doInBackground(Void... params) {
            // Runs off the main thread. user was set in onCreate, which runs before onCreateView.
            return InstaUtility.storiesnew(isRefreshed, user.getUserId());
        }

        @Override
        protected void onPostExecute(List<VideoStory> posts) {
            // Appends rather than replaces, so earlier pages stay in the grid. isLoading is
            // cleared only after the grid has been told about the change.
            storyList.addAll(posts);
            adapter.notifyDataSetChanged();
            isLoading = false;
        }
    }
}
