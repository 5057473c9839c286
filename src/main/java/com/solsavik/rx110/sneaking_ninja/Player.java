/*
 * Keeps a character's top-left position and its current frame; move shifts the position 2 px
 * toward a keypad direction and picks the walking frame, and drawImage paints that frame there.
 */
package com.solsavik.rx110.sneaking_ninja;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class Player {
    // Walking frames of directions 1, 2, 3, 4, 6, 7, 8, 9 in that order.
    private Bitmap[][] mImages;
    private Bitmap mImage;
    private int	mTop = 0, mLeft = 0;

    public Player(Bitmap[]... images) {
        mImages = images;
        // Starts on row 4, which is direction 6 (right), frame 0.
        mImage = images[4][0];
    }

    public void setTop(int top) { mTop = top; }
    public void setLeft(int left) { mLeft = left; }
    public int getTop() { return mTop; }
    public int getLeft() { return mLeft; }
    public int getBottom() { return mTop + 64; }

    public Rect chkRect() {
        return new Rect(mLeft, mTop, mLeft + 64, mTop + 64);
    }

    //2pxずつ進み、ループカウンター15回ごとに歩きの絵を切り替える
    public void move(int loopCounter, int vector) {
        // Keypad: 7 8 9 above, 4 6 beside, 1 2 3 below.
        mLeft += ((vector - 1) % 3 - 1) * 2;
        // For vector 7, (7 - 1) / 3 = 2 gives 1 - 2 = -1, so the top moves up 2 px; vector 1 moves
        // it down 2.
        mTop += (1 - (vector - 1) / 3) * 2;
        // Rows skip keypad 5, so 6 maps to row 4; loopCounter 1 to 15 gives frame 0, and 60 gives
        // frame 3.
        mImage = mImages[vector < 5 ? vector - 1 : vector - 2][(loopCounter - 1) / 15];
    }

    public void drawImage(Canvas canvas) {
        canvas.drawBitmap(mImage, mLeft, mTop, null);
    }
}
