/*
 * Runs the app through Robolectric and steps GameMain's own drawing thread one frame at a time.
 * The proxy SurfaceHolder hands out the test's canvas from lockCanvas, but first releases drawing
 * and then blocks on next. So start returns once the loop waits on its first frame, and frames(n)
 * lets exactly n frames through. The tests read and set GameMain's private fields by reflection
 * through get and field. After each test, leave destroys the surface and floods next with permits
 * so the loop can finish.
 */
package com.solsavik.rx110.sneaking_ninja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The jobs of JOBS.md, run as a user runs them: from the launcher, with GameMain's own loop. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    // The phone's part: each frame's lockCanvas waits here until the test lets it go on.
    private final Semaphore drawing = new Semaphore(0), next = new Semaphore(0);
    /**
     * Only the test that inspects drawing sets this to a bitmap-backed canvas; the other tests
     * leave it null, and lockCanvas returns that.
     */
    private Canvas canvas;
    /**
     * Apart from lockCanvas, every SurfaceHolder call made by the game does nothing and returns
     * null.
     */
    private final SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(
            SurfaceHolder.class.getClassLoader(), new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> {
                if (method.getName().equals("lockCanvas")) {
                    // Releasing before blocking tells the test that the loop has reached a new
                    // frame; the frame proceeds only after the test releases next.
                    drawing.release();
                    next.acquireUninterruptibly();
                    return canvas;
                }
                return null;
            });
    /**
     * The game under test; leave does its teardown only while this is set.
     */
    private GameMain game;

    @Before
    public void registerMedia() {
        // Gives every media source a default MediaInfo, so that Robolectric's MediaPlayer can load
        // the game's music resources.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    /** The phone's surface goes away; waits for the loop to end. */
    @After
    public void leave() throws Exception {
        if (game != null) {
            // The thread is read before the surface goes away, so it can still be joined
            // afterwards.
            Thread loop = (Thread) get("mLooper");
            game.surfaceDestroyed(holder);
            // Lets a loop blocked in lockCanvas, and any frames it still runs, pass without
            // further help from the test.
            next.release(100000);
            // Waits at most 5 s and asserts nothing; the checks on the thread belong to the tests
            // themselves.
            loop.join(5000);
            // Clears leftover permits, so a second game started within the same test begins with
            // both semaphores at zero.
            drawing.drainPermits();
            next.drainPermits();
            // Makes a second leave call, from @After after a test already left, do nothing.
            game = null;
        }
    }

    @Test
    public void startShowsTheThreeDifficulties() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Easy", ((Button) main.findViewById(R.id.easy)).getText().toString());
        assertEquals("Normal", ((Button) main.findViewById(R.id.normal)).getText().toString());
        assertEquals("Hard", ((Button) main.findViewById(R.id.hard)).getText().toString());
    }

    @Test
    public void eachDifficultyOpensItsRunningGame() throws Exception {
        // Each row holds a button, the expected enemy count and the expected music resource.
        int[][] cases = {{R.id.easy, 2, R.raw.bgm1}, {R.id.normal, 3, R.raw.bgm2}, {R.id.hard, 5, R.raw.bgm3}};
        for (int[] c : cases) {
            // A fresh canvas for each game, so the drawing log checked below holds only this
            // game's frame.
            canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
            start(play(c[0]));
            assertEquals(c[1], ((Enemy[]) get("enemy")).length);
            MediaPlayer bgm = (MediaPlayer) get("bgm");
            assertEquals(c[2], shadowOf(bgm).getSourceResId());
            assertTrue(bgm.isPlaying() && bgm.isLooping());
            // A second size or format change leaves the running loop alone.
            game.surfaceChanged(holder, 0, 1080, 1920);
            Panel[][] panel = (Panel[][]) get("panel");
            Player player = (Player) get("player");
            assertEquals(panel[0][0].getTop(), player.getTop());
            // The player starts on the top-left panel, 2 px right of its left edge, which is one
            // move in direction 6.
            assertEquals(panel[0][0].getLeft() + 2, player.getLeft());
            assertEquals(6, get("mVector"));

            // start left the first frame blocked in lockCanvas; one more frame lets it finish
            // drawing before the canvas is inspected.
            frames(1);
            ShadowCanvas drawn = shadowOf(canvas);
            assertEquals("STEP:0", drawn.getDrawnTextEvent(0).text);
            assertEquals("GOAL", drawn.getDrawnTextEvent(1).text);
            // 16 panels, the player walking right, and the enemies.
            assertEquals(17 + c[1], drawn.getDescription().split("Bitmap for resource").length - 1);
            assertTrue(drawn.getDescription().contains("drawable/p_6_1 at"));
            Paint paint = drawn.getDrawnTextEvent(1).paint;
            assertTrue(shadowOf(paint.getTypeface()).getFontDescription().getFamilyName().contains("gomarice_rocks"));
            // Ends this game before the next row starts another one in the same test.
            leave();
        }
    }

    @Test
    public void flickSlidesAPanelIntoGround() throws Exception {
        // All straights, except ground at [1][0] and [2][2].
        Panel[][] panel = board("6666 0666 6606 6666");
        Player player = (Player) get("player");
        int top = player.getTop();

        // Flicking down swaps [0][0] with the ground below it and counts one step; the player
        // standing on that panel moves down 128 px with it.
        flick(panel[0][0], 0, 100);
        assertEquals(0, panel[0][0].getFlg());
        assertEquals(6, panel[1][0].getFlg());
        assertEquals(1, get("mStep"));
        assertEquals(top + 128, player.getTop());

        // Flicking toward a non-ground neighbour, or off the edge of the board, changes nothing
        // and counts no step.
        flick(panel[1][1], -100, 0);
        flick(panel[0][3], 0, -100);
        assertEquals("0666 6666 6606 6666", flags(panel));
        assertEquals(1, get("mStep"));

        // With the count at 999, sliding [2][1] right into the ground still moves the panel, but
        // the count stays at 999.
        field("mStep").set(game, 999);
        flick(panel[2][1], 100, 0);
        assertEquals("0666 6666 6066 6666", flags(panel));
        assertEquals(999, get("mStep"));
    }

    @Test
    public void charactersWalkThePaths() throws Exception {
        // Row 0 holds a straight and then corner 4; row 1 holds a straight at [1][1]; everything
        // else is ground.
        board("6400 0600 0000 0000");
        List<Integer> player = new ArrayList<>(), enemy = new ArrayList<>();
        // Runs up to 400 frames, stopping once seven distinct consecutive directions have been
        // seen.
        for (int i = 0; i < 400 && player.size() < 7; i++) {
            frames(1);
            record(player, (int) get("mVector"));
            record(enemy, ((int[]) get("mVector_e"))[0]);
        }
        // Round the corner and down, back from the straight's closed top, round again, back at the border.
        assertEquals(Arrays.asList(6, 3, 2, 8, 7, 4, 6), player);
        // The enemy turns back at ground and at the border.
        assertEquals(Arrays.asList(4, 6, 4, 6), enemy.subList(0, 4));
    }

    @Test
    public void walkingOutBelowTheGoalWins() throws Exception {
        Panel[][] panel = board("0000 0000 0000 0005");
        Player player = (Player) get("player");
        // With its top-left 32 px into the panel, the player's feet (left + 64, top + 96) sit on
        // the cross's down entry point while it heads down (2).
        player.setLeft(panel[3][3].getLeft() + 32);
        player.setTop(panel[3][3].getTop() + 32);
        field("mVector").set(game, 2);
        // SCORE is expected to carry mStep as it stands when the game is won.
        field("mStep").set(game, 4);

        Intent score = score();
        assertEquals(0, score.getIntExtra("STATUS", -1));
        assertEquals(4, score.getIntExtra("SCORE", -1));
        assertEquals("Easy", score.getStringExtra("DIFFICULTY"));
        // Winning also stops the music.
        assertFalse(((MediaPlayer) get("bgm")).isPlaying());
    }

    @Test
    public void anEnemyTouchingThePlayerLoses() throws Exception {
        // All crosses, so no panel turns either character.
        Panel[][] panel = board("5555 5555 5555 5555");
        Enemy enemy = ((Enemy[]) get("enemy"))[0];
        // Enemy 0 is placed on the top row, 64 px right of the left edge of the top-left panel,
        // where the player starts.
        enemy.setLeft(panel[0][0].getLeft() + 64);
        enemy.setTop(panel[0][0].getTop());

        assertEquals(1, score().getIntExtra("STATUS", -1));
    }

    @Test
    public void scoreScreenShowsTheResult() {
        // STATUS 0 shows CLEAR, and the step string turns 12 into STEP:12.
        ScoreActivity clear = scoreScreen(0, 12);
        assertEquals("Normal", ((TextView) clear.findViewById(R.id.difficulty)).getText().toString());
        assertEquals("CLEAR", ((TextView) clear.findViewById(R.id.result)).getText().toString());
        assertEquals("STEP:12", ((TextView) clear.findViewById(R.id.score)).getText().toString());
        ScoreActivity lost = scoreScreen(1, 3);
        assertEquals("GAME OVER", ((TextView) lost.findViewById(R.id.result)).getText().toString());
    }

    @Test
    public void leavingStopsTheMusicAndTheLoopAndBackLeadsToTheDifficulties() throws Exception {
        start(play(R.id.normal));
        GameMain left = game;
        Thread loop = (Thread) get("mLooper");
        MediaPlayer bgm = (MediaPlayer) get("bgm");
        // As on a phone, a call in the wrong state throws.
        shadowOf(bgm).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        // leave also stops the loop and sets game to null, which is why game is restored below.
        leave();
        assertFalse(loop.isAlive());
        assertFalse(bgm.isPlaying());
        // Back on the same screen, the game and its music start again.
        start(game = left);
        assertTrue(bgm.isPlaying());

        // The game screen keeps no history, so Back from the score screen finds the difficulties.
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), GameActivity.class), 0);
        assertNotEquals(0, info.flags & ActivityInfo.FLAG_NO_HISTORY);
        ScoreActivity score = scoreScreen(0, 1);
        // Back on the score screen finishes it; with GameActivity kept out of history, the
        // difficulties are what lie below.
        score.onBackPressed();
        assertTrue(score.isFinishing());
    }

    private GameMain play(int button) {
        // Clicks a difficulty on a fresh start screen and checks the Intent that results, then
        // builds GameActivity from that same Intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(button).performClick();
        // Reads the Intent the click started, without any activity actually being launched.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(((Button) main.findViewById(button)).getText(), intent.getStringExtra("DIFFICULTY"));
        GameActivity activity = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        // The GameMain is the first child of the content frame, because GameActivity passes it to
        // setContentView.
        return game = (GameMain) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The phone's surface comes up; returns when the first frame waits to be drawn. */
    private void start(GameMain game) throws InterruptedException {
        game.surfaceCreated(holder);
        // surfaceChanged follows surfaceCreated, in the same order as on a device.
        game.surfaceChanged(holder, 0, 1080, 1920);
        // Gives the loop 5 s to reach its first lockCanvas.
        assertTrue(drawing.tryAcquire(5, TimeUnit.SECONDS));
    }

    private void frames(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            // One release lets the blocked frame finish; the acquire then waits until the next
            // frame reaches lockCanvas, so the earlier frame's work is done.
            next.release();
            assertTrue(drawing.tryAcquire(5, TimeUnit.SECONDS));
        }
    }

    /** An Easy game whose random board is replaced by the given kinds; the player stays on [0][0], enemies on [3][0]. */
    private Panel[][] board(String kinds) throws Exception {
        start(play(R.id.easy));
        Panel[][] panel = (Panel[][]) get("panel");
        String k = kinds.replace(" ", "");
        for (int i = 0; i < 16; i++) {
            // Digit i sets the kind of panel [i / 4][i % 4], so the 16th digit is [3][3]; the
            // image becomes null, and only the kind matters to these tests.
            panel[i / 4][i % 4].setBitImage(null, k.charAt(i) - '0');
        }
        Enemy[] enemy = (Enemy[]) get("enemy");
        int[] vector = (int[]) get("mVector_e");
        for (int i = 0; i < enemy.length; i++) {
            enemy[i].setLeft(panel[3][0].getLeft());
            enemy[i].setTop(panel[3][0].getTop());
            // Every enemy starts heading right (6).
            vector[i] = 6;
        }
        return panel;
    }

    private static String flags(Panel[][] panel) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            // Writes the kinds back in the same digit order board reads them, with a space every
            // four.
            s.append(i > 0 && i % 4 == 0 ? " " : "").append(panel[i / 4][i % 4].getFlg());
        }
        return s.toString();
    }

    private void flick(Panel from, float dx, float dy) throws InterruptedException {
        // The touch starts at the panel's centre, and a 100 px move along one axis gives the flick
        // direction.
        float x = from.getLeft() + 64, y = from.getTop() + 64;
        long now = SystemClock.uptimeMillis();
        game.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        game.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        // Lets a frame run before the test checks the board.
        frames(1);
    }

    private static void record(List<Integer> seen, int vector) {
        // Only changes of direction are kept, so the list records turns; != on Integer works here
        // because digits 1 to 9 always box to the same cached objects.
        if (seen.isEmpty() || seen.get(seen.size() - 1) != vector) {
            seen.add(vector);
        }
    }

    /** Lets the game run until it opens the score screen. */
    private Intent score() throws InterruptedException {
        // Lets the loop run freely while the test polls up to 500 times at 10 ms, about 5 s, for a
        // started activity.
        next.release(100000);
        for (int i = 0; i < 500; i++) {
            // Taking the Intent removes it from the shadow's queue of started activities.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                // The first activity started must be the score screen.
                assertEquals(ScoreActivity.class.getName(), started.getComponent().getClassName());
                return started;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no score screen");
    }

    private static ScoreActivity scoreScreen(int status, int score) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScoreActivity.class)
                .putExtra("DIFFICULTY", "Normal").putExtra("STATUS", status).putExtra("SCORE", score);
        // The three extras are the same ones ScoreActivity reads.
        return Robolectric.buildActivity(ScoreActivity.class, intent).setup().get();
    }

    private Object get(String name) throws Exception {
        return field(name).get(game);
    }

    /**
     * Reaches GameMain's private fields, reading or writing them on the current game.
     */
    private Field field(String name) throws Exception {
        Field field = GameMain.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
