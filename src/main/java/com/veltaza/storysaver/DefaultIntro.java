package com.veltaza.storysaver;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.github.paolorotolo.appintro.AppIntro;

public final class DefaultIntro extends AppIntro {

    @Override
    public void init(Bundle savedInstanceState) {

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



    public void getStarted(View v){

        Intent i=new Intent(DefaultIntro.this,MainActivity.class);
        startActivity(i);
    }
}
