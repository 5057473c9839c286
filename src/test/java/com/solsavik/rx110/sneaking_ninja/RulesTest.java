/*
 * Checks Panel.chkPoint, Player.move and Enemy.chk_p on objects built directly, without a running
 * game. at builds a panel of one kind at (0, 0) and a 64 by 64 character rectangle whose feet
 * stand on a given point, and returns chkPoint's answer. The anonymous Canvas records the last
 * drawBitmap call, so the frame and position Player draws can be checked without pixels.
 */
package com.solsavik.rx110.sneaking_ninja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The board's rules: how a panel turns a character, how characters step, when an enemy catches. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    // A panel's entry points, for a panel at (0, 0): 32 px up, down, left and right of its centre.
    private static final int[] U = {64, 32}, D = {64, 96}, L = {32, 64}, R = {96, 64};

    /** The new direction of a character whose feet stand at the given point of a panel of the kind. */
    private static int at(int kind, int[] feet, int vector) {
        Panel panel = new Panel();
        panel.setBitImage(null, kind);
        // The rectangle spans feet x ± 32 and feet y - 64 to feet y, so centerX and bottom equal
        // the feet point; L gives (0, 0, 64, 64).
        return panel.chkPoint(new Rect(feet[0] - 32, feet[1] - 64, feet[0] + 32, feet[1]), vector);
    }

    @Test
    public void cornersSendCharactersRoundBothWays() {
        // Corner 1 opens down and right: heading left (4) in at R, out is 6, and the other open
        // side is down, so 5 + (0 - 1) - 3 * (1 - 0) = 1.
        assertEquals(1, at(1, R, 4)); assertEquals(2, at(1, D, 1));
        assertEquals(9, at(1, D, 8)); assertEquals(6, at(1, R, 9));
        assertEquals(1, at(2, U, 2)); assertEquals(4, at(2, L, 1));
        assertEquals(9, at(2, L, 6)); assertEquals(8, at(2, U, 9));
        assertEquals(3, at(3, U, 2)); assertEquals(6, at(3, R, 3));
        assertEquals(7, at(3, R, 4)); assertEquals(8, at(3, U, 7));
        assertEquals(3, at(4, L, 6)); assertEquals(2, at(4, D, 3));
        assertEquals(7, at(4, D, 8)); assertEquals(4, at(4, L, 7));
    }

    @Test
    public void closedSidesAndGroundTurnBack() {
        // Corner 1 has no left opening, so a character entering at L heading right (6) gets out =
        // 4 back.
        assertEquals(4, at(1, L, 6));
        assertEquals(8, at(1, U, 2));
        assertEquals(8, at(6, U, 2));
        assertEquals(2, at(6, D, 8));
        // Ground has no open side, so any entry point turns a character back.
        assertEquals(6, at(0, R, 4));
    }

    @Test
    public void crossesStraightsAndOtherPointsLeaveTheWay() {
        // A cross is open on all four sides, so a character passes through it unturned.
        assertEquals(2, at(5, U, 2));
        assertEquals(6, at(5, L, 6));
        assertEquals(4, at(6, R, 4));
        // Leaving through a side, or standing anywhere but on an entry point, changes nothing.
        assertEquals(4, at(4, L, 4));
        // The centre, and a point 2 px off an entry point, match none of the four points, so the
        // direction stays as it was.
        assertEquals(6, at(4, new int[] {64, 64}, 6));
        assertEquals(6, at(0, new int[] {34, 64}, 6));
    }

    private Bitmap drawn;
    private float drawnX, drawnY;
    /**
     * Records the last drawBitmap call instead of painting anything.
     */
    private final Canvas canvas = new Canvas() {
        @Override
        public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            drawn = bitmap;
            drawnX = left;
            drawnY = top;
        }
    };

    private void assertDrawn(Player player, Bitmap frame, float x, float y) {
        player.drawImage(canvas);
        assertSame(frame, drawn);
        assertEquals(x, drawnX, 0);
        assertEquals(y, drawnY, 0);
    }

    @Test
    public void moveStepsTwoPixelsAndShowsTheWalkingFrame() {
        // Eight direction rows of four distinct 1 by 1 frames each, so assertSame can identify the
        // chosen frame.
        Bitmap[][] frames = new Bitmap[8][4];
        for (Bitmap[] direction : frames) {
            for (int f = 0; f < 4; f++) {
                direction[f] = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            }
        }
        Player player = new Player(frames);
        player.setLeft(100);
        player.setTop(100);

        // Right by 2 px to (102, 100), with row 4 and frame 0 for counter 1.
        player.move(1, 6);
        assertDrawn(player, frames[4][0], 102, 100);
        // Down-right (3) and then up-left (7) cancel out; counter 60 picks frame (60 - 1) / 15 = 3
        // in row 5.
        player.move(16, 3);
        player.move(60, 7);
        assertDrawn(player, frames[5][3], 102, 100);
        // Down 2 px; counter 31 gives frame 30 / 15 = 2 in row 1.
        player.move(31, 2);
        assertDrawn(player, frames[1][2], 102, 102);
    }

    @Test
    public void anEnemyCatchesOnlyAnOverlappingPlayer() {
        // The enemy spans 0 to 64 on each axis; a rectangle that only touches its right edge
        // doesn't count as overlapping.
        Enemy enemy = new Enemy(new Bitmap[8][4]);
        assertTrue(enemy.chk_p(new Rect(60, 60, 124, 124)));
        assertFalse(enemy.chk_p(new Rect(64, 0, 128, 64)));
    }
}
