package com.solsavik.rx110.sneaking_ninja;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class Panel {
    // Sides in the order up, down, left, right: their offsets from the cell's centre.
    private static final int[] SIDE_X = {0, 0, -1, 1};
    private static final int[] SIDE_Y = {-1, 1, 0, 0};
    // Open sides of each kind, one bit a side in that order: 0 ground, 1 to 4 the corners
    // (right-down, up-left, up-right, left-down), 5 cross, 6 straight (left-right).
    private static final int[] OPEN = {0b0000, 0b1010, 0b0101, 0b1001, 0b0110, 0b1111, 0b1100};

    private int	mTop = 0, mLeft = 0, mFlg = 0;
    private Bitmap mImage;

    public void setTop(int top) { mTop = top; }
    public void setLeft(int left) { mLeft = left; }
    public int getTop() { return mTop; }
    public int getLeft() { return mLeft; }
    public int getRight() { return mLeft + 128; }
    public int getBottom() { return mTop + 128; }

    public void setBitImage(Bitmap image, int flg) {
        mImage = image;
        mFlg = flg;
    }
    public Bitmap getBitImage() { return mImage; }
    public int getFlg() { return mFlg; }

    //パネルとキャラ(またはタッチ位置)が重なっているか
    public boolean chkRect(Rect r) {
        return r.intersects(mLeft, mTop, getRight(), getBottom());
    }

    public void drawImage(Canvas canvas) {
        canvas.drawBitmap(mImage, mLeft, mTop, null);
    }

    /**
     * The character's new direction (keypad digits) when its feet (r.centerX(), r.bottom) stand
     * on one of the cell's four entry points, 32 px from its centre; else vector as it was.
     */
    public int chkPoint(Rect r, int vector) {
        for(int s = 0; s < 4; s ++){
            if((r.centerX() != mLeft + 64 + SIDE_X[s] * 32) | (r.bottom != mTop + 64 + SIDE_Y[s] * 32)){
                continue;
            }
            // The direction out through this side; the opposite keypad digit is 10 - out.
            int out = 5 + SIDE_X[s] - 3 * SIDE_Y[s];
            if(vector == 10 - out){
                //閉じた辺(地面を含む)では引き返す
                if((OPEN[mFlg] & (1 << s)) == 0){
                    return out;
                }
                //角では、もう一方の開いた辺へ斜めに進む
                if((mFlg >= 1) & (mFlg <= 4)){
                    int t = Integer.numberOfTrailingZeros(OPEN[mFlg] & ~(1 << s));
                    return 5 + (SIDE_X[t] - SIDE_X[s]) - 3 * (SIDE_Y[t] - SIDE_Y[s]);
                }
            }else if(vector % 2 == 1){
                //斜めに来たら、この辺からまっすぐ出ていく
                return out;
            }
            return vector;
        }
        return vector;
    }
}
