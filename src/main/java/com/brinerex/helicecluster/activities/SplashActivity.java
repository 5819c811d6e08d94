package com.brinerex.helicecluster.activities;

import android.app.Activity;
import android.os.Bundle;

import com.brinerex.helicecluster.R;

/**
 * The launcher. Its layout hosts SplashActivityFragment, which does the start-up loading and then
 * opens MainActivity.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    }
}
