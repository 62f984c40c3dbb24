package com.veltaza.storysaver.Rps;

import android.os.Bundle;

import com.veltaza.storysaver.main_class.InstaUtility;
import com.veltaza.storysaver.main_class.NewRpsActivity;

/**
 * The profile screen opened with a user name and id: it looks the profile up and shows it as
 * NewRpsActivity does.
 */
public class RpsActivity extends NewRpsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("userObj", InstaUtility.storiesinfo(getIntent().getStringExtra("username"),
                getIntent().getStringExtra("userid")));
        super.onCreate(savedInstanceState);
    }
}
