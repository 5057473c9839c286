/*
 * Shows a GameMain view as the whole screen, built with the DIFFICULTY text that the start screen
 * put in the launching Intent.
 */
package com.solsavik.rx110.sneaking_ninja;

import android.app.Activity;
import android.os.Bundle;

public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new GameMain(this, getIntent().getStringExtra("DIFFICULTY")));
    }
}
