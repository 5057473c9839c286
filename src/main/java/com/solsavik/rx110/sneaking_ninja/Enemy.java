/*
 * Enemy is a Player with the same frames and movement that can also report whether its 64-pixel
 * square overlaps the player's rectangle.
 */
package com.solsavik.rx110.sneaking_ninja;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class Enemy extends Player {

    public Enemy(Bitmap[]... images) {
        super(images);
    }

    //プレイヤーに触れたか
    public boolean chk_p(Rect player) {
        return Rect.intersects(chkRect(), player);
    }
}
