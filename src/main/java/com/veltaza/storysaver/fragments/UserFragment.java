/*
 * Subclasses are built through forUser, which stores the user as a Serializable under "user".
 * onCreate reads it back, so user is set before onCreateView, and again after a recreation, since
 * arguments are kept.
 */
package com.veltaza.storysaver.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.veltaza.storysaver.main_class.User;

/**
 * A profile tab: the user it shows comes in its arguments.
 */
abstract class UserFragment extends Fragment {
    protected User user;

    static <T extends UserFragment> T forUser(T fragment, User user) {
        Bundle args = new Bundle();
        args.putSerializable("user", user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = (User) getArguments().getSerializable("user");
    }
}
