/*
 * Runs a sliding-panel maze game on a SurfaceView: a 4x4 grid of randomly chosen ground and wall
 * panels, a player sprite that walks on its own and turns at walls or the grid edge, and a
 * difficulty-dependent number of enemies that walk the same way. The surface callbacks drive one
 * game thread: surfaceCreated makes it, surfaceChanged records the size and starts it, and
 * surfaceDestroyed clears the field the loop checks. Each pass resolves wall contacts, applies a
 * pending flick by sliding a wall panel into an adjacent ground cell, turns sprites at the edges,
 * moves them, checks for goal or capture, then draws. onTouchEvent hands the flick direction and
 * touch point to the loop through shared fields, and the end of a game opens ScoreActivity with
 * the step count.
 */
package com.solsavik.rx110.sneaking_ninja;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.Random;

public class GameMain extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    private SurfaceHolder mHolder;
    private volatile Thread mLooper;
    private Paint paint = new Paint();
    /**
     * Grid indexed [row][column]; PanelSet fills every cell with a new Panel before use, and flag
     * 0 on a panel marks ground, the only kind of cell a wall panel can slide into.
     */
    private Panel[][] panel = new Panel[4][4];
    private String mDifficulty = "";
    private Bitmap	ground, wall_corner_1, wall_corner_2, wall_corner_3, wall_corner_4, wall_cross, wall_straight;
    private Bitmap[]	player_1, player_2, player_3, player_4 , player_6, player_7, player_8, player_9;
    private Bitmap[]	enemy_2, enemy_4, enemy_6, enemy_8;
    private Player 		player;
    int						mWidth = 0, mHeight = 0;
    private float lastX = 0, lastY = 0;
    private float currentX = 0f, currentY = 0f;
    /**
     * mFlick holds the direction code from the latest touch event (4 left, 6 right, 8 up, 2 down,
     * 0 none); mMoveX and mMoveY are the column and row of the panel the loop last picked to
     * slide, and they keep that value until a new non-ground panel is found under the touch point.
     */
    private int mFlick = 0, mMoveX = 0, mMoveY = 0;
    /**
     * mVector is the player's direction code, using the same 2/4/6/8 scheme as mFlick; mFlgTemp is
     * scratch space for a panel swap; mStep counts successful slides and is sent as the score.
     */
    private int mFlgTemp = 0, mVector = 0, mStep = 0;
    /**
     * Passed to every move call and cycled through 1 to 60 by the game loop.
     */
    private	int mLoopCounter = 1;
    private Context mContext;
    private Bitmap mImageTemp;
    private Enemy[] enemy;
    /**
     * One direction code per enemy, indexed like enemy and sized with it in the constructor.
     */
    private int[] mVector_e;
    private MediaPlayer bgm;
    private Typeface typeface;

    /**
     * difficulty must be "Easy", "Normal" or "Hard": only those create the enemy array, its
     * direction array and the music player, which run, doDraw and stopSound all use.
     */
    public GameMain(Context context, String difficulty) {
        super(context);
        getHolder().addCallback(this);
        mContext = context;
        mDifficulty = difficulty;

        Log.d("display", "diff : " + mDifficulty);

        // ★画像を読み込む
        ground = BitmapFactory.decodeResource(getResources(), R.drawable.ground);
        wall_corner_1	= BitmapFactory.decodeResource(getResources(), R.drawable.wall_corner_1);
        wall_corner_2	= BitmapFactory.decodeResource(getResources(), R.drawable.wall_corner_2);
        wall_corner_3	= BitmapFactory.decodeResource(getResources(), R.drawable.wall_corner_3);
        wall_corner_4	= BitmapFactory.decodeResource(getResources(), R.drawable.wall_corner_4);
        wall_cross	= BitmapFactory.decodeResource(getResources(), R.drawable.wall_cross);
        wall_straight	= BitmapFactory.decodeResource(getResources(), R.drawable.wall_straight);
        // Each walking set holds four frames with the middle one repeated, so stepping through the
        // array plays frames 1, 2, 3, 2.
        player_1 = new Bitmap[] {BitmapFactory.decodeResource(getResources(), R.drawable.p_1_1),
                BitmapFactory.decodeResource(getResources(), R.drawable.p_1_2),
                BitmapFactory.decodeResource(getResources(), R.drawable.p_1_3),
                BitmapFactory.decodeResource(getResources(), R.drawable.p_1_2)
        };
        player_2 = new Bitmap[] {BitmapFactory.decodeResource(getResources(), R.drawable.p_2_1),
                BitmapFactory.decodeResource(getResources(), R.drawable.p_2_2),
                BitmapFactory.decodeResource(getResources(), R.drawable.p_2_3),
                BitmapFactory.decodeResource(getResources(), R.drawable.p_2_2)
        };
        player_3 = new Bitmap[] {BitmapFactory.decodeResource(getResources(), R.drawable.p_3_1),
                BitmapFactory.decodeResource(getResources(), R.drawable.p_3_2),
                BitmapFactory.decodeResource(getResources(), R.drawable.p_3_3),
                BitmapFactory.decodeResource(getResources(), R.drawable.p_3_2)
        };
        player_4 = new Bitmap[] {BitmapFactory.decodeResource(getResources(), R.drawable.p_4_1),
                BitmapFactory.decodeResource(getResources(), R.drawable.p_4_2),
                BitmapFactory.decodeResource(getResources(), R.drawable.p_4_3),
                BitmapFactory.decodeResource(getResources(), R.drawable.p_4_2)
        };
        player_6 = new Bitmap[] {BitmapFactory.decodeResource(getResources(), R.drawable.p_6_1),
                BitmapFactory.decodeResource(getResources(), R.drawable.p_6_2),
                BitmapFactory.decodeResource(getResources(), R.drawable.p_6_3),
                BitmapFactory.decodeResource(getResources(), R.drawable.p_6_2)
        };
        player_7 = new Bitmap[] {BitmapFactory.decodeResource(getResources(), R.drawable.p_7_1),
                BitmapFactory.decodeResource(getResources(), R.drawable.p_7_2),
                BitmapFactory.decodeResource(getResources(), R.drawable.p_7_3),
                BitmapFactory.decodeResource(getResources(), R.drawable.p_7_2)
        };
        player_8 = new Bitmap[] {BitmapFactory.decodeResource(getResources(), R.drawable.p_8_1),
                BitmapFactory.decodeResource(getResources(), R.drawable.p_8_2),
                BitmapFactory.decodeResource(getResources(), R.drawable.p_8_3),
                BitmapFactory.decodeResource(getResources(), R.drawable.p_8_2)
        };
        player_9 = new Bitmap[] {BitmapFactory.decodeResource(getResources(), R.drawable.p_9_1),
                BitmapFactory.decodeResource(getResources(), R.drawable.p_9_2),
                BitmapFactory.decodeResource(getResources(), R.drawable.p_9_3),
                BitmapFactory.decodeResource(getResources(), R.drawable.p_9_2)
        };
        enemy_2 = new Bitmap[] {BitmapFactory.decodeResource(getResources(), R.drawable.e_2_1),
                BitmapFactory.decodeResource(getResources(), R.drawable.e_2_2),
                BitmapFactory.decodeResource(getResources(), R.drawable.e_2_3),
                BitmapFactory.decodeResource(getResources(), R.drawable.e_2_2)
        };
        enemy_4 = new Bitmap[] {BitmapFactory.decodeResource(getResources(), R.drawable.e_4_1),
                BitmapFactory.decodeResource(getResources(), R.drawable.e_4_2),
                BitmapFactory.decodeResource(getResources(), R.drawable.e_4_3),
                BitmapFactory.decodeResource(getResources(), R.drawable.e_4_2)
        };
        enemy_6 = new Bitmap[] {BitmapFactory.decodeResource(getResources(), R.drawable.e_6_1),
                BitmapFactory.decodeResource(getResources(), R.drawable.e_6_2),
                BitmapFactory.decodeResource(getResources(), R.drawable.e_6_3),
                BitmapFactory.decodeResource(getResources(), R.drawable.e_6_2)
        };
        enemy_8 = new Bitmap[] {BitmapFactory.decodeResource(getResources(), R.drawable.e_8_1),
                BitmapFactory.decodeResource(getResources(), R.drawable.e_8_2),
                BitmapFactory.decodeResource(getResources(), R.drawable.e_8_3),
                BitmapFactory.decodeResource(getResources(), R.drawable.e_8_2)
        };
        player = new Player(player_1, player_2, player_3, player_4, player_6, player_7, player_8, player_9);

        //難易度に併せて敵とBGMのセットする
        if(mDifficulty.equals("Easy")){
            // Easy gets two enemies, Normal three and Hard five, each with its own slot in
            // mVector_e.
            enemy = new Enemy[2];
            mVector_e = new int[2];

            Log.d("display", "diff : " + mDifficulty);

            // Enemies get the same argument order as the player, but the slots the player call
            // fills with sets 1 to 3 reuse enemy_2 and those for sets 7 to 9 reuse enemy_8.
            enemy[0] = new Enemy(enemy_2, enemy_2, enemy_2, enemy_4, enemy_6, enemy_8, enemy_8, enemy_8);
            enemy[1] = new Enemy(enemy_2, enemy_2, enemy_2, enemy_4, enemy_6, enemy_8, enemy_8, enemy_8);
            // The music player is created here for the chosen difficulty and first started in run.
            bgm = MediaPlayer.create(getContext(), R.raw.bgm1);

        } else if(mDifficulty.equals("Normal")){
            enemy = new Enemy[3];
            mVector_e = new int[3];

            enemy[0] = new Enemy(enemy_2, enemy_2, enemy_2, enemy_4, enemy_6, enemy_8, enemy_8, enemy_8);
            enemy[1] = new Enemy(enemy_2, enemy_2, enemy_2, enemy_4, enemy_6, enemy_8, enemy_8, enemy_8);
            enemy[2] = new Enemy(enemy_2, enemy_2, enemy_2, enemy_4, enemy_6, enemy_8, enemy_8, enemy_8);
            bgm = MediaPlayer.create(getContext(), R.raw.bgm2);

        } else if(mDifficulty.equals("Hard")){
            enemy = new Enemy[5];
            mVector_e = new int[5];

            enemy[0] = new Enemy(enemy_2, enemy_2, enemy_2, enemy_4, enemy_6, enemy_8, enemy_8, enemy_8);
            enemy[1] = new Enemy(enemy_2, enemy_2, enemy_2, enemy_4, enemy_6, enemy_8, enemy_8, enemy_8);
            enemy[2] = new Enemy(enemy_2, enemy_2, enemy_2, enemy_4, enemy_6, enemy_8, enemy_8, enemy_8);
            enemy[3] = new Enemy(enemy_2, enemy_2, enemy_2, enemy_4, enemy_6, enemy_8, enemy_8, enemy_8);
            enemy[4] = new Enemy(enemy_2, enemy_2, enemy_2, enemy_4, enemy_6, enemy_8, enemy_8, enemy_8);
            bgm = MediaPlayer.create(getContext(), R.raw.bgm3);
        }

        //フォントを設定する
        typeface = Typeface.createFromAsset(getContext().getAssets(), "gomarice_rocks.ttf");
        // The same Paint draws both the STEP counter and the GOAL label in doDraw, so this font
        // applies to both.
        paint.setTypeface(typeface);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // The size is stored before the thread starts because PanelSet, called at the top of run,
        // centres the grid on mWidth.
        mWidth = width;
        mHeight = height;

        // スレッド動作開始
        if (mLooper != null && mLooper.getState() == Thread.State.NEW) {
            // Only a thread still in the NEW state is started, so a later size change on the same
            // surface does not start it a second time, which Thread would reject with an
            // exception.
            mLooper.start();
        }

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        // The thread is created but not started; surfaceChanged, which follows creation, starts it
        // once the surface size is known.
        mLooper = new Thread(this);

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Music stops as soon as the surface goes, before the loop notices the thread field has
        // changed.
        stopSound();

        // Clearing or replacing mLooper ends the game loop at its next check.
        mLooper = null;
    }

    @Override
    public void run() {
        // Each new game thread resets the score and rebuilds the grid, the player start and the
        // enemy placement from scratch.
        mStep = 0;

        //パネルのセット
        PanelSet(mDifficulty);

        //プレイヤーの座標をセット
        player.setTop(panel[0][0].getTop());
        // The player starts on the top-left cell, heading right (code 6).
        player.setLeft(panel[0][0].getLeft());
        mVector = 6;

        //敵の座標をセット
        int	e = 0;
        // [1][1]から順に、地面以外のパネル上へ敵を配置する
        for(int y = 1; y < 4; y ++){
            // Enemies are placed by scanning rows 1 to 3 and columns 1 to 3, so never in row 0 or
            // column 0; ground cells are skipped, and the inner condition stops placement once
            // every enemy has a cell.
            for(int x = 1; x < 4 && e <= enemy.length - 1; x ++){
                // A wall panel with any flag other than 3 puts the enemy on the panel's top-left
                // corner, facing left (code 4).
                if((panel[y][x].getFlg() != 0) & (panel[y][x].getFlg() != 3)){
                    enemy[e].setTop(panel[y][x].getTop());
                    enemy[e].setLeft(panel[y][x].getLeft());
                    mVector_e[e] = 4;
                    e ++;
                }else if(panel[y][x].getFlg() == 3){
                    enemy[e].setTop(panel[y][x].getTop());
                    // A flag-3 panel puts the enemy 112 pixels right of the panel's left edge
                    // instead, also facing left.
                    enemy[e].setLeft(panel[y][x].getLeft() + 112);
                    mVector_e[e] = 4;
                    e ++;
                }
            }
        }

        //BGMを再生する
        bgm.setLooping(true);
        // The looping music runs for the whole game and is stopped by stopSound, through GoScore
        // or surfaceDestroyed.
        bgm.start();

        //ゲームループ
        while (mLooper == Thread.currentThread()) {

            //★　プレイヤーとパネルの判定
            for(int y = 0; y < panel.length; y ++){
                // Every panel is checked against the player in row-major order; when several
                // overlap it, chkPoint runs on each in turn with the direction the previous one
                // returned, so the last overlapping panel has the final say.
                for(int x = 0; x < panel[y].length ; x ++){
                    if(panel[y][x].chkRect(player.chkRect())){                				//オブジェクトと接触の判断
                        mVector = panel[y][x].chkPoint(player.chkRect(), mVector);			//オブジェクトの衝突点を割り出し、キャラクターの進行方向を選択
                    }
                }
            }

            //敵とパネルの判定
            for(int y = 0; y < panel.length; y ++){
                for(int x = 0; x < panel[y].length ; x ++){
                    for(int count = 0; count < enemy.length; count ++){
                        // Enemies are resolved against the panels the same way as the player, each
                        // with its own entry in mVector_e.
                        if(panel[y][x].chkRect(enemy[count].chkRect())){
                            mVector_e[count] = panel[y][x].chkPoint(enemy[count].chkRect(), mVector_e[count]);
                        }
                    }
                }
            }


            //フリック判定
            if((mFlick != 0) & ((int)lastX > 0) & ((int)lastY > 0)){
                // Both touch coordinates must be above zero to count, and the zero-size Rect at
                // the touch point picks the non-ground panel under the finger; if none is there,
                // mMoveX and mMoveY keep the previous selection.
                for(int y = 0; y < panel.length; y ++){
                    for(int x = 0; x < panel[y].length; x ++){
                        //タッチ位置と重なる、地面以外のパネルを移動対象にする
                        boolean chkRect = panel[y][x].chkRect(new Rect((int)lastX, (int)lastY, (int)lastX, (int)lastY));

                        if((panel[y][x].getFlg() != 0) & chkRect){
                            mMoveX	 = x;
                            mMoveY = y;
                        }
                    }
                }
            }

            //フリックの向きに合わせて、パネルの移動処理
            switch(mFlick){
                // Flick down slides the selected panel one row down when that row exists and holds
                // ground; cases 4, 6 and 8 do the same to the left, right and up.
                case 2:
                    if(mMoveY + 1 <= 3){
                        if(panel[mMoveY + 1][mMoveX].getFlg() == 0){
                            mImageTemp = panel[mMoveY][mMoveX].getBitImage();
                            mFlgTemp	  = panel[mMoveY][mMoveX].getFlg();

                            // Because the target was ground, the source cell takes the ground
                            // image with flag 0 and the target takes the moved panel's image and
                            // flag, so a swap keeps the number of each panel type.
                            panel[mMoveY][mMoveX].setBitImage(panel[mMoveY + 1][mMoveX].getBitImage(), 0);
                            panel[mMoveY + 1][mMoveX].setBitImage(mImageTemp, mFlgTemp);

                            // Only a completed swap counts a step. The source cell is now ground,
                            // so later passes cannot select it again from the same touch point,
                            // and the kept selection now faces a non-ground neighbour, so a flick
                            // still held in mFlick does not keep sliding the same panel.
                            mStep ++;

                            //移動処理とキャラの判定
                            if(panel[mMoveY][mMoveX].chkRect(player.chkRect())){
                                // A player overlapping the vacated cell is shifted 128 pixels in
                                // the flick direction so it moves with the slide; enemies on that
                                // cell are shifted the same way just below.
                                player.setTop(player.getTop() + 128);
                            }

                            //移動処理と敵の判定
                            for(int count = 0; count < enemy.length; count ++){
                                if(panel[mMoveY][mMoveX].chkRect(enemy[count].chkRect())){
                                    enemy[count].setTop(enemy[count].getTop() + 128);
                                }
                            }
                        }
                    }
                    break;
                case 4:
                    if(mMoveX - 1 >= 0){
                        if(panel[mMoveY][mMoveX - 1].getFlg() == 0){
                            mImageTemp = panel[mMoveY][mMoveX].getBitImage();
                            mFlgTemp	  = panel[mMoveY][mMoveX].getFlg();

                            panel[mMoveY][mMoveX].setBitImage(panel[mMoveY][mMoveX - 1].getBitImage(), 0);
                            panel[mMoveY][mMoveX - 1].setBitImage(mImageTemp, mFlgTemp);

                            mStep ++;

                            //移動処理とキャラの判定
                            if(panel[mMoveY][mMoveX].chkRect(player.chkRect())){
                                player.setLeft(player.getLeft() - 128);
                            }

                            //移動処理と敵の判定
                            for(int count = 0; count < enemy.length; count ++){
                                if(panel[mMoveY][mMoveX].chkRect(enemy[count].chkRect())){
                                    enemy[count].setLeft(enemy[count].getLeft() - 128);
                                }
                            }
                        }
                    }
                    break;
                case 6:
                    if(mMoveX + 1 <= 3){
                        if(panel[mMoveY][mMoveX + 1].getFlg() == 0){
                            mImageTemp = panel[mMoveY][mMoveX].getBitImage();
                            mFlgTemp 	 = panel[mMoveY][mMoveX].getFlg();

                            panel[mMoveY][mMoveX].setBitImage(panel[mMoveY][mMoveX + 1].getBitImage(), 0);
                            panel[mMoveY][mMoveX + 1].setBitImage(mImageTemp, mFlgTemp);

                            mStep ++;

                            //移動処理とキャラの判定
                            if(panel[mMoveY][mMoveX].chkRect(player.chkRect())){
                                player.setLeft(player.getLeft() + 128);
                            }

                            //移動処理と敵の判定
                            for(int count = 0; count < enemy.length; count++){
                                if(panel[mMoveY][mMoveX].chkRect(enemy[count].chkRect())){
                                    enemy[count].setLeft(enemy[count].getLeft() + 128);
                                }
                            }
                        }
                    }
                    break;
                case 8:
                    if(mMoveY - 1 >= 0){
                        if(panel[mMoveY - 1][mMoveX].getFlg() == 0){
                            mImageTemp = panel[mMoveY][mMoveX].getBitImage();
                            mFlgTemp	 = panel[mMoveY][mMoveX].getFlg();

                            panel[mMoveY][mMoveX].setBitImage(panel[mMoveY - 1][mMoveX].getBitImage(), 0);
                            panel[mMoveY - 1][mMoveX].setBitImage(mImageTemp, mFlgTemp);

                            mStep ++;

                            //移動処理とキャラの判定
                            if(panel[mMoveY][mMoveX].chkRect(player.chkRect())){
                                player.setTop(player.getTop() - 128);
                            }

                            //移動処理と敵の判定
                            for(int count = 0; count < enemy.length; count ++){
                                if(panel[mMoveY][mMoveX].chkRect(enemy[count].chkRect())){
                                    enemy[count].setTop(enemy[count].getTop() - 128);
                                }
                            }
                        }
                    }
                    break;
            }

            //ステップ数の上限
            if(mStep > 999){
                // The step count is clamped so it never exceeds 999.
                mStep = 999;
            }

            //パネルの端にプレイヤーが来た時に、進行方向を逆方向へ転換させる
            if(player.getLeft() + 32 < panel[0][0].getLeft()){
                // The else-if chain applies one edge rule per pass: past the left edge by more
                // than 32 pixels the player turns right, past the right edge it turns left, above
                // the top it turns down.
                mVector = 6;
            }else if(player.getLeft() + 32 > panel[0][3].getRight()){
                mVector = 4;
            }else if(player.getTop() + 63 < panel[0][0].getTop()){
                mVector = 2;
            }else if((player.getBottom() > panel[3][3].getBottom()) & (player.getLeft() > panel[3][3].getLeft())){
                // The goal test, bottom below the last row and left beyond panel[3][3]'s left
                // edge, comes before the general bottom rule, which uses the same row's bottom;
                // otherwise reaching the goal would just turn the player upward. Status 0 marks a
                // clear, and the return ends the thread.
                GoScore(0);
                return;
            }else if(player.getBottom() > panel[3][0].getBottom()){
                // Below the grid anywhere else, the player turns up (code 8).
                mVector = 8;
            }

            //パネルの端に敵達が来た時に、進行方向を逆方向へ転換させる
            for(int count = 0; count < enemy.length; count++){
                // Enemies follow the same edge rules with a 33-pixel right margin and no goal
                // case, so at an edge they only reverse.
                if(enemy[count].getLeft() + 32 < panel[0][0].getLeft()){
                    mVector_e[count] = 6;
                }else if(enemy[count].getLeft() + 33 > panel[0][3].getRight()){
                    mVector_e[count] = 4;
                }else if(enemy[count].getTop() + 63 < panel[0][0].getTop()){
                    mVector_e[count] = 2;
                }else if(enemy[count].getBottom() > panel[3][0].getBottom()){
                    mVector_e[count] = 8;
                }
            }

            //プレイヤーの移動
            player.move(mLoopCounter, mVector);

            //敵達の移動
            for(int count = 0; count < enemy.length; count ++){
                // Movement uses the directions settled above, so this pass's wall contacts and
                // edge turns already apply.
                enemy[count].move(mLoopCounter, mVector_e[count]);
            }

            //ゲームオーバー判定、敵達が一人でもプレイヤーに触れたらifの中に
            for(int count = 0; count < enemy.length; count ++){
                // After moving, any enemy whose chk_p reports contact with the player ends the
                // game with status 1.
                if(enemy[count].chk_p(player.chkRect())){
                    GoScore(1);
                    return;
                }
            }

            //画面にオブジェクトを描画
            doDraw();

            //ループカウンターを回す
            mLoopCounter ++;

            //ループカウンターを1〜60の範囲で回す
            if(mLoopCounter > 60){
                // mLoopCounter wraps from 61 back to 1, keeping it within 1 to 60 for move.
                mLoopCounter = 1;
            }

            // スレッド負荷軽減のため
            try {
                // The 10 ms sleep sets the pace between passes; an interrupt only cuts one sleep
                // short.
                Thread.sleep(10);
            } catch (InterruptedException e1) {
            }
        }
    }


    /**
     * Creates the 16 Panel objects, gives each a random panel type drawn from per-difficulty
     * counts, then lays them out as a grid centred horizontally. Any difficulty other than Easy or
     * Normal uses the Hard counts.
     */
    private void PanelSet(String difficulty){
        // p[i] is how many panels of type i, the same index PanelCG takes, remain to place; in all
        // three branches the seven counts add up to 15.
        int[]	p = new int[7];
        Random 	rnd = new Random();

//配列のnewをしておく
        for(int y = 0; y < panel.length; y ++){
            for(int x = 0; x < panel[y].length; x ++){
                panel[y][x] = new Panel();
            }
        }

//ifの条件で、パネルの枚数管理
        if(difficulty.equals("Easy")){
            // Easy: three ground, three each of corner types 3 and 4 and straight walls, one each
            // of corner types 1 and 2 and the cross.
            p[0] = 3; p[1] = 1; p[2] = 1; p[3] = 3; p[4] = 3; p[5] = 1; p[6] = 3;

        }else if(difficulty.equals("Normal")){
            p[0] = 1; p[1] = 1; p[2] = 2; p[3] = 4; p[4] = 4; p[5] = 1; p[6] = 2;

        }else{
            p[0] = 1; p[1] = 1; p[2] = 1; p[3] = 4; p[4] = 4; p[5] = 1; p[6] = 3;

        }

//残り枚数に合わせてパネルをランダムに配置する
        for(int y = 0; y < panel.length; y ++){
            for(int x = 0; x < panel[y].length; x ++){
                if((x == 0) & (y == 0)){
//[0][0]にはランダムでwall_crossかwall_straightが来る
                    int	cg = rnd.nextInt(2) + 5;
                    // Cell [0][0], the player's start, always takes type 5 or 6, since nextInt(2)
                    // is 0 or 1, and uses up one of that type's count.
                    p[cg] --;
                    PanelCG(0,0,cg);
                }else{
                    for(int count = 0; count < p.length; count ++){
                        // Other cells walk the types in order and take the first one with a count
                        // left whose coin flip comes up 1; with Easy, cell [0][1] takes ground on
                        // a 1, otherwise tries corner type 1, and so on.
                        if((p[count] > 0 ) & (rnd.nextInt(2) == 1) ){
                            PanelCG(y,x,count);
                            p[count] --;
                            break;
                        }else if(count == p.length - 1){
                            // When the walk reaches the last index without a pick, the cell gets
                            // type 6 and its count is decremented. After [0][0] uses one of the 15
                            // counted panels, 14 remain for 15 cells, so at least one cell always
                            // comes from this branch.
                            PanelCG(y,x,p.length - 1);
                            p[p.length - 1] --;
                        }
                    }
                }
            }
        }

//パネルの座標を左上起点で作っていく
        panel[0][0].setTop(63); panel[0][0].setLeft(mWidth / 2 - 256);
        // The top-left panel sits 63 pixels down with its left edge at mWidth / 2 - 256, and every
        // other panel chains off its left neighbour's right edge or the row above's bottom edge;
        // for a surface 1080 pixels wide, panel[0][0].getLeft() is 284.
        panel[0][1].setTop(panel[0][0].getTop()); panel[0][1].setLeft(panel[0][0].getRight());
        panel[0][2].setTop(panel[0][1].getTop()); panel[0][2].setLeft(panel[0][1].getRight());
        panel[0][3].setTop(panel[0][2].getTop()); panel[0][3].setLeft(panel[0][2].getRight());

        panel[1][0].setTop(panel[0][0].getBottom()); panel[1][0].setLeft(panel[0][0].getLeft());
        panel[1][1].setTop(panel[1][0].getTop()); panel[1][1].setLeft(panel[1][0].getRight());
        panel[1][2].setTop(panel[1][1].getTop()); panel[1][2].setLeft(panel[1][1].getRight());
        panel[1][3].setTop(panel[1][2].getTop()); panel[1][3].setLeft(panel[1][2].getRight());

        panel[2][0].setTop(panel[1][0].getBottom()); panel[2][0].setLeft(panel[0][0].getLeft());
        panel[2][1].setTop(panel[2][0].getTop()); panel[2][1].setLeft(panel[2][0].getRight());
        panel[2][2].setTop(panel[2][1].getTop()); panel[2][2].setLeft(panel[2][1].getRight());
        panel[2][3].setTop(panel[2][2].getTop()); panel[2][3].setLeft(panel[2][2].getRight());

        panel[3][0].setTop(panel[2][0].getBottom()); panel[3][0].setLeft(panel[0][0].getLeft());
        panel[3][1].setTop(panel[3][0].getTop()); panel[3][1].setLeft(panel[3][0].getRight());
        panel[3][2].setTop(panel[3][1].getTop()); panel[3][2].setLeft(panel[3][1].getRight());
        panel[3][3].setTop(panel[3][2].getTop()); panel[3][3].setLeft(panel[3][2].getRight());
    }

//パネルの画像をここでセットしている
    private void PanelCG(int y,int x,int cg){
        // Type index and panel flag are the same number: 0 is ground, 1 to 4 the corner walls, 5
        // the cross and 6 the straight wall. Any other value sets nothing.
        switch(cg){
            case 0:
                panel[y][x].setBitImage(ground, 0);
                break;
            case 1:
                panel[y][x].setBitImage(wall_corner_1, 1);
                break;
            case 2:
                panel[y][x].setBitImage(wall_corner_2, 2);
                break;
            case 3:
                panel[y][x].setBitImage(wall_corner_3, 3);
                break;
            case 4:
                panel[y][x].setBitImage(wall_corner_4, 4);
                break;
            case 5:
                panel[y][x].setBitImage(wall_cross, 5);
                break;
            case 6:
                panel[y][x].setBitImage(wall_straight, 6);
                break;
        }

    }

    //画面遷移の処理、Statusでクリア、ゲームオーバーの判断
    private void GoScore(int status) {
        //BGMを停止
        stopSound();

        // GoScore runs on the game thread, so this half-second pause holds the last drawn frame
        // before the score screen is requested.
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
        }

        // The Intent is built with the application context, while startActivity is called on the
        // view's own context.
        Intent selectIntent = new Intent(mContext.getApplicationContext(), ScoreActivity.class);

        selectIntent.putExtra("DIFFICULTY", mDifficulty);
        selectIntent.putExtra("SCORE", mStep);
        selectIntent.putExtra("STATUS", status);

        // run returns right after each GoScore call, so the game thread ends once the score screen
        // is requested.
        mContext.startActivity(selectIntent);

    }


    //BGMの停止
    void stopSound(){
        // Called from both GoScore on the game thread and surfaceDestroyed; an IOException from
        // prepare is ignored, leaving the player unprepared.
        bgm.stop();
        // Prepared again, so that the next run can start it.
        try {
            bgm.prepare();
        } catch (IOException e) {
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // bgm is never recreated, so once the view leaves its window it cannot play music again.
        bgm.release();
    }


    /**
     * 描画処理
     */
    public void doDraw() {

//画面ロック
        Canvas canvas = mHolder.lockCanvas();

        // lockCanvas returns null when the surface is not available, and then the whole frame is
        // skipped.
        if (canvas != null) {
// 背景色を黒で塗りつぶす
            canvas.drawColor(Color.BLACK);


//パネルの描写処理
            for(int y = 0; y < panel.length; y ++){
                for(int x = 0; x < panel[y].length; x ++){
                    panel[y][x].drawImage(canvas);
                }
            }

            // Colour and size are set on every draw because the shared Paint switches between
            // white and red within one frame.
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
            paint.setTextSize(48);
            // drawText's y is the text baseline, so using the text size as y keeps the STEP line
            // inside the top of the screen.
            canvas.drawText("STEP:" + mStep, 0, paint.getTextSize(), paint);

            //キャラの描写処理
            player.drawImage(canvas);
            // Characters are drawn after the panels so they appear on top of them.
            for(int count = 0; count < enemy.length; count ++){
                enemy[count].drawImage(canvas);
            }

            paint.setColor(Color.RED);
            paint.setAntiAlias(true);
            paint.setTextSize(48);
            // GOAL is drawn just under panel[3][3], the cell whose lower edge the player must pass
            // to clear the game.
            canvas.drawText("GOAL", panel[3][3].getLeft(), panel[3][3].getBottom() + paint.getTextSize(), paint);

            // 画面ロック解除
            mHolder.unlockCanvasAndPost(canvas);
        }

    }

    /**
     * タッチリスナ
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Every event first clears mFlick, so a direction lasts only from one ACTION_MOVE until
        // the next event; the game loop reads it in between.
        mFlick = 0;

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                // The press point is stored once per gesture; moves are measured from it, and the
                // game loop uses it to pick which panel to slide.
                lastX = event.getX();
                lastY = event.getY();

                break;

            case MotionEvent.ACTION_MOVE:

                currentX = event.getX();
                currentY = event.getY();

                //タッチポイント座標とリフトポイント座標を比較
                if(Math.abs(currentX - lastX) > Math.abs(currentY - lastY)){
                    // The axis with the larger displacement wins: a drag from x=100 to x=40 while
                    // y changes by 10 gives 4 (left); equal changes on both axes leave mFlick at
                    // 0.
                    if(currentX - lastX < 0){
                        mFlick = 4;
                    }else{
                        mFlick = 6;
                    }
                } else if (Math.abs(currentX - lastX) < Math.abs(currentY - lastY)){
                    if(currentY - lastY < 0){
                        mFlick = 8;
                    }else{
                        mFlick = 2;
                    }
                }

                break;

            case MotionEvent.ACTION_UP:

                // Lifting the finger cancels any pending flick.
                mFlick = 0;

                break;

            default:
        }

        // Returning true consumes the gesture so the later MOVE and UP events reach this view.
        return true;
    }
}
