/*
 * Start screen with one button per difficulty; pressing one runs onDifficulty, which opens
 * GameActivity with that button's label as the DIFFICULTY extra.
 */
package com.solsavik.rx110.sneaking_ninja;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    //押されたボタンの難易度(Easy, Normal, Hard)でゲーム画面を開く
    public void onDifficulty(View view) {
        Intent intent = new Intent(this, GameActivity.class);
        // The visible label itself is the difficulty value, so renaming a button changes what
        // GameMain and the score screen receive.
        intent.putExtra("DIFFICULTY", ((Button) view).getText().toString());
        startActivity(intent);
    }
}
