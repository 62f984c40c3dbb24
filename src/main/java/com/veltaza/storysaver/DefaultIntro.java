/*
 * Shows a one-slide intro built on the AppIntro library, then opens MainActivity when the user
 * skips, finishes, or triggers getStarted.
 */
package com.veltaza.storysaver;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;

public final class DefaultIntro extends AppIntro {

    @Override
    public void init(Bundle savedInstanceState) {
        // The single slide uses the app_name string resource as its title and Constant.app_name as
        // its description, with the logo drawable on a fixed background colour.
        addSlide(AppIntroFragment.newInstance(getString(R.string.app_name), Constant.app_name,
                R.drawable.logo, Color.parseColor("#4a148c")));
    }


    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        Intent i=new Intent(DefaultIntro.this,MainActivity.class);
        startActivity(i);
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        Intent i=new Intent(DefaultIntro.this,MainActivity.class);
        startActivity(i);
    }



    /**
     * Opens MainActivity like skip and done do, but without calling into the AppIntro superclass;
     * its single View parameter fits a click-handler signature.
     */
    public void getStarted(View v){

        Intent i=new Intent(DefaultIntro.this,MainActivity.class);
        startActivity(i);
    }
}
