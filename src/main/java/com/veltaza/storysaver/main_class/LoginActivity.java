/*
 * Runs the login call InstaUtility.loginnew(AuthActivity.cookie) as soon as the screen is created
 * and again on each button press, with a progress dialog shown meanwhile. A "true" result stores
 * the cookie, csrf, user id and session id from InstaUtility in the "instaSaver" preferences and
 * opens NewDisplayActivity. Any other non-empty result reports a failure, while an empty one
 * leaves the dialog up with a not-found message. An AdMob interstitial is built and loaded in
 * onCreate, shown after a successful login and reloaded each time it is closed.
 */
package com.veltaza.storysaver.main_class;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.veltaza.storysaver.R;
import com.veltaza.storysaver.Rn.AuthActivity;

public class LoginActivity extends AppCompatActivity {
    private static final String TAG = "LoginActivity";
    private Button btn_login;
    ProgressDialog pDialog;
    private InterstitialAd mInterstitialAdMob;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The field must be assigned first, because loadAdmobAd calls loadAd on it.
        mInterstitialAdMob = showAdmobFullAd();
        loadAdmobAd();

        btn_login = findViewById(R.id.btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        // The login starts without waiting for a button press.
        new Login().execute();
    }

    public void login() {
        Log.d(TAG, "Login");
        // validate() returns true in every case, so this branch is never taken and a Login task
        // always starts.
        if (!validate()) {
            onLoginFailed();
            return;
        }
        // The button stays disabled until the task's result re-enables it, so one press starts at
        // most one task.
        btn_login.setEnabled(false);
        new Login().execute();
        }
    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing this screen.
        moveTaskToBack(true);
    }


    public boolean validate() {
        boolean valid = true;

        return valid;
    }

    public void onLoginSuccess() {
        btn_login.setEnabled(true);

        Intent intent = new Intent(LoginActivity.this, NewDisplayActivity.class);
        startActivity(intent);
        // The ad is shown only after NewDisplayActivity has been started, and only if it has
        // finished loading.
        showAdmobInterstitial();
        System.out.println("RajanLoginSuccess");
    }

    @SuppressLint("WrongConstant")
    public void onLoginFailed() {
        Toast.makeText(getBaseContext(), "Login failed", Toast.LENGTH_SHORT).show();
        btn_login.setEnabled(true);
    }
    private class Login extends AsyncTask<String, String, String> {

        /**
         * result starts empty, so an exception in doInBackground leads onPostExecute into the
         * "User not found!" branch.
         */
        String result="";
        @Override
        protected void onPreExecute() {
            // Every task creates its own dialog and overwrites the shared field, so onPostExecute
            // dismisses the latest one.
            pDialog = new ProgressDialog(LoginActivity.this);
            pDialog.setIndeterminate(true);
            pDialog.setMessage("Authenticating...");
            pDialog.show();
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String...params) {

            try {
                result = InstaUtility.loginnew(AuthActivity.cookie);
                System.out.println("Rajan_storeAccessToken");

            } catch (Exception e1) {
                e1.printStackTrace();
            }

            return null;
        }
        @Override
        protected void onPostExecute(String responseId) {
            SharedPreferences myPrefs = getSharedPreferences("instaSaver", MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = myPrefs.edit();
            pDialog.dismiss();
            // The dialog is dismissed and then shown again with the not-found message, so it stays
            // on screen; the button is enabled again for another try.
            if (result.isEmpty()) {
                pDialog.setMessage("User not found!");
                pDialog.show();
                btn_login.setEnabled(true);
            } else if(result.equals("true")){
                prefsEditor.putString("cook", InstaUtility.getCookies());
                prefsEditor.putString("csrf", InstaUtility.getCsrf());
                prefsEditor.putString("userId", InstaUtility.getDs_user_id());
                prefsEditor.putString("sessionId", InstaUtility.getSessionid());
                // commit writes synchronously, so the values are saved before onLoginSuccess
                // starts the next screen.
                prefsEditor.commit();

                onLoginSuccess();

            }else {
                onLoginFailed();
            }
        }
    }
    /**
     * Builds and configures the interstitial without showing it; loading and showing happen in the
     * two methods below.
     */
    private InterstitialAd showAdmobFullAd(){
        InterstitialAd mInterstitialAdMob = new InterstitialAd(this);
        mInterstitialAdMob.setAdUnitId(getString(R.string.Admob_interstitial_full));

        mInterstitialAdMob.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdOpened() { }
            @Override
            public void onAdClosed() {
                // Loading again after each close means a later showAdmobInterstitial has a fresh
                // ad to show.
                loadAdmobAd();
            }
        });
        return mInterstitialAdMob;
    }

    private void loadAdmobAd(){
        mInterstitialAdMob.loadAd(new AdRequest.Builder().build());
    }
    private void showAdmobInterstitial() {
        // If the ad is not loaded yet, nothing is shown and the login flow goes on without
        // waiting.
        if (mInterstitialAdMob!= null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }

}
