/*
 * Launch entry that shows the splash screen, starts MainActivity and finishes itself so it leaves
 * the back stack.
 */
package com.qualedex.game.recorder;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;


import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import androidx.core.splashscreen.SplashScreen;

public final class DummyActivity extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle bundle) {
        // Install the splash screen, then go straight to the main screen.
        SplashScreen.installSplashScreen(this);
        startActivity(new Intent(this, MainActivity.class));
        finish();
        // The superclass call comes after installing the splash screen, which the splash library
        // needs to happen first.
        super.onCreate(bundle);
    }
}
