/*
 * Tests the game screen through its real UI in Robolectric. open() goes from the menu to a new
 * game and keeps its GameBoardView. setBoard writes a known layout and score straight into the
 * engine's grid, swipe sends a finger gesture, and cells() and text() read the grid and the labels
 * back. Tests therefore call open before setBoard and swipe. State that outlives one game, such as
 * the best score, the saved game with its undo history and the unlocked achievements, is checked
 * by closing, going back or relaunching, then opening again.
 */
package game.board;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.appinfo.dialog.ConfirmDialog;
import app.appinfo.dialog.GameOverDialog;

import com.google.android.gms.games.PlayGames;
import com.quavatia.babara.puzzle2048.AppRun;
import com.quavatia.babara.puzzle2048.R;
import com.quavatia.babara.puzzle2048.activity.MainActivity;

import game.ui.fragment.MainFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** The game screen: swipes, scores, undo, replay, game over, save, achievements. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GameTest {
    /**
     * A horizontal offset in pixels for swipe(); every test passes it as dx with dy 0 to get a
     * left move.
     */
    private static final float LEFT = -200;
    private MainActivity activity;
    /**
     * Set by open() and set again on every reopen, because the next game screen supplies its own
     * view.
     */
    private GameBoardView board;

    @Before
    public void setUp() throws Exception {
        // Each test starts from AppRun.reset() and then assumes a fresh start, for example no
        // unlocked achievements before the first merge.
        AppRun.reset();
        activity = AppRun.launchInformed();
    }

    // Menu -> New game; keeps the board view of the new game screen.
    private void open() {
        activity.findViewById(R.id.start_btn_new).performClick();
        // Lets the switch to the game screen finish before game_holder is read.
        AppRun.idle(500);
        // The board must be the holder's first child; otherwise this cast throws.
        board = (GameBoardView) ((ViewGroup) activity.findViewById(R.id.game_holder)).getChildAt(0);
    }

    // A swipe on game_touch, as a finger would make it.
    private void swipe(float dx, float dy) {
        View touch = activity.findViewById(R.id.game_touch);
        // All three events share down time t, at 0, 50 and 60 ms after it. DOWN and UP sit at the
        // view's centre plus the offset.
        long t = SystemClock.uptimeMillis();
        float x = touch.getWidth() / 2f;
        float y = touch.getHeight() / 2f;
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Leaves time for the move and any new tile before the test reads the grid or the labels.
        AppRun.idle(300);
    }

    // Puts a known 4x4 board (row by row, 0 = empty) and score on the engine.
    private void setBoard(long score, int... values) {
        board.engine.grid.clearTiles();
        for (int i = 0; i < values.length; i++) {
            if (values[i] != 0) {
                // Index i maps to x = i % 4 and y = i / 4. For example, index 6 lands at column 2,
                // row 1. Values missing past the end of the array stay empty.
                board.engine.grid.addTile(new Tile(new Point(i % 4, i / 4), values[i]));
            }
        }
        board.engine.score = score;
    }

    // The board row by row, 0 = empty.
    private int[] cells() {
        int[] values = new int[16];
        for (int i = 0; i < 16; i++) {
            // grid.cells is indexed [x][y], the same mapping setBoard uses, so what setBoard
            // writes reads back in the same order.
            Tile tile = board.engine.grid.cells[i % 4][i / 4];
            values[i] = tile == null ? 0 : tile.getValue();
        }
        return values;
    }

    private int tileCount() {
        return board.engine.grid.getTilePositions().size();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // 2,2 merge left; the only free cell then sits between 16 and 256, so nothing can merge.
    private void loseWithMerge() {
        // Keeps the current score, so the loss adds exactly the 4 from the 2+2 merge. A game at 16
        // ends at 20.
        setBoard(board.engine.score,
                2, 2, 8, 16,
                32, 64, 128, 256,
                4, 8, 16, 32,
                32, 64, 128, 256);
        swipe(LEFT, 0);
    }

    // Lost (nothing saved), closed, and the next game screen starts fresh.
    private void loseCloseAndReopenFresh() {
        loseWithMerge();
        click(gameOverDialog(), app.appinfo.dialog.R.id.btn_close);
        activity.findViewById(R.id.game_btn_close).performClick();
        AppRun.idle(500);
        open();
        // Two tiles and a score of 0 show a new game rather than a restored one.
        assertEquals(2, tileCount());
        assertEquals("0", text(R.id.game_text_score));
    }

    private GameOverDialog gameOverDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The newest dialog must be a showing GameOverDialog, or the test fails here.
        assertTrue(dialog instanceof GameOverDialog && dialog.isShowing());
        return (GameOverDialog) dialog;
    }

    private void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        AppRun.idle(300);
    }

    /**
     * The menu counts as shown when the main container holds a MainFragment.
     */
    private boolean onMenu() {
        return activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container_main) instanceof MainFragment;
    }

    @Test
    public void swipeSlidesMergesScoresAndSpawnsOnlyAfterRealMove() throws Exception {
        open();
        // Packed against the left wall: nothing moves, nothing spawns, score stays.
        setBoard(0, 4, 8, 0, 0, 16, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // 4 and 8 are already against the wall and cannot merge, so an unchanged grid also proves
        // that no tile spawned.
        swipe(LEFT, 0);
        assertArrayEquals(new int[] {4, 8, 0, 0, 16, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, cells());
        assertEquals("0", text(R.id.game_text_score));

        // 2,2,4 left gives 4,4 (one merge per tile), the score gains 4, one new tile appears.
        setBoard(0, 2, 2, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        swipe(LEFT, 0);
        assertEquals(4, cells()[0]);
        assertEquals(4, cells()[1]);
        // Two 4s plus the one spawned tile.
        assertEquals(3, tileCount());
        assertEquals("4", text(R.id.game_text_score));
        assertEquals("4", text(R.id.game_text_score2));

        // Mid-game picture of the screen.
        AppRun.idle(1000);
        AppRun.render(activity, "game");
    }

    @Test
    public void highScoreFollowsScoreAndIsKeptAcrossGames() {
        open();
        setBoard(0, 8, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        swipe(LEFT, 0);
        // 8+8 makes 16, and the best score follows the score at once.
        assertEquals("16", text(R.id.game_text_highscore));

        // Lost at 20; left through Close, the next game screen shows 20 as best.
        loseWithMerge();
        click(gameOverDialog(), app.appinfo.dialog.R.id.btn_close);
        activity.findViewById(R.id.game_btn_close).performClick();
        AppRun.idle(500);
        open();
        assertEquals("0", text(R.id.game_text_score));
        assertEquals("20", text(R.id.game_text_highscore));
    }

    @Test
    public void undoRestoresBoardAndScoreAndIsDisabledWithoutHistory() {
        open();
        View undo = activity.findViewById(R.id.game_btn_undo);
        // Disabled before any move, because there is no history yet.
        assertFalse(undo.isEnabled());
        int[] before = {2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 8};
        setBoard(10, before);
        swipe(LEFT, 0);
        // 10 plus 4 from the 2+2 merge.
        assertEquals("14", text(R.id.game_text_score));
        assertTrue(undo.isEnabled());

        undo.performClick();
        assertArrayEquals(before, cells());
        assertEquals("10", text(R.id.game_text_score));
        // One move was undone and the history is empty again.
        assertFalse(undo.isEnabled());
    }

    @Test
    public void replayAsksWhileRunningAndRestartsAtOnceAfterGameOver() {
        open();
        View replay = activity.findViewById(R.id.game_btn_replay);
        int[] running = {2, 4, 8, 16, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 32};
        setBoard(100, running);
        replay.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof ConfirmDialog && confirm.isShowing());
        click(confirm, app.appinfo.dialog.R.id.confirm_negative);
        assertFalse(confirm.isShowing());
        // Cancelling leaves both board and score as they were.
        assertArrayEquals(running, cells());

        replay.performClick();
        // The same ConfirmDialog instance is shown again and accepted.
        click(confirm, app.appinfo.dialog.R.id.confirm_positive);
        assertEquals(2, tileCount());
        assertEquals("0", text(R.id.game_text_score));

        // After game over there is no question.
        loseWithMerge();
        click(gameOverDialog(), app.appinfo.dialog.R.id.btn_close);
        replay.performClick();
        // The dialog object kept from before stays hidden, so no question was asked.
        assertFalse(confirm.isShowing());
        assertTrue(board.engine.isActive());
        assertEquals(2, tileCount());
        assertEquals("0", text(R.id.game_text_score));
    }

    @Test
    public void fullBoardEndsGameWithScoreBestAndBadge() {
        open();
        // A lost game with a new best shows the new-best badge.
        loseWithMerge();
        GameOverDialog dialog = gameOverDialog();
        assertTrue(board.engine.isGameOver());
        // A new game starts at 0, so the merge makes the score 4. That also equals the new best.
        assertEquals("4", ((TextView) dialog.findViewById(app.appinfo.dialog.R.id.tv_score)).getText());
        assertEquals("4", ((TextView) dialog.findViewById(app.appinfo.dialog.R.id.tv_best)).getText());
        assertEquals(R.drawable.hiscore, badge(dialog));

        // Below the best: the plain badge.
        click(dialog, app.appinfo.dialog.R.id.btn_replay);
        // Set directly on the engine after the replay, so the next loss at 4 stays below the best.
        board.engine.highScore = 1000;
        loseWithMerge();
        // The game-over dialog instance is reused, not created anew.
        assertSame(dialog, gameOverDialog());
        // The best is shown with grouping separators.
        assertEquals("1,000", ((TextView) dialog.findViewById(app.appinfo.dialog.R.id.tv_best)).getText());
        assertEquals(R.drawable.highscore_base, badge(dialog));
    }

    private static int badge(Dialog dialog) {
        ImageView image = dialog.findViewById(app.appinfo.dialog.R.id.badge_image);
        // Identifies which drawable the badge shows by the resource it was created from.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void mergeIntoPaletteLastValueWins() {
        open();
        // The highest value the palette has a colour for, 2 to the power of (length - 1). The
        // expected score of 524,288 means 2^19, the merge of two 262,144 tiles.
        int win = 1 << (TileColors.palette.length - 1);
        setBoard(0, win / 2, win / 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        swipe(LEFT, 0);
        GameOverDialog dialog = gameOverDialog();
        assertTrue(board.engine.isGameOver());
        assertEquals("524,288", ((TextView) dialog.findViewById(app.appinfo.dialog.R.id.tv_score)).getText());
    }

    @Test
    public void closeAndBackSaveOnceRestoredWithUndo() {
        open();
        int[] before = {0, 0, 4, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        setBoard(40, before);
        swipe(LEFT, 0);
        // Taken after the spawn, since the restored grid must match it exactly.
        int[] saved = cells();
        activity.findViewById(R.id.game_btn_close).performClick();
        AppRun.idle(500);
        assertTrue(onMenu());

        // Restored once, undo history included.
        open();
        assertArrayEquals(saved, cells());
        // 40 plus 8 from the 4+4 merge.
        assertEquals("48", text(R.id.game_text_score));
        activity.findViewById(R.id.game_btn_undo).performClick();
        assertArrayEquals(before, cells());
        assertEquals("40", text(R.id.game_text_score));

        // Back saves too.
        activity.getOnBackPressedDispatcher().onBackPressed();
        AppRun.idle(500);
        assertTrue(onMenu());
        open();
        // Back saved the state left after the undo.
        assertArrayEquals(before, cells());

        // That save is spent.
        loseCloseAndReopenFresh();
        // The fresh game after a loss has no undo history from the earlier save.
        assertFalse(activity.findViewById(R.id.game_btn_undo).isEnabled());
    }

    @Test
    public void leavingTheAppMidGameKeepsItForTheNextStart() throws Exception {
        ActivityController<MainActivity> first = AppRun.launch();
        activity = first.get();
        open();
        setBoard(40, 0, 0, 4, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        swipe(LEFT, 0);
        int[] saved = cells();
        // Home, then the process ends and the app starts again from the launcher.
        first.pause().stop();
        AppRun.reset();
        ActivityController<MainActivity> second = AppRun.launch();
        activity = second.get();
        open();
        assertArrayEquals(saved, cells());
        assertEquals("48", text(R.id.game_text_score));

        // Left and back again: the save of that pause is spent too.
        second.pause().resume();
        loseCloseAndReopenFresh();
    }

    @Test
    public void mergeTo128UnlocksAchievementOnceOnlyWhileSignedIn() {
        int[] merge = {64, 64, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        open();
        setBoard(0, merge);
        // The 128 merge while signed out records no unlock.
        swipe(LEFT, 0);
        assertEquals(128, cells()[0]);
        assertTrue(PlayGames.getUnlockedAchievements().isEmpty());
        activity.findViewById(R.id.game_btn_close).performClick();
        AppRun.idle(500);

        activity.findViewById(R.id.start_btn_signinout).performClick();
        AppRun.idle(500);
        // Reopening after sign-in keeps the signed-in state for the rest of this test.
        assertTrue(activity.isSignedIn());
        open();
        setBoard(0, merge);
        swipe(LEFT, 0);
        assertEquals(Collections.singletonList(activity.getString(R.string.achievement_128)),
                PlayGames.getUnlockedAchievements());
        setBoard(0, merge);
        swipe(LEFT, 0);
        // getUnlockedAchievements keeps repeats, so a size of 1 shows that the second 128 merge
        // did not unlock again.
        assertEquals(1, PlayGames.getUnlockedAchievements().size());
    }
}
