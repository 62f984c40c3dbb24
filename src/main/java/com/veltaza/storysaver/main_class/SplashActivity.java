/*
 * Shows a full-screen splash, restores a saved session, and routes the user to NewDisplayActivity
 * when the session checks out or to ProceedLoginActivity otherwise. onCreate first creates the
 * interstitial and starts loading it, then runs SessionCheckTask if the network is up. The task's
 * onPreExecute copies the saved cookie, CSRF, user id and session id from the "instaSaver"
 * preferences into InstaUtility. doInBackground asks InstaUtility.sessionCheck(), and
 * onPostExecute schedules the next activity. The interstitial is shown right after that activity
 * starts, and only if it has finished loading by then.
 */
package com.veltaza.storysaver.main_class;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.veltaza.storysaver.R;

import java.util.TimerTask;

public class SplashActivity extends AppCompatActivity {

    private static final int DELAY_TIME = 2000;
    Intent proceedLoginIntent;
    Intent newDisplayIntent;
    private String uname;
    private boolean isEnter;
    private InterstitialAd mInterstitialAdMob;
    private static final int PERMISSION_REQUEST_CODE = 786;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        System.out.println("AppLogin_onCreate");
        // Title removal must be requested before setContentView, and the fullscreen flag is set
        // before the layout is attached.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        //For Admob
        mInterstitialAdMob = showAdmobFullAd();
        //load Admob ad
        loadAdmobAd();

        // Must come after the ad is created, because the delayed runnables scheduled from here
        // read mInterstitialAdMob.isLoaded().
        initializeComponent();
    }

    private void initializeComponent() {
            // Without a connection no task runs; the dialog stays up with only the message, and
            // nothing here moves on.
            if (NetworkUtil.isNetworkConnected(this)) {
                System.out.println("AppLogin_check network connection");
                new SessionCheckTask().execute();
            } else {
                ProgressDialog pDialog = new ProgressDialog(this);
                pDialog.setIndeterminate(true);
                pDialog.setMessage("Please check network connection. Try again later.");
                pDialog.show();
            }
    }

    /////////////////// For Admob full app ///////////////////////////
    private InterstitialAd showAdmobFullAd() {
        // Creates and configures the ad without showing it; the unit id comes from the
        // Admob_interstitial_full string resource.
        final InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.Admob_interstitial_full));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                // Loads a fresh ad once one is dismissed, since an interstitial can be shown only
                // once per load.
                loadAdmobAd();
            }

            @Override
            public void onAdOpened() {
            }
        });
        return interstitialAd;
    }

    private void loadAdmobAd(){
        AdRequest adRequest = new AdRequest.Builder().build();
        // Requires mInterstitialAdMob to be assigned first, which onCreate does just before
        // calling this.
        mInterstitialAdMob.loadAd(adRequest);
    }

    private void showAdmobInterstitial() {
        // Does nothing when no ad has finished loading, so navigation never waits on an ad.
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }

    private class SessionCheckTask extends AsyncTask<Void, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Missing keys fall back to "1.0", except csrf, which defaults to null. This runs on
            // the main thread, so InstaUtility holds the saved values before doInBackground checks
            // them.
            SharedPreferences shared = getSharedPreferences("instaSaver", Context.MODE_PRIVATE);
            String cook = shared.getString("cook", "1.0");
            uname = shared.getString("uname", "1.0");
            InstaUtility.setCookies(cook);
            String csrf = shared.getString("csrf", null);
            InstaUtility.setCsrf(csrf, null);
            InstaUtility.setDs_user_id(shared.getString("userId", "1.0"));
            InstaUtility.setSessionId(shared.getString("sessionId", "1.0"));
            System.out.println("AppLogin_sessionId"+shared.getString("userId", "1.0"));
        }
        @Override
        protected String doInBackground(Void... voids) {
            try {
                // If sessionCheck throws, isEnter keeps its earlier value, which is false on a
                // first run, so the login screen follows.
                isEnter = InstaUtility.sessionCheck();
                System.out.println("AppLoginisEnter"+isEnter);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String aVoid) {

            proceedLoginIntent = new Intent(getApplicationContext(), ProceedLoginActivity.class);
            newDisplayIntent = new Intent(getApplicationContext(), NewDisplayActivity.class);
            // Marks the first launch: "u" reads 0 only when it has never been set, and commit
            // writes it synchronously before going on.
            if (getSharedPreferences("instaSaver",MODE_PRIVATE).getInt("u",0)==0) {
                System.out.println("AppLogin_shared" + getSharedPreferences("instaSaver", MODE_PRIVATE).getInt("u", 0));
                SharedPreferences.Editor editor = getSharedPreferences("instaSaver", MODE_PRIVATE).edit();
                editor.putInt("u", 1);
                editor.commit();
            }
            // A valid session waits 5000 ms and then opens NewDisplayActivity; otherwise the wait
            // is 1500 ms before ProceedLoginActivity. Both branches start the same activity
            // whether or not the ad is ready, and show the ad afterwards only when it has loaded.
            if(isEnter){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(mInterstitialAdMob.isLoaded()) {
                            System.out.println("AppLoginSuccessDirect");
                            startActivity(newDisplayIntent);
                            showAdmobInterstitial();
                        }else{
                            System.out.println("AppLoginSuccessDirect");
                            startActivity(newDisplayIntent);
                        }
                    }
                }, 5000);
            }else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(mInterstitialAdMob.isLoaded()) {
                            System.out.println("AppLogin");
                            startActivity(proceedLoginIntent);
                            showAdmobInterstitial();
                        }else{
                            System.out.println("AppLogin");
                            startActivity(proceedLoginIntent);
                        }
                    }
                }, 1500);

            }
        }

        /**
         * Holds the intent given at construction and starts it when the task runs; TimerLogin
         * below works the same way.
         */
        class AfterLogin extends TimerTask {
            final Intent afterIntent;

            AfterLogin(Intent intent) {
                super();
                afterIntent = intent;
            }

            @Override
            public void run() {
                startActivity(afterIntent);
            }

        }

        class TimerLogin extends TimerTask {

            final Intent loginIntent;

            TimerLogin(Intent intent) {
                super();
                loginIntent = intent;
            }

            @Override
            public void run() {
                startActivity(loginIntent);
            }

        }

    }

}
