/*
 * Shows the finished game's difficulty label, CLEAR or GAME OVER from the STATUS extra, and the
 * SCORE count formatted with the step string.
 */
package com.solsavik.rx110.sneaking_ninja;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class ScoreActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score);

        // A missing STATUS shows GAME OVER, and a missing SCORE shows 0.
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.difficulty)).setText(intent.getStringExtra("DIFFICULTY"));
        // STATUS 0 is a clear, 1 a game over.
        ((TextView) findViewById(R.id.result)).setText(intent.getIntExtra("STATUS", 1) == 0 ? R.string.clear : R.string.game_over);
        ((TextView) findViewById(R.id.score)).setText(getString(R.string.step, intent.getIntExtra("SCORE", 0)));
    }
}
