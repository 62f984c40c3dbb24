/*
 * Shows no layout of its own. It asks for the downloader service to start before opening the
 * splash screen, and finish() removes this screen from the back stack so Back from the splash does
 * not return to it.
 */
package com.veltaza.storysaver;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.veltaza.storysaver.main_class.SplashActivity;

/**
 * Launcher: starts the copied-link downloader service, then hands over to the splash screen.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent serviceIntent = new Intent(this, ForegroundService.class);
        serviceIntent.setAction("com.marothiatechs.foregroundservice.action.startforeground");
        startService(serviceIntent);
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }
}
