package com.qualedex.game.recorder;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import d9.Globals;

import e.BaseActivity;

import java.util.ArrayList;

import k0.SplashScreenImpl31;
import k0.SplashScreenImpl;

/**
 * Trampoline activity: installs the splash screen, opens MainActivity and closes itself.
 */
public final class DummyActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle bundle) {
        ArrayList arrayList = Globals.items;
        // Pick the implementation matching the platform version, then go straight to the main screen.
        (Build.VERSION.SDK_INT >= 31 ? new SplashScreenImpl31(this) : new SplashScreenImpl(this)).install();
        startActivity(new Intent(this, MainActivity.class));
        // Finishing here keeps this activity off the back stack, so Back never returns to it.
        finish();
        super.onCreate(bundle);
    }
}
