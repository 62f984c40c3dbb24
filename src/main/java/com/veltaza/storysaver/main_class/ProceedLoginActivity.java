/*
 * Landing screen with a banner ad, shown only when a network is available, and a single button
 * that leads to AuthActivity. The button starts AuthActivity in a fresh task with this one
 * cleared. The back button sends the whole task to the background instead of finishing this
 * screen.
 */
package com.veltaza.storysaver.main_class;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veltaza.storysaver.R;
import com.veltaza.storysaver.Rn.AuthActivity;

public class ProceedLoginActivity extends AppCompatActivity {

    private static final String TAG = "LoginActivity";

    private Button btn_login;

    private AdView mAdView;
    private LinearLayout adsize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proceedlogin);

        mAdView = findViewById(R.id.adView);
        adsize = findViewById(R.id.adsize);
        // The ad space is kept and a request sent only when online. GONE removes the space from
        // layout otherwise.
        if (isOnline() == true) {
            adsize.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else {
            adsize.setVisibility(View.GONE);
        }

        btn_login = findViewById(R.id.btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v){
                Intent mIntent = new Intent(getApplicationContext(), AuthActivity.class);
                // NEW_TASK with CLEAR_TASK removes this activity from the stack, so back from the
                // login screen cannot return here.
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);

                startActivity(mIntent);
            }
        });

    }



    @Override
    public void onBackPressed() {
        // true moves the task back whether or not this activity is its root, so the screen stays
        // alive instead of being finished.
        moveTaskToBack(true);
    }

    /**
     * Returns true only when an active network is connected or connecting; no active network gives
     * false.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }



}
